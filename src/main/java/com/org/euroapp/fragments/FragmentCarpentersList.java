/*
 * Shows the current user's carpenters and contractors in a list and opens an edit form for any
 * row. onActivityCreated starts GetCarpenters, which fetches and parses the rows into its own list
 * in the background. Then, on the UI thread, it copies them into the carpenters list that
 * CarpentersListAdapter reads. The adapter renders each row through a recycled ViewHolder and
 * hands the row's object to FragmentAddCarpenter when its edit label is tapped.
 */
package com.org.euroapp.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.dtos.CarpenterDTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCarpentersList extends BaseFragment {

    /**
     * Backing list for the adapter; it is changed only on the UI thread, in onCreate,
     * onActivityCreated and onPostExecute, so the adapter never sees it mid-update.
     */
    private ArrayList<CarpenterDTO> carpenters;
    private CarpentersListAdapter adapter;
    private ListView lv_users;
    private EditText ed_search;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        carpenters = new ArrayList<>();
        Log.e("EURO_APP", "carpenters size: " + carpenters.size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dealers_carpenters_list, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        lv_users = (ListView) view.findViewById(R.id.lv_users);
        ed_search = (EditText) view.findViewById(R.id.ed_search);

        adapter = new CarpentersListAdapter();
        lv_users.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        parentActivity.setViewTitle("Carpenter / Contractor");
        // adapter is created in init from onCreateView, so it is null only if no view has been
        // built yet; the refresh redraws rows already loaded.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE, "");
        // Clears the title-bar listener so the right button, now hidden, no longer reaches the
        // previous screen's handler.
        MainActivity.buttonClickListener = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Empties the list before the reload, so old rows are gone while the new fetch runs.
        carpenters.clear();
        new GetCarpenters().execute();
    }

    class GetCarpenters extends AsyncTask<Void, Void, Void> {
        /**
         * Filled only on the background thread and handed over in onPostExecute, so the adapter's
         * list is never changed off the UI thread.
         */
        ArrayList<CarpenterDTO> fetched = new ArrayList<>();
        /**
         * Set when the request or parsing throws; a response whose "data" is not "1" leaves it
         * false and simply yields an empty list.
         */
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String response = APICall.getResponse(String.format("https://www.sales-portal.example/api.php?request=request_carpenters&user_id=%1$s", Utils.userInfoDTO.user_id));
                Log.e("EURO_APP", "Get dealer API Response: " + response);

                JSONObject json = new JSONObject(response);
                // Rows are read only when "data" equals "1"; "msg" then holds the array of
                // carpenter objects.
                if (json.has("data") && json.getString("data").equals("1")) {
                    JSONArray array = json.getJSONArray("msg");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        CarpenterDTO carpenterDTO = new CarpenterDTO();
                        carpenterDTO.carpenter_id = jsonObject.getString("carpenter_id");
                        carpenterDTO.carpenter_name = jsonObject.getString("carpenter_name");
                        carpenterDTO.carpenter_lname = jsonObject.getString("carpenter_lname");
                        carpenterDTO.carpenter_address = jsonObject.getString("carpenter_address");
                        carpenterDTO.carpenter_city = jsonObject.getString("carpenter_city");
                        carpenterDTO.carpenter_state = jsonObject.getString("carpenter_state");
                        carpenterDTO.carpenter_phone = jsonObject.getString("carpenter_phone");
                        // created_by arrives as a string and is parsed to an int; a non-numeric
                        // value throws, which marks the load as failed.
                        carpenterDTO.carpenter_created_by = Integer.parseInt(jsonObject.getString("created_by"));
                        fetched.add(carpenterDTO);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Rows parsed before the exception stay in fetched and are still shown, along with
                // the connection alert.
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            parentActivity.dismissProgressBar();
            // The rows were collected off the UI thread; the adapter's list takes them here
            carpenters.clear();
            carpenters.addAll(fetched);
            adapter.notifyDataSetChanged();
            if (failed) {
                parentActivity.showAlertMessage(getString(R.string.error_check_internet), 0);
            }
        }
    }

    class CarpentersListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return carpenters.size();
        }

        @Override
        public CarpenterDTO getItem(int position) {
            return carpenters.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates the row and looks up its views only for a new row; recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_dealer_carpenter_item_view, viewGroup, false);
                holder = new ViewHolder();

                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                holder.tv_email = (TextView) convertView.findViewById(R.id.tv_email);
                holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CarpenterDTO carpenterDTO = getItem(i);
            holder.tv_name.setText(carpenterDTO.carpenter_name + " " + carpenterDTO.carpenter_lname);
            holder.tv_phone.setText(carpenterDTO.carpenter_phone);
            holder.tv_email.setText(carpenterDTO.carpenter_emailid);
            // Address, city and state are joined with ", " and empty parts are skipped, so address
            // "12 Road", an empty city and state "North" give "12 Road, North".
            String address = "";
            if (carpenterDTO.carpenter_address.length() > 0) {
                address += carpenterDTO.carpenter_address;
            }

            if (!carpenterDTO.carpenter_city.isEmpty()) {
                address += ", " + carpenterDTO.carpenter_city;
            }
            if (!carpenterDTO.carpenter_state.isEmpty()) {
                address += ", " + carpenterDTO.carpenter_state;
            }
            holder.tv_address.setText(address);
            // A new listener is set on each bind, so a recycled row's edit label opens the
            // carpenter now shown, not the one it held before.
            holder.tv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isEdit", true);
                    // The whole object goes to the edit form as a Serializable, along with isEdit
                    // set to true.
                    bundle.putSerializable("carpenterInfo", carpenterDTO);
                    FragmentAddCarpenter fragmentAddCarpenter = new FragmentAddCarpenter();
                    fragmentAddCarpenter.setArguments(bundle);
                    parentActivity.addFragmentInEditModeFragment(fragmentAddCarpenter, null);
                }
            });
            return convertView;
        }

        /**
         * Holds the looked-up row views so findViewById runs only once per inflated row.
         */
        private class ViewHolder {
            TextView tv_name;
            TextView tv_phone;
            TextView tv_email;
            TextView tv_address;
            TextView tv_edit;
        }
    }
}

/*
 * Shows the current user's dealers in a list. When the host activity is created, an AsyncTask
 * requests dealer records in the background and parses them into DealerDTO objects, then on the UI
 * thread swaps them into the fragment's dealers list, which the adapter reads on every draw. That
 * list is the state the task and the adapter share, and it is changed only on the UI thread.
 * Tapping a row's edit label opens an add-dealer fragment carrying that dealer. The request takes
 * the user id and type from the static user info in Utils.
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
import com.org.euroapp.dtos.DealerDTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDealersList extends BaseFragment {

    private ListView lv_users;
    private EditText ed_search;
    private DealersListAdapter adapter;

    /**
     * Backing list for the adapter; created once in onCreate so it exists before onCreateView
     * builds the adapter and before onActivityCreated clears it.
     */
    private ArrayList<DealerDTO> dealers;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dealers = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dealers_carpenters_list, container, false);
        init(view);
        return view;
    }

    /**
     * Runs on every onCreateView, so a recreated view gets a new adapter over the same dealers
     * list.
     */
    private void init(View view) {
        lv_users = (ListView) view.findViewById(R.id.lv_users);
        ed_search = (EditText) view.findViewById(R.id.ed_search);

        adapter = new DealersListAdapter();
        lv_users.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        parentActivity.setViewTitle("DEALERS");
        parentActivity.setMenuIconAsBack("dealerListToAddDealer");
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE, "");

        // Clears the static click listener on MainActivity so no listener from an earlier screen
        // stays active while this list is shown.
        MainActivity.buttonClickListener = null;

        // Redraws the rows on each return to this fragment; the null check covers the case where
        // no view has been created yet.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each fetch starts from an empty list, and a new task is started every time the activity
        // is created.
        dealers.clear();

        //Call Web Service
        new GetDealers().execute();
    }

    /**
     * Runs the dealers request off the UI thread; fetched holds the parsed rows and failed records
     * any exception, and onPostExecute reads both after doInBackground returns.
     */
    class GetDealers extends AsyncTask<Void, Void, Void> {
        ArrayList<DealerDTO> fetched = new ArrayList<>();
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String url = String.format("https://www.sales-portal.example/api.php?request=request_dealers&user_id=%1$s&user_type_id=%2$s", Utils.userInfoDTO.user_id, Utils.userInfoDTO.user_type_id);
                String response = APICall.getResponse(url);
                Log.e("EURO_APP", "Get dealer API Response: " + response);

                JSONObject obj = new JSONObject(response);
                // A response without "data", or with a "data" value other than the string "1",
                // leaves fetched empty without setting failed, so the list shows no rows and no
                // alert.
                if (obj.has("data")) {

                    if (obj.getString("data").equals("1")) {

                        JSONArray jDealers = obj.getJSONArray("msg");

                        for (int i = 0; i < jDealers.length(); i++) {

                            JSONObject jDealer = jDealers.getJSONObject(i);

                            DealerDTO dto = new DealerDTO();

                            // Any missing key or a non-numeric "created_by" throws, ending the
                            // loop; dealers already added stay in the list and onPostExecute still
                            // runs, and shows the failure.
                            dto.dealer_id = jDealer.getString("dealer_id");
                            dto.dealer_name = jDealer.getString("dealer_name");
                            dto.owner_name = jDealer.getString("owner_name");
                            // Email is the only optional field: optString gives an empty string
                            // when the key is absent instead of throwing.
                            dto.dealer_email = jDealer.optString("dealer_email");
                            dto.dealer_address = jDealer.getString("dealer_address");
                            dto.dealer_state = jDealer.getString("dealer_state");
                            dto.dealer_city = jDealer.getString("dealer_city");
                            dto.dealer_phone = jDealer.getString("dealer_phone");
                            dto.dealer_created_by = Integer.parseInt(jDealer.getString("created_by"));


                            // Collected off the UI thread in this task's own list; onPostExecute
                            // moves the rows into the adapter's list.
                            fetched.add(dto);
                        }
                    }

                }
            } catch (Exception e) {
                // Network, JSON and parsing errors all end up here; the task still completes and
                // onPostExecute runs.
                e.printStackTrace();
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void _void) {
            super.onPostExecute(_void);

            parentActivity.dismissProgressBar();

            // This runs on the UI thread, so the list the adapter reads never changes while a row
            // is being drawn.
            dealers.clear();
            dealers.addAll(fetched);
            adapter.notifyDataSetChanged();
            if (failed) {
                parentActivity.showAlertMessage(getString(R.string.error_check_internet), 0);
            }
        }
    }

    /**
     * Adapter over the fragment's dealers list; each row's id is simply its position.
     */
    class DealersListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dealers.size();
        }

        @Override
        public DealerDTO getItem(int i) {
            return dealers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // Inflates the row and caches its child views only when no recycled row is passed in;
            // a recycled row reuses the holder stored in its tag.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_dealer_carpenter_item_view, viewGroup, false);

                holder = new ViewHolder();

                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
                holder.tv_email = (TextView) view.findViewById(R.id.tv_email);
                holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
                holder.tv_edit = (TextView) view.findViewById(R.id.tv_edit);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            final DealerDTO dealerDTO = getItem(i);

            holder.tv_name.setText(dealerDTO.dealer_name);
            holder.tv_phone.setText(dealerDTO.dealer_phone);

            String address;
            // The address parts are joined only when the street is non-empty. For example, "A St",
            // "B City" and "C State" give "A St, B City, C State", but an empty street hides the
            // city and state as well.
            if (dealerDTO.dealer_address.length() > 0)
                address = dealerDTO.dealer_address + ", " + dealerDTO.dealer_city + ", " + dealerDTO.dealer_state;
            else address = "";

            holder.tv_address.setText(address);

            // The listener is set again every time the row is bound, so a recycled row edits the
            // dealer it now shows, captured as the final dealerDTO.
            holder.tv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isEdit", true);
                    bundle.putSerializable("dealerInfo", dealerDTO);

                    FragmentAddDealer fragmentAddDealer = new FragmentAddDealer();
                    fragmentAddDealer.setArguments(bundle);

                    // The add-dealer fragment receives the dealer under "dealerInfo" and the flag
                    // "isEdit" set to true.
                    parentActivity.addFragmentInEditModeFragment(fragmentAddDealer, null);
                }
            });

            return view;
        }

        /**
         * Holds a row's child views so findViewById runs once per inflated row, not on every bind.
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

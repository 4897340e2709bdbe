/*
 * Shows a full-screen dialog that downloads the current user's dealers, lists them, narrows the
 * list as the user types, and reports the tapped dealer's name and id through the
 * iSelectedDealerName callback before closing. onCreateView starts the GetDealers task, which
 * fills dealerList off the main thread and then attaches DealersListAdapter to the ListView. Each
 * keystroke in the search box runs filter, which builds searchList from dealerList and swaps in a
 * new SearchDealersListAdapter. Both adapters read the dialog's lists directly and share one row
 * layout and click handler, so callBack must be set, as newInstance does, before any row is
 * tapped.
 */
package com.org.euroapp.Dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.APIConstants;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.dtos.DealerDTO;
import com.org.euroapp.listener.iSelectedDealerName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealerListOrderCollectionDialog extends BaseDialog implements View.OnClickListener {

    ImageView iv_menu;
    TextView tv_title;
    ListView rvDealers;

    /**
     * Full result of the last dealer download; recreated empty in each onCreateView call and
     * filled by GetDealers.doInBackground.
     */
    ArrayList<DealerDTO> dealerList;
    private View mView;
    DealersListAdapter dealersListAdapter;
    SearchDealersListAdapter searchDealersListAdapter;

    /**
     * Receives the chosen dealer; it is read only when a row is tapped, so a dialog built without
     * newInstance or setCallBack has nothing to report to.
     */
    iSelectedDealerName callBack;

    public void setCallBack(iSelectedDealerName callBack) {
        this.callBack = callBack;
    }

    /**
     * The arguments Bundle is empty; the callback is held in a field rather than in the Bundle.
     */
    public static DealerListOrderCollectionDialog newInstance(iSelectedDealerName callBack) {
        DealerListOrderCollectionDialog f = new DealerListOrderCollectionDialog();
        Bundle args = new Bundle();
        f.setArguments(args);
        f.setCallBack(callBack);
        return f;
    }

    EditText edt_search;
    List<DealerDTO> searchList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and reused if onCreateView runs again, but the
        // dealer list below is reset and downloaded again on every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_dealer_list, container, false);
            init(mView);
        }
        dealerList = new ArrayList<>();
        // The list stays empty until the task's onPostExecute attaches the full-list adapter.
        new GetDealers().execute();


        edt_search = (EditText) mView.findViewById(R.id.edt_search);
        // A new watcher is added on every onCreateView call, and mView is reused, so a repeated
        // call leaves the same EditText with more than one watcher running filter.
        edt_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String charString = s.toString();
                Log.d("charString", "----------" + s.toString());
                filter(charString.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

        });

        return mView;
    }

    /**
     * Rebuilds searchList from scratch on each call, so results never depend on the previous
     * query; an empty query matches every dealer.
     */
    void filter(String text) {
        searchList = new ArrayList<>();
        // The match is a case-insensitive substring test on dealer_name, which holds dealer and
        // owner joined by '-', so for example dealer 'Shop A' with owner 'Owner B' is stored as
        // 'Shop A-Owner B' and typing 'owner b' finds it.
        for (DealerDTO s : dealerList) {
            //if the existing elements contains the search input
            if (s.dealer_name.toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                searchList.add(s);
            }
        }

        Log.d("list size", " ::::" + searchList.size());


        // With no match the ListView is hidden rather than showing an empty adapter, and the next
        // query that matches makes it visible again.
        if (searchList.size() != 0) {
            rvDealers.setVisibility(View.VISIBLE);

            Log.d("getDummyStringList size", " ::::" + searchList.size());
            // The sort uses String.compareTo, which is case-sensitive, so 'Zeta' sorts before
            // 'alpha'.
            Collections.sort(searchList, new Comparator<DealerDTO>() {
                @Override
                public int compare(DealerDTO dealerDTO1, DealerDTO dealerDTO2) {
                    return dealerDTO1.dealer_name.compareTo(dealerDTO2.dealer_name);
                }
            });
            // A new adapter is set on every keystroke, which replaces whichever adapter was
            // showing before, including the full list.
            searchDealersListAdapter = new SearchDealersListAdapter();
            rvDealers.setAdapter(searchDealersListAdapter);
            searchDealersListAdapter.notifyDataSetChanged();
        } else {
            rvDealers.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window exists only once the dialog is shown, so sizing it to fill the screen and
        // clearing its background is done here and not in onCreateView.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
    }


    private void init(View view) {
        iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
        iv_menu.setImageResource(R.drawable.back);
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.Select_dealer);
        rvDealers = (ListView) view.findViewById(R.id.rvDealers);
        // Created here but attached to the ListView only after the download finishes, in
        // GetDealers.onPostExecute.
        dealersListAdapter = new DealersListAdapter();

    }


    @Override
    public void onClick(View view) {

    }


    /**
     * Downloads and parses the dealer list on a background thread, then updates the UI on the main
     * thread.
     */
    class GetDealers extends AsyncTask<Void, Void, Void> {
        /**
         * Set by any exception during download or parsing; read in onPostExecute to show the error
         * toast.
         */
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Fills DEALER_LIST's two placeholders in order, user id then user type id, from
                // the shared Utils.userInfoDTO, which must already be set.
                String strURL = String.format(APIConstants.DEALER_LIST, Utils.userInfoDTO.user_id, Utils.userInfoDTO.user_type_id);
                // On a network error or a blank body getResponse returns an empty string, so the
                // JSONObject constructor below throws and the task is marked failed.
                String response = APICall.getResponse(strURL);
                Log.e("EURO_APP", "Get dealer API Response: " + response);

                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("data")) {
                    // Dealers are read only when "data" is the string "1"; any other value leaves
                    // the list empty without setting failed.
                    if (jsonObject.getString("data").equals("1")) {
                        JSONArray msgJsonArr = jsonObject.getJSONArray("msg");
                        for (int i = 0; i < msgJsonArr.length(); i++) {
                            JSONObject dealerInfoObj = msgJsonArr.getJSONObject(i);
                            DealerDTO dealerDTO = new DealerDTO();
                            dealerDTO.dealer_id = dealerInfoObj.getString("dealer_id");
                            // The display name joins dealer and owner with '-', which is what the
                            // list rows show, what the search matches against and what the
                            // callback receives.
                            dealerDTO.dealer_name = dealerInfoObj.getString("dealer_name") + "-" + dealerInfoObj.getString("owner_name");
                            dealerDTO.owner_name = dealerInfoObj.getString("owner_name");
                            dealerDTO.dealer_address = dealerInfoObj.getString("dealer_address");
                            dealerDTO.dealer_state = dealerInfoObj.getString("dealer_state");
                            dealerDTO.dealer_city = dealerInfoObj.getString("dealer_city");
                            dealerDTO.dealer_phone = dealerInfoObj.getString("dealer_phone");
                            // A created_by value that is not an integer throws
                            // NumberFormatException, which ends the loop; dealers parsed before
                            // that point stay in the list.
                            dealerDTO.dealer_created_by = Integer.parseInt(dealerInfoObj.getString("created_by"));

                            dealerList.add(dealerDTO);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgressBar();
            // Always attaches the full list, even after a failure, so the user sees an empty or
            // partial list; this also replaces any search results already shown.
            rvDealers.setAdapter(dealersListAdapter);
            if (failed)
                Utils.showToast(getActivity(), getString(R.string.error_check_internet));
        }
    }


    /**
     * Shows the current searchList; it reads the field on each call, so it reflects whatever list
     * filter last stored there.
     */
    class SearchDealersListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return searchList.size();
        }

        public DealerDTO getItem(int i) {
            return searchList.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(final int position, View view, ViewGroup viewgroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.layout_dealers_list_row, viewgroup, false);
                holder = new ViewHolder();
                holder.txt_dealer_name = (TextView) view.findViewById(R.id.txt_dealer_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String strDelShipName = getItem(position).dealer_name;

            holder.txt_dealer_name.setText(strDelShipName);
            // The listener is attached to the row's text view and captures this call's position,
            // so a recycled row gets a new listener that reports its own dealer.
            holder.txt_dealer_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the combined 'dealer-owner' display name, not the bare dealer name,
                    // together with the dealer id.
                    callBack.onSelectDealer(getItem(position).dealer_name, getItem(position).dealer_id);
                    dismiss();
                }
            });
            return view;
        }

        private class ViewHolder {
            TextView txt_dealer_name;
        }
    }

    /**
     * Same row binding and click handling as SearchDealersListAdapter, but backed by the full
     * dealerList.
     */
    class DealersListAdapter extends BaseAdapter {

        public int getCount() {
            return dealerList.size();
        }

        public DealerDTO getItem(int i) {
            return dealerList.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        public View getView(final int position, View view, ViewGroup viewgroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(viewgroup.getContext()).inflate(R.layout.layout_dealers_list_row, viewgroup, false);
                holder = new ViewHolder();
                holder.txt_dealer_name = (TextView) view.findViewById(R.id.txt_dealer_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String strDelShipName = getItem(position).dealer_name;

            holder.txt_dealer_name.setText(strDelShipName);
            holder.txt_dealer_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.onSelectDealer(getItem(position).dealer_name, getItem(position).dealer_id);
                    dismiss();
                }
            });
            return view;
        }

        private class ViewHolder {
            TextView txt_dealer_name;
        }
    }
}

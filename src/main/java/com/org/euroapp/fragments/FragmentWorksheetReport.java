/*
 * Shows a read-only worksheet expense report for one user over a fixed date range taken from the
 * fragment's arguments. onCreate starts GetWorksheetList, which fetches and parses rows in the
 * background straight into worksheetDTOs. On the main thread it then hides the progress bar,
 * reports any failure and shows the list with its total. WorksheetListAdapter renders each row's
 * expense fields inline, with no detail dialog.
 */
package com.org.euroapp.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.dtos.WorksheetDTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentWorksheetReport extends BaseFragment{
    /**
     * fromDate and toDate go into the request unchanged, and total_expense holds the report total
     * from the last fully parsed response.
     */
    private String user_id,user_type_id, fromDate,toDate,total_expense;
    private ListView lv_order_collection_detail;
    private TextView tv_total_expense;
    /**
     * Filled by the background task and read by the adapter.
     */
    private ArrayList<WorksheetDTO> worksheetDTOs = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        user_id = bundle.getString("user_id");
        user_type_id = bundle.getString("user_type_id");
        fromDate = bundle.getString("from_date");
        toDate = bundle.getString("to_date");

        // This runs once per fragment instance, so a rebuilt view renders rows already loaded.
        new GetWorksheetList().execute();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_worksheet_report, container, false);

        lv_order_collection_detail = view.findViewById(R.id.lv_order_collection_detail);
        tv_total_expense = view.findViewById(R.id.tv_total_orders);

        // An empty list only hides the ListView, and the total text is left as laid out.
        if (worksheetDTOs.size() == 0) {
            lv_order_collection_detail.setVisibility(View.GONE);
        } else{
            lv_order_collection_detail.setVisibility(View.VISIBLE);
            lv_order_collection_detail.setAdapter(new WorksheetListAdapter());
            tv_total_expense.setText("Rs. "+total_expense);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE, "");
        // Hides the activity's list button and clears its static click listener for this screen.
        MainActivity.buttonClickListener = null;
    }

    class GetWorksheetList extends AsyncTask<Void, Void, Void> {
        /**
         * Set when any exception occurs during the request or parsing, so that onPostExecute shows
         * the connection error alert.
         */
        private boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Cleared before the request so each load starts empty, and rows are added to the
                // shared list as they parse.
                worksheetDTOs.clear();
                String strURL = String.format("https://www.sales-api.example/api.php?request=getworksheetreport&user_id=%1s&fromdate=%2s&todate=%3s",user_id,fromDate,toDate);
                String strResponse = APICall.getResponse(strURL);
                Log.e("EURO_APP", "Get Worksheet List Response: " + strResponse);
                JSONObject jsonObject = new JSONObject(strResponse);
                String status = jsonObject.getString("data");
                // Any status other than "1" leaves the list empty without setting failed, so no
                // alert is shown.
                if (status.equals("1")) {
                    JSONObject jobj = jsonObject.getJSONObject("msg");
                    JSONArray jsonArray = jobj.getJSONArray("worksheet_details");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject worksheetJson = jsonArray.getJSONObject(i);
                        WorksheetDTO worksheetDTO = new WorksheetDTO();
                        // Every key here is read with getString, so a missing one throws, sets
                        // failed and stops the loop while the earlier rows stay in the list.
                        worksheetDTO.user_type = worksheetJson.getString("User_Type");
                        worksheetDTO.user_name = worksheetJson.getString("User_Name");
                        worksheetDTO.trip_date = worksheetJson.getString("Trip_Date");
                        worksheetDTO.from_location = worksheetJson.getString("from_lacation");
                        worksheetDTO.to_location = worksheetJson.getString("to_location");
                        worksheetDTO.work_da = worksheetJson.getString("work_DA");
                        worksheetDTO.work_fare = worksheetJson.getString("work_fare");
                        worksheetDTO.fooding_outstation = worksheetJson.getString("fooding_outstation");
                        worksheetDTO.local_transportation = worksheetJson.getString("local_transportation");
                        worksheetDTO.mix_expense_remarks = worksheetJson.getString("mix_expanse_remark");
                        worksheetDTO.other_expenses = worksheetJson.getString("other_expanse");
                        worksheetDTOs.add(worksheetDTO);
                    }
                    // Only reached when all rows parsed.
                    total_expense = jobj.getString("total_expanse");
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
            parentActivity.dismissProgressBar();
            // The alert does not stop rendering, so rows parsed before the failure are still
            // listed.
            if (failed)
                parentActivity.showAlertMessage(getString(R.string.error_check_internet), 0);
            // When the list is empty, the total text keeps whatever it showed before.
            if (worksheetDTOs.size() == 0) {
                lv_order_collection_detail.setVisibility(View.GONE);
            } else{
                lv_order_collection_detail.setVisibility(View.VISIBLE);
                // A new adapter is set on each load instead of notifying an existing one.
                lv_order_collection_detail.setAdapter(new WorksheetListAdapter());
                tv_total_expense.setText("Rs. "+total_expense);
            }
        }
    }

    class WorksheetListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return worksheetDTOs.size();
        }

        @Override
        public WorksheetDTO getItem(int i) {
            return worksheetDTOs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Child views are looked up only when a row is inflated, and recycled rows reuse the
            // holder from their tag.
            if(view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_worksheet_list_row_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_user_name = view.findViewById(R.id.tv_user_name);
                viewHolder.tv_location = view.findViewById(R.id.tv_location);
                viewHolder.tv_trip_date = view.findViewById(R.id.tv_trip_date);
                viewHolder.tv_work_da = view.findViewById(R.id.tv_work_da);
                viewHolder.tv_work_fare = view.findViewById(R.id.tv_work_fare);
                viewHolder.tv_fooding = view.findViewById(R.id.tv_fooding);
                viewHolder.tv_local_transportation = view.findViewById(R.id.tv_local_transportation);
                viewHolder.tv_misc_expense = view.findViewById(R.id.tv_misc_expense);
                viewHolder.tv_other_expense = view.findViewById(R.id.tv_other_expense);
                viewHolder.tv_total_expense = view.findViewById(R.id.tv_total_expense);
                viewHolder.tv_remarks = view.findViewById(R.id.tv_remarks);


                view.setTag(viewHolder);
            } else{
                viewHolder = (ViewHolder) view.getTag();
            }
            WorksheetDTO worksheetDTO = getItem(i);

            viewHolder.tv_user_name.setText(worksheetDTO.user_name+" ("+worksheetDTO.user_type+")");
            // From and to locations share one line, each in bold, even when one of them is empty.
            viewHolder.tv_location.setText(Html.fromHtml("From: <b>"+worksheetDTO.from_location+"</b> To: <b>"+worksheetDTO.to_location+"</b>"));
            viewHolder.tv_trip_date.setText(worksheetDTO.trip_date);
            viewHolder.tv_work_da.setText("Rs. "+worksheetDTO.work_da);
            viewHolder.tv_work_fare.setText("Rs. "+worksheetDTO.work_fare);
            viewHolder.tv_fooding.setText("Rs. "+worksheetDTO.fooding_outstation);
            viewHolder.tv_local_transportation.setText("Rs. "+worksheetDTO.local_transportation);
            // Here the misc remarks text is prefixed with Rs. like an amount.
            viewHolder.tv_misc_expense.setText("Rs. "+worksheetDTO.mix_expense_remarks);
            viewHolder.tv_other_expense.setText("Rs. "+worksheetDTO.other_expenses);
            // Remarks are blanked on every bind, so a recycled row never shows old text.
            viewHolder.tv_remarks.setText("");

            return view;
        }

        /**
         * Caches one row's child views for reuse when the ListView recycles that row.
         */
        class ViewHolder {
            TextView tv_user_name,tv_location,tv_trip_date,tv_work_da,tv_work_fare,tv_fooding,tv_local_transportation,tv_misc_expense,tv_other_expense,tv_total_expense,tv_remarks;
        }
    }
}

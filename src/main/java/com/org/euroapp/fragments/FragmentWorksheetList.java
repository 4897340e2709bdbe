/*
 * Shows a worksheet expense report for one user between two dates and lets the user change either
 * date to reload it. The fragment's arguments supply the user and the starting range. onCreate
 * starts GetWorksheetList, which fetches and parses rows off the main thread and then swaps them
 * into worksheetDTOs, the list that WorksheetListAdapter reads. Tapping a date icon records in
 * tempEdittext which field is being edited, the date picker's listener writes the chosen date into
 * fromDate or toDate, and isSelectedDateValid decides whether a new request is sent. Each row's
 * more icon opens a dialog with that row's expense breakdown.
 */
package com.org.euroapp.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.dtos.WorksheetDTO;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentWorksheetList extends BaseFragment implements View.OnClickListener {
    /**
     * fromDate and toDate are the values sent in the request and parsed with Utils.sdf1, and
     * total_expense is the report total set by the background task.
     */
    private String user_id, user_type_id, fromDate, toDate, total_expense;
    private ListView lv_order_collection_detail;
    private WorksheetListAdapter worksheetListAdapter;
    private TextView tv_total_expense, tv_no_records;
    /**
     * The task replaces this list's contents and the adapter reads it, and it is only written in
     * onPostExecute, which AsyncTask runs on the main thread.
     */
    private ArrayList<WorksheetDTO> worksheetDTOs = new ArrayList<>();
    /**
     * tempEdittext points at the date field tapped last, and its tag, "from" or "to", tells the
     * date listener which end of the range to update.
     */
    private EditText ed_from_date, ed_to_date, tempEdittext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments must carry these keys, and the dates must be in the format Utils.sdf1
        // parses, or the field display and validation fail.
        user_id = bundle.getString("user_id");
        user_type_id = bundle.getString("user_type_id");
        fromDate = bundle.getString("from_date");
        toDate = bundle.getString("to_date");

        // This runs once per fragment instance, so a view rebuilt later reuses the rows already
        // loaded instead of sending another request.
        new GetWorksheetList().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_worksheet_list, container, false);
        ed_from_date = view.findViewById(R.id.ed_from_date);
        ed_to_date = view.findViewById(R.id.ed_to_date);
        lv_order_collection_detail = view.findViewById(R.id.lv_order_collection_detail);
        tv_total_expense = view.findViewById(R.id.tv_total_orders);
        tv_no_records = view.findViewById(R.id.tv_records);

        try {
            // Converts the stored request format to the display format, and if the from date fails
            // to parse, neither field is filled and the exception is only printed.
            ed_from_date.setText(Utils.sdf2.format(Utils.sdf1.parse(fromDate)));
            ed_to_date.setText(Utils.sdf2.format(Utils.sdf1.parse(toDate)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        view.findViewById(R.id.img_from_date).setOnClickListener(this);
        view.findViewById(R.id.img_to_date).setOnClickListener(this);


        // Renders whatever the shared list already holds, so a rebuilt view shows earlier rows,
        // and before the first response arrives it shows the no-records text.
        if (worksheetDTOs.size() == 0) {
            lv_order_collection_detail.setVisibility(View.GONE);
            tv_no_records.setVisibility(View.VISIBLE);
        } else {
            lv_order_collection_detail.setVisibility(View.VISIBLE);
            tv_no_records.setVisibility(View.GONE);
            worksheetListAdapter = new WorksheetListAdapter();
            lv_order_collection_detail.setAdapter(worksheetListAdapter);
            tv_total_expense.setText("Rs. " + total_expense);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the activity's list button and clears its static click listener so no action from
        // a previous screen fires here.
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE, "");
        MainActivity.buttonClickListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_from_date:
                // The tag must be set before the picker opens, because onDateSet reads it to
                // choose whether fromDate or toDate is overwritten.
                tempEdittext = ed_from_date;
                tempEdittext.setTag("from");
                showDatePickerDialog();
                break;
            case R.id.img_to_date:
                tempEdittext = ed_to_date;
                tempEdittext.setTag("to");
                showDatePickerDialog();
                break;
        }
    }

    class GetWorksheetList extends AsyncTask<Void, Void, Void> {
        // Read off the main thread; onPostExecute puts them into the list the adapter reads.
        private ArrayList<WorksheetDTO> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The three placeholders take user_id, fromDate and toDate in that order.
                String strURL = String.format("https://www.sales-api.example/api.php?request=getworksheetreport&user_id=%1s&fromdate=%2s&todate=%3s", user_id, fromDate, toDate);
                String strResponse = APICall.getResponse(strURL);
                Log.e("EURO_APP", "Get Worksheet List Response: " + strResponse);
                // The raw response is written both to logcat and, through Utils, to the
                // worksheet_list log file.
                Utils.writeToLogFile("worksheet_list", strResponse);
                JSONObject jsonObject = new JSONObject(strResponse);
                // Only a "data" value of "1" yields rows, and any other status leaves rows empty
                // so onPostExecute shows the no-records text.
                String status = jsonObject.getString("data");
                if (status.equals("1")) {
                    JSONObject jobj = jsonObject.getJSONObject("msg");
                    JSONArray jsonArray = jobj.getJSONArray("worksheet_details");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject worksheetJson = jsonArray.getJSONObject(i);
                        WorksheetDTO worksheetDTO = new WorksheetDTO();
                        worksheetDTO.user_type = worksheetJson.getString("User_Type");
                        worksheetDTO.user_name = worksheetJson.getString("User_Name");
                        worksheetDTO.trip_date = worksheetJson.getString("Trip_Date");
                        worksheetDTO.from_location = worksheetJson.getString("from_lacation");
                        worksheetDTO.to_location = worksheetJson.getString("to_location");
                        worksheetDTO.from_area = worksheetJson.getString("from_area");
                        worksheetDTO.to_area = worksheetJson.getString("to_area");
                        // travel_mode is the only optional key, and every other getString throws
                        // if its key is absent, which ends the loop, keeps the rows already added
                        // and leaves total_expense at its previous value.
                        if (worksheetJson.has("travel_mode"))
                            worksheetDTO.travel_mode = worksheetJson.getString("travel_mode");
                        worksheetDTO.work_da = worksheetJson.getString("work_DA");
                        worksheetDTO.work_fare = worksheetJson.getString("work_fare");
                        worksheetDTO.fooding_outstation = worksheetJson.getString("fooding_outstation");
                        worksheetDTO.local_transportation = worksheetJson.getString("local_transportation");
                        worksheetDTO.mix_expense_remarks = worksheetJson.getString("mix_expanse_remark");
                        worksheetDTO.hotel_expense = worksheetJson.getString("hotel_expanse");
                        worksheetDTO.other_remarks = worksheetJson.getString("other_remark");
                        worksheetDTO.total_expense = worksheetJson.getString("expanse");

                        worksheetDTO.other_expenses = worksheetJson.getString("other_expanse");
                        rows.add(worksheetDTO);
                    }
                    // This is read after the loop, so the total only changes when every row
                    // parsed.
                    total_expense = jobj.getString("total_expanse");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            parentActivity.dismissProgressBar();
            // The swap happens on the main thread after parsing is complete, and a failed request
            // with no parsed rows clears the rows shown before.
            worksheetDTOs.clear();
            worksheetDTOs.addAll(rows);
            if (worksheetDTOs.size() == 0) {
                lv_order_collection_detail.setVisibility(View.GONE);
                tv_no_records.setVisibility(View.VISIBLE);
            } else {
                lv_order_collection_detail.setVisibility(View.VISIBLE);
                tv_no_records.setVisibility(View.GONE);
                // A new adapter is set on each load instead of notifying the existing one.
                worksheetListAdapter = new WorksheetListAdapter();
                lv_order_collection_detail.setAdapter(worksheetListAdapter);
                tv_total_expense.setText("Rs. " + total_expense);
            }
        }
    }

    /**
     * Reads worksheetDTOs directly, so its count is whatever the list holds when the ListView
     * asks.
     */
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
            // The position doubles as the id, because rows carry no id of their own.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Child views are looked up only when a row is inflated, and recycled rows reuse the
            // ViewHolder stored in their tag.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_worksheet_list_row_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_user_name = view.findViewById(R.id.tv_user_name);
                viewHolder.tv_location = view.findViewById(R.id.tv_location);
                viewHolder.tv_trip_date = view.findViewById(R.id.tv_trip_date);
                viewHolder.tv_total = view.findViewById(R.id.tv_total);
                viewHolder.tv_area = view.findViewById(R.id.tv_area);
                viewHolder.tv_remarks = view.findViewById(R.id.tv_remarks);
                viewHolder.iv_more = view.findViewById(R.id.iv_more);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final WorksheetDTO worksheetDTO = getItem(i);

            // Joins both ends with a line break when both are present, and otherwise shows
            // whichever is non-empty; for example, from_area "A" with an empty to_area gives "A",
            // and both empty hides the field.
            String areaStr = "";
            if (worksheetDTO.from_area.length() > 0 && worksheetDTO.to_area.length() > 0)
                areaStr = worksheetDTO.from_area + "<br/>" + worksheetDTO.to_area;
            else if (worksheetDTO.from_area.length() > 0)
                areaStr = worksheetDTO.from_area;
            else if (worksheetDTO.to_area.length() > 0)
                areaStr = worksheetDTO.to_area;

            if (areaStr.length() > 0) {
                viewHolder.tv_area.setVisibility(View.VISIBLE);
                viewHolder.tv_area.setText(Html.fromHtml(areaStr));
            } else
                viewHolder.tv_area.setVisibility(View.GONE);

            // Built the same way as the area text, but an empty result leaves the view visible and
            // blank.
            String locationStr = "";
            if (worksheetDTO.from_location.length() > 0 && worksheetDTO.to_location.length() > 0)
                locationStr = worksheetDTO.from_location + "<br/>" + worksheetDTO.to_location;
            else if (worksheetDTO.from_location.length() > 0)
                locationStr = worksheetDTO.from_location;
            else if (worksheetDTO.to_location.length() > 0)
                locationStr = worksheetDTO.to_location;

            // Html.fromHtml turns the <br/> into a line break and also renders any markup present
            // in the server text.
            viewHolder.tv_location.setText(Html.fromHtml(locationStr));
            viewHolder.tv_user_name.setText(worksheetDTO.user_name + " (" + worksheetDTO.user_type + ")");
            viewHolder.tv_trip_date.setText(Html.fromHtml("<b>Trip Date: </b>" + worksheetDTO.trip_date));
            viewHolder.tv_total.setText("Rs. " + worksheetDTO.total_expense);
            viewHolder.tv_remarks.setText(worksheetDTO.other_remarks);

            // Set on every bind because rows are recycled, and the captured final worksheetDTO
            // makes the icon open the row currently shown.
            viewHolder.iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showWorksheetDetail(worksheetDTO);
                }
            });
            return view;
        }

        /**
         * Builds a new title-less dialog on each tap, fills it from the given row, and closes it
         * on the close button or a touch outside.
         */
        public void showWorksheetDetail(WorksheetDTO worksheetDTO) {
            final Dialog detailDialog = new Dialog(parentActivity);
            detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            detailDialog.setContentView(R.layout.layout_worksheet_more_details);
            detailDialog.setCanceledOnTouchOutside(true);

            TextView tv_travel_mode = detailDialog.findViewById(R.id.tv_travel_mode);
            TextView tv_work_da = detailDialog.findViewById(R.id.tv_work_da);
            TextView tv_work_fare = detailDialog.findViewById(R.id.tv_work_fare);
            TextView tv_fooding = detailDialog.findViewById(R.id.tv_fooding);
            TextView tv_local_transportation = detailDialog.findViewById(R.id.tv_local_transportation);
            TextView tv_misc_expense = detailDialog.findViewById(R.id.tv_misc_expense);
            TextView tv_other_expense = detailDialog.findViewById(R.id.tv_other_expense);
            TextView tv_hotel_expense = detailDialog.findViewById(R.id.tv_hotel_expense);
            TextView tv_total = detailDialog.findViewById(R.id.tv_total);

            tv_travel_mode.setText(worksheetDTO.travel_mode);
            tv_work_da.setText("Rs. " + worksheetDTO.work_da);
            tv_work_fare.setText("Rs. " + worksheetDTO.work_fare);
            tv_fooding.setText("Rs. " + worksheetDTO.fooding_outstation);
            tv_local_transportation.setText("Rs. " + worksheetDTO.local_transportation);
            // The misc field shows the remarks text as it is, without the Rs. prefix the amounts
            // get.
            tv_misc_expense.setText(worksheetDTO.mix_expense_remarks);
            tv_other_expense.setText("Rs. " + worksheetDTO.other_expenses);
            tv_hotel_expense.setText("Rs. " + worksheetDTO.hotel_expense);
            tv_total.setText("Total: Rs. " + worksheetDTO.total_expense);

            Button btn_close = detailDialog.findViewById(R.id.btn_close);

            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    detailDialog.cancel();
                }
            });

            detailDialog.show();
        }

        /**
         * Holds the looked-up child views of one row so a recycled row needs no further
         * findViewById calls.
         */
        class ViewHolder {
            TextView tv_user_name, tv_location, tv_trip_date, tv_area, tv_total, tv_remarks;
            ImageView iv_more;
        }
    }

    /**
     * Both date icons share this listener, and it relies on onClick having set tempEdittext and
     * its tag beforehand.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // DatePicker months start at 0, so 1 is added before formatting.
                    monthOfYear = monthOfYear + 1;

                    // There is no zero padding, so day 5 with month index 2 shows 5-3-<year> in
                    // the field and stores <year>-3-5 for the request.
                    String date = dayOfMonth + "-" + monthOfYear + "-" + year;
                    tempEdittext.setText(date);
                    // The chosen end is updated even when the range turns out invalid, so a later
                    // pick is validated against it.
                    if (tempEdittext.getTag().equals("from"))
                        fromDate = year + "-" + monthOfYear + "-" + dayOfMonth;
                    else
                        toDate = year + "-" + monthOfYear + "-" + dayOfMonth;

                    // The list reloads only for a valid range, and otherwise the field shows the
                    // new date while the list keeps its old rows.
                    if (isSelectedDateValid())
                        new GetWorksheetList().execute();
                }
            };

    public void showDatePickerDialog() {
        // The picker always opens on today's date, not on the date already in the field.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(parentActivity,
                mDateSetListener,
                year, month, day);
        datePickerDialog.show();
    }

    /**
     * Returns true when from is on or before to, because after is strict and equal dates pass; a
     * later from date shows a toast and returns false, and a parse failure returns false without a
     * toast.
     */
    public boolean isSelectedDateValid() {
        try {
            Calendar fromCal = Calendar.getInstance();
            Calendar toCal = Calendar.getInstance();
            // Both stored dates must parse with Utils.sdf1, including the unpadded values
            // onDateSet writes.
            fromCal.setTime(Utils.sdf1.parse(fromDate));
            toCal.setTime(Utils.sdf1.parse(toDate));

            if (fromCal.after(toCal)) {
                Toast.makeText(parentActivity, getString(R.string.error_from_date_greater), Toast.LENGTH_LONG).show();
                Log.e("EURO_APP", "inValid dates...");
                return false;
            } else {
                Log.e("EURO_APP", "Valid dates...");
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

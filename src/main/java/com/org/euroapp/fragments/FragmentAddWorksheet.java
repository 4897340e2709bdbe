/*
 * Collects one trip expense entry from a form and posts it to the server. Each change to the DA,
 * hotel, fare, fooding, local transport or other-expense field re-sums those six fields into the
 * total field. Submit checks the date, the from-location and a non-zero total before starting the
 * AddWorksheet task. That task copies every field into a parameter map on the UI thread, posts it
 * in the background, then shows the server message and clears the form on success. The date picker
 * fills both the shown date and the separate tripDate sent to the server, and the title-bar button
 * opens the worksheet list for a date range.
 */
package com.org.euroapp.fragments;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.interfaces.OnTitleBarRightButtonClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class FragmentAddWorksheet extends BaseFragment implements View.OnClickListener, OnTitleBarRightButtonClickListener {

    /**
     * Receives the "from" and "to" range strings from Utils.getDates before the list fragment is
     * opened; the same map is reused on every title-bar click.
     */
    private HashMap<String, String> datesMap = new HashMap<>();
    /**
     * Server-format date, year-month-day, kept apart from the day-month-year text shown in
     * ed_date; stays empty until a date is picked.
     */
    private String tripDate = "";
    private EditText ed_date;
    private EditText ed_from_area;
    private EditText ed_to_area;
    private EditText ed_da;
    private Spinner spn_travel_mode;
    private EditText ed_fare;
    private EditText ed_hotel;
    private EditText ed_fooding;
    private EditText ed_out_station_local_transportation;
    private EditText ed_mise_expense;
    private EditText ed_other_expense;
    private EditText ed_remark;
    private EditText ed_total;
    private AppCompatAutoCompleteTextView act_from_location;
    private AppCompatAutoCompleteTextView act_to_location;
    private ImageView img_add_date;
    private Button btn_submit;
    private Button btn_cancel;
    /**
     * City/state suggestions shared by both location fields; loaded in onCreate so the list exists
     * before init builds the adapter.
     */
    private ArrayList<String> cityStateList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so cityStateList is ready when init wraps it in the
        // autocomplete adapter.
        cityStateList = parentActivity.dbQueries.getCityStateForWorksheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_worksheet, container, false);
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        parentActivity.setViewTitle("Worksheet");
        parentActivity.setListButtonVisibilityAndText(View.VISIBLE, "My Works");
        // Registers this fragment as the receiver of the activity's title-bar right button, which
        // routes clicks to onButtonClick; it is set on every resume so it takes the slot back
        // after another screen has changed it.
        MainActivity.buttonClickListener = this;
    }

    private void init(View view) {
        ed_date = (EditText) view.findViewById(R.id.ed_date);
        ed_from_area = (EditText) view.findViewById(R.id.ed_from_area);
        ed_to_area = (EditText) view.findViewById(R.id.ed_to_area);
        ed_da = (EditText) view.findViewById(R.id.ed_da);
        ed_fare = (EditText) view.findViewById(R.id.ed_fare);
        ed_hotel = (EditText) view.findViewById(R.id.ed_hotel);
        ed_fooding = (EditText) view.findViewById(R.id.ed_fooding);
        ed_out_station_local_transportation = (EditText) view.findViewById(R.id.ed_out_station_local_transportation);
        ed_mise_expense = (EditText) view.findViewById(R.id.ed_mise_expense);
        ed_other_expense = (EditText) view.findViewById(R.id.ed_other_expense);
        ed_remark = (EditText) view.findViewById(R.id.ed_remark);
        ed_total = (EditText) view.findViewById(R.id.ed_total);
        act_from_location = (AppCompatAutoCompleteTextView) view.findViewById(R.id.ed_from_location);
        act_to_location = (AppCompatAutoCompleteTextView) view.findViewById(R.id.ed_to_location);
        img_add_date = (ImageView) view.findViewById(R.id.img_add_date);
        spn_travel_mode = (Spinner) view.findViewById(R.id.spn_travel_mode);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);

        // Both the calendar icon and submit go through onClick, which switches on the view id.
        img_add_date.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        // The same watcher is attached to six amount fields so the total stays current while
        // typing; the misc-expense and remark fields are not watched and do not count toward the
        // total.
        ed_da.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ed_hotel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ed_fare.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ed_fooding.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ed_out_station_local_transportation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ed_other_expense.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // One adapter instance serves both autocomplete fields, filtering the same city/state
        // list.
        final ArrayAdapter<String> cityStateAdapter  = new ArrayAdapter<>(parentActivity, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, cityStateList);
        act_from_location.setAdapter(cityStateAdapter);
        act_to_location.setAdapter(cityStateAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_add_date:
                showDatePickerDialog();
                break;
            case R.id.btn_submit:
                // Checks run in order and stop at the first failure: date, then from-location,
                // then a non-zero total; the to-location and the individual amounts are not
                // required.
                if (ed_date.getText().toString().trim().length() == 0) {
                    Utils.showToast(parentActivity, "Please select date.");
                } else if (act_from_location.getText().toString().trim().length() == 0){
                    Utils.showToast(parentActivity, "Please enter from location.");
                } else {
                    String totalExpense = ed_total.getText().toString().trim();
                    // An empty total is treated as 0, so a blank form is rejected by the check
                    // below instead of failing to parse.
                    float total = Float.parseFloat((totalExpense.length() == 0 ? "0" : totalExpense));
                    if (total == 0) {
                        Utils.showToast(parentActivity, "Total Expense should be greater than 0.");
                    } else {
                        // Uses the thread-pool executor so the post can run alongside other
                        // AsyncTasks instead of waiting in the default serial queue.
                        new AddWorksheet().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }

                break;
        }
    }

    /**
     * Opens the picker preset to today's date; the chosen value is delivered to mDateSetListener.
     */
    public void showDatePickerDialog() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(parentActivity, mDateSetListener, year, month, day);
        datePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are 0-based, so picking the third month gives 2, which becomes 3
            // here; day 5 then shows as "5-3-yyyy" while tripDate becomes "yyyy-3-5", with no zero
            // padding in either.
            month = month + 1;
            String date = dayOfMonth + "-" + month + "-" + year;
            tripDate = year + "-" + month + "-" + dayOfMonth;
            ed_date.setText(date);
        }
    };

    @Override
    public void onButtonClick() {
        // Expected to put "from" and "to" entries into datesMap, which become the list's from_date
        // and to_date arguments; a missing key would pass null.
        Utils.getDates(datesMap);

        Bundle bundle = new Bundle();
        bundle.putString("user_id", "" + Utils.userInfoDTO.user_id);
        bundle.putString("user_type_id", "" + Utils.userInfoDTO.user_type_id);
        bundle.putString("from_date", datesMap.get("from"));
        bundle.putString("to_date", datesMap.get("to"));
        FragmentWorksheetList worksheetListFragment = new FragmentWorksheetList();
        worksheetListFragment.setArguments(bundle);
        // Replaces this form with the worksheet list fragment, passing the user ids and the date
        // range in its arguments.
        parentActivity.replaceFragment(worksheetListFragment, null);
    }

    /**
     * Blank fields count as 0 before parsing, so entering only DA 100 and fare 50.5 shows "150.5",
     * and a whole sum such as 150 shows as "150.0" because of float-to-string conversion.
     */
    private void calculateTotal() {
        try {
            String da = ed_da.getText().toString().trim();
            String hotel = ed_hotel.getText().toString().trim();
            String fare = ed_fare.getText().toString().trim();
            String fooding = ed_fooding.getText().toString().trim();
            String out_station_local_transportation = ed_out_station_local_transportation.getText().toString().trim();
            String other_expense = ed_other_expense.getText().toString().trim();


            da = da.equals("") ? "0" : da;
            hotel = hotel.equals("") ? "0" : hotel;
            fare = fare.equals("") ? "0" : fare;
            fooding = fooding.equals("") ? "0" : fooding;
            out_station_local_transportation = out_station_local_transportation.equals("") ? "0" : out_station_local_transportation;
            other_expense = other_expense.equals("") ? "0" : other_expense;

            float total = Float.parseFloat(da) + Float.parseFloat(hotel) + Float.parseFloat(fare) +
                    Float.parseFloat(fooding) + Float.parseFloat(out_station_local_transportation) + Float.parseFloat(other_expense);

            ed_total.setText(total + "");

        } catch (Exception ex) {
            // If any field holds text that Float.parseFloat rejects, the exception is only logged
            // and ed_total keeps its previous value.
            ex.printStackTrace();
        }
    }

    /**
     * Sends the form in three stages: read the views on the UI thread, post in the background,
     * then update the views back on the UI thread.
     */
    class AddWorksheet extends AsyncTask<Void, Void, Void> {
        /**
         * -1 means no usable answer (an exception or no "data" key), 0 means the server refused, 1
         * means saved; onPostExecute branches on it.
         */
        int resultCode = -1;
        String result = "";
        HashMap<String, String> parameterMap;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every value is read here in onPreExecute because views may only be touched on the UI
            // thread; doInBackground then works only from this map.
            parameterMap = new HashMap<>();
            parameterMap.put("tripdate", tripDate);
            parameterMap.put("fromlocation", act_from_location.getText().toString().trim());
            parameterMap.put("tolocation", act_to_location.getText().toString().trim());
            parameterMap.put("location_from_area", ed_from_area.getText().toString().trim());
            parameterMap.put("to_area", ed_to_area.getText().toString().trim());
            parameterMap.put("da", ed_da.getText().toString().trim());
            // The spinner's selected item must be a String, otherwise this cast throws.
            parameterMap.put("travel_mode", (String) spn_travel_mode.getSelectedItem());
            parameterMap.put("fare", ed_fare.getText().toString().trim());
            parameterMap.put("hotel", ed_hotel.getText().toString().trim());
            parameterMap.put("food_out_station", ed_fooding.getText().toString().trim());
            parameterMap.put("out_local_transport", ed_out_station_local_transportation.getText().toString().trim());
            parameterMap.put("mix_expanse_remark", ed_mise_expense.getText().toString().trim());
            parameterMap.put("other_expanse_remark", ed_remark.getText().toString().trim());
            parameterMap.put("other_expanse_amount", ed_other_expense.getText().toString().trim());
            // The total sent is the computed field text, not a fresh sum, so it reflects the last
            // successful calculateTotal.
            parameterMap.put("total_expanse", ed_total.getText().toString().trim());

            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The user id goes in the query string while the form values go in the posted map.
                String response = APICall.postURL("https://www.sales-portal.example/api.php?request=addworksheetdata&user_id=" + Utils.userInfoDTO.user_id, parameterMap);
                Log.e("EURO_APP", "Add Dealer API Call Response: " + response);

                JSONObject json = new JSONObject(response);
                if (json.has("data")) {
                    // Only a "data" value of exactly "1" counts as success; any other value is
                    // treated as a refusal, and "msg" supplies the text shown in both cases.
                    if (json.getString("data").equals("1")) {
                        resultCode = 1;
                        result = json.getString("msg");
                    } else {
                        resultCode = 0;
                        result = json.getString("msg");
                    }
                } else {
                    resultCode = -1;
                }
            } catch (Exception ex) {
                // When a network or JSON error happens before a code is assigned, resultCode stays
                // -1, so onPostExecute shows the connection error.
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            parentActivity.dismissProgressBar();
            // Any server answer, success or refusal, is shown as its message; only -1 falls
            // through to the connection-error alert.
            if (resultCode > -1) {
                parentActivity.showAlertMessage(result, 0);
                if (resultCode == 1) {
                    // Clear Data after success
                    ed_date.setText("");
                    ed_da.setText("");
                    spn_travel_mode.setSelection(0);
                    ed_fare.setText("");
                    ed_hotel.setText("");
                    ed_fooding.setText("");
                    ed_out_station_local_transportation.setText("");
                    ed_other_expense.setText("");
                    ed_remark.setText("");
                    // Emptying the amount fields above fires their watchers, each of which
                    // rewrites the total, so the total is cleared after them.
                    ed_total.setText("");
                    act_from_location.setText("");
                    act_to_location.setText("");
                    ed_from_area.setText("");
                    ed_to_area.setText("");
                }
            } else {
                parentActivity.showAlertMessage(getString(R.string.error_check_internet), 0);
            }
        }
    }
}

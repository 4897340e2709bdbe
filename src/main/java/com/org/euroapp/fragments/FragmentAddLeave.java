/*
 * Lets the user file a leave request and then sends them on according to their pending orders.
 * Both date fields share one DatePickerDialog listener, which writes into whichever field
 * tempEdittext points at. When the fragment opens with a "Pending_order_date" argument, both dates
 * are locked to that day. Submit runs AddLeave, which posts the dates and the reason. On success,
 * a chain of dialogs leads to GetPendingOrderData, and its result replaces the screen with
 * FragmentFillPendingOrder or FragmentDashboardNew. While resumed, the fragment is MainActivity's
 * title-bar button listener.
 */
package com.org.euroapp.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.interfaces.OnTitleBarRightButtonClickListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAddLeave extends BaseFragment implements View.OnClickListener, OnTitleBarRightButtonClickListener {

    ImageView img_from_date, img_to_date;
    private EditText ed_from_date, ed_to_date, ed_reason;
    private Button btn_cancel, btn_submit;
    private EditText tempEdittext;
    /**
     * Both picked dates are kept in year-month-day order without zero padding and are sent only
     * when no pending date is set; each stays null until its picker has been used.
     */
    private String leave_from_date;
    private String leave_to_date;
    private List<String> dateList;
    /**
     * Empty means normal mode, where the user picks the dates; non-empty means fixed-date mode.
     * After onCreateView it holds the date in Utils.sdf1 form.
     */
    private String pendingOrderDate = "";


    /**
     * One listener serves both pickers, so onClick must set tempEdittext and its tag before it
     * opens the dialog.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // DatePicker months are zero-based
            month += 1;
            // The field shows day-month-year while the stored value is year-month-day; for month
            // index 2 and day 5 the field gets "5-3-" followed by the year.
            String date = dayOfMonth + "-" + month + "-" + year;

            tempEdittext.setText(date);
            // onClick tags the from field "from" and the to field "to"; any tag other than "from"
            // fills leave_to_date.
            if (tempEdittext.getTag().equals("from"))
                leave_from_date = year + "-" + month + "-" + dayOfMonth;
            else
                leave_to_date = year + "-" + month + "-" + dayOfMonth;

        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leave, container, false);
        Bundle b = getArguments();
        if (b != null) {
            // Bundle.getString gives null if the key is absent, and init checks for that. The
            // argument arrives in sdf2 form and is converted to sdf1; if parsing fails, the raw
            // value is kept.
            pendingOrderDate = b.getString("Pending_order_date");
            try {
                pendingOrderDate = Utils.sdf1.format(Utils.sdf2.parse(pendingOrderDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Log.d("pending date", ":::" + pendingOrderDate);
        }
        // init reads pendingOrderDate, so it must run after the argument has been processed.
        init(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        parentActivity.setViewTitle("Leave");
        parentActivity.setListButtonVisibilityAndText(View.GONE, "My Leaves");
        // This static field routes the title-bar right button to onButtonClick while this fragment
        // is in front.
        MainActivity.buttonClickListener = this;
    }

    private void init(View view) {
        ed_from_date = (EditText) view.findViewById(R.id.ed_from_date);
        ed_to_date = (EditText) view.findViewById(R.id.ed_to_date);
        img_from_date = (ImageView) view.findViewById(R.id.img_from_date);
        img_to_date = (ImageView) view.findViewById(R.id.img_to_date);
        ed_reason = (EditText) view.findViewById(R.id.ed_leave_reason);

        ImageView img_from_date = (ImageView) view.findViewById(R.id.img_from_date);
        img_from_date.setOnClickListener(this);
        ImageView img_to_date = (ImageView) view.findViewById(R.id.img_to_date);
        img_to_date.setOnClickListener(this);
        Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);


        // In fixed-date mode, both fields show the pending date converted back to sdf2 form.
        if (pendingOrderDate != null && !pendingOrderDate.isEmpty()) {

            // Disabling the picker icons keeps the dates from drifting away from the pending date
            // that AddLeave sends.
            img_from_date.setEnabled(false);
            img_to_date.setEnabled(false);
            try {
                ed_from_date.setText(Utils.sdf2.format(Utils.sdf1.parse(pendingOrderDate)));
                ed_to_date.setText(Utils.sdf2.format(Utils.sdf1.parse(pendingOrderDate)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ed_to_date.setTextColor(Color.BLACK);
            parentActivity.setMenuIconAsBack("LeaveToFillPending");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_from_date:
                // Choosing the target field before the dialog opens tells the shared listener
                // which field and which date variable to fill.
                tempEdittext = ed_from_date;
                ed_from_date.setTag("from");
                showDatePickerDialog();
                break;
            case R.id.img_to_date:
                tempEdittext = ed_to_date;
                ed_to_date.setTag("to");
                showDatePickerDialog();
                break;
            case R.id.btn_cancel:
                parentActivity.onBackPressed();
                break;
            case R.id.btn_submit:
                // The thread pool executor lets this task run alongside other AsyncTasks instead
                // of waiting on the default serial executor.
                new AddLeave().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
    }

    public void showDatePickerDialog() {
        // The dialog always opens on today's date, whatever is already in the field.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(parentActivity, mDateSetListener, year, month, day);
        dialog.show();
    }

    @Override
    public void onButtonClick() {
        // The title-bar button opens the leave summary under the "LEAVE_SUMMARY" tag.
        parentActivity.replaceFragment(new FragmentLeaveSummary(), "LEAVE_SUMMARY");
    }

    /**
     * The parameters are built in onPreExecute because they read views, which must happen on the
     * UI thread. resultCode stays -1 unless the response is parsed.
     */
    class AddLeave extends AsyncTask<Void, Void, Void> {

        HashMap<String, String> parameterMap;
        String result = "";
        int resultCode = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parameterMap = new HashMap<>();

            // In normal mode the picked dates are sent. In fixed-date mode, both dates are the
            // pending date in sdf1 form. The trimmed reason is sent in both cases.
            if (pendingOrderDate == null || pendingOrderDate.isEmpty()) {
                parameterMap.put("leave_from_date", leave_from_date);
                parameterMap.put("leave_to_date", leave_to_date);
                parameterMap.put("leave_remark", ed_reason.getText().toString().trim());
            } else {
                parameterMap.put("leave_from_date", pendingOrderDate);
                parameterMap.put("leave_to_date", pendingOrderDate);
                parameterMap.put("leave_remark", ed_reason.getText().toString().trim());
            }
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The user id goes in the query string, and the leave fields are posted from
                // parameterMap.
                String url = "https://www.orders.example/api.php?request=addleavedata&user_id=" + Utils.userInfoDTO.user_id;
                String response = APICall.postURL(url, parameterMap);
                Log.e("EURO_APP", "Add Dealer API Call Response: " + response);
                JSONObject object = new JSONObject(response);
                // A "data" of "1" maps to 1 and any other value to 0, both carrying "msg". A
                // missing "data" or any exception during the call or the parsing leaves -1.
                if (object.has("data")) {
                    if (object.getString("data").equals("1")) {
                        resultCode = 1;
                        result = object.getString("msg");
                    } else {
                        resultCode = 0;
                        result = object.getString("msg");
                    }
                } else
                    resultCode = -1;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            parentActivity.dismissProgressBar();
            // 1 opens the success dialog, 0 shows the server message, and -1 shows the connection
            // error string.
            if (resultCode == 1)
                showAddLeaveAlert(result, resultCode);
            else if (resultCode == 0)
                parentActivity.showAlertMessage(result, 0);
            else
                parentActivity.showAlertMessage(getString(R.string.error_check_internet), 0);
        }
    }


    /**
     * On confirm, the success dialog closes and asks whether to report for the same date.
     */
    public void showAddLeaveAlert(String message, int resultCode) {
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_message_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView messageText = (TextView) dialog.findViewById(R.id.text_message);
        final Button confirmButton = (Button) dialog.findViewById(R.id.confirm_button);
        messageText.setText(message);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                AlertForSameDateReport(getString(R.string.add_report_for_same_date));

            }
        });
        dialog.show();
    }


    /**
     * Both answers call GetPendingOrderData with showAlert false, so its result leads straight to
     * navigation. Yes sends pendingOrderDate as the resubmit date; No sends "", which the
     * constructor turns into "0".
     */
    public void AlertForSameDateReport(String message) {
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_ok_cancel);
        dialog.setCanceledOnTouchOutside(false);
        TextView messageText = (TextView) dialog.findViewById(R.id.content_text);
        final Button confirmButton = (Button) dialog.findViewById(R.id.confirm_button);
        confirmButton.setText("Yes");
        final Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelButton.setText("No");
        messageText.setText(message);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                GetPendingOrderData getPendingOrderData = new GetPendingOrderData(String.valueOf(pendingOrderDate), false);
                getPendingOrderData.execute();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                GetPendingOrderData getPendingOrderData = new GetPendingOrderData("", false);
                getPendingOrderData.execute();
            }
        });


        dialog.show();

    }

    /**
     * Fetches the user's pending order dates for a given resubmit date and picks the next screen
     * from the reply.
     */
    class GetPendingOrderData extends AsyncTask<Void, Void, Void> {
        String pendingOrderMsg = "";
        int resultCode = -1;
        String orderDate = "0";
        boolean showAlert = true;

        public GetPendingOrderData(String date, boolean showAlert) {
            // An empty date keeps the default "0" in the re_submit_date query value.
            if (!date.isEmpty())
                orderDate = date;
            this.showAlert = showAlert;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                String request = "https://www.orders.example/api.php?request=getpendingorder" +
                        "&user_id=" + Utils.userInfoDTO.user_id +
                        "&re_submit_date=" + orderDate;

                String response = APICall.getResponse(request);
                Utils.writeToLogFile("pending order::::", response);
                Log.e("EURO_APP", "pending order Response: " + response);
                JSONObject object = new JSONObject(response);
                // On "1", each entry in pending_dates is converted from sdf1 to sdf2 and placed
                // after a "select date" placeholder; two pending dates give a list of three, with
                // the placeholder at index 0.
                if (object.getString("data").equals("1")) {
                    resultCode = 1;
                    pendingOrderMsg = String.valueOf(object.get("msg"));
                    Log.d("date list", ":::" + object.get("pending_dates"));

                    JSONArray jsonArray = object.getJSONArray("pending_dates");
                    Log.d("klmkmmkmkmkxassxa", ":::" + jsonArray.length());
                    // dateList is a fragment field, rebuilt on each run and read later by
                    // onPostExecute and showPendingOrderAlert.
                    dateList = new ArrayList<>();
                    dateList.add(getResources().getString(R.string.select_date));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        dateList.add(Utils.sdf2.format(Utils.sdf1.parse(String.valueOf(jsonArray.get(i)))));
                    }

                } else {
                    resultCode = 0;
                    pendingOrderMsg = String.valueOf(object.get("msg"));
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            parentActivity.dismissProgressBar();
            // Result 1 with showAlert false clears the stack and opens the pending-order form.
            // Result 0 or -1 clears the stack and goes to the dashboard.
            if (resultCode == 1) {
                if (showAlert)
                    showPendingOrderAlert(pendingOrderMsg, resultCode);
                else {
                    parentActivity.clearFragmentStack();
                    fragmentChange(FragmentFillPendingOrder.newInstance(dateList, "addLeave"));
                }
            } else {
                parentActivity.clearFragmentStack();
                fragmentChange(new FragmentDashboardNew());
            }
        }

    }


    /**
     * Replaces fragment_container and names the back-stack entry after the class, so
     * FragmentDashboardNew gets the entry "FragmentDashboardNew".
     */
    void fragmentChange(Fragment fragment) {
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commit();
    }


    /**
     * With resultCode 1, confirm opens the pending-order form with dateList. Otherwise it
     * re-enables the date inputs and clears all three fields for a new entry.
     */
    public void showPendingOrderAlert(String message, int resultCode) {
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_message_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView messageText = (TextView) dialog.findViewById(R.id.text_message);
        final Button confirmButton = (Button) dialog.findViewById(R.id.confirm_button);
        messageText.setText(message);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (resultCode == 1) {
                    dialog.cancel();
                    parentActivity.clearFragmentStack();
                    fragmentChange(FragmentFillPendingOrder.newInstance(dateList, "addLeave"));
                } else {
                    dialog.cancel();

                    ed_from_date.setEnabled(true);
                    img_to_date.setEnabled(true);

                    ed_reason.setText("");
                    ed_from_date.setText("");
                    ed_to_date.setText("");
                }

            }
        });

        dialog.show();
    }
}

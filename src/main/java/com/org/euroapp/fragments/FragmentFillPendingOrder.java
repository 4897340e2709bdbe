/*
 * Lets the user pick one of their pending dates and an activity type, then routes the choice.
 * Order, leave and project work each open their own screen and carry the chosen date under
 * "Pending_order_date". Holiday posts a no-collection record at once through AddOrder. After that
 * post, a chain of dialogs asks whether to report again for the same date; answering No runs
 * GetPendingOrderData, which rebuilds the date spinner or returns to the dashboard. The spinner
 * adapter and both tasks share dateList and responseObject, so the tasks' results show up in the
 * spinner read by the Next button.
 */
package com.org.euroapp.fragments;

import android.app.Dialog;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.model.GPSTracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFillPendingOrder extends BaseFragment implements View.OnClickListener {


    /**
     * Cached so the layout is inflated and init runs only once per fragment instance; a fragment
     * coming back from the back stack reuses this view and its spinner selections.
     */
    private View mView;
    ImageView iv_menu;
    TextView tv_title;
    Spinner spn_order_type, spn_date;
    Button  btnNext;

    /**
     * Built in init; the Next handler and isValide match entries by their localized text, not by
     * position.
     */
    List<String> orderTypeList;
    /**
     * Backs DateSpinnerAdapter and is changed in place by init, showPendingOrderAlert and
     * GetPendingOrderData, so the adapter always reads the latest contents.
     */
    List<String> dateList;
    /**
     * Written by GetPendingOrderData on its background thread and read later on the UI thread by
     * its onPostExecute or by the confirm handler of showPendingOrderAlert.
     */
    JSONObject responseObject;
    private JSONArray pendingOrderDate;
    String from;


    /**
     * Stores the reference given, so later in-place edits to dateList act on the caller's list
     * object.
     */
    public void setDateList(List<String> dateList) {
        this.dateList = dateList;
    }

    public FragmentFillPendingOrder() {
    }

    /**
     * With a null dateList the arguments have no "date_list", so dateList stays null and init
     * returns before the order types and the Next button handler are set up.
     */
    public static FragmentFillPendingOrder newInstance(List<String> dateList, String from) {
        FragmentFillPendingOrder fragment = new FragmentFillPendingOrder();
        Bundle args = new Bundle();
        if (dateList != null) {
            // The fragment's list is the one in its arguments, so a recreated fragment keeps it.
            args.putStringArrayList("date_list", new ArrayList<>(dateList));
        }
        fragment.setArguments(args);
        fragment.setDateList(args.getStringArrayList("date_list"));
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_fill_pending_oredr, container, false);
            init(mView);
        }
        // The location is only logged here; nothing else in this method uses it.
        GPSTracker gps = new GPSTracker(getActivity());
        Location location = gps.getLocation();
        if (gps.canGetLocation()) {
            if (location != null) {
                Log.d("current lat long:::::", "...................." + location.getLatitude() + "..." + location.getLongitude() + "..." + location);
            }
        }

        return mView;
    }


    private void init(View view) {
        // The view takes focus so its key listener receives events. Consuming BACK on key-down
        // makes the hardware back key do nothing here, so the way out is the menu icon that
        // onResume turns into a back control.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;

                    }
                }
                return false;
            }
        });
        iv_menu = view.findViewById(R.id.iv_menu);
        tv_title = view.findViewById(R.id.tv_title);
        btnNext = view.findViewById(R.id.btnNext);
        spn_date=view.findViewById(R.id.spn_date);

        List<String> dateListCopy = new ArrayList<>();
        // A fragment recreated by the system through the empty constructor never had setDateList
        // called, so the list is recovered from the arguments.
        if (dateList == null && getArguments() != null) {
            dateList = getArguments().getStringArrayList("date_list");
        }
        // Without dates, the rest of setup (order types and the Next handler) is skipped.
        if (dateList == null) {
            return;
        }
        for (int i = 0; i < dateList.size(); i++) {
            if (i == 0) {
                dateListCopy.add(dateList.get(i));
            } else {
                dateListCopy.add(dateList.get(i));
            }
        }
        dateList.clear();
        dateList.addAll(dateListCopy);
            spn_date.setAdapter(new DateSpinnerAdapter());
        // Lists built by the reload paths start with the select-date placeholder. With more than
        // two entries the placeholder stays selected so the user must choose; with exactly two,
        // for example placeholder plus one date, index 1 preselects the only date.
        if (dateList != null) {
            if (dateList.size()>2) {
                spn_date.setSelection(0);
            }else{
                spn_date.setSelection(1);
            }
        }

        // Index 0 is the placeholder that isValide rejects. The order entry is appended last, for
        // any non-SE user and for SE users whose subtype is not "1"; SE subtype "1" users
        // therefore see four entries.
        orderTypeList = new ArrayList<String>();
        orderTypeList.add(getResources().getString(R.string.select_order));
        orderTypeList.add(getResources().getString(R.string.leave));
        orderTypeList.add(getResources().getString(R.string.holiday));
        orderTypeList.add(getString(R.string.project_work));
        if (Utils.userInfoDTO.user_type.equalsIgnoreCase("SE"))
        {
            if (!Utils.userInfoDTO.user_subtype.equals("1")) {
                orderTypeList.add(getResources().getString(R.string.order));
            }
        }
        else {
            orderTypeList.add(getResources().getString(R.string.order));
        }
        spn_order_type = view.findViewById(R.id.spn_order_type);
        spn_order_type.setAdapter(new OrderTypeSpinnerAdapter());

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch compares the selected text with a resource string. Only the holiday
                // branch stays on this screen, and it reformats the date itself; the others pass
                // the spinner's display text unchanged.
                if (isValide()){
                if (spn_order_type.getSelectedItem().equals(getResources().getString(R.string.order))) {
                    Bundle b=new Bundle();
                    b.putString("Pending_order_date",String.valueOf(spn_date.getSelectedItem()));
                    FragmentAddOrderCollection fragment=new FragmentAddOrderCollection();
                    fragment.setArguments(b);
                    // Only the order screen gets a title here; leave and project work are opened
                    // with null.
                    parentActivity.replaceFragment(fragment, getString(R.string.fill_order));
                } else if (spn_order_type.getSelectedItem().equals(getResources().getString(R.string.leave))) {
                    Bundle b=new Bundle();
                    b.putString("Pending_order_date",String.valueOf(spn_date.getSelectedItem()));
                    FragmentAddLeave fragment = new FragmentAddLeave();
                    fragment.setArguments(b);
                    parentActivity.replaceFragment(fragment, null);
                } else if (spn_order_type.getSelectedItem().equals(getResources().getString(R.string.holiday))) {
                   callAddOrderApi();

                } else if (spn_order_type.getSelectedItem().equals(getResources().getString(R.string.project_work))) {
                    Bundle b=new Bundle();
                    b.putString("Pending_order_date",String.valueOf(spn_date.getSelectedItem()));
                    FragmentAddProjectWork fragment = new FragmentAddProjectWork();
                    fragment.setArguments(b);
                    parentActivity.replaceFragment(fragment, null);
                }
            }
        }  });
    }
    /**
     * The date is checked before the order type, so at most one toast appears per click.
     */
    private boolean isValide() {
        if (spn_date.getSelectedItem().equals(getResources().getString(R.string.select_date))) {
            Utils.showToast(parentActivity, "Please select date.");
            return false;
        } else if (spn_order_type.getSelectedItem().equals(getResources().getString(R.string.select_order))) {
            Utils.showToast(parentActivity, "Please select order type.");
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen to reset the activity's title, menu icon and list
        // button. Clearing MainActivity.buttonClickListener keeps a listener set by another screen
        // from firing here.
        parentActivity.setViewTitle(getString(R.string.fill_order));
        parentActivity.setMenuIconAsBack("fillPendingToDash");
        parentActivity.hildeMenuButton();
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE, "");
        MainActivity.buttonClickListener = null;
    }
    /**
     * Converts the displayed date from the sdf2 pattern to the sdf1 pattern for the server. If
     * parsing fails, selDate stays "" and the request is still sent with an empty order_date.
     */
    private void callAddOrderApi() {
        String selDate="";
        try {
            Utils.sdf1.format(Utils.sdf2.parse(String.valueOf(spn_date.getSelectedItem())));
            selDate=Utils.sdf1.format(Utils.sdf2.parse(String.valueOf(spn_date.getSelectedItem())));
            Log.d("date","order date:::::::::::"+selDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A location is requested, but lat and long below are sent as empty strings.
        GPSTracker gpsTracker = new GPSTracker(getActivity());
        gpsTracker.getLocation();


        // A holiday goes to the server as a no-collection entry whose remark is the holiday label;
        // the money, bank and cheque fields are sent empty.
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("order_date", selDate);
        jsonObject.addProperty("dealer", "");
        jsonObject.addProperty("lat", "");
        jsonObject.addProperty("long", "");

        jsonObject.addProperty("collectiontype", "nocollection");
        jsonObject.addProperty("nc_remark", getResources().getString(R.string.holiday));
        jsonObject.addProperty("amount", "");
        jsonObject.addProperty("bankname", "");
        jsonObject.addProperty("chequenumber", "");
        jsonObject.addProperty("cheque_date", "");

        jsonObject.addProperty("add_order", "add_order");
        AddOrder addOrder=new AddOrder();
        // The JSON text travels as params[0] and is written as the POST body.
        addOrder.execute(String.valueOf(jsonObject));

    }
    @Override
    public void onClick(View v) {

    }

    /**
     * Reads dateList on every call instead of holding a copy, so in-place changes to the list show
     * up the next time the spinner draws.
     */
    private class DateSpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dateList.size();
        }

        @Override
        public String getItem(int position) {
            return dateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView when given one; both adapters inflate the same row layout and
            // show the entry's text in tv_name.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                row = inflater.inflate(R.layout.row_item_city_state, parent, false);
            }
            TextView tv_name = (TextView) row.findViewById(R.id.tv_name);
            tv_name.setText(getItem(position));

            return row;
        }
    }

    private class OrderTypeSpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orderTypeList.size();
        }

        @Override
        public String getItem(int position) {
            return orderTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                row = inflater.inflate(R.layout.row_item_city_state, parent, false);
            }
            TextView tv_name = (TextView) row.findViewById(R.id.tv_name);
            tv_name.setText(getItem(position));

            return row;
        }
    }

    /**
     * Shown after each AddOrder response with a code of 0 or 1. Whatever the outcome, pressing OK
     * leads straight to the same-date question.
     */
    public void showAlert(String msg, final int resultCode) {
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_message_dialog);
        // Set dialog properties
        dialog.setCanceledOnTouchOutside(false);
        TextView text_message = (TextView) dialog.findViewById(R.id.text_message);
        Button confirm_button = (Button) dialog.findViewById(R.id.confirm_button);
        text_message.setText(msg);

        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                AlertForSameDateReport(getString(R.string.add_report_for_same_date));
            }
        });
        dialog.show();
    }

    /**
     * Yes only closes the dialog, leaving the user here to file another entry for the same date.
     * No reloads pending dates with the default re_submit_date "0" and showAlert false, so the
     * task rebuilds the spinner directly or goes to the dashboard.
     */
    public void AlertForSameDateReport(String msg) {
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_ok_cancel);
        // Set dialog properties
        dialog.setCanceledOnTouchOutside(false);
        TextView text_message = (TextView) dialog.findViewById(R.id.content_text);
        Button confirm_button = (Button) dialog.findViewById(R.id.confirm_button);
        confirm_button.setText("Yes");
        Button cancel_button = (Button) dialog.findViewById(R.id.cancel_button);
        cancel_button.setText("No");
        text_message.setText(msg);

        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                GetPendingOrderData getPendingOrderData=new GetPendingOrderData("",false);
                         getPendingOrderData.execute();
            }
        });
        dialog.show();
    }

    /**
     * Called by GetPendingOrderData only when showAlert is true. On code 1 OK refills dateList
     * from the stored response, with the raw server values and no date reformatting; any other
     * code clears the stack and opens the dashboard.
     */
    public void showPendingOrderAlert(String msg, final int resultCode) {
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_message_dialog);
        // Set dialog properties
        dialog.setCanceledOnTouchOutside(false);
        TextView text_message = (TextView) dialog.findViewById(R.id.text_message);
        Button confirm_button = (Button) dialog.findViewById(R.id.confirm_button);
        text_message.setText(msg);

        confirm_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultCode == 1) {
                    dialog.cancel();
                    dateList.clear();
                    try {
                        pendingOrderDate = responseObject.getJSONArray("pending_dates");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("klmkmmkmkmkxassxa", ":::" + pendingOrderDate.length());
                    dateList.add(getResources().getString(R.string.select_date));
                    // The loop runs to index length. That last get throws a JSONException, which
                    // is caught, so the list ends up holding the placeholder plus exactly length
                    // dates: three dates make indices 0 to 3 and a list of four.
                    for (int i = 0; i <= pendingOrderDate.length(); i++) {
                        try {
                            dateList.add(String.valueOf(pendingOrderDate.get(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    spn_order_type.setSelection(0);
                    spn_date.setSelection(0);
                } else {
                    dialog.cancel();
                    parentActivity.clearFragmentStack();
                    parentActivity.replaceFragment(new FragmentDashboardNew(), null);
                }
            }
        });
        dialog.show();
    }

    /**
     * resultCode stays -1 when there is no usable answer (IO error, empty body, unparseable JSON
     * or a missing "data" key). It is 0 when the server answers with something other than 1 and 1
     * on success.
     */
    class AddOrder extends AsyncTask<String, Void, Void> {
        String result = "";
        int resultCode = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL("https://www.sales-api.example/api.php?request=addorderdata&user_id=" + Utils.userInfoDTO.user_id);
                Log.d("MyTag", "::" + url);
                Log.d("MyTag", "::" + Arrays.toString(params));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                BufferedWriter bufferedWriter =
                        new BufferedWriter
                                (new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                bufferedWriter.write(params[0]);
                bufferedWriter.close();
                // For an HTTP error status getInputStream throws an IOException, which leaves
                // resultCode at -1.
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    return null;
                }
                Log.e("EURO_APP", "Add ORDER API Call Response: " + buffer);
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String userid = String.valueOf(Utils.userInfoDTO.user_id);
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                if (buffer.length() == 0) {
                    return null;
                }
                String response = buffer.toString();
                try {
                    final JSONObject jsonObject = new JSONObject(response);
                    Log.d("dedede", ":::::::::::::" + jsonObject.get("data"));

                    if (jsonObject.has("data")) {
                        // Comparing the string form accepts both a numeric 1 and the string "1".
                        if (String.valueOf(jsonObject.get("data")).equals("1")) {
                            resultCode = 1;
                            result = getString(R.string.holiday_data_added_successfully);
                        }else{
                            resultCode = 0;
                            result = String.valueOf(jsonObject.get("msg"));
                        }
                    } else {
                        resultCode = -1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("MyTag", response);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("MyTag", "Error closing stream", e);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            parentActivity.dismissProgressBar();
            // Runs on the UI thread. Codes 0 and 1 both go to showAlert with the success text or
            // the server's message; -1 shows the connectivity error.
            if (resultCode > -1) {
                if (resultCode == 1) {

                    showAlert(result, resultCode);
                    Log.d("massage", ":::" + result);
                }
                if (resultCode == 0) {

                    showAlert(result, resultCode);

                }

            } else {
                parentActivity.showAlertMessage(getString(R.string.error_check_internet), 0);
            }
        }
    }
    /**
     * Replaces the content of fragment_container and records the change on the back stack, tagged
     * with the new fragment's simple class name.
     */
    void fragmentChange(Fragment newFrag)
    {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, newFrag);
        transaction.addToBackStack(newFrag.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * Fetches the user's pending dates. showAlert decides whether the result is first shown in a
     * dialog or applied to the spinner at once.
     */
    class GetPendingOrderData extends AsyncTask<Void, Void, Void> {
        String pendingOrderMsg = "";
        int resultCode = -1;
        String orderDate = "0";
        boolean showAlert;


        /**
         * An empty orderDate keeps the default "0", which is sent as re_submit_date.
         */
        public GetPendingOrderData(String orderDate, boolean showAlert) {
            if (!orderDate.isEmpty()) {
                this.orderDate = orderDate;
            }
            this.showAlert = showAlert;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Positional format arguments put the user id first and the date second.
                String wsUrl = String.format("https://www.sales-api.example/api.php?request=getpendingorder&user_id=%1$s&re_submit_date=%2$s", Utils.userInfoDTO.user_id, orderDate);
                String response = APICall.getResponse(wsUrl);

                Utils.writeToLogFile("pending order::::",response);
                Log.e("EURO_APP", "pending order Response: " + response);

                // Any exception here, whether from the network, JSON parsing or a missing "data"
                // key, leaves resultCode at -1, which onPostExecute handles like 0 by going to the
                // dashboard.
                responseObject = new JSONObject(response);
                if (responseObject.getString("data").equals("1")) {
                    resultCode = 1;
                    pendingOrderMsg = String.valueOf(responseObject.get("msg"));
                } else {
                    resultCode = 0;
                    pendingOrderMsg = String.valueOf(responseObject.get("msg"));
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

            // Any code other than 1 clears the fragment stack and shows the dashboard, so this
            // screen is left whenever no pending dates come back.
            if (resultCode == 1) {
                if (showAlert) {
                    showPendingOrderAlert(pendingOrderMsg, resultCode);
                } else {
                    dateList.clear();
                    try {
                        pendingOrderDate = responseObject.getJSONArray("pending_dates");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("klmkmmkmkmkxassxa", ":::" + pendingOrderDate.length());
                    dateList.add(getResources().getString(R.string.select_date));

                    // Each server date is turned from the sdf1 pattern into the sdf2 display
                    // pattern, the reverse of callAddOrderApi, so the chosen value parses back on
                    // submit. As in showPendingOrderAlert, the final index throws and is caught,
                    // and a date that fails to parse is skipped.
                    for (int i = 0; i <= pendingOrderDate.length(); i++) {
                        try {
                            try {
                                dateList.add(Utils.sdf2.format(Utils.sdf1.parse(String.valueOf(pendingOrderDate.get(i)))));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A fresh adapter makes the spinner redraw from the rebuilt list, and the
                    // order type goes back to its placeholder.
                    spn_date.setAdapter(new DateSpinnerAdapter());
                    spn_order_type.setSelection(0);
                    // Same rule as in init: with a single pending date, index 1 preselects it;
                    // otherwise the placeholder stays selected.
                    if (dateList.size() > 2) {
                        spn_date.setSelection(0);
                    } else {
                        spn_date.setSelection(1);
                    }
                }
                Log.d("xjnsnxj", "::::::::::::" + pendingOrderMsg);
            } else {
                parentActivity.clearFragmentStack();
                parentActivity.replaceFragment(new FragmentDashboardNew(), null);
            }
        }
    }
}

/*
 * Shows a list of per-user totals (collection, quantity, visits, order type) for a date range, and
 * runs a pending-order check after each load. onCreate takes the user id, user type and range from
 * the arguments, or from Utils.userInfoDTO when the fragment is opened without arguments.
 * onCreateView builds the view once, sets the range to today if none was given, and starts
 * GetUserData. Picking a date through either calendar icon checks it against the other end of the
 * range and reloads. GetUserData fills the shared list behind NewDashboardAdapter and then starts
 * GetPendingOrderData, whose alert can open FragmentFillPendingOrder. Tapping a row of user type 3
 * opens a nested copy of this fragment for that user with the same range.
 */
package com.org.euroapp.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.org.euroapp.customviews.customdialog.ACProgressFlower;
import com.org.euroapp.dtos.NewUserTypeDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentDashboardNew extends BaseFragment implements View.OnClickListener {

    private View mRootView;
    private ListView lv_order_collection_detail;
    private NewDashboardAdapter listAdapter;
    /**
     * The fragment and the adapter hold this one list instance; it is only cleared and refilled,
     * never reassigned, so the adapter always sees the current rows.
     */
    private ArrayList<NewUserTypeDto> newUserTypeDtos = new ArrayList<>();
    private int user_id, user_type_id;
    private TextView tv_records;
    private Bundle args;
    /**
     * dd-MM-yyyy is the format kept in fromDate, toDate and both edit texts; adCallSdf rewrites a
     * parsed value as yyyy-MM-dd for the request URL.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
    private SimpleDateFormat adCallSdf = new SimpleDateFormat("yyyy-MM-dd");
    private String fromDate, toDate;
    private EditText ed_from_date, ed_to_date;

    /**
     * Records which field the open picker writes to; its tag, "from" or "to", picks the branch in
     * mDateSetListener.
     */
    private EditText tempEdittext;

    /**
     * Filled by GetPendingOrderData on its background thread and read later by the OK handler in
     * showAlert.
     */
    JSONArray pendingOrderDate;
    private List<String> dateList;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Whether arguments exist also decides, in onResume, between the top-level title and the
        // nested title with a back icon.
        args = getArguments();
        if (args != null) {
            user_id = args.getInt("userId");
            user_type_id = args.getInt("userType");
            fromDate = args.getString("fromDate");
            toDate = args.getString("toDate");
        } else {
            user_id = Utils.userInfoDTO.user_id;
            user_type_id = Utils.userInfoDTO.user_type_id;

        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The root view is kept in a field, so inflation, adapter setup and the first load happen
        // once per fragment instance; later calls return the same view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_dashboard_new, container, false);

            lv_order_collection_detail = (ListView) mRootView.findViewById(R.id.lv_order_collection_detail);
            tv_records = (TextView) mRootView.findViewById(R.id.tv_records);
            ed_from_date = (EditText) mRootView.findViewById(R.id.ed_from_date);
            ed_to_date = (EditText) mRootView.findViewById(R.id.ed_to_date);
            ImageView img_from_date = (ImageView) mRootView.findViewById(R.id.img_from_date);
            ImageView img_to_date = (ImageView) mRootView.findViewById(R.id.img_to_date);
            img_from_date.setOnClickListener(this);
            img_to_date.setOnClickListener(this);


            listAdapter = new NewDashboardAdapter(parentActivity, newUserTypeDtos);
            lv_order_collection_detail.setAdapter(listAdapter);
            // The range defaults to today at both ends only when none was passed in; nested
            // instances receive their parent's range and skip this.
            if (fromDate == null || fromDate.length() == 0) {
                Calendar c = Calendar.getInstance();
                fromDate = sdf.format(c.getTimeInMillis());
                toDate = fromDate;
            }
            ed_from_date.setText(fromDate);
            ed_to_date.setText(toDate);
            new GetUserData().execute();
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_from_date:
                tempEdittext = ed_from_date;
                // The tag is read back in the date listener to tell which end of the range is
                // being changed.
                tempEdittext.setTag("from");
                showDatePickerDialog(fromDate);

                break;
            case R.id.img_to_date:
                tempEdittext = ed_to_date;
                tempEdittext.setTag("to");
                showDatePickerDialog(toDate);
                break;
        }
    }

    public void showDatePickerDialog(String dateStr) {
        // Use the current date as the default date in the picker
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Splits dd-MM-yyyy on "-": part 2 is the year, part 0 the day, and part 1 minus 1 the
        // month, because DatePickerDialog counts months from 0; a middle part "4" becomes month 3.
        if (dateStr != null && dateStr.length() > 0) {
            year = Integer.parseInt(dateStr.split("-")[2]);
            month = Integer.parseInt(dateStr.split("-")[1]) - 1;
            day = Integer.parseInt(dateStr.split("-")[0]);
        }
        // Create a new instance of DatePickerDialog and show it
        DatePickerDialog datePickerDialog = new DatePickerDialog(parentActivity, mDateSetListener, year, month, day);
        datePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Built without zero padding, e.g. day 5 with monthOfYear 2 gives "5-3-"
                    // followed by the year; sdf still parses this, and the same string becomes
                    // fromDate or toDate.
                    String selected_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                    if ((tempEdittext.getTag() + "").equals("from")) {
                        String dateTime = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                        try {
                            Calendar cal1 = Calendar.getInstance();
                            cal1.setTime(sdf.parse(dateTime));

                            Calendar cal2 = Calendar.getInstance();
                            cal2.setTime(sdf.parse(toDate));
                            // after() is strict, so an equal from and to date is accepted; only a
                            // from date later than the to date is rejected, leaving the state and
                            // the field unchanged.
                            if (cal1.after(cal2)) {
                                Toast.makeText(parentActivity, "From Date cannot be greater than To Date.", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            fromDate = dateTime;
                            // The text must be set before execute() because GetUserData's
                            // onPreExecute, which runs inside execute(), builds the URL from the
                            // edit texts rather than from fromDate and toDate.
                            tempEdittext.setText(selected_date);

                            new GetUserData().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        String dateTime = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                        try {
                            Calendar cal1 = Calendar.getInstance();
                            cal1.setTime(sdf.parse(fromDate));

                            Calendar cal2 = Calendar.getInstance();
                            cal2.setTime(sdf.parse(dateTime));
                            if (cal1.after(cal2)) {
                                Toast.makeText(parentActivity, "To Date cannot be less than From Date.", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            toDate = dateTime;
                            tempEdittext.setText(selected_date);

                            new GetUserData().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

    @Override
    public void onResume() {
        super.onResume();

        parentActivity.hideBackButton();
        // Without arguments this is the top-level dashboard; with them it is a drill-down titled
        // with the tapped row's label and shows a back icon.
        if (args == null) {
            parentActivity.setViewTitle("Dashboard");
            parentActivity.hideBackButton();
        } else {
            parentActivity.setViewTitle(args.getString("title"));
            parentActivity.setMenuIconAsBack("");
        }
    }

    class GetUserData extends AsyncTask<Void, Void, Void> {

        private ACProgressFlower dialog;
        String apiUrl = "";
        // Read off the main thread; onPostExecute puts them into the list the adapter reads.
        private ArrayList<NewUserTypeDto> rows = new ArrayList<>();
        /**
         * Set when the request or parsing throws; rows parsed before the failure are still shown,
         * and the error alert appears as well.
         */
        private boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {

                String apiURL = "NewDashboard&user_id=%d&fromdate=%s&todate=%s&UserType=%d";
                // With user_id 12 and user_type_id 2 the query becomes
                // NewDashboard&user_id=12&fromdate=<yyyy-MM-dd>&todate=<yyyy-MM-dd>&UserType=2; if
                // either field fails to parse, apiUrl stays empty.
                apiURL = "https://www.orderportal.example/api.php?request=" + String.format(apiURL, user_id, adCallSdf.format(sdf.parse(ed_from_date.getText().toString())), adCallSdf.format(sdf.parse(ed_to_date.getText().toString())), user_type_id);
                apiUrl = apiURL;

            } catch (Exception e) {
                e.printStackTrace();
            }

            dialog = new ACProgressFlower.Builder(parentActivity)
                    .direction(100)
                    .themeColor(Color.WHITE)
                    .bgColor(getResources().getColor(R.color.colorPrimary))
                    .bgAlpha(0.50f)
                    .fadeColor(Color.DKGRAY).build();

            // The dialog can't be cancelled, so the list can't be used until onPostExecute
            // dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                String apiResponse = APICall.getResponse(apiUrl);
                // A null response makes this call throw, which the catch below turns into failed =
                // true.
                Log.e("EURO APP ", "USERS RESPONSE: length " + apiResponse.length());


                // Expects a top-level object whose "msg" is an array; an element missing any key
                // read below throws and ends the loop at that row.
                JSONArray reponseArray = new JSONObject(apiResponse).getJSONArray("msg");

                for (int i = 0; i < reponseArray.length(); i++) {
                    JSONObject obj = reponseArray.getJSONObject(i);

                    NewUserTypeDto dto = new NewUserTypeDto();

                    dto.setUser_id(obj.getInt("user_id"));
                    dto.setWorkType(obj.getString("WorkType"));
                    dto.setUser_name(obj.getString("user_name"));
                    dto.setUser_email(obj.getString("user_email"));
                    dto.setUser_type(obj.getInt("user_type"));
                    dto.setName(capWordFirstLetter(obj.getString("Name")));
                    dto.setTotalAmt(obj.getString("TotalAmt"));
                    dto.setTotalQty(obj.getString("TotalQty"));

                    dto.setTotalVisit(obj.getString("TotalVisit"));

                    rows.add(dto);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                failed = true;
            }
            return null;
        }

        /**
         * Lowercases each whitespace-separated token, uppercases its first letter and joins the
         * tokens with single spaces: "NORTH   zone" becomes "North Zone"; empty or all-whitespace
         * input gives "". Tokens are never empty, so substring(0, 1) always has a character.
         */
        public String capWordFirstLetter(String str) {

            StringTokenizer tok = new StringTokenizer(str);
            String capitalized = "";
            while (tok.hasMoreTokens()) {
                String curr = tok.nextToken().toLowerCase();
                if (capitalized.length() == 0) {
                    capitalized += curr.substring(0, 1).toUpperCase() + curr.substring(1);
                } else {
                    capitalized += " " + curr.substring(0, 1).toUpperCase() + curr.substring(1);
                }
            }
            return capitalized;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread and refills the shared list in place before notifying, so
            // the adapter never reads a half-built list.
            dialog.dismiss();
            newUserTypeDtos.clear();
            newUserTypeDtos.addAll(rows);
            listAdapter.notifyDataSetChanged();
            if (failed) {
                parentActivity.showAlertMessage(getString(R.string.error_check_internet), 0);
            }

            // tv_records is shown only when the refreshed list is empty.
            if (newUserTypeDtos.size() > 0) {
                tv_records.setVisibility(View.GONE);

            } else {
                tv_records.setVisibility(View.VISIBLE);
            }
            // The pending-order check follows every dashboard load, including each reload after a
            // date change.
            new GetPendingOrderData().execute();
        }
    }

    class NewDashboardAdapter extends BaseAdapter {

        /**
         * Shadows the fragment's parentActivity; the constructor sets it to the activity passed
         * in.
         */
        private MainActivity parentActivity;
        /**
         * The constructor replaces this empty default with the fragment's own list, which is what
         * makes notifyDataSetChanged show new rows.
         */
        ArrayList<NewUserTypeDto> newUserTypeDtos = new ArrayList<>();

        public NewDashboardAdapter(MainActivity activity, ArrayList<NewUserTypeDto> newUserTypeDtos) {
            parentActivity = activity;
            this.newUserTypeDtos = newUserTypeDtos;
        }

        @Override
        public int getCount() {
            return newUserTypeDtos.size();
        }

        @Override
        public NewUserTypeDto getItem(int arg0) {
            return newUserTypeDtos.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            // New rows are inflated once and their views cached in a ViewHolder in the tag;
            // recycled rows reuse the holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_dashboard_list_item, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_amt = (TextView) convertView.findViewById(R.id.tv_amt);
                viewHolder.tv_qnty = (TextView) convertView.findViewById(R.id.tv_qnty);
                viewHolder.tv_visit = (TextView) convertView.findViewById(R.id.tv_visit);
                viewHolder.tv_order_type = (TextView) convertView.findViewById(R.id.tv_order_type);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            String name = getItem(position).getUser_name(), role = "";
            // User types 2, 3 and 4 add a role suffix, so type 3 with user name "abc" shows "abc
            // (ASM)"; other types show the bare user name.
            if (getItem(position).getUser_type() == 2) {
                role = "RSM";
            } else if (getItem(position).getUser_type() == 3) {
                role = "ASM";
            }else if (getItem(position).getUser_type() == 4) {
                role = "SE";
            }

            if (role.length() > 0) {
                name = name + " (" + role + ")";
            }
            viewHolder.tv_user_name.setText(name);
            viewHolder.tv_name.setText(getItem(position).getName());
            viewHolder.tv_amt.setText("Total Collection: " + getItem(position).getTotalAmt());
            viewHolder.tv_qnty.setText("Total Quantity: " + getItem(position).getTotalQty());
            viewHolder.tv_visit.setText("No. of visit: " + getItem(position).getTotalVisit());
            viewHolder.tv_order_type.setText("Order Type: " + getItem(position).getWorkType());

            // The listener is set again on every bind, so a recycled row always acts on its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only type 3 rows drill down; the nested fragment gets the shown label, role
                    // suffix included, as its title, plus this row's id and type and the current
                    // range.
                    if (getItem(position).getUser_type() == 3) {

                        FragmentDashboardNew fragment = new FragmentDashboardNew();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", viewHolder.tv_user_name.getText().toString());
                        bundle.putInt("userId", getItem(position).getUser_id());
                        bundle.putInt("userType", getItem(position).getUser_type());
                        bundle.putString("fromDate", fromDate);
                        bundle.putString("toDate", toDate);
                        fragment.setArguments(bundle);

                        parentActivity.replaceFragment(fragment, null);
                    }
                }
            });


            return convertView;
        }

        class ViewHolder {
            public TextView tv_user_name, tv_name, tv_amt, tv_qnty, tv_visit, tv_order_type;
        }

    }


    //////////// get pending order ////////////



    class GetPendingOrderData extends AsyncTask<Void, Void, Void> {

        /**
         * Stays -1 if the request or parsing throws, and then onPostExecute does nothing beyond
         * hiding the progress bar.
         */
        int resultCode = -1;
        String pendingOrderMsg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... args) {

            try {

                String apiURL = "https://www.orderportal.example/api.php?request=getpendingorder&user_id=%1$s&re_submit_date=%2$s";
                // Uses the logged-in user's id rather than this dashboard's user_id, with
                // re_submit_date fixed at "0".
                String apiUrl = String.format(apiURL, Utils.userInfoDTO.user_id, "0");

                String apiResponse = APICall.getResponse(apiUrl);

                Utils.writeToLogFile("pending order::::", apiResponse);
                Log.e("EURO_APP", "pending order Response: " + apiResponse);

                JSONObject apiJSONObject = new JSONObject(apiResponse);

                if (apiJSONObject.getString("data").equals("1")) {
                    resultCode = 1;
                    pendingOrderMsg = String.valueOf(apiJSONObject.get("msg"));

                    Log.d("date list",":::"+apiJSONObject.get("pending_dates"));
                    pendingOrderDate = apiJSONObject.getJSONArray("pending_dates");
                    Log.d("klmkmmkmkmkxassxa",":::"+pendingOrderDate.length());
                    dateList = new ArrayList<String>();
                    // Index 0 holds a "select date" prompt string, so the pending dates start at
                    // index 1, each converted from Utils.sdf1 to Utils.sdf2 format.
                    dateList.add(getResources().getString(R.string.select_date));
                    for (int i = 0; i < pendingOrderDate.length(); i++) {
                        // resultCode is already 1 here, so if one date fails to parse, the alert
                        // still shows and dateList holds only the entries added before it.
                        dateList.add(Utils.sdf2.format(Utils.sdf1.parse(String.valueOf(pendingOrderDate.get(i)))));
                    }

                } else {
                    resultCode = 0;
                    pendingOrderMsg = String.valueOf(apiJSONObject.get("msg"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            parentActivity.dismissProgressBar();

            if(resultCode==1){
                showAlert(pendingOrderMsg, 1);
            }
            // Code 0, meaning no pending orders, is only logged, and no dialog is shown.
            if(resultCode==0){
                Log.d("massage",":::"+pendingOrderMsg);
            }
        }
    }



    /**
     * With resultCode 1, OK opens FragmentFillPendingOrder with dateList and "dashboard"; any
     * other code just closes the dialog. The only caller passes 1.
     */
    public void showAlert(String strMessage,final int resultCode) {
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_message_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView text_messgae = (TextView) dialog.findViewById(R.id.text_message);
        Button btn_ok = (Button) dialog.findViewById(R.id.confirm_button);

        text_messgae.setText(strMessage);

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (resultCode == 1) {
                    Log.d("date list","::::"+dateList);
                    // The fragment switch is started before the dialog is closed.
                    fragmentChange(FragmentFillPendingOrder.newInstance(dateList, "dashboard"));
                    dialog.cancel();
                } else {
                    dialog.cancel();
                }

            }
        });

        dialog.show();

    }


    /**
     * Replaces whatever is in fragment_container and adds the change to the back stack under the
     * new fragment's simple class name, so back returns to this dashboard.
     */
    void fragmentChange(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        fragmentTransaction.commit();
    }


}

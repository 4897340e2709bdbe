/*
 * Shows a report screen where the user picks a from and to date and opens an orders, project work
 * or worksheet list for that range. onCreate reads the user ids from the arguments and fills
 * datesMap before onCreateView runs init, which shows those default dates and wires the click
 * handlers. A date icon tap records the target field in tempEdittext before opening the picker,
 * and mDateSetListener writes the picked date into that field and into fromDate or toDate. A
 * report button runs only when both dates are set and isSelectedDateValid passes, then passes the
 * ids and range to the next fragment.
 */
package com.org.euroapp.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.org.euroapp.R;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;

import java.util.Calendar;
import java.util.HashMap;

public class FragmentSCReport extends BaseFragment implements View.OnClickListener {

    private EditText ed_from_date;
    private EditText ed_to_date;
    private TextView tv_name;
    /**
     * Field the open date picker writes into; set by onClick just before each dialog opens, and
     * its tag tells mDateSetListener which range end to update.
     */
    private EditText tempEdittext;
    private TextView btn_order;
    private TextView btn_prohect_work;
    private TextView btn_worksheet;
    private String user_id;
    private String user_type_id;

    /**
     * Range ends in the form Utils.sdf1 parses; the report buttons treat an empty string as not
     * yet chosen.
     */
    private String fromDate = "";
    private String toDate = "";

    /**
     * Holds the default range under the keys "from" and "to"; filled in onCreate and read in init.
     */
    private HashMap<String, String> datesMap = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        user_id = bundle.getString("usr_id");
        user_type_id = bundle.getString("usr_type_id");
        // Must run before init, which reads the "from" and "to" entries from this map.
        Utils.getDates(datesMap);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title depends on the logged-in user's type: "se" sees Report, others see Users.
        if (Utils.userInfoDTO.user_type.equalsIgnoreCase("se")) {
            parentActivity.setViewTitle("Report");
        } else {
            parentActivity.setViewTitle("Users");
        }
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE, "");
        // Clears the shared static handler on MainActivity while this screen is showing.
        MainActivity.buttonClickListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sc_report, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        ed_from_date = (EditText) view.findViewById(R.id.ed_from_date);
        ed_to_date = (EditText) view.findViewById(R.id.ed_to_date);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_name.setText("SE");
        btn_order = (TextView) view.findViewById(R.id.txt_orders);
        btn_prohect_work = (TextView) view.findViewById(R.id.txt_project_word);
        btn_worksheet = (TextView) view.findViewById(R.id.txt_worksheet);
        ImageView img_from_date = (ImageView) view.findViewById(R.id.img_from_date);
        img_from_date.setOnClickListener(this);
        ImageView img_to_date = (ImageView) view.findViewById(R.id.img_to_date);
        img_to_date.setOnClickListener(this);
        // INVISIBLE keeps the orders button's space in the layout; subtype "1" users just see a
        // gap.
        if (Utils.userInfoDTO.user_subtype.equals("1")) {
            btn_order.setVisibility(View.INVISIBLE);
        }
        btn_order.setOnClickListener(this);
        btn_prohect_work.setOnClickListener(this);
        btn_worksheet.setOnClickListener(this);
        // The stored values are assigned before parsing, so if parsing fails the fields stay blank
        // while fromDate and toDate keep the map's raw values.
        try {
            fromDate = datesMap.get("from");
            toDate = datesMap.get("to");
            // Converts each default from the sdf1 form it is stored in to the sdf2 form shown to
            // the user.
            ed_from_date.setText(Utils.sdf2.format(Utils.sdf1.parse(fromDate)));
            ed_to_date.setText(Utils.sdf2.format(Utils.sdf1.parse(toDate)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_from_date:
                tempEdittext = ed_from_date;
                // The tag marks which end of the range the picked date belongs to.
                tempEdittext.setTag("from");
                showDatePickerDialog();
                break;
            case R.id.img_to_date:
                tempEdittext = ed_to_date;
                tempEdittext.setTag("to");
                showDatePickerDialog();
                break;
            case R.id.txt_orders:
                // Same checks as the other two report buttons: missing from date, then missing to
                // date, then order; the orders report alone also passes "from" as ScReport.
                if (fromDate.length() == 0) {
                    Toast.makeText(parentActivity, "Please select from date.",Toast.LENGTH_LONG).show();
                } else if (toDate.length() == 0) {
                    Toast.makeText(parentActivity, "Please select to date.",Toast.LENGTH_LONG).show();
                } else if (isSelectedDateValid()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", "" + user_id);
                    bundle.putString("user_type_id", "" + user_type_id);
                    bundle.putString("from_date", fromDate);
                    bundle.putString("to_date", toDate);
                    bundle.putString("from", "ScReport");
                    FragmentOrderCollectionsList orderCollectionsList = new FragmentOrderCollectionsList();
                    orderCollectionsList.setArguments(bundle);
                    parentActivity.replaceFragment(orderCollectionsList, "Report");
                } else {
                    Toast.makeText(parentActivity, getString(R.string.error_from_date_greater),Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.txt_project_word:
                if (fromDate.length() == 0) {
                    Toast.makeText(parentActivity, "Please select from date.",Toast.LENGTH_LONG).show();
                } else if (toDate.length() == 0) {
                    Toast.makeText(parentActivity, "Please select to date.",Toast.LENGTH_LONG).show();
                } else if (isSelectedDateValid()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", "" + user_id);
                    bundle.putString("user_type_id", "" + user_type_id);
                    bundle.putString("from_date", fromDate);
                    bundle.putString("to_date", toDate);
                    FragmentProjectWorkList projectWorkList = new FragmentProjectWorkList();
                    projectWorkList.setArguments(bundle);
                    parentActivity.replaceFragment(projectWorkList, "Report");
                } else {
                    Toast.makeText(parentActivity, getString(R.string.error_from_date_greater),Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.txt_worksheet:
                if (fromDate.length() == 0) {
                    Toast.makeText(parentActivity, "Please select from date.",Toast.LENGTH_LONG).show();
                } else if (toDate.length() == 0) {
                    Toast.makeText(parentActivity, "Please select to date.",Toast.LENGTH_LONG).show();
                } else if (isSelectedDateValid()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", "" + user_id);
                    bundle.putString("user_type_id", "" + user_type_id);
                    bundle.putString("from_date", fromDate);
                    bundle.putString("to_date", toDate);
                    FragmentWorksheetList worksheetList = new FragmentWorksheetList();
                    worksheetList.setArguments(bundle);
                    parentActivity.replaceFragment(worksheetList, "Report");
                } else {
                    Toast.makeText(parentActivity, getString(R.string.error_from_date_greater),Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Opens on today's date whichever field is being edited, not on the field's current value.
     */
    public void showDatePickerDialog() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(parentActivity, mDateSetListener, year, month, day);
        datePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                        int monthOfYear, int dayOfMonth) {
                    // The picker's month is zero-based, so for day 5 and month 2 the field shows
                    // "5-3-" plus the year, while the stored value is the year followed by "-3-5",
                    // with no zero padding.
                    monthOfYear = monthOfYear + 1;
                    String selectedDate = dayOfMonth + "-" + monthOfYear + "-" + year;
                    tempEdittext.setText(selectedDate);
                    // Any tag other than "from" updates toDate.
                    if (tempEdittext.getTag().equals("from")) {
                        fromDate = year + "-" + monthOfYear +"-" + dayOfMonth;
                    }else {
                        toDate = year+"-"+monthOfYear+"-"+ dayOfMonth;
                    }
                }
            };

    /**
     * Returns true when the from date is on or before the to date, so equal dates pass.
     */
    public boolean isSelectedDateValid()   {
        try {
            Calendar fromCalendar = Calendar.getInstance();
            Calendar toCalendar = Calendar.getInstance();
            fromCalendar.setTime(Utils.sdf1.parse(fromDate));
            toCalendar.setTime(Utils.sdf1.parse(toDate));

            if(fromCalendar.after(toCalendar)){
                //from date is after to date; the caller shows the message
                Log.e("EURO_APP","inValid dates...");
                return false;
            } else{
                Log.e("EURO_APP","Valid dates...");
                return true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}

/*
 * First step of a project-work form hosted inside FragmentAddProjectWork. It collects a date, a
 * carpenter, a phone number and remarks, and writes each one into the parent's fields (order_date,
 * mCarpenter, mPhoneNumber, mRemarks) as it changes, so the parent holds the state. Carpenters are
 * loaded from parentActivity.dbQueries. Choosing one copies its phone into the phone field, and
 * the text watcher then passes it to the parent. Next asks the parent to show tab 1, and reset
 * clears the inputs.
 */
package com.org.euroapp.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.dtos.CarpenterDTO;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentAddProjectWork_One extends BaseFragment implements View.OnClickListener {

    private ImageView img_date, img_add_carpenter;
    private EditText ed_date, ed_mobile_no, ed_remarks;
    private Button btn_next, btn_cancel;
    private Spinner spn_carpenter_name;
    /**
     * Set in onCreate, which runs before onCreateView, so every listener attached in init can use
     * it; a parent of another type makes the cast throw.
     */
    private FragmentAddProjectWork parentFragment;
    private ArrayList<CarpenterDTO> carpenters;

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // DatePicker months are zero-based
            month += 1;
            // The parent gets year-month-day and the field shows day-month-year; month index 0
            // becomes 1 before either string is built.
            parentFragment.order_date = year + "-" + month + "-" + dayOfMonth;
            ed_date.setText(dayOfMonth + "-" + month + "-" + year);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentFragment = (FragmentAddProjectWork) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_work_part_one, container, false);
        init(view);
        return view;
    }

    public void init(View view) {
        img_date = (ImageView) view.findViewById(R.id.img_add_date);
        img_add_carpenter = (ImageView) view.findViewById(R.id.img_add_carpenter);
        ed_date = (EditText) view.findViewById(R.id.ed_date);
        ed_mobile_no = (EditText) view.findViewById(R.id.ed_mobile_no);
        ed_remarks = (EditText) view.findViewById(R.id.ed_remarks);
        btn_next = (Button) view.findViewById(R.id.btn_next);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        spn_carpenter_name = (Spinner) view.findViewById(R.id.spn_carpenters);

        img_date.setOnClickListener(this);
        img_add_carpenter.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        spn_carpenter_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the carpenter id and fills the phone field; that setText fires the phone
                // watcher, so mPhoneNumber follows the selection unless the user edits it
                // afterwards.
                parentFragment.mCarpenter = carpenters.get(position).carpenter_id;
                ed_mobile_no.setText(carpenters.get(position).carpenter_phone);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ed_mobile_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change overwrites the parent's value with the whole current text, so the
                // parent always matches the field.
                parentFragment.mPhoneNumber = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ed_remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                parentFragment.mRemarks = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setCarpenterSpinner();
    }

    public void setCarpenterSpinner() {
        // The list is loaded only here, from init, so carpenters added elsewhere appear only when
        // this view is built again.
        carpenters = parentActivity.dbQueries.getCarpenters();
        spn_carpenter_name.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return carpenters.size();
            }

            @Override
            public CarpenterDTO getItem(int position) {
                return carpenters.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every item reports id 0; selection relies on position, not id.
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    // A recycled row is reused when given. The spinner dropdown also uses getView,
                    // because BaseAdapter's default getDropDownView delegates to it.
                    convertView = inflater.inflate(R.layout.row_item_city_state, parent, false);
                }
                TextView carpenterName = (TextView) convertView.findViewById(R.id.tv_name);
                carpenterName.setText(getItem(position).carpenter_name);
                return convertView;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_add_date:
                showDatePickerDialog();
                break;
            case R.id.img_add_carpenter:
                parentActivity.replaceFragment(new FragmentAddCarpenter(), null);
                break;
            // Moves the parent to tab index 1; nothing entered on this step is checked first.
            case R.id.btn_next:
                ((FragmentAddProjectWork) getParentFragment()).changeTab(1);
                break;
            case R.id.btn_cancel:
                parentActivity.onBackPressed();
                break;
        }
    }

    public void showDatePickerDialog() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(parentActivity, mDateSetListener, year, month, day);
        dialog.show();
    }

    /**
     * Clearing the texts fires the watchers, so the parent's mPhoneNumber and mRemarks become "".
     * setSelection(0) can reselect the first carpenter, which rewrites mCarpenter and the phone
     * through the listener.
     */
    public void reset() {
        ed_date.setText("");
        ed_remarks.setText("");
        ed_mobile_no.setText("");
        spn_carpenter_name.setSelection(0);
    }
}

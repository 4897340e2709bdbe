/*
 * Collects payment details for an order inside its parent FragmentAddOrderCollection, writing
 * every entered value straight into the parent's collectionMap and chequeList instead of keeping
 * its own result. A spinner picks one of four modes, and each mode switches which inputs are
 * visible and records a "collectiontype" entry. Text watchers mirror fields into the map as the
 * user types, removing a key when its field is blank and, for amounts and receipt numbers, also
 * when it is "0". In cheque mode, validated cheques are appended to a RecyclerView list that is
 * copied to the parent, and a date picker fills the cheque date while refusing past days.
 */
package com.org.euroapp.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.adapter.ChequeHolder;
import com.org.euroapp.adapter.GenericAdapter;
import com.org.euroapp.model.ChequeModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CollectionFragment extends BaseFragment {

    private Spinner spn_collection_type;
    private LinearLayout ll_type_option;
    private LinearLayout ll_cheque_option, llCheckDate;
    private EditText ed_bank_name;
    private EditText ed_cheque_no;
    private EditText ed_from_date;
    private EditText ed_add_remark, ed_receipt_no, ed_token_receipt_no, ed_amount, ed_token_amount;

    private TextInputLayout input_bankName, inputCheckNo, inputReceiptNo, inputAmt, inputTokenAmount, inputTokenReceiptNo;
    private ImageView img_from_date;
    private TextInputLayout inputremark;
    private TextView btnAdd;
    private RecyclerView rvCheque;
    /**
     * Rebuilt by setAdapter each time cheque mode is chosen and null before that; the add button
     * that uses it is only made visible in that same mode, after setAdapter has run.
     */
    private GenericAdapter<ChequeModel, ChequeHolder> adapter;
    /**
     * Working copy of the parent's cheques: every add or removal edits this list first and then
     * replaces the parent's list with its contents, so both hold the same entries.
     */
    List<ChequeModel> chequeList;

    /**
     * Owner of collectionMap and chequeList, which are where everything this fragment gathers ends
     * up; assigned in onCreate.
     */
    private FragmentAddOrderCollection parentFragment;

    public CollectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires this fragment to be nested as a child of FragmentAddOrderCollection, since the
        // parent is cast to that type.
        parentFragment = (FragmentAddOrderCollection) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fagment_collection_layout, container, false);
        init(view);

        // Spinner positions map to modes: 0 is no choice, 1 cheque, 2 cash and 3 no collection;
        // each case sets visibility for the inputs it uses and updates collectiontype.
        spn_collection_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        btnAdd.setVisibility(View.GONE);
                        rvCheque.setVisibility(View.GONE);
                        ed_token_amount.setVisibility(View.GONE);
                        ed_token_receipt_no.setVisibility(View.GONE);
                        inputTokenAmount.setVisibility(View.GONE);
                        inputTokenReceiptNo.setVisibility(View.GONE);
                        ll_type_option.setVisibility(View.GONE);
                        ll_cheque_option.setVisibility(View.GONE);
                        ed_add_remark.setVisibility(View.GONE);
                        inputremark.setVisibility(View.GONE);
                        ed_receipt_no.setVisibility(View.GONE);
                        inputReceiptNo.setVisibility(View.GONE);

                        // Position 0 drops every key recorded so far, including values the
                        // watchers stored, so the parent sees no collection data until a mode is
                        // chosen again.
                        parentFragment.collectionMap.clear();
                        break;
                    case 1:
                        // Cheque
                        btnAdd.setVisibility(View.VISIBLE);
                        rvCheque.setVisibility(View.VISIBLE);
                        ed_token_amount.setVisibility(View.GONE);
                        ed_token_receipt_no.setVisibility(View.GONE);
                        inputTokenAmount.setVisibility(View.GONE);
                        inputTokenReceiptNo.setVisibility(View.GONE);
                        ll_type_option.setVisibility(View.VISIBLE);
                        ll_cheque_option.setVisibility(View.VISIBLE);
                        ed_amount.setVisibility(View.VISIBLE);
                        inputAmt.setVisibility(View.VISIBLE);
                        ed_receipt_no.setVisibility(View.GONE);
                        inputReceiptNo.setVisibility(View.GONE);
                        ed_add_remark.setVisibility(View.GONE);
                        inputremark.setVisibility(View.GONE);

                        // Rebuilding from the parent's chequeList means cheques added earlier
                        // reappear after switching to another mode and back.
                        setAdapter();

                        parentFragment.collectionMap.put("collectiontype", "cheque");
                        break;
                    case 2:
                        // Cash
                        btnAdd.setVisibility(View.GONE);
                        rvCheque.setVisibility(View.GONE);
                        ed_token_amount.setVisibility(View.GONE);
                        ed_token_receipt_no.setVisibility(View.GONE);
                        inputTokenAmount.setVisibility(View.GONE);
                        inputTokenReceiptNo.setVisibility(View.GONE);
                        ll_type_option.setVisibility(View.VISIBLE);
                        ll_cheque_option.setVisibility(View.GONE);
                        ed_amount.setVisibility(View.VISIBLE);
                        inputAmt.setVisibility(View.VISIBLE);
                        ed_receipt_no.setVisibility(View.VISIBLE);
                        inputReceiptNo.setVisibility(View.VISIBLE);
                        ed_add_remark.setVisibility(View.GONE);
                        inputremark.setVisibility(View.GONE);

                        parentFragment.collectionMap.put("collectiontype", "cash");
                        break;
                    case 3:

                        // No Collection
                        btnAdd.setVisibility(View.GONE);
                        rvCheque.setVisibility(View.GONE);
                        ed_token_amount.setVisibility(View.GONE);
                        ed_token_receipt_no.setVisibility(View.GONE);
                        inputTokenAmount.setVisibility(View.GONE);
                        inputTokenReceiptNo.setVisibility(View.GONE);
                        ll_type_option.setVisibility(View.VISIBLE);
                        ll_cheque_option.setVisibility(View.GONE);
                        ed_amount.setVisibility(View.GONE);
                        inputAmt.setVisibility(View.GONE);
                        ed_receipt_no.setVisibility(View.GONE);
                        inputReceiptNo.setVisibility(View.GONE);
                        ed_add_remark.setVisibility(View.VISIBLE);
                        inputremark.setVisibility(View.VISIBLE);

                        // The remark field is shown only in this mode, so add_remark is filled in
                        // only while no collection is chosen.
                        parentFragment.collectionMap.put("collectiontype", "No Collection");
                        break;

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // ed_from_date has no text watcher, so cheque_date enters collectionMap only through
        // mDateSetListener after a date is picked here.
        img_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        return view;

    }

    private void init(View view) {

        spn_collection_type = view.findViewById(R.id.spn_collection_type);
        ll_type_option = view.findViewById(R.id.ll_type_option);
        ll_cheque_option = view.findViewById(R.id.ll_cheque_option);
        ed_bank_name = view.findViewById(R.id.ed_bank_name);
        ed_cheque_no = view.findViewById(R.id.ed_cheque_no);
        ed_from_date = view.findViewById(R.id.ed_from_date);
        ed_add_remark = view.findViewById(R.id.ed_add_remark);
        ed_amount = view.findViewById(R.id.ed_amount);
        ed_receipt_no = view.findViewById(R.id.ed_receipt_no);
        ed_token_receipt_no = view.findViewById(R.id.ed_token_receiptNo);
        ed_token_amount = view.findViewById(R.id.ed_token_amount);
        inputAmt = view.findViewById(R.id.inputAmt);
        input_bankName = view.findViewById(R.id.ti_ed_date);
        inputCheckNo = view.findViewById(R.id.inputCheckNo);
        inputReceiptNo = view.findViewById(R.id.inputReceiptNo);
        inputremark = view.findViewById(R.id.inputremark);
        inputTokenReceiptNo = view.findViewById(R.id.inputTokenReceiptNo);
        inputTokenAmount = view.findViewById(R.id.inputTokenAmount);

        img_from_date = view.findViewById(R.id.img_from_date);
        llCheckDate = view.findViewById(R.id.llCheckDate);

        btnAdd = view.findViewById(R.id.btnAdd);
        rvCheque = view.findViewById(R.id.rvCheque);
        rvCheque.setNestedScrollingEnabled(false);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read only after isValidate passes, and chequeList already exists
                // because this button is visible only after setAdapter ran in cheque mode.
                if (isValidate()) {
                    ChequeModel chequeModel = new ChequeModel();
                    chequeModel.setBankName(ed_bank_name.getText().toString().trim());
                    chequeModel.setDate(ed_from_date.getText().toString().trim());
                    chequeModel.setChequeNo(ed_cheque_no.getText().toString().trim());
                    chequeModel.setAmount(ed_amount.getText().toString().trim());
                    chequeList.add(chequeModel);

                    // The parent's list is replaced wholesale rather than appended to, keeping it
                    // identical to chequeList after every add.
                    parentFragment.chequeList.clear();
                    parentFragment.chequeList.addAll(chequeList);
                    adapter.notifyDataSetChanged();
                    // Clearing the fields fires their watchers, which remove bankname,
                    // chequenumber and amount from collectionMap; cheque_date stays because
                    // ed_from_date has no watcher.
                    ed_bank_name.setText("");
                    ed_from_date.setText("");
                    ed_cheque_no.setText("");
                    ed_amount.setText("");
                }
            }
        });

        //Bank name
        ed_bank_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only text removes the key instead of storing an empty
                // string; otherwise the trimmed text is stored.
                if (s.toString().trim().length() == 0) {
                    parentFragment.collectionMap.remove("bankname");
                } else {
                    parentFragment.collectionMap.put("bankname", s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //cheque no
        ed_cheque_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() == 0) {
                    parentFragment.collectionMap.remove("chequenumber");
                } else {
                    parentFragment.collectionMap.put("chequenumber", s.toString().trim());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Amount
        ed_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // "0" counts as empty, so the default "0" written into this field further down
                // never reaches the map as an amount.
                if (s.toString().trim().length() == 0 || s.toString().trim().equals("0")) {
                    parentFragment.collectionMap.remove("amount");
                } else {
                    parentFragment.collectionMap.put("amount", s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ed_token_receipt_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the amount: blank or exactly "0" after trimming removes the key;
                // the token fields are hidden in every spinner mode, so this fires only through
                // programmatic text changes.
                if (s.toString().trim().length() == 0 || s.toString().trim().equals("0")) {
                    parentFragment.collectionMap.remove("token_receipt_no");
                } else {
                    parentFragment.collectionMap.put("token_receipt_no", s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ed_token_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() == 0 || s.toString().trim().equals("0")) {
                    parentFragment.collectionMap.remove("token_amount");
                } else {
                    parentFragment.collectionMap.put("token_amount", s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs after the amount watcher is attached, so this default fires it and, being "0",
        // removes any amount key rather than storing one.
        ed_amount.setText("0");
        ed_receipt_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cash receipt number follows the amount rule, so a receipt number of "0" is
                // treated as missing.
                if (s.toString().trim().length() == 0 || s.toString().trim().equals("0")) {
                    parentFragment.collectionMap.remove("receipt_no");
                } else {
                    parentFragment.collectionMap.put("receipt_no", s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ed_add_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only blank text removes the remark; unlike the amount fields, a remark of "0" is
                // stored.
                if (s.toString().trim().length() == 0) {
                    parentFragment.collectionMap.remove("add_remark");
                } else {
                    parentFragment.collectionMap.put("add_remark", s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Validates the cheque fields before a cheque is added.
     *
     * @return true if all cheque fields are filled in
     */
    private boolean isValidate() {
        // Checks run in form order and stop at the first failure with a single toast, so the user
        // is told about one missing field at a time; the amount must be neither empty nor "0".
        if (ed_bank_name.getText().toString().trim().isEmpty()) {
            Utils.showToast(parentActivity, "Please enter bank name");
            return false;
        }
        if (ed_cheque_no.getText().toString().trim().isEmpty()) {
            Utils.showToast(parentActivity, "Please enter cheque number");
            return false;
        }
        if (ed_from_date.getText().toString().trim().isEmpty()) {
            Utils.showToast(parentActivity, "Please select cheque date");
            return false;
        }
        if (ed_amount.getText().toString().trim().isEmpty() || ed_amount.getText().toString().equalsIgnoreCase("0")) {
            Utils.showToast(parentActivity, "Please enter cheque amount");
            return false;
        }
        return true;
    }

    private void setAdapter() {
        // Copies the parent's list so the adapter works on its own list; the parent's list changes
        // only when it is refilled from this copy after an add or removal.
        chequeList = new ArrayList<>(parentFragment.chequeList);
        adapter = new GenericAdapter<ChequeModel, ChequeHolder>(R.layout.row_cheque, ChequeHolder.class, chequeList) {
            @Override
            public void setViewHolderData(ChequeHolder viewHolder, ChequeModel item, int position) {
                viewHolder.txtAmount.setText(item.getAmount());
                viewHolder.txtChequeNo.setText(item.getChequeNo());
                viewHolder.txtBankName.setText(item.getBankName());
                viewHolder.txtDate.setText(item.getDate());
                viewHolder.imgCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the row at the position captured when it was bound, rebinds
                        // every row, then refills the parent's list from the shortened copy.
                        chequeList.remove(position);
                        notifyDataSetChanged();
                        parentFragment.chequeList.clear();
                        parentFragment.chequeList.addAll(chequeList);
                    }
                });
            }

            @Override
            public void loadMore() {

            }
        };
        rvCheque.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCheque.setAdapter(adapter);
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // today keeps the current time of day and currentDate is a clone with only the date
            // changed, so picking today gives equal instants and passes, while any earlier day
            // falls before today and is rejected with a toast.
            final Calendar today = Calendar.getInstance();
            final Calendar currentDate = (Calendar) today.clone();
            currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            currentDate.set(Calendar.MONTH, month);
            currentDate.set(Calendar.YEAR, year);
            if (currentDate.before(today)) {
                Utils.showToast(parentActivity, "Invalid check date.\nCheck date must be either current date or future date.");
                return;
            }
            // Builds dd-MM-yyyy with month + 1 because Calendar months start at 0; for example
            // dayOfMonth 5 and month 2 give "05-03-" followed by the year.
            String date = String.format("%02d", dayOfMonth) + "-" + String.format("%02d", (month + 1)) + "-" + year;
            ed_from_date.setText(date);
            // Written to the map here directly because no watcher on ed_from_date would do it.
            parentFragment.collectionMap.put("cheque_date", date);
        }
    };

    public void showDatePickerDialog() {

        // The picker opens on the current day, which is also the earliest date the listener
        // accepts.
        final Calendar calendar = Calendar.getInstance();
        int yy = calendar.get(Calendar.YEAR);
        int mm = calendar.get(Calendar.MONTH);
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(parentActivity, mDateSetListener, yy, mm, dd);
        datePickerDialog.show();
    }

    /***
     * Clears the cheque, amount and receipt fields and resets the collection type.
     */
    public void resetValues() {
        // Each setText fires that field's watcher, removing amount, chequenumber, bankname and
        // receipt_no from collectionMap; the amount is left empty rather than at its "0" default.
        ed_amount.setText("");
        ed_from_date.setText("");
        ed_cheque_no.setText("");
        ed_bank_name.setText("");
        ed_receipt_no.setText("");
        // When this changes the selection, case 0 of the spinner listener runs, hiding the mode
        // inputs and clearing collectionMap.
        spn_collection_type.setSelection(0);
    }
}

/*
 * Shows one user's orders and collections over a date range, with totals and pop-up summaries. The
 * arguments bundle supplies the user and the first range, and onCreate posts a JSON request at
 * once. Each later date pick or dealer choice posts another request to the same report endpoint
 * through one of two AsyncTasks. Each task parses the reply into its own list on the worker thread
 * and writes the totals and summary arrays into shared fields. On the UI thread it then replaces
 * orderCollectionDTOs and sets a new DetailListAdapter over it. Tapping a total opens a dialog
 * built from the summary arrays, and a row's more button opens that entry's products and cheque or
 * cash payment.
 */
package com.org.euroapp.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.org.euroapp.Dialog.DealerListDialog;
import com.org.euroapp.Dialog.DealerListOrderCollectionDialog;
import com.org.euroapp.R;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.dtos.OrderCollectionDTO;
import com.org.euroapp.listener.iSelectedDealerName;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements iSelectedDealerName so DealerListOrderCollectionDialog can hand back a chosen dealer.
 * Only onSelectDealer has a body here; onSelectCarpenter does nothing.
 */
public class FragmentOrderCollectionsList extends BaseFragment implements View.OnClickListener, iSelectedDealerName {


    /**
     * Arguments kept from onCreate. init reads the "from" key from them later, so they must stay
     * set for the life of the view.
     */
    Bundle bundle;
    /**
     * Empty until a dealer is picked. It is sent as dealer_id in every later date-change request,
     * so a chosen dealer stays in effect when the range changes.
     */
    String dealerID = "";
    TextView txtSearch;
    private EditText ed_from_date, ed_to_date;
    private TextView tv_total_orders, tv_total_collections, tv_no_records;
    private ListView lv_order_collection_detail;
    /**
     * Backing list for DetailListAdapter. It is only cleared and refilled in onPostExecute on the
     * UI thread. init also reads it to redraw the list when the view is made again.
     */
    private ArrayList<OrderCollectionDTO> orderCollectionDTOs = new ArrayList<>();
    private String user_id, user_type_id;
    /**
     * Points at whichever date field's icon was tapped last. mDateSetListener writes into it, so
     * onClick must set it before the picker is shown.
     */
    private EditText tempEdittext;
    /**
     * Hold the strings from the arguments at first. After a pick they are rebuilt as
     * year-month-day without zero padding, and isSelectedDateValid parses both with Utils.sdf1.
     */
    private String fromDate, toDate;
    /**
     * These summary arrays and the totals strings below are overwritten by whichever task parses a
     * reply. The dialogs and total labels read the latest values, so until the first good reply
     * they hold only these defaults.
     */
    private JSONArray order_summary = new JSONArray();
    private JSONArray collection_summary = new JSONArray();
    private String str_total_orders="0";
    private String str_total_collection="0";
    /**
     * Both tasks add each parsed entry's product count to this field, and the code here never
     * resets it.
     */
    private int total_product_count = 0;

    /**
     * Starts the first request before any view exists, with an empty dealer_id. onPostExecute
     * writes into views that init sets up, so it relies on onCreateView having run by the time the
     * result arrives.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = getArguments();
        // The fragment needs arguments holding user_id, user_type_id, from_date and to_date. If
        // there is no bundle at all, these reads throw.
        user_id = bundle.getString("user_id");
        user_type_id = bundle.getString("user_type_id");
        fromDate = bundle.getString("from_date");
        toDate = bundle.getString("to_date");

        // All three request sites build the same body shape: user_id, fromdate, todate and
        // dealer_id, sent as JSON text.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id", user_id);
        jsonObject.addProperty("fromdate", fromDate);
        jsonObject.addProperty("todate", toDate);
        jsonObject.addProperty("dealer_id", "");

        new GetOrdersCollectionsList().execute(jsonObject.toString());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_collections_list, container, false);
        init(rootView);
        return rootView;
    }

    /**
     * Finds the views, wires their clicks to this fragment and shows the saved range. Any failure
     * is caught, so the view is still returned, but every step after the failing one is skipped.
     */
    private void init(View view) {
        try {
            txtSearch =  view.findViewById(R.id.txtSearch);
            txtSearch.setVisibility(View.VISIBLE);
            txtSearch.setOnClickListener(this);
            // The dealer search is hidden when the caller's "from" argument matches the report
            // string. The "from" key must be present, since a null here throws and the catch below
            // skips every later step.
            if (bundle.getString("from").equalsIgnoreCase(getString(R.string.report))) {
                txtSearch.setVisibility(View.GONE);
            }
            ed_from_date = view.findViewById(R.id.ed_from_date);
            ed_to_date = view.findViewById(R.id.ed_to_date);
            tv_total_orders = view.findViewById(R.id.tv_total_orders);
            tv_total_collections = view.findViewById(R.id.tv_total_collections);
            tv_no_records = view.findViewById(R.id.tv_records);

            ImageView img_from_date = view.findViewById(R.id.img_from_date);
            img_from_date.setOnClickListener(this);
            ImageView img_to_date = view.findViewById(R.id.img_to_date);
            img_to_date.setOnClickListener(this);

            tv_total_orders.setOnClickListener(this);
            tv_total_collections.setOnClickListener(this);

            lv_order_collection_detail = view.findViewById(R.id.lv_order_collection_detail);
            // Dates arrive in the Utils.sdf1 form and are shown in the Utils.sdf2 form. A date
            // that fails to parse stops init at this point.
            ed_from_date.setText(Utils.sdf2.format(Utils.sdf1.parse(fromDate)));
            ed_to_date.setText(Utils.sdf2.format(Utils.sdf1.parse(toDate)));

            // Handles a view made again after data has already loaded: existing entries are
            // redrawn at once instead of waiting for a new request. On this path the orders label
            // shows the entry count, while onPostExecute shows total kg.
            if(orderCollectionDTOs.size()==0){
                lv_order_collection_detail.setVisibility(View.GONE);
                tv_no_records.setVisibility(View.VISIBLE);
            }else {
                lv_order_collection_detail.setVisibility(View.VISIBLE);
                DetailListAdapter detailListAdapter = new DetailListAdapter();
                lv_order_collection_detail.setAdapter(detailListAdapter);
                tv_total_collections.setText(" Rs. "+str_total_collection);
                tv_total_orders.setText(""+orderCollectionDTOs.size());
                tv_no_records.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each time the fragment comes back to the front, it hides the activity's list button. It also
     * clears the static MainActivity.buttonClickListener so no handler set by another screen stays
     * attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE, "");
        MainActivity.buttonClickListener = null;
    }

    /**
     * Both date icons share one picker. The tag set on the chosen field tells mDateSetListener
     * whether to update fromDate or toDate.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_from_date:
                tempEdittext = ed_from_date;
                tempEdittext.setTag("from");
                showDatePickerDialog();
                break;
            case R.id.img_to_date:
                tempEdittext = ed_to_date;
                tempEdittext.setTag("to");
                showDatePickerDialog();
                break;
            case R.id.tv_total_collections:
                showDealerWiseDetail();
                break;
            case R.id.tv_total_orders:
                showProductWiseDetail();
                break;
            case R.id.txtSearch:
                // The dialog gets this fragment as its iSelectedDealerName, so a dealer pick comes
                // back through onSelectDealer.
                DealerListOrderCollectionDialog.newInstance(FragmentOrderCollectionsList.this).show(getActivity().
                        getSupportFragmentManager(), DealerListDialog.class.getSimpleName());
                break;

        }
    }

    /**
     * The picker opens on today rather than on the date already in the field. The field it fills
     * is whatever onClick last put in tempEdittext.
     */
    public void showDatePickerDialog() {
        // Use the current date as the default date in the picker
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);

        // Create a new instance of DatePickerDialog and show it
        new DatePickerDialog(parentActivity, mDateSetListener, year, month, day).show();
    }

    /**
     * Runs on the UI thread after a pick. It writes the shown text, updates the matching end of
     * the range, and refetches only if the range is valid.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(final DatePicker view, int year, int month, int day) {
            // The picker's month is zero-based, so it is shifted up by one before use. For
            // example, day 5 in month index 2 shows as 5-3-year and is stored as year-3-5.
            month = month + 1;
            String dateText = day + "-" + month + "-" + year;
            tempEdittext.setText(dateText);

            //set date format yyyy-MM-dd
            final String tag = (String) tempEdittext.getTag();
            // Any tag other than "from" counts as the to date; onClick always sets one of the two
            // tags.
            if (tag.equals("from")) {
                fromDate = year + "-" + month + "-" + day;
            } else {
                toDate = year + "-" + month + "-" + day;
            }

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("user_id", user_id);
            jsonObject.addProperty("fromdate", fromDate);
            jsonObject.addProperty("todate", toDate);
            // Unlike the first request in onCreate, this one sends dealerID, so a dealer picked
            // earlier stays in the filter.
            jsonObject.addProperty("dealer_id", dealerID);

            // The field text and the stored range end change even when the range is rejected. No
            // request is sent in that case, so the list keeps its old results until a valid pair
            // is chosen.
            if(isSelectedDateValid()) {
                new GetOrdersCollectionsList().execute(jsonObject.toString());
            }

        }
    };

    /**
     * Opens a two-tab dialog for one row: products by default, and the payment through txtCheque.
     * cashAmount equal to the literal "0" means no cash. DetailListAdapter turns a blank amount
     * into "0" before calling, so that test also covers blank amounts.
     */
    public void showOrderProductDetailDialog(final JSONArray productDetails, final JSONArray chequeDetails, String cashAmount, String recieptNo) {
        Log.e("EURO_APP", "productDetails: " + productDetails);
        final Dialog dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_collection_more_detail);
        dialog.setCanceledOnTouchOutside(true);

        // Lists this entry's products by product_name and product_kg. If a key is missing, the
        // catch leaves that row with the text a reused view already had.
        BaseAdapter baseAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return productDetails.length();
            }

            @Override
            public JSONObject getItem(int position) {
                try {
                    return productDetails.getJSONObject(position);
                } catch (Exception ex) {
                    return null;
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A view is inflated only when none is offered for reuse; every call then
                    // rebinds both text fields.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_product_list_row_item, parent, false);
                }
                try {
                    JSONObject jsonObject = getItem(position);
                    TextView tv_product_name = convertView.findViewById(R.id.tv_product_name);
                    tv_product_name.setText(jsonObject.getString("product_name"));
                    TextView tv_product_kg = convertView.findViewById(R.id.tv_product_kg);
                    tv_product_kg.setText(jsonObject.getString("product_kg"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return convertView;
            }
        };

        ListView lst_products = (ListView) dialog.findViewById(R.id.lst_products);
        lst_products.setAdapter(baseAdapter);
        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        final LinearLayout   llpaymentMethod=dialog.findViewById(R.id.llpaymentMethod);
        final ListView   rvCheque=dialog.findViewById(R.id.rvCheque);
        final LinearLayout   llCash=dialog.findViewById(R.id.llCash);
        final View cView=dialog.findViewById(R.id.cView);
        final View pView=dialog.findViewById(R.id.pView);
        final TextView txtAmount=dialog.findViewById(R.id.txtAmount);
        final TextView txtReceiptNo=dialog.findViewById(R.id.txtReceiptNo);
        final LinearLayout   llProducts=dialog.findViewById(R.id.llProducts);
        final LinearLayout   llp=dialog.findViewById(R.id.llp);

        // The payment section is hidden only when there are no cheques and cash is exactly "0".
        // For example, no cheques with cash "250" keeps it shown.
        if (chequeDetails.length() == 0 && cashAmount.equalsIgnoreCase("0")) {
            llpaymentMethod.setVisibility(View.GONE);
        } else {
            llpaymentMethod.setVisibility(View.VISIBLE);
        }

        // Cheques take priority over cash: with at least one cheque, the cash block is hidden. The
        // cheque list stays hidden until its tab is chosen, unless there are no products.
        if (chequeDetails.length() != 0) {
            llCash.setVisibility(View.GONE);
            rvCheque.setVisibility(View.GONE);
        }else if(!cashAmount.equalsIgnoreCase("0")){
            llCash.setVisibility(View.VISIBLE);
            rvCheque.setVisibility(View.GONE);
            txtAmount.setText(cashAmount);
            txtReceiptNo.setText(recieptNo);
        }

        // With no products the first tab has nothing to show, so both product blocks are hidden
        // and the cheque list is shown at once. With zero cheques that list has no rows.
        if(productDetails.length()==0) {
            llp.setVisibility(View.GONE);
            llProducts.setVisibility(View.GONE);
            rvCheque.setVisibility(View.VISIBLE);
            rvCheque.setAdapter(new BaseAdapter() {

                @Override
                public int getCount() {
                    return chequeDetails.length();
                }

                @Override
                public JSONObject getItem(int position) {
                    try {
                        return chequeDetails.getJSONObject(position);
                    } catch (Exception ex) {
                        return null;
                    }
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cheque, parent, false);
                    }
                    try {
                        ImageView imgCancel = convertView.findViewById(R.id.imgCancel);
                        // The cancel icon in the shared cheque row layout is hidden, since rows
                        // here are only viewed.
                        imgCancel.setVisibility(View.GONE);
                        JSONObject jsonObject = getItem(position);

                        // cheque_date arrives as yyyy-MM-dd and is shown as dd-MM-yyyy. A date
                        // that fails to parse leaves the row with the text from its previous use.
                        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat sfd1 = new SimpleDateFormat("dd-MM-yyyy");
                        String chequeDate = sfd1.format(sfd.parse(jsonObject.getString("cheque_date")));
                        TextView tvBankName = convertView.findViewById(R.id.tvBankName);
                        tvBankName.setText((jsonObject.getString("bankname")));
                        TextView tvDate = convertView.findViewById(R.id.tvDate);
                        tvDate.setText(chequeDate);
                        TextView tvChequeNo = convertView.findViewById(R.id.tvChequeNo);
                        tvChequeNo.setText(jsonObject.getString("chequenumber"));
                        TextView tvAmout = convertView.findViewById(R.id.tvAmout);
                        tvAmout.setText(jsonObject.getString("cheque_amount"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return convertView;
                }
            });
        }else if(productDetails.length()==0&&!cashAmount.equalsIgnoreCase("0")){
            llCash.setVisibility(View.VISIBLE);
            rvCheque.setVisibility(View.GONE);
            txtAmount.setText(cashAmount);
            txtReceiptNo.setText(recieptNo);
        }
        // When cheques exist, this adapter replaces any adapter set above, so rvCheque holds
        // cheque rows whenever there is a cheque to show.
        if(chequeDetails.length()!=0){
            rvCheque.setAdapter(new BaseAdapter() {

                @Override
                public int getCount() {
                    return chequeDetails.length();
                }

                @Override
                public JSONObject getItem(int position) {
                    try {
                        return chequeDetails.getJSONObject(position);
                    } catch (Exception ex) {
                        return null;
                    }
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cheque, parent, false);
                    }
                    try {
                        ImageView imgCancel = convertView.findViewById(R.id.imgCancel);
                        imgCancel.setVisibility(View.GONE);
                        JSONObject jsonObject = getItem(position);

                        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
                        SimpleDateFormat sfd1 = new SimpleDateFormat("dd-MM-yyyy");
                        String chequeDate = sfd1.format(sfd.parse(jsonObject.getString("cheque_date")));
                        TextView tvBankName = convertView.findViewById(R.id.tvBankName);
                        tvBankName.setText((jsonObject.getString("bankname")));
                        TextView tvDate = convertView.findViewById(R.id.tvDate);
                        tvDate.setText(chequeDate);
                        TextView tvChequeNo = convertView.findViewById(R.id.tvChequeNo);
                        tvChequeNo.setText(jsonObject.getString("chequenumber"));
                        TextView tvAmout = convertView.findViewById(R.id.tvAmout);
                        tvAmout.setText(jsonObject.getString("cheque_amount"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return convertView;
                }
            });
        }
        TextView   txtCheque=dialog.findViewById(R.id.txtCheque);
        TextView   tv_title=dialog.findViewById(R.id.tv_title);
        // Tapping the title switches to the products tab: pView marks that tab, and both payment
        // blocks are hidden.
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pView.setVisibility(View.VISIBLE);
                cView.setVisibility(View.GONE);
                llProducts.setVisibility(View.VISIBLE);
                rvCheque.setVisibility(View.GONE);
                llCash.setVisibility(View.GONE);

            }
        });
        // Switches to the payment tab, using the same cheque-over-cash rule as the setup above.
        // With neither, the payment blocks keep whatever visibility they had before the tap.
        txtCheque.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pView.setVisibility(View.VISIBLE);
                pView.setVisibility(View.GONE);
                cView.setVisibility(View.VISIBLE);
                llProducts.setVisibility(View.GONE);

                if (chequeDetails.length() != 0) {
                    llCash.setVisibility(View.GONE);
                    rvCheque.setVisibility(View.VISIBLE);
                    // A fresh adapter is set on each tap, so the rows are rebuilt from
                    // chequeDetails every time.
                    rvCheque.setAdapter(new BaseAdapter() {

                        @Override
                        public int getCount() {
                            return chequeDetails.length();
                        }

                        @Override
                        public JSONObject getItem(int position) {
                            try {
                                return chequeDetails.getJSONObject(position);
                            } catch (Exception ex) {
                                return null;
                            }
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            if (convertView == null) {
                                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cheque, parent, false);
                            }
                            try {
                                ImageView imgCancel = convertView.findViewById(R.id.imgCancel);
                                imgCancel.setVisibility(View.GONE);
                                JSONObject jsonObject = getItem(position);

                                SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
                                SimpleDateFormat sfd1 = new SimpleDateFormat("dd-MM-yyyy");
                                String chequeDate = sfd1.format(sfd.parse(jsonObject.getString("cheque_date")));
                                TextView tvBankName = convertView.findViewById(R.id.tvBankName);
                                tvBankName.setText((jsonObject.getString("bankname")));
                                TextView tvDate = convertView.findViewById(R.id.tvDate);
                                tvDate.setText(chequeDate);
                                TextView tvChequeNo = convertView.findViewById(R.id.tvChequeNo);
                                tvChequeNo.setText(jsonObject.getString("chequenumber"));
                                TextView tvAmout = convertView.findViewById(R.id.tvAmout);
                                tvAmout.setText(jsonObject.getString("cheque_amount"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return convertView;
                        }
                    });
                }else if(!cashAmount.equalsIgnoreCase("0")) {
                    llCash.setVisibility(View.VISIBLE);
                    rvCheque.setVisibility(View.GONE);
                    txtAmount.setText(cashAmount);
                    txtReceiptNo.setText(recieptNo);
                }
            }
        });

        dialog.show();
    }

    /**
     * Shows the chosen dealer's name in the search field and refetches for that dealer over the
     * current range. Unlike a date pick, no range check runs first.
     */
    @Override
    public void onSelectDealer(String dealerName, String delaerid) {

            txtSearch.setText(dealerName);
            dealerID = delaerid;
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("user_id", user_id);
            jsonObject.addProperty("fromdate", fromDate);
            jsonObject.addProperty("todate", toDate);
            jsonObject.addProperty("dealer_id", dealerID);


            // Uses the search task, which posts to the same endpoint and parses the reply the same
            // way as GetOrdersCollectionsList.
            new GetSearchOrdersCollectionsList().execute(jsonObject.toString());

    }

    /**
     * Required by the listener interface; this screen ignores carpenter picks.
     */
    @Override
    public void onSelectCarpenter(String dealername, String delaerid) {

    }

    /**
     * Posts the JSON body passed to execute, parses the reply off the UI thread, and applies it in
     * onPostExecute. Every failure inside doInBackground is caught and the method returns null, so
     * onPostExecute always runs and dismisses the progress bar.
     */
    class GetOrdersCollectionsList extends AsyncTask<String, Void, Void> {
        // Filled on the worker thread; the adapter's list takes it on the UI thread.
        private final ArrayList<OrderCollectionDTO> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                Log.e("User id report :", user_id+".....");
                // An empty user_id is replaced with "0" in the shared field. This request's body
                // was built before that change, so only later requests send "0".
                if(user_id.isEmpty()){
                    user_id = "0";
                    Log.e("User id :", "empty");
                }else {
                    Log.e("User id :", "Not empty");
                }

                // params[0] is the JSON body built by the caller; the task reads only that first
                // argument.
                final String data = params[0];
                try {

                    URL url = new URL("https://www.sales-api.example/api.php?request=getorderreport_postmethod");
                    Log.d("MyTag", "::" + url);
                    Log.d("MyTag", "::" + Arrays.toString(params));

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // setDoOutput must come before getOutputStream so a body can be sent. Closing
                    // the writer finishes the body before the response is read.
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    Writer writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                    writer.write(data);
                    writer.close();
                    // For an HTTP error status, getInputStream throws. The outer catch handles it,
                    // and the screen then shows the empty state.
                    InputStream inputStream = urlConnection.getInputStream();

                    StringBuffer buffer = new StringBuffer();
                    if (inputStream == null) {
                        // Nothing to do.
                        return null;
                    }
                    Log.e("EURO_APP", "get summary list Call Response: " + buffer);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;
                    String.valueOf(Utils.userInfoDTO.user_id);
                    // Reads the whole reply, adding a newline after each line. An empty reply
                    // returns before parsing, which also leads to the empty state.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }

                    if (buffer.length() == 0) {
                        // Stream was empty. No point in parsing
                        return null;
                    }

                    String response = buffer.toString();
                    Utils.writeToLogFile("order_list",response);
                    Log.e("EURO_APP", "Get Order List Response: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The reply must have data equal to "1". Any other value ends the task
                        // with an empty list, so the screen shows no records and zero totals.
                        if (!jsonObject.getString("data").equals("1")) {
                            return null;
                        }

                        // Everything needed sits under msg: order_details holds one object per
                        // entry, alongside total_collection, total_kgs, order_summary and
                        // collection_summary.
                        jsonObject = jsonObject.getJSONObject("msg");
                        JSONArray order_details = jsonObject.getJSONArray("order_details");
                        for (int ix = 0, jx = order_details.length(); ix < jx; ix++) {
                            // Every key read below is required. A missing one throws and the catch
                            // ends parsing; entries already added are still shown, and the totals
                            // keep their earlier values.
                            JSONObject orderObject = order_details.getJSONObject(ix);
                            OrderCollectionDTO orderCollectionDTO = new OrderCollectionDTO();
                                orderCollectionDTO.leave = orderObject.getString("leave");
                                orderCollectionDTO.holiday = orderObject.getString("holiday");
                                orderCollectionDTO.user_type = orderObject.getString("User_Type");
                                orderCollectionDTO.user_name = orderObject.getString("User_name");
                                orderCollectionDTO.dealer_name = orderObject.getString("dealer_name");
                                orderCollectionDTO.order_date = orderObject.getString("order_date");
                                orderCollectionDTO.total_kgs = orderObject.getString("total_kgs");
                                orderCollectionDTO.remarks = orderObject.getString("remark");
                                orderCollectionDTO.order_create_date = orderObject.getString("order_create_date");
                                orderCollectionDTO.collection_type = orderObject.getString("collection_type");
                                orderCollectionDTO.location = orderObject.getString("address");
                                orderCollectionDTO.orderType = orderObject.getString("order_type");
                                orderCollectionDTO.productDetails = orderObject.getJSONArray("productdetail");
                                orderCollectionDTO.cheque_details = orderObject.getJSONArray("cheque_details");
                                orderCollectionDTO.amount = orderObject.getString("amount");
                                orderCollectionDTO.receipt_no = orderObject.getString("receipt_no");

                            // Adds this entry's product count to the running total. For example,
                            // two entries with 3 and 0 products add 3.
                            total_product_count=total_product_count+orderCollectionDTO.productDetails.length();
                            list.add(orderCollectionDTO);
                        }

                        str_total_collection = jsonObject.getString("total_collection");
                        // The overall total_kgs is what the orders label shows, followed by kg.
                        str_total_orders = jsonObject.getString("total_kgs");
                        order_summary = jsonObject.getJSONArray("order_summary");
                        collection_summary = jsonObject.getJSONArray("collection_summary");
                            // A blank total_collection becomes "0" so the label reads Rs. 0
                            // instead of ending after Rs.
                            if(str_total_collection.trim().length()==0){
                                str_total_collection="0";

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread, and it is the only place the adapter's list changes. The list is
         * cleared, refilled from this task's own list, and given a new adapter each time.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            parentActivity.dismissProgressBar();
            orderCollectionDTOs.clear();
            orderCollectionDTOs.addAll(list);
            // With no entries, both total labels are reset to zero text, even though the str_total
            // fields may still hold older values.
            if(orderCollectionDTOs.size()==0){
                lv_order_collection_detail.setVisibility(View.GONE);
                tv_no_records.setVisibility(View.VISIBLE);
                tv_total_collections.setText(" Rs. 0");
                tv_total_orders.setText("0 kg.");
            }else {
                lv_order_collection_detail.setVisibility(View.VISIBLE);
                DetailListAdapter detailListAdapter = new DetailListAdapter();
                lv_order_collection_detail.setAdapter(detailListAdapter);
                tv_total_collections.setText(" Rs. "+str_total_collection);
                tv_total_orders.setText(str_total_orders+" kg.");
                tv_no_records.setVisibility(View.GONE);
            }

        }
    }
    /**
     * Same request, parsing and display as GetOrdersCollectionsList, but started only from
     * onSelectDealer. Both tasks write the same shared fields, so if two run at once, the one
     * whose onPostExecute runs last decides what is shown.
     */
    class GetSearchOrdersCollectionsList extends AsyncTask<String, Void, Void> {
        // Filled on the worker thread; the adapter's list takes it on the UI thread.
        private final ArrayList<OrderCollectionDTO> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                Log.e("User id report :", user_id+".....");
                if(user_id.isEmpty()){
                    user_id = "0";
                    Log.e("User id :", "empty");
                }else {
                    Log.e("User id :", "Not empty");
                }

                // The dealer-filtered body from onSelectDealer, built with the same four keys as
                // the other requests.
                final String data = params[0];
                try {

                    URL url = new URL("https://www.sales-api.example/api.php?request=getorderreport_postmethod");
                    Log.d("MyTag", "::" + url);
                    Log.d("MyTag", "::" + Arrays.toString(params));

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    Writer writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                    writer.write(data);
                    writer.close();
                    InputStream inputStream = urlConnection.getInputStream();

                    StringBuffer buffer = new StringBuffer();
                    if (inputStream == null) {
                        // Nothing to do.
                        return null;
                    }
                    Log.e("EURO_APP", "get summary list Call Response: " + buffer);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    String line;
                    String.valueOf(Utils.userInfoDTO.user_id);
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }

                    if (buffer.length() == 0) {
                        // Stream was empty. No point in parsing
                        return null;
                    }

                    String response = buffer.toString();
                    Utils.writeToLogFile("order_list",response);
                    Log.e("EURO_APP", "Get Order List Response: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The same data == "1" gate as the other task; any other value leaves the
                        // list empty.
                        if (!jsonObject.getString("data").equals("1")) {
                            return null;
                        }

                        jsonObject = jsonObject.getJSONObject("msg");
                        JSONArray order_details = jsonObject.getJSONArray("order_details");
                        for (int ix = 0, jx = order_details.length(); ix < jx; ix++) {
                                JSONObject orderObject = order_details.getJSONObject(ix);
                                OrderCollectionDTO orderCollectionDTO = new OrderCollectionDTO();
                                orderCollectionDTO.leave = orderObject.getString("leave");
                                orderCollectionDTO.holiday = orderObject.getString("holiday");
                                orderCollectionDTO.user_type = orderObject.getString("User_Type");
                                orderCollectionDTO.user_name = orderObject.getString("User_name");
                                orderCollectionDTO.dealer_name = orderObject.getString("dealer_name");
                                orderCollectionDTO.order_date = orderObject.getString("order_date");
                                orderCollectionDTO.total_kgs = orderObject.getString("total_kgs");
                                orderCollectionDTO.remarks = orderObject.getString("remark");
                                orderCollectionDTO.order_create_date = orderObject.getString("order_create_date");
                                orderCollectionDTO.collection_type = orderObject.getString("collection_type");
                                orderCollectionDTO.location = orderObject.getString("address");
                                orderCollectionDTO.orderType = orderObject.getString("order_type");
                                orderCollectionDTO.productDetails = orderObject.getJSONArray("productdetail");
                                orderCollectionDTO.cheque_details = orderObject.getJSONArray("cheque_details");
                                orderCollectionDTO.amount = orderObject.getString("amount");
                                orderCollectionDTO.receipt_no = orderObject.getString("receipt_no");

                                total_product_count=total_product_count+orderCollectionDTO.productDetails.length();
                                list.add(orderCollectionDTO);
                        }

                        // Replaces the totals and summaries used by the total labels and the two
                        // summary dialogs.
                        str_total_collection = jsonObject.getString("total_collection");
                        str_total_orders = jsonObject.getString("total_kgs");
                        order_summary = jsonObject.getJSONArray("order_summary");
                        collection_summary = jsonObject.getJSONArray("collection_summary");
                        if(str_total_collection.trim().length()==0){
                            str_total_collection="0";

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Applies the result exactly as the other task's onPostExecute does, replacing the shared
         * list and setting a new adapter.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            parentActivity.dismissProgressBar();
            orderCollectionDTOs.clear();
            orderCollectionDTOs.addAll(list);
            if(orderCollectionDTOs.size()==0){
                lv_order_collection_detail.setVisibility(View.GONE);
                tv_no_records.setVisibility(View.VISIBLE);
                tv_total_collections.setText(" Rs. 0");
                tv_total_orders.setText("0 kg.");
            }else {
                lv_order_collection_detail.setVisibility(View.VISIBLE);
                DetailListAdapter detailListAdapter = new DetailListAdapter();
                lv_order_collection_detail.setAdapter(detailListAdapter);
                tv_total_collections.setText(" Rs. "+str_total_collection);
                tv_total_orders.setText(str_total_orders+" kg.");
                tv_no_records.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Reads orderCollectionDTOs directly, so that list must only change on the UI thread. Each
     * task sets a new instance of this adapter after refilling the list.
     */
    class DetailListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orderCollectionDTOs.size();
        }

        @Override
        public OrderCollectionDTO getItem(int position) {
            return orderCollectionDTOs.get(position);
        }

        /**
         * Every row returns id 0; no code in this document looks rows up by id.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // ViewHolder stores the row's views in the tag when a row is first inflated, so reused
            // rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_order_collection_detail_list_row_item, parent, false);
                holder = new ViewHolder();
                holder.txtCollectionCount = convertView.findViewById(R.id.txtCollectionCount);
                holder.tv_user_name = convertView.findViewById(R.id.tv_user_name);
                holder.tv_dealer_name = convertView.findViewById(R.id.tv_dealer_name);
                holder.tv_order_date = convertView.findViewById(R.id.tv_order_date);
                holder.tv_total_product = convertView.findViewById(R.id.tv_total_product);
                holder.tv_total_kg = convertView.findViewById(R.id.tv_total_kg);
                holder.tv_total_amount = convertView.findViewById(R.id.tv_total_amount);
                holder.tv_remarks = convertView.findViewById(R.id.tv_remark);
                holder.tvLocation = convertView.findViewById(R.id.tvLocation);
                holder.tvOrderType = convertView.findViewById(R.id.tvOrderType);
                holder.tv_create_date = convertView.findViewById(R.id.tv_create_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final OrderCollectionDTO orderCollectionDTO = getItem(position);
            holder.tv_user_name.setText(orderCollectionDTO.user_name + " (" + orderCollectionDTO.user_type + ")");
            holder.tv_dealer_name.setText("Dealer: " + orderCollectionDTO.dealer_name);
            holder.tv_order_date.setText("Order Date: " + orderCollectionDTO.order_date);
            holder.tv_total_product.setText("Total Products: " + orderCollectionDTO.productDetails.length());
            holder.tv_total_kg.setText("Total kg: " + orderCollectionDTO.total_kgs);
            // A blank amount is written back as "0" on the entry itself, so both this label and
            // the more dialog receive "0".
            if(orderCollectionDTO.amount.trim().length()==0){
                orderCollectionDTO.amount = "0";
            }
            holder.tv_total_amount.setText("Total Amount Rs.: " + orderCollectionDTO.amount);
            holder.tv_remarks.setText("Remarks: " + orderCollectionDTO.remarks);
           holder.tv_create_date.setText("Created at: " + orderCollectionDTO.order_create_date);
            // The branches below set visibility both ways because row views are reused; a missing
            // side would keep the state of a previous entry.
            if (orderCollectionDTO.location.equalsIgnoreCase("")) {
                holder.tvLocation.setVisibility(View.GONE);
            } else {
                holder.tvLocation.setVisibility(View.VISIBLE);
                holder.tvLocation.setText((orderCollectionDTO.location));
            }
            // The type label is hidden for plain "order" entries and shows the order_type text for
            // any other value.
            if (orderCollectionDTO.orderType.equalsIgnoreCase("order")) {
                holder.tvOrderType.setVisibility(View.GONE);
            } else {
                holder.tvOrderType.setVisibility(View.VISIBLE);
                holder.tvOrderType.setText((orderCollectionDTO.orderType));
            }
            // Looked up on every call rather than kept in the ViewHolder. The new listener
            // replaces the old one, so it captures the entry at this position.
            ImageButton iv_more = convertView.findViewById(R.id.iv_more);
            iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //show more detail like quantity, weight
                    showOrderProductDetailDialog(orderCollectionDTO.productDetails, orderCollectionDTO.cheque_details, orderCollectionDTO.amount, orderCollectionDTO.receipt_no);
                }
            });
            // The more button is hidden only when the entry has no products and its collection
            // type is neither cash nor cheque. A cash entry with no products still shows it, so
            // the dialog can show the cash amount.
            if (orderCollectionDTO.productDetails.length() == 0 && !orderCollectionDTO.collection_type.equalsIgnoreCase("cash")&& !orderCollectionDTO.collection_type.equalsIgnoreCase("cheque")) {
                iv_more.setVisibility(View.GONE);
            } else if(orderCollectionDTO.collection_type.equalsIgnoreCase("cash")){

                iv_more.setVisibility(View.VISIBLE);
            }else if(orderCollectionDTO.collection_type.equalsIgnoreCase("cheque")){

                iv_more.setVisibility(View.VISIBLE);
            }
            else if(orderCollectionDTO.productDetails.length() != 0){

                iv_more.setVisibility(View.VISIBLE);
            }
            // Cash shows the cash text, and cheque shows the cheque text followed by the cheque
            // count (two cheques append 2). "No Collection" shows its own text; leave, holiday or
            // any other value hides the label.
            if(orderCollectionDTO.collection_type.equalsIgnoreCase("cash")){
                holder.txtCollectionCount.setVisibility(View.VISIBLE);
                holder.txtCollectionCount.setText(getString(R.string.cash1));

            }else if (orderCollectionDTO.collection_type.equalsIgnoreCase("cheque")){
                holder.txtCollectionCount.setVisibility(View.VISIBLE);
                holder.txtCollectionCount.setText(getString(R.string.cheque)+orderCollectionDTO.cheque_details.length());

            }else if(orderCollectionDTO.collection_type.equalsIgnoreCase("No Collection")) {
                holder.txtCollectionCount.setVisibility(View.VISIBLE);
                holder.txtCollectionCount.setText(getString(R.string.no_collection));

            }else if (orderCollectionDTO.leave.equalsIgnoreCase("true")){
                holder.txtCollectionCount.setVisibility(View.GONE);

            }else if(orderCollectionDTO.holiday.equalsIgnoreCase("true")){
                holder.txtCollectionCount.setVisibility(View.GONE);

            }
            else
                {
                holder.txtCollectionCount.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Caches one row's text views; it is created once per inflated row and reused through the
         * view tag.
         */
        class ViewHolder {
            TextView tv_user_name, tv_dealer_name, tv_order_date, tv_total_product, tv_total_kg, tv_total_amount, tv_remarks, tvLocation, tvOrderType, tv_create_date,txtCollectionCount;
        }
    }

    /**
     * Reuses the more-detail layout to list order_summary by productname and product_kg_total,
     * with the payment section hidden. Before the first good reply, order_summary is empty and the
     * dialog lists nothing.
     */
    public void showProductWiseDetail() {
        Log.e("EURO_APP", "Order Summary: " + order_summary.toString());
        final Dialog dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_collection_more_detail);
        dialog.setCanceledOnTouchOutside(true);

        //set Orders Summary
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText("Orders Summary");

        TextView tv_title_product_name = (TextView) dialog.findViewById(R.id.tv_title_product_name);
        TextView tv_title_kg = (TextView) dialog.findViewById(R.id.tv_title_kg);
        tv_title_kg.setText("Total kg.");

        BaseAdapter baseAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return order_summary.length();
            }

            @Override
            public JSONObject getItem(int position) {
                try {
                    return order_summary.getJSONObject(position);
                } catch (Exception ex) {
                    return null;
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_product_list_row_item, parent, false);
                }
                try {
                    JSONObject jsonObject = getItem(position);
                    TextView tv_product_name = convertView.findViewById(R.id.tv_product_name);
                    tv_product_name.setText(jsonObject.getString("productname"));
                    TextView tv_product_kg = convertView.findViewById(R.id.tv_product_kg);
                    tv_product_kg.setText(jsonObject.getString("product_kg_total"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return convertView;
            }
        };

        ListView lst_products = (ListView) dialog.findViewById(R.id.lst_products);
        lst_products.setAdapter(baseAdapter);
        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // The payment section from the shared layout has no meaning for a summary, so it is always
        // hidden here.
        final View   llpaymentMethod=dialog.findViewById(R.id.llpaymentMethod);
        llpaymentMethod.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Uses the same layout as the product summary but lists collection_summary by dealername and
     * dealer_total, with both column headings renamed.
     */
    public void showDealerWiseDetail() {
        Log.e("EURO_APP", "Collection Summary: " + collection_summary.toString());
        final Dialog dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_collection_more_detail);
        dialog.setCanceledOnTouchOutside(true);

        //set Dealers Summary
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText("Dealers Summary");

        TextView tv_title_product_name = (TextView) dialog.findViewById(R.id.tv_title_product_name);
        tv_title_product_name.setText("Dealer Name");
        TextView tv_title_kg = (TextView) dialog.findViewById(R.id.tv_title_kg);
        tv_title_kg.setText("Total Collection.");

        BaseAdapter baseAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return collection_summary.length();
            }

            @Override
            public JSONObject getItem(int position) {
                try {
                    return collection_summary.getJSONObject(position);
                } catch (Exception ex) {
                    return null;
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_product_list_row_item, parent, false);
                }
                try {
                    JSONObject jsonObject = getItem(position);
                    TextView tv_product_name = convertView.findViewById(R.id.tv_product_name);
                    tv_product_name.setText(jsonObject.getString("dealername"));
                    TextView tv_product_kg = convertView.findViewById(R.id.tv_product_kg);
                    tv_product_kg.setText(jsonObject.getString("dealer_total"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return convertView;
            }
        };

        ListView lst_products = (ListView) dialog.findViewById(R.id.lst_products);
        lst_products.setAdapter(baseAdapter);
        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        final View   llpaymentMethod=dialog.findViewById(R.id.llpaymentMethod);
        llpaymentMethod.setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Parses both ends of the range with Utils.sdf1 and rejects them only when the start is
     * strictly after the end, so equal dates pass. A date that fails to parse is logged and
     * returns false with no toast.
     */
    public  boolean isSelectedDateValid(){
        try {
            Calendar fromCal = Calendar.getInstance();
            Calendar toCal = Calendar.getInstance();
            fromCal.setTime(Utils.sdf1.parse(fromDate));
            toCal.setTime(Utils.sdf1.parse(toDate));
                // A start after the end shows the error toast, so the caller can skip the request
                // without any message of its own.
                if (fromCal.after(toCal)) {
                    Toast.makeText(parentActivity, getString(R.string.error_from_date_greater), Toast.LENGTH_LONG).show();
                    Log.e("EURO_APP", "inValid dates..." );
                    return false;
                }
                Log.e("EURO_APP", "Valid dates..." );
                return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}

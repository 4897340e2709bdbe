/*
 * Shows a per-user summary of project work for a date range and lets the user change that range.
 * onCreate reads the user and the range from the arguments and starts GetProjectWorkList. That
 * task posts them as JSON to the report endpoint off the main thread and parses the reply into its
 * own list. onPostExecute then swaps that list into projectWorkDTOs and attaches
 * DetailListAdapter. Picking a date through either calendar icon updates fromDate or toDate and,
 * when isSelectedDateValid accepts the range, runs the same task again. Each row's more button
 * opens a dialog listing the order entries nested in that row's DTO.
 */
package com.org.euroapp.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.org.euroapp.R;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.dtos.ProjectWorkDTO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every dialog, toast, progress bar and alert here goes through parentActivity from BaseFragment.
 */
public class FragmentProjectWorkSummaryList extends BaseFragment implements View.OnClickListener {

    /**
     * After init this shows the plain entry count; after a fetch with entries it shows the
     * server's total_user_kgs with a " kg." suffix.
     */
    private TextView tv_total_orders;
    private EditText ed_from_date;
    private EditText ed_to_date;
    private ImageView img_from_date;
    private ImageView img_to_date;
    private String user_id;
    private String user_type_id;
    /**
     * Range bounds as sent in the request body. They start from the arguments, and the picker
     * replaces them in year-month-day order with no zero padding. isSelectedDateValid parses both
     * with Utils.sdf1.
     */
    private String fromDate;
    private String toDate;
    //  This is DTO list
    private ArrayList<ProjectWorkDTO> projectWorkDTOs = new ArrayList<>();
    /**
     * Backs only the dialog in showProductWiseDetail, where each element is read as an object with
     * productname, packet_kg, packet_qty and product_kg_total.
     */
    private JSONArray order_summary = new JSONArray();
    private ListView lv_order_collection_detail;
    private TextView tv_no_records;

    //the date field (from or to) that receives the date picked in the date picker dialog
    private EditText tempEdittext;

    /**
     * Starts the first fetch before any view exists, so its result can only be shown once
     * onPostExecute finds the views that init looked up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must have been set by whoever created this fragment. user_type_id is read,
        // but the request body carries only user_id and the two dates.
        Bundle bundle = getArguments();
        user_id = bundle.getString("user_id");
        // An empty id becomes "0", and the next block turns "0" into the logged-in user's
        // id, before the request body is built from it.
        if (user_id == null || user_id.isEmpty()) {
            user_id = "0";
            Log.e("User id :", "empty");
        } else {
            Log.e("User id :", "Not empty");
        }

        if(user_id == null || user_id.equalsIgnoreCase("0"))
        {
            user_id = String.valueOf(Utils.userInfoDTO.user_id);
        }
        user_type_id = bundle.getString("user_type_id");
        fromDate = bundle.getString("from_date");
        toDate = bundle.getString("to_date");
        // The keys user_id, fromdate and todate make up the whole body; mDateSetListener builds
        // the same shape, so a change to one request must be made in both.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id", user_id);
        jsonObject.addProperty("fromdate", fromDate);
        jsonObject.addProperty("todate", toDate);

        new GetProjectWorkList().execute(String.valueOf(jsonObject));

    }

    /**
     * init rebuilds the list state from projectWorkDTOs, so a recreated view shows entries already
     * fetched without a new request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_work_orders_list, container, false);
        init(view);
        return view;
    }

    /**
     * Looks up the views and shows the range converted from Utils.sdf1 text to Utils.sdf2 text. It
     * then applies the same list or no-records switch as onPostExecute, based on the current
     * projectWorkDTOs.
     */
    public void init(View view) {
        try {
            tv_total_orders = (TextView) view.findViewById(R.id.tv_total_orders);
            ed_from_date = (EditText) view.findViewById(R.id.ed_from_date);
            ed_to_date = (EditText) view.findViewById(R.id.ed_to_date);
            img_from_date = (ImageView) view.findViewById(R.id.img_from_date);
            img_to_date = (ImageView) view.findViewById(R.id.img_to_date);
            tv_no_records = (TextView) view.findViewById(R.id.tv_no_records);
            lv_order_collection_detail = (ListView) view.findViewById(R.id.lv_order_collection_detail);
            // A null or unparsable fromDate or toDate jumps straight to the catch, which also
            // skips the visibility setup and the click listeners below.
            ed_from_date.setText(Utils.sdf2.format(Utils.sdf1.parse(fromDate)));
            ed_to_date.setText(Utils.sdf2.format(Utils.sdf1.parse(toDate)));

            // If the first fetch has not finished yet, the list is still empty and the no-records
            // text stays until onPostExecute replaces it.
            if (projectWorkDTOs.size() == 0) {
                lv_order_collection_detail.setVisibility(View.GONE);
                tv_no_records.setVisibility(View.VISIBLE);
            } else {
                lv_order_collection_detail.setVisibility(View.VISIBLE);
                tv_no_records.setVisibility(View.GONE);
                lv_order_collection_detail.setAdapter(new DetailListAdapter());
                // This is a count of entries, not a weight; onPostExecute overwrites it with
                // total_user_kgs.
                tv_total_orders.setText(projectWorkDTOs.size() + "");
            }

            // onClick has cases only for the two date icons, so a click on tv_total_orders falls
            // through the switch with no action.
            img_from_date.setOnClickListener(this);
            img_to_date.setOnClickListener(this);
            tv_total_orders.setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each resume hides the activity's list button and clears the static
     * MainActivity.buttonClickListener, so no listener left by an earlier screen stays on that
     * shared field.
     */
    @Override
    public void onResume() {
        super.onResume();
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE, "");
        MainActivity.buttonClickListener = null;
    }

    /**
     * The tag set here is what mDateSetListener reads to decide whether the picked date replaces
     * fromDate or toDate, so it must be set before the dialog opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_from_date: {
                tempEdittext = ed_from_date;
                tempEdittext.setTag("from");
                showDatePickerDialog();
            }

            break;

            case R.id.img_to_date: {
                tempEdittext = ed_to_date;
                tempEdittext.setTag("to");
                showDatePickerDialog();
            }
            break;
        }
    }

    /**
     * Opens a modal list over order_summary, one row per product with name, packet kg, quantity
     * and total kg. The header labels are set in code, and the payment-method section of the
     * dialog layout is hidden.
     */
    public void showProductWiseDetail() {
        Log.e("EURO_APP", "Order Summary: " + order_summary.toString());
        final Dialog dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_collection_more_detail);
        dialog.setCanceledOnTouchOutside(true);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_title.setText("ProjectWork Summary");

        TextView tv_title_product_name = (TextView) dialog.findViewById(R.id.tv_title_product_name);
        TextView tv_title_kg = (TextView) dialog.findViewById(R.id.tv_title_kg);
        tv_title_kg.setText("kg.");


        TextView tv_quantity = (TextView) dialog.findViewById(R.id.tv_quantity);
        tv_quantity.setVisibility(View.VISIBLE);
        tv_quantity.setText("Quantity");

        TextView tv_total = (TextView) dialog.findViewById(R.id.tv_total);
        tv_total.setVisibility(View.VISIBLE);
        tv_total.setText("Total kg.");

        View ll_paymenth_method = dialog.findViewById(R.id.llpaymentMethod);
        ll_paymenth_method.setVisibility(View.GONE);
        ListView lst_products = (ListView) dialog.findViewById(R.id.lst_products);
        lst_products.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return order_summary.length();
            }

            @Override
            public JSONObject getItem(int position) {
                // An index out of range or a non-object element returns null, which makes the
                // getString calls in getView throw into their catch.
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
                // Rows are reused through convertView without a holder, so each bind looks up the
                // four text views again.
                if (convertView == null)
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_product_list_row_item, parent, false);
                try {
                    JSONObject jsonData = getItem(position);
                    TextView tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
                    TextView tv_product_kg = (TextView) convertView.findViewById(R.id.tv_product_kg);
                    tv_product_name.setText(jsonData.getString("productname"));
                    tv_product_kg.setText(jsonData.getString("packet_kg"));
                    TextView tv_quantity = (TextView) convertView.findViewById(R.id.tv_quantity);
                    tv_quantity.setVisibility(View.VISIBLE);
                    tv_quantity.setText(jsonData.getString("packet_qty"));
                    TextView tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                    tv_total.setVisibility(View.VISIBLE);
                    tv_total.setText(jsonData.getString("product_kg_total"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return convertView;

            }
        });


        // Close cancels the dialog, as does a touch outside it.
        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        //show dialog
        dialog.show();
    }

    /**
     * Always opens on today's date, not on the date already in the field; the chosen date arrives
     * in mDateSetListener.
     */
    public void showDatePickerDialog() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(parentActivity, mDateSetListener, year, month, day).show();
    }

    //called when a date is picked in the date picker dialog
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // DatePicker months are zero-based, hence the +1. For day 5, month index 2 and year Y, the
        // field shows 5-3-Y and the stored bound becomes Y-3-5. The bound and the field are
        // updated even when the range turns out invalid; only the request is skipped then.
        public void onDateSet(DatePicker view, int year, int month, int day) {
            month = month + 1;
            String date = day + "-" + month + "-" + year;
            tempEdittext.setText(date);
            if (tempEdittext.getTag().equals("from")) {
                fromDate = year + "-" + month + "-" + day;
            } else {
                toDate = year + "-" + month + "-" + day;
            }
            if(user_id == null || user_id.equalsIgnoreCase("0"))
            {
                user_id = String.valueOf(Utils.userInfoDTO.user_id);
            }
            //  Once the date is selected, call the API to load the new records
            JsonObject jsonObject_user = new JsonObject();

            jsonObject_user.addProperty("user_id", user_id);
            jsonObject_user.addProperty("fromdate", fromDate);
            jsonObject_user.addProperty("todate", toDate);

            // When the range is rejected, the list from the last fetch stays on screen.
            if (isSelectedDateValid()) {
                new GetProjectWorkList().execute(String.valueOf(jsonObject_user));
            }
        }
    };

    /**
     * Parses both bounds with Utils.sdf1 and accepts them when from is not after to, so equal
     * dates pass. A from date later than the to date shows a toast and returns false. A null or
     * unparsable bound is caught and also returns false, but shows no toast.
     */
    public boolean isSelectedDateValid() {
        boolean is_valid = false;
        try {

            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();

            String strCurrentDate = fromDate;
            Date newDate = Utils.sdf1.parse(strCurrentDate);
            startDate.setTime(newDate);

            strCurrentDate = toDate;
            newDate = Utils.sdf1.parse(strCurrentDate);
            endDate.setTime(newDate);

            if (startDate.after(endDate)) {
                Toast.makeText(parentActivity, getString(R.string.error_from_date_greater), Toast.LENGTH_LONG).show();
                Log.e("EURO_APP", "inValid dates...");
            } else {
                is_valid = true;
                Log.e("EURO_APP", "Valid dates...");
            }
        } catch (Exception e) { //Catch the parse date exception
            e.printStackTrace();
        }

        return is_valid;
    }

    /**
     * Each execute uses a fresh task with its own list, so overlapping fetches share no entries,
     * and the one that finishes last decides what is shown.
     */
    class GetProjectWorkList extends AsyncTask<String, Void, Void> {

        /**
         * Set only when the reply's data is "1"; onPostExecute reads it only when at least one
         * entry was parsed.
         */
        private String str_total_orders;
        private String str_total_collection;
        private ArrayList<ProjectWorkDTO> fetched = new ArrayList<>();
        /**
         * True when an exception was caught; onPostExecute then shows the connection alert after
         * updating the list.
         */
        private boolean failed;

        /**
         * Pairs with the dismiss in onPostExecute, which also runs after the early returns in
         * doInBackground.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();

        }

        /**
         * Posts params[0] as a UTF-8 JSON body and reads the whole reply as text. Only a reply
         * whose data is the string "1" is parsed. Any other value, or an empty body, leaves
         * fetched empty and failed false, so the no-records text shows without an alert.
         */
        @Override
        protected Void doInBackground(String... params) {
            try {

                // The entries go to this task's own list, which onPostExecute puts in place of the
                // shown ones on the main thread, so a failed call shows the no-records view.

                Log.e("User id report :", user_id + ".....");

                String formated_params = params[0];
                URL url = null;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL("https://www.sales-api.example/api.php?request=getprojectworksummaryreport_postmethod");
                    Log.d("MyTag", "::" + url);
                    Log.d("MyTag", "::" + Arrays.toString(params));

                    //create the connection
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // setDoOutput must come before getOutputStream for the body to be written.
                    urlConnection.setDoOutput(true);


                    //set the request method to POST
                    urlConnection.setRequestMethod("POST");

                    urlConnection.setRequestProperty("Content-Type",
                            "application/json");
                    urlConnection.setRequestProperty("Accept",
                            "application/json");

                    Writer writer = new BufferedWriter(new OutputStreamWriter(
                            urlConnection.getOutputStream(), "UTF-8"));
                    writer.write(formated_params);
                    // Closing the writer ends the body before getInputStream reads the response.
                    // For HTTP error statuses that call throws, and the catch below turns the
                    // throw into failed.
                    writer.close();

                    InputStream inputStream = urlConnection.getInputStream();
                    StringBuffer buffer = new StringBuffer();
                    if (inputStream == null) {
                        return null;
                    }
                    Log.e("EURO_APP", "get summary list Call Response: " + buffer);


                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            inputStream));

                    String response_id = String.valueOf(Utils.userInfoDTO.user_id);

                    String inputLine;
                    // readLine strips line breaks, so each one is added back; the JSON parser
                    // ignores them.
                    while ((inputLine = reader.readLine()) != null)
                        buffer.append(inputLine + "\n");
                    if (buffer.length() == 0) {
                        // Stream was empty. No point in parsing.
                        return null;
                    }
                    String result = buffer.toString();
                    Log.e("Respsne :", result.toString());
                    JSONObject jRoot = new JSONObject(result);
                    // A missing data key throws here and counts as a failure.
                    if (jRoot.getString("data").equals("1")) {
                        JSONObject msg = jRoot.getJSONObject("msg");
                        JSONArray order_details = msg.getJSONArray("order_details");
                        // Build one DTO per project work entry
                        for (int i = 0; i < order_details.length(); i++) {
                            JSONObject jsonOrderData = order_details.getJSONObject(i);

                            ProjectWorkDTO projectWorkDTO = new ProjectWorkDTO();

                            projectWorkDTO.user_id = jsonOrderData.getString("user_id");
                            projectWorkDTO.user_name = jsonOrderData.getString("user_firstname");
                            projectWorkDTO.user_lastname = jsonOrderData.getString("user_lastname");
                            projectWorkDTO.user_type_id = jsonOrderData.getString("user_type_id");
                            projectWorkDTO.user_type = jsonOrderData.getString("user_type_name");
                            projectWorkDTO.dealer_name = jsonOrderData.getString("dealer_name");
                            projectWorkDTO.dealer_id = jsonOrderData.getString("dealer_id");
                            projectWorkDTO.carpenter_name = jsonOrderData.getString("carpenter_name");
                            projectWorkDTO.carpenter_id = jsonOrderData.getString("carpenter_id");
                            projectWorkDTO.total_kgs = jsonOrderData.getString("total_kgs");

                            //   Added order details array
                            projectWorkDTO.order_details = jsonOrderData.getJSONArray("order_details");
                            fetched.add(projectWorkDTO);
                        }

                        // The total kg across all entries, which onPostExecute shows in
                        // tv_total_orders.
                        str_total_orders = msg.getString("total_user_kgs");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    failed = true;
                    return null;
                } finally {
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }

            } catch (Exception e) {
                failed = true;
                return null;
            }
            return null;
        }

        /**
         * Always dismisses the progress bar, even after a failure, then shows either the list or
         * the no-records text based only on the list size, and the failure message after a failure.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            parentActivity.dismissProgressBar();
            // Replacing the contents here on the main thread keeps the list behind
            // DetailListAdapter from changing while the ListView reads it.
            projectWorkDTOs.clear();
            projectWorkDTOs.addAll(fetched);

            if (projectWorkDTOs.size() == 0) {
                lv_order_collection_detail.setVisibility(View.GONE);
                tv_no_records.setVisibility(View.VISIBLE);
            } else {
                lv_order_collection_detail.setVisibility(View.VISIBLE);
                tv_no_records.setVisibility(View.GONE);
                // The new adapter reads projectWorkDTOs directly, so it reflects the entries just
                // copied in.
                lv_order_collection_detail.setAdapter(new DetailListAdapter());
                tv_total_orders.setText(str_total_orders + " kg.");
            }
            if (failed) {
                parentActivity.showAlertMessage(getString(R.string.error_check_internet), 0);
            }
        }
    }

    /**
     * Reads projectWorkDTOs directly rather than a copy, so its count and rows follow whatever
     * that list holds when the ListView asks.
     */
    class DetailListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return projectWorkDTOs.size();
        }

        @Override
        public ProjectWorkDTO getItem(int position) {
            return projectWorkDTOs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // The ViewHolder kept in the row's tag saves the view lookups when a row is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_project_work_list_row_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                viewHolder.tv_carpenter_name = (TextView) convertView.findViewById(R.id.tv_carpenter_name);
                viewHolder.tv_dealer_name = (TextView) convertView.findViewById(R.id.tv_dealer_name);
                viewHolder.tv_order_date = (TextView) convertView.findViewById(R.id.tv_order_date);
                viewHolder.tv_total_product = (TextView) convertView.findViewById(R.id.tv_total_products);
                viewHolder.tv_total_kg = (TextView) convertView.findViewById(R.id.tv_total_kg);
                viewHolder.tv_total_amount = (TextView) convertView.findViewById(R.id.tv_total_amount);
                viewHolder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remarks);
                viewHolder.tvLocation = (TextView) convertView.findViewById(R.id.tvLocation);
                viewHolder.tv_create_date = (TextView) convertView.findViewById(R.id.tv_create_date);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            // These six fields are not filled from a ProjectWorkDTO, so they are hidden on every
            // bind.
            viewHolder.tv_order_date.setVisibility(View.GONE);
            viewHolder.tv_create_date.setVisibility(View.GONE);
            viewHolder.tv_total_product.setVisibility(View.GONE);
            viewHolder.tv_remark.setVisibility(View.GONE);
            viewHolder.tv_total_amount.setVisibility(View.GONE);
            viewHolder.tvLocation.setVisibility(View.GONE);

            final ProjectWorkDTO projectWorkDTO = getItem(position);
            viewHolder.tv_user_name.setText(projectWorkDTO.user_name + "(" + projectWorkDTO.user_type + ")");
            viewHolder.tv_carpenter_name.setText("Carpenter: " + projectWorkDTO.carpenter_name);
            viewHolder.tv_dealer_name.setText("Dealer: " + projectWorkDTO.dealer_name);
            // An empty total_kgs shows as "Total KG: 0"; any other text is shown as given.
            if (projectWorkDTO.total_kgs.equalsIgnoreCase("")) {
                viewHolder.tv_total_kg.setText("Total KG: " + "0");
            } else {
                viewHolder.tv_total_kg.setText("Total KG: " + projectWorkDTO.total_kgs);
            }
            // The listener is set on every bind because rows are recycled. The closure holds this
            // position's DTO, so the dialog shows that row's own order_details.
            ImageButton btn_more = (ImageButton) convertView.findViewById(R.id.iv_more);
            btn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSummaryDetailDialog(projectWorkDTO.order_details);
                }
            });
            return convertView;
        }


        /**
         * Holds one row's view lookups; it is stored in the row's tag when the row is inflated.
         */
        class ViewHolder {
            TextView tv_user_name;
            TextView tv_order_date;
            TextView tv_create_date;
            TextView tv_remark;
            TextView tv_total_amount;
            TextView tv_total_product;
            TextView tv_total_kg;
            TextView tvLocation;
            TextView tv_dealer_name;
            TextView tv_carpenter_name;
        }
    }

    /**
     * Lists one row per element of a DTO's nested order_details: order date, creation date,
     * product_quantity under the total-kg label, and numberofproducts.
     */
    public void showSummaryDetailDialog(JSONArray orderDetails) {
        Log.e("EURO_APP", ":orderDetails: " + orderDetails.toString());
        final Dialog dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_summary_detail);
        dialog.setCanceledOnTouchOutside(true);
        ListView lv_summary_detail = (ListView) dialog.findViewById(R.id.lv_summary_detail);

        lv_summary_detail.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return orderDetails.length();
            }

            @Override
            public JSONObject getItem(int position) {
                // As in the product dialog, a bad element yields null, and the getString calls in
                // getView then throw into their catch.
                try {
                    return orderDetails.getJSONObject(position);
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
                if (convertView == null)
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_summary_details_row_item, parent, false);
                try {
                    JSONObject dto = getItem(position);

                    TextView txt_collection_date = (TextView) convertView.findViewById(R.id.txt_collection_date);
                    txt_collection_date.setText(getString(R.string.prompt_order_date) + ":" + dto.getString("contractor_order_date"));

                    TextView txt_created_date = (TextView) convertView.findViewById(R.id.txt_created_date);
                    txt_created_date.setText(getString(R.string.create_date) + ":" + dto.getString("created_date"));

                    TextView lst_kgcollectionortotal = (TextView) convertView.findViewById(R.id.tv_kg);
                    lst_kgcollectionortotal.setText(getString(R.string.total_kg) + " : " + dto.getString("product_quantity"));
                    // Collection count and amount are not shown here
                    TextView txtCollectionCount = (TextView) convertView.findViewById(R.id.txtCollectionCount);
                    txtCollectionCount.setVisibility(View.GONE);

                    TextView tv_total_amount = (TextView) convertView.findViewById(R.id.tv_total_amount);
                    tv_total_amount.setVisibility(View.GONE);

                    TextView tv_product_qty = (TextView) convertView.findViewById(R.id.tv_product_qty);
                    tv_product_qty.setText(getString(R.string.total_product) + ": " + dto.getString("numberofproducts"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return convertView;

            }
        });


        // Close cancels the dialog; a touch outside does too, as set above.
        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        //show dialog
        dialog.show();
    }
}

/*
 * Shows a date-filtered list of project work entries for one user, fetched with a JSON POST, and
 * lets the user change the date range or open product details. onCreate reads the user and range
 * from the arguments and starts GetProjectWorkList. That task's onPostExecute swaps the fetched
 * entries into projectWorkDTOs on the UI thread and rebinds DetailListAdapter, while its
 * background step also replaces the shared order_summary array. Picking a date through either
 * calendar icon rewrites fromDate or toDate in mDateSetListener and refetches only when
 * isSelectedDateValid passes. Tapping the total opens a dialog over order_summary, and each row's
 * more button opens a dialog over that entry's product array.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own date icons and total text, so onClick dispatches on the
 * view id.
 */
public class FragmentProjectWorkList extends BaseFragment implements View.OnClickListener {
    private ListView lv_order_collection_detail;
    /**
     * fromDate and toDate hold the range in the form Utils.sdf1 parses; the date listener
     * overwrites one of them, and each new request body is built from both.
     */
    private String user_id, fromDate, toDate, user_type_id;
    /**
     * tempEdittext points at whichever date field the last icon tap chose; its tag, from or to,
     * tells mDateSetListener which end of the range to update.
     */
    private EditText ed_from_date, ed_to_date, tempEdittext;
    private ImageView img_from_date, img_to_date;
    private TextView tv_no_records, tv_total_orders;
    /**
     * Replaced as a whole by each fetch whose data is 1 and read by the summary dialog's adapter;
     * it starts empty, so the dialog has no rows before such a response.
     */
    private JSONArray order_summary = new JSONArray();
    /**
     * Only onPostExecute changes the contents, on the UI thread, and DetailListAdapter reads this
     * list directly.
     */
    private ArrayList<ProjectWorkDTO> projectWorkDTOs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required, since a null bundle makes the next line throw. The request
        // starts here, before onCreateView has built the views that onPostExecute later updates.
        Bundle extras = getArguments();
        user_id = extras.getString("user_id");
        user_type_id = extras.getString("user_type_id");
        fromDate = extras.getString("from_date");
        toDate = extras.getString("to_date");
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id", user_id);
        jsonObject.addProperty("fromdate", fromDate);
        jsonObject.addProperty("todate", toDate);
        new GetProjectWorkList().execute(String.valueOf(jsonObject));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_project_work_orders_list, container, false);
        init(rootView);
        return rootView;
    }

    /**
     * Binds the views, shows the range reformatted from sdf1 to sdf2, and mirrors whatever
     * projectWorkDTOs holds at this moment, which matters when the view is rebuilt after a fetch
     * has already filled the list.
     */
    public void init(View view) {
        try {
            tv_total_orders = view.findViewById(R.id.tv_total_orders);
            ed_from_date = view.findViewById(R.id.ed_from_date);
            ed_to_date = view.findViewById(R.id.ed_to_date);
            img_from_date = view.findViewById(R.id.img_from_date);
            img_to_date = view.findViewById(R.id.img_to_date);
            tv_no_records = view.findViewById(R.id.tv_no_records);

            lv_order_collection_detail = view.findViewById(R.id.lv_order_collection_detail);
            // If either date fails to parse, control jumps to the catch, so the list visibility
            // and all three click listeners below are left unset.
            ed_from_date.setText(Utils.sdf2.format(Utils.sdf1.parse(fromDate)));
            ed_to_date.setText(Utils.sdf2.format(Utils.sdf1.parse(toDate)));

            if (projectWorkDTOs.size() == 0) {
                lv_order_collection_detail.setVisibility(View.GONE);
                tv_no_records.setVisibility(View.VISIBLE);
            } else {
                lv_order_collection_detail.setVisibility(View.VISIBLE);
                tv_no_records.setVisibility(View.GONE);
                lv_order_collection_detail.setAdapter(new DetailListAdapter());

                // Here the total shows the entry count, whereas onPostExecute shows the server's
                // kg total with a kg. suffix.
                tv_total_orders.setText("" + projectWorkDTOs.size());
            }

            img_from_date.setOnClickListener(this);
            img_to_date.setOnClickListener(this);
            tv_total_orders.setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // parentActivity comes from BaseFragment; this hides the activity's list button and blanks
        // its text while this screen is resumed.
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE, "");
        MainActivity.buttonClickListener = null;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_from_date:
                // The chosen field and its tag must be set before the picker opens, because the
                // shared mDateSetListener reads both when a date is picked.
                tempEdittext = ed_from_date;
                tempEdittext.setTag("from");
                showDatePickerDialog();
                break;
            case R.id.img_to_date:
                tempEdittext = ed_to_date;
                tempEdittext.setTag("to");
                showDatePickerDialog();
                break;
            case R.id.tv_total_orders:
                showProductWiseDetail();
                break;
        }
    }

    /**
     * Lists order_summary as left by the last response whose data was 1; with no such response the
     * array is empty and the list has no rows.
     */
    public void showProductWiseDetail() {
        Log.e("EURO_APP", "Order Summary: " + order_summary.toString());
        // Reuses the order-details dialog layout, relabelling its headers and hiding the payment
        // method block that this summary does not fill.
        final Dialog dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_collection_more_detail);
        dialog.setCanceledOnTouchOutside(true);

        TextView tv = dialog.findViewById(R.id.tv_title);
        tv.setText("ProjectWork Summary");

        TextView tv_title_product_name = dialog.findViewById(R.id.tv_title_product_name);
        TextView tv_title_kg = dialog.findViewById(R.id.tv_title_kg);
        tv_title_kg.setText("kg.");

        TextView tv_quantity = dialog.findViewById(R.id.tv_quantity);
        tv_quantity.setVisibility(View.VISIBLE);
        tv_quantity.setText("Qty");

        TextView tv_total = dialog.findViewById(R.id.tv_total);
        tv_total.setVisibility(View.VISIBLE);
        tv_total.setText("Total kg.");

        View llpaymentMethod = dialog.findViewById(R.id.llpaymentMethod);
        llpaymentMethod.setVisibility(View.GONE);

        ListView lst_products = dialog.findViewById(R.id.lst_products);
        // The adapter reads the order_summary field on each call, so a fetch that finishes while
        // the dialog is open changes what getCount reports.
        lst_products.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return order_summary.length();
            }

            @Override
            public JSONObject getItem(int position) {
                try {
                    return order_summary.getJSONObject(position);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused when the list passes back a convertView; every field is set
                // again below, but a row whose key lookup throws keeps the text from its earlier
                // use in the fields after the failure.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_product_list_row_item, parent, false);
                }

                try {
                    JSONObject jobject = getItem(position);

                    TextView tv_product_name = convertView.findViewById(R.id.tv_product_name);
                    // The summary rows use the keys productname, packet_kg, packet_qty and
                    // product_kg_total, which differ from the keys read in showDetailDialog for
                    // the same row layout.
                    tv_product_name.setText(jobject.getString("productname"));

                    TextView tv_product_kg = convertView.findViewById(R.id.tv_product_kg);
                    tv_product_kg.setText(jobject.getString("packet_kg"));

                    TextView tv_quantity = convertView.findViewById(R.id.tv_quantity);
                    tv_quantity.setVisibility(View.VISIBLE);
                    tv_quantity.setText(jobject.getString("packet_qty"));

                    TextView tv_total = convertView.findViewById(R.id.tv_total);
                    tv_total.setVisibility(View.VISIBLE);
                    tv_total.setText(jobject.getString("product_kg_total"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return convertView;

            }
        });

        Button btn_close = dialog.findViewById(R.id.btn_close);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Shared by both date icons. DatePicker months are zero-based, so 1 is added; e.g. day 5 with
     * month index 2 shows 5-3-year in the field and stores year-3-5 in the range, both without
     * zero padding.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            monthOfYear = monthOfYear + 1;
            String date = dayOfMonth + "-" + monthOfYear + "-" + year;
            tempEdittext.setText(date);
            // Relies on onClick having set the tag; any tag other than from updates toDate.
            if (tempEdittext.getTag().equals("from")) {
                fromDate = year + "-" + monthOfYear + "-" + dayOfMonth;
            } else {
                toDate = year + "-" + monthOfYear + "-" + dayOfMonth;
            }

            // The body is rebuilt from both range ends, so the end that was not picked keeps its
            // last value.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("user_id", user_id);
            jsonObject.addProperty("fromdate", fromDate);
            jsonObject.addProperty("todate", toDate);

            // The field already shows the new date and fromDate or toDate is already changed even
            // when this check fails; only the fetch is skipped.
            if (isSelectedDateValid()) {
                new GetProjectWorkList().execute(String.valueOf(jsonObject));
            }
        }
    };

    /**
     * Always opens on the current date, not on the date already shown in the chosen field.
     */
    public void showDatePickerDialog() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(parentActivity, mDateSetListener, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Parses both ends with Utils.sdf1 and rejects only a from date strictly after the to date, so
     * both ends on the same day count as valid.
     */
    public boolean isSelectedDateValid() {
        try {

            Calendar fromDate_Calendar = Calendar.getInstance();
            Calendar toDate_Calendar = Calendar.getInstance();

            fromDate_Calendar.setTime(Utils.sdf1.parse(fromDate));
            toDate_Calendar.setTime(Utils.sdf1.parse(toDate));

            if (fromDate_Calendar.after(toDate_Calendar)) {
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
        // Reached when parsing either end throws; the caller then skips the fetch and no toast is
        // shown.
        return false;
    }

    /**
     * Every call site creates a new instance, so fetched, failed and the totals start empty for
     * each request.
     */
    class GetProjectWorkList extends AsyncTask<String, Void, Void> {
        /**
         * Filled only when the response's data is 1; str_total_orders takes the total_kgs value
         * from msg, not an order count.
         */
        private String str_total_collection, str_total_orders;
        private ArrayList<ProjectWorkDTO> fetched = new ArrayList<>();
        /**
         * Set when any step from the user id check through JSON parsing throws; onPostExecute then
         * shows an alert on top of whatever entries were fetched.
         */
        private boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                // The entries go to this task's own list, which onPostExecute puts in place of the
                // shown ones on the UI thread, so a failed or rejected request leaves the list
                // empty and onPostExecute shows the no-records text.
                Log.e("User id report :", user_id + ".....");
                // params[0] was serialized before this runs, so replacing an empty user_id with 0
                // changes only request bodies built later from the field, not this one. A null
                // user_id throws here and lands in the outer catch.
                if (user_id.isEmpty()) {
                    user_id = "0";
                    Log.e("User id :", "empty");
                } else {
                    Log.e("User id :", "Not empty");
                }
                // The inner try lets the finally disconnect whatever connection was opened, even
                // when writing or parsing fails.
                HttpURLConnection urlConnection = null;
                try {
                    String data = params[0];
                    URL url = new URL("https://www.orders-portal.example/api.php?request=getprojectworkreport_postmethod");
                    Log.d("MyTag", "::" + url);
                    Log.d("MyTag", "::" + Arrays.toString(params));
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoOutput(true);
                    // Sends the JSON string given to execute as the raw body, encoded as UTF-8 by
                    // the writer below.
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    Writer writers = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                    writers.write(data);
                    writers.close();
                    // HttpURLConnection throws here for error status codes, which reaches the
                    // catch and marks the task failed.
                    InputStream inputStream = urlConnection.getInputStream();
                    StringBuffer buffer = new StringBuffer();

                    if (inputStream == null)
                        return null;

                    Log.e("EURO_APP", "get summary list Call Response: " + buffer);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                    String line = String.valueOf(Utils.userInfoDTO.user_id);

                    // Joins the response lines with a newline after each; an empty body returns
                    // early with failed still false, so the screen shows no records and no alert.
                    while ((line = reader.readLine()) != null)
                        buffer.append(line + "\n");
                    if (buffer.length() == 0)
                        return null;
                    String strResponse = buffer.toString();

                    Utils.writeToLogFile("Project_work_list", strResponse);

                    Log.e("EURO_APP", "Get ProjectWork List Response: " + strResponse);

                    JSONObject jobject = new JSONObject(strResponse);
                    // Any data value other than 1 leaves fetched empty and order_summary
                    // untouched, so the summary dialog keeps the rows of an earlier response.
                    if (jobject.getString("data").equals("1")) {
                        JSONObject jsonObject = jobject.getJSONObject("msg");
                        // A missing required key in any entry throws; entries added before it stay
                        // in fetched and are shown together with the alert.
                        JSONArray order_details = jsonObject.getJSONArray("order_details");
                        for (int i = 0; i < order_details.length(); i++) {
                            JSONObject jsonObjectRoot = order_details.getJSONObject(i);
                            ProjectWorkDTO projectWorkDTO = new ProjectWorkDTO();
                            projectWorkDTO.leave = jsonObjectRoot.getString("leave");
                            projectWorkDTO.user_type = jsonObjectRoot.getString("User_Type");
                            projectWorkDTO.user_name = jsonObjectRoot.getString("User_name");
                            // carpenter_name is the only key checked with has; the absence of any
                            // other key read here throws.
                            if (jsonObjectRoot.has("carpenter_name"))
                                projectWorkDTO.carpenter_name = jsonObjectRoot.getString("carpenter_name");
                            projectWorkDTO.dealer_name = jsonObjectRoot.getString("dealer_name");
                            projectWorkDTO.order_date = jsonObjectRoot.getString("order_date");
                            projectWorkDTO.total_kgs = jsonObjectRoot.getString("total_kgs");
                            projectWorkDTO.remark = jsonObjectRoot.getString("remark");
                            projectWorkDTO.order_create_date = jsonObjectRoot.getString("order_create_date");
                            projectWorkDTO.amount = jsonObjectRoot.getString("amount");
                            projectWorkDTO.collection_type = jsonObjectRoot.getString("collection_type");
                            projectWorkDTO.location = jsonObjectRoot.getString("address");
                            projectWorkDTO.product_detals = jsonObjectRoot.getJSONArray("productdetail");
                            fetched.add(projectWorkDTO);
                        }
                        // Written from the background thread into the fragment field that the
                        // summary dialog reads.
                        order_summary = jsonObject.getJSONArray("order_summary");
                        str_total_collection = jsonObject.getString("total_collection");
                        str_total_orders = jsonObject.getString("total_kgs");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                } finally {
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }

            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            parentActivity.dismissProgressBar();
            // Replaces rather than appends, so each fetch fully swaps the shown entries, and a new
            // adapter is then bound over the updated list.
            projectWorkDTOs.clear();
            projectWorkDTOs.addAll(fetched);
            if (projectWorkDTOs.size() == 0) {
                lv_order_collection_detail.setVisibility(View.GONE);
                tv_no_records.setVisibility(View.VISIBLE);
            } else {
                lv_order_collection_detail.setVisibility(View.VISIBLE);
                tv_no_records.setVisibility(View.GONE);
                lv_order_collection_detail.setAdapter(new DetailListAdapter());
                // When the list is empty this text is not touched, so it keeps what an earlier
                // response or init put there.
                tv_total_orders.setText(str_total_orders + " kg.");
            }
            // The alert is decided apart from the list, so a partly parsed response shows both its
            // entries and the alert.
            if (failed) {
                parentActivity.showAlertMessage(getString(R.string.error_check_internet), 0);
            }
        }
    }

    /**
     * Reads projectWorkDTOs directly, so the in-place changes made by onPostExecute appear on the
     * next bind.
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
            // New rows cache their text views in a ViewHolder stored as the view's tag; recycled
            // rows take the holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_project_work_list_row_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_user_name = convertView.findViewById(R.id.tv_user_name);
                viewHolder.tv_carpenter_name = convertView.findViewById(R.id.tv_carpenter_name);
                viewHolder.tv_dealer_name = convertView.findViewById(R.id.tv_dealer_name);
                viewHolder.tv_order_date = convertView.findViewById(R.id.tv_order_date);
                viewHolder.tv_total_product = convertView.findViewById(R.id.tv_total_products);
                viewHolder.tv_total_kg = convertView.findViewById(R.id.tv_total_kg);
                viewHolder.tv_total_amount = convertView.findViewById(R.id.tv_total_amount);
                viewHolder.tv_remark = convertView.findViewById(R.id.tv_remarks);
                viewHolder.tvLocation = convertView.findViewById(R.id.tvLocation);
                viewHolder.tv_create_date = convertView.findViewById(R.id.tv_create_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ProjectWorkDTO projectWorkDTO = getItem(position);
            viewHolder.tv_user_name.setText(projectWorkDTO.user_name + "(" + projectWorkDTO.user_type + ")");
            // String concatenation prints null for a field left null instead of throwing.
            viewHolder.tv_carpenter_name.setText("Carpenter: " + projectWorkDTO.carpenter_name);
            viewHolder.tv_dealer_name.setText("Dealer: " + projectWorkDTO.dealer_name);
            viewHolder.tv_order_date.setText("Order Date: " + projectWorkDTO.order_date);
            viewHolder.tv_create_date.setText("Created at: " + projectWorkDTO.order_create_date);
            // The product count is the length of the entry's productdetail array.
            viewHolder.tv_total_product.setText("Total Product: " + projectWorkDTO.product_detals.length());
            viewHolder.tv_total_kg.setText("Total KG: " + projectWorkDTO.total_kgs);
            viewHolder.tv_total_amount.setText("Total Amount: " + projectWorkDTO.amount);
            viewHolder.tv_remark.setText("Remarks: " + projectWorkDTO.remark);
            viewHolder.tvLocation.setText(projectWorkDTO.location);
            viewHolder.tv_total_amount.setVisibility(View.GONE);
            // Looked up on every bind rather than cached, and hidden when the entry has no
            // products, so an empty details dialog cannot be opened from the row.
            ImageButton iv_more = convertView.findViewById(R.id.iv_more);
            if (projectWorkDTO.product_detals.length() == 0)
                iv_more.setVisibility(View.GONE);
            else
                iv_more.setVisibility(View.VISIBLE);
            // A new listener is set on each bind and captures this row's entry, so a recycled row
            // opens the details of the entry it now shows.
            iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetailDialog(projectWorkDTO.product_detals);
                }
            });
            return convertView;
        }

        /**
         * Holds a row's text views so findViewById runs for them only when the row is first
         * inflated.
         */
        class ViewHolder {
            TextView tv_user_name;
            TextView tv_carpenter_name;
            TextView tv_dealer_name;
            TextView tv_order_date;
            TextView tv_create_date;
            TextView tv_total_product;
            TextView tv_total_kg;
            TextView tv_total_amount;
            TextView tv_remark;
            TextView tvLocation;
        }

    }

    /**
     * Shows one entry's productdetail array in the shared details dialog; unlike the summary
     * dialog, it leaves the title and header texts as the layout defines them.
     */
    public void showDetailDialog(final JSONArray orderDetails) {
        Log.e("EURO_APP", ":orderDetails: " + orderDetails.toString());
        final Dialog dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_collection_more_detail);
        dialog.setCanceledOnTouchOutside(true);

        TextView tv_quantity = dialog.findViewById(R.id.tv_quantity);
        tv_quantity.setVisibility(View.VISIBLE);

        TextView tv_total = dialog.findViewById(R.id.tv_total);
        tv_total.setVisibility(View.VISIBLE);

        View llpaymentMethod = dialog.findViewById(R.id.llpaymentMethod);
        llpaymentMethod.setVisibility(View.GONE);

        ListView lst_products = dialog.findViewById(R.id.lst_products);
        lst_products.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return orderDetails.length();
            }

            @Override
            public JSONObject getItem(int position) {
                try {
                    return orderDetails.getJSONObject(position);
                } catch (Exception e) {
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
                    JSONObject jobject = getItem(position);

                    TextView tv_product_name = convertView.findViewById(R.id.tv_product_name);
                    // Detail rows read product_name, product_package and product_qty.
                    tv_product_name.setText(jobject.getString("product_name"));

                    TextView tv_product_kg = convertView.findViewById(R.id.tv_product_kg);
                    tv_product_kg.setText(jobject.getString("product_package"));

                    TextView tv_quantity = convertView.findViewById(R.id.tv_quantity);
                    tv_quantity.setVisibility(View.VISIBLE);
                    tv_quantity.setText(jobject.getString("product_qty"));

                    TextView tv_total = (TextView) convertView.findViewById(R.id.tv_total);
                    tv_total.setVisibility(View.VISIBLE);
                    // The total is package times quantity, both parsed as integers; e.g. package
                    // 25 and qty 4 shows 100. A non-integer value throws NumberFormatException,
                    // which is caught below and leaves the total with its earlier text.
                    tv_total.setText(""+(Integer.parseInt(jobject.getString("product_package")) * Integer.parseInt(jobject.getString("product_qty"))));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return convertView;

            }
        });

        Button btn_close = dialog.findViewById(R.id.btn_close);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}

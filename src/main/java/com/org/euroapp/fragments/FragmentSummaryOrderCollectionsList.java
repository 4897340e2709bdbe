/*
 * Shows one user's orders and collections as a list, with totals, for a date range, and reloads it
 * when the user picks a new start or end date. onCreate reads the user and range from the
 * arguments and posts them as JSON through GetOrdersCollectionsList. That task parses the reply
 * into its own list and, on the main thread, swaps it into orderCollectionDTOs and sets the
 * totals. DetailListAdapter draws that list. The two date icons share tempEdittext with
 * mDateSetListener, which rewrites fromDate or toDate and reloads when isSelectedDateValid passes.
 * Each row's more button opens a dialog over that row's order_details array.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.org.euroapp.R;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.dtos.OrderCollectionDTO;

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

public class FragmentSummaryOrderCollectionsList extends BaseFragment implements View.OnClickListener{
    String dealerID;
    private EditText ed_from_date,ed_to_date;
    private TextView tv_total_orders,tv_total_collections,tv_no_records;
    private ListView lv_order_collection_detail;
    /**
     * Backs DetailListAdapter. Its contents are replaced only in onPostExecute on the main thread,
     * so the adapter never sees a half-built list.
     */
    private ArrayList<OrderCollectionDTO> orderCollectionDTOs = new ArrayList<>();
    /**
     * fromDate and toDate hold the bounds in the format Utils.sdf1 parses. They come from the
     * arguments and are then overwritten by the date picker. Both are sent on every request.
     */
    private String user_id,user_type_id,fromDate,toDate;
    private JSONArray order_summary = new JSONArray();
    private JSONArray collection_summary = new JSONArray();
    TextView txtSearch;

    /**
     * Set from the reply's total_user_kgs and shown with a " kg." suffix once rows have loaded.
     */
    private String str_total_orders = "0";
    private String str_total_collection = "0";
	private int total_product_count = 0;
    /**
     * Set from the reply's total_user_collection and shown after "Rs.".
     */
    private String total_collection_summary = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes arguments were set. from_date and to_date must parse with Utils.sdf1, or init
		// leaves the date fields blank and isSelectedDateValid rejects every later pick.
		Bundle bundle = getArguments();
		user_id = bundle.getString("user_id");
		user_type_id = bundle.getString("user_type_id");
		fromDate = bundle.getString("from_date");
		toDate = bundle.getString("to_date");
		// A null or empty user_id becomes "0", and "0" is then replaced by the logged-in user's
		// id, before the first request body is built from it.
		if (user_id == null || user_id.isEmpty()) {
			user_id = "0";
			Log.e("User id :","empty");
		} else {
			Log.e("User id :","Not empty");
		}
		// Fall back to the logged-in user when no user was passed
		if(user_id.equalsIgnoreCase("0") || user_id==null ) {
			user_id = String.valueOf(Utils.userInfoDTO.user_id);
		}
		
		// The first load starts here, before onCreateView. It can finish before or after the views
		// exist; init and onPostExecute handle these two orders.
		JsonObject params = new JsonObject();
        params.addProperty("user_id", user_id);
        params.addProperty("fromdate",fromDate);
        params.addProperty("todate",toDate);
        // Each call creates a new task, because an AsyncTask instance can run only once.
        new GetOrdersCollectionsList().execute(params.toString());
	}
	
    public FragmentSummaryOrderCollectionsList() {
        
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_collections_list, container, false);
        init(rootView);
        return rootView;
    }

    /**
     * Binds the views, shows both bounds reformatted from Utils.sdf1 to Utils.sdf2, and draws any
     * rows already loaded. A parse failure is caught after the listeners are set, so the rest of
     * init is skipped but the icons still work.
     */
    private void init(View rootView) {
        try {

            txtSearch = (TextView) rootView.findViewById(R.id.txtSearch);
            // txtSearch is hidden but still gets this fragment as listener. onClick has no case
            // for its id, so a click on it would do nothing.
            txtSearch.setVisibility(View.GONE);
            txtSearch.setOnClickListener(FragmentSummaryOrderCollectionsList.this);

            ed_from_date = (EditText) rootView. findViewById(R.id.ed_from_date);
            ed_to_date = (EditText) rootView.findViewById(R.id.ed_to_date);
            tv_total_orders = (TextView) rootView.findViewById(R.id.tv_total_orders);
            tv_total_collections = (TextView) rootView.findViewById(R.id.tv_total_collections);
            tv_no_records = (TextView) rootView.findViewById(R.id.tv_records);

            ImageView img_from_date = (ImageView) rootView.findViewById(R.id.img_from_date);
            ImageView img_to_date = (ImageView) rootView.findViewById(R.id.img_to_date);
            img_from_date.setOnClickListener(this);
            img_to_date.setOnClickListener(this);

            tv_total_orders.setOnClickListener(this);
            tv_total_collections.setOnClickListener(this);
            lv_order_collection_detail = (ListView) rootView.findViewById(R.id.lv_order_collection_detail);

            ed_from_date.setText(Utils.sdf2.format(Utils.sdf1.parse(fromDate)));
            ed_to_date.setText(Utils.sdf2.format(Utils.sdf1.parse(toDate)));

            // Covers the case where the request finished before the view was built. Otherwise the
            // list starts hidden with the empty-state text, and onPostExecute fills it later.
            if (orderCollectionDTOs.size() == 0) {
                lv_order_collection_detail.setVisibility(View.GONE);
                tv_no_records.setVisibility(View.VISIBLE);
            } else {
                lv_order_collection_detail.setVisibility(View.VISIBLE);

                lv_order_collection_detail.setAdapter(new DetailListAdapter());
                tv_total_collections.setText(" Rs. "+total_collection_summary);
                // Unlike onPostExecute, this shows the row count rather than the kg total.
                tv_total_orders.setText("" + orderCollectionDTOs.size());
                tv_no_records.setVisibility(View.GONE);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the activity's shared list button and clears the static click hook each time this
        // screen returns to the front.
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE,"");
        MainActivity.buttonClickListener = null;
    }

    @Override
    public void onClick(View v) {
        // Only the two date icons are handled. Clicks on the total texts fall through with no
        // effect.
        switch (v.getId()){
            case R.id.img_from_date:
                // The tag records which bound is being edited; mDateSetListener reads it when the
                // date is picked.
                tempEdittext = ed_from_date;
                tempEdittext.setTag("from");
                showDatePickerDialog();
                break;
            case R.id.img_to_date:
                tempEdittext = ed_to_date;
                tempEdittext.setTag("to");
                showDatePickerDialog();
                break;
        }
    }
    /**
     * Points at whichever date field was tapped last. Its "from" or "to" tag decides which bound
     * onDateSet rewrites.
     */
    private EditText tempEdittext;
    public void showDatePickerDialog() {

        // The picker always opens on today's date, not on the date already in the field.
        Calendar c = Calendar.getInstance();
        int cyear = c.get(Calendar.YEAR);
        int cmonth = c.get(Calendar.MONTH);
        int cday = c.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(parentActivity, mDateSetListener, cyear, cmonth, cday).show();

    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, so an index of 2 becomes 3. A pick of day 5 then
            // shows as "5-3-<year>" and is stored as "<year>-3-5", without zero padding.
            monthOfYear += 1;
            String date = dayOfMonth+"-"+(monthOfYear)+"-"+year;

            tempEdittext.setText(date);
            // Any tag other than "from" updates the end bound.
            if ((tempEdittext.getTag()).equals("from")) {
                fromDate = year+"-"+monthOfYear+"-"+dayOfMonth;
            }
            else {
                toDate = year+"-"+monthOfYear+"-"+dayOfMonth;
            }

            // Both bounds go in every request, so changing one keeps the other as it was.
            JsonObject params = new JsonObject();
            params.addProperty("user_id", user_id);
            params.addProperty("fromdate", fromDate);
            params.addProperty("todate", toDate);

            // An invalid range shows a toast from isSelectedDateValid, and the list keeps the last
            // loaded rows.
            if (isSelectedDateValid()) {
                new GetOrdersCollectionsList().execute(params.toString());
            }
        }
    };


    /**
     * Posts the JSON range and reads the rows off the main thread into a list of its own.
     * orderCollectionDTOs, which the adapter reads, and the views are touched only in onPreExecute
     * and onPostExecute.
     */
    class GetOrdersCollectionsList extends AsyncTask<String, Void, Void> {
        private ArrayList<OrderCollectionDTO> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before each request and dismissed in onPostExecute, which runs after every
            // attempt.
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
            	Log.e("User id report :", user_id+".....");
                
                HttpURLConnection httpURLConnection = null;
                // The caller passes one prepared JSON body, with user_id, fromdate and todate, as
                // the first argument.
                String postData = params[0];
                String jsonString;
                BufferedReader bufferedReader = null;
                URL url = new URL("https://www.sales-api.example/api.php?request=getsummaryorderreport_postmethod");
                Log.d("MyTag","::"+url);
                Log.d("MyTag","::"+Arrays.toString(params));
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Accept", "application/json");

                // The body is written as UTF-8 and the writer closed before the response is read.
                // Reading the input stream is what completes the POST exchange.
                Writer writer = new BufferedWriter(new OutputStreamWriter(httpURLConnection.getOutputStream(), "UTF-8"));
                writer.write(postData);
                writer.close();
                // For an HTTP error status, HttpURLConnection throws here. The catch below then
                // leaves rows empty, so the empty-state text shows.
                InputStream inputStream = httpURLConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                if (inputStream == null) {
                    return null;
                }
                Log.e("EURO_APP", "get summary list Call Response: " + buffer);
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                String.valueOf(Utils.userInfoDTO.user_id);
                // The reply is read line by line and rejoined with newlines before parsing. An
                // empty reply returns early with no rows.
                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line + "\n");
                }
                if (buffer.length() == 0) {
                    return null;
                }
                jsonString = buffer.toString();
                Utils.writeToLogFile("order_list", jsonString);
               
                Log.e("EURO_APP", "Get Order List Response: " + jsonString.toLowerCase());
                JSONObject jsonObject = new JSONObject(jsonString);
                

                // Rows are parsed only when "data" is the string "1". Any other value leaves rows
                // empty.
                if (jsonObject.getString("data").equals("1")) {
                    JSONObject msg = jsonObject.getJSONObject("msg");
                    JSONArray order_details = msg.getJSONArray("order_details");

                    // getString and getJSONArray throw when a key is missing. The loop then stops,
                    // but rows added before the bad entry stay and are shown.
                    for (int i = 0; i < order_details.length(); i++) {
                        JSONObject jsonObj = order_details.getJSONObject(i);
                        OrderCollectionDTO orderCollectionDTO = new OrderCollectionDTO();
                        orderCollectionDTO.user_id = jsonObj.getString("user_id");
                        orderCollectionDTO.user_name = jsonObj.getString("user_firstname");
                        orderCollectionDTO.user_lastname = jsonObj.getString("user_lastname");
                        orderCollectionDTO.user_type_id = jsonObj.getString("user_type_id");
                        orderCollectionDTO.user_type = jsonObj.getString("user_type_name");
                        orderCollectionDTO.dealer_name = jsonObj.getString("dealer_name");
                        orderCollectionDTO.dealer_id = jsonObj.getString("dealer_id");
                        orderCollectionDTO.amount = jsonObj.getString("total_collection");
                        orderCollectionDTO.total_kgs = jsonObj.getString("total_kgs");

                        // The nested array is kept as raw JSON. showSummaryDetailDialog reads it
                        // later when the row's more button is tapped.
                        orderCollectionDTO.order_details = jsonObj.getJSONArray("order_details");
                        rows.add(orderCollectionDTO);
                    }

                    // These fields are written on the background thread. AsyncTask runs
                    // onPostExecute after doInBackground returns, so the values written here are
                    // seen there.
                    str_total_orders = msg.getString("total_user_kgs");
                    total_collection_summary = msg.getString("total_user_collection");

                    if (str_total_collection.trim().length() == 0) {
                        str_total_collection = "0";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The progress bar is dismissed before the list is updated, on success and failure
            // alike.
            parentActivity.dismissProgressBar();
            // Runs on the main thread after every attempt, including failures, so the progress bar
            // is always dismissed. The rows read replace the list here; a failed or non-success call
            // therefore ends with no rows and the empty-state text.
            orderCollectionDTOs.clear();
            // rows belongs to this task instance, so each load replaces the list instead of adding
            // to it.
            orderCollectionDTOs.addAll(rows);
            if (orderCollectionDTOs.size() == 0) {
                lv_order_collection_detail.setVisibility(View.GONE);
                tv_no_records.setVisibility(View.VISIBLE);
            } else {
                lv_order_collection_detail.setVisibility(View.VISIBLE);
                // A new adapter is set on each load, which redraws the list from the start.
                lv_order_collection_detail.setAdapter(new DetailListAdapter());
                tv_total_collections.setText(" Rs. "+total_collection_summary);
                tv_total_orders.setText(str_total_orders + " kg.");
                tv_no_records.setVisibility(View.GONE);
            }
        }
    }
    /**
     * A read-only view of orderCollectionDTOs, with one row per user and dealer entry. Fields not
     * in this data are hidden on each bind.
     */
    class DetailListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return orderCollectionDTOs.size();
        }

        @Override
        public OrderCollectionDTO getItem(int position) {
            return orderCollectionDTOs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder from the tag, so the findViewById calls run
            // once per inflated row.
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_summary_order_collection_detail_list_row_item, parent, false);
                holder = new ViewHolder();

                holder.txtCollectionCount = (TextView) convertView.findViewById(R.id.txtCollectionCount);
                holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tv_dealer_name = (TextView) convertView.findViewById(R.id.tv_dealer_name);
                holder.tv_order_date = (TextView) convertView.findViewById(R.id.tv_order_date);
                holder.tv_total_product = (TextView) convertView.findViewById(R.id.tv_total_product);
                holder.tv_total_kg = (TextView) convertView.findViewById(R.id.tv_total_kg);
                holder.tv_total_amount = (TextView) convertView.findViewById(R.id.tv_total_amount);
				holder.tv_remarks = (TextView) convertView.findViewById(R.id.tv_remark);
				holder.tvLocation = (TextView) convertView.findViewById(R.id.tvLocation);
                holder.tvOrderType = (TextView) convertView.findViewById(R.id.tvOrderType);
                holder.tv_create_date = (TextView) convertView.findViewById(R.id.tv_create_date);
                

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // These are hidden on every bind, recycled or new, because the summary data has no
            // values for them.
            holder.tv_order_date.setVisibility(View.GONE);
            holder.tv_create_date.setVisibility(View.GONE);
            holder.tv_total_product.setVisibility(View.GONE);
            holder.tvOrderType.setVisibility(View.GONE);

            final OrderCollectionDTO orderCollectionDTO = getItem(position);

            holder.tv_user_name.setText(orderCollectionDTO.user_name+" ("+orderCollectionDTO.user_type+")");
            holder.tv_dealer_name.setText("Dealer: "+orderCollectionDTO.dealer_name);

            holder.tv_total_kg.setText("Total kg: "+orderCollectionDTO.total_kgs);

            // A blank amount is replaced with "0" in the DTO itself, so later binds see "0" as
            // well.
            if (orderCollectionDTO.amount.trim().length() == 0)
                orderCollectionDTO.amount = "0";

            holder.tv_total_amount.setText("Total Amount Rs.: "+orderCollectionDTO.amount);

            // The listener is set again on every bind. A recycled row then opens the details of
            // the item now in it, not the one it first showed.
            ImageButton btn_more = (ImageButton) convertView.findViewById(R.id.iv_more);
            btn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSummaryDetailDialog(orderCollectionDTO.order_details);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tv_user_name,tv_dealer_name,tv_total_product,tv_total_kg,tv_total_amount,tv_order_date;
            TextView tv_create_date,tv_remarks;
            TextView txtCollectionCount;
            TextView tvLocation;
            TextView tvOrderType;
        }
    }
    
    /**
     * Builds a dialog without a title whose list reads straight from the given JSONArray. Touching
     * outside the dialog or pressing close dismisses it.
     */
    public void showSummaryDetailDialog(final JSONArray orderDetails) {
        Log.e("EURO_APP", ":orderDetails: " + orderDetails.toString());
        final Dialog dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_summary_detail);
        dialog.setCanceledOnTouchOutside(true);

        final ListView lv_summary_detail = (ListView) dialog.findViewById(R.id.lv_summary_detail);

        lv_summary_detail.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // One list row per element of orderDetails. An empty array gives an empty dialog.
                return orderDetails.length();
            }

            @Override
            public JSONObject getItem(int position) {
                // Returns null when the element is not a JSON object. getView's catch then skips
                // filling that row.
                JSONObject jsonObject = null;
                try {
                    jsonObject = orderDetails.getJSONObject(position);
                } catch (Exception e) {

                }
                return jsonObject;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled row views are reused without a holder. Each bind looks up the six text
                // views again.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_summary_details_row_item, parent, false);
                }
                try {
                    // The fields are filled in order. A missing key stops at that field, leaving
                    // the later texts as inflated or as a recycled row left them.
                    JSONObject jsonObject = getItem(position);
                    ((TextView) convertView.findViewById(R.id.txt_collection_date)).setText(getString(R.string.prompt_order_date)+":"+jsonObject.getString("collection_date"));
                    ((TextView) convertView.findViewById(R.id.txt_created_date)).setText(getString(R.string.create_date)+":"+jsonObject.getString("created_date"));
                    ((TextView) convertView.findViewById(R.id.tv_kg)).setText(getString(R.string.total_kg) +" : "+ jsonObject.getString("product_qty"));

                    ((TextView) convertView.findViewById(R.id.txtCollectionCount)).setText(jsonObject.getString("collectiontype"));
                    ((TextView) convertView.findViewById(R.id.tv_total_amount)).setText(getString(R.string.total_amount_rs) +" :"+ jsonObject.getString("amount"));
                    ((TextView) convertView.findViewById(R.id.tv_product_qty)).setText(getString(R.string.total_product) +": "+ jsonObject.getString("numberofproducts"));
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return convertView;
            }
        });

        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel dismisses the dialog, the same as touching outside it.
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Returns true when both bounds parse with Utils.sdf1 and the start is not after the end.
     * Equal dates pass, because after is false for them.
     */
    public boolean isSelectedDateValid() {
        try {
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            startDate.setTime(Utils.sdf1.parse(fromDate));
            endDate.setTime(Utils.sdf1.parse(toDate));
            // A start after the end shows the toast and returns false, so no request is sent.
            if (startDate.after(endDate)) {
                Toast.makeText(parentActivity, getString(R.string.error_from_date_greater), Toast.LENGTH_LONG).show();
                Log.e("EURO_APP", "inValid dates...");
                return false;
            } else {
                Log.e("EURO_APP", "Valid dates...");
                return true;
            }
        } catch (Exception e) {
            // A parse failure shows no toast. It falls through to return false, so the reload is
            // silently skipped.
            e.printStackTrace();
        }
        return false;
    }
}

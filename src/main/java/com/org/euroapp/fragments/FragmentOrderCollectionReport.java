/*
 * Loads an order and collection report for a user and date range given in the fragment arguments,
 * by POSTing a JSON body to the backend on a background task. The orders are shown in a list,
 * together with the order count and the collection total. onCreate reads the arguments, builds the
 * request body with Gson and starts GetOrdersCollectionsList. That task refills the shared
 * orderCollectionDTOs list and the total fields, then its onPostExecute shows or hides the list,
 * attaches DetailListAdapter and writes the totals. init repeats that rendering when the view is
 * recreated after the data has loaded, and each row's more button opens a dialog through
 * showDetailDialog.
 */
package com.org.euroapp.fragments;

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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.org.euroapp.R;
import com.org.euroapp.Utility.Utils;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentOrderCollectionReport extends BaseFragment
{
    private TextView tv_total_orders, tv_total_collections;
    private TextView tv_no_records;
    private String user_id,user_type_id,fromDate,toDate;
    /**
     * str_total_collection and str_total_orders are set only when a reply with data "1" is parsed
     * through to its totals.
     */
    private String str_total_collection, str_total_orders;
    /**
     * Filled by the background task and read by DetailListAdapter and both rendering paths.
     */
    private ArrayList<OrderCollectionDTO> orderCollectionDTOs = new ArrayList<OrderCollectionDTO>();
    private ListView lv_order_collection_detail;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments Bundle holding these keys as Strings; a
        // missing key yields null.
        Bundle bundle =  getArguments();
        user_id = bundle.getString("user_id");
        user_type_id = bundle.getString("user_type_id");
        fromDate = bundle.getString("from_date");
        toDate = bundle.getString("to_date");

        // The body uses the keys fromdate and todate, which differ from the bundle keys from_date
        // and to_date.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id",user_id);
        jsonObject.addProperty("fromdate",fromDate);
        jsonObject.addProperty("todate",toDate);

        // String.valueOf gives the JsonObject's JSON text, which the task writes as the request
        // body in params[0].
        new GetOrdersCollectionsList(). execute(String.valueOf(jsonObject));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_order_collection_report, container, false);
        init(view);
        return view;
    }

    private void init(View view)
    {
        try
        {
            tv_total_orders = (TextView) view.findViewById(R.id.tv_total_orders);
            tv_total_collections = (TextView) view.findViewById(R.id.tv_total_collections);
            tv_no_records = (TextView) view.findViewById(R.id.tv_records);
            lv_order_collection_detail = (ListView) view.findViewById(R.id.lv_order_collection_detail);

            // When the fetch has not finished yet, the list stays hidden and the totals stay unset
            // until onPostExecute renders them.
            if(orderCollectionDTOs.size()==0)
            {
                lv_order_collection_detail.setVisibility(View.GONE);
            }
            else
            {
                lv_order_collection_detail.setVisibility(View.VISIBLE);
                lv_order_collection_detail.setAdapter(new DetailListAdapter());
                tv_total_collections.setText(" Rs. " + str_total_collection);
                // The order count shown is the number of parsed entries.
                tv_total_orders.setText("" + orderCollectionDTOs.size());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    class GetOrdersCollectionsList extends AsyncTask<String, Void, Void>
    {
        // Stays true unless the reply is read to the end: no reply, an empty or malformed one.
        private boolean failed = true;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(String... params)
        {
            try
            {
                // Cleared before the request, so a failed run leaves no entries from an earlier
                // run.
                orderCollectionDTOs.clear();

                String url = "https://www.sales-backend.example/api.php?request=getorderreport_postmethod";
                URL urlObj = new URL(url);
                Log.d("MyTag", "::" + urlObj);
                Log.d("MyTag", "::" + Arrays.toString(params));
                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                // setDoOutput(true) is needed to send a request body; the body must be written and
                // closed before getInputStream, which returns the reply or throws IOException for
                // an error status.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");


                // The JSON body is encoded as UTF-8 to match the application/json content type set
                // above.
                Writer os = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));

                os.write(params[0]);
                os.close();


                InputStream inputStream;
                inputStream = conn.getInputStream();
                StringBuffer buffer = new StringBuffer();
                // Both early returns leave failed true, so the user sees the connection alert.
                if (inputStream == null) {
                    return null;
                }
                Log.e("EURO_APP", "get summary list Call Response: " + buffer.toString());
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream));
                String user_name = String.valueOf(Utils.userInfoDTO.user_id);
                String line;
                while ((line = reader.readLine()) != null) {
                    // A newline is added after each line; the JSON parser ignores that whitespace.
                    buffer.append(line + "\n");
                }
                if (buffer.length() == 0) {
                    return null;
                }

                String response = buffer.toString();
                Log.e("EURO_APP", "Get Order List Response: " + response);
                JSONObject jobj = new JSONObject(response);
                // getString throws when "data" is missing, so failed stays true; any value other
                // than "1" still clears failed, giving no alert and an empty, hidden list.
                if (jobj.getString("data").equals("1"))
                {
                    JSONObject msgObject = jobj.getJSONObject("msg");
                    // msg must be an object with an order_details array, and each entry needs
                    // every key read below; a missing one throws, keeps the entries added so far
                    // and leaves failed true.
                    JSONArray resultsArray = msgObject.getJSONArray("order_details");

                    for (int i = 0; i < resultsArray.length(); i++)
                    {
                        JSONObject singleJsonObject = resultsArray.getJSONObject(i);
                        OrderCollectionDTO orderCollectionDTO = new OrderCollectionDTO();
                        orderCollectionDTO.leave = singleJsonObject.getString("leave");
                        orderCollectionDTO.holiday = singleJsonObject.getString("holiday");
                        orderCollectionDTO.user_type =  singleJsonObject.getString("User_Type");
                        orderCollectionDTO.user_name = singleJsonObject.getString("User_name");
                        orderCollectionDTO.dealer_name = singleJsonObject.getString("dealer_name");
                        orderCollectionDTO.order_date = singleJsonObject.getString("order_date");
                        orderCollectionDTO.total_kgs = singleJsonObject.getString("total_kgs");
                        orderCollectionDTO.remarks = singleJsonObject.getString("remark");
                        orderCollectionDTO.order_create_date = singleJsonObject.getString("order_create_date");
                        orderCollectionDTO.amount = singleJsonObject.getString("amount");
                        orderCollectionDTO.collection_type = singleJsonObject.getString("collection_type");
                        // The product array is kept as-is; its length is shown as the product
                        // count, and it is passed to showDetailDialog.
                        orderCollectionDTO.productDetails = singleJsonObject.getJSONArray("productdetail");

                        orderCollectionDTOs.add(orderCollectionDTO);
                    }
                    // The totals are read only after every entry has parsed, so a failure partway
                    // through leaves them unchanged.
                    str_total_collection = msgObject.getString("total_collection");
                    str_total_orders = msgObject.getString("total_kgs");
                }
                // Reached only when the reply was read and parsed without an exception; the empty
                // catch below leaves failed true.
                failed = false;
            }
            catch(Exception e)
            {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            parentActivity.dismissProgressBar();
            // The alert does not stop rendering: any entries parsed before a failure are still
            // listed.
            if (failed)
            {
                parentActivity.showAlertMessage(getString(R.string.error_check_internet), 0);
            }

            // Same rendering as in init, so both the first load and a recreated view show the same
            // state.
            if(orderCollectionDTOs.size()==0)
            {
                lv_order_collection_detail.setVisibility(View.GONE);
            }
            else
            {
                lv_order_collection_detail.setVisibility(View.VISIBLE);
                lv_order_collection_detail.setAdapter(new DetailListAdapter());
                tv_total_collections.setText(" Rs. " + str_total_collection);
                tv_total_orders.setText("" + orderCollectionDTOs.size());
            }
        }
    }

    class DetailListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return orderCollectionDTOs.size();
        }

        @Override
        public OrderCollectionDTO getItem(int position)
        {
            return orderCollectionDTOs.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every item gets id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;

            if(convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.layout_order_collection_detail_list_row_item, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                viewHolder.tv_dealer_name = (TextView) convertView.findViewById(R.id.tv_dealer_name);
                viewHolder.tv_order_date = (TextView) convertView.findViewById(R.id.tv_order_date);
                viewHolder.tv_total_product = (TextView) convertView.findViewById(R.id.tv_total_product);
                viewHolder.tv_total_kg = (TextView) convertView.findViewById(R.id.tv_total_kg);
                viewHolder.tv_total_amount = (TextView) convertView.findViewById(R.id.tv_total_amount);
                viewHolder.tv_remarks = (TextView) convertView.findViewById(R.id.tv_remark);
                viewHolder.tv_create_date = (TextView) convertView.findViewById(R.id.tv_create_date);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // final lets the click listener below use this row's entry.
            final OrderCollectionDTO orderCollectionDTO = getItem(position);
            viewHolder.tv_user_name.setText(orderCollectionDTO.user_name+" ("+orderCollectionDTO.user_type+")");
            viewHolder.tv_dealer_name.setText(orderCollectionDTO.dealer_name);
            viewHolder.tv_order_date.setText("Order Date: " + orderCollectionDTO.order_date);
            viewHolder.tv_create_date.setText("Created at: " + orderCollectionDTO.order_create_date);
            viewHolder.tv_total_product.setText("Total Products: " + orderCollectionDTO.productDetails.length());
            viewHolder.tv_total_kg.setText("Total kg: " + orderCollectionDTO.total_kgs);
            viewHolder.tv_total_amount.setText("Total Amount Rs.: " + orderCollectionDTO.amount);
            viewHolder.tv_remarks.setText("Remarks: " + orderCollectionDTO.remarks);

            // The more button is looked up on each bind and given a new listener, so a recycled
            // row opens the products of the entry it now shows.
            ImageButton ib_more = (ImageButton) convertView.findViewById(R.id.iv_more);
            ib_more.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    showDetailDialog(orderCollectionDTO.productDetails);
                }
            });
            return convertView;
        }
        class ViewHolder
        {
            TextView tv_user_name;
            TextView tv_dealer_name;
            TextView tv_order_date;
            TextView tv_create_date;
            TextView tv_total_product;
            TextView tv_total_kg;
            TextView tv_total_amount;
            TextView tv_remarks;
        }
    }

    /**
     * Opens a title-less dialog over parentActivity using the product-detail layout; touching
     * outside it or pressing its close button cancels it.
     */
    public void showDetailDialog(JSONArray productDetails)
    {
        Log.e("EURO_APP", "productDetails: " +productDetails);
        final Dialog dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_collection_more_detail);
        dialog.setCanceledOnTouchOutside(true);
        Button close = (Button) dialog.findViewById(R.id.btn_close);

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                dialog.cancel();
            }
        });
        dialog.show();
    }
}

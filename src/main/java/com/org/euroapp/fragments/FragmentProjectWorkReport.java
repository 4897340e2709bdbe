/*
 * Shows a list of project-work order rows for one user and date range, fetched from a JSON POST
 * endpoint. onCreate reads the arguments and starts GetProjectWorkList at once, usually before
 * onCreateView has built the view. init renders whatever rows are already present, and
 * onPostExecute renders again once the request ends. The task fills its own list off the UI
 * thread, and onPostExecute swaps those rows into projectWorkDTOs, which DetailListAdapter reads
 * by position. Each row's more button opens the same fixed dialog, which has only a close button.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentProjectWorkReport extends BaseFragment {

    /**
     * Copied from the fragment arguments in onCreate; user_type_id is stored but never put in the
     * request body.
     */
    private String user_id, user_type_id, fromDate, toDate;
    private ListView lv_order_collection_detail;
    /**
     * Shared by the task's onPostExecute, init and the adapter, all of which run on the UI thread.
     */
    private ArrayList<ProjectWorkDTO> projectWorkDTOs = new ArrayList<>();
    /**
     * Set to the number of rows in the list, not to a total read from the response.
     */
    private TextView tv_total_orders;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null or this throws NullPointerException; a missing key yields
        // null, which Gson's addProperty writes as JSON null.
        Bundle bundle = getArguments();
        user_id = bundle.getString("user_id");
        user_type_id = bundle.getString("user_type_id");
        fromDate = bundle.getString("from_date");
        toDate = bundle.getString("to_date");
        // The body keys are fromdate and todate, without the underscore used by the argument keys,
        // e.g. {"user_id":"7","fromdate":…,"todate":…}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id", user_id);
        jsonObject.addProperty("fromdate", fromDate);
        jsonObject.addProperty("todate", toDate);
        // The request starts before the view exists, and onPostExecute writes to the view fields,
        // so onCreateView must have run by the time the task finishes.
        new GetProjectWorkList().execute(String.valueOf(jsonObject));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_projectwork_report, container, false);
        init(view);
        return view;
    }

    /**
     * On first display the task has usually not finished, so the list is empty and hidden; when
     * the view is rebuilt while the fragment lives on, the kept rows are shown again without a new
     * request.
     */
    public void init(View view) {
        tv_total_orders = (TextView) view.findViewById(R.id.tv_total_orders);
        lv_order_collection_detail = (ListView) view.findViewById(R.id.lv_order_collection_detail);
        // Same branch as onPostExecute; when the list is empty the count text is left as it was.
        if (projectWorkDTOs.size() == 0) {
            lv_order_collection_detail.setVisibility(View.GONE);
        } else {
            lv_order_collection_detail.setVisibility(View.VISIBLE);
            lv_order_collection_detail.setAdapter(new DetailListAdapter());
            tv_total_orders.setText("" + projectWorkDTOs.size());
        }
    }

    /**
     * The dialog gets no row data, so every row's more button opens identical content.
     */
    public void showDetailDialog() {
        final Dialog dialog = new Dialog(parentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_order_collection_more_detail);
        // Either a touch outside or the close button ends the dialog, and cancel also dismisses
        // it.
        dialog.setCanceledOnTouchOutside(true);
        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * The result type is Void, so the outcome travels through the fields fetched and failed, which
     * onPostExecute reads after doInBackground returns.
     */
    class GetProjectWorkList extends AsyncTask<String, Void, Void> {

        /**
         * Filled from the response but read nowhere else in this class.
         */
        private String str_total_orders, str_total_collection;
        private ArrayList<ProjectWorkDTO> fetched = new ArrayList<>();
        /**
         * Set by either catch; when true the connectivity alert is shown even if some rows were
         * parsed before the exception.
         */
        private boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with dismissProgressBar in onPostExecute, which also runs after an early
            // return or an exception.
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // The rows go to this task's own list, which onPostExecute puts in place of the
                // old ones on the UI thread, so a repeated run replaces them.
                HttpURLConnection urlConnection = null;
                BufferedReader reader = null;
                // params[0] is the JSON body built in onCreate.
                String project_work_body = params[0];
                try {
                    URL url = new URL("https://www.salesportal.example/api.php?request=getprojectworkreport_postmethod");
                    Log.d("MyTag", "::" + url);
                    Log.d("MyTag", "::" + Arrays.toString(params));

                    urlConnection = (HttpURLConnection) url.openConnection();
                    // setDoOutput must be set before getOutputStream is called, and the body is
                    // sent as a POST.
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");

                    Writer writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                    writer.write(project_work_body);
                    // Closing the writer flushes the body before the response is requested.
                    writer.close();

                    // getInputStream throws IOException for HTTP status 400 and above, which lands
                    // in the catch and sets failed.
                    InputStream inputStream = urlConnection.getInputStream();
                    StringBuffer buffer = new StringBuffer();
                    if (inputStream == null) {
                        // Nothing to do.
                        return null;
                    }
                    Log.e("EURO_APP", "get summary list Call Response: " + buffer);
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    String user_id = String.valueOf(Utils.userInfoDTO.user_id);
                    String line;
                    // Lines are rejoined with newlines, which the JSON parser treats as
                    // whitespace.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }

                    // An empty body returns without setting failed, so onPostExecute clears the
                    // list and shows no alert.
                    if (buffer.length() == 0) {
                        // Stream was empty.  No point in parsing.
                        return null;
                    }

                    String jsonString = buffer.toString();
                    Log.e("EURO_APP", "Get ProjectWork List Response: " + jsonString);

                    JSONObject primary = new JSONObject(jsonString);

                    // Rows are read only when data equals "1" (a numeric 1 also matches, since
                    // getString converts it); any other value leaves fetched empty with no error,
                    // so the list is silently cleared.
                    if (primary.getString("data").equals("1")) {
                        JSONObject secondary = primary.getJSONObject("msg");

                        // Every field read below but carpenter_name uses getString or getJSONArray,
                        // which throw when a key is missing. The catch then ends parsing, but rows
                        // already added stay in the list.
                        JSONArray jsonArray = secondary.getJSONArray("order_details");
                        for (int i = 0, len = jsonArray.length(); i < len; i++) {
                            JSONObject orderDetail = jsonArray.getJSONObject(i);

                            ProjectWorkDTO projectWorkDTO = new ProjectWorkDTO();
                            projectWorkDTO.leave = orderDetail.getString("leave");
                            projectWorkDTO.user_type = orderDetail.getString("User_Type");
                            projectWorkDTO.user_name = orderDetail.getString("User_name");
                            if (orderDetail.has("carpenter_name"))
                                projectWorkDTO.carpenter_name = orderDetail.getString("carpenter_name");
                            projectWorkDTO.dealer_name = orderDetail.getString("dealer_name");
                            projectWorkDTO.order_date = orderDetail.getString("order_date");
                            projectWorkDTO.total_kgs = orderDetail.getString("total_kgs");
                            projectWorkDTO.remark = orderDetail.getString("remark");
                            projectWorkDTO.order_create_date = orderDetail.getString("order_create_date");
                            projectWorkDTO.amount = orderDetail.getString("amount");
                            projectWorkDTO.collection_type = orderDetail.getString("collection_type");
                            // Kept as the raw JSONArray; the adapter uses only its length.
                            projectWorkDTO.product_detals = orderDetail.getJSONArray("productdetail");

                            fetched.add(projectWorkDTO);
                        }

                        str_total_collection = secondary.getString("total_collection");
                        // The msg-level total_kgs is stored in the orders total field.
                        str_total_orders = secondary.getString("total_kgs");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                } finally {
                    // Runs on success, on the early returns and after an exception alike.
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            parentActivity.dismissProgressBar();
            // Clearing before addAll makes each run replace the rows rather than append; after a
            // failure, fetched holds the rows parsed before the exception.
            projectWorkDTOs.clear();
            projectWorkDTOs.addAll(fetched);
            if (projectWorkDTOs.size() == 0) {
                lv_order_collection_detail.setVisibility(View.GONE);
            } else {
                lv_order_collection_detail.setVisibility(View.VISIBLE);
                // A new adapter over the shared list is set each time, so no notifyDataSetChanged
                // call is needed.
                lv_order_collection_detail.setAdapter(new DetailListAdapter());
                tv_total_orders.setText("" + projectWorkDTOs.size());
            }
            if (failed) {
                parentActivity.showAlertMessage(getString(R.string.error_check_internet), 0);
            }
        }
    }

    class DetailListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the live shared list, so that list must change only on the UI thread, followed
            // by a new adapter.
            return projectWorkDTOs.size();
        }

        @Override
        public ProjectWorkDTO getItem(int position) {
            return projectWorkDTOs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids refer to different rows after a reload.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view = convertView;
            // Inflation and view lookups happen once per new row view; recycled views get their
            // holder back from the tag.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_project_work_list_row_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);
                viewHolder.tv_carpenter_name = (TextView) view.findViewById(R.id.tv_carpenter_name);
                viewHolder.tv_dealer_name = (TextView) view.findViewById(R.id.tv_dealer_name);
                viewHolder.tv_order_date = (TextView) view.findViewById(R.id.tv_order_date);
                viewHolder.tv_total_product = (TextView) view.findViewById(R.id.tv_total_products);
                viewHolder.tv_total_kg = (TextView) view.findViewById(R.id.tv_total_kg);
                viewHolder.tv_total_amount = (TextView) view.findViewById(R.id.tv_total_amount);
                viewHolder.tv_remark = (TextView) view.findViewById(R.id.tv_remarks);
                viewHolder.tv_create_date = (TextView) view.findViewById(R.id.tv_create_date);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            ProjectWorkDTO projectWorkDTO = getItem(position);
            // Renders as name(type), e.g. user_name "A" with user_type "B" gives "A(B)".
            viewHolder.tv_user_name.setText(projectWorkDTO.user_name + "(" + projectWorkDTO.user_type + ")");
            viewHolder.tv_carpenter_name.setText("Carpenter: " + projectWorkDTO.carpenter_name);
            viewHolder.tv_dealer_name.setText("Dealer: " + projectWorkDTO.dealer_name);
            viewHolder.tv_order_date.setText("Order Date: " + projectWorkDTO.order_date);
            viewHolder.tv_create_date.setText("Created at: " + projectWorkDTO.order_create_date);

            // Counts the productdetail entries, e.g. an array of 3 gives "Total Product: 3".
            viewHolder.tv_total_product.setText("Total Product: " + projectWorkDTO.product_detals.length());
            viewHolder.tv_total_kg.setText("Total KG: " + projectWorkDTO.total_kgs);
            viewHolder.tv_total_amount.setText("Total Amount: " + projectWorkDTO.amount);

            viewHolder.tv_remark.setText("Remarks: " + projectWorkDTO.remark);
            // Looked up on every bind instead of through the holder; setOnClickListener replaces
            // the previous listener, so recycled views do not collect extra listeners.
            ImageButton iv_more = (ImageButton) view.findViewById(R.id.iv_more);
            iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDetailDialog();
                }
            });
            return view;
        }

        class ViewHolder {
            /**
             * Caches the row's TextViews so findViewById runs only when a row view is inflated.
             */
            TextView tv_user_name, tv_carpenter_name, tv_dealer_name, tv_order_date, tv_total_product, tv_total_kg, tv_total_amount, tv_remark, tv_create_date;
        }
    }

}

/*
 * Fetches the signed-in user's leave records from the backend on a background task and shows them
 * in a list, with the record count above it. onCreate starts GetLeaves, which clears and refills
 * the shared leaveDTOs list off the main thread. GetLeaves.onPostExecute then attaches a fresh
 * LeavesList adapter and writes the count. onCreateView attaches an adapter only when records are
 * already loaded, so a view recreated after the fetch still shows them. onResume sets the host
 * activity's title, hides its list button and clears MainActivity.buttonClickListener.
 */
package com.org.euroapp.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.dtos.LeaveDTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentLeaveSummary extends BaseFragment
{
    private TextView tv_total_leave;
    private ListView lst_leaves;
    /**
     * Written by GetLeaves.doInBackground and read by LeavesList, so it holds the records of the
     * latest fetch for both the task and the adapter.
     */
    private ArrayList<LeaveDTO> leaveDTOs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The fetch starts before any view exists, and onPostExecute later uses lst_leaves and
        // tv_total_leave, which onCreateView assigns.
        new GetLeaves().execute();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_leave_summary, container, false);
        tv_total_leave = (TextView) view.findViewById(R.id.tv_total_leaves);
        lst_leaves = (ListView) view.findViewById(R.id.lv_leaves);

        // An empty list gets no adapter here; GetLeaves.onPostExecute attaches one when the fetch
        // ends.
        if(leaveDTOs.size() > 0)
            lst_leaves.setAdapter(new LeavesList());

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        parentActivity.setViewTitle("Leave Summary");
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE, "");
        // This screen hides the list button and installs no handler of its own, so the static
        // listener is cleared.
        MainActivity.buttonClickListener = null;
    }

    class GetLeaves extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Clearing first means a second run of the task replaces the records instead of
                // appending duplicates.
                leaveDTOs.clear();

                // Both ids go through %d, so they must be integral values; any other type makes
                // format throw, and the catch below handles it.
                String url = String.format("https://www.sales-backend.example/api.php?request=request_leaves&user_id=%1$d&user_type_id=%2$d", Utils.userInfoDTO.user_id ,Utils.userInfoDTO.user_type_id);
                String response = APICall.getResponse(url);
                Log.e("EURO_APP", "Get Leaves Response: " + response);
                JSONObject jobj = new JSONObject(response);
                // Records are read only when "data" is the string "1"; a missing key or any other
                // value leaves the list empty, and the count shows 0.
                if (jobj.has("data"))
                {
                    if (jobj.getString("data").equals("1"))
                    {
                        JSONArray resultsArray = jobj.getJSONArray("msg");
                        for (int i = 0; i < resultsArray.length(); i++)
                        {
                            JSONObject singleJsonObject = resultsArray.getJSONObject(i);
                            LeaveDTO leaveDTO = new LeaveDTO();
                            // getString throws when a key is missing, and that ends the loop in
                            // the catch with the records read so far kept.
                            leaveDTO.leave_id = singleJsonObject.getString("leave_id");
                            leaveDTO.leave_from = singleJsonObject.getString("leave_from");
                            leaveDTO.leave_to = singleJsonObject.getString("leave_to");
                            leaveDTO.leave_remark = singleJsonObject.getString("leave_remark");
                            leaveDTOs.add(leaveDTO);
                        }
                    }
                }
            }
            catch(Exception e)
            {
                // Exceptions are only printed, and onPostExecute still runs and renders whatever
                // the list holds.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            parentActivity.dismissProgressBar();
            lst_leaves.setAdapter(new LeavesList());
            // Appending "" passes a String to setText; a bare int would be taken as a string
            // resource id.
            tv_total_leave.setText(leaveDTOs.size() + "");
        }
    }

    class LeavesList extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return leaveDTOs.size();
        }

        @Override
        public LeaveDTO getItem(int position)
        {
            return leaveDTOs.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // Inflates and looks up the row views only for a new row, then keeps them in a
            // ViewHolder tag so recycled rows skip findViewById.
            if(convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.row_leave_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_leave_date = (TextView) convertView.findViewById(R.id.tv_leave_dates);
                viewHolder.tv_leave_days = (TextView) convertView.findViewById(R.id.tv_days);
                viewHolder.tv_leave_reason = (TextView) convertView.findViewById(R.id.tv_leave_reason);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try
            {
                LeaveDTO leaveDTO = getItem(position);
                // Both dates are parsed with Utils.sdf1 and re-formatted with Utils.sdf2; a parse
                // failure jumps to the catch, and the remaining fields of this row are not set.
                String strFromDate = Utils.sdf2.format(Utils.sdf1.parseObject(leaveDTO.leave_from));
                String strToDate = Utils.sdf2.format(Utils.sdf1.parseObject(leaveDTO.leave_to));

                viewHolder.tv_leave_date.setText(Html.fromHtml(strFromDate + " <b>To:</b> " + strToDate));
                // Whole days between the two dates, rounded so that a daylight-saving change does not cut one off
                int nDays = (int) Math.round((Utils.sdf1.parse(leaveDTO.leave_to).getTime() - Utils.sdf1.parse(leaveDTO.leave_from).getTime()) / 86400000.0) + 1;
                // The count includes both end dates: from and to on the same day gives 0 + 1 = 1,
                // and from the 1st to the 3rd gives 2 + 1 = 3.
                viewHolder.tv_leave_days.setText(Html.fromHtml("<b>Days:</b> " + nDays));
                viewHolder.tv_leave_reason.setText(Html.fromHtml("<b>Leave Reason:</b> " + leaveDTO.leave_remark));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds the three row TextViews that are found once per inflated row.
         */
        class ViewHolder
        {
            TextView tv_leave_date;
            TextView tv_leave_days;
            TextView tv_leave_reason;
        }
    }
}

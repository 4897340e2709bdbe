/*
 * Shows a users screen with a name label, a search box, four report buttons and a list of users.
 * init wires every button to onClick and attaches UserListAdapter to an empty userMapList; each
 * row shows the name, city and state of one map in that list. The adapter reads userMapList
 * directly, so rows appear only after entries are added to that list and the adapter is told the
 * data changed.
 */
package com.org.euroapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.org.euroapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentSubUsers extends BaseFragment implements View.OnClickListener {
    private EditText ed_search;
    private ListView lst_users;
    private TextView tv_name;
    private TextView btn_order;
    private TextView btn_prohect_work;
    private TextView btn_worksheet;
    private TextView btn_leave;

    /**
     * One map per user row, read by the adapter under the keys "name", "city" and "state".
     */
    private ArrayList<HashMap<String,String>> userMapList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        parentActivity.setViewTitle("Users");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rsm_report, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        tv_name = (TextView)view.findViewById(R.id.tv_name);
        tv_name.setText("RSM");
        btn_order = (TextView)view.findViewById(R.id.txt_orders);
        btn_prohect_work = (TextView)view.findViewById(R.id.txt_project_word);
        btn_worksheet = (TextView)view.findViewById(R.id.txt_worksheet);
        btn_leave = (TextView)view.findViewById(R.id.txt_leave);
        ed_search = (EditText)view.findViewById(R.id.ed_search);
        lst_users = (ListView)view.findViewById(R.id.lst_users);
        // The search box uses the same layout field but is hinted for SC users.
        ed_search.setHint("Search SC");

        btn_order.setOnClickListener(this);
        btn_prohect_work.setOnClickListener(this);
        btn_worksheet.setOnClickListener(this);
        btn_leave.setOnClickListener(this);

        userMapList = new ArrayList<>();
        lst_users.setAdapter(new UserListAdapter());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_orders:

                break;
        }
    }

    class UserListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Row count tracks the live list size, so an empty list shows no rows.
            return userMapList.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return userMapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // A recycled row is reused as is; only a new row is inflated.
            if(convertView == null ){
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.users_listview_row_item, viewGroup, false);
            }
            // The three text views are looked up again on every call, including for reused rows.
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tvCity = (TextView) convertView.findViewById(R.id.tv_city);
            TextView tvState = (TextView) convertView.findViewById(R.id.tv_state);

            HashMap<String,String>map = getItem(position);
            tvName.setText(map.get("name"));
            tvCity.setText(map.get("city"));
            tvState.setText(map.get("state"));

            return convertView;
        }
    }
}

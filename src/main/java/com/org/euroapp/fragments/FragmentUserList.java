/*
 * Shows a hard-coded list of ten users, either the ASM set or the SC set, and opens a follow-up
 * screen when a row is tapped. onCreate turns the "type" argument into the int field type (1 or
 * 2). onCreateView then inflates the layout, and init fills userMapList from that type and
 * attaches UserListAdapter, which reads the list to draw each row. A row click uses the same type
 * to pick FragmentASMUsers or FragmentSCReport and hands it to the parent activity. onResume hides
 * the activity's list button and clears the static listener on MainActivity.
 */
package com.org.euroapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.activities.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentUserList extends BaseFragment {
    private ListView lst_users;
    /**
     * Rows for the adapter, each map keyed by "name", "city" and "state". generateDataStructure
     * replaces the whole list, and UserListAdapter reads this field on every call rather than
     * keeping its own reference.
     */
    private ArrayList<HashMap<String,String>> userMapList;

    private Bundle bundle;
    /**
     * 1 selects the ASM list and the ASM click target, 2 the SC ones. Any value other than 1
     * behaves as 2, both in generateDataStructure and in the click handler.
     */
    private int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView in the fragment lifecycle, so type is already fixed when init
        // builds the list from it.
        bundle = getArguments();
        if(bundle != null) {
            // A present bundle must hold a non-null "type" string, because equalsIgnoreCase is
            // called on it directly. Matching ignores case: "asm" or "ASM" gives 1, while "sc" or
            // any other text gives 2.
            if(bundle.getString("type").equalsIgnoreCase("asm")) {
                type = 1;
            } else {
                type = 2;
            }
        } else {
            // With no arguments at all, the fragment falls back to the SC list.
            type = 2;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_asm_sc_list, container, false);
        init(view);
        lst_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                // The target screen depends only on type, and the new fragment gets an empty
                // argument bundle. Both branches use the same tag "USERLIST".
                if(type == 1) {
                    FragmentASMUsers fragment = new FragmentASMUsers();
                    fragment.setArguments(args);
                    parentActivity.replaceFragment(fragment, "USERLIST");
                } else {
                    FragmentSCReport fragment = new FragmentSCReport();
                    fragment.setArguments(args);
                    parentActivity.replaceFragment(fragment, "USERLIST");
                }
            }
        });
        return view;
    }

    private void init(View view) {
        // The list must be filled before the adapter is set, because the adapter's getCount reads
        // userMapList.size() directly and would fail on a null list.
        lst_users = (ListView) view.findViewById(R.id.lv_users);
        generateDataStructure(type);
        lst_users.setAdapter(new UserListAdapter());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the activity's list button is hidden with empty text and
        // MainActivity.buttonClickListener is reset to null. Because that field is static, the
        // reset affects every other place that reads or sets it.
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE, "");
        MainActivity.buttonClickListener = null;
    }

    public void generateDataStructure(int type) {
        // A fresh list is made on each call, so calling this again replaces the rows rather than
        // appending to them. The type parameter shadows the field, so the caller chooses the set
        // explicitly.
        userMapList = new ArrayList<HashMap<String,String>>();
        // Both branches add exactly ten maps with the same sequence of cities and states,
        // differing only in the name prefix ASM or SC. For example, entry 4 is Mumbai, Maharashtra
        // in either set.
        if(type == 1) {
            HashMap<String, String> userMap = new HashMap<String, String>();
            userMap.put("name", "ASM1");
            userMap.put("city", "Ahmedabad");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "ASM2");
            userMap.put("city", "Ahmedabad");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "ASM3");
            userMap.put("city", "Rajkot");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "ASM4");
            userMap.put("city", "Mumbai");
            userMap.put("state", "Maharashtra");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "ASM5");
            userMap.put("city", "Gandhinagar");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "ASM6");
            userMap.put("city", "Nadiad");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "ASM7");
            userMap.put("city", "Surat");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "ASM8");
            userMap.put("city", "Baroda");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "ASM9");
            userMap.put("city", "Valsad");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "ASM10");
            userMap.put("city", "Ahmedabad");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);
        } else {
            HashMap<String, String> userMap = new HashMap<String, String>();
            userMap.put("name", "SC1");
            userMap.put("city", "Ahmedabad");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "SC2");
            userMap.put("city", "Ahmedabad");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "SC3");
            userMap.put("city", "Rajkot");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "SC4");
            userMap.put("city", "Mumbai");
            userMap.put("state", "Maharashtra");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "SC5");
            userMap.put("city", "Gandhinagar");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "SC6");
            userMap.put("city", "Nadiad");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "SC7");
            userMap.put("city", "Surat");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "SC8");
            userMap.put("city", "Baroda");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "SC9");
            userMap.put("city", "Valsad");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);

            userMap = new HashMap<String, String>();
            userMap.put("name", "SC10");
            userMap.put("city", "Ahmedabad");
            userMap.put("state", "Gujarat");
            userMapList.add(userMap);
        }
    }

    /**
     * Declared as an inner class so it can read the enclosing fragment's userMapList; the count
     * and the items come from that field on every call.
     */
    class UserListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userMapList.size();
        }

        @Override
        public HashMap<String,String> getItem(int position) {
            return userMapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view offered back for reuse is kept and only rebound; a new row is inflated
            // only when none is offered.
            if(convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.users_listview_row_item,parent,false);
            }
            // The three text views are looked up on every bind and then filled from the map at
            // this position.
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_city = (TextView) convertView.findViewById(R.id.tv_city);
            TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            HashMap<String,String> userData = getItem(position);
            tv_name.setText(userData.get("name"));
            tv_city.setText(userData.get("city"));
            tv_state.setText(userData.get("state"));
            return convertView;
        }
    }
}

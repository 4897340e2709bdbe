/*
 * Shows the users returned for the logged-in user as a list and opens a detail level when a row is
 * tapped. onCreate starts GetUsers, which fetches JSON in the background using the user_id and
 * user_type_id from Utils.userInfoDTO and builds an RSMUsersDTO for each entry of the msg.asm
 * array. Back on the main thread, GetUsers copies those DTOs into rsmUsersDTOs and installs a
 * fresh UserListAdapter. Until then the list is empty, because init attaches an adapter over the
 * still-empty rsmUsersDTOs. Tapping a row opens FragmentASMUsers with that row's ids and a title
 * built from its user_name.
 */
package com.org.euroapp.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.dtos.RSMUsersDTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRSMUsers extends BaseFragment
{
    private ListView lv_users;
    /**
     * Backing list for every UserListAdapter; it is only rewritten, as a whole, in
     * GetUsers.onPostExecute.
     */
    private ArrayList<RSMUsersDTO> rsmUsersDTOs = new ArrayList<>();
    private EditText ed_search;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The request starts before the view exists; results wait in GetUsers.users until
        // onPostExecute, which uses lv_users from onCreateView.
        new GetUsers().execute();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        parentActivity.setViewTitle("RSM("+ Utils.userInfoDTO.first_name+")-> ASM");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View mView= inflater.inflate(R.layout.fragment_asm_users, container,false);
        init(mView);
        return mView;
    }

    private void init(View mView)
    {
        ed_search=(EditText)mView.findViewById(R.id.ed_search);
        lv_users=(ListView)mView.findViewById(R.id.lv_users);

        lv_users.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Bundle mBundle=new Bundle();
                // getItem reads rsmUsersDTOs by position, so the tapped row maps to the DTO shown
                // there; concatenating with an empty string turns the field into a String for the
                // bundle.
                mBundle.putString("usr_id",""+((UserListAdapter)lv_users.getAdapter()).getItem(position).user_id);
                mBundle.putString("usr_type_id",""+((UserListAdapter)lv_users.getAdapter()).getItem(position).user_type_id);
                mBundle.putString("title","ASM("+((UserListAdapter)lv_users.getAdapter()).getItem(position).user_name+") -> SE");
                FragmentASMUsers mFragmentASMUsers=new FragmentASMUsers();
                mFragmentASMUsers.setArguments(mBundle);
                parentActivity.replaceFragment(mFragmentASMUsers,null);
                parentActivity.setMenuIconAsBack("");
            }

        });
        lv_users.setAdapter(new UserListAdapter());
    }

    class UserListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return rsmUsersDTOs.size();
        }

        @Override
        public RSMUsersDTO getItem(int position) {
            return rsmUsersDTOs.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Row views are inflated and looked up only when the ListView has no recycled row; a
            // recycled row reuses the ViewHolder stored in its tag.
            if(convertView==null)
            {
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.users_listview_row_item,parent,false);
                holder=new ViewHolder();
                holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
                holder.tv_city=(TextView)convertView.findViewById(R.id.tv_city);
                holder.tv_state=(TextView)convertView.findViewById(R.id.tv_state);
                holder.tv_email=(TextView)convertView.findViewById(R.id.tv_email);
                holder.tv_mobile=(TextView)convertView.findViewById(R.id.tv_mobile);
                holder.btn_login=(Button)convertView.findViewById(R.id.btn_login);
                convertView.setTag(holder);
            }
            else
            {
                holder=(ViewHolder)convertView.getTag();
            }

            final RSMUsersDTO mUsersDTO=getItem(position);
            holder.tv_name.setText(mUsersDTO.first_name+" "+mUsersDTO.last_name);
            // An empty mobile number hides the phone line; the VISIBLE branch is needed because a
            // recycled row may have been hidden for an earlier item.
            if(mUsersDTO.mobile.isEmpty())
                holder.tv_mobile.setVisibility(View.GONE);
            else
            {
                holder.tv_mobile.setVisibility(View.VISIBLE);
                holder.tv_mobile.setText("Phone: "+mUsersDTO.mobile);
            }
            holder.tv_email.setText("Email: "+mUsersDTO.email);

            // The login button from the shared row layout is always hidden in this list.
            holder.btn_login.setVisibility(View.GONE);

            return  convertView;
        }

        class ViewHolder
        {
            TextView tv_name,tv_city,
                    tv_state,tv_email,
                    tv_mobile;
            Button btn_login;

        }
    }

    class GetUsers extends AsyncTask<Void,Void,Void>
    {
        /**
         * Results gather here on the worker thread and reach rsmUsersDTOs only in onPostExecute,
         * so the adapter's data changes on the main thread alone.
         */
        ArrayList<RSMUsersDTO> users = new ArrayList<>();
        boolean failed = false;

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
                String url=String.format("https://www.salesportal.example/api.php?request=users&user_id=%1$s&user_type_id=%2$s",
                        Utils.userInfoDTO.user_id,
                        Utils.userInfoDTO.user_type_id);
                String response=APICall.getResponse(url);
                Log.e("EURO_APP","Get Userlist API Response length: "+response.length());
                JSONObject jsonObject=new JSONObject(response);
                // A response whose data is not "1" leaves users empty without setting failed, so
                // the list shows nothing and no alert appears.
                if(jsonObject.has("data") && jsonObject.getString("data").equals("1"))
                {
                    JSONObject msg=jsonObject.getJSONObject("msg");
                    JSONArray asmUsers=msg.getJSONArray("asm");
                    for(int i=0;i < asmUsers.length();i++)
                    {
                        JSONObject mASMObj=asmUsers.getJSONObject(i);
                        RSMUsersDTO mUsersDTO=new RSMUsersDTO();
                        // getString throws if a key is missing; the catch then marks failure, and
                        // entries parsed before the bad one stay in users.
                        mUsersDTO.user_id=mASMObj.getString("user_id");
                        mUsersDTO.user_type_id=mASMObj.getString("user_type_id");
                        mUsersDTO.user_name=mASMObj.getString("user_name");
                        mUsersDTO.user_subtype=mASMObj.getString("user_subtype");
                        mUsersDTO.profile_id=mASMObj.getString("profile_id");
                        mUsersDTO.first_name=mASMObj.getString("first_name");
                        mUsersDTO.last_name=mASMObj.getString("last_name");
                        mUsersDTO.mobile=mASMObj.getString("mobile");
                        mUsersDTO.address=mASMObj.getString("address");
                        mUsersDTO.city_id=mASMObj.getString("city_name");
                        mUsersDTO.state_id=mASMObj.getString("state_name");
                        mUsersDTO.email=mASMObj.getString("user_email");
                        users.add(mUsersDTO);
                    }

                }

            }
            catch(Exception mException)
            {
                mException.printStackTrace();
                // Any network or JSON error lands here; failed makes onPostExecute show the
                // connectivity alert.
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            parentActivity.dismissProgressBar();
            // Clear then addAll replaces the data, and a new adapter is set instead of notifying
            // the old one.
            rsmUsersDTOs.clear();
            rsmUsersDTOs.addAll(users);
            lv_users.setAdapter(new UserListAdapter());
            // The alert comes after the list update, so partial results from a failed parse stay
            // on screen.
            if (failed)
                parentActivity.showAlertMessage(getString(R.string.error_check_internet), 0);
        }
    }
}

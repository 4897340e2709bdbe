/*
 * Shows a list of users fetched for the user id and user type id passed in the fragment's
 * arguments. onCreate reads the arguments, and onCreateView inflates the layout once and starts a
 * GetUsers task. That task fetches and parses the users off the main thread into asmUsersDTOs,
 * then back on the main thread attaches a UserListAdapter reading the same list and reports any
 * failure. The title from the arguments is applied to the host activity each time the fragment
 * resumes.
 */
package com.org.euroapp.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.dtos.AsmUsersDTO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentASMUsers extends BaseFragment {

    private EditText ed_search;
    private ListView lv_users;
    private View mView;
    /**
     * Filled by GetUsers in the background and read by UserListAdapter once the task has finished.
     */
    private ArrayList<AsmUsersDTO> asmUsersDTOs = new ArrayList<>();
    private String user_id = "";
    private String user_type_id = "";
    private String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must carry usr_id, usr_type_id and title; they are read here, before any view
        // exists, because init starts the request that uses the two ids.
        Bundle bundle = getArguments();

        user_id = bundle.getString("usr_id");
        user_type_id = bundle.getString("usr_type_id");
        title = bundle.getString("title");
    }

    @Override
    public void onResume() {
        super.onResume();
        parentActivity.setViewTitle(title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept in mView, so returning to this fragment reuses it and does not
        // fetch the users again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_asm_users, container, false);
            init(mView);
        }
        return mView;
    }

    private void init(View view) {

        ed_search = view.findViewById(R.id.ed_search);
        lv_users = view.findViewById(R.id.lv_users);

        new GetUsers().execute();
    }

    class GetUsers extends AsyncTask<Void, Void, Void> {

        /**
         * Defaults for when the request or parsing throws: resultCode stays -1 and the
         * internet-error text is shown. resultString is read from parentActivity when the task is
         * constructed, so the fragment must be attached by then.
         */
        int resultCode = -1;
        String resultString = parentActivity.getString(R.string.error_check_internet);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            parentActivity.showProgressBar();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Cleared first so a repeated run does not append duplicate users.
                asmUsersDTOs.clear();

                // The ids are inserted through positional format specifiers, user_id first and
                // user_type_id second.
                String webUrl = String.format("https://www.sales-api.example/api.php?request=users&user_id=%1$s&user_type_id=%2$s", user_id, user_type_id);
                String response = APICall.getResponse(webUrl);
                Log.e("EURO_APP", "Get Userlist API Response length: " + response.length());

                JSONObject responseObject = new JSONObject(response);

                // A data value of "1" marks success, with the users under msg.se; any other value
                // becomes resultCode and msg becomes the error text shown later.
                if (responseObject.has("data") && responseObject.getString("data").equals("1")) {
                    JSONArray jsonArray = responseObject.getJSONObject("msg").getJSONArray("se");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        AsmUsersDTO usersDTO = new AsmUsersDTO();
                        usersDTO.user_id = object.getString("user_id");
                        usersDTO.user_type_id = object.getString("user_type_id");
                        usersDTO.user_name = object.getString("user_name");
                        usersDTO.profile_id = object.getString("profile_id");
                        usersDTO.first_name = object.getString("first_name");
                        usersDTO.last_name = object.getString("last_name");
                        usersDTO.mobile = object.getString("mobile");
                        usersDTO.address = object.getString("address");
                        // city_id and state_id receive the name fields; getString throws on a
                        // missing key, which ends parsing with the users read so far kept and
                        // resultCode still -1.
                        usersDTO.city_id = object.getString("city_name");
                        usersDTO.state_id = object.getString("state_name");
                        usersDTO.email = object.getString("user_email");
                        asmUsersDTOs.add(usersDTO);

                    }
                    // Set only after the whole array is parsed, so a failure partway through still
                    // reports an error.
                    resultCode = responseObject.getInt("data");

                } else {
                    resultCode = responseObject.getInt("data");
                    resultString = responseObject.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            parentActivity.dismissProgressBar();

            // The adapter is attached even on failure and shows whatever users were parsed before
            // it.
            lv_users.setAdapter(new UserListAdapter());

            if (resultCode != 1) {
                parentActivity.showAlertMessage(resultString, 1);
            }
        }
    }

    class UserListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return asmUsersDTOs.size();
        }

        @Override
        public AsmUsersDTO getItem(int position) {
            return asmUsersDTOs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            AsmUsersDTO user = getItem(position);

            // Rows are inflated only when no recycled view is given; the ViewHolder stored in the
            // tag saves repeated findViewById calls.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.users_listview_row_item, parent, false);

                holder = new ViewHolder();
                holder.tv_name = convertView.findViewById(R.id.tv_name);
                holder.tv_city = convertView.findViewById(R.id.tv_city);
                holder.tv_state = convertView.findViewById(R.id.tv_state);
                holder.tv_mobile = convertView.findViewById(R.id.tv_mobile);
                holder.tv_email = convertView.findViewById(R.id.tv_email);
                holder.btn_login = convertView.findViewById(R.id.btn_login);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText(user.first_name + " " + user.last_name);


            // Visibility is set in both branches because recycled rows may carry the state of an
            // earlier user.
            if (user.mobile.isEmpty()) {
                holder.tv_mobile.setVisibility(View.GONE);
            } else {
                holder.tv_mobile.setVisibility(View.VISIBLE);
                holder.tv_mobile.setText("Phone: " + user.mobile);
            }

            holder.tv_email.setText("Email: " + user.email);

            // The login button is hidden on every row.
            holder.btn_login.setVisibility(View.GONE);

            return convertView;
        }

        class ViewHolder {
            TextView tv_name, tv_mobile, tv_city, tv_state, tv_email;
            Button btn_login;
        }
    }

}

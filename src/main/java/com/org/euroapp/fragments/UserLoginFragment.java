/*
 * Shows the users the backend returns for the current user's email and lets the session switch to
 * one of them. onCreateView starts GetRsmlistByEmailUsers, whose background step fetches and
 * parses the list into rsmUsersDTOs and then, on the UI thread, either binds it through setAdapter
 * or shows the server's message in txtError. Tapping a row's login button starts GetRsmLogin with
 * that user's id; on a successful reply it replaces the row in table_user_master, rebuilds the
 * static Utils.userInfoDTO and Utils.userType, and sets the login_status preference to 1. Both
 * tasks show the activity's progress bar before their work and dismiss it afterwards.
 */
package com.org.euroapp.fragments;

import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.AppPreferences;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.adapter.GenericAdapter;
import com.org.euroapp.adapter.UserLoginHolder;
import com.org.euroapp.dbhelper.DBQueries;
import com.org.euroapp.dtos.LoginUserDTO;
import com.org.euroapp.dtos.UserInfoDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserLoginFragment extends BaseFragment {

    public DBQueries dbQueries;
    RecyclerView recyclerview;
    /**
     * Filled on the background thread by GetRsmlistByEmailUsers and only handed to the adapter
     * afterwards on the UI thread.
     */
    private List<LoginUserDTO> rsmUsersDTOs;
    TextView txtError;

    public UserLoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbQueries = new DBQueries(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_login, container, false);

        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        txtError = (TextView) view.findViewById(R.id.txtError);
        // A fresh list per view creation, so a recreated view does not append to entries from an
        // earlier fetch.
        rsmUsersDTOs = new ArrayList<>();
        new GetRsmlistByEmailUsers().execute();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        parentActivity.setViewTitle(getResources().getString(R.string.user_login));
    }

    private void setAdapter(List<LoginUserDTO> rsmUsersDTOs) {
        // loadMore is left empty, so the list shows only what the single fetch returned, with no
        // paging.
        GenericAdapter<LoginUserDTO, UserLoginHolder> adapter = new GenericAdapter<LoginUserDTO, UserLoginHolder>(R.layout.users_listview_row_item, UserLoginHolder.class, rsmUsersDTOs) {
            @Override
            public void loadMore() {

            }

            @Override
            public void setViewHolderData(UserLoginHolder holder, final LoginUserDTO data, int position) {
                holder.btn_login.setVisibility(View.VISIBLE);
                holder.tv_state.setVisibility(View.VISIBLE);

                holder.tv_name.setText(data.first_name + " " + data.last_name);
                holder.tv_mobile.setText("Phone: " + data.mobile);
                holder.tv_email.setText("Email: " + data.email);
                holder.tv_state.setText("State:: " + data.state_name);

                // The row's user_id arrives as a String and is parsed to compare with the int id
                // of the logged-in user; a non-numeric id throws NumberFormatException during
                // binding.
                if (Utils.userInfoDTO.user_id == Integer.parseInt(data.user_id)) {
                    holder.btn_login.setBackgroundResource(R.drawable.btn_background_green);
                    holder.btn_login.setText(R.string.active);
                } else {
                    holder.btn_login.setBackgroundResource(R.drawable.btn_backgrount_normal);
                    holder.btn_login.setText(R.string.login);
                }

                // Clearing the listener on the active row matters because holders are reused, so a
                // listener bound for an earlier row would otherwise stay on this button.
                if (Utils.userInfoDTO.user_id != Integer.parseInt(data.user_id)) {
                    holder.btn_login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new GetRsmLogin().execute(data.user_id);
                        }
                    });
                } else {
                    holder.btn_login.setOnClickListener(null);
                }
            }
        };

        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerview.setAdapter(adapter);
    }


    public void clearUserdata() {
        // Called by GetRsmLogin just before it inserts the newly logged-in user's row.
        Utils.dbQueries.deleteRow("table_user_master", null);
    }

    class GetRsmlistByEmailUsers extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String strUrl = String.format("https://www.shop-backend.example/api.php?request=get_rsm_list_by_email&email=%1$s", Uri.encode(Utils.userInfoDTO.user_mail));
                String strRespomse = APICall.getResponse(strUrl);
                // The response carries user passwords, so its body is not logged
                Log.e("EURO_APP", "Get Userlist API Response received");
                JSONObject jsonObjRoot = new JSONObject(strRespomse);
                // Success needs a "data" value of "1"; any other reply takes the else branch,
                // which reads "msg" as a text message instead of an array.
                if (jsonObjRoot.has("data") && jsonObjRoot.getString("data").equals("1")) {
                    JSONArray jsonArray = jsonObjRoot.getJSONArray("msg");
                    // Any missing key throws a JSONException that jumps to the catch below, so
                    // neither UI branch runs and only the progress bar is dismissed.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        LoginUserDTO loginUserDTO = new LoginUserDTO();
                        loginUserDTO.user_id = jsonObject.getString("user_id");
                        loginUserDTO.user_name = jsonObject.getString("user_name");
                        loginUserDTO.user_pass = jsonObject.getString("user_pass");
                        loginUserDTO.first_name = jsonObject.getString("first_name");
                        loginUserDTO.last_name = jsonObject.getString("last_name");
                        loginUserDTO.email = jsonObject.getString("email");
                        loginUserDTO.state_name = jsonObject.getString("state_name");
                        loginUserDTO.mobile = jsonObject.getString("mobile");
                        rsmUsersDTOs.add(loginUserDTO);
                    }

                    // doInBackground runs on a worker thread, so view changes must be posted to
                    // the main thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtError.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                            setAdapter(rsmUsersDTOs);
                        }
                    });
                } else {
                    final String msg = jsonObjRoot.getString("msg");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtError.setVisibility(View.VISIBLE);
                            txtError.setText(msg);
                            recyclerview.setVisibility(View.GONE);
                        }
                    });
                }

            } catch (Exception e) {
                // Network and parse failures are only printed; onPostExecute still runs and hides
                // the progress bar.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            parentActivity.dismissProgressBar();
        }
    }

    class GetRsmLogin extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // The id comes from the tapped row through execute(data.user_id).
                String strUrl = String.format("https://www.shop-backend.example/api.php?request=rsm_login&user_id=%1$s", strings[0]);
                String strRespomse = APICall.getResponse(strUrl);
                Log.e("EURO_APP", "Get Userlist API Response length: " + strRespomse.length());
                JSONObject jsonObjRoot = new JSONObject(strRespomse);
                if (jsonObjRoot.has("data") && jsonObjRoot.getString("data").equals("1")) {
                    // Clear local user table
                    clearUserdata();
                    // A new object replaces the global one so no field of the previous user
                    // survives the switch.
                    Utils.userInfoDTO = new UserInfoDTO();
                    JSONObject jsonObject = jsonObjRoot.getJSONObject("msg");
                    // A failure while building or inserting the database row is only printed, and
                    // the global user state below is still updated.
                    try {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("user_id", jsonObject.getString("user_id"));
                        contentValues.put("user_type_id", jsonObject.getString("user_type_id"));
                        contentValues.put("profile_id", jsonObject.getString("profile_id"));
                        contentValues.put("first_name", jsonObject.getString("first_name"));
                        contentValues.put("last_name", jsonObject.getString("last_name"));
                        contentValues.put("user_email", jsonObject.getString("user_email"));
                        contentValues.put("mobile", jsonObject.getString("mobile"));
                        contentValues.put("address", jsonObject.getString("address"));
                        contentValues.put("user_createdate", jsonObject.getString("user_createdate"));
                        contentValues.put("user_type", jsonObject.getString("user_type"));
                        contentValues.put("user_subtype", jsonObject.getString("user_subtype"));
                        contentValues.put("flag", jsonObject.getString("flag"));

                        Utils.dbQueries.insertIntoDB("table_user_master", contentValues);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Stored lowercased, so for example "Admin" becomes "admin" in both
                    // Utils.userType and the DTO.
                    Utils.userType = jsonObject.getString("user_type").toLowerCase(Locale.getDefault());
                    // Read with getInt here while the database row above stores the same value as
                    // a string; a non-numeric id throws and skips the remaining assignments and
                    // the preference update.
                    Utils.userInfoDTO.user_id = jsonObject.getInt("user_id");
                    Utils.userInfoDTO.user_type_id = jsonObject.getInt("user_type_id");
                    Utils.userInfoDTO.first_name = jsonObject.getString("first_name");
                    Utils.userInfoDTO.last_name = jsonObject.getString("last_name");
                    Utils.userInfoDTO.user_mail = jsonObject.getString("user_email");
                    Utils.userInfoDTO.mobile = jsonObject.getString("mobile");
                    Utils.userInfoDTO.address = jsonObject.getString("address");
                    Utils.userInfoDTO.user_type = jsonObject.getString("user_type").toLowerCase(Locale.getDefault());
                    Utils.userInfoDTO.user_subtype = jsonObject.getString("user_subtype").toLowerCase(Locale.getDefault());
                    // Set only on a successful reply, after the global user state has been filled.
                    AppPreferences.setIntSetting(parentActivity, "login_status", 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs whether the login succeeded, failed or threw, because doInBackground catches
            // every exception; it navigates to item 0 and then has the activity clear and reload
            // its user data.
            parentActivity.onNavigationItemSelected(0);
            parentActivity.dismissProgressBar();
            parentActivity.clearUserdata();
            parentActivity.getUserLoginData();
        }
    }
}

/*
 * Shows a form for username, old password, new password and confirmation, checks it on the main
 * thread, and submits the change through a background task. The click handler tests the fields in
 * order and shows a toast for the first one that fails. Only when all pass does it start
 * CallChangePasswordApi with the logged-in user's id and the two passwords. The task shows the
 * activity's progress bar, posts the passwords, and reads "data" and "msg" from the JSON reply.
 * onPostExecute turns code 0 into an inline error, 1 into a dialog that leaves the screen, and
 * anything else into a connectivity dialog.
 */
package com.org.euroapp.fragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class FragmentChangePassword extends BaseFragment {

    private View mView;
    private EditText mEmailView,ed_old_password,ed_new_password,ed_confirm_password;
    private Button btn_submit;
    private TextView txt_error;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_change_password, container, false);
        mEmailView=(EditText)mView.findViewById(R.id.email);
        ed_old_password=(EditText)mView.findViewById(R.id.old_password);
        ed_new_password=(EditText)mView.findViewById(R.id.new_password);
        ed_confirm_password=(EditText)mView.findViewById(R.id.confirm_password);
        btn_submit=(Button)mView.findViewById(R.id.btn_submin);
        txt_error=(TextView)mView.findViewById(R.id.txt_error);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides an error left over from a previous attempt before the form is checked
                // again.
                txt_error.setVisibility(View.INVISIBLE);
                String strUsername=mEmailView.getText().toString().trim();
                String strOldPwd=ed_old_password.getText().toString().trim();
                String strNewPwd=ed_new_password.getText().toString().trim();
                String strConfirm=ed_confirm_password.getText().toString().trim();
                if(strUsername.length()==0){
                    Utils.showToast(parentActivity ,"Please Enter username");
                }else if(strOldPwd.length()==0){
                    Utils.showToast(parentActivity ,"Please Enter Old Password");
                }else if(strNewPwd.length()==0){
                    Utils.showToast(parentActivity ,"Please Enter New Password");
                }else if(!strNewPwd.equals(strConfirm)){
                    Utils.showToast(parentActivity ,"New Password and Confirm Password are not same");
                }else{
                    // The argument order is fixed: doInBackground reads args[0] as the user id,
                    // args[1] as the new password (sent as "pwd") and args[2] as the old one (sent
                    // as "oldpass").
                    new CallChangePasswordApi().execute(""+Utils.userInfoDTO.user_id,strNewPwd, strOldPwd);
                }
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment comes to the front, so the title and toolbar state are
        // applied again after returning from another screen.
        parentActivity.setViewTitle("Change Password");
        parentActivity.setListButtonVisibilityAndText(View.INVISIBLE, "");
        parentActivity.setMenuIconAsBack("");
        MainActivity.buttonClickListener = null;
    }

    class CallChangePasswordApi extends AsyncTask<String, Void, Void> {

        /**
         * Stays -1 if the request or parsing throws or the reply has no "data" key, and
         * onPostExecute treats that as a connectivity failure.
         */
        int resultCode = -1;
        String resultMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgressBar();
        }

        @Override
        protected Void doInBackground(String... args) {

            try {
                String apiURL = "https://www.orderportal.example/api.php?request=changepassword&user_id=%1$s";
                String apiUrl = String.format(apiURL, args[0]);
                HashMap<String, String> passwords = new HashMap<>();
                passwords.put("pwd", args[1]);
                passwords.put("oldpass", args[2]);
                String responseString = APICall.postURL(apiUrl, passwords);

                JSONObject responseObj = new JSONObject(responseString);
                
                // If "data" is present but "msg" is missing, resultCode is already set when
                // getString throws, so the matching branch runs with an empty message.
                if (responseObj.has("data")) {
                	resultCode = responseObj.getInt("data");
                	resultMessage =responseObj.getString("msg");
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            parentActivity.dismissProgressBar();
            // For a reply such as {"data":0,"msg":"..."}, the message appears under the form and
            // the user stays on the screen to retry.
            if (resultCode == 0) {
            	
				txt_error.setText(resultMessage);
				txt_error.setVisibility(View.VISIBLE);
                
            } else if (resultCode == 1) {
            	txt_error.setVisibility(View.INVISIBLE);
            	showAlertMessage(resultMessage, 1);
            } else {
            	showAlertMessage(getString(R.string.error_check_internet), 0);
            }
        }

        /**
         * The resultCode parameter shadows the task's field; an OK press leaves the screen only
         * when it is 1.
         */
        public void showAlertMessage(String strMessage, int resultCode) {
            final Dialog dialog = new Dialog(parentActivity, R.style.DialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alert_message_dialog);
            // Tapping outside does not close the dialog, so the OK button is the normal way out
            // and always runs the handler below.
            dialog.setCanceledOnTouchOutside(false);

            TextView text_messgae = (TextView) dialog.findViewById(R.id.text_message);
            Button btn_ok = (Button) dialog.findViewById(R.id.confirm_button);

            text_messgae.setText(strMessage);

            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    if (resultCode == 1) {
                        // After a successful change, OK pops this screen off, back to where the
                        // user came from.
                        parentActivity.onBackPressed();
                    }
                }
            });

            dialog.show();
        }
    }

}

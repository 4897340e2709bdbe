/*
 * Lets a user change their password. The submit handler checks the trimmed form fields in a fixed
 * order and, once all pass, starts CallChangePasswordApi with the user id held in
 * Utils.userInfoDTO, the new password and the old one. The task shows the shared progress spinner
 * and posts both passwords to the change-password endpoint off the main thread. It reads the
 * reply's "data" code and "msg". Back on the main thread it hides the spinner and shows the
 * message inline for code 0, in a dialog that leaves the screen for code 1, or a connectivity
 * message otherwise.
 */
package com.org.euroapp.activities;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.customviews.customdialog.ACProgressFlower;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    // UI references.
    private EditText mEmailView, ed_new_password, ed_confirm_password, ed_old_password;
    private Button btn_submit;
    private TextView txt_error;
    /**
     * Progress spinner shared by showProgressBar and dismissProgressBar; null until the first
     * request starts.
     */
    private ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        // Set up the change password form.
        mEmailView = (EditText) findViewById(R.id.email);
        ed_old_password = (EditText) findViewById(R.id.old_password);
        ed_new_password = (EditText) findViewById(R.id.new_password);
        ed_confirm_password = (EditText) findViewById(R.id.confirm_password);
        btn_submit = (Button) findViewById(R.id.btn_submin);
        txt_error = (TextView) findViewById(R.id.txt_error);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset errors.
                txt_error.setVisibility(View.INVISIBLE);

                // All four values are trimmed, so whitespace-only input counts as empty and
                // surrounding spaces are not part of any password; for example " abc " and "abc"
                // in the new and confirm fields compare equal.
                String um = mEmailView.getText().toString().trim();
                String old = ed_old_password.getText().toString().trim();
                String new_pass = ed_new_password.getText().toString().trim();
                String confirm = ed_confirm_password.getText().toString().trim();


                // Checks run in this order and only the first failure is reported, as a toast
                // rather than in txt_error; the username is only checked for being non-empty.
                if (um.length()==0) {
                    Utils.showToast(ChangePasswordActivity.this, "Please Enter username");
                }else if (old.length()==0) {
                    Utils.showToast(ChangePasswordActivity.this, "Please Enter Old Password");
                }else if (new_pass.length()==0) {
                    Utils.showToast(ChangePasswordActivity.this, "Please Enter New Password");
                }else if (!new_pass.equals(confirm)) {
                    Utils.showToast(ChangePasswordActivity.this, "New Password and Confirm Password are not same");
                }else {

                    // Argument order matters: doInBackground reads index 0 as the user id, 1 as
                    // the new password and 2 as the old one.
                    new CallChangePasswordApi().execute("" + Utils.userInfoDTO.user_id, new_pass,old);
                }
        }
        });

    }

    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * Call change Password Api
     */
    class CallChangePasswordApi extends AsyncTask<String, Void, Void> {

        /**
         * Stays -1 when the request throws or the reply has no "data" key, which onPostExecute
         * turns into the connectivity message.
         */
        int resultCode = -1;
        String resultMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected Void doInBackground(String... params) {
            String changePasswordApi = "https://www.sales-api.example/api.php?request=changepassword&user_id=%1$s";
            // %1$s is replaced by the user id, so id 42 gives a URL ending in user_id=42; the
            // passwords travel in the POST body under "pwd" and "oldpass".
            changePasswordApi = String.format(changePasswordApi, params[0]);
            HashMap<String, String> passwords = new HashMap<>();
            passwords.put("pwd", params[1]);
            passwords.put("oldpass", params[2]);

            try {
                String response = APICall.postURL(changePasswordApi, passwords);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("data")) {
                    // resultCode is assigned before "msg" is read, so a reply with "data" but no
                    // "msg" keeps its code and shows an empty message.
                    resultCode = jsonObject.getInt("data");
                    resultMessage = jsonObject.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgressBar();

            if (this.resultCode == 0) {
                txt_error.setText(resultMessage);
                txt_error.setVisibility(View.VISIBLE);
            } else if (this.resultCode == 1) {
                txt_error.setVisibility(View.INVISIBLE);
                showAlertMessage(resultMessage, 1);
            } else {
                showAlertMessage(getString(R.string.error_check_internet), 0);
            }
        }

        public void showAlertMessage(String strMessage, final int type) {
            // This local dialog shadows the progress-spinner field, so cancelling it leaves the
            // spinner alone.
            final Dialog dialog = new Dialog(ChangePasswordActivity.this, R.style.DialogTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alert_message_dialog);
            dialog.setCanceledOnTouchOutside(false);

            TextView txtMessage = (TextView) dialog.findViewById(R.id.text_message);
            Button btnConfirm = (Button) dialog.findViewById(R.id.confirm_button);

            txtMessage.setText(strMessage);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    // Only the success dialog (type 1) leaves the screen once confirmed; the other
                    // types just close the dialog.
                    if (type == 1) {
                        onBackPressed();
                    }
                }
            });
            dialog.show();
        }

    }

    /* Progress bar */
    public void showProgressBar() {
        // Dismissing first keeps a repeated submit from stacking a second spinner over one still
        // showing.
        this.dismissProgressBar(); // dismiss if any shown

        dialog = new ACProgressFlower.Builder(this)
                .direction(100)
                .themeColor(Color.WHITE)
                .bgColor(this.getResources().getColor(R.color.colorPrimary))
                .bgAlpha(0.5f)
                .fadeColor(Color.DKGRAY).build();
        // Set cancelable false for when the user clicks on the outside the Dialog Box
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismissProgressBar() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

/*
 * Sends a password-reset request for a username. The submit handler starts CallForgotPasswordApi
 * only when the trimmed field is non-empty; otherwise it shows an inline prompt. The task shows
 * the shared spinner, sends the URL-encoded username as a query parameter of a GET request, and
 * reads "data" and "msg" from the JSON reply. Back on the main thread, code 0 shows the message
 * inline, code 1 shows it in a dialog that leaves the screen on confirm, and anything else gives
 * the connectivity message; txt_login simply closes this screen.
 */
package com.org.euroapp.activities;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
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
import com.org.euroapp.customviews.customdialog.ACProgressFlower;

import org.json.JSONObject;

public class ForgetPasswordActivity extends AppCompatActivity {

    // UI references.
    private EditText mEmailView;
    private Button email_sign_in_button;
    private TextView txt_error ,txt_login;
    /**
     * Progress spinner shared by showProgressBar and dismissProgressBar; null until the first
     * request starts.
     */
    private ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_password);

        // Set up the forget password form.
        mEmailView = (EditText) findViewById(R.id.email);
        txt_error = (TextView) findViewById(R.id.txt_error);
        txt_login  = (TextView) findViewById(R.id.txt_login);
        email_sign_in_button = (Button)findViewById(R.id.email_sign_in_button);
        email_sign_in_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Reset errors.
                txt_error.setVisibility(View.INVISIBLE);
                String um = mEmailView.getText().toString().trim();
                // Same trimmed value as um, so input of only spaces takes the error branch rather
                // than the request.
                if(!mEmailView.getText().toString().trim().isEmpty())
                {
                    new CallForgotPasswordApi().execute(um);
                }
                else
                {
                    txt_error.setVisibility(View.VISIBLE);
                    txt_error.setText("Please enter username.");
                }
            }
        });
        txt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing pops this screen off the back stack instead of starting a new one.
                finish();
            }
        });
    }

    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * Call forget  Password Api
     */
    class CallForgotPasswordApi extends AsyncTask<String, Void, Void> {

        /**
         * Stays -1 when the request throws, the reply is not JSON or it lacks "data", which leads
         * to the connectivity message.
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
            String forgotPasswordUrl = "https://www.sales-api.example/api.php?request=forgotpassword&user_email=%1$s";
            forgotPasswordUrl = String.format(forgotPasswordUrl, Uri.encode(params[0]));

            try {
                String response = APICall.getResponse(forgotPasswordUrl);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("data")) {
                    // A reply with "data" but no "msg" keeps its code, since resultCode is set
                    // first, and shows an empty message.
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
                showAlertMessage(resultMessage,1);
            } else {
                showAlertMessage(getString(R.string.error_check_internet),0);
            }
        }
        public void showAlertMessage(String strMessage, final int type) {
            // The local dialog shadows the progress-spinner field; it is captured by the button
            // listener and cancelled there.
            final Dialog dialog = new Dialog(ForgetPasswordActivity.this, R.style.DialogTheme);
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
                    // Only the success dialog closes the screen too, returning to the caller after
                    // the user confirms.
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
        // Dismissing first keeps a second tap from leaving an earlier spinner on screen.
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

/*
 * Signs a user in and routes them onward. onCreate starts crash reporting and, when the stored
 * user-status preference is 1, jumps straight to MainActivity. Otherwise the button or the
 * keyboard action runs attemptLogin, which checks the fields and starts UserLoginTask. The task
 * posts the credentials together with the device type and push token and parses the reply as JSON.
 * On a "data" of "1" it stores the user in table_user_master and in the shared Utils fields, then
 * opens either ChangePasswordActivity or MainActivity. Other replies show the server's message,
 * and a failed request shows the connectivity message.
 */
package com.org.euroapp.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.org.euroapp.R;
import com.org.euroapp.Utility.APICall;
import com.org.euroapp.Utility.AppPreferences;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.dtos.UserInfoDTO;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    // UI references.
    private EditText mEmailView, mPasswordView;
    private ProgressDialog mProgressView;
    private TextView txt_error, txt_forget_password;
    UserLoginTask mAuthTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the logged-in check so crash reporting is set up on both the redirect path
        // and the form path.
        Fabric.with(this, new Crashlytics());
        // A stored status of 1 skips the form entirely; the return stops onCreate before
        // setContentView, since the activity is already finishing. The fallback 0 applies when the
        // preference was never written.
        if (AppPreferences.getInt(this, AppPreferences.PREF_KEY_USER_STATUS, 0) == 1) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);

        txt_error = (TextView) findViewById(R.id.txt_error);
        txt_forget_password = (TextView) findViewById(R.id.txt_forget_password);

        // Set up the login form.
        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the custom action id R.id.login or IME_NULL, as sent for the Enter key,
                // submits the form; returning true consumes the event, while other actions fall
                // through to default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mProgressView = new ProgressDialog(LoginActivity.this, android.R.style.Widget_Material_ProgressBar_Small);


        txt_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));

            }
        });

    }

    public void forceCrash(View view) {

        // Always throws, so whichever caller invokes it ends on an uncaught RuntimeException.
        throw new RuntimeException("This is a crash");

    }


    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);
        txt_error.setVisibility(View.INVISIBLE);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        boolean cancel = false;

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            txt_error.setVisibility(View.VISIBLE);
            txt_error.setText(getString(R.string.error_invalid_password));
            cancel = true;
        }

        // Check that a user name was entered.
        if (TextUtils.isEmpty(email)) {
            txt_error.setVisibility(View.VISIBLE);
            txt_error.setText(getString(R.string.error_field_required));
            cancel = true;
        }

        if (cancel == false) {
            // perform the user login attempt.
            mAuthTask = new UserLoginTask(email, password);
            mAuthTask.execute((Void) null);


        }
    }

    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        return password.length() >= 1;
    }

   /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private JSONObject responseObject;
        private ProgressDialog pd;
        private final String mEmail;
        private final String mPassword;
        private String loginUrl = "https://www.sales-api.example/api.php?request=login";
        private String response = "";


        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled, so the user waits until onPostExecute or onCancelled
            // dismisses it.
            pd = new ProgressDialog(LoginActivity.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                HashMap<String, String> credentials = new HashMap<>();
                credentials.put("user_name", mEmail);
                credentials.put("pwd", mPassword);
                credentials.put("device_type", "android");
                // Along with the credentials the server receives the platform name and the stored
                // push token under device_token.
                credentials.put("device_token", AppPreferences.getPushToken(LoginActivity.this));
                response = APICall.postURL(loginUrl, credentials);
                Log.e(LoginActivity.class.getName(), "Login Response length: " + response.length());
                // A reply that is not a JSON object throws here and, like a network failure,
                // yields false; true therefore means the reply parsed, not that the login
                // succeeded.
                responseObject = new JSONObject(response);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            mAuthTask = null;
            pd.dismiss();

            if (success) {
                try {
                    // "data" is read as a string, so a numeric 1 and a string "1" both match here,
                    // while any other value takes the failure branch.
                    if (responseObject.getString("data").equals("1")) {
                        // successfully logged in
                        try {
                            Utils.userInfoDTO = new UserInfoDTO();
                            JSONObject msg = responseObject.getJSONObject("msg");
                            try {
                                ContentValues pcontent = new ContentValues();
                                // Each value is read as a string and stored under the same column
                                // name; a missing key or a failed insert is only printed, and the
                                // in-memory setup below still runs.
                                pcontent.put("user_id", msg.getString("user_id"));
                                pcontent.put("user_type_id", msg.getString("user_type_id"));
                                pcontent.put("profile_id", msg.getString("profile_id"));
                                pcontent.put("first_name", msg.getString("first_name"));
                                pcontent.put("last_name", msg.getString("last_name"));
                                pcontent.put("user_email", msg.getString("user_email"));
                                pcontent.put("mobile", msg.getString("mobile"));
                                pcontent.put("address", msg.getString("address"));
                                pcontent.put("user_createdate", msg.getString("user_createdate"));
                                pcontent.put("user_type", msg.getString("user_type"));
                                pcontent.put("user_subtype", msg.getString("user_subtype"));
                                pcontent.put("flag", msg.getString("flag"));

                                Utils.dbQueries.insertIntoDB("table_user_master", pcontent);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // remember the logged in user type
                            Utils.userType = msg.getString("user_type").toLowerCase(Locale.getDefault());

                            // getInt also accepts numeric strings, so "42" becomes 42; a
                            // non-numeric id throws into the outer catch and the user stays on
                            // this screen.
                            Utils.userInfoDTO.user_id = msg.getInt("user_id");
                            Utils.userInfoDTO.user_type_id = msg.getInt("user_type_id");
                            Utils.userInfoDTO.first_name = msg.getString("first_name");
                            Utils.userInfoDTO.last_name = msg.getString("last_name");
                            Utils.userInfoDTO.user_mail = msg.getString("user_email");
                            Utils.userInfoDTO.mobile = msg.getString("mobile");
                            Utils.userInfoDTO.address = msg.getString("address");
                            // The type and subtype are lowercased with the device locale, matching
                            // the copy kept in Utils.userType.
                            Utils.userInfoDTO.user_type = msg.getString("user_type").toLowerCase(Locale.getDefault());
                            Utils.userInfoDTO.user_subtype = msg.getString("user_subtype").toLowerCase(Locale.getDefault());

                            // A flag of "true" in any letter case sends the user to change the
                            // password; in that branch login_status is not written and this screen
                            // is not finished, so it is still there on return.
                            if (msg.getString("flag").equalsIgnoreCase("true")) {
                                startActivity(new Intent(LoginActivity.this, ChangePasswordActivity.class));

                            } else {
                                // Persists the logged-in state under the "login_status" key before
                                // opening the main screen and closing this one.
                                AppPreferences.setIntSetting(LoginActivity.this, "login_status", 1);
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                LoginActivity.this.finish();

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // login failed
                        txt_error.setVisibility(View.VISIBLE);
                        // On a refusal "msg" holds the reason as text; if it is missing, the
                        // JSONException is caught below and the now visible txt_error keeps its
                        // previous content.
                        txt_error.setText(responseObject.getString("msg"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                txt_error.setVisibility(View.VISIBLE);
                txt_error.setText(getString(R.string.error_check_internet));
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the task slot and dismisses the dialog opened in onPreExecute, as
            // onPostExecute does.
            mAuthTask = null;
            pd.dismiss();
        }
    }
}

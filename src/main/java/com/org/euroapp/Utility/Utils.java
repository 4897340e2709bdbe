package com.org.euroapp.Utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.org.euroapp.EuroApplication;
import com.org.euroapp.activities.NotificationActivity;
import com.org.euroapp.dbhelper.DBQueries;
import com.org.euroapp.dtos.UserInfoDTO;
import com.org.euroapp.dtos.UsersDTO;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    public static UserInfoDTO userInfoDTO;
    public static String userType;

    /**
     * Made when Utils is first used; the Application has been created before any activity runs.
     */
    public static DBQueries dbQueries = new DBQueries(EuroApplication.getInstance());

    /** Server form; also parses the pickers' unpadded year-month-day strings. */
    public static SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
    /** Display form. */
    public static SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");

    /** ASMs of the logged-in RSM. */
    public static ArrayList<UsersDTO> asmUsersDTOs = new ArrayList<>();
    /** SEs of the logged-in ASM, or of each ASM of the logged-in RSM (parent_id = the ASM's user_id). */
    public static ArrayList<UsersDTO> seUsersDTOs = new ArrayList<>();

    private static final String LOG_FILE_NAME = "euroapp_log.txt";

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills "from" with the first day of the current month and "to" with today, in sdf1 form.
     */
    public static void getDates(HashMap<String, String> datesMap) {
        Calendar calendar = Calendar.getInstance();
        datesMap.put("to", sdf1.format(calendar.getTime()));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        datesMap.put("from", sdf1.format(calendar.getTime()));
    }

    /**
     * Appends a dated entry to the log file in the app's files folder. Failures are only logged.
     */
    public static void writeToLogFile(String name, String text) {
        try {
            File logFile = new File(EuroApplication.getInstance().getFilesDir(), LOG_FILE_NAME);
            FileWriter writer = new FileWriter(logFile, true);
            writer.write(new Date() + " " + name + ": " + text + "\n");
            writer.close();
        } catch (Exception e) {
            Log.e("EURO_APP", "writeToLogFile failed: " + e.getMessage());
        }
    }

    /**
     * Schedules the reminder for tomorrow at 10:00; it opens NotificationActivity.
     */
    public static void setAlarmForNextDay(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Intent intent = new Intent(context, NotificationActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    /**
     * The users request for one user: its msg (ASMs in "asm", SEs in "se"), or null when refused.
     */
    private static JSONObject fetchUsers(String userId, String userTypeId) throws Exception {
        String url = String.format("https://www.sales-api.example/api.php?request=users&user_id=%1$s&user_type_id=%2$s", userId, userTypeId);
        String response = APICall.getResponse(url);
        Log.e("EURO_APP", "Get users API Response length: " + response.length());
        JSONObject jsonObject = new JSONObject(response);
        return jsonObject.has("data") && jsonObject.getString("data").equals("1") ? jsonObject.getJSONObject("msg") : null;
    }

    /**
     * Reads the SEs of one user from the users request; each gets parent_id = parentId.
     */
    private static ArrayList<UsersDTO> fetchSEUsers(String userId, String userTypeId, String parentId) throws Exception {
        ArrayList<UsersDTO> users = new ArrayList<>();
        JSONObject msg = fetchUsers(userId, userTypeId);
        if (msg != null) {
            JSONArray seUsers = msg.getJSONArray("se");
            for (int i = 0; i < seUsers.length(); i++) {
                UsersDTO usersDTO = readUser(seUsers.getJSONObject(i));
                usersDTO.parent_id = parentId;
                users.add(usersDTO);
            }
        }
        return users;
    }

    private static UsersDTO readUser(JSONObject object) throws Exception {
        UsersDTO usersDTO = new UsersDTO();
        usersDTO.user_id = object.getString("user_id");
        usersDTO.user_type_id = object.getString("user_type_id");
        usersDTO.user_name = object.getString("user_name");
        usersDTO.profile_id = object.getString("profile_id");
        usersDTO.first_name = object.getString("first_name");
        usersDTO.last_name = object.getString("last_name");
        usersDTO.mobile = object.getString("mobile");
        usersDTO.address = object.getString("address");
        usersDTO.city_id = object.getString("city_name");
        usersDTO.state_id = object.getString("state_name");
        return usersDTO;
    }

    /**
     * For the logged-in RSM: its ASMs into asmUsersDTOs, then each ASM's SEs into seUsersDTOs.
     * The lists are filled on the main thread, in onPostExecute.
     */
    public static class GetASMUsers extends AsyncTask<Void, Void, Void> {

        private ArrayList<UsersDTO> asmUsers = new ArrayList<>();
        private ArrayList<UsersDTO> seUsers = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                JSONObject msg = fetchUsers("" + userInfoDTO.user_id, "" + userInfoDTO.user_type_id);
                if (msg != null) {
                    JSONArray asmArray = msg.getJSONArray("asm");
                    for (int i = 0; i < asmArray.length(); i++) {
                        asmUsers.add(readUser(asmArray.getJSONObject(i)));
                    }
                }
                for (UsersDTO asm : asmUsers) {
                    seUsers.addAll(fetchSEUsers(asm.user_id, asm.user_type_id, asm.user_id));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            asmUsersDTOs.clear();
            asmUsersDTOs.addAll(asmUsers);
            seUsersDTOs.clear();
            seUsersDTOs.addAll(seUsers);
        }
    }

    /**
     * Executed with (user_id, user_type_id): that user's SEs into seUsersDTOs, parent_id = user_id.
     */
    public static class GetSEUsers extends AsyncTask<String, Void, Void> {

        private ArrayList<UsersDTO> seUsers = new ArrayList<>();

        @Override
        protected Void doInBackground(String... params) {
            try {
                seUsers.addAll(fetchSEUsers(params[0], params[1], params[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            seUsersDTOs.addAll(seUsers);
        }
    }
}

/*
 * Drives the app's account flows end to end against StubServer: login, refused login, forgotten
 * password, first-login and profile password changes, sync of master data and user lists, profile
 * roles, logout, and the next-day reminder. Each test starts from LoginActivity, or from an
 * activity built from the intent another one started. AppTest's waitUntil runs the main looper
 * until the server's answer shows on screen. Checks then look both at the screen and at what
 * reached StubServer.store() or the local database behind Utils.dbQueries. Expected ids, roles,
 * parents and counts all come from the seed that StubServer.reset() restores before each test.
 */
package com.org.euroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.org.euroapp.Utility.AppPreferences;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.ChangePasswordActivity;
import com.org.euroapp.activities.ForgetPasswordActivity;
import com.org.euroapp.activities.LoginActivity;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.activities.NotificationActivity;
import com.org.euroapp.dtos.UsersDTO;
import com.org.euroapp.fragments.FragmentAddOrderCollection;
import com.org.euroapp.fragments.FragmentChangePassword;
import com.org.euroapp.fragments.FragmentProfile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Extending AppTest gives every test a reset StubServer, a deleted local database and cleared
 * statics in Utils and MainActivity, so tests can run in any order.
 */
public class AccountTest extends AppTest {

    @Test
    public void logInOpensMainWithTheUsersMenu() {
        // logIn returns only once the drawer adapter has items, so the menu checks below need no
        // extra wait.
        MainActivity main = logIn("asm1", "asm123");
        String user = ((TextView) main.findViewById(R.id.tv_user)).getText().toString();
        assertTrue(user, user.contains("ASM/SR. SE"));
        ListView menu = main.findViewById(R.id.lv_options);
        // The ASM's menu has ten entries, and index 1 is the user list; the seeded user id 2 is
        // what the local user table holds after sync.
        assertEquals(10, menu.getAdapter().getCount());
        assertEquals("Users / Employees", menu.getAdapter().getItem(1));
        assertEquals(2, Utils.dbQueries.getUser().user_id);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // signIn only taps the button and returns at once, so the refusal has to be awaited.
        LoginActivity login = signIn("asm1", "wrong");
        TextView error = login.findViewById(R.id.txt_error);
        waitUntil("the refusal", () -> error.getText().toString().equals("Invalid user name or password"));
        assertEquals(View.VISIBLE, error.getVisibility());
        // A refused login starts no activity, so nothing is queued on the shadow.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() {
        ForgetPasswordActivity forgot = openForgotPassword();
        type(forgot.getWindow().getDecorView(), R.id.email, "se1");
        forgot.findViewById(R.id.email_sign_in_button).performClick();
        // message() reads the latest showing dialog, so this waits for the server's success text
        // rather than for any dialog.
        waitUntil("the answer", () -> "Your password has been sent to your e-mail".equals(message()));
        // The activity stays open while the dialog is up, and only its confirm button finishes it.
        assertFalse(forgot.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordForAnUnknownNameShowsTheRefusal() {
        // An unknown name is shown in the screen's error field, not in a dialog, and the activity
        // stays open.
        ForgetPasswordActivity forgot = openForgotPassword();
        type(forgot.getWindow().getDecorView(), R.id.email, "nobody");
        forgot.findViewById(R.id.email_sign_in_button).performClick();
        TextView error = forgot.findViewById(R.id.txt_error);
        waitUntil("the refusal", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("No account found with this user name or e-mail", error.getText().toString());
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void firstLoginChangesThePasswordThatThenWorks() {
        // senew's seeded temporary password makes login open ChangePasswordActivity instead of
        // MainActivity.
        ChangePasswordActivity change = openChangePassword();
        fillPasswords(change.getWindow().getDecorView(), "senew", "temp123", "new456", "new456");
        change.findViewById(R.id.btn_submin).performClick();
        waitUntil("the answer", () -> "Password changed successfully".equals(message()));
        // The new password is checked in the server's user record, read through user().
        assertEquals("new456", user("senew").get("user_pass").getAsString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertTrue(change.isFinishing());

        // The changed password now logs in: senew has seeded id 9, and Dashboard is the first menu
        // entry.
        MainActivity main = logIn("senew", "new456");
        assertEquals(9, Utils.userInfoDTO.user_id);
        assertEquals("Dashboard", ((ListView) main.findViewById(R.id.lv_options)).getAdapter().getItem(0));
    }

    @Test
    public void mismatchedNewPasswordsAreRefusedOnScreen() {
        ChangePasswordActivity change = openChangePassword();
        // The new and confirm passwords differ, so the check runs on the device: a toast appears
        // and the server still holds temp123.
        fillPasswords(change.getWindow().getDecorView(), "senew", "temp123", "new456", "new457");
        change.findViewById(R.id.btn_submin).performClick();
        assertEquals("New Password and Confirm Password are not same", ShadowToast.getTextOfLatestToast());
        assertEquals("temp123", user("senew").get("user_pass").getAsString());
    }

    @Test
    public void syncFillsMasterDataAndAnAsmGetsItsSEs() {
        logIn("asm1", "asm123");
        // After login, the local products, states and package ranges match the server's lists one
        // for one, and last_sync_date has been written.
        assertEquals(StubServer.store().products.size(), Utils.dbQueries.getProducts().size());
        assertEquals(StubServer.store().states.size(), Utils.dbQueries.getStates().size());
        assertEquals(StubServer.store().package_ranges.size(), Utils.dbQueries.getPackageRanges().size());
        assertFalse(AppPreferences.getString(RuntimeEnvironment.getApplication(), "last_sync_date", "").isEmpty());

        // The SE list loads after the main screen opens, so it is awaited separately.
        waitUntil("the SE list", () -> !Utils.seUsersDTOs.isEmpty());
        // Each entry is name:parent_id, and all three SEs point at asm1's id 2.
        assertEquals("[se1:2, bde1:2, senew:2]", names(Utils.seUsersDTOs));
    }

    @Test
    public void anRsmGetsItsASMsAndTheirSEs() {
        logIn("rsm1", "rsm123");
        waitUntil("the user lists", () -> !Utils.asmUsersDTOs.isEmpty());
        // The ASMs print with nothing after the colon, meaning their parent_id concatenates as an
        // empty string.
        assertEquals("[asm1:, asm2:]", names(Utils.asmUsersDTOs));
        // The SEs of both ASMs follow in turn: three under parent 2, then three under parent 3.
        assertEquals("[se1:2, bde1:2, senew:2, se2:3, bde2:3, sepend:3]", names(Utils.seUsersDTOs));
    }

    @Test
    public void profileShowsTheRole() {
        MainActivity main = logIn("rsm1", "rsm123");
        // Choosing Profile swaps FragmentProfile into the fragment container.
        openDrawerItem(main, "Profile");
        assertTrue(shown(main) instanceof FragmentProfile);
        assertEquals("RSM", ((TextView) main.findViewById(R.id.tv_role)).getText().toString());
        assertEquals("rsm@euro.example", ((TextView) main.findViewById(R.id.tv_email)).getText().toString());
    }

    @Test
    public void profileShowsTheBdeRole() {
        MainActivity main = logIn("bde1", "bde123");
        openDrawerItem(main, "Profile");
        // A BDE user gets the role text SE/BDE(BDE).
        assertEquals("SE/BDE(BDE)", ((TextView) main.findViewById(R.id.tv_role)).getText().toString());
    }

    @Test
    public void changePasswordFromTheProfile() {
        MainActivity main = logIn("se1", "se123");
        openDrawerItem(main, "Profile");
        main.findViewById(R.id.tv_change_password).performClick();
        // The fragment transaction only runs when the looper idles, so shown() would still return
        // the profile before this.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof FragmentChangePassword);

        View form = shown(main).getView();
        // A wrong old password is refused in txt_error, and the same form is filled again for the
        // second try.
        fillPasswords(form, "se1", "wrong", "se456", "se456");
        form.findViewById(R.id.btn_submin).performClick();
        TextView error = form.findViewById(R.id.txt_error);
        waitUntil("the refusal", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("Old password is incorrect", error.getText().toString());

        fillPasswords(form, "se1", "se123", "se456", "se456");
        form.findViewById(R.id.btn_submin).performClick();
        waitUntil("the answer", () -> "Password changed successfully".equals(message()));
        assertEquals("se456", user("se1").get("user_pass").getAsString());
        // Confirming the success dialog pops the change form, and after idling the profile shows
        // again.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof FragmentProfile);
    }

    @Test
    public void startKeepsTheUserSignedInUntilLogoutClearsTheTables() {
        logIn("asm2", "asm223");
        // With a user already stored, a new LoginActivity finishes at once and starts
        // MainActivity.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        // asm2 has seeded id 3, and its name heads the drawer's user text.
        assertEquals(3, Utils.dbQueries.getUser().user_id);
        String user = ((TextView) main.findViewById(R.id.tv_user)).getText().toString();
        assertTrue(user, user.startsWith("Sunil Patil"));
        openDrawerItem(main, "Logout");
        // Logout empties the user table (getUser then gives id 0) as well as the product and state
        // tables, starts LoginActivity and finishes the main screen.
        assertEquals(0, Utils.dbQueries.getUser().user_id);
        assertTrue(Utils.dbQueries.getProducts().isEmpty());
        assertTrue(Utils.dbQueries.getStates().isEmpty());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Once the tables are empty, LoginActivity stays open and shows its name field.
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(start.isFinishing());
        assertEquals(View.VISIBLE, start.findViewById(R.id.email).getVisibility());
    }

    @Test
    public void reminderOpensTheOrderOfYesterday() {
        // OrderCollectionTest.addDealer runs before login, so the order form later has Shree
        // Traders-Mehta to choose.
        OrderCollectionTest.addDealer(4, "Shree Traders", "Mehta");
        logIn("se1", "se123");
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Logging in as se1 schedules one alarm, and its trigger falls on tomorrow's day of the
        // year.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));

        // The alarm's pending intent opens NotificationActivity, which in turn starts MainActivity
        // with yesterday's date in Utils.sdf1 format as order_date.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), fired.getComponent().getClassName());
        NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class, fired).setup().get();
        Intent next = shadowOf(notification).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(Utils.sdf1.format(yesterday.getTime()), next.getStringExtra("order_date"));

        // MainActivity hands order_date to FragmentAddOrderCollection as an argument, and the date
        // field shows the same day in Utils.sdf2 format.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof FragmentAddOrderCollection);
        assertEquals(next.getStringExtra("order_date"), shown(main).getArguments().getString("order_date"));
        FragmentAddOrderCollection screen = OrderCollectionTest.orderScreen(main);
        assertEquals(Utils.sdf2.format(yesterday.getTime()), text(screen.getView(), R.id.ed_date));
        // The submitted order reaches the server carrying the reminder's order_date unchanged.
        OrderCollectionTest.chooseCollection(OrderCollectionTest.fillOrder(screen, "Shree Traders-Mehta", "25"), 3);
        OrderCollectionTest.submit(screen, "Order added successfully");
        assertEquals(next.getStringExtra("order_date"), StubServer.store().orders.get(0).get("order_date").getAsString());
    }

    @Test
    public void anRsmGetsNoReminder() {
        logIn("rsm1", "rsm123");
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // An RSM login schedules no alarm at all.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void passwordsAndEmailsWithAmpersandPlusOrSpaceReachTheServerWhole() {
        // se1's server record is given an e-mail containing a plus sign, so the forgotten-password
        // lookup by e-mail only matches if the plus arrives intact.
        user("se1").addProperty("user_email", "kiran+desai@euro.example");
        ForgetPasswordActivity forgot = openForgotPassword();
        type(forgot.getWindow().getDecorView(), R.id.email, "kiran+desai@euro.example");
        forgot.findViewById(R.id.email_sign_in_button).performClick();
        waitUntil("the answer", () -> "Your password has been sent to your e-mail".equals(message()));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();

        ChangePasswordActivity change = openChangePassword();
        // The new password contains an ampersand, a plus and a space, and it must be stored
        // exactly as typed.
        fillPasswords(change.getWindow().getDecorView(), "senew", "temp123", "new&4+5 6", "new&4+5 6");
        change.findViewById(R.id.btn_submin).performClick();
        waitUntil("the answer", () -> "Password changed successfully".equals(message()));
        assertEquals("new&4+5 6", user("senew").get("user_pass").getAsString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();

        // Logging in with that password proves it also survives the login request.
        MainActivity main = logIn("senew", "new&4+5 6");
        assertEquals(9, Utils.userInfoDTO.user_id);
        openDrawerItem(main, "Profile");
        main.findViewById(R.id.tv_change_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = shown(main).getView();
        // The profile form then changes it again to one that also contains an equals sign.
        fillPasswords(form, "senew", "new&4+5 6", "a b&c=d+e", "a b&c=d+e");
        form.findViewById(R.id.btn_submin).performClick();
        waitUntil("the answer", () -> "Password changed successfully".equals(message()));
        assertEquals("a b&c=d+e", user("senew").get("user_pass").getAsString());
        // No log message may contain the old temporary password.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, String.valueOf(item.msg).contains("temp123"));
        }
    }

    private static ForgetPasswordActivity openForgotPassword() {
        // Each call builds a fresh LoginActivity and opens the screen from the intent its link
        // starts.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_forget_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
    }

    private static ChangePasswordActivity openChangePassword() {
        // Login is asynchronous, so the started activity is awaited before it is read.
        LoginActivity login = signIn("senew", "temp123");
        waitUntil("the next screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
    }

    /**
     * The activity and the profile fragment use the same four field ids, so callers pass the root
     * view of either.
     */
    private static void fillPasswords(View form, String name, String old, String fresh, String confirm) {
        type(form, R.id.email, name);
        type(form, R.id.old_password, old);
        type(form, R.id.new_password, fresh);
        type(form, R.id.confirm_password, confirm);
    }

    /** name:parent_id of each user, in order. */
    private static String names(List<UsersDTO> users) {
        List<String> names = new ArrayList<>();
        for (UsersDTO u : users) {
            // parent_id is concatenated as it is, so an empty value prints as name followed by a
            // bare colon.
            names.add(u.user_name + ":" + u.parent_id);
        }
        return names.toString();
    }

    /**
     * Returns the live object held in StubServer's store, so a test can change it before the app
     * reads it or read back what the app changed. Returns null when no user has that name.
     */
    private static JsonObject user(String name) {
        for (JsonObject u : StubServer.store().users) {
            if (u.get("user_name").getAsString().equals(name)) {
                return u;
            }
        }
        return null;
    }
}

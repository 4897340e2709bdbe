/*
 * Checks two user screens reached from the drawer. The first is the employee list an RSM or ASM
 * sees. The second is Users Login, which lists every RSM account sharing the signed-in e-mail.
 * List screens are awaited until the expected row count appears, rows are read by joining view
 * texts, and RecyclerView rows are bound by hand. Other tests change stored e-mails in the stub
 * server's store to cover the refusal and an address with a plus sign, and one checks that user
 * details stay out of the log.
 */
package com.org.euroapp;

import static com.org.euroapp.ReportTest.row;
import static com.org.euroapp.ReportTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.org.euroapp.Utility.Utils;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.adapter.UserLoginHolder;
import com.org.euroapp.fragments.FragmentASMUsers;
import com.org.euroapp.fragments.FragmentDashboardNew;
import com.org.euroapp.fragments.FragmentRSMUsers;
import com.org.euroapp.fragments.UserLoginFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

public class UsersTest extends AppTest {

    /**
     * Waits until the given fragment class is on screen and its user list holds exactly rows
     * entries, then returns that list. The class check stops a list of the right size on another
     * screen from passing.
     */
    private static ListView users(MainActivity main, Class<?> screen, int rows) {
        waitUntil(screen.getSimpleName() + " rows", () -> screen.isInstance(shown(main)) && shown(main).getView() != null
                && ((ListView) shown(main).getView().findViewById(R.id.lv_users)).getAdapter() != null
                && ((ListView) shown(main).getView().findViewById(R.id.lv_users)).getAdapter().getCount() == rows);
        return shown(main).getView().findViewById(R.id.lv_users);
    }

    /**
     * Reads the activity-level title view, not one inside the fragment.
     */
    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void rsmSeesItsAsmsAndEachAsmsSes() {
        MainActivity main = logIn("rsm1", "rsm123");
        openDrawerItem(main, "Users / Employees");
        ListView asms = users(main, FragmentRSMUsers.class, 2);
        assertEquals("Anil Mehta | Phone: 9800000002 | Email: asm1@euro.example",
                texts(row(asms, 0), R.id.tv_name, R.id.tv_mobile, R.id.tv_email));
        // Clicks the second ASM row (position 1, id 1), which opens that ASM's SE list.
        asms.performItemClick(row(asms, 1), 1, 1);
        ListView ses = users(main, FragmentASMUsers.class, 3);
        assertEquals("ASM(asm2) -> SE", title(main));
        assertEquals("Rahul Kulkarni", texts(row(ses, 0), R.id.tv_name));
        assertEquals("Vijay Rao", texts(row(ses, 2), R.id.tv_name));
    }

    @Test
    public void asmSeesItsSes() {
        MainActivity main = logIn("asm1", "asm123");
        openDrawerItem(main, "Users / Employees");
        ListView ses = users(main, FragmentASMUsers.class, 3);
        assertEquals("Kiran Desai | Email: se1@euro.example", texts(row(ses, 0), R.id.tv_name, R.id.tv_email));
    }

    /**
     * Creates and binds a holder directly through the adapter, so a row can be read whether or not
     * the RecyclerView has laid it out. View type 0 is passed, and the cast expects a
     * UserLoginHolder back.
     */
    private static UserLoginHolder account(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        UserLoginHolder holder = (UserLoginHolder) adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * Opens Users Login from the drawer and waits only for the adapter to be set, not for a row
     * count; callers check the count themselves.
     */
    private static RecyclerView accounts(MainActivity main) {
        openDrawerItem(main, "Users Login");
        waitUntil("the accounts", () -> shown(main) instanceof UserLoginFragment && shown(main).getView() != null
                && ((RecyclerView) shown(main).getView().findViewById(R.id.recyclerview)).getAdapter() != null);
        return shown(main).getView().findViewById(R.id.recyclerview);
    }

    @Test
    public void usersLoginSwitchesToTheOtherAccountOfTheEmail() {
        MainActivity main = logIn("rsm1", "rsm123");
        RecyclerView list = accounts(main);
        // Two RSM accounts share rsm1's e-mail. Row 0 is the signed-in one and shows Active, while
        // row 1 offers Login.
        assertEquals(2, list.getAdapter().getItemCount());
        UserLoginHolder rsm1 = account(list, 0);
        UserLoginHolder rsm2 = account(list, 1);
        assertEquals("Ravi Shah | Active", texts(rsm1.itemView, R.id.tv_name, R.id.btn_login));
        assertEquals("Ravi Shah (West) | State:: Maharashtra | Login",
                texts(rsm2.itemView, R.id.tv_name, R.id.tv_state, R.id.btn_login));

        rsm2.btn_login.performClick();
        // Waits for the signed-in user id to become 8 and for the dashboard to be shown.
        waitUntil("the switch", () -> Utils.userInfoDTO.user_id == 8 && shown(main) instanceof FragmentDashboardNew);
        // rsm2 has nobody below it: its dashboard is empty.
        View records = shown(main).getView().findViewById(R.id.tv_records);
        waitUntil("rsm2's dashboard", () -> records.getVisibility() == View.VISIBLE);
        // Reopens the list so its rows are bound again for the new account; Active and Login have
        // swapped places.
        list = accounts(main);
        assertEquals("Ravi Shah | Login", texts(account(list, 0).itemView, R.id.tv_name, R.id.btn_login));
        assertEquals("Ravi Shah (West) | Active", texts(account(list, 1).itemView, R.id.tv_name, R.id.btn_login));
    }

    @Test
    public void usersLoginShowsTheServersRefusal() {
        MainActivity main = logIn("rsm1", "rsm123");
        // The e-mails change only after logIn, so they differ from the one the app received at
        // sign-in, and the expected answer is the refusal below.
        StubServer.store().users.get(0).addProperty("user_email", "ravi@euro.example");
        StubServer.store().users.get(7).addProperty("user_email", "ravi@euro.example");
        // As on a device, the screen is drawn before the answer comes (the stand-in answers under
        // its store's lock).
        synchronized (StubServer.store()) {
            openDrawerItem(main, "Users Login");
            // Runs the main looper for a second while the lock is held, so the screen draws before
            // any answer can arrive.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        TextView error = shown(main).getView().findViewById(R.id.txtError);
        waitUntil("the refusal", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("No accounts found for this e-mail", error.getText().toString());
        // On refusal the account list is hidden as well as the error being shown.
        assertEquals(View.GONE, shown(main).getView().findViewById(R.id.recyclerview).getVisibility());
    }

    @Test
    public void usersLoginFindsTheAccountsOfAnEmailWithPlus() {
        // Here the shared e-mails are set before signing in and contain a plus sign. Getting two
        // accounts back means the plus reached the lookup unchanged.
        StubServer.store().users.get(0).addProperty("user_email", "ravi+sales@euro.example");
        StubServer.store().users.get(7).addProperty("user_email", "ravi+sales@euro.example");
        MainActivity main = logIn("rsm1", "rsm123");
        assertEquals(2, accounts(main).getAdapter().getItemCount());
    }

    @Test
    public void usersListsLeaveTheUsersDetailsOutOfTheLog() {
        MainActivity main = logIn("asm1", "asm123");
        openDrawerItem(main, "Users / Employees");
        users(main, FragmentASMUsers.class, 3);
        // Checks every message under the three log tags; se1's e-mail is one of the fetched user
        // details.
        for (String tag : new String[] {"EURO_APP", "Result", "getresponse"}) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                // The log message itself is the failure text, so a failing run shows the offending
                // line.
                assertFalse(item.msg, item.msg.contains("se1@euro.example"));
            }
        }
    }
}

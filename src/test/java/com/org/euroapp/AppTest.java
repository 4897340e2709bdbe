package com.org.euroapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.org.euroapp.activities.LoginActivity;
import com.org.euroapp.activities.MainActivity;
import com.org.euroapp.Utility.Utils;
import com.org.euroapp.dbhelper.DBQueries;

import java.io.File;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Base of the app's tests: the API stand-in running with its seed, a fresh local database, and
 * helpers that drive the screens as a user would.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

    /**
     * android-all holds a few org.apache.http classes (its SSLSocketFactory among them) that do not
     * fit the app's httpclient 4.5; the app's HTTPS posts need that package whole from the classpath.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.").build();
        }
    }

    @Before
    public void freshState() {
        StubServer.start();
        StubServer.reset();
        // The app keeps its database at a fixed path outside Robolectric's per-test folders.
        new File("/data/data/com.org.euroapp/databases/euroapp.sqlite").delete();
        // Each test is a new process for the app: its statics start as they would.
        Utils.dbQueries = new DBQueries(RuntimeEnvironment.getApplication());
        Utils.asmUsersDTOs.clear();
        Utils.seUsersDTOs.clear();
        MainActivity.buttonClickListener = null;
        MainActivity.dealerCarpenterChangeListener = null;
        MainActivity.isPageOpenedFromMenu = true;
        MainActivity.isPeningOrder = "";
        // The user allows the location the order screens ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the date picker with the icon, sets the date and presses OK. */
    protected static void pickDate(View icon, LocalDate date) {
        icon.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The text of the message dialog on top, or null. */
    protected static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView text = dialog.findViewById(R.id.text_message);
        return text == null ? null : text.getText().toString();
    }

    /** Runs the main looper until the condition holds (background AsyncTask work included). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static LoginActivity signIn(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.email, name);
        type(root, R.id.password, password);
        root.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    /** Signs in from LoginActivity and opens the MainActivity it starts, synced and with its menu. */
    protected static MainActivity logIn(String name, String password) {
        LoginActivity login = signIn(name, password);
        waitUntil("the main screen to start", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView menu = main.findViewById(R.id.lv_options);
        waitUntil("the drawer menu", () -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0);
        return main;
    }

    /** Taps the drawer item with this label. */
    protected static void openDrawerItem(MainActivity main, String label) {
        ListView menu = main.findViewById(R.id.lv_options);
        ListAdapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(adapter.getItem(i))) {
                menu.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("No drawer item " + label);
    }

    protected static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}

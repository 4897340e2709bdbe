/*
 * Starts the app as a home-screen launcher would and checks that the sign-in screen rejects an
 * empty form. The launch intent comes from the package manager, so the test follows whichever
 * activity the manifest marks as launcher. Robolectric builds and resumes that activity, then the
 * test finds the e-mail and password fields, presses sign-in with nothing typed and expects the
 * required-field message.
 */
package com.org.euroapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensSignInAndAsksForTheName() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.org.euroapp");
        // Null here means the manifest declares no launcher activity for the package.
        assertNotNull(launch);
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        assertNotNull(root.findViewById(R.id.email));
        assertNotNull(root.findViewById(R.id.password));

        root.findViewById(R.id.email_sign_in_button).performClick();

        TextView error = root.findViewById(R.id.txt_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.error_field_required), error.getText().toString());
    }
}

/*
 * Drives the launcher and the login screen under Robolectric. The launcher must rebuild the
 * database manager and the settings before it hands over to login. An empty user id is stopped
 * with a dialog. A valid button login marks the teacher present for today before Main starts.
 */
package org.ralnorix.app.android.digisis.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppTestCase;
import org.ralnorix.app.android.digisis.R;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void launcherLoadsTheAppDataAndOpensLogin() {
        // Clearing both first means the launcher has to create them itself, which the last two
        // assertions check.
        App.getInstance().setDBManager(null);
        App.getInstance().setAppSettings(null);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNotNull(db().getSyncRefTables("U"));
        assertNotNull(App.getInstance().getAppSettings());
    }

    @Test
    public void emptyUserIdIsRefused() throws Exception {
        startGateway();
        LoginActivity login = loginScreen("", "1234");
        login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_log_in));
        assertEquals(login.getString(R.string.empty_user_id), dialogMessage());
        // Null here means the refused login started no activity.
        assertEquals(null, nextStarted());
    }

    @Test
    public void logInButtonChecksTheTeacherInAndOpensMain() throws Exception {
        newUserGetsGoing();
        LoginActivity login = loginScreen("teacher1", "1234");
        login.findViewById(R.id.btn_log_in).performClick();
        // Today as yyyy-MM-dd, formatted with the English locale so the digits are not localized.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        long schId = App.getInstance().getAppSettings().getAgent().getSchId();
        assertTrue(db().isAttendent(schId, 11, today));
        // Main starts only after the dialog shown on success is answered with button 1.
        pressDialogButton(1);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }
}

/*
 * Tests for the settings screen, which opens from the login screen's menu after a PIN built from
 * today's date. They cover checking and saving server addresses, removing local data and verifying
 * the agent again, refusing an unknown device, the network-time switch, the configuration groups
 * and the database upload. settingsScreen repeats the PIN path and starts the activity from the
 * intent LoginActivity recorded. click finds a row by its title and taps it by position. Tests
 * that need server answers start the gateway first, directly or through logInAsNewDevice.
 */
package org.ralnorix.app.android.digisis.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppTestCase;
import org.ralnorix.app.android.digisis.MyPreferenceCategory;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.activity.LoginActivity;
import org.ralnorix.app.android.digisis.activity.SettingsPreferenceActivity;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {

    @Test
    public void adminPinOpensSettingsAndAWrongPinIsRefused() {
        // An empty user name and password still show the menu, so settings can be reached before
        // anyone logs in.
        LoginActivity login = loginScreen("", "");
        login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        enterPin(pin, "00"); // day of week + 1 (at least 1) plus day of month (at least 1): never 00
        assertEquals("Wrong security PIN", ShadowToast.getTextOfLatestToast());
        // A wrong PIN starts no activity; the toast alone reports it.
        assertNull(nextStarted());
        // The same dialog is reused after the wrong PIN, so it must stay usable after a refusal.
        enterPin(pin, todaysPin());
        assertEquals(SettingsPreferenceActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void serverAddressIsCheckedAgainstTheHealthCheckAndSaved() throws Exception {
        startGateway();
        // The stored host address is read before the screen opens, so it can be compared with the
        // dialog's first field.
        String address = App.getInstance().getAppSettings().getHostAddress();
        SettingsPreferenceActivity settings = settingsScreen();
        Preference server = click(settings, settings.getString(R.string.msg_server_address));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(address, ((EditText) dialog.findViewById(R.id.et_url_1)).getText().toString());
        // Against the running gateway, the first address's check reports that the server runs.
        dialog.findViewById(R.id.btn_check_url_1).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals(settings.getString(R.string.msg_server_run), dialogMessage());
        pressDialogButton(1);
        ((EditText) dialog.findViewById(R.id.et_url_2)).setText("http://127.0.0.1:1");
        dialog.findViewById(R.id.btn_check_url_2).performClick();
        waitFor(() -> dialogMessage() != null);
        assertTrue(dialogMessage(), dialogMessage().startsWith(settings.getString(R.string.msg_app_error) + "\n"));
        pressDialogButton(1);
        ((EditText) dialog.findViewById(R.id.et_url_2)).setText(address + "/old");
        dialog.findViewById(R.id.btn_check_url_2).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("404" + settings.getString(R.string.msg_server_error), dialogMessage());
        pressDialogButton(1);
        dialog.findViewById(R.id.btn_save).performClick();
        // After saving, the summary joins the two addresses with a newline, and the second one is
        // stored under ALTERNATIVE_SERVER.
        assertEquals(address + "\n" + address + "/old", server.getSummary());
        assertEquals(address + "/old", PreferenceManager.getDefaultSharedPreferences(app).getString("ALTERNATIVE_SERVER", null));
    }

    @Test
    public void removeLocalDataThenAgentVerificationBindsAgentAndSchoolAgain() throws Exception {
        logInAsNewDevice();
        SettingsPreferenceActivity settings = settingsScreen();
        click(settings, "Remove Local Data");
        pressDialogButton(1);
        // Removal clears both the agent record and the school setting before the screen restarts
        // itself.
        assertNull(db().getAgent());
        assertNull(App.getInstance().getAppSettings().getSchool());
        // The restart intent is taken here and reused below, so verification starts on a screen
        // opened the way the app opens it.
        Intent restarted = nextStarted();
        assertTrue(settings.isFinishing());

        settings = start(SettingsPreferenceActivity.class, restarted);
        Preference agent = click(settings, settings.getString(R.string.msg_agent_code));
        // Until the server is asked, the agent row reads as not verified.
        assertEquals(settings.getString(R.string.msg_not_verified), agent.getSummary());
        pressDialogButton(1);
        // Verification is done only when the server's agent code "01" becomes the row's summary;
        // the agent and school are then checked in the database.
        waitFor(() -> "01".equals(String.valueOf(agent.getSummary())));
        assertEquals("01", db().getAgent().getAgentCode());
        assertEquals("Riverside Primary School", db().getSchool().getSchName());
    }

    @Test
    public void anUnknownDeviceGets0006AndItsLocalAgentIsRemoved() throws Exception {
        logInAsNewDevice();
        // An ANDROID_ID the gateway does not know makes the server answer code 0006, and the app
        // then deletes its local agent.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0f0f0f0f0f0f0f0f");
        SettingsPreferenceActivity settings = settingsScreen();
        click(settings, settings.getString(R.string.msg_agent_code));
        pressDialogButton(1);
        waitFor(() -> dialogMessage() != null);
        assertEquals("0006-Device is not registered", dialogMessage());
        assertNull(db().getAgent());
    }

    @Test
    public void networkTimeChoiceIsKept() {
        SettingsPreferenceActivity settings = settingsScreen();
        boolean before = App.getInstance().getAppSettings().isUseNetworkProvidedTime();
        click(settings, settings.getString(R.string.text_network_time));
        assertEquals(!before, App.getInstance().getAppSettings().isUseNetworkProvidedTime());
        // The stored value's default is the old value, so a missing key returns before, which
        // differs from !before and fails the check.
        assertEquals(!before, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("USE_NETWORK_PROVIDED_TIME", before));
    }

    @Test
    public void eachConfigurationGroupIsShownWithItsItemsIncludingAutoSyncTimes() throws Exception {
        logInAsNewDevice();
        SettingsPreferenceActivity settings = settingsScreen();
        List<String> groups = new ArrayList<>();
        PreferenceScreen root = settings.getPreferenceScreen();
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            groups.add(String.valueOf(root.getPreference(i).getTitle()));
        }
        // These are the top-level entries of the screen, with their titles as stored, underscores
        // included.
        assertEquals("[General, Auto_Sync, Organization_Information, Student_absent_schedule]", groups.toString());
        // The second group is a MyPreferenceCategory, and its first two items show the sync times
        // 7:00 and 21:00.
        MyPreferenceCategory autoSync = (MyPreferenceCategory) root.getPreference(1);
        assertEquals("Auto sync start time", autoSync.getPreference(0).getTitle());
        assertEquals("7:00", autoSync.getPreference(0).getSummary());
        assertEquals("21:00", autoSync.getPreference(1).getSummary());
    }

    @Test
    public void localDatabaseIsUploadedToTheServer() throws Exception {
        logInAsNewDevice();
        SettingsPreferenceActivity settings = settingsScreen();
        click(settings, settings.getString(R.string.text_upload_database));
        pressDialogButton(1);
        waitFor(() -> dialogMessage() != null);
        assertEquals("Successfully Uploaded", dialogMessage());
        // The gateway keeps uploads under uploads/101; exactly one file must arrive, named after
        // the dump and of the same length in bytes.
        File[] stored = new File(gateway.storeDir(), "uploads/101").listFiles();
        assertEquals(1, stored.length);
        assertTrue(stored[0].getName().endsWith(db().getDump().getName()));
        assertEquals(db().getDump().length(), stored[0].length());
    }

    private void logInAsNewDevice() throws Exception {
        startGateway();
        logIn("teacher1", "1234");
    }

    /**
     * The PIN is built the way the settings screen is expected to check it.
     */
    private static String todaysPin() {
        Calendar today = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); adding one and wrapping 8 to 1 maps
        // Saturday to 1.
        int dayOfWeek = today.get(Calendar.DAY_OF_WEEK) + 1;
        // The day value plus the day of the month, in two digits: a Wednesday the 15th gives
        // 4+1+15 = "20", and a Sunday the 3rd gives 2+3 = "05". The largest value is 7+31 = 38.
        return String.format(Locale.ENGLISH, "%02d", (dayOfWeek == 8 ? 1 : dayOfWeek) + today.get(Calendar.DAY_OF_MONTH));
    }

    private static void enterPin(AlertDialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.et_security_pin)).setText(pin);
        // The login button in the PIN dialog submits whatever the field holds.
        dialog.findViewById(R.id.btn_login).performClick();
    }

    /** As LoginActivity's menu Settings with today's PIN opens it. */
    private SettingsPreferenceActivity settingsScreen() {
        LoginActivity login = loginScreen("", "");
        login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        enterPin(ShadowAlertDialog.getLatestAlertDialog(), todaysPin());
        // The activity is started from the intent the login screen asked for, so the screen gets
        // the same extras as in the app.
        return start(SettingsPreferenceActivity.class, nextStarted());
    }

    /** Taps the row with this title in the settings list. */
    private static Preference click(SettingsPreferenceActivity settings, String title) {
        // The root adapter lists groups and their rows in one flat sequence, so a row inside a
        // group is found by its adapter position.
        ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (title.equals(String.valueOf(((Preference) rows.getItem(i)).getTitle()))) {
                settings.getPreferenceScreen().onItemClick(settings.getListView(), null, i, 0);
                // The preference is returned so the caller can read its summary after the tap has
                // changed it.
                return (Preference) rows.getItem(i);
            }
        }
        // A title that matches no row fails the test here, not later with a null.
        throw new AssertionError("no row " + title);
    }
}

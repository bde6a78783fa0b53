/*
 * Drives the login screen's menu against a running gateway. Logging in on a new device stores the
 * agent, the school and the configurations, and reports this device's id to the server. With a
 * stored agent, logging in works only while the server still knows the device id. About and Help
 * load the bundled about page, and the device item shows the id. Update downloads a newer version
 * once, records it and asks to install it; with no newer version it says so. Replies are awaited
 * with waitFor until a dialog appears.
 */
package org.ralnorix.app.android.digisis.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppTestCase;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.activity.HelpActivity;
import org.ralnorix.app.android.digisis.activity.LoginActivity;
import org.ralnorix.app.android.digisis.activity.MainActivity;
import org.ralnorix.app.android.digisis.activity.WebViewActivity;
import org.ralnorix.app.android.digisis.model.AppVersionHistory;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginMenuTest extends AppTestCase {

    @Test
    public void newDeviceLogInStoresAgentSchoolAndConfigurationsAndOpensMain() throws Exception {
        startGateway();
        loginScreen("teacher1", "4321").onOptionsItemSelected(new RoboMenuItem(R.id.menu_log_in));
        waitFor(() -> dialogMessage() != null);
        // A wrong password shows the server's coded message and leaves no agent stored.
        assertEquals("0003-Invalid user code or password", dialogMessage());
        assertNull(db().getAgent());

        Intent main = logIn("teacher1", "1234");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("01", db().getAgent().getAgentCode());
        assertEquals("Riverside Primary School", App.getInstance().getAppSettings().getSchool().getSchName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("APP_CONFIGURATIONS", "").contains("Auto_Sync"));
        // The device id the gateway recorded for the agent must equal this device's ANDROID_ID.
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID),
                gateway.rows("agent").getJSONObject(0).getString("device_identity_number"));
    }

    @Test
    public void withAStoredAgentLogInWorksOnlyWhileTheServerKnowsTheDevice() throws Exception {
        startGateway();
        logIn("teacher1", "1234");
        Intent main = logIn("teacher2", "1234");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The second login goes through the stored agent, and the settings now carry the second
        // teacher's user id, 12.
        assertEquals(12, App.getInstance().getAppSettings().getUserId());

        // Not bound again as a new device: the stored agent's device must be the one the server knows.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0f0f0f0f0f0f0f0f");
        loginScreen("teacher2", "1234").onOptionsItemSelected(new RoboMenuItem(R.id.menu_log_in));
        waitFor(() -> dialogMessage() != null);
        assertEquals("0006-Device is not registered", dialogMessage());
        // No activity starts after the refusal.
        assertNull(nextStarted());
    }

    @Test
    public void aboutAndHelpShowTheAboutPage() {
        LoginActivity login = loginScreen("", "");
        login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
        // About and Help are both expected to load the same about.html asset.
        assertEquals("file:///android_asset/html/about.html", loadedPage(start(WebViewActivity.class, nextStarted())));
        login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
        assertEquals("file:///android_asset/html/about.html", loadedPage(start(HelpActivity.class, nextStarted())));
    }

    @Test
    public void deviceIdDialogShowsTheDeviceId() {
        loginScreen("", "").onOptionsItemSelected(new RoboMenuItem(R.id.menu_device));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // shadowOf reads the message text of the latest AlertDialog.
        assertEquals("5a1e7d0c3b2f4e61", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void updateAppDownloadsTheNewerVersionOnceAndAsksToInstallIt() throws Exception {
        startGateway();
        logIn("teacher1", "1234");
        LoginActivity login = loginScreen("teacher1", "1234");
        login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_update));
        waitFor(() -> dialogMessage() != null);
        assertEquals("Fixes in attendance and exam screens.", dialogMessage());
        pressDialogButton(1);
        // A one-element array lets the lambda below keep the intent it polls for.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The record looked up with 30 must hold version 31 flagged OPENED, and its local file
        // must hold text naming 1.4.0 (31).
        AppVersionHistory saved = db().getVersionHistory(30);
        assertEquals(31, saved.getVersionNumber());
        assertEquals("OPENED", saved.getInstallFlag());
        assertTrue(new String(Files.readAllBytes(new File(saved.getAppPathLocal()).toPath()), StandardCharsets.UTF_8).contains("1.4.0 (31)"));

        // With the server gone, the saved version is offered and its downloaded file installed.
        gateway.stop();
        // A fresh login screen, so the offer can only come from the saved record.
        login = loginScreen("teacher1", "1234");
        login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_update));
        waitFor(() -> dialogMessage() != null);
        assertEquals("Fixes in attendance and exam screens.", dialogMessage());
        pressDialogButton(1);
        // No waiting is needed here, as no download takes place before the install intent.
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void noUpdateAvailableWhenTheServerHasNoNewerVersion() throws Exception {
        // The seed's offered version becomes 29 instead of 31, so no newer version is found.
        useSeed(seedText().replace("\"version_number\": 31", "\"version_number\": 29"));
        startGateway();
        logIn("teacher1", "1234");
        LoginActivity login = loginScreen("teacher1", "1234");
        login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_update));
        waitFor(() -> dialogMessage() != null);
        assertEquals(login.getString(R.string.msg_no_app_update_available), dialogMessage());
    }

    private static String loadedPage(WebViewActivity screen) {
        // The WebView is expected as the first child of the content view; another layout would
        // make this cast fail.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(page).getLastLoadedUrl();
    }
}

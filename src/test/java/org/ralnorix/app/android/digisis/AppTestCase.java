package org.ralnorix.app.android.digisis;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.ralnorix.app.android.digisis.activity.LoginActivity;
import org.ralnorix.app.android.digisis.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: a device (id, network time on), the gateway stand-in on 127.0.0.1, waiting for the
 * app's background tasks, reading and pressing DialogView dialogs, and a new user getting going.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected GatewayServer gateway;

    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots of the first test's storage folder in a static cache
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e7d0c3b2f4e61");
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        App.loadApplicationData(app);
    }

    @After
    public void stopGateway() {
        if (gateway != null) {
            gateway.stop();
        }
    }

    /** Starts the stand-in and stores its address as the Settings screen does. */
    protected void startGateway() throws Exception {
        gateway = new GatewayServer(new File("stubs/gateway-seed.json"), null);
        String address = "http://127.0.0.1:" + gateway.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("MAIN_SERVER", address).commit();
        App.getInstance().getAppSettings().setHostAddress(address);
    }

    /** Runs the main looper until done holds; the app's tasks work on another thread and post back to it. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean held = done.getAsBoolean();
        for (int i = 0; i < 400 && !held; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            TimeUnit.MILLISECONDS.sleep(20);
            held = done.getAsBoolean();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!held) {
            fail("timed out; dialog: " + dialogMessage());
        }
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the DialogView dialog on screen, or null. */
    protected static String dialogMessage() {
        Dialog dialog = dialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.dialog_view_message);
        return message == null ? null : message.getText().toString();
    }

    protected static void pressDialogButton(int id) {
        dialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    protected LoginActivity loginScreen(String userCode, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_id)).setText(userCode);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        return login;
    }

    /**
     * As a new user gets going: menu Log in on the login screen (binds this device), then the main screen's
     * Update data. Returns the main screen with the school's data in the app's database.
     */
    protected MainActivity newUserGetsGoing() throws Exception {
        startGateway();
        LoginActivity login = loginScreen("teacher1", "1234");
        login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_log_in));
        Intent[] main = new Intent[1];
        waitFor(() -> (main[0] = nextStarted()) != null);
        MainActivity home = start(MainActivity.class, main[0]);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_update_data));
        pressDialogButton(1);
        String done = home.getString(R.string.msg_retrieve_success);
        waitFor(() -> done.equals(dialogMessage()));
        pressDialogButton(1);
        return home;
    }
}

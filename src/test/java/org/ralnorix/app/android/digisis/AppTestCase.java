package org.ralnorix.app.android.digisis;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gateway.GatewayServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.ralnorix.app.android.digisis.activity.LoginActivity;
import org.ralnorix.app.android.digisis.activity.MainActivity;
import org.ralnorix.app.android.digisis.database.DBManager;
import org.ralnorix.app.android.digisis.model.SyncUp;
import org.ralnorix.app.android.digisis.model.SystemSubmenu;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: a device (id, network time on), the gateway stand-in on 127.0.0.1, waiting for the
 * app's background tasks, reading and pressing DialogView dialogs, logging in, walking the main menu, reading
 * screens, and a new user getting going.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected GatewayServer gateway;
    private static final File SEED = new File("stubs/gateway-seed.json");
    /** The stand-in's seed for the test; null is SEED. */
    protected File seed;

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

    /** Starts the stand-in on the test's seed, else stubs/gateway-seed.json; returns its address. */
    protected String startGateway() throws Exception {
        return startGateway(seed == null ? SEED : seed);
    }

    /** The text of stubs/gateway-seed.json. */
    protected static String seedText() throws IOException {
        return new String(Files.readAllBytes(SEED.toPath()), StandardCharsets.UTF_8);
    }

    /** Makes the test's stand-in start on this seed text. */
    protected void useSeed(String text) throws IOException {
        seed = File.createTempFile("seed", ".json");
        Files.write(seed.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the stand-in on this seed and stores its address as the Settings screen does; returns it. */
    protected String startGateway(File seed) throws Exception {
        gateway = new GatewayServer(seed, null);
        String address = "http://127.0.0.1:" + gateway.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("MAIN_SERVER", address).commit();
        App.getInstance().getAppSettings().setHostAddress(address);
        return address;
    }

    /** Runs what is posted to the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds; the app's tasks work on another thread and post back to it. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean held = done.getAsBoolean();
        for (int i = 0; i < 400 && !held; i++) {
            idle();
            TimeUnit.MILLISECONDS.sleep(20);
            held = done.getAsBoolean();
        }
        idle();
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
        idle();
    }

    /** The text of the latest toast, plain or AppToast's icon-and-text one. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) ((ViewGroup) toast.getView()).getChildAt(1)).getText().toString();
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity the intent names. */
    protected static Activity start(Intent intent) throws ClassNotFoundException {
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected LoginActivity loginScreen(String userCode, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_id)).setText(userCode);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        return login;
    }

    /** Menu Log in on a new login screen; returns the screen it opens once the server has answered. */
    protected Intent logIn(String userCode, String password) throws InterruptedException {
        loginScreen(userCode, password).onOptionsItemSelected(new RoboMenuItem(R.id.menu_log_in));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** The teacher check-in: button Log in on a new login screen, then Yes; returns the screen it opens. */
    protected Intent checkIn(String userCode, String password) {
        loginScreen(userCode, password).findViewById(R.id.btn_log_in).performClick();
        pressDialogButton(1);
        return nextStarted();
    }

    /**
     * As a new user gets going: menu Log in on the login screen (binds this device), then the main screen's
     * Update data. Returns the main screen with the school's data in the app's database.
     */
    protected MainActivity newUserGetsGoing() throws Exception {
        startGateway();
        MainActivity home = start(MainActivity.class, logIn("teacher1", "1234"));
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_update_data));
        pressDialogButton(1);
        String done = home.getString(R.string.msg_retrieve_success);
        waitFor(() -> done.equals(dialogMessage()));
        pressDialogButton(1);
        return home;
    }

    /** Taps the main screen's menu buttons named by path in turn (a name not shown is passed over); returns what they start. */
    protected Intent menu(MainActivity home, String... path) {
        for (String name : path) {
            ViewGroup buttons = home.findViewById(R.id.manu_contanier);
            for (int i = 0; i < buttons.getChildCount(); i++) {
                if (name.equals(((SystemSubmenu) buttons.getChildAt(i).getTag()).getSubMenuName())) {
                    buttons.getChildAt(i).performClick();
                    break;
                }
            }
        }
        return nextStarted();
    }

    /** Selects the spinner's item with this label, as a user picks it. */
    protected static void pick(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    /** The text of the TextView with this id in an Activity or a View. */
    protected static String text(Object parent, int id) {
        TextView view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return view.getText().toString();
    }

    /** The texts of a row's shown text cells (not check boxes or spinners), trimmed, in order. */
    protected static List<String> cells(View view) {
        List<String> cells = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE || view instanceof Spinner) {
            return cells;
        }
        if (view instanceof TextView && !(view instanceof CheckBox)) {
            cells.add(((TextView) view).getText().toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells.addAll(cells(((ViewGroup) view).getChildAt(i)));
            }
        }
        return cells;
    }

    /** The first of the rows whose column reads value. */
    protected static JSONObject row(JSONArray rows, String column, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).optString(column))) {
                return rows.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + column + "=" + value + " in " + rows);
    }

    /** Runs one statement on the app's local database, as a change the screens do not make. */
    protected static void execSQL(String sql, Object... args) {
        SQLiteDatabase data = SQLiteDatabase.openDatabase(db().getDump().getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        data.execSQL(sql, args);
        data.close();
    }

    protected static DBManager db() {
        return App.getInstance().getDBManager();
    }

    /** The sync-up queue as "table flag" lines. */
    protected static String queued() {
        StringBuilder lines = new StringBuilder();
        for (SyncUp syncUp : db().getSyncUps(0)) {
            lines.append(syncUp.getTableName()).append(' ').append(syncUp.getActionFlag()).append('\n');
        }
        return lines.toString();
    }
}

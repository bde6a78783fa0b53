/*
 * Robolectric tests drive MainActivity's home screen: the feature menu tree, and the update-data,
 * logout, leave-for-today and auto-sync items in the profile-picture popup. Each test reaches a
 * home screen through AppTestCase helpers and acts only through views. It then reads back menu
 * labels, the action-bar title, started intents or services, copied files or database rows. The
 * private helpers popup, labels and title read the same view ids in every test, so changing those
 * ids or the menu item layout breaks all the tests at once.
 */
package org.ralnorix.app.android.digisis.gw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppTestCase;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.activity.MainActivity;
import org.ralnorix.app.android.digisis.activity.StudentListActivity;
import org.ralnorix.app.android.digisis.broadcustreceiver.AutoSyncService;
import org.robolectric.shadows.ShadowPopupMenu;

public class MainMenuTest extends AppTestCase {

    @Test
    public void menuTreeGoesDownAndBackAndAFeatureOpensItsScreen() throws Exception {
        MainActivity home = newUserGetsGoing();
        // The top-level features appear in this exact order, so reordering them in the data
        // changes this string.
        assertEquals("[Students, Exams, Reports, Activities, Sync]", labels(home).toString());
        menu(home, "Students");
        assertEquals("Students", title(home));
        assertEquals("[Student List, Student Admission, Student Attendance, Promotion, Absence Follow-up]", labels(home).toString());
        // Back from a submenu returns to the root list instead of closing the activity, which is
        // why the title goes back to "Home" and the first label is "Students" again.
        home.onBackPressed();
        assertEquals("Home", title(home));
        assertEquals("Students", labels(home).get(0));
        // Given a path of labels, menu returns the intent the last tap starts; the feature's label
        // travels as the "name" extra.
        Intent screen = menu(home, "Students", "Student List");
        assertEquals(StudentListActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("Student List", screen.getStringExtra("name"));
    }

    @Test
    public void updateDataAsksAgainUntilTheServerSendsAllAndFetchesTheImages() throws Exception {
        startGateway();
        gateway.setMyDataBatch(40); // a reply holds about 40 rows, the rest follows with isFull false
        MainActivity home = start(MainActivity.class, logIn("teacher1", "1234"));
        // A teacher who has just logged in and has no feature data yet sees an empty menu.
        assertTrue(labels(home).isEmpty());
        popup(home, R.id.menu_update_data);
        // Button 1 accepts the prompt, as the logout test shows by contrast with button 2.
        pressDialogButton(1);
        String done = home.getString(R.string.msg_retrieve_success);
        // The menu is checked only after the success text shows in the dialog, because the menu is
        // filled from the retrieved data.
        waitFor(() -> done.equals(dialogMessage()));
        assertEquals("[Students, Exams, Reports, Activities, Sync]", labels(home).toString());
        // The feature keyed by 11 and 101 now carries the controller name that came from the
        // server.
        assertEquals("StudentListActivity", db().getSystemFeature(11, 101).getControllerName());
        // The image path includes the current year, so the expected file moves each year; the
        // bytes stored by the gateway must equal the copy in the app's data directory.
        String image = "/101/" + Calendar.getInstance().get(Calendar.YEAR) + "/01/D101010002.jpg";
        assertArrayEquals(Files.readAllBytes(new File(gateway.storeDir(), "files" + image).toPath()),
                Files.readAllBytes(new File(App.getInstance().getAppDataDir() + image).toPath()));
    }

    @Test
    public void logoutAsksAndClosesMain() throws Exception {
        MainActivity home = newUserGetsGoing();
        popup(home, R.id.logout);
        pressDialogButton(2);
        // Button 2 declines, so the activity keeps running.
        assertFalse(home.isFinishing());
        popup(home, R.id.logout);
        pressDialogButton(1);
        assertTrue(home.isFinishing());
    }

    @Test
    public void leaveForTodayChecksTheTeacherOut() throws Exception {
        newUserGetsGoing();
        // Starting home again through checkIn gives the teacher an attendance row for today, which
        // leave-for-today then closes.
        MainActivity home = start(MainActivity.class, checkIn("teacher1", "1234"));
        popup(home, R.id.leaveForToday);
        pressDialogButton(1);
        assertTrue(home.isFinishing());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        // The database dump is opened read-only so the check sees what the app wrote without
        // changing it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(db().getDump().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor out = db.rawQuery("select ATT_OUT_TIME from teacher_attendance where USER_ID = ? and ATT_TIME like ?", new String[]{"11", today + "%"});
        assertTrue(out.moveToFirst());
        // The out time must begin with today's date and a space, so a stored date-time passes and
        // an empty or date-only value fails.
        assertTrue(out.getString(0), out.getString(0).startsWith(today + " "));
        out.close();
        db.close();
    }

    @Test
    public void autoSyncStartsTheSyncService() throws Exception {
        MainActivity home = newUserGetsGoing();
        popup(home, R.id.menu_auto_sync);
        // Robolectric's shadow application records the service start instead of running the
        // service.
        assertEquals(AutoSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** Taps the profile picture, then the popup item with this id. */
    private static void popup(MainActivity home, int itemId) {
        // The popup is never shown on screen; its registered listener is called with the item
        // looked up by id.
        home.findViewById(R.id.ivProifle).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    private static List<String> labels(MainActivity home) {
        ViewGroup menus = home.findViewById(R.id.manu_contanier);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menus.getChildCount(); i++) {
            // Each child of the menu container must be a ViewGroup whose second child is the label
            // TextView; another item layout makes these casts fail.
            labels.add(((TextView) ((ViewGroup) menus.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return labels;
    }

    private static String title(MainActivity home) {
        // The title is trimmed so spaces around it don't break exact comparisons.
        return home.getSupportActionBar().getTitle().toString().trim();
    }
}

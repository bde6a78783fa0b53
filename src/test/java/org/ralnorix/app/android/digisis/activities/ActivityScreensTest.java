package org.ralnorix.app.android.digisis.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.util.Calendar;

import cn.pedant.SweetAlert.SweetAlertDialog;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppTestCase;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The screens of the Activities menu (fees, clean school / clean home, visits, meetings, extra-curricular,
 * support), opened as MainActivity opens them, for a new user of the stand-in's school (running year 2).
 */
public class ActivityScreensTest extends AppTestCase {
    /**
     * The school and year ids passed to the db() queries; they must match the seed's school_class
     * rows (SCH_ID 1, YEAR_ID 2) for the saved rows to be found.
     */
    private static final long SCH_ID = 1, YEAR_ID = 2;
    /**
     * Calendar.MONTH is zero-based, so month() uses it directly as an index while the database
     * queries take THIS_MONTH + 1 (March is 2 here and 3 there).
     */
    private static final int THIS_MONTH = Calendar.getInstance().get(Calendar.MONTH);

    @Test
    public void monthlyFeesAreSavedForTheCheckedStudents() throws Exception {
        AppCompatActivity screen = open(newUserGetsGoing(), "Activities", "Monthly Fees");
        // Page 0 is the entry form; the report lists are opened by buttons on the screen itself.
        View form = page(screen, 0);
        choose(form, R.id.spnrClass, "One", R.id.spnrSection, "A", R.id.spnrMonth, month(THIS_MONTH));
        TableLayout table = form.findViewById(R.id.montlyfeeTableLayout);
        // Child 1 maps to the first student (rows[0] below), so the table holds one extra row
        // besides the four students of class One A.
        assertEquals(1 + 4, table.getChildCount());
        // Ticks the first two students; the third stays unticked, which is what the last assertion
        // checks.
        table.getChildAt(1).findViewById(R.id.is_selected).performClick();
        table.getChildAt(2).findViewById(R.id.is_selected).performClick();
        ((Spinner) table.getChildAt(2).findViewById(R.id.spnrAmount)).setSelection(3);
        // Runs the spinner's selection callback so the total is recomputed before it is read.
        idle();
        // The first student keeps the default amount of 10, and position 3 sets the second to 30,
        // so 10 + 30 = 40.
        assertEquals("Total Collection: 40", text(form, R.id.tvCountPaid));
        form.findViewById(R.id.btnSave).performClick();
        // Button 2 on the confirm dialog lets the save go ahead.
        pressDialogButton(2);
        // The screen finishes once the background save is done, so the test loops the main looper
        // until isFinishing holds.
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.save_success_msg), dialogMessage());
        // Arguments: year, school, class 1, section 1, and the one-based month.
        JSONArray rows = db().getStudentListForMonthlyFees(YEAR_ID, SCH_ID, 1, 1, THIS_MONTH + 1);
        assertEquals("1 10", paid(rows.getJSONObject(0)));
        assertEquals("1 30", paid(rows.getJSONObject(1)));
        // An unticked student gets no fee row, which shows as exists_monthly_fees_id "0".
        assertEquals("0", rows.getJSONObject(2).getString("exists_monthly_fees_id"));
    }

    @Test
    public void monthlyFeesWantACheckedStudentAndLockThisMonthAfterTheEnabledDay() throws Exception {
        AppCompatActivity screen = open(newUserGetsGoing(), "Activities", "Monthly Fees");
        View form = page(screen, 0);
        choose(form, R.id.spnrClass, "One", R.id.spnrSection, "A", R.id.spnrMonth, month(THIS_MONTH));
        TableLayout table = form.findViewById(R.id.montlyfeeTableLayout);
        assertTrue(table.getChildAt(1).findViewById(R.id.is_selected).isEnabled());
        form.findViewById(R.id.btnSave).performClick();
        // With no student ticked, the save stops at a dialog instead of writing anything; button 1
        // closes it.
        assertEquals(screen.getString(R.string.select_no_student_msg), dialogMessage());
        pressDialogButton(1);

        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Makes the last enabled day yesterday, so the current month counts as past its enabled
        // days.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("APP_CONFIGURATIONS",
                "[{\"name\":\"Monthly_Fees\",\"items\":[{\"key\":\"enabled_day_range\",\"value\":\"" + (today - 1) + "\"}]}]").commit();
        // Picking the prompt and then the month again fires the month listener anew, so the form
        // rereads the configuration just stored.
        choose(form, R.id.spnrMonth, "Select Month");
        choose(form, R.id.spnrMonth, month(THIS_MONTH));
        assertFalse(table.getChildAt(1).findViewById(R.id.is_selected).isEnabled());
    }

    @Test
    public void cleanSchoolCleanHomeSavesTheMonthsStudentsAndTopics() throws Exception {
        AppCompatActivity screen = open(newUserGetsGoing(), "Activities", "Clean School Clean Home");
        View form = page(screen, 0);
        choose(form, R.id.spnrClass, "Two", R.id.spnrSection, "A", R.id.spnrMonth, month(THIS_MONTH));
        // A prompt item plus the three students of class Two A.
        assertEquals(1 + 3, ((Spinner) form.findViewById(R.id.cln_scl_std_list)).getCount());
        choose(form, R.id.cln_scl_std_list, "Sumi Khatun ( 2 )", R.id.cln_hm_std_list, "Rakib Uddin ( 3 )",
                R.id.spnr_code_ethics, "Helping others");
        form.findViewById(R.id.btnSave).performClick();
        pressDialogButton(2);
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.save_success_msg), dialogMessage());
        String today = text(form, R.id.tvDate4);
        // Four rows come back: the two chosen students, the chosen ethics topic, and a wall
        // magazine topic the test never picked, which comes from the form's default.
        assertEquals("[{\"std_id\":\"8\",\"announce_date\":\"" + today + "\",\"topic\":\"\",\"activity\":\"clean_school\"},"
                        + "{\"std_id\":\"9\",\"announce_date\":\"" + today + "\",\"topic\":\"\",\"activity\":\"clean_home\"},"
                        + "{\"std_id\":\"0\",\"announce_date\":\"" + today + "\",\"topic\":\"Helping others\",\"activity\":\"code_of_ethics\"},"
                        + "{\"std_id\":\"0\",\"announce_date\":\"" + today + "\",\"topic\":\"My school\",\"activity\":\"wall_magazine\"}]",
                db().getExtraCurricularForMonth(YEAR_ID, 2, 1, THIS_MONTH + 1).toString());
    }

    @Test
    public void cleanSchoolCleanHomeShowsWhatIsNotChosenAndASavedMonth() throws Exception {
        AppCompatActivity screen = open(newUserGetsGoing(), "Activities", "Clean School Clean Home");
        View form = page(screen, 0);
        // With no class chosen, Save only shows a toast.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.select_class_msg), toast());

        choose(form, R.id.spnrClass, "One", R.id.spnrSection, "B", R.id.spnrMonth, month(THIS_MONTH));
        form.findViewById(R.id.btnSave).performClick();
        // Class One B has no students, so a SweetAlertDialog says so instead of filling the lists.
        SweetAlertDialog alert = (SweetAlertDialog) dialog();
        assertEquals(screen.getString(R.string.studentNotFound), alert.getTitleText());
        assertEquals("Please select another class", alert.getContentText());
        alert.dismiss();

        // The seed already holds class One A for this month, so the form shows those choices and
        // hides Save.
        choose(form, R.id.spnrSection, "A", R.id.spnrMonth, month(THIS_MONTH));
        assertEquals("Rafi Ahmed ( 1 )", selected(form, R.id.cln_scl_std_list));
        assertEquals("Honesty", selected(form, R.id.spnr_code_ethics));
        assertEquals(View.GONE, form.findViewById(R.id.btnSave).getVisibility());

        // An unsaved month (January) lets the lists be chosen freely again.
        choose(form, R.id.spnrMonth, month(Calendar.JANUARY));
        choose(form, R.id.cln_scl_std_list, "Mina Akter ( 2 )", R.id.cln_hm_std_list, "Sabbir Hasan ( 3 )");
        assertEquals("Mina Akter ( 2 ) Sabbir Hasan ( 3 )", selected(form, R.id.cln_scl_std_list) + " " + selected(form, R.id.cln_hm_std_list));
    }

    @Test
    public void schoolVisitIsSavedWithItsPhotoAndListed() throws Exception {
        MainActivity home = newUserGetsGoing();
        // as StudentAttendanceListAdapter saves class One today: three present, one absent
        for (int std = 1; std <= 4; std++) {
            // Students 1 to 3 are present and student 4 is absent with reason "Sick", all dated
            // today.
            db().saveStudentAttendence(std, std, SCH_ID, 11, std < 4 ? 1 : 0, LocalDate.now().toString(), null, std < 4 ? null : "Sick", null);
        }
        AppCompatActivity screen = open(home, "Activities", "School Visit");
        View form = page(screen, 0);
        choose(form, R.id.spnrType, "Guardian");
        ((EditText) form.findViewById(R.id.etVisitorName)).setText("Abdul Kader");
        ((EditText) form.findViewById(R.id.etVisitorDesignation)).setText("Chairman");
        // List row 0 is "Overall", so rows 1 and 2 are classes One and Two.
        pickClasses(form, 1, 2);
        assertEquals("One,Two", text(form, R.id.clsName));
        // Classes One and Two hold 9 students together, and 3 of them are present today.
        assertEquals(" / 9", text(form, R.id.etTotalCount));
        assertEquals("3", text(form, R.id.etTotalPresent));
        // a class id with a 0 digit (a class 10) counts that class alone, not every class
        assertEquals(0, db().getTodayTotalPresent(LocalDate.now().toString(), "10", YEAR_ID));
        ((EditText) form.findViewById(R.id.etTotalPresent)).setText("7");
        form.findViewById(R.id.btnCaptureVisit).performClick();
        // Button 2 of the photo dialog takes the gallery path: the result carries the picked
        // file's Uri as data.
        pressDialogButton(2);
        ShadowActivity shadow = shadowOf(screen);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo(File.createTempFile("gallery", ".jpg")))));
        idle();
        form.findViewById(R.id.btnSave).performClick();
        pressDialogButton(1);
        String saved = screen.getString(R.string.msg_save_success);
        waitFor(() -> saved.equals(dialogMessage()));

        JSONObject visit = db().getSchoolVisitInfos(SCH_ID, YEAR_ID).getJSONObject(0);
        assertEquals("1,2 Guardian 7 / 9", visit.getString("class_id") + " " + visit.getString("visitor_type") + " " + visit.getString("total_present"));
        // image_path is stored relative to the app's data folder; a non-empty file proves the
        // picture was copied there.
        assertTrue(new File(App.getInstance().getAppDataDir() + visit.getString("image_path")).length() > 0);
        // The report button replaces the form with the saved visits, whose first row is read.
        screen.findViewById(R.id.btn_visit_report).performClick();
        idle();
        View row = ((ViewGroup) screen.findViewById(R.id.visitRV)).getChildAt(0);
        assertEquals("Abdul Kader Chairman One,Two 7 / 9", text(row, R.id.tvVisitName) + " " + text(row, R.id.tvVisitDesignation)
                + " " + text(row, R.id.tvVisitClass) + " " + text(row, R.id.tvTotalPresent));
    }

    @Test
    public void visitFormKeepsAClassWhoseIdHasAZero() throws Exception {
        JSONObject data = new JSONObject(seedText());
        JSONObject tables = data.getJSONObject("tables");
        // Adds a class Ten with id 10, linked to school 1, year 2 and section 1 but with no
        // students.
        tables.getJSONArray("class_info").put(new JSONObject().put("CLASS_ID", 10).put("CLASS_NAME", "Ten").put("CLASS_CODE", "10").put("STATE", 1));
        tables.getJSONArray("school_class").put(new JSONObject().put("SCH_CLASS_ID", 10).put("SCH_ID", 1).put("CLASS_ID", 10).put("SECTION_ID", 1).put("YEAR_ID", 2).put("STATE", 1));
        useSeed(data.toString());
        View form = page(open(newUserGetsGoing(), "Activities", "School Visit"), 0);
        // Ten comes after Overall, One, Two and Three in the class list, so it is row 4.
        pickClasses(form, 4);
        // Name "Ten" followed by the count " / 0" (no students) reads "Ten / 0".
        assertEquals("Ten / 0", text(form, R.id.clsName) + text(form, R.id.etTotalCount));
    }

    @Test
    public void visitAndMeetingFormsRefuseWhatTheyCheck() throws Exception {
        MainActivity home = newUserGetsGoing();
        AppCompatActivity visits = open(home, "Activities", "School Visit");
        View visit = page(visits, 0);
        choose(visit, R.id.spnrType, "Other");
        ((EditText) visit.findViewById(R.id.etVisitorName)).setText("Rina Das");
        ((EditText) visit.findViewById(R.id.etVisitorDesignation)).setText("Parent");
        // Row 0, Overall, sets the total to all students, so 13 is refused as too many and 12
        // passes.
        pickClasses(visit, 0);
        assertEquals("Overall", text(visit, R.id.clsName));
        ((EditText) visit.findViewById(R.id.etTotalPresent)).setText("13");
        visit.findViewById(R.id.btnSave).performClick();
        assertEquals("Student present count should not be greater than total student count.", toast());
        ((EditText) visit.findViewById(R.id.etTotalPresent)).setText("12");
        // A temp.jpg left by an earlier capture must not count as this visit's photo once the
        // camera is cancelled.
        photo(new File(App.getInstance().getTampPath(), "temp.jpg")); // left by an earlier capture
        cancelCamera(visits, visit);
        visit.findViewById(R.id.btnSave).performClick();
        assertEquals("Please capture register photo. ", toast());

        // home still shows the Activities buttons from the earlier open, so Meetings alone is
        // tapped.
        AppCompatActivity meetings = open(home, "Meetings");
        View meeting = page(meetings, 0);
        meeting.findViewById(R.id.btnSave).performClick();
        assertEquals("Please select meeting type. ", toast());
        choose(meeting, R.id.spnrType, "Teachers meeting");
        ((EditText) meeting.findViewById(R.id.etMale)).setText("2");
        ((EditText) meeting.findViewById(R.id.etFemale)).setText("3");
        cancelCamera(meetings, meeting);
        meeting.findViewById(R.id.btnSave).performClick();
        assertEquals("Please capture meeting photo. ", toast());
        // Neither form saved anything: both lists are still empty.
        assertEquals(0, db().getSchoolVisitInfos(SCH_ID, YEAR_ID).length() + db().getMeetingInfos(SCH_ID, YEAR_ID).length());
    }

    @Test
    public void visitMeetingAndCleanSchoolFormsComeBackAfterARotation() throws Exception {
        MainActivity home = newUserGetsGoing();
        // Each form is tapped after a recreate, to show its views and listeners are bound again.
        page(rotated(menu(home, "Activities", "School Visit")), 0).findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter visit class", toast());
        page(rotated(menu(home, "Meetings")), 0).findViewById(R.id.btnSave).performClick();
        assertEquals("Please select meeting type. ", toast());
        AppCompatActivity clean = rotated(menu(home, "Clean School Clean Home"));
        // The clean-school screen keeps one extra fragment under this tag after a recreate, which
        // is why page() skips tagged fragments.
        assertEquals(1, clean.getSupportFragmentManager().getFragments().stream().filter(f -> "Fragment Instance State".equals(f.getTag())).count());
        page(clean, 0).findViewById(R.id.btnSave).performClick();
        assertEquals(clean.getString(R.string.select_class_msg), toast());
    }

    @Test
    public void meetingIsSavedWithItsClassAndCameraPhotoAndListed() throws Exception {
        AppCompatActivity screen = open(newUserGetsGoing(), "Activities", "Meetings");
        View form = page(screen, 0);
        choose(form, R.id.spnrType, "Parents meeting", R.id.spnrClass, "Three", R.id.spnrSection, "A");
        ((EditText) form.findViewById(R.id.etMale)).setText("5");
        ((EditText) form.findViewById(R.id.etFemale)).setText("6");
        // The total is the sum of the male and female counts: 5 + 6 = 11.
        assertEquals("11", text(form, R.id.etTotalPresent));
        form.findViewById(R.id.btnCaptureVisit).performClick();
        // Button 1 takes the camera path, which writes to temp.jpg under the temp folder instead
        // of returning data.
        pressDialogButton(1);
        ShadowActivity shadow = shadowOf(screen);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        // The test writes the picture that the camera would leave, then returns RESULT_OK with no
        // data.
        photo(new File(App.getInstance().getTampPath(), "temp.jpg"));
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        form.findViewById(R.id.btnSave).performClick();
        pressDialogButton(1);
        String saved = screen.getString(R.string.msg_save_success);
        waitFor(() -> saved.equals(dialogMessage()));

        JSONObject meeting = db().getMeetingInfos(SCH_ID, YEAR_ID).getJSONObject(0);
        assertEquals("Three A 5 6 11", meeting.getString("class_name") + " " + meeting.getString("section_name") + " "
                + meeting.getString("male_attendee") + " " + meeting.getString("female_attendee") + " " + meeting.getString("total_attendee"));
        assertTrue(new File(App.getInstance().getAppDataDir() + meeting.getString("image_path")).length() > 0);
        screen.findViewById(R.id.btn_meeting_report).performClick();
        idle();
        View row = ((ViewGroup) screen.findViewById(R.id.rv_metting_info)).getChildAt(0);
        assertEquals("Parents meeting 11", text(row, R.id.tvMeetingType) + " " + text(row, R.id.tvTotalAttended));
    }

    @Test
    public void extraCurricularAndSupportOpenFromTheMenu() throws Exception {
        MainActivity home = newUserGetsGoing();
        AppCompatActivity extra = open(home, "Activities", "Extra-curricular");
        assertFalse(extra.isFinishing());
        AppCompatActivity support = open(home, "Support");
        GridView grid = support.findViewById(R.id.gridView);
        // The support grid offers four items; the first opens a video through ACTION_VIEW.
        assertEquals(4, grid.getAdapter().getCount());
        grid.getChildAt(0).performClick();
        Intent video = nextStarted();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=9hk8OtxZh34", video.getDataString());
    }

    /** Taps the menu buttons named by path on the main screen and starts the screen MainActivity asks for. */
    private AppCompatActivity open(MainActivity home, String... path) throws Exception {
        Intent intent = menu(home, path);
        // MainActivity passes the tapped button's name as the "name" extra, so a wrong tap fails
        // here and not later.
        assertEquals(path[path.length - 1], intent.getStringExtra("name"));
        return (AppCompatActivity) start(intent);
    }

    /** The view of the pager's page index (the extra copy some screens add under a tag is no page). */
    private static View page(AppCompatActivity screen, int index) {
        // Only untagged fragments are counted as pages, in the order the fragment manager lists
        // them.
        int page = 0;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.getTag() == null && page++ == index) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** Starts the screen the intent names and recreates it, as a rotation does. */
    private static AppCompatActivity rotated(Intent intent) throws ClassNotFoundException {
        // setup() takes the activity to resumed; recreate() then destroys it and builds it again
        // from the saved state.
        return (AppCompatActivity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().recreate().get();
    }

    /** Opens the camera from the form's photo button and comes back without taking a picture. */
    private static void cancelCamera(AppCompatActivity screen, View form) {
        form.findViewById(R.id.btnCaptureVisit).performClick();
        pressDialogButton(1);
        ShadowActivity shadow = shadowOf(screen);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
    }

    /** Pairs of spinner id and item text, chosen in order as the user would. */
    private static void choose(View form, Object... idAndText) {
        // Steps two at a time through id and label pairs, in order, because a later spinner is
        // filled from an earlier choice.
        for (int n = 0; n < idAndText.length; n += 2) {
            pick(form.findViewById((Integer) idAndText[n]), (String) idAndText[n + 1]);
        }
    }

    /** Opens the visit form's class list, ticks the rows at the given places and presses OK. */
    private static void pickClasses(View form, int... rows) {
        form.findViewById(R.id.clsName).performClick();
        // The dialog is taken before idle; idle then lays out the list so that getChildAt can find
        // its rows.
        AlertDialog classes = (AlertDialog) dialog();
        idle();
        for (int row : rows) {
            // Row indexes are list positions, so row 0 is Overall.
            classes.getListView().getChildAt(row).performClick();
        }
        // The positive button applies the ticked rows to the form.
        classes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String selected(View form, int spinnerId) {
        return String.valueOf(((Spinner) form.findViewById(spinnerId)).getSelectedItem());
    }

    private static String paid(JSONObject row) {
        return row.optString("is_paid") + " " + row.optString("amount_in_taka");
    }

    private static String month(int calendarMonth) {
        // Month names come from the default locale, as the month spinner's labels must for pick()
        // to find them.
        return new DateFormatSymbols().getMonths()[calendarMonth];
    }

    /** A small picture as a camera or gallery would leave it. */
    private static File photo(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 JPEG is enough to give a non-empty file, which the saved-photo checks
            // test with length() > 0.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}

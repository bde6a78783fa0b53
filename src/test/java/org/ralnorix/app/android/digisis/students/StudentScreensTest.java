/*
 * Drives the student screens end to end under Robolectric. Each test signs up a new user through
 * the base class, opens a Students submenu on the main screen, and gives the returned intent to
 * the activity under test. The test then types, taps and answers dialogs through the base helpers,
 * and waits for background loads. It checks three things: what the screen shows, what the database
 * returns for a class, section and name, and which table changes were queued for upload. The
 * private helpers below wrap the repeated steps: typing into fields, building list rows, filling
 * the admission form, picking dates and choosing a promotion option.
 */
package org.ralnorix.app.android.digisis.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppTestCase;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.activity.EnrollmentStatusListActivity;
import org.ralnorix.app.android.digisis.activity.MainActivity;
import org.ralnorix.app.android.digisis.activity.StudentAdmissionActivity;
import org.ralnorix.app.android.digisis.activity.StudentAttendanceActivity;
import org.ralnorix.app.android.digisis.activity.StudentEnrollmentActivity;
import org.ralnorix.app.android.digisis.activity.StudentListActivity;
import org.ralnorix.app.android.digisis.model.StudentAttendance;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The student screens as a new user reaches them from the seed's Students menu. */
public class StudentScreensTest extends AppTestCase {
    /**
     * Year and school ids passed to every students() lookup, so each database check reads one
     * fixed year and school.
     */
    private static final long YEAR = 2, SCHOOL = 1;

    @Test
    public void listFindsAStudentWhoIsShownEditedAndUpdated() throws Exception {
        // The list opens from the Student List entry, and picking class One, section A loads its
        // four students.
        StudentListActivity list = start(StudentListActivity.class, feature(newUserGetsGoing(), "Student List"));
        ListView rows = list.findViewById(R.id.listView);
        pick(list.findViewById(R.id.spnrClass), "One");
        pick(list.findViewById(R.id.spnrEnrollmentSection), "A");
        // Loading runs off the main thread, so the test polls until the adapter holds all four
        // rows. The action bar title then carries that count in brackets.
        waitFor(() -> rows.getAdapter() != null && rows.getCount() == 4);
        assertEquals("Student List [4]", list.getSupportActionBar().getTitle().toString().trim());
        // A name search narrows the four rows to one match. Tapping it does not open the form
        // directly: it starts an intent of type SHOW, which nextStarted() collects.
        type(list, R.id.eTxtSearch, "Mina");
        list.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> rows.getCount() == 1);
        rows.performItemClick(row(rows, 0), 0, 0);
        Intent shown = nextStarted();
        assertEquals("SHOW", shown.getStringExtra("TYPE"));

        // In SHOW mode the form is filled from the student with its fields disabled. The first
        // Save tap switches it to editing and relabels the button Update.
        StudentAdmissionActivity form = start(StudentAdmissionActivity.class, shown);
        assertEquals("Mina Akter", text(form, R.id.eTxtName));
        assertFalse(form.findViewById(R.id.eTxtName).isEnabled());
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Update", text(form, R.id.btnSave));
        type(form, R.id.eTxtName, "Mina Akter Rimi");
        type(form, R.id.eTxtRollNumber, "7");
        form.findViewById(R.id.btnSave).performClick();
        // Update raises a dialog, and its button 1 lets the save go ahead. The form then finishes
        // and a message dialog reports success.
        pressDialogButton(1);
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.msg_update_success), dialogMessage());
        // Reading back from the database, not the screen, proves two writes: the basic record
        // (name) and the current-year record (roll). Both changes were also queued as update (U)
        // rows.
        StudentBasicInfo mina = students(1, 1, "Mina").get(0);
        assertEquals("Mina Akter Rimi", mina.getStdName());
        assertEquals(7, mina.getCurrentStudentInfo().getRollNumber());
        assertTrue(queued().contains("student_basic_info U") && queued().contains("student_info U"));

        // The list's New button opens the admission form with no extras at all, unlike the SHOW
        // intent above.
        list.findViewById(R.id.btnNew).performClick();
        Intent fresh = nextStarted();
        assertEquals(StudentAdmissionActivity.class.getName(), fresh.getComponent().getClassName());
        assertNull(fresh.getExtras());
    }

    @Test
    public void newAdmissionWithACameraPhotoIsSavedAndQueuedForSync() throws Exception {
        StudentAdmissionActivity form = start(StudentAdmissionActivity.class, feature(newUserGetsGoing(), "Student Admission"));
        // The form assigns a student code as soon as it opens. It is checked by pattern, a fixed
        // prefix and four digits, rather than by exact value.
        String code = text(form, R.id.tvStudentCode);
        assertTrue(code, code.matches("D10101\\d{4}"));
        fillAdmission(form, "Nila Roy", "A", "5");
        ((CheckBox) form.findViewById(R.id.chkState)).setChecked(true);
        // Tapping the photo holder raises a dialog. Its button 1 starts an activity for a result
        // with request code 1.
        form.findViewById(R.id.imgHolder).performClick();
        pressDialogButton(1);
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(1, camera.requestCode);
        // Robolectric runs no camera, so the test writes a 60 by 80 JPEG to temp.jpg in the app's
        // temporary directory before delivering RESULT_OK. The form takes its photo from that
        // file.
        Bitmap shot = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(App.getInstance().getTampPath() + "/temp.jpg")) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Save raises a dialog, button 1 confirms it, and the form finishes once the insert is
        // done.
        form.findViewById(R.id.btnSave).performClick();
        pressDialogButton(1);
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.msg_save_success), dialogMessage());

        // Class id 1, section id 1 is where the student saved with One and A is found.
        StudentBasicInfo nila = students(1, 1, "Nila").get(0);
        assertEquals(code, nila.getStdCode());
        assertEquals(5, nila.getCurrentStudentInfo().getRollNumber());
        // The Girl pick in fillAdmission is stored as F.
        assertEquals("F", nila.getGender());
        // The stored path is relative and is appended to the app data directory to find the file.
        // The file name is the student code plus .jpg, under an 01 folder.
        String photo = nila.getImageVault().getImagePath();
        assertTrue(photo, photo.endsWith("/01/" + code + ".jpg"));
        assertTrue(new File(App.getInstance().getAppDataDir() + photo).isFile());
        // A new admission queues inserts (I) for the basic record, the year record and the photo.
        String queued = queued();
        assertTrue(queued, queued.contains("student_basic_info I") && queued.contains("student_info I") && queued.contains("image_vault I"));
    }

    @Test
    public void admissionRefusesAnEmptyNameAMissingSectionAndATakenRoll() throws Exception {
        StudentAdmissionActivity form = start(StudentAdmissionActivity.class, feature(newUserGetsGoing(), "Student Admission"));
        // Save on the blank form stops at the first check, the name, and reports it in a toast.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter a student name.", toast());
        // fillAdmission taps Save itself, so leaving the section at Select yields the section
        // toast, trailing space included.
        fillAdmission(form, "Nila Roy", "Select", "5");
        assertEquals("Please select enrollment class section ", toast());
        pick(form.findViewById(R.id.spnrEnrollmentSection), "A");
        // Roll 2 is already held in class One A, whose highest roll is 4. The save is refused, and
        // the message quotes that maximum.
        type(form, R.id.eTxtRollNumber, "2");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Your entered roll number 2 is duplicate. Currently maximum roll number of this class is 4.", toast());
        // A refused save shows no dialog and writes no student.
        assertNull(dialogMessage());
        assertTrue(students(1, 1, "Nila").isEmpty());
    }

    @Test
    public void admissionKeepsItsEntriesOnRotationAndACancelledCameraAddsNoPhoto() throws Exception {
        Intent opened = feature(newUserGetsGoing(), "Student Admission");
        // an earlier capture's photo is still in the temporary file
        try (FileOutputStream out = new FileOutputStream(App.getInstance().getTampPath() + "/temp.jpg")) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The activity is built by hand rather than with start(), so the same controller can
        // recreate it as a rotation does.
        ActivityController<StudentAdmissionActivity> opening = Robolectric.buildActivity(StudentAdmissionActivity.class, opened).setup();
        type(opening.get(), R.id.eTxtName, "Nila Roy");
        // After recreation the typed name survives in the new instance, which the rest of the test
        // uses.
        StudentAdmissionActivity form = opening.recreate().get();
        assertEquals("Nila Roy", text(form, R.id.eTxtName));
        fillAdmission(form, "Nila Roy", "A", "5");
        form.findViewById(R.id.imgHolder).performClick();
        pressDialogButton(1);
        // A cancelled camera result leaves the leftover temp.jpg unused. The student is saved, but
        // no image_vault row is queued.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        form.findViewById(R.id.btnSave).performClick();
        pressDialogButton(1);
        waitFor(form::isFinishing);
        assertEquals(5, students(1, 1, "Nila").get(0).getCurrentStudentInfo().getRollNumber());
        assertFalse(queued(), queued().contains("image_vault"));
    }

    @Test
    public void listAndPromotionCloseWhenNoSchoolIsOnTheDevice() {
        // Both activities start without newUserGetsGoing, so no school exists, and each finishes
        // from onCreate alone.
        assertTrue(Robolectric.buildActivity(StudentListActivity.class).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(StudentEnrollmentActivity.class).create().get().isFinishing());
    }

    @Test
    public void attendanceIsMarkedTodayPresentLateOrAbsentWithAReason() throws Exception {
        StudentAttendanceActivity screen = start(StudentAttendanceActivity.class, feature(newUserGetsGoing(), "Student Attendance"));
        ListView rows = showClassOneA(screen);
        // The date label starts at today, and every row begins absent.
        assertEquals(LocalDate.now().toString(), text(screen, R.id.tvCleanSchoolAnnounceDate));
        assertEquals("Total: 4 Absent: 4", text(screen, R.id.tvCountTotal) + " " + text(screen, R.id.tvCountAbsent));
        // One tap on a roll badge marks row 0 present.
        row(rows, 0).findViewById(R.id.tvRollBacground).performClick();
        // row() builds a new view on each call, so this view is kept to tap the same badge twice.
        // The second tap raises a dialog answered with button 1, and row 1 ends up absent, as the
        // counts and marks below show.
        View second = row(rows, 1);
        second.findViewById(R.id.tvRollBacground).performClick();
        second.findViewById(R.id.tvRollBacground).performClick();
        pressDialogButton(1);
        // Picking the first item of the reason list gives row 2 the reason Sick. A reason leaves
        // the row counted as absent.
        row(rows, 2).findViewById(R.id.llReason).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Present: 1 Absent: 3", text(screen, R.id.tvCountPresent) + " " + text(screen, R.id.tvCountAbsent));

        // Search reloads the rows from the database, so marks() reads what was stored rather than
        // what the screen holds.
        screen.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> rows.getAdapter() != null);
        // Lateness depends on the clock: a present mark made after 10:00 is late. Run at 10:30,
        // late is 1 and row 0 reads 1/1/null; at 09:30 it reads 1/0/null.
        long late = LocalTime.now().isAfter(LocalTime.of(10, 0)) ? 1 : 0;
        assertEquals("1/" + late + "/null 0/0/null 0/0/Sick 0/0/null", marks(rows));
        // Rows 0, 1 and 2 were touched, and each queued one insert. Row 3 was never tapped, so it
        // has none.
        assertEquals("student_attendance I\nstudent_attendance I\nstudent_attendance I\n", queued());

        // a mark that cannot be queued for upload is rolled back: the row stays absent
        execSQL("delete from sync_ref_table where SYNC_TYPE = 'U' and TBL_NAME = 'student_attendance'");
        row(rows, 3).findViewById(R.id.tvRollBacground).performClick();
        assertEquals("Present: 1 Absent: 3", text(screen, R.id.tvCountPresent) + " " + text(screen, R.id.tvCountAbsent));
    }

    @Test
    public void otherDaysAreViewOnlyAndADayOffShowsItsReason() throws Exception {
        StudentAttendanceActivity screen = start(StudentAttendanceActivity.class, feature(newUserGetsGoing(), "Student Attendance"));
        ListView rows = showClassOneA(screen);
        LocalDate today = LocalDate.now();
        // A day other than today that is not a Friday opens a normal list, but only for viewing:
        // the roll badge is disabled.
        pickDate(screen, nearest(today, d -> d.getDayOfWeek() != DayOfWeek.FRIDAY));
        // the picked day's list replaces today's once the message says so
        waitFor(() -> rows.getAdapter() != null && text(screen, R.id.tvMessage).startsWith("Previous or future date is not eligible"));
        assertFalse(row(rows, 0).findViewById(R.id.tvRollBacground).isEnabled());

        // A Friday is the weekly holiday. After idle() lets the load finish, the screen shows the
        // reason, no list and a total of zero.
        pickDate(screen, nearest(today, d -> d.getDayOfWeek() == DayOfWeek.FRIDAY));
        idle();
        assertEquals("The day is offday\nWeekly holiday\n", text(screen, R.id.tvMessage));
        assertNull(rows.getAdapter());
        assertEquals("Total: 0", text(screen, R.id.tvCountTotal));
    }

    @Test
    public void promotionEnrolsLastYearsClassInTheNextWithMarksRollAndComment() throws Exception {
        Intent opened = feature(newUserGetsGoing(), "Promotion");
        // another school's years, numbered after this school's, leave this school's last year as it is
        execSQL("insert into academic_year (SCH_YEAR_ID, YEAR_ID, SCH_ID, RUNNING_STATE) values (91, 3, 2, 0), (92, 4, 2, 1)");
        EnrollmentStatusListActivity status = start(EnrollmentStatusListActivity.class, opened);
        // Class One's row already reports three students promoted.
        assertEquals("Promoted : 3", statusRow(status, "One", R.id.tvPromoted));
        // choose() opens class Two's enrolment for the next academic year, and the target class
        // Three, section A is then picked.
        StudentEnrollmentActivity form = choose(status, "Two", R.string.next_academic_year_enrollment);
        pick(form.findViewById(R.id.spnrCurrentClass), "Three");
        pick(form.findViewById(R.id.spnrCurrentSection), "A");
        TableLayout table = form.findViewById(R.id.enrollmentTableLayout);
        // Four children: the first student, Shakil, is child 1, so child 0 is not a student row.
        assertEquals(4, table.getChildCount());
        View shakil = table.getChildAt(1);
        type(shakil, R.id.etTotalMarks, "240");
        type(shakil, R.id.etGPA, "4.5");
        // Roll 1 is already taken in the target class, so Save names the clash in a dialog, which
        // button 1 closes.
        type(shakil, R.id.etNextRoll, "1");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("\nDuplicate roll number of Shakil Mia", dialogMessage());
        pressDialogButton(1);
        type(shakil, R.id.etNextRoll, "9");
        // The comment cell opens an input dialog. Its text becomes the student's comment when
        // button 1 accepts it.
        shakil.findViewById(R.id.tvComment).performClick();
        ((EditText) dialog().findViewById(R.id.dialog_view_input)).setText("Good progress");
        pressDialogButton(1);
        form.findViewById(R.id.btnSave).performClick();
        // Only Shakil has entries, so the confirmation counts one student. Button 2 confirms, and
        // the form finishes after saving.
        assertTrue(dialogMessage().startsWith("You've selected 1 students of Two"));
        pressDialogButton(2);
        waitFor(form::isFinishing);
        assertEquals("Successfully saved ", dialogMessage());

        // Shakil is now found under class id 3, section 1, with the roll typed last. A year-change
        // remark was queued as an insert.
        StudentBasicInfo moved = students(3, 1, "Shakil").get(0);
        assertEquals(9, moved.getCurrentStudentInfo().getRollNumber());
        assertTrue(queued().contains("student_year_change_remarks I"));
        // A freshly started status list shows class Two's three students, with one processed.
        status = start(EnrollmentStatusListActivity.class, opened);
        assertEquals("Last Year Students : 3  ( Processed: 1)", statusRow(status, "Two", R.id.tvCurrentTotal));
    }

    @Test
    public void onlyTheTopClassCompletesSchoolingAndAnyClassCanLeaveOut() throws Exception {
        Intent opened = feature(newUserGetsGoing(), "Promotion");
        EnrollmentStatusListActivity status = start(EnrollmentStatusListActivity.class, opened);
        // Schooling complete is offered for class Three, and that enrolment form disables the
        // target class spinner.
        StudentEnrollmentActivity form = choose(status, "Three", R.string.schooling_complete);
        assertFalse(form.findViewById(R.id.spnrCurrentClass).isEnabled());
        saveFirst(form, "250", "4.8");
        // Left out is chosen for class Two from a freshly started status list. saveFirst fills and
        // confirms the first student each time.
        form = choose(start(EnrollmentStatusListActivity.class, opened), "Two", R.string.left_out);
        saveFirst(form, "120", "2.1");

        status = start(EnrollmentStatusListActivity.class, opened);
        assertEquals("Schooling Completed : 1", statusRow(status, "Three", R.id.tvSchoolingComplete));
        assertEquals("Left Out : 1", statusRow(status, "Two", R.id.tvSchoolingComplete));
        // Class Two's option dialog offers two choices, and none carries the schooling complete
        // id. Because choose() checks options by string resource id, the radio buttons use those
        // ids as view ids.
        int two = position(status, "Two");
        ((ListView) status.findViewById(R.id.listView)).performItemClick(null, two, two);
        RadioGroup options = dialog().findViewById(R.id.dialog_view_radio_group);
        assertEquals(2, options.getChildCount());
        assertNull(options.findViewById(R.string.schooling_complete));
    }

    // ---- helpers ----

    /** Students menu, then the named submenu: the intent MainActivity starts for its feature. */
    private Intent feature(MainActivity home, String name) {
        // The started intent carries the submenu's name as its name extra. Checking it shows each
        // test opened the intended feature.
        Intent intent = menu(home, "Students", name);
        assertEquals(name, intent.getStringExtra("name"));
        return intent;
    }

    private static void type(Object parent, int id, String value) {
        // parent is either an activity or a view such as a table row. Any other object fails the
        // cast to View.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        ((EditText) view).setText(value);
    }

    private static View row(ListView rows, int position) {
        // Asks the adapter for a new view with no recycled one, so each call returns a separate
        // view bound to that position.
        return rows.getAdapter().getView(position, null, rows);
    }

    /** Name, parents, a seven-year-old girl's birthday, class One, the given section and roll; then Save. */
    private static void fillAdmission(StudentAdmissionActivity form, String name, String section, String roll) {
        type(form, R.id.eTxtName, name);
        type(form, R.id.eTxtFatherName, "Bimal Roy");
        type(form, R.id.eTxtMotherName, "Gita Roy");
        form.findViewById(R.id.btnDateOfBirth).performClick();
        // Day 1 of this month, seven years back. The picker's month is zero-based, so a March date
        // is passed as 2.
        LocalDate dob = LocalDate.now().minusYears(7);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(dob.getYear(), dob.getMonthValue() - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(form.findViewById(R.id.spnrSex), "Girl");
        pick(form.findViewById(R.id.spnrAdmitedClass), "One");
        pick(form.findViewById(R.id.spnrEnrollmentClass), "One");
        pick(form.findViewById(R.id.spnrEnrollmentSection), section);
        type(form, R.id.eTxtRollNumber, roll);
        form.findViewById(R.id.btnSave).performClick();
    }

    private static ArrayList<StudentBasicInfo> students(long classId, long sectionId, String name) {
        // Students of this year and school in the given class and section whose names match.
        // Callers take element 0 or check for emptiness.
        return db().getStudentBasicInfos(YEAR, SCHOOL, classId, sectionId, name, "0,1");
    }

    private static ListView showClassOneA(StudentAttendanceActivity screen) throws InterruptedException {
        ListView rows = screen.findViewById(R.id.listView);
        pick(screen.findViewById(R.id.spnrClass), "One");
        pick(screen.findViewById(R.id.spnrEnrollmentSection), "A");
        // the first section's load and the picked one's may both run: wait for the last
        waitFor(() -> rows.getAdapter() != null && !dialog().isShowing());
        return rows;
    }

    /** state/late/reason of each row. */
    private static String marks(ListView rows) {
        // Rows are joined in list order with single spaces. For example, a present row then an
        // absent sick one gives 1/0/null 0/0/Sick.
        List<String> marks = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            StudentAttendance mark = ((StudentBasicInfo) rows.getAdapter().getItem(i)).getCurrentStudentAttendance();
            marks.add(mark.getState() + "/" + mark.getLateAtt() + "/" + mark.getAbsenceReason());
        }
        return String.join(" ", marks);
    }

    /** The nearest day before today in this year (else after it, this month) that fits. */
    private static LocalDate nearest(LocalDate today, java.util.function.Predicate<LocalDate> fits) {
        // Walks back from yesterday to the first day that fits, and if that day falls in an
        // earlier year, walks forward from tomorrow instead. On a Wednesday the Friday search goes
        // back five days. On 1 January yesterday is last year, so the search always moves forward.
        LocalDate day = today.minusDays(1);
        while (!fits.test(day)) day = day.minusDays(1);
        if (day.getYear() == today.getYear()) return day;
        day = today.plusDays(1);
        while (!fits.test(day)) day = day.plusDays(1);
        return day;
    }

    private static void pickDate(Activity screen, LocalDate day) {
        screen.findViewById(R.id.btnCalender).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // getMonthValue() is reduced by one for the zero-based picker, and the positive button
        // applies the date.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int position(EnrollmentStatusListActivity status, String className) throws Exception {
        ListView rows = status.findViewById(R.id.listView);
        for (int i = 0; i < rows.getCount(); i++) {
            // Each status row is a JSONObject. A class missing from the list fails the test rather
            // than returning a bad index.
            if (((JSONObject) rows.getAdapter().getItem(i)).getString("class_name").equals(className)) return i;
        }
        throw new AssertionError(className + " not listed");
    }

    private static String statusRow(EnrollmentStatusListActivity status, String className, int id) throws Exception {
        ListView rows = status.findViewById(R.id.listView);
        // Reads the text from a freshly built row view for that class.
        return ((TextView) row(rows, position(status, className)).findViewById(id)).getText().toString();
    }

    /** Taps the class row, picks the option, confirms Next, opens the enrolment screen it starts. */
    private StudentEnrollmentActivity choose(EnrollmentStatusListActivity status, String className, int option) throws Exception {
        int at = position(status, className);
        ((ListView) status.findViewById(R.id.listView)).performItemClick(null, at, at);
        ((RadioGroup) dialog().findViewById(R.id.dialog_view_radio_group)).check(option);
        // OK closes the option dialog, and button 2 of the dialog that follows starts the
        // enrolment screen, whose intent is then used to create it.
        pressDialogButton(R.string.common_ok);
        pressDialogButton(2);
        return start(StudentEnrollmentActivity.class, nextStarted());
    }

    /** Marks and GPA for the first student, then Save and Confirm. */
    private static void saveFirst(StudentEnrollmentActivity form, String marks, String gpa) throws InterruptedException {
        // Child 0 of the table is not a student row, so the first student is child 1.
        View first = ((TableLayout) form.findViewById(R.id.enrollmentTableLayout)).getChildAt(1);
        type(first, R.id.etTotalMarks, marks);
        type(first, R.id.etGPA, gpa);
        form.findViewById(R.id.btnSave).performClick();
        // Button 2 confirms the save, and the form finishes once it is done.
        pressDialogButton(2);
        waitFor(form::isFinishing);
    }
}

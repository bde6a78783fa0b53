/*
 * Tests the report screens and the absence follow-up. Each test seeds rows through DBManager or
 * plain SQL, opens a screen from the main menu and reads its table cells. Expected values are
 * computed from today's date: the month, Fridays as the weekly holiday, the year and the days
 * back. A test therefore checks different days depending on when it runs. select, day and row are
 * shared helpers, and feedback and fix drive the follow-up dialog and the GPS fix.
 */
package org.ralnorix.app.android.digisis.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.ralnorix.app.android.digisis.AppTestCase;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.activity.LoginActivity;
import org.ralnorix.app.android.digisis.activity.MainActivity;
import org.ralnorix.app.android.digisis.activity.ReportExtraCurricularSummaryActivity;
import org.ralnorix.app.android.digisis.activity.ReportStudentAttendanceDtlActivity;
import org.ralnorix.app.android.digisis.activity.ReportStudentAttendanceMasterActivity;
import org.ralnorix.app.android.digisis.activity.ReportTotalMonthlyFeeSummaryActivity;
import org.ralnorix.app.android.digisis.activity.ScheduleListActivity;
import org.ralnorix.app.android.digisis.activity.TeacherAttendanceReportActivity;
import org.ralnorix.app.android.digisis.activity.TeacherAttendanceSummaryActivity;
import org.ralnorix.app.android.digisis.database.DBManager;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.SyncRefTable;
import org.robolectric.shadows.ShadowToast;

/** The report screens and the absence follow-up, opened from the main screen's menu on data the app saved. */
public class ReportScreensTest extends AppTestCase {
    /**
     * Calendar months count from 0, so this is the month counted from 1, fixed when the class
     * loads; spinner positions use MONTH - 1.
     */
    private static final int MONTH = Calendar.getInstance().get(Calendar.MONTH) + 1;

    @Test
    public void studentAttendanceByClassThenOneClassesStudents() throws Exception {
        MainActivity home = newUserGetsGoing();
        DBManager db = db();
        // as StudentAttendanceListAdapter saves a tap (in time, late) and an absence with its reason
        db.saveStudentAttendence(1, 1, 1, 11, 1, day(0), null, null, null);
        // Student 2's row carries the extra values of a late tap, and student 3's row below
        // carries a saved absence reason.
        db.saveStudentAttendence(2, 2, 1, 11, 1, day(0), 1L, null, 600000L);
        db.saveStudentAttendence(3, 3, 1, 11, 0, day(0), null, "Sick", null);
        ReportStudentAttendanceMasterActivity master = start(ReportStudentAttendanceMasterActivity.class, menu(home, "Reports", "Student Attendance Report"));
        TableLayout table = master.findViewById(R.id.reportTableLayout);
        View classOneA = row(table, "One[A]");
        // total, boys, girls, attended, boys attended, girls attended, absent
        assertEquals(List.of("One[A]", "4", "2", "2", "2", "1", "1", "2"), cells(classOneA));
        // Nothing was saved for Two[A], so all 3 of its students count as absent.
        assertEquals(List.of("Two[A]", "3", "2", "1", "0", "0", "0", "3"), cells(row(table, "Two[A]")));

        classOneA.findViewById(R.id.tvClassName).performClick();
        Intent details = nextStarted();
        assertEquals(1L, details.getLongExtra("CLASS_ID", 0));
        // The details intent carries the class id and the master screen's date, today by default.
        assertEquals(day(0), details.getStringExtra("DATE"));
        TableLayout students = start(ReportStudentAttendanceDtlActivity.class, details).findViewById(R.id.reportTableLayout);
        // On a Friday, the weekly holiday, a student without a present mark reads Holiday instead
        // of Absent.
        String absent = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ? "Holiday" : "Absent";
        assertEquals(List.of("1", "Rafi Ahmed\nD101010001", "Present"), cells(students.getChildAt(1)));
        assertEquals(List.of("2", "Mina Akter\nD101010002", "Present"), cells(students.getChildAt(2)));
        assertEquals(List.of("3", "Sabbir Hasan\nD101010003", absent), cells(students.getChildAt(3)));
        // A header row plus One[A]'s 4 students.
        assertEquals(5, students.getChildCount());

        // a date that is the school's day off: the reasons are shown above the (empty) counts
        Calendar friday = Calendar.getInstance();
        // The do-while steps back at least one day, so when today is a Friday the Friday a week
        // before is used.
        do {
            friday.add(Calendar.DATE, -1);
        } while (friday.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY);
        master.findViewById(R.id.btnCleanSchoollDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(friday.get(Calendar.YEAR), friday.get(Calendar.MONTH), friday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the screen reload for the picked date before its message is read.
        idle();
        TextView message = master.findViewById(R.id.tvMessage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("The day is offday\nWeekly holiday\n", message.getText().toString());
    }

    @Test
    public void teachersAttendanceByMonthThenOneTeachersDays() throws Exception {
        MainActivity home = newUserGetsGoing();
        // as LoginActivity checks a teacher in after the cut-off time: late, with the delay
        db().attendanceCheckIn(1, 13, day(0) + " 10:05:00.000", 1L, 2100000L);
        // with the school's cut-off at the day's end, teacher1 checks in on time through the login screen
        execSQL("update teacher_attendance_cutoff_time set ATTENDANCE_CUTOFF_TIME = ?", "23:59:59");
        // another school's calendar on the same days: not counted or listed for this school's teachers
        execSQL("insert into digi_calendar (CAL_ID, SCH_ID, CAL_DATE, DAYOFF) select CAL_ID + 100000000, 2, CAL_DATE, DAYOFF from digi_calendar");
        // checkIn goes through the login screen, so teacher1's row for today is written by the app
        // itself.
        checkIn("teacher1", "1234");
        TeacherAttendanceSummaryActivity summary = start(TeacherAttendanceSummaryActivity.class, menu(home, "Reports", "Teacher Attendance Report"));
        Spinner from = summary.findViewById(R.id.spnrFromMonth);
        Spinner to = summary.findViewById(R.id.spnrToMonth);
        // the year's last month ends today (not the month before it)
        JSONObject december = (JSONObject) ((KeyValue) to.getItemAtPosition(11)).getRef();
        // The expected end date is December of this year with today's day of the month, from
        // characters 8 onward of a yyyy-MM-dd date.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "-12-" + day(0).substring(8), december.getString("end_date"));

        select(from, MONTH - 1);
        select(to, MONTH - 1);
        summary.findViewById(R.id.btnShow).performClick();
        TableLayout table = summary.findViewById(R.id.reportTableLayout);
        // A header row and one row for each of the three teachers in the single chosen month.
        assertEquals(4, table.getChildCount());
        List<String> nasrin = cells(row(table, "Nasrin Akter"));
        assertEquals(List.of("1", "1", "Details"), nasrin.subList(3, 6));
        // working days: the 1st to today, Fridays off (today never is)
        long working = LocalDate.now().withDayOfMonth(1).datesUntil(LocalDate.now()).filter(d -> d.getDayOfWeek() != DayOfWeek.FRIDAY).count() + 1;
        assertEquals(String.valueOf(working), nasrin.get(2));

        // tvValue7 is the Details cell, and it opens that teacher's days.
        row(table, "Nasrin Akter").findViewById(R.id.tvValue7).performClick();
        TableLayout days = start(TeacherAttendanceReportActivity.class, nextStarted()).findViewById(R.id.reportTableLayout);
        // the current month's days end today
        assertEquals(1 + Calendar.getInstance().get(Calendar.DAY_OF_MONTH), days.getChildCount());
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        // Today's row is teacher 13's check-in at 10:05, with no out time and Late.
        assertEquals(List.of(today, "Present", "10:05", "", "Late"), cells(days.getChildAt(days.getChildCount() - 1)));
        row(table, "Ayesha Rahman").findViewById(R.id.tvValue7).performClick();
        days = start(TeacherAttendanceReportActivity.class, nextStarted()).findViewById(R.id.reportTableLayout);
        // Ayesha Rahman has no attendance for today, so the status column reads Not Processed.
        assertEquals("Not Processed", cells(days.getChildAt(days.getChildCount() - 1)).get(4));

        // months the wrong way round (or in the future): refused, nothing shown
        ShadowToast.reset();
        select(from, 11);
        select(to, 0);
        summary.findViewById(R.id.btnShow).performClick();
        // A refused range clears the table instead of leaving the last result on screen.
        assertEquals(0, table.getChildCount());
        assertNotNull(ShadowToast.getTextOfLatestToast());

        // a year that ends in another month: this month's days are still counted up to today only
        execSQL("update academic_year_info set YEAR_END_DATE = ? where YEAR_ID = 2",
                Calendar.getInstance().get(Calendar.YEAR) + (MONTH == 1 ? "-02-28" : "-01-31"));
        // The screen is reopened so it loads the changed year end.
        summary = start(TeacherAttendanceSummaryActivity.class, menu(home, "Reports", "Teacher Attendance Report"));
        select(summary.findViewById(R.id.spnrFromMonth), 0);
        select(summary.findViewById(R.id.spnrToMonth), MONTH - 1);
        summary.findViewById(R.id.btnShow).performClick();
        table = summary.findViewById(R.id.reportTableLayout);
        // from January on: the months before last month have no calendar days and no rows; the rest still come
        assertEquals(1 + 3 * Math.min(MONTH, 2), table.getChildCount());
        // The last row's working-day count must still stop at today, the same number as before.
        assertEquals(String.valueOf(working), cells(table.getChildAt(table.getChildCount() - 1)).get(2));

        // last year's December ends on its last day
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        pick(summary.findViewById(R.id.spnrAcademicYear), String.valueOf(lastYear));
        JSONObject lastDecember = (JSONObject) ((KeyValue) ((Spinner) summary.findViewById(R.id.spnrToMonth)).getItemAtPosition(11)).getRef();
        // For a past year, December's end date is the 31st and not today's day.
        assertEquals(lastYear + "-12-31", lastDecember.getString("end_date"));
    }

    @Test
    public void extraCurricularSummaryListsTheChosenMonths() throws Exception {
        MainActivity home = newUserGetsGoing();
        // as CleanSchHomeFragment saves class Three's month: this month, and last year's November and December
        JSONArray rows = new JSONArray()
                .put(new JSONObject().put("clean_school", new JSONObject().put("clean_school_std_id", 10).put("clean_school_announce_date", day(0)).put("activity", "clean_school")))
                .put(new JSONObject().put("clean_home", new JSONObject().put("clean_home_std_id", 11).put("clean_home_announce_date", day(0)).put("activity", "clean_home")))
                .put(new JSONObject().put("code_of_ethics", new JSONObject().put("code_of_ethics_topic", "Helping others").put("code_of_announce_date", day(0)).put("activity", "code_of_ethics")))
                .put(new JSONObject().put("wall_magazine", new JSONObject().put("wall_magazine_topic", "Our village").put("wall_magazine_announce_date", day(0)).put("activity", "wall_magazine")));
        // All four activity rows for this month are saved, and the call returns that count.
        assertEquals(4, db().saveMonthlyExraCurriculer(2, 1, 3, 1, MONTH, 1, rows));
        db().saveMonthlyExraCurriculer(1, 1, 3, 1, 11, 1, rows);
        db().saveMonthlyExraCurriculer(1, 1, 3, 1, 12, 1, rows);
        ReportExtraCurricularSummaryActivity report = start(ReportExtraCurricularSummaryActivity.class, menu(home, "Reports", "Extra-curricular Report"));
        Spinner from = report.findViewById(R.id.spnrFromMonth);
        Spinner to = report.findViewById(R.id.spnrToMonth);
        select(from, MONTH - 1);
        select(to, MONTH - 1);
        report.findViewById(R.id.btnShow).performClick();
        TableLayout table = report.findViewById(R.id.reportTableLayout);
        // A header row plus the row for this month.
        assertEquals(2, table.getChildCount());
        List<String> thisMonth = cells(row(table, ((KeyValue) from.getItemAtPosition(MONTH - 1)).getValue()));
        // The two count cells both read 2 after the saved rows.
        assertEquals(List.of("2", "2"), thisMonth.subList(1, 3));
        // The topics cell lists the one just saved alongside one already in the data.
        assertTrue(thisMonth.get(3), thisMonth.get(3).contains("Honesty") && thisMonth.get(3).contains("Helping others"));
        assertTrue(thisMonth.get(4), thisMonth.get(4).contains("My school") && thisMonth.get(4).contains("Our village"));

        // last year: December alone, then November to December, then January (nothing)
        select(report.findViewById(R.id.spnrAcademicYear), 1);
        select(from, 11);
        select(to, 11);
        report.findViewById(R.id.btnShow).performClick();
        assertEquals(2, table.getChildCount());
        select(from, 10);
        report.findViewById(R.id.btnShow).performClick();
        // November to December gives a header plus two month rows.
        assertEquals(3, table.getChildCount());
        select(from, 0);
        select(to, 0);
        report.findViewById(R.id.btnShow).performClick();
        // January has no saved rows, so nothing is shown and the notFound toast appears.
        assertEquals(0, table.getChildCount());
        assertEquals(report.getString(R.string.notFound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feeSummaryByYearAndClassAndItsSave() throws Exception {
        MainActivity home = newUserGetsGoing();
        // as MonthlyFeesEntryFragment saves two paid students of class One [A]
        JSONArray paid = new JSONArray()
                .put(new JSONObject().put("exists_monthly_fees_id", "0").put("std_id", "1").put("is_paid", 1).put("amount_in_taka", 30).put("remarks", ""))
                .put(new JSONObject().put("exists_monthly_fees_id", "0").put("std_id", "2").put("is_paid", 1).put("amount_in_taka", 50).put("remarks", ""));
        db().saveStudentwiseMonthlyFees(2, 1, 1, 1, MONTH, paid);
        // the month's fee report rows (MonthlyFeesReportFragment): class One [A]'s 4 students, 2 of them paid
        JSONObject oneA = row(db().getStudentMonthlyFees(1, 2, MONTH), "class_name", "One[A]");
        // One[A] has 4 students, and the 2 just saved are paid.
        assertEquals(List.of("4", "2"), List.of(oneA.getString("total_student"), oneA.getString("total_paid_student")));
        JSONObject oneB = row(db().getStudentMonthlyFees(1, 2, MONTH), "class_name", "One[B]");
        // One[B] has no paid students, so the key is missing and optString gives an empty string.
        assertEquals(List.of("2", ""), List.of(oneB.getString("total_student"), oneB.optString("total_paid_student")));
        Intent open = menu(home, "Reports", "Monthly Fee Report");
        ReportTotalMonthlyFeeSummaryActivity report = start(ReportTotalMonthlyFeeSummaryActivity.class, open);
        TableLayout table = report.findViewById(R.id.montlyfeeTableLayout);
        // the seed's 3 x 20 of class Two and the 80 just saved
        assertEquals("140", cells(table.getChildAt(MONTH)).get(2));
        assertEquals("140", ((TextView) report.findViewById(R.id.tvGrandTotalValue)).getText().toString());

        select(report.findViewById(R.id.spnrClass), 1);
        select(report.findViewById(R.id.spnrSection), 1);
        // Unlike the report spinners, the month spinner here is indexed by MONTH and not MONTH -
        // 1.
        select(report.findViewById(R.id.spnrMonth), MONTH);
        // The rows are keyed by roll number; One of class One [A] has paid 2 of 6 entries, 80 in
        // all.
        assertEquals(List.of("1", "One", "2/6", "80"), cells(row(table, "1")).subList(0, 4));
        assertEquals(List.of("2", "Two", "3/3", "60"), cells(row(table, "2")).subList(0, 4));

        // nothing ticked: asked to pick first
        report.findViewById(R.id.btnSave).performClick();
        assertEquals(report.getString(R.string.select_no_student_msg), dialogMessage());
        pressDialogButton(1);

        // this month is open for entry (enabled days): tick One, 20 taka, confirm and submit
        CheckBox tick = row(table, "1").findViewById(R.id.is_selected);
        assertTrue(tick.isShown() && tick.isEnabled());
        tick.performClick();
        ((Spinner) row(table, "1").findViewById(R.id.spnrAmount)).setSelection(2);
        report.findViewById(R.id.btnSave).performClick();
        // In this confirm dialog, button 2 submits the save.
        pressDialogButton(2);
        // The screen closes itself after saving; the success message is read only once it is
        // finishing.
        waitFor(report::isFinishing);
        assertEquals(report.getString(R.string.save_success_msg), dialogMessage());
        pressDialogButton(1);
        // The same intent reopens the report, so its totals are read fresh from the database.
        report = start(ReportTotalMonthlyFeeSummaryActivity.class, open);
        TableLayout again = report.findViewById(R.id.montlyfeeTableLayout);
        // 140 plus the 20 taka just paid gives 160.
        assertEquals("160", cells(again.getChildAt(MONTH)).get(2));

        // last month of the running year is past: locked (in January last month is last year's)
        if (MONTH > 1) {
            select(report.findViewById(R.id.spnrClass), 1);
            select(report.findViewById(R.id.spnrSection), 1);
            select(report.findViewById(R.id.spnrMonth), MONTH - 1);
            // A past month's checkbox is disabled, so no fee can be entered for it.
            assertFalse(row(again, "1").findViewById(R.id.is_selected).isEnabled());
        }
    }

    @Test
    public void absenceFollowUpSavesOutcomeWithReasonFindingAndLocation() throws Exception {
        newUserGetsGoing();
        DBManager db = db();
        // a finding whose text holds quotes
        execSQL("update sys_text set CAPTION = 'Needs another \"home\" visit' where TEXT_ID = 13");
        // class One [B] (teacher2's, attendance closed for today) was present a week ago, absent since
        for (int back : new int[] {6, 7}) {
            // Students 5 and 6 are marked present 6 and 7 days back and have no marks since.
            db.saveStudentAttendence(5, 5, 1, 11, 1, day(back), null, null, null);
            db.saveStudentAttendence(6, 6, 1, 11, 1, day(back), null, null, null);
        }
        // teacher2 teaches One [B], so the follow-up schedules listed are for that class.
        MainActivity home = start(MainActivity.class, checkIn("teacher2", "1234"));
        Intent open = menu(home, "Students", "Absence Follow-up");
        // Permissions and the GPS provider are set before the screen starts, so the screen can
        // read a location when it opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ScheduleListActivity screen = start(ScheduleListActivity.class, open);
        ListView list = screen.findViewById(R.id.listView);
        // The list is filled after the screen starts, so the test waits for its adapter.
        waitFor(() -> list.getAdapter() != null);
        // The title carries the count of schedules, here the two absent students.
        assertEquals("Schedule List [2]", screen.getSupportActionBar().getTitle().toString().trim());

        shadowOf(gps).simulateLocation(fix(System.currentTimeMillis()));
        // With a fresh fix, the first schedule gets reason 1 and finding 2 and leaves the list of
        // new ones.
        feedback(list, 1, 2);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // no recent GPS fix: asked whether to save without it; Yes saves
        shadowOf(gps).simulateLocation(fix(System.currentTimeMillis() - 600000));
        feedback(list, 0, 0);
        assertEquals(screen.getString(R.string.gps_data_not_read), dialogMessage());
        pressDialogButton(2);
        waitFor(() -> list.getAdapter().getCount() == 0);

        ((RadioButton) screen.findViewById(R.id.rdo_attendent)).setChecked(true);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Reason: Family problem", ((TextView) first.findViewById(R.id.tvReason)).getText().toString());
        // The finding's double quotes are shown as stored.
        assertEquals("Finding: Needs another \"home\" visit", ((TextView) first.findViewById(R.id.tvFinding)).getText().toString());
        JSONArray outcomes = null;
        // Tables queued for upload are typed "U"; only the outcome table's rows are read.
        for (SyncRefTable table : db.getSyncRefTables("U")) {
            if (table.getTblName().equalsIgnoreCase("user_schedule_outcome")) {
                outcomes = db.getTablesData(table);
            }
        }
        assertEquals(2, outcomes.length());
        // The first outcome carries the fresh fix's coordinates.
        assertEquals(List.of("23.81", "90.41"), List.of(outcomes.getJSONObject(0).getString("latitude"), outcomes.getJSONObject(0).getString("longitude")));
        // The outcome saved without a fix stores 0.0 as its latitude.
        assertEquals(0.0, outcomes.getJSONObject(1).getDouble("latitude"), 0);
        // each column is uploaded with its own type: a number stays a number
        assertEquals(23.81, outcomes.getJSONObject(0).get("latitude"));

        // a schedule or an outcome that cannot be queued for upload is rolled back and reads as not saved
        execSQL("delete from sync_ref_table where SYNC_TYPE = 'U' and TBL_NAME in ('user_schedule', 'user_schedule_outcome')");
        // With the upload entries deleted, both saves return -1.
        assertEquals(-1, db.saveUserSchedule(1, 5, 12, "Student absence followup visit.", day(0) + " 10:00:00.000", "STD_ABSENT_HOME_VISIT", 24, "5"));
        assertEquals(-1, db.saveUserScheduleOutcome(-1, day(0) + " 10:00:00.000", System.currentTimeMillis(), 12, "Guardian counselled", 0, 0));
    }

    /** Taps the first new schedule, picks a reason and a finding by position, presses Save. */
    private static void feedback(ListView list, int reason, int finding) {
        // The first schedule in the list is always the one tapped, so each call acts on whatever
        // schedule is first at that time.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((Spinner) dialog().findViewById(R.id.dialog_view_spinner1)).setSelection(reason);
        ((Spinner) dialog().findViewById(R.id.dialog_view_spinner2)).setSelection(finding);
        // Button 2 is Save in this dialog.
        pressDialogButton(2);
    }

    private static Location fix(long time) {
        // The coordinates are fixed to match the values the outcome assertions expect; the
        // caller's time decides whether the fix counts as recent.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(23.81);
        location.setLongitude(90.41);
        location.setTime(time);
        return location;
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // idle runs the spinner's listener before the test's next step reads the screen.
        idle();
    }

    private static String day(int back) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -back);
        // For example, day(7) is the date a week before today, in yyyy-MM-dd form with English
        // digits.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
    }

    /** The row whose first shown cell reads first. */
    private static View row(TableLayout table, String first) {
        for (int i = 0; i < table.getChildCount(); i++) {
            List<String> cells = cells(table.getChildAt(i));
            // Rows without any shown cells are skipped, and the first match wins.
            if (!cells.isEmpty() && cells.get(0).equals(first)) {
                return table.getChildAt(i);
            }
        }
        // A missing row fails the test here with the text that was looked for.
        throw new AssertionError("no row " + first);
    }
}

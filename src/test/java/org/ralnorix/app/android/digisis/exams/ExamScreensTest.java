/*
 * Walks a teacher through the exam screens opened from the home menu: routine, marks entry, result
 * processing, result sheet and details, tabulation, assessment and progress report. Each test
 * opens a screen with open and picks class, section, exam and subject with choose. It then reads a
 * table back as text rows, or checks the database and the upload queue. Marks are saved by
 * enterMathematics, and process picks a publish date and confirms the processing, so later screens
 * see stored results; enterAndProcess chains the two for the result views. Some tests rewrite the
 * seed text first to move a routine, drop a grade or add subjects.
 */
package org.ralnorix.app.android.digisis.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.ralnorix.app.android.digisis.AppTestCase;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.activity.*;
import org.ralnorix.app.android.digisis.adapter.ViewPagerAdapter;
import org.robolectric.shadows.ShadowToast;

/**
 * The exam screens as a new teacher uses them on the seed's class Three A, Half Yearly: Bangla and English marks
 * come from the server, Mathematics (Written 70 + MCQ 30) is entered on the marks screen, then processed.
 */
public class ExamScreensTest extends AppTestCase {
    /**
     * Spinner ids in the order choose fills them; label i goes to SPINNERS[i], so at most four
     * labels can be passed.
     */
    private static final int[] SPINNERS = {R.id.spnrClass, R.id.spnrSection, R.id.spnrExam, R.id.spnrSubject};
    /**
     * First student row of class Three A as rows() renders it: roll and name, then the code after
     * a line break.
     */
    private static final String LIMA = "1 | Lima Begum\nD101010010";

    @Test
    public void routineListsEachSubjectAndMarkTypeOfTheExam() throws Exception {
        ExamRoutineActivity routine = open(newUserGetsGoing(), "Exam Routine", ExamRoutineActivity.class);
        choose(routine, "Three", "A", "Half Yearly");
        // Mathematics is listed once per mark type, Written then MCQ, each with its own times; the
        // last column is end minus start, 12:00 - 10:00 = 2:00 and 13:00 - 12:30 = 0:30.
        List<String> rows = rows(routine.findViewById(R.id.routineTableLayout));
        // The expected exam date is 28 days before today, in the dd MMMM yyyy form the table
        // shows.
        String day = LocalDate.now().minusDays(28).format(DateTimeFormatter.ofPattern("dd MMMM yyyy"));
        assertEquals(5, rows.size());
        assertEquals(day + " | Mathematics (Written) | 10:00 | 12:00 | 2:00", rows.get(3));
        assertEquals(day + " | Mathematics (MCQ) | 12:30 | 13:00 | 0:30", rows.get(4));
    }

    @Test
    public void marksOfEachMarkTypeAreSavedGradedAndQueued() throws Exception {
        MainActivity home = newUserGetsGoing();
        // enterMathematics returns the message of the dialog shown after saving.
        assertEquals(home.getString(R.string.save_success_msg), enterMathematics(home));
        JSONArray saved = db().getStudentListOnExam(2, 1, 3, 1, 1, 3, true);
        // Each total is Written plus MCQ: 60+25 = 85 A+, 50+20 = 70 A, 20+5 = 25 F.
        assertEquals("85 A+, 70 A, 25 F", marksAndGrades(saved));
        // One new exam_marks_info row is queued per student, three in all.
        assertEquals(3, queued("exam_marks_info"));

        // Reopening the screen reads the saved marks back: Lima's row comes up ticked and its MCQ
        // field holds 25.
        ExamMarksActivity again = open(home, "Marks Entry", ExamMarksActivity.class);
        choose(again, "Three", "A", "Half Yearly", "Mathematics");
        // Child 0 of the table is skipped, so child 1 is the first student.
        View lima = ((TableLayout) again.findViewById(R.id.marksTableLayout)).getChildAt(1);
        assertTrue(((CheckBox) lima.findViewById(R.id.is_selected)).isChecked());
        assertEquals("25", ((EditText) lima.findViewById(R.id.etColMarkTypeValue2)).getText().toString());
    }

    @Test
    public void marksAboveTheFullMarksOrWithNoStudentAreRefused() throws Exception {
        ExamMarksActivity marks = open(newUserGetsGoing(), "Marks Entry", ExamMarksActivity.class);
        choose(marks, "Three", "A", "Half Yearly", "Mathematics");
        EditText mcq = ((TableLayout) marks.findViewById(R.id.marksTableLayout)).getChildAt(1).findViewById(R.id.etColMarkTypeValue2);
        // 31 is above the MCQ full marks of 30, so the screen shows the validation dialog and
        // empties the field.
        mcq.setText("31");
        assertEquals(marks.getString(R.string.marks_entry_validation2_msg), dialogMessage());
        assertEquals("", mcq.getText().toString());
        // Button 1 closes the dialog before Save is tried.
        pressDialogButton(1);

        // With no row ticked, Save is refused and nothing reaches the queue.
        marks.findViewById(R.id.btnSave).performClick();
        assertEquals(marks.getString(R.string.select_no_student_msg), dialogMessage());
        assertEquals(0, queued("exam_marks_info"));
    }

    @Test
    public void aMarkClearedRefusedOrNotYetANumberIsSavedAsNoMark() throws Exception {
        MainActivity home = newUserGetsGoing();
        ExamMarksActivity marks = open(home, "Marks Entry", ExamMarksActivity.class);
        choose(marks, "Three", "A", "Half Yearly", "Mathematics");
        TableLayout table = marks.findViewById(R.id.marksTableLayout);
        // Each row holds Written, then two MCQ entries typed one after the other; only the last
        // stays: cleared, refused 31, or "." that is not a number.
        String[][] typed = {{"60", "25", ""}, {"50", "20", "31"}, {"20", "5", "."}};
        for (int r = 0; r < typed.length; r++) {
            ((EditText) table.getChildAt(r + 1).findViewById(R.id.etColMarkTypeValue1)).setText(typed[r][0]);
            // t runs 1 and 2 on the same MCQ field, so the second typing replaces the first.
            for (int t = 1; t < 3; t++) {
                ((EditText) table.getChildAt(r + 1).findViewById(R.id.etColMarkTypeValue2)).setText(typed[r][t]);
            }
            // Typing 31 in row 1 opens the refusal dialog, which has to be closed before the next
            // row is filled.
            if (r == 1) {
                pressDialogButton(1);
            }
        }
        marks.findViewById(R.id.btnSave).performClick();
        // Button 2 confirms the save; the test then waits until the screen finishes.
        pressDialogButton(2);
        waitFor(marks::isFinishing);
        // Each student keeps only the Written mark: 60 A-, 50 B, 20 F.
        assertEquals("60 A-, 50 B, 20 F", marksAndGrades(db().getStudentListOnExam(2, 1, 3, 1, 1, 3, true)));
    }

    @Test
    public void resultProcessNeedsAPublishDateAndStoresEachStudentsResult() throws Exception {
        MainActivity home = newUserGetsGoing();
        enterMathematics(home);
        ExamResultProcessActivity process = open(home, "Result Processing", ExamResultProcessActivity.class);
        choose(process, "Three");
        View row = halfYearly(process);
        // Without a publish date the screen shows a toast and processes nothing.
        row.findViewById(R.id.btnResultProcess).performClick();
        assertEquals(process.getString(R.string.select_publish_date), ShadowToast.getTextOfLatestToast());
        // process picks a date and confirms it, after which one exam_result_info row is queued per
        // student of class Three.
        process(process, row);
        assertEquals("Successfully saved ", dialogMessage());
        assertEquals(3, queued("exam_result_info"));
        // the exams of every class (class 0) count the processed results too: the seed's six of One and these three
        assertEquals("9", row(db().getExamForResultProcessing(2, 1, 0, -1, -1, true), "exam_name", "Half Yearly").getString("student_processed_result_count"));

        ExamResultProcessActivity again = open(home, "Result Processing", ExamResultProcessActivity.class);
        choose(again, "Three");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        // Reopened, the Half Yearly row shows today as the publish date and the processed status
        // message.
        assertEquals(today, text(halfYearly(again), R.id.tvPublishDateValue));
        assertEquals(again.getString(R.string.exam_result_process_msg), text(halfYearly(again), R.id.tvResultProcessStatusValue));
    }

    @Test
    public void resultProcessOfASectionOrAWholeClassGivesEachStudentTheirOwnMarks() throws Exception {
        MainActivity home = newUserGetsGoing();
        // Class One's Mathematics gets one Written mark per student: four in section A and two in
        // section B.
        enterMathematics(home, "One", "A", "60", "91", "30", "95");
        enterMathematics(home, "One", "B", "40", "85");
        ExamResultProcessActivity process = open(home, "Result Processing", ExamResultProcessActivity.class);
        choose(process, "One", "A");
        // Processing only section A first.
        process(process, halfYearly(process));
        assertEquals("Jannat Ara 166 2.83 C, Mina Akter 229 4.17 A, Nayeem Islam 212 3.83 A-, Rafi Ahmed 223 4.17 A, "
                + "Sabbir Hasan 97 0.00 F, Tania Sultana 264 5.00 A+", results());

        process = open(home, "Result Processing", ExamResultProcessActivity.class);
        choose(process, "One");
        process(process, halfYearly(process));
        // The whole-class run changes only Jannat Ara (166 to 189) and Nayeem Islam (212 to 175);
        // the other four keep the totals of the section A run.
        assertEquals("Jannat Ara 189 3.33 B, Mina Akter 229 4.17 A, Nayeem Islam 175 3.17 B, Rafi Ahmed 223 4.17 A, "
                + "Sabbir Hasan 97 0.00 F, Tania Sultana 264 5.00 A+", results());
        ExamResultActivity sheet = open(home, "Exam Results", ExamResultActivity.class);
        choose(sheet, "One", "B", "Half Yearly");
        // Section B's sheet shows Nayeem Islam with the whole-class run's GPA 3.17 and grade B.
        assertEquals("1 | Nayeem Islam\nD101010005 | 3.17 | B | Passed | Details", rows(sheet.findViewById(R.id.resultTableLayout)).get(1));
    }

    @Test
    public void resultProcessTakesTheExamsOwnSubjectsAndConfirmsNothingForAMarkWithoutGrade() throws Exception {
        // Class Three's Bangla is on its Annual routine only; a class One mark has no grade.
        useSeed(seedText().replace("\"EXAM_ROUTINE_ID\": 7, \"EXAM_ID\": 1", "\"EXAM_ROUTINE_ID\": 7, \"EXAM_ID\": 3")
                .replace("\"TOTAL_MARKS\": 78, \"GRADE_ID\": 2", "\"TOTAL_MARKS\": 78, \"GRADE_ID\": null"));
        MainActivity home = newUserGetsGoing();
        ExamResultProcessActivity process = open(home, "Result Processing", ExamResultProcessActivity.class);
        choose(process, "One");
        View row = halfYearly(process);
        // The picker opens on today; its positive button accepts that date, and idle lets the UI
        // settle before processing.
        row.findViewById(R.id.btnCalender).performClick();
        ((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        row.findViewById(R.id.btnResultProcess).performClick();
        // For class One the processing shows no dialog and queues no result.
        assertNull(dialogMessage());
        assertEquals(0, queued("exam_result_info"));

        // Three's Half Yearly is processed on its two routine subjects, English and Mathematics
        enterMathematics(home);
        process = open(home, "Result Processing", ExamResultProcessActivity.class);
        choose(process, "Three");
        process(process, halfYearly(process));
        // Three students give three result rows, though Bangla is no longer on the Half Yearly
        // routine.
        assertEquals(3, queued("exam_result_info"));
    }

    @Test
    public void resultSheetAndDetailsShowTheProcessedMarks() throws Exception {
        MainActivity home = enterAndProcess();
        ExamResultActivity sheet = open(home, "Exam Results", ExamResultActivity.class);
        choose(sheet, "Three", "A", "Half Yearly");
        TableLayout table = sheet.findViewById(R.id.resultTableLayout);
        List<String> rows = rows(table);
        // Lima's GPA 4.67 is the mean of the grade points 4.0, 5.0 and 5.0 listed in the details
        // below: 14 / 3.
        assertEquals(LIMA + " | 4.67 | A | Passed | Details", rows.get(1));
        assertEquals("2 | Fahim Chowdhury\nD101010011 | 3.50 | A- | Passed | Details", rows.get(2));
        assertEquals("3 | Rupa Das\nD101010012 | 0.00 | F | Failed | Details", rows.get(3));

        // tvValue6 is the Details cell; the click starts the details screen, which the test starts
        // itself from the captured intent.
        table.getChildAt(1).findViewById(R.id.tvValue6).performClick();
        StudentResultDetailsActivity details = start(StudentResultDetailsActivity.class, nextStarted());
        // The heading carries the current year.
        assertEquals("Three Half Yearly Result, " + LocalDate.now().getYear(), text(details, R.id.textViewResultHeading));
        assertEquals("GPA: 4.67", text(details, R.id.tvGPAValue));
        assertEquals("Passed", text(details, R.id.tvResultStatusValue));
        assertEquals("[Subject | Total Marks | Grade Point | Grade, Bangla | 75 | 4.0 | A, English | 81 | 5.0 | A+, "
                + "Mathematics | 85 | 5.0 | A+]", rows(details.findViewById(R.id.resultTableLayout)).toString());
    }

    @Test
    public void tabulationSheetHasOneRowPerStudentWithEverySubject() throws Exception {
        TabulationSheetActivity sheet = open(enterAndProcess(), "Tabulation Sheet", TabulationSheetActivity.class);
        choose(sheet, "Three", "A", "Half Yearly");
        List<String> rows = rows(sheet.findViewById(R.id.resultTableLayout));
        // The header plus one row for each of the three students.
        assertEquals(4, rows.size());
        assertEquals("Roll | Name / Code | Bangla | English | Mathematics | Total | GPA | Grade", rows.get(0));
        // Lima's total is 75 + 81 + 85 = 241.
        assertEquals(LIMA + " | 75 | 81 | 85 | 241 | 4.67 | A", rows.get(1));
        assertEquals("3 | Rupa Das\nD101010012 | 30 | 44 | 25 | 44 | 0.00 | F", rows.get(3));
    }

    @Test
    public void tabulationAndAssessmentOfAnExamWithSixteenSubjectsShowEveryColumn() throws Exception {
        // Class One gets thirteen more subjects on its Half Yearly and Monthly Assessment routines.
        JSONObject data = new JSONObject(seedText());
        JSONObject tables = data.getJSONObject("tables");
        // s from 4 to 16 adds thirteen subjects to the three already taught, sixteen in all.
        for (int s = 4; s <= 16; s++) {
            tables.getJSONArray("subject_info").put(new JSONObject().put("SUBJECT_ID", s).put("SUBJECT_NAME", "S" + s).put("SUBJECT_TITLE", "S" + s));
            tables.getJSONArray("school_class_subject").put(new JSONObject().put("SCH_CLASS_SUBJECT_ID", 100 + s)
                    .put("SCH_ID", 1).put("CLASS_ID", 1).put("SECTION_ID", 1).put("YEAR_ID", 2).put("SUBJECT_ID", s).put("STATE", 1));
            for (int exam = 1; exam <= 2; exam++) {
                // Routine ids 100 * exam + s give 104 to 116 for exam 1 and 204 to 216 for exam 2,
                // so the added rows never share an id.
                tables.getJSONArray("exam_routine_info").put(new JSONObject().put("EXAM_ROUTINE_ID", 100 * exam + s).put("EXAM_ID", exam)
                        .put("YEAR_ID", 2).put("SCH_ID", 1).put("CLASS_ID", 1).put("SUBJECT_ID", s).put("MARK_TYPE_ID", 1).put("EXAM_DATE", "{TODAY-3}").put("STATE", 1));
            }
        }
        useSeed(data.toString());
        MainActivity home = newUserGetsGoing();
        TabulationSheetActivity sheet = open(home, "Tabulation Sheet", TabulationSheetActivity.class);
        choose(sheet, "One", "A", "Half Yearly");
        List<String> rows = rows(sheet.findViewById(R.id.resultTableLayout));
        // endsWith checks only the tail of a long row; the row itself is passed as the failure
        // message.
        assertTrue(rows.get(0), rows.get(0).endsWith(" | S9 | Total | GPA | Grade"));
        assertTrue(rows.get(1), rows.get(1).endsWith(" | 0 | 254 | 4.67 | A"));

        StudentAssesmentActivity assessment = open(home, "Assessment", StudentAssesmentActivity.class);
        View page = ((ViewPagerAdapter) ((ViewPager) assessment.findViewById(R.id.viewpager)).getAdapter()).getItem(0).getView();
        choose(page, "One", "A", "Monthly Assessment");
        rows = rows(page.findViewById(R.id.resultTableLayout));
        assertTrue(rows.get(0), rows.get(0).endsWith(" | S9 | Total Marks | Exam Marks | Remarks"));
        // Exam Marks grows with the subject count, 300 for three subjects and 1600 for sixteen,
        // while Total Marks stays 53, so the added subjects contribute no marks.
        assertTrue(rows.get(1), rows.get(1).endsWith(" | 53 | 1600 | Bangla: Reads well\nMathematics: Quick"));
    }

    @Test
    public void progressReportShowsEachExamOfTheYearForAStudent() throws Exception {
        // With no school on the device yet, the report closes.
        assertTrue(start(StudentProgressReportActivity.class, new Intent(app, StudentProgressReportActivity.class)).isFinishing());
        ProgressReportMasterActivity master = open(enterAndProcess(), "Progress Report", ProgressReportMasterActivity.class);
        choose(master, "Three", "A");
        TableLayout students = master.findViewById(R.id.resultTableLayout);
        // The student row ends with the Show cell that opens the report.
        assertEquals(LIMA + " | Show", rows(students).get(1));
        students.getChildAt(1).findViewById(R.id.tvValue6).performClick();
        StudentProgressReportActivity report = start(StudentProgressReportActivity.class, nextStarted());
        ViewGroup blocks = report.findViewById(R.id.totalProgressReportDataLayout);
        // One block per exam of the year: Half Yearly first, then Monthly Assessment.
        assertEquals(3, blocks.getChildCount());
        ViewGroup halfYearly = (ViewGroup) blocks.getChildAt(0);
        assertEquals("Half Yearly", ((TextView) halfYearly.getChildAt(0)).getText().toString());
        assertEquals("[Subject | Obtained\nMarks | Grade\nPoint | Grade, Bangla | 75 | 4.0 | A, English | 81 | 5.0 | A+, "
                + "Mathematics | 85 | 5.0 | A+]", rows((TableLayout) halfYearly.getChildAt(1)).toString());
        // The total 241 is shown with two decimals and the GPA 4.67 with one, as 4.7.
        assertEquals("Total Marks : 241.00\n GPA :  4.7\n GRADE :  A", ((TextView) halfYearly.getChildAt(2)).getText().toString());
        assertEquals("Monthly Assessment", ((TextView) ((ViewGroup) blocks.getChildAt(1)).getChildAt(0)).getText().toString());
    }

    @Test
    public void assessmentTableShowsMarksAndRemarksOfTheMonthlyAssessment() throws Exception {
        StudentAssesmentActivity assessment = open(newUserGetsGoing(), "Assessment", StudentAssesmentActivity.class);
        ViewPager pager = assessment.findViewById(R.id.viewpager);
        View page = ((ViewPagerAdapter) pager.getAdapter()).getItem(0).getView();
        choose(page, "One", "A", "Monthly Assessment");
        List<String> rows = rows(page.findViewById(R.id.resultTableLayout));
        assertEquals("Roll | Name / Code | Bangla | English | Mathematics | Total Marks | Exam Marks | Remarks", rows.get(0));
        // Total Marks 18 + 16 + 19 = 53; Exam Marks is 300 for the three subjects.
        assertEquals("1 | Rafi Ahmed\nD101010001 | 18 | 16 | 19 | 53 | 300 | Bangla: Reads well\nMathematics: Quick", rows.get(1));
        // A student with no marks shows zeros and an empty Remarks cell.
        assertEquals("3 | Sabbir Hasan\nD101010003 | 0 | 0 | 0 | 0 | 300 | ", rows.get(3));
    }

    /** Taps Exams (when on the root menu) then the screen's menu; starts what MainActivity starts. */
    private <T extends Activity> T open(MainActivity home, String menu, Class<T> type) {
        // menu taps Exams, then the item; the intent must target type and carry the item label as
        // the "name" extra.
        Intent intent = menu(home, "Exams", menu);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(menu, intent.getStringExtra("name"));
        return start(type, intent);
    }

    /** Picks class, section, exam and subject by their labels, in that order (the running year is preselected). */
    private static void choose(Object screen, String... labels) {
        for (int s = 0; s < labels.length; s++) {
            // Pages of the assessment pager are Views, not Activities, so they take the second
            // branch.
            pick(screen instanceof Activity ? ((Activity) screen).findViewById(SPINNERS[s]) : ((View) screen).findViewById(SPINNERS[s]), labels[s]);
        }
    }

    /** Mathematics of class Three A, Half Yearly: Written and MCQ marks of the three students, saved. */
    private String enterMathematics(MainActivity home) throws Exception {
        // One "Written MCQ" pair per student in roll order.
        return enterMathematics(home, "Three", "A", "60 25", "50 20", "20 5");
    }

    /** Half Yearly Mathematics marks of a section's students in roll order ("Written MCQ" or "Written"), saved. */
    private String enterMathematics(MainActivity home, String cls, String section, String... students) throws Exception {
        ExamMarksActivity marks = open(home, "Marks Entry", ExamMarksActivity.class);
        choose(marks, cls, section, "Half Yearly", "Mathematics");
        TableLayout table = marks.findViewById(R.id.marksTableLayout);
        int[] columns = {R.id.etColMarkTypeValue1, R.id.etColMarkTypeValue2};
        for (int r = 0; r < students.length; r++) {
            // An entry with one value fills only the Written column.
            String[] entered = students[r].split(" ");
            for (int c = 0; c < entered.length; c++) {
                ((EditText) table.getChildAt(r + 1).findViewById(columns[c])).setText(entered[c]);
            }
        }
        marks.findViewById(R.id.btnSave).performClick();
        pressDialogButton(2);
        waitFor(marks::isFinishing);
        // Returns the message of the dialog left showing after the save.
        return dialogMessage();
    }

    /** Each class One student's stored Half Yearly result (name, total, GPA, grade), by name. */
    private static String results() throws Exception {
        JSONArray sheet = db().getStudentResultSheetOnExam(2, 1, 1, -1, 1, true);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < sheet.length(); i++) {
            // replace(".0", "") turns 166.0 into 166, and the GPA is printed with two decimals in
            // the English locale, e.g. 2.83.
            out.add(sheet.getJSONObject(i).getString("std_name") + " " + sheet.getJSONObject(i).getString("total_marks").replace(".0", "")
                    + String.format(Locale.ENGLISH, " %.2f ", sheet.getJSONObject(i).getDouble("gpa")) + sheet.getJSONObject(i).getString("grade_name"));
        }
        // Each string starts with the name, so sorting orders by name and the result does not
        // depend on the query's order.
        Collections.sort(out);
        return String.join(", ", out);
    }

    /**
     * Saves Three A's Mathematics and processes class Three's Half Yearly, then returns home so
     * the result screens can be opened.
     */
    private MainActivity enterAndProcess() throws Exception {
        MainActivity home = newUserGetsGoing();
        enterMathematics(home);
        ExamResultProcessActivity process = open(home, "Result Processing", ExamResultProcessActivity.class);
        choose(process, "Three");
        process(process, halfYearly(process));
        return home;
    }

    /** Picks the publish date (the picker opens on today) and confirms the processing. */
    private static void process(ExamResultProcessActivity screen, View row) throws Exception {
        row.findViewById(R.id.btnCalender).performClick();
        ((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the picked date reach the row before Process is pressed.
        idle();
        row.findViewById(R.id.btnResultProcess).performClick();
        // Button 2 confirms the processing; the test waits for the screen to finish.
        pressDialogButton(2);
        waitFor(screen::isFinishing);
    }

    private static View halfYearly(ExamResultProcessActivity screen) {
        TableLayout exams = screen.findViewById(R.id.examTableLayout);
        for (int r = 0; r < exams.getChildCount(); r++) {
            // Rows are matched by the exam name, not by position.
            if (text(exams.getChildAt(r), R.id.tvExamNameValue).equals("Half Yearly")) {
                return exams.getChildAt(r);
            }
        }
        throw new AssertionError("no Half Yearly row");
    }

    /** Each table row as its visible cells' texts joined by " | ". */
    private static List<String> rows(TableLayout table) {
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            // cells gives the texts of one row's visible cells.
            rows.add(String.join(" | ", cells(table.getChildAt(r))));
        }
        return rows;
    }

    private static String marksAndGrades(JSONArray students) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < students.length(); i++) {
            // grade_id is read as a string and parsed; a value that is not a number would throw
            // here.
            int grade = Integer.parseInt(students.getJSONObject(i).getString("grade_id"));
            out.add(students.getJSONObject(i).getString("total_marks").replace(".0", "") + " "
                    + db().getGradeInfoBasedOnGradeId(grade).get(0).getGradeName());
        }
        return String.join(", ", out);
    }

    /** Rows of the table waiting in the upload queue as new rows. */
    private static int queued(String table) {
        // Counts lines that equal the table name followed by " I" exactly.
        return Collections.frequency(Arrays.asList(queued().split("\n")), table + " I");
    }
}

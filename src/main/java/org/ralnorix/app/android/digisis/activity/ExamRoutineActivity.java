/*
 * Lets the user pick an academic year, class, section and exam from four chained spinners and
 * shows the matching exam routine as a table. Each spinner's choices come from the app's database
 * manager and depend on the ids already picked above it. The activity is the one selection
 * listener for all four spinners and keeps the chosen ids in fields that the loaders read. A
 * routine is queried only once an exam is chosen with a valid year, class and section, or an
 * explicit no-section choice, and every new selection first clears the table.
 */
package org.ralnorix.app.android.digisis.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppToast;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExamRoutineActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    School school;
    Spinner spnrAcademicYear, spnrClass, spnrExam, spnrSection;
    AcademicYearInfo academicYearInfo;
    List<KeyValue> classes;
    List<KeyValue> sections;
    List<KeyValue> exams;
    List<KeyValue> academicYears;
    /**
     * Ids of the current selections, where -1 means nothing is chosen yet. The routine query runs
     * only when these are positive, though the section may stay at zero or less (see
     * onItemSelected).
     */
    long yearId = -1, classId = -1, sectionId = -1, examId = -1;
    TableLayout routineTableLayout;
    JSONArray datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_routine);
        init();
    }

    void init() {
        routineTableLayout = (TableLayout) findViewById(R.id.routineTableLayout);

        spnrAcademicYear = (Spinner) findViewById(R.id.spnrAcademicYear);
        spnrClass = (Spinner) findViewById(R.id.spnrClass);
        spnrSection = (Spinner) findViewById(R.id.spnrSection);
        spnrExam = (Spinner) findViewById(R.id.spnrExam);

        // Application data must be loaded before the school and the running academic year can be
        // read. Without either one the screen has nothing to filter by, so it closes.
        App.loadApplicationData(ExamRoutineActivity.this);
        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = school == null ? null : App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());

        if (school == null || academicYearInfo == null) {
            finish();
        } else {
            ActivityUtils.setActionBarColor(this, this.getResources().getColor(R.color.app_primary_color));
            ActivityUtils.setActionBarTitle(this, "Exam Routine");
            ActivityUtils.hideInput(this);
            academicYears = App.getInstance().getDBManager().getAcademicYears(school.getSchId());
            ArrayAdapter<KeyValue> academicYearsAdepter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, academicYears);
            spnrAcademicYear.setAdapter(academicYearsAdepter);
            spnrAcademicYear.setOnItemSelectedListener(this);
            // These first loads run with the -1 defaults, before any year is chosen. Each listener
            // is attached after its spinner's adapter is set, so later selections reload the
            // spinners that depend on it.
            loadClassBasedOnYear(yearId);
            spnrClass.setOnItemSelectedListener(this);
            loadSectionBasedOnYearClass(yearId, classId);
            spnrSection.setOnItemSelectedListener(this);
            loadExamBasedOnYearClassSection(yearId, classId, sectionId);
            spnrExam.setOnItemSelectedListener(this);
        }
    }

    void loadClassBasedOnYear(long yearId) {
        classes = App.getInstance().getDBManager().getClassInfos(school.getSchId(), yearId);
        // A null or empty result leaves the spinner's previous adapter and items in place rather
        // than clearing them. The section and exam loaders below behave the same way.
        if (classes != null && classes.size() > 0) {
            ArrayAdapter<KeyValue> classAdapterForExamRoutine = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, classes);
            spnrClass.setAdapter(classAdapterForExamRoutine);
        }
    }

    void loadSectionBasedOnYearClass(long yearId, long classId) {
        sections = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), classId, yearId);
        if (sections != null && sections.size() > 0) {
            ArrayAdapter<KeyValue> sectionAdapterForExamRoutine = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sections);
            spnrSection.setAdapter(sectionAdapterForExamRoutine);
        }
    }

    void loadExamBasedOnYearClassSection(long yearId, long classId, long sectionId) {
        exams = App.getInstance().getDBManager().getExamInfos(yearId, school.getSchId(), classId, sectionId, true);
        if (exams != null && exams.size() > 0) {
            ArrayAdapter<KeyValue> examAdapterForExamRoutine = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, exams);
            spnrExam.setAdapter(examAdapterForExamRoutine);
        }
    }

    void loadRoutineBasedOnClassSectionExam(long yearId, long schId, long classId, long sectionId, long examId, boolean isHeld) {
        // The rows come back as a JSON array with one object per table row, and
        // showExamRoutinesList renders them.
        JSONArray datas = App.getInstance().getDBManager().getExamRoutineInfos(yearId, schId, classId, sectionId, examId, true);
        showExamRoutinesList(datas);
    }

    private void showExamRoutinesList(JSONArray datas) {
        // A null or empty result only shows a toast, and the table stays empty because
        // onItemSelected has already cleared it.
        if (datas == null || datas.length() <= 0) {
            AppToast.show(this, "No routine found.");
            return;
        }
        routineTableLayout = (TableLayout) findViewById(R.id.routineTableLayout);
        // The heading layout's columns tv2 to tv6 are made visible and labelled date, subject,
        // start, end and duration.
        TableRow llRowHeading = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_exam_result_heading, null);
        TextView tv2 = (TextView) llRowHeading.findViewById(R.id.tv2);
        TextView tv3 = (TextView) llRowHeading.findViewById(R.id.tv3);
        TextView tv4 = (TextView) llRowHeading.findViewById(R.id.tv4);
        TextView tv5 = (TextView) llRowHeading.findViewById(R.id.tv5);
        TextView tv6 = (TextView) llRowHeading.findViewById(R.id.tv6);

        tv2.setVisibility(View.VISIBLE);
        tv3.setVisibility(View.VISIBLE);
        tv4.setVisibility(View.VISIBLE);
        tv5.setVisibility(View.VISIBLE);
        tv6.setVisibility(View.VISIBLE);

        tv2.setText("Date");
        tv3.setText("Subject");
        tv4.setText("Start");
        tv5.setText("End");
        tv6.setText("Duration");

        routineTableLayout.addView(llRowHeading);
        for (int i = 0; i < datas.length(); i++) {
            try {
                JSONObject data = datas.getJSONObject(i);
                TableRow llRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_exam_result, null);
                TextView tvValue2 = (TextView) llRow.findViewById(R.id.tvValue2);
                tvValue2.setVisibility(View.VISIBLE);
                try {
                    // A date stored as numeric day-month-year is rewritten as the day, the full
                    // month name in the default locale, and the four-digit year. Text that does
                    // not parse is shown exactly as stored.
                    Date examDate = new SimpleDateFormat("dd-MM-yyyy").parse(JsonUtils.getString(data, "exam_date"));
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                    String strDate = dateFormat.format(examDate);
                    tvValue2.setText(strDate);
                } catch (Exception e) {
                    tvValue2.setText(JsonUtils.getString(data, "exam_date"));
                }
                TextView tvValue3 = (TextView) llRow.findViewById(R.id.tvValue3);
                tvValue3.setVisibility(View.VISIBLE);
                tvValue3.setText(JsonUtils.getString(data, "subject_title"));
                TextView tvValue4 = (TextView) llRow.findViewById(R.id.tvValue4);
                tvValue4.setVisibility(View.VISIBLE);
                tvValue4.setText(JsonUtils.getString(data, "exam_start_time"));
                TextView tvValue5 = (TextView) llRow.findViewById(R.id.tvValue5);
                tvValue5.setVisibility(View.VISIBLE);
                tvValue5.setText(JsonUtils.getString(data, "exam_end_time"));
                TextView tvValue6 = (TextView) llRow.findViewById(R.id.tvValue6);
                tvValue6.setVisibility(View.VISIBLE);
                tvValue6.setText(JsonUtils.getString(data, "duration"));
                // Each row keeps its source JSON object as its tag.
                llRow.setTag(data);
                routineTableLayout.addView(llRow);
                // The border appears only once at least one data row is added, and onItemSelected
                // removes it before the next search.
                routineTableLayout.setBackground(getResources().getDrawable(R.drawable.text_input_border));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any spinner change first clears the table and its border, so no routine stays on screen
        // for filters that no longer match it.
        routineTableLayout.setBackground(null);
        routineTableLayout.removeAllViews();
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.spnrAcademicYear) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            yearId = keyValue.getKeyAsInteger();
            // A year change reloads all three dependent lists, but it uses the class and section
            // ids held from before until those spinners report new selections.
            if (yearId > 0) {
                loadClassBasedOnYear(yearId);
                loadSectionBasedOnYearClass(yearId, classId);
                loadExamBasedOnYearClassSection(yearId, classId, sectionId);
            }
        }
        if (spinner.getId() == R.id.spnrClass) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            classId = keyValue.getKeyAsInteger();
            if (classId > 0) {
                loadSectionBasedOnYearClass(yearId, classId);
                loadExamBasedOnYearClassSection(yearId, classId, sectionId);
            }
        }
        if (spinner.getId() == R.id.spnrSection) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            sectionId = keyValue.getKeyAsInteger();
            // Unlike the year and class ids, the section id is not range-checked here. The exam
            // branch accepts a non-positive section id when the selected section text is "No
            // section".
            loadExamBasedOnYearClassSection(yearId, classId, sectionId);
        }
        if (spinner.getId() == R.id.spnrExam) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            examId = keyValue.getKeyAsInteger();
            // The routine loads when the year, class and exam ids are all positive and either the
            // section id is positive or it is zero or less with "No section" selected. For
            // example, year 5, class 3, section 0 and exam 7 with "No section" showing loads a
            // routine, but the same ids with any other section text load nothing.
            if ((yearId > 0 && classId > 0 && sectionId <= 0 && examId > 0 && spnrSection.getSelectedItem().toString().equals("No section")) || (yearId > 0 && classId > 0 && sectionId > 0 && examId > 0)) {
                loadRoutineBasedOnClassSectionExam(yearId, school.getSchId(), classId, sectionId, examId, true);
            }
        }
    }

    /**
     * No action is needed here, so the table stays as the last selection left it.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}

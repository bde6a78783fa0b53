/*
 * Lets the user pick an academic year, class and section from three cascading spinners, and lists
 * the matching students in a table, each with a link to their progress report. init loads the
 * school and running academic year, fills the year spinner, then the class and section spinners,
 * and registers this activity as the selection listener for all three. Every selection clears the
 * table, stores the chosen key in yearId, classId or sectionId, and reloads the lists below it. It
 * then calls loadStudentBasedOnClassSection, which queries students only when year and class are
 * positive and either a section is chosen or the section shown reads No section. Tapping a
 * student's link opens StudentProgressReportActivity with that student's row as a JSON string.
 */
package org.ralnorix.app.android.digisis.activity;

import android.content.Intent;
import android.graphics.Typeface;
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

public class ProgressReportMasterActivity extends AppCompatActivity implements  AdapterView.OnItemSelectedListener {
    TableLayout resultTableLayout;
    Spinner spnrAcademicYear;
    Spinner spnrClass;
    Spinner spnrSection;
    List<KeyValue> academicYears;
    List<KeyValue> classes;
    List<KeyValue> sections;
    List<KeyValue> exams;
    /**
     * Student rows from the last query, read here for the keys roll_number, std_name, std_code and
     * exam_result_id.
     */
    JSONArray datas;
    /**
     * Selection ids start at -1, which the positive checks treat as nothing chosen yet.
     */
    long yearId = -1;
    long schId = -1;
    long classId = -1;
    long sectionId = -1;
    long examId = -1;
    School school;
    AcademicYearInfo academicYearInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_report_master);

        init();

    }
    void init() {
        resultTableLayout = (TableLayout) findViewById(R.id.resultTableLayout);
        spnrAcademicYear = (Spinner) findViewById(R.id.spnrAcademicYear);
        spnrClass = (Spinner) findViewById(R.id.spnrClass);
        spnrSection = (Spinner) findViewById(R.id.spnrSection);

        App.loadApplicationData(this);
        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = school == null ? null
                : App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());
        // Without a school or a running academic year, the activity finishes before any adapter or
        // listener is set.
        if (school == null || academicYearInfo==null) {
            finish();
        } else {
            ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
            ActivityUtils.setActionBarTitle(this, getString(R.string.title_student_progress_report));
            ActivityUtils.hideInput(this);

            schId = school.getSchId();
            academicYears = App.getInstance().getDBManager().getAcademicYears(school.getSchId());
            ArrayAdapter<KeyValue> academicYearsAdepter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, academicYears);
            spnrAcademicYear.setAdapter(academicYearsAdepter);
            spnrAcademicYear.setOnItemSelectedListener(this);

            // yearId is still -1 here; spinners report their first selection after layout, and
            // that runs onItemSelected with real ids.
            loadClassBasedOnYear(yearId);
            spnrClass.setOnItemSelectedListener(this);

            loadSectionBasedOnClass(yearId, classId);
            spnrSection.setOnItemSelectedListener(this);

            // With all ids at -1 this call loads nothing; students appear only after selections
            // set positive ids.
            loadStudentBasedOnClassSection(yearId, schId, classId, sectionId);
        }
    }

    void loadClassBasedOnYear(long yearId) {
        classes = App.getInstance().getDBManager().getClassInfos(school.getSchId(), yearId);
        // When the query returns null or no classes, the spinner keeps whatever adapter and
        // selection it already had.
        if (classes != null && classes.size() > 0) {
            ArrayAdapter<KeyValue> classAdapter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, classes);
            spnrClass.setAdapter(classAdapter);
        }
    }

    void loadSectionBasedOnClass(long yearId, long classId) {
        sections = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), classId, yearId);
        if (sections != null && sections.size() > 0) {
            ArrayAdapter<KeyValue> sectionAdapter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, sections);
            spnrSection.setAdapter(sectionAdapter);
        }
    }


    void loadStudentBasedOnClassSection(long yearId, long schId, long classId, long sectionId) {
        // Students load in two cases: year and class are positive with a positive section, or the
        // section id is not positive while the section spinner shows the item whose text is No
        // section. For example, yearId 3, classId 7 and sectionId 0 load only if that item is
        // selected.
        if ((yearId > 0 && classId > 0 && sectionId <= 0 && spnrSection.getSelectedItem().toString().equals("No section")) || (yearId > 0 && classId > 0 && sectionId > 0)) {
            datas = App.getInstance().getDBManager().getStudentListBasedOnYearIdSchIdClassIdSecId(yearId, schId, classId, sectionId);
            showStudentResultSheet(datas);
        }
    }


    /**
     * Adds a heading row with roll, name and code, and progress report columns, then one row per
     * student; a null or empty list shows a no-students toast instead. The table is cleared
     * beforehand in onItemSelected, not here.
     */
    private void showStudentResultSheet(JSONArray datas) {


        if (datas != null && datas.length() > 0) {

            TableRow llRowHeading = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_exam_result_heading, null);
            TextView tv1 = (TextView) llRowHeading.findViewById(R.id.tv1);
            TextView tv2 = (TextView) llRowHeading.findViewById(R.id.tv2);
            TextView tv6 = (TextView) llRowHeading.findViewById(R.id.tv6);
            TextView tv7 = (TextView) llRowHeading.findViewById(R.id.tv7);

            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            tv6.setVisibility(View.VISIBLE);

            tv1.setText(getString(R.string.col_text_roll));
            tv2.setText(getString(R.string.col_text_std_name_code));
            tv6.setText("Progress Report");
            resultTableLayout.addView(llRowHeading);


            for (int i = 0; i< datas.length(); i++) {
                try {
                    final JSONObject data = datas.getJSONObject(i);
                    TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_exam_result, null);
                    TextView tvValue1 = (TextView) tableRow.findViewById(R.id.tvValue1);
                    tvValue1.setVisibility(View.VISIBLE);
                    tvValue1.setText(JsonUtils.getString(data,"roll_number"));

                    TextView tvValue2 = (TextView) tableRow.findViewById(R.id.tvValue2);
                    tvValue2.setVisibility(View.VISIBLE);
                    tvValue2.setText(JsonUtils.getString(data,"std_name") + "\n" + JsonUtils.getString(data,"std_code"));

                    TextView tvValue6 = (TextView) tableRow.findViewById(R.id.tvValue6);
                    tvValue6.setTextColor(getResources().getColor(R.color.app_primary_color));
                    tvValue6.setVisibility(View.VISIBLE);
                    tvValue6.setTypeface(tvValue6.getTypeface(), Typeface.BOLD_ITALIC);
                    tvValue6.setText(R.string.show_progress_report);

                    TextView tvValue7 = (TextView) tableRow.findViewById(R.id.tvValue7);
                    // exam_result_id goes into the seventh column, whose visibility is left as the
                    // row layout sets it.
                    tvValue7.setText(JsonUtils.getString(data,"exam_result_id"));
                    tvValue6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(ProgressReportMasterActivity.this, StudentProgressReportActivity.class);
                            Bundle b = new Bundle();
                            // The whole student JSON object is passed as a string under the
                            // paramDatas key.
                            b.putString("paramDatas",data.toString());
                            i.putExtras(b);
                            startActivity(i);
                        }
                    });
                    // The row keeps its student JSON object as its tag.
                    tableRow.setTag(data);
                    resultTableLayout.addView(tableRow);

                    resultTableLayout.setBackground(getResources().getDrawable(R.drawable.text_input_border));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppToast.show(this, getString(R.string.no_student_found_msg));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
        // The table and its border are cleared on every selection, so a selection that loads
        // nothing leaves the table empty.
        resultTableLayout.setBackground(null);
        resultTableLayout.removeAllViews();
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.spnrAcademicYear) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            yearId = keyValue.getKeyAsInteger();
            if (yearId > 0) {
                // Classes and sections reload for the new year, but they use the classId and
                // sectionId held from earlier selections until those spinners report again.
                loadClassBasedOnYear(yearId);
                loadSectionBasedOnClass(yearId, classId);
                loadStudentBasedOnClassSection(yearId, schId, classId, sectionId);
            }
        }
        if (spinner.getId() == R.id.spnrClass) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            // A class id of 0 or less leaves sections and students unloaded, even though the table
            // was already cleared.
            classId = keyValue.getKeyAsInteger();
            if (classId > 0) {
                loadSectionBasedOnClass(yearId, classId);
                loadStudentBasedOnClassSection(yearId, schId, classId, sectionId);
            }
        }
        if (spinner.getId() == R.id.spnrSection) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            // The section id is stored without a positive check, because a non-positive id can
            // still load students when No section is shown.
            sectionId = keyValue.getKeyAsInteger();
            loadStudentBasedOnClassSection(yearId, schId, classId, sectionId);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}

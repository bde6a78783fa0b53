/*
 * Shows published exam results for one school as a table, picked through four chained spinners:
 * academic year, class, section and exam. The school and its running academic year come from the
 * app's database manager, and without both the screen closes at once. Each spinner choice is
 * handled in onItemSelected, which updates the matching id field and reloads the spinners below it
 * from the database. Once an exam is chosen and the other ids fit, the result rows are fetched as
 * a JSON array and drawn into the table. Each row links to a details screen.
 */
package org.ralnorix.app.android.digisis.activity;

import android.content.Intent;
import android.graphics.Color;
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

public class ExamResultActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    TextView textViewResultHeading;
    TableLayout resultTableLayout;

    /**
     * Last result sheet loaded for the chosen exam, with one JSON object per student; it is
     * replaced on each load.
     */
    JSONArray datas;

    Spinner spnrAcademicYear;
    List<KeyValue> academicYears;
    Spinner spnrClass;
    List<KeyValue> classes;
    Spinner spnrSection;
    List<KeyValue> sections;
    Spinner spnrExam;
    List<KeyValue> exams;

    School school;
    AcademicYearInfo academicYearInfo;

    /**
     * A value of -1 (or any value of 0 or less) means no valid choice yet; the loaders and the
     * exam check in onItemSelected test for positive ids.
     */
    long yearId = -1, classId = -1, sectionId = -1, examId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result);
        // This must follow setContentView, because init looks up views in that layout.
        init();
    }

    /**
     * Binds the views, then loads the year list and fills the class, section and exam spinners
     * using the starting ids of -1. Each listener is attached after its adapter is set, so later
     * picks by the user reach onItemSelected.
     */
    void init(){
        textViewResultHeading = (TextView) findViewById(R.id.textViewResultHeading);
        resultTableLayout = (TableLayout) findViewById(R.id.resultTableLayout);

        spnrAcademicYear = (Spinner) findViewById(R.id.spnrAcademicYear);

        spnrClass = (Spinner) findViewById(R.id.spnrClass);

        spnrSection = (Spinner) findViewById(R.id.spnrSection);

        spnrExam = (Spinner) findViewById(R.id.spnrExam);

        // This runs before the database reads below, which need the school and the running
        // academic year to exist.
        App.loadApplicationData(ExamResultActivity.this);

        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = school != null ? App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId()) : null;

        if(school != null && academicYearInfo != null){
            ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
            ActivityUtils.setActionBarTitle(this, getString(R.string.title_exam_result));
            ActivityUtils.hideInput(ExamResultActivity.this);

            academicYears = App.getInstance().getDBManager().getAcademicYears(school.getSchId());
            ArrayAdapter<KeyValue> academicYearsAdepter = new ArrayAdapter<>(ExamResultActivity.this, android.R.layout.simple_list_item_1, academicYears);
            spnrAcademicYear.setAdapter(academicYearsAdepter);
            spnrAcademicYear.setOnItemSelectedListener(ExamResultActivity.this);


            loadClassBasedOnYear(yearId);
            spnrClass.setOnItemSelectedListener(ExamResultActivity.this);

            loadSectionBasedOnClass(yearId, classId);
            spnrSection.setOnItemSelectedListener(ExamResultActivity.this);

            loadExamBasedOnClassSection(yearId, classId, sectionId);
            spnrExam.setOnItemSelectedListener(ExamResultActivity.this);
        }else{
            // The screen cannot work without a school and a running year, so it closes instead of
            // showing empty spinners.
            finish();
        }
    }

    /**
     * If the query returns null or an empty list, the spinner keeps its old adapter and entries,
     * but the classes field still holds the new result.
     */
    void loadClassBasedOnYear(long yearId){
        classes = App.getInstance().getDBManager().getClassInfos(school.getSchId(), yearId);
        if(classes != null && classes.size() > 0){
            ArrayAdapter<KeyValue> classAdapter = new ArrayAdapter<>(ExamResultActivity.this, android.R.layout.simple_list_item_1, classes);
            spnrClass.setAdapter(classAdapter);
        }
    }

    /**
     * Same rule as the class loader: an empty or null result leaves the section spinner showing
     * its previous entries.
     */
    void loadSectionBasedOnClass(long yearId, long classId){
        sections = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), classId, yearId);
        if(sections != null && sections.size() > 0){
            ArrayAdapter<KeyValue> sectionAdapter = new ArrayAdapter<>(ExamResultActivity.this, android.R.layout.simple_list_item_1, sections);
            spnrSection.setAdapter(sectionAdapter);
        }
    }

    /**
     * The final true is passed to the exam query on every call from this screen.
     */
    void loadExamBasedOnClassSection(long yearId, long classId, long sectionId){
            exams = App.getInstance().getDBManager().getExamInfos(yearId, school.getSchId(), classId,sectionId, true);
            if(exams != null && exams.size() > 0){
                ArrayAdapter<KeyValue> examAdapterForExamResult = new ArrayAdapter<KeyValue>(ExamResultActivity.this, android.R.layout.simple_list_item_1, exams);
                spnrExam.setAdapter(examAdapterForExamResult);
            }
    }

    /**
     * Stores the fetched sheet in datas and renders it. The query always uses the current school's
     * id and true, whatever schId and isPublished hold.
     */
    void loadResultBasedOnClassSectionExam(long yearId, long schId, long classId, long sectionId, long examId, boolean isPublished){
        datas = App.getInstance().getDBManager().getStudentResultSheetOnExam(yearId, school.getSchId(), classId, sectionId, examId, true);
        showStudentResultSheet(datas);
    }

    /**
     * Builds one heading row and then one row per student. It counts the students flagged with
     * has_update so it can show or hide the change notice under the table. An empty or null sheet
     * shows a toast and adds no rows.
     */
    private void showStudentResultSheet(JSONArray datas) {
        int hasUpdateCount = 0;
        if(datas != null && datas.length() > 0){
            final TableRow llRowHeading = (TableRow) LayoutInflater.from(ExamResultActivity.this).inflate(R.layout.row_exam_result_heading, null);

            TextView tv1 = (TextView) llRowHeading.findViewById(R.id.tv1);
            TextView tv2 = (TextView) llRowHeading.findViewById(R.id.tv2);
            TextView tv3 = (TextView) llRowHeading.findViewById(R.id.tv3);
            TextView tv4 = (TextView) llRowHeading.findViewById(R.id.tv4);
            TextView tv5 = (TextView) llRowHeading.findViewById(R.id.tv5);
            TextView tv6 = (TextView) llRowHeading.findViewById(R.id.tv6);
            TextView tv7 = (TextView) llRowHeading.findViewById(R.id.tv7);

            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.VISIBLE);
            tv4.setVisibility(View.VISIBLE);
            tv5.setVisibility(View.VISIBLE);
            // Only the first six heading cells are made visible; the seventh is left as the layout
            // defines it.
            tv6.setVisibility(View.VISIBLE);

            tv1.setText("Roll");
            tv2.setText("Student Name \nCode");
            tv3.setText("GPA");
            tv4.setText("Grade");
            tv5.setText("Result");
            tv6.setText("Action");

            resultTableLayout.addView(llRowHeading);

            for (int i = 0; i < datas.length(); i++) {
                // A failure for one student, such as a gpa that cannot be parsed as a float, skips
                // the rest of that iteration. That row is never added and its has_update flag is
                // never counted, but the loop goes on with the next student.
                try {
                    final JSONObject data = datas.getJSONObject(i);

                    final TableRow tableRow = (TableRow) LayoutInflater.from(ExamResultActivity.this).inflate(R.layout.row_exam_result, null);

                    TextView tvValue1 = (TextView) tableRow.findViewById(R.id.tvValue1);
                    tvValue1.setVisibility(View.VISIBLE);
                    tvValue1.setText(JsonUtils.getString(data, "roll_number"));

                    TextView tvValue2 = (TextView)tableRow.findViewById(R.id.tvValue2);
                    tvValue2.setVisibility(View.VISIBLE);
                    tvValue2.setText(JsonUtils.getString(data, "std_name")+"\n"+
                            JsonUtils.getString(data, "std_code"));

                    TextView tvValue3 = (TextView)tableRow.findViewById(R.id.tvValue3);
                    tvValue3.setVisibility(View.VISIBLE);
                    // The gpa text is parsed and shown with two decimals; for example "3.5"
                    // becomes "3.50".
                    final String formattedString = String.format("%.2f", Float.parseFloat(JsonUtils.getString(data, "gpa")));
                    tvValue3.setText(formattedString);

                    TextView tvValue4 = (TextView)tableRow.findViewById(R.id.tvValue4);
                    tvValue4.setVisibility(View.VISIBLE);
                    tvValue4.setText(JsonUtils.getString(data, "grade_name"));

                    TextView tvValue5 = (TextView)tableRow.findViewById(R.id.tvValue5);
                    tvValue5.setTypeface(tvValue5.getTypeface(), Typeface.BOLD_ITALIC);
                    tvValue5.setVisibility(View.VISIBLE);
                    // The pass or fail status depends only on gpa: a value of exactly zero (for
                    // example "0" or "0.00") shows a red Failed, and any other value shows a green
                    // Passed.
                    if(Float.parseFloat(JsonUtils.getString(data, "gpa")) == 0.00){
                        tvValue5.setTextColor(Color.RED);
                        tvValue5.setText("Failed");
                    }else{
                        tvValue5.setTextColor(Color.parseColor("#006600"));
                        tvValue5.setText("Passed");
                    }


                    TextView tvValue6 = (TextView)tableRow.findViewById(R.id.tvValue6);
                    tvValue6.setTextColor(getResources().getColor(R.color.app_primary_color));
                    tvValue6.setVisibility(View.VISIBLE);
                    tvValue6.setTypeface(tvValue6.getTypeface(), Typeface.BOLD_ITALIC);
                    tvValue6.setText(R.string.action_details);

                    TextView tvValue7 = (TextView)tableRow.findViewById(R.id.tvValue7);
                    // This cell holds the row's exam_result_id; the code here does not change its
                    // visibility.
                    tvValue7.setText(JsonUtils.getString(data, "exam_result_id"));

                    String has_update = JsonUtils.getString(data, "has_update");
                    // Only a has_update value that parses to 1 counts. A non-numeric value throws,
                    // which drops this row because addView comes later.
                    if(has_update != null && Integer.parseInt(has_update) == 1){
                        hasUpdateCount += 1;
                    }

                    tvValue6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(ExamResultActivity.this, StudentResultDetailsActivity.class);
                            Bundle b = new Bundle();
                            // The whole student object goes to the details screen as a JSON string
                            // under the key paramDatas.
                            b.putString("paramDatas", data.toString());
                            i.putExtras(b);
                            startActivity(i);
                        }
                    });

                    // The row keeps its source object as its tag, so code holding the row can
                    // reach the student's data.
                    tableRow.setTag(data);
                    resultTableLayout.addView(tableRow);
                    // Set again for each added row; the border only appears once at least one row
                    // was drawn, and onItemSelected clears it.
                    resultTableLayout.setBackground(getResources().getDrawable(R.drawable.text_input_border));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            AppToast.show(ExamResultActivity.this, getString(R.string.exam_result_not_found_msg));
        }

        // The notice is shown if even one added row had has_update set to 1; otherwise it is
        // hidden and cleared.
        if(hasUpdateCount > 0){
            textViewResultHeading.setVisibility(View.VISIBLE);
            textViewResultHeading.setTextColor(Color.RED);
            textViewResultHeading.setText(getString(R.string.exam_result_changes_msg));
        }else{
            textViewResultHeading.setVisibility(View.GONE);
            textViewResultHeading.setTextColor(Color.RED);
            textViewResultHeading.setText("");
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        // Any spinner change wipes the drawn table and its border first, so an old sheet never
        // stays beside new selections.
        resultTableLayout.setBackground(null);
        resultTableLayout.removeAllViews();

        Spinner spinner = (Spinner) adapterView;
        if(spinner.getId() == R.id.spnrAcademicYear)
        {
            final KeyValue keyValue = (KeyValue)adapterView.getItemAtPosition(position);
            yearId = keyValue.getKeyAsInteger();
            // A new year reloads all three lower lists. The class and section ids used are those
            // still held from earlier picks until those spinners report new ones.
            if(yearId > 0){
                loadClassBasedOnYear(yearId);
                loadSectionBasedOnClass(yearId, classId);
                loadExamBasedOnClassSection(yearId, classId, sectionId);
            }
        }
        if(spinner.getId() == R.id.spnrClass)
        {
            final KeyValue keyValue = (KeyValue)adapterView.getItemAtPosition(position);
            classId = keyValue.getKeyAsInteger();
            // A class id of zero or less leaves the section and exam spinners as they were.
            if(classId > 0) {
                loadSectionBasedOnClass(yearId, classId);
                loadExamBasedOnClassSection(yearId, classId, sectionId);
            }
        }
        if(spinner.getId() == R.id.spnrSection)
        {
            final KeyValue keyValue = (KeyValue)adapterView.getItemAtPosition(position);
            sectionId = keyValue.getKeyAsInteger();
            // There is no positive check here, so a section of zero or less still reloads exams;
            // this is how the no-section case reaches the exam list.
            loadExamBasedOnClassSection(yearId, classId, sectionId);
        }
        if(spinner.getId() == R.id.spnrExam)
        {
            // This clears the table a second time; it is already empty after the clear at the top
            // of this method.
            resultTableLayout.removeAllViews();
            final KeyValue keyValue = (KeyValue)adapterView.getItemAtPosition(position);
            examId = keyValue.getKeyAsInteger();
            // A class without sections is accepted only when "No section" is selected
            if((yearId > 0 && classId > 0 && sectionId <= 0 && examId > 0) &&
                    spnrSection.getSelectedItem().toString().equals("No section") ||
                    (yearId > 0 && classId > 0 && sectionId > 0 && examId > 0)){
                // With && binding tighter than ||, this is (all ids valid, section zero or less,
                // and the section label is "No section") or (all four ids positive). Example: year
                // 5, class 3, section 0, exam 7 loads only if the section spinner's item text
                // reads "No section"; with section 2 it always loads.
                loadResultBasedOnClassSectionExam(yearId, school.getSchId(), classId, sectionId, examId, true);
            }
        }
    }

    /**
     * Required by the listener interface; an empty selection changes no ids and leaves the table
     * as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}

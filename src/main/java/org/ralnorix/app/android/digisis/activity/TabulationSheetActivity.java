/*
 * Shows an exam tabulation sheet for the running academic year of the school stored in the local
 * database, and closes at once if either is missing. Four chained spinners (year, class, section,
 * exam) write their selected ids into shared fields, and each selection reloads the spinners below
 * it and clears the table. Once an exam is chosen with a usable year, class and section,
 * per-subject rows are folded into one JSON object per student. These objects and a matching
 * heading object are then drawn into the TableLayout. A red notice appears when any student's row
 * has has_update equal to 1.
 */
package org.ralnorix.app.android.digisis.activity;

import android.graphics.Color;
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

import java.util.ArrayList;
import java.util.List;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppToast;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabulationSheetActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    /**
     * Read once in init; if it or academicYearInfo is null the activity finishes before any
     * spinner is set up.
     */
    School school;
    AcademicYearInfo academicYearInfo;

    /**
     * Backing lists for the four spinners; each is replaced whenever its load method runs.
     */
    List<KeyValue> academicYears;

    List<KeyValue> classes;
    List<KeyValue> sections;
    List<KeyValue> exams;

    Spinner spnrAcademicYear;
    Spinner spnrClass;
    Spinner spnrSection;
    Spinner spnrExam;
    TextView textViewResultHeading;

    TableLayout resultTableLayout;

    /**
     * Raw rows from the database, one per subject per student; outDatas holds the folded result,
     * one object per student, and both are rebuilt on every result load.
     */
    JSONArray datas = null;
    JSONArray outDatas = null;

    /**
     * Current selections, written by onItemSelected and read by the load methods; -1 means nothing
     * has been picked yet.
     */
    long yearId = -1;
    long classId = -1;
    long sectionId = -1;

    long examId = -1;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabulation_sheet);
        // Runs after setContentView, because every findViewById in init needs the inflated layout.
        init();
    }


    void init(){

        textViewResultHeading = findViewById(R.id.textViewResultHeading);
        resultTableLayout = findViewById(R.id.resultTableLayout);

        spnrAcademicYear = findViewById(R.id.spnrAcademicYear);
        spnrClass = findViewById(R.id.spnrClass);
        spnrSection = findViewById(R.id.spnrSection);
        spnrExam = findViewById(R.id.spnrExam);

        // Called before any database manager read in this method.
        App.loadApplicationData(this);

        school = App.getInstance().getDBManager().getSchool();
        // The null check on school stops getSchId from being called on null; academicYearInfo is
        // only used as a presence check.
        academicYearInfo = school != null ? App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId()) : null;

        if(school != null && academicYearInfo != null){

            ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
            ActivityUtils.setActionBarTitle(this, getString(R.string.title_tabulation_sheet));
            ActivityUtils.hideInput(this);


            academicYears = App.getInstance().getDBManager().getAcademicYears(school.getSchId());
            ArrayAdapter<KeyValue> academicYearsAdepter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, academicYears);
            spnrAcademicYear.setAdapter(academicYearsAdepter);
            spnrAcademicYear.setOnItemSelectedListener(this);

            // All three ids are still -1 here, so the first class, section and exam lists are
            // queried with -1; real ids only arrive through onItemSelected.
            loadClassBasedOnYear(yearId);
            spnrClass.setOnItemSelectedListener(this);

            loadSectionBasedOnClass(yearId, classId);
            spnrSection.setOnItemSelectedListener(this);

            loadExamBasedOnClassSection(yearId, classId, sectionId);
            spnrExam.setOnItemSelectedListener(this);

        }else{
            finish();
        }

    }

    /**
     * A null or empty result leaves the spinner's earlier adapter in place, so the previous
     * classes stay listed.
     */
    void loadClassBasedOnYear(long yearId){

        classes = App.getInstance().getDBManager().getClassInfos(school.getSchId(), yearId);
        if(classes != null && classes.size()>0) {
            ArrayAdapter<KeyValue> classAdapter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, classes);
            spnrClass.setAdapter(classAdapter);
        }
    }

    void loadSectionBasedOnClass(long yearId, long classId){

        // The section query takes class id before year id, unlike the exam query below, which
        // takes year id first.
        sections = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), classId, yearId);
        if(sections != null && sections.size()>0) {
            ArrayAdapter<KeyValue> sectionAdapter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, sections);
            spnrSection.setAdapter(sectionAdapter);
        }
    }

    void loadExamBasedOnClassSection(long yearId, long classId, long sectionId){

        exams = App.getInstance().getDBManager().getExamInfos(yearId, school.getSchId(), classId, sectionId, true);
        if(exams != null && exams.size()>0) {
            ArrayAdapter<KeyValue> examAdapter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, exams);
            spnrExam.setAdapter(examAdapter);
        }

    }

    /**
     * Clears the table, fetches the rows, and builds the heading object and one value object per
     * student, then hands both to showStudentResultSheet.
     */
    void loadResultBasedOnClassSectionExam(long yearId, long schId, long classId, long sectionId, long examId, boolean isHeld) throws JSONException {

        resultTableLayout.removeAllViews();

        outDatas = new JSONArray();
        datas = new JSONArray();
        int hasUpdateCount = 0;

        // A null result only shows a toast; the table was already cleared above.
        datas = App.getInstance().getDBManager().getDataForTabulationSheet(yearId, schId, classId, sectionId, examId, -1, true);

        if(datas == null){
            AppToast.show(this, getString(R.string.no_result_found_msg));
        }else{

            try {

                JSONObject dataTableHeading = new JSONObject();

                // Heading keys are "heading0", "heading1" and so on in column order; col counts
                // them so the subject columns follow roll and name.
                int col = 0;
                int totalSubjectCount = 0;

                List<KeyValue> subjects = App.getInstance().getDBManager().getSubjectnfos(yearId, schId, classId, -1, examId, true);
                // Index 0 of the subject list is skipped, both here and in the heading loop. For
                // example, 6 entries give 5 subject columns. That makes 2 + 5 + 3 = 10 headings.
                // The row layouts have 20 cells; more than 15 subjects get added cells.
                totalSubjectCount = subjects.size()-1;

                dataTableHeading.put("heading"+(col++), getString(R.string.col_text_roll));
                dataTableHeading.put("heading"+(col++), getString(R.string.col_text_std_name_code));

                for(int s=1; s<subjects.size(); s++){
                    dataTableHeading.put("heading"+(col++), subjects.get(s).getValue());
                }

                dataTableHeading.put("heading"+(col++), getString(R.string.col_text_total));
                dataTableHeading.put("heading"+(col++), getString(R.string.col_text_gpa));
                dataTableHeading.put("heading"+(col++), getString(R.string.col_text_grade));

                // datas holds one row per subject for each student, so step by the subject count;
                // without subjects no row is read.
                for(int j=0; totalSubjectCount>0 && j<datas.length(); j=j+totalSubjectCount){

                    // colVal advances exactly as col did, so "heading_valueN" always sits under
                    // "headingN".
                    int colVal = 0;

                    JSONObject resultDataObject = new JSONObject();

                    // Roll, name, code, total, GPA, grade and has_update are read from the first
                    // row of the student's block; name and code share one cell, split by a
                    // newline.
                    resultDataObject.put("heading_value"+(colVal++), JsonUtils.getString(datas.getJSONObject(j), "roll_number"));
                    resultDataObject.put("heading_value"+(colVal++), JsonUtils.getString(datas.getJSONObject(j), "std_name") + "\n" + JsonUtils.getString(datas.getJSONObject(j), "std_code"));

                    String singleSubjectTotalMarks = "";
                    // Marks are placed by position: the k-th row of the block goes under the k-th
                    // subject heading. A null or blank mark is stored as the number 0.
                    for(int k=j; k<(j+totalSubjectCount); k++){
                        singleSubjectTotalMarks = JsonUtils.getStringNullAllow(datas.getJSONObject(k), "total_marks");
                        if(singleSubjectTotalMarks!=null && !singleSubjectTotalMarks.equals("")) {
                            resultDataObject.put("heading_value" + (colVal++), singleSubjectTotalMarks);
                        }else{
                            resultDataObject.put("heading_value" + (colVal++), 0);
                        }
                    }

                    String formattedObtainedGPA = JsonUtils.getStringNullAllow(datas.getJSONObject(j), "obtained_gpa");

                    // The total is taken as stored, with no check for blank or null.
                    resultDataObject.put("heading_value"+(colVal++), JsonUtils.getString(datas.getJSONObject(j), "obtained_total_marks"));

                    if(formattedObtainedGPA == null || formattedObtainedGPA.equals("")) formattedObtainedGPA = "0";
                    // A missing GPA becomes "0", then every GPA is shown with two decimals, e.g.
                    // "3.5" becomes "3.50". The decimal sign follows the device's default locale.
                    formattedObtainedGPA = String.format("%.2f", Float.parseFloat(formattedObtainedGPA));
                    resultDataObject.put("heading_value"+(colVal++), formattedObtainedGPA);

                    // With a grade id the name comes from that grade's first match; without one it
                    // comes from the first grade found for point 0.0.
                    if(JsonUtils.getString(datas.getJSONObject(j), "obtained_grade_id")!=null && !JsonUtils.getString(datas.getJSONObject(j), "obtained_grade_id").equals("")){
                        resultDataObject.put("heading_value"+(colVal++),  App.getInstance().getDBManager().getGradeInfoBasedOnGradeId(Integer.parseInt(JsonUtils.getString(datas.getJSONObject(j), "obtained_grade_id"))).get(0).getGradeName());
                    }else{
                        resultDataObject.put("heading_value"+(colVal++),  App.getInstance().getDBManager().getGradeInfoBasedOnGradePoint(0.0f).get(0).getGradeName());
                    }
                    String has_update = JsonUtils.getString(datas.getJSONObject(j), "has_update");
                    // Counts students whose first row has has_update equal to 1; the count only
                    // decides whether the notice is shown.
                    if(has_update != null && Integer.parseInt(has_update) == 1){
                        hasUpdateCount++;
                    }

                    outDatas.put(resultDataObject);

                }

                // Reached only if no JSONException was thrown while building, for example by a row
                // index past the end of datas. Otherwise the table stays empty.
                showStudentResultSheet(outDatas, dataTableHeading, totalSubjectCount, hasUpdateCount);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sets the notice first, then adds one heading row followed by one row per student object,
     * each cell filled by index.
     */
    private void showStudentResultSheet(JSONArray datas, JSONObject dataHeading, int subjectCount, int hasUpdateCount) throws JSONException {

        // The notice is shown in red when at least one student row was flagged, and hidden with
        // empty text otherwise.
        if(hasUpdateCount > 0){
            textViewResultHeading.setVisibility(View.VISIBLE);
            textViewResultHeading.setTextColor(Color.RED);
            textViewResultHeading.setText(getString(R.string.exam_result_changes_msg));
        }else{
            textViewResultHeading.setVisibility(View.GONE);
            textViewResultHeading.setTextColor(Color.RED);
            textViewResultHeading.setText("");
        }



        // An empty array, as happens when there are no subjects or no rows, gives the no-result
        // toast instead of an empty table.
        if(datas != null && datas.length()>0){

            // Inflated with a null parent, then added to resultTableLayout once all its cells are
            // filled.
            TableRow llRowHeading = (TableRow)LayoutInflater.from(this).inflate(R.layout.row_exam_result_heading, null);

            // Cells are collected in layout order, so index c of this list is heading column c.
            ArrayList<TextView> tableLayoutHeading = new ArrayList<>();
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv1));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv2));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv3));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv4));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv5));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv6));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv7));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv8));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv9));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv10));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv11));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv12));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv13));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv14));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv15));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv16));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv17));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv18));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv19));
            tableLayoutHeading.add((TextView)llRowHeading.findViewById(R.id.tv20));

            // Only cells up to the heading count are made visible and filled; the rest keep
            // whatever state the layout gives them.
            for (int c = 0; c < dataHeading.length(); c++) {
                // Beyond the layout's 20 cells, a cell of the same style is added.
                if (c == tableLayoutHeading.size()) {
                    tableLayoutHeading.add(new TextView(this, null, 0, R.style.FeatTableHead));
                    llRowHeading.addView(tableLayoutHeading.get(c));
                }
                // Heading cells get a fixed width of 125 pixels; body cells get no width here.
                tableLayoutHeading.get(c).setWidth(125);
                tableLayoutHeading.get(c).setVisibility(View.VISIBLE);
                tableLayoutHeading.get(c).setPadding(5, 5, 5, 5);
                tableLayoutHeading.get(c).setText(dataHeading.getString("heading" + c));
            }
            resultTableLayout.addView(llRowHeading);

            // Each student row has its own try, so a failure drops only that row and the rest are
            // still drawn.
            for (int i=0; i<datas.length(); i++) {
                try{

                    JSONObject data = datas.getJSONObject(i);

                    TableRow tableRow = (TableRow)LayoutInflater.from(this).inflate(R.layout.row_exam_result, null);

                    ArrayList<TextView> tableLayoutRow = new ArrayList<>();
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue1));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue2));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue3));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue4));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue5));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue6));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue7));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue8));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue9));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue10));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue11));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue12));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue13));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue14));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue15));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue16));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue17));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue18));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue19));
                    tableLayoutRow.add((TextView)tableRow.findViewById(R.id.tvValue20));

                    // A value object has as many keys as the heading has columns, because both
                    // were built from the same column sequence; with 5 subjects that is 10.
                    for (int c = 0; c < data.length(); c++) {

                        if (c == tableLayoutRow.size()) {
                            tableLayoutRow.add(new TextView(this, null, 0, R.style.FeatTableCell));
                            tableRow.addView(tableLayoutRow.get(c));
                        }
                        tableLayoutRow.get(c).setVisibility(View.VISIBLE);
                        tableLayoutRow.get(c).setPadding(5, 5, 5, 5);
                        // getString also turns the numeric 0 stored for a missing mark into the
                        // text "0".
                        tableLayoutRow.get(c).setText(data.getString("heading_value" + c));

                    }

                    resultTableLayout.addView(tableRow);

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        }else{
            AppToast.show(this, getString(R.string.no_result_found_msg));
        }
    }

    /**
     * The spinner is found by id. Year and class changes reload the lists below them, section
     * reloads exams, and exam triggers the result load.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        resultTableLayout.removeAllViews();

        Spinner spinner = (Spinner) parent;
        if(spinner.getId() == R.id.spnrAcademicYear){
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            // A key of 0 or below, such as a placeholder entry, updates yearId but reloads
            // nothing.
            yearId = keyValue.getKeyAsInteger();
            if(yearId>0) {
                loadClassBasedOnYear(yearId);
                // Uses the current classId and sectionId, which may still belong to the previous
                // year until the class and section spinners fire again.
                loadSectionBasedOnClass(yearId, classId);
                loadExamBasedOnClassSection(yearId, classId, sectionId);
            }
        }

        if(spinner.getId() == R.id.spnrClass){

            // Clears again, which has no extra effect because the table was already cleared at the
            // top.
            resultTableLayout.removeAllViews();

            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            classId = keyValue.getKeyAsInteger();
            if(classId > 0) {
                loadSectionBasedOnClass(yearId, classId);
                loadExamBasedOnClassSection(yearId, classId, sectionId);
            }

        }

        if(spinner.getId() == R.id.spnrSection){
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            // Unlike year and class, any section key, even 0 or negative, is stored and used to
            // reload exams.
            sectionId = keyValue.getKeyAsInteger();
            loadExamBasedOnClassSection(yearId, classId, sectionId);
        }

        if(spinner.getId() == R.id.spnrExam){

            resultTableLayout.removeAllViews();

            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            examId = keyValue.getKeyAsInteger();
            // Results load either with a positive section id, or with a section id of 0 or below
            // when the selected section's text is exactly "No section". For example, year 3, class
            // 7, section 0 and exam 12 load only if "No section" is selected.
            if((yearId > 0 && classId > 0 && sectionId <= 0 && examId>0 && spnrSection.getSelectedItem().toString().equals("No section")) ||
                    (yearId > 0 && classId > 0 && sectionId > 0 && examId>0)) {
                try {
                    // isHeld is passed as true, and the school id comes from the school read in
                    // init.
                    loadResultBasedOnClassSectionExam(yearId, school.getSchId(), classId, sectionId, examId, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * No action, so the table and the stored ids keep their last state.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}

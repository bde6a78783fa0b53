/*
 * Lets a user pick an academic year, class, section and exam through four chained spinners, then
 * shows a table of each student's marks for that exam, all read through the app's database
 * manager. The fragment is the selection listener for every spinner: a year choice reloads the
 * class, section and exam lists, a class choice reloads sections and exams, a section choice
 * reloads exams, and an exam choice builds the table. The chosen ids sit in shared fields that
 * start at -1, so each reload uses whatever ids are held at that moment. To build the table,
 * subject headings and flat per-subject result rows are fetched, prepareJSONArray folds the rows
 * into one object per student, and showStudentResultSheet turns headings and objects into
 * TableRows.
 */
package org.ralnorix.app.android.digisis.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import org.json.JSONObject;

public class StudentAssessmentEntryFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    TableLayout resultTableLayout;
    Spinner spnrAcademicYear, spnrClass, spnrSection, spnrExam;
    List<KeyValue> academicYears;

    School school;
    AcademicYearInfo academicYearInfo;
    List<KeyValue> classes, sections, exams, subjects;

    /**
     * Ids of the current choice in each spinner, with -1 meaning nothing chosen yet; the exam
     * branch of onItemSelected builds a table only when year, class and exam are above zero.
     */
    long yearId=-1, classId=-1, sectionId=-1, examId = -1, std_id = -1, subject_id = -1;

    /**
     * Raw per-subject result rows from the last exam load, kept before they are folded into one
     * object per student.
     */
    JSONArray datas;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_assessment_entry, container, false);
        init(view);
        return view;
    }

    /**
     * The three load calls here run while every id is still -1, so the class, section and exam
     * lists are first queried with -1. Setting an adapter makes a spinner report its first item to
     * onItemSelected once it is laid out, and those events carry real ids into the later loads.
     */
    private void init(View view) {
        resultTableLayout = view.findViewById(R.id.resultTableLayout);
        spnrAcademicYear = view.findViewById(R.id.spnrAcademicYear);
        spnrClass = view.findViewById(R.id.spnrClass);
        spnrSection = view.findViewById(R.id.spnrSection);
        spnrExam = view.findViewById(R.id.spnrExam);

        // The school is read first because every later query is keyed by its id.
        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());
        academicYears = App.getInstance().getDBManager().getAcademicYears(school.getSchId());

        ArrayAdapter<KeyValue> academicYearsAdepter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, academicYears);
        spnrAcademicYear.setAdapter(academicYearsAdepter);
        spnrAcademicYear.setOnItemSelectedListener(this);

        loadClassBasedOnYear(yearId);
        spnrClass.setOnItemSelectedListener(this);

        loadSectionBasedOnClass(yearId, classId);
        spnrSection.setOnItemSelectedListener(this);

        loadExamBasedOnClassSection(yearId, classId, sectionId);
        spnrExam.setOnItemSelectedListener(this);
    }

    void loadClassBasedOnYear(long yearId){
        classes = App.getInstance().getDBManager().getClassInfos(school.getSchId(),  yearId);
        // A null or empty list leaves the spinner's previous adapter, and so its previous entries,
        // in place; the section and exam loaders below follow the same rule.
        if (classes != null && classes.size() > 0) {
            ArrayAdapter<KeyValue> classAdapter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, classes);
            spnrClass.setAdapter(classAdapter);
        }
    }

    void loadSectionBasedOnClass(long yearId, long classId){
        // Argument order differs from the class query: school, then class, then year.
        sections = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), classId, yearId);
        if (sections != null && sections.size() > 0) {
            ArrayAdapter<KeyValue> sectionAdapter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, sections);
            spnrSection.setAdapter(sectionAdapter);
        }
    }
    void loadExamBasedOnClassSection(long yearId, long classId, long sectionId){
        exams = App.getInstance().getDBManager().getExamInfosForAssessment(yearId, school.getSchId(), classId, sectionId, true);
        if (exams != null && exams.size() > 0) {
            ArrayAdapter<KeyValue> examAdapterForExamResult = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, exams);
            spnrExam.setAdapter(examAdapterForExamResult);
        }
    }
    /**
     * Headings are roll, name and code, one per subject from index 1 of the subject list, then
     * total earned, total exam mark and remarks, so k subject entries give k + 4 headings. Entry 0
     * of subjects gets no column, and prepareJSONArray and showStudentResultSheet skip it the same
     * way.
     */
    void loadAssesmentResultBasedOnClassSectionExam(long yearId, long schId, long classId, long sectionId, long examId, boolean isHeld){
        subjects = App.getInstance().getDBManager().getSubjectnfos(yearId, school.getSchId(), classId, sectionId, examId, true);
        ArrayList<String> headingList = new ArrayList<>();
        headingList.add(getString(R.string.col_text_roll));
        headingList.add(getString(R.string.col_text_std_name_code));
        for (int s = 1; s < subjects.size(); s++)
            headingList.add(subjects.get(s).getValue());

        headingList.add(getString(R.string.col_text_total_earned_mark));
        headingList.add(getString(R.string.col_text_total_exam_mark));
        headingList.add(getString(R.string.col_text_remarks));

        // The fetched rows stay in the datas field; only the folded per-student copy is drawn.
        datas = App.getInstance().getDBManager().getStudentAssessmentResultOnExam(yearId, school.getSchId(), classId, sectionId, examId, true);

        JSONArray outDatas = prepareJSONArray(datas, subjects);

        showStudentResultSheet(outDatas, subjects, headingList);
    }
    /**
     * Draws a heading row and then one row per student object into resultTableLayout;
     * onItemSelected clears the table before calling in, so rows are only ever added here. Cell
     * positions follow the heading list: 0 roll, 1 name and code, 2 up to k subject marks, then
     * total, the total_percentile value and remarks. With k = 4 (three subjects) there are eight
     * headings: marks go to cells 2 to 4, the total to 5, total_percentile to 6 and remarks to 7.
     */
    private void showStudentResultSheet(JSONArray datas, List<KeyValue> subjects, ArrayList<String> headingList) {
        try {
            if (datas != null && datas.length() > 0) {
                TableRow llRowHeading = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.row_exam_result_heading, null);
                ArrayList<TextView> textViewArrayList = new ArrayList<TextView>();

                TextView tv1 = llRowHeading.findViewById(R.id.tv1);
                textViewArrayList.add(tv1);
                TextView tv2 = llRowHeading.findViewById(R.id.tv2);
                textViewArrayList.add(tv2);
                TextView tv3 = llRowHeading.findViewById(R.id.tv3);
                textViewArrayList.add(tv3);
                TextView tv4 = llRowHeading.findViewById(R.id.tv4);
                textViewArrayList.add(tv4);
                TextView tv5 = llRowHeading.findViewById(R.id.tv5);
                textViewArrayList.add(tv5);
                TextView tv6 = llRowHeading.findViewById(R.id.tv6);
                textViewArrayList.add(tv6);
                TextView tv7 = llRowHeading.findViewById(R.id.tv7);
                textViewArrayList.add(tv7);
                TextView tv8 = llRowHeading.findViewById(R.id.tv8);
                textViewArrayList.add(tv8);
                TextView tv9 = llRowHeading.findViewById(R.id.tv9);
                textViewArrayList.add(tv9);
                TextView tv10 = llRowHeading.findViewById(R.id.tv10);
                textViewArrayList.add(tv10);
                TextView tv11 = llRowHeading.findViewById(R.id.tv11);
                textViewArrayList.add(tv11);
                TextView tv12 = llRowHeading.findViewById(R.id.tv12);
                textViewArrayList.add(tv12);

                // Twelve cells are listed; with more than seven subjects (2 + 7 + 3) a cell of the
                // same style is added for each further heading, here and in every row below.
                for (int t = 0; t< headingList.size(); t++){
                    if (t == textViewArrayList.size()) {
                        textViewArrayList.add(new TextView(getContext(), null, 0, R.style.FeatTableHead));
                        llRowHeading.addView(textViewArrayList.get(t));
                    }
                    textViewArrayList.get(t).setText(headingList.get(t));
                    // Only cells that receive a heading are made visible; cells past the heading
                    // count keep the visibility the layout gives them.
                    textViewArrayList.get(t).setVisibility(View.VISIBLE);
                }
                resultTableLayout.addView(llRowHeading);

                for (int d = 0; d < datas.length(); d++) {
                    TableRow llRowValue = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.row_exam_result, null);
                    ArrayList<TextView> textViewValueArrayList = new ArrayList<TextView>();
                    TextView tvV1 = llRowValue.findViewById(R.id.tvValue1);
                    textViewValueArrayList.add(tvV1);
                    TextView tvV2 = llRowValue.findViewById(R.id.tvValue2);
                    textViewValueArrayList.add(tvV2);
                    TextView tvV3 = llRowValue.findViewById(R.id.tvValue3);
                    textViewValueArrayList.add(tvV3);
                    TextView tvV4 = llRowValue.findViewById(R.id.tvValue4);
                    textViewValueArrayList.add(tvV4);
                    TextView tvV5 = llRowValue.findViewById(R.id.tvValue5);
                    textViewValueArrayList.add(tvV5);
                    TextView tvV6 = llRowValue.findViewById(R.id.tvValue6);
                    textViewValueArrayList.add(tvV6);
                    TextView tvV7 = llRowValue.findViewById(R.id.tvValue7);
                    textViewValueArrayList.add(tvV7);
                    TextView tvV8 = llRowValue.findViewById(R.id.tvValue8);
                    textViewValueArrayList.add(tvV8);
                    TextView tvV9 = llRowValue.findViewById(R.id.tvValue9);
                    textViewValueArrayList.add(tvV9);
                    TextView tvV10 = llRowValue.findViewById(R.id.tvValue10);
                    textViewValueArrayList.add(tvV10);
                    TextView tvV11 = llRowValue.findViewById(R.id.tvValue11);
                    textViewValueArrayList.add(tvV11);
                    TextView tvV12 = llRowValue.findViewById(R.id.tvValue12);
                    textViewValueArrayList.add(tvV12);
                    // Same widening as the heading row, so each student row has one cell for every
                    // heading.
                    while (textViewValueArrayList.size() < headingList.size()) {
                        textViewValueArrayList.add(new TextView(getContext(), null, 0, R.style.FeatTableCell));
                        llRowValue.addView(textViewValueArrayList.get(textViewValueArrayList.size() - 1));
                    }

                    // Roll
                    textViewValueArrayList.get(0).setVisibility(View.VISIBLE);
                    textViewValueArrayList.get(0).setText(JsonUtils.getString(datas.getJSONObject(d), "roll_number"));

                    // Name Code
                    textViewValueArrayList.get(1).setVisibility(View.VISIBLE);
                    // Name and code share one cell on two lines.
                    textViewValueArrayList.get(1).setText(JsonUtils.getString(datas.getJSONObject(d), "std_name") + "\n" +
                            JsonUtils.getString(datas.getJSONObject(d), "std_code"));

                    //Subj Marks
                    int remarksViewCount = 1;
                    int totalEarnMarks=0;
                    for (int s = 1; s < subjects.size(); s++) {
                        String subjMarks = JsonUtils.getString(datas.getJSONObject(d), subjects.get(s).getValue());
                        // Headings were built from this same subjects list in the same order, so
                        // heading s + 1 is subject s on this path.
                        if (subjects.get(s).getValue().equals(headingList.get(s+1))) {
                            textViewValueArrayList.get(s+1).setVisibility(View.VISIBLE);
                            textViewValueArrayList.get(s+1).setText(subjMarks);
                            try{
                                // Marks that are not whole numbers, such as an empty string or
                                // 12.5, throw NumberFormatException; the trace is printed and that
                                // subject adds nothing to the total, while its text is still
                                // shown.
                                totalEarnMarks += Integer.parseInt(subjMarks);
                            }catch (Exception e){
                                e.printStackTrace();}
                        }
                        remarksViewCount++;
                    }

                    // Total Earn Mark
                    remarksViewCount++;
                    textViewValueArrayList.get(remarksViewCount).setVisibility(View.VISIBLE);
                    textViewValueArrayList.get(remarksViewCount).setText(totalEarnMarks+"");

                    // Total Percentile
                    remarksViewCount++;
                    textViewValueArrayList.get(remarksViewCount).setVisibility(View.VISIBLE);
                    // This cell sits under the total exam mark heading and shows the
                    // total_percentile value taken from the student's first source row.
                    textViewValueArrayList.get(remarksViewCount).setText(JsonUtils.getString( datas.getJSONObject(d), "total_percentile"));

                    // Remark
                    remarksViewCount++;
                    textViewValueArrayList.get(remarksViewCount).setVisibility(View.VISIBLE);
                    // The key is the same localized string that prepareJSONArray used to store the
                    // joined subject remarks.
                    textViewValueArrayList.get(remarksViewCount).setText(JsonUtils.getString(datas.getJSONObject(d), getString(R.string.col_text_remarks)));

                    resultTableLayout.addView(llRowValue);
                }
            } else
                AppToast.show(getContext(), getString(R.string.exam_result_not_found_msg));
        } catch (Exception e) {
            // Any exception, such as a JSON lookup error, is logged and stops drawing; rows
            // already added stay in the table.
            Log.e("error", e.getMessage());
        }
    }
    /**
     * Every selection first clears the table, then handles only the spinner that fired. Year and
     * class choices reload the lists below them only for ids above zero, while a section choice
     * reloads exams whatever its id.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        resultTableLayout.setBackground(null);
        resultTableLayout.removeAllViews();
        Spinner spinner = (Spinner)parent;
        if (spinner.getId() == R.id.spnrAcademicYear) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            yearId = keyValue.getKeyAsInteger();
            if (yearId > 0) {
                loadClassBasedOnYear(yearId);
                // Sections and exams are queried here with the classId and sectionId still held
                // from earlier choices; when the class spinner then reports a selection, the class
                // branch reloads them with that class.
                loadSectionBasedOnClass(yearId, classId);
                loadExamBasedOnClassSection(yearId, classId, sectionId);
            }
        }
        if (spinner.getId() == R.id.spnrClass) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            classId = keyValue.getKeyAsInteger();
            if (classId > 0) {
                loadSectionBasedOnClass(yearId, classId);
                loadExamBasedOnClassSection(yearId, classId, sectionId);
            }
        }
        if (spinner.getId() == R.id.spnrSection) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            sectionId = keyValue.getKeyAsInteger();
            loadExamBasedOnClassSection(yearId, classId, sectionId);
        }
        if (spinner.getId() == R.id.spnrExam) {
            resultTableLayout.removeAllViews();
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            examId = keyValue.getKeyAsInteger();
            // A table is built either for a section id above zero, or for a section id at or below
            // zero only when the selected section item's text is exactly "No section"; in every
            // other case the table stays empty.
            if ((yearId > 0 && classId > 0 && sectionId <= 0 && examId > 0 && spnrSection.getSelectedItem().toString().equals("No section")) || (yearId > 0 && classId > 0 && sectionId > 0 && examId > 0)) {
                loadAssesmentResultBasedOnClassSectionExam(yearId, school.getSchId(), classId, sectionId, examId, true);
            }
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Folds flat result rows into one JSON object per student. Rows are taken in blocks of
     * subjects.size() - 1, one row per subject. Roll, name, code, total_earned_mark and
     * total_percentile come from the block's first row; each row adds its subject_name as a key
     * holding total_marks, or "0" when that field is absent; and non-empty remarks are joined as
     * "subject: remark" lines. With four subject entries and six rows, students are built from
     * rows 0–2 and 3–5.
     */
    public JSONArray prepareJSONArray(JSONArray datas, List<KeyValue> subjects){
        JSONArray outDatas = new JSONArray();
        // datas holds one row per student and subject, consecutive rows per student
        int subCount = subjects.size()-1;
        try {
            // Every student must have exactly subCount rows; otherwise blocks straddle two
            // students and names, marks and totals mix.
            for (int d = 0; d < datas.length(); d+=subCount) {
                JSONObject jsonObject = new JSONObject();
                String rollNo = JsonUtils.getString(datas.getJSONObject(d), "roll_number");
                String stdName = JsonUtils.getString(datas.getJSONObject(d), "std_name");
                String stdCode = JsonUtils.getString(datas.getJSONObject(d), "std_code");
                JsonUtils.set(jsonObject,  "roll_number", rollNo);
                JsonUtils.set(jsonObject,  "std_name", stdName);
                JsonUtils.set(jsonObject,  "std_code", stdCode);

                StringBuilder allSubjectRemarks = new StringBuilder();

                // A final block that runs past the end makes getJSONObject throw; the empty catch
                // then ends the loop, and only the students completed before it are returned.
                for(int j = d; j < (d+subCount); j++) {
                    String subjectName = JsonUtils.getString(datas.getJSONObject(j), "subject_name");

                    String totalMarks = "0";
                    if(datas.getJSONObject(j).has("total_marks"))
                        totalMarks =(JsonUtils.getString(datas.getJSONObject(j), "total_marks"));

                    // showStudentResultSheet looks marks up by the subject list's value, so a mark
                    // is found only when subject_name equals that value.
                    JsonUtils.set(jsonObject,  subjectName, totalMarks);

                    if( datas.getJSONObject(j).has("remarks") && !JsonUtils.getString(datas.getJSONObject(j), "remarks").isEmpty())
                        allSubjectRemarks.append(subjectName + ": "+ JsonUtils.getString(datas.getJSONObject(j), "remarks")+"\n");
                }
                // Stored under the localized remarks heading string, which is the key the table
                // reads back.
                JsonUtils.set(jsonObject,  getString(R.string.col_text_remarks), allSubjectRemarks.toString());
                JsonUtils.set(jsonObject,  "total_earned_mark", JsonUtils.getString(datas.getJSONObject(d), "total_earned_mark"));
                JsonUtils.set(jsonObject,  "total_percentile", JsonUtils.getString(datas.getJSONObject(d), "total_percentile"));
                outDatas.put(jsonObject);
            }
        } catch (Exception ex){

        }
        return outDatas;
    }
}

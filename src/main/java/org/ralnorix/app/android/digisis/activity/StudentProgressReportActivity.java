/*
 * Builds a read-only progress report for one student from locally stored exam results. A header
 * shows photo, name, roll and year, then one block per exam lists each subject's marks, grade
 * point and grade, followed by overall totals. init reads the student from a JSON string passed as
 * the paramDatas extra, and loadExamBasedOnClassSection walks the configured exams. Each exam goes
 * through loadProgressReportData to showStudentResultSheet, which appends a new block to
 * totalProgressReportDataLayout. The count field, shared across those calls, lets only the first
 * block built show subject names.
 */
package org.ralnorix.app.android.digisis.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.List;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppToast;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentProgressReportActivity extends AppCompatActivity {
    School school;
    AcademicYearInfo academicYearInfo;
    /**
     * yearId, schId, classId and studentId come from the paramDatas JSON; sectionId is never
     * assigned and stays -1.
     */
    long yearId = -1;
    long schId = -1;
    long classId = -1;
    long sectionId = -1;
    /**
     * Overwritten with each exam key while loadExamBasedOnClassSection loops, so afterwards it
     * holds the last key visited.
     */
    long examId = -1;
    long studentId = -1;
    List<KeyValue> exams;
    ImageView imgHolder;
    /**
     * Result rows of the most recently loaded exam; each load replaces them.
     */
    JSONArray datas;
    LinearLayout totalProgressReportDataLayout;


    TextView tvStudentNameValue;
    TextView tvStudentRollValue;
    TextView tvYearValue;
    TextView tvClassValue;
    String imgPath = null;
    /**
     * Number of exam blocks already added; 0 marks the first block, which is the only one that
     * shows the subject column.
     */
    int count=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_progress_report);
        init();
    }

    void init() {
        totalProgressReportDataLayout = (LinearLayout) findViewById(R.id.totalProgressReportDataLayout);
        tvStudentNameValue = (TextView) findViewById(R.id.tvStudentNameValue);
        tvStudentRollValue = (TextView) findViewById(R.id.tvStudentRollValue);
        tvYearValue = (TextView) findViewById(R.id.tvYearValue);
        tvClassValue = (TextView) findViewById(R.id.tvClassValue);
        imgHolder = (ImageView) findViewById(R.id.imgHolder);

        // Application data is loaded before the school and running year are queried.
        App.loadApplicationData(this);

        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = school == null ? null : App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());

        if (school == null || academicYearInfo == null) {
            finish();
            // Without a school or running year the screen closes, and the return keeps the intent
            // extras from being read.
            return;
        }
        ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this, getString(R.string.title_student_progress_report));
        ActivityUtils.hideInput(this);

        // paramDatas is a JSON object string read for year_id, class_id, sch_id, std_id,
        // image_path, std_name, std_code, roll_number, year_name and class_name.
        String paramDatas = getIntent().getExtras().getString("paramDatas");

        try {
            JSONObject data = new JSONObject(paramDatas);

            // Ids arrive as strings and are parsed with Long.parseLong; for example, "7" becomes
            // 7.
            yearId = Long.parseLong(JsonUtils.getString(data, "year_id"));
            classId = Long.parseLong(JsonUtils.getString(data, "class_id"));
            schId = Long.parseLong(JsonUtils.getString(data, "sch_id"));
            studentId = Long.parseLong(JsonUtils.getString(data, "std_id"));


            // image_path is appended to the app data directory; when no file exists at that path
            // the default human drawable is shown.
            imgPath = App.getInstance().getAppDataDir() + JsonUtils.getString(data, "image_path");
            if (imgPath != null && (new File(imgPath)).exists()) {
                imgHolder.setImageBitmap(Utility.decodeImageFile(imgPath, 100));
            }else {
                imgHolder.setImageResource(R.drawable.human);
            }

            tvStudentNameValue.setText(JsonUtils.getString(data, "std_name")+" ("+JsonUtils.getString(data, "std_code")+")");
            tvStudentRollValue.setText("Roll No : "+JsonUtils.getString(data, "roll_number"));
            // tvYearValue carries both year and class, on two lines.
            tvYearValue.setText("Year : "+JsonUtils.getString(data, "year_name")+"\nClass:  "+ JsonUtils.getString(data, "class_name"));

            // sectionId is still -1 here, so exams are looked up without a section.
            loadExamBasedOnClassSection(yearId, schId, classId, sectionId, studentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void loadExamBasedOnClassSection(long yearId,
                                     long schId,
                                     long classId,
                                     long sectionId,
                                     final long studentId) {
        // Exams come back as key/value pairs of exam id and display name.
        exams = App.getInstance().getDBManager().getExamInfos(yearId, schId, classId, sectionId, true);
        if (exams != null && exams.size() > 0) {
            // Walks from the last exam down to index 1, so blocks appear in reverse list order and
            // the entry at index 0 is not loaded. For example, exams [A, B, C] yield blocks for C
            // and then B.
            for (int i = exams.size() - 1; i >= 1; i--) {
                examId = exams.get(i).getKeyAsLong();
                String examName = exams.get(i).getValue();
                // With sectionId at -1 only the first alternative can hold, so in practice this
                // needs positive year, class and exam ids.
                if (
                        (yearId > 0 && classId > 0 && sectionId <= 0 && examId > 0)
                                || (yearId > 0 && classId > 0 && sectionId > 0 && examId > 0)
                        ) {
                    loadProgressReportData(yearId, schId, classId, sectionId, examId, studentId, true, examName);
                }
            }
        }
    }

    /**
     * Queries the stored result rows for one exam and student and passes them straight to
     * showStudentResultSheet, so each call appends exactly one block.
     */
    void loadProgressReportData(long yearId,
                                     long schId,
                                     long classId,
                                     long sectionId,
                                     final long examId,
                                     final long studentId,
                                     boolean isHeld,
                                     final String examName) {
        datas= App.getInstance().getDBManager().getProgressReportStudentResultDetails(yearId, schId, classId, examId, studentId, true);
        showStudentResultSheet(datas, examName);


    }

    /**
     * Appends one exam block: a coloured title, a table with a heading row and one row per
     * subject, and a totals line. Each call increments count, so only the first block shows the
     * subject column.
     */
    private void showStudentResultSheet(final JSONArray datas,final String examName) {

        LinearLayout resultLinearLayout = new LinearLayout(this);
        resultLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f));
        resultLinearLayout.setOrientation(LinearLayout.VERTICAL);


        // Filled from each row in turn, so the totals line shows values from the last row that got
        // that far; they stay empty when there are no rows.
        String obtainedGPA = "";
        String obtainedTotalMarks = "";
        String obtainedGradeName = "";
        final TextView tvExamName = new TextView(this);
        tvExamName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvExamName.setText(examName);
        tvExamName.setTextSize(22);
        tvExamName.setPadding(5, 5, 5, 0);
        tvExamName.setGravity(Gravity.CENTER);
        tvExamName.setTypeface(tvExamName.getTypeface(), Typeface.BOLD_ITALIC);
        tvExamName.setBackgroundColor(getResources().getColor(R.color.app_primary_color));
        tvExamName.setTextColor(Color.WHITE);
        resultLinearLayout.addView(tvExamName);

        TableLayout resultTableLayout = new TableLayout(this);
        resultTableLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f));

        JSONObject jsObj = null;
        if (datas != null && datas.length() > 0) {
            TableRow llRowHeading = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_exam_result_heading, null);
            // Only the first block shows the Subject heading; later blocks hide it with GONE so it
            // takes no space.
            if(count==0) {
                TextView tv2 = (TextView) llRowHeading.findViewById(R.id.tv2);
                tv2.setVisibility(View.VISIBLE);
                tv2.setText("Subject");
            }
            else
            {
                TextView tv2 = (TextView) llRowHeading.findViewById(R.id.tv2);
                tv2.setVisibility(View.GONE);
                tv2.setText("");
            }
            TextView tv4 = (TextView) llRowHeading.findViewById(R.id.tv4);
            TextView tv5 = (TextView) llRowHeading.findViewById(R.id.tv5);
            TextView tv6 = (TextView) llRowHeading.findViewById(R.id.tv6);
            tv4.setVisibility(View.VISIBLE);
            tv5.setVisibility(View.VISIBLE);
            tv6.setVisibility(View.VISIBLE);
            tv4.setText("Obtained\nMarks");
            tv5.setText("Grade\nPoint");
            tv6.setText("Grade");

            resultTableLayout.addView(llRowHeading);


            for (int i = 0; i < datas.length(); i++) {
                try {
                    jsObj = datas.getJSONObject(i);
                    final TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_exam_result, null);
                    String total_marks = "";
                    String grade_point = "";
                    String grade_name = "";

                    // A zero exists_exam_result_id means no stored result for that subject, which
                    // leaves marks, grade point and grade blank.
                    if (Integer.parseInt(JsonUtils.getString(jsObj, "exists_exam_result_id")) != 0) {
                        total_marks = JsonUtils.getString(jsObj, "total_marks");
                        grade_point = JsonUtils.getString(jsObj, "grade_point");
                        grade_name = JsonUtils.getString(jsObj, "grade_name");
                    }
                    if (count == 0) {
                        TextView tvValue2 = (TextView) tableRow.findViewById(R.id.tvValue2);
                        tvValue2.setVisibility(View.VISIBLE);
                        tvValue2.setText(JsonUtils.getString(jsObj, "subject_name"));
                    }
                    else {
                        TextView tvValue2 = (TextView) tableRow.findViewById(R.id.tvValue2);
                        tvValue2.setVisibility(View.GONE);
                        tvValue2.setText("");
                    }
                    TextView tvValue4 = (TextView) tableRow.findViewById(R.id.tvValue4);
                    tvValue4.setVisibility(View.VISIBLE);
                    tvValue4.setText(total_marks);
                    TextView tvValue5 = (TextView) tableRow.findViewById(R.id.tvValue5);
                    tvValue5.setVisibility(View.VISIBLE);
                    // A non-empty grade point is shown with one decimal, so "3.75" becomes "3.8";
                    // the default locale decides the decimal mark.
                    if (!grade_point.equals("")) {
                        grade_point = String.format("%.1f", Float.parseFloat(grade_point));
                    }

                    tvValue5.setText(grade_point);

                    TextView tvValue6 = (TextView) tableRow.findViewById(R.id.tvValue6);
                    tvValue6.setVisibility(View.VISIBLE);
                    tvValue6.setText(grade_name);
                    // The raw JSON row is kept as the table row's tag.
                    tableRow.setTag(jsObj);

                    resultTableLayout.addView(tableRow);

                    // Overall figures repeat on every row; GPA gets one decimal and total marks
                    // two, so "452.5" becomes "452.50".
                    obtainedGPA = String.format("%.1f", Float.parseFloat(JsonUtils.getString(jsObj, "obtained_gpa")));
                    obtainedTotalMarks = String.format("%.2f", Float.parseFloat(JsonUtils.getString(jsObj, "obtained_total_marks")));
                    // The grade name is looked up by obtained_grade_id, and the first match is
                    // used.
                    obtainedGradeName = App.getInstance().getDBManager().getGradeInfoBasedOnGradeId(Integer.parseInt(JsonUtils.getString(jsObj, "obtained_grade_id"))).get(0).getGradeName();


                } catch (Exception e) {
                    // Parsing stops for the row at the first failure. If the row was already added
                    // to the table it stays there, and any total not yet reassigned keeps the
                    // earlier row's value.
                    e.printStackTrace();
                }
            }
        } else {
            // With no rows the toast appears, yet the exam title and an empty totals line are
            // still added and count still grows.
            AppToast.show(this, getString(R.string.no_exam_configured_msg));
        }
        resultLinearLayout.addView(resultTableLayout);


        TextView tvresultDetails = new TextView(this);
        tvresultDetails.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvresultDetails.setText("Total Marks : " + obtainedTotalMarks + "\n GPA :  " + obtainedGPA + "\n GRADE :  " + obtainedGradeName);
        tvresultDetails.setTextSize(16);
        tvresultDetails.setPadding(5, 5, 5, 5);
        tvresultDetails.setGravity(Gravity.LEFT);
        // Takes the exam title's typeface as the base and makes it bold italic.
        tvresultDetails.setTypeface(tvExamName.getTypeface(), Typeface.BOLD_ITALIC);
        tvresultDetails.setTextColor(Color.BLACK);
        resultLinearLayout.addView(tvresultDetails);

        // Blocks are appended in call order, which is the reverse of the exam list order.
        totalProgressReportDataLayout.addView(resultLinearLayout);
        // Counts every block, including empty ones, so an exam with no rows still makes all later
        // blocks hide their subject column.
        count++;
    }
}

/*
 * Shows one student's grade sheet for a single exam. The heading, name, roll, GPA and pass or fail
 * status come from the JSON string passed in the "paramDatas" intent extra. The ids in that JSON
 * are then used to fetch per-subject rows from the database manager, and each row is added to the
 * table. The student's photo path is built from the image_path of the last row processed. The
 * screen closes at once when no school or no running academic year is stored.
 */
package org.ralnorix.app.android.digisis.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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

public class StudentResultDetailsActivity extends AppCompatActivity  {

    long classId = -1;
    long sectionId = -1;
    long examId = -1;
    /**
     * Stays null when no rows are returned, which selects the default picture below; otherwise it
     * holds the path set by the last row reached.
     */
    String imgPath = null;

    TableLayout resultTableLayout;

    TextView textViewResultHeading;
    TextView tvStudentNameValue;
    TextView tvStudentRollValue;
    TextView tvGPAValue;
    TextView tvResultStatusValue;
    ImageView imgHolder;


    /**
     * Holds the rows from the most recent load so they outlive the call that rendered them.
     */
    JSONArray datas ;
    School school;
    AcademicYearInfo academicYearInfo;
    List<KeyValue> classes;
    List<KeyValue> sections;
    List<KeyValue> exams;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_result_details);
        init();


    }




    void init() {
        resultTableLayout = (TableLayout) findViewById(R.id.resultTableLayout);

        textViewResultHeading = (TextView) findViewById(R.id.textViewResultHeading);
        tvStudentNameValue = (TextView) findViewById(R.id.tvStudentNameValue);
        tvStudentRollValue = (TextView) findViewById(R.id.tvStudentRollValue);
        tvGPAValue = (TextView) findViewById(R.id.tvGPAValue);
        tvResultStatusValue = (TextView) findViewById(R.id.tvResultStatusValue);
        imgHolder = (ImageView) findViewById(R.id.imgHolder);

        App.loadApplicationData(this);
        school = App.getInstance().getDBManager().getSchool();
        // The lookup runs only when a school exists, because it needs school.getSchId().
        academicYearInfo = school != null
                ? App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId())
                : null;

        // Without both records the screen closes, and the return keeps the rest of the setup from
        // running on missing data.
        if (school == null || academicYearInfo == null) {
            finish();
            return;
        }

        ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this, getString(R.string.title_student_grade_sheet));
        ActivityUtils.hideInput(this);

        // The extra must be present and hold a JSON object string; a malformed string lands in the
        // JSONException handler below.
        String paramDatas = getIntent().getExtras().getString("paramDatas");

        try {
            JSONObject data = new JSONObject(paramDatas);

            // A non-numeric id makes Long.parseLong throw NumberFormatException, which the
            // JSONException handler below does not catch.
            long yearId= Long.parseLong(JsonUtils.getString(data,"year_id"));
            long classId= Long.parseLong(JsonUtils.getString(data,"class_id"));
            long schId = Long.parseLong(JsonUtils.getString(data,"sch_id"));
            long examId = Long.parseLong(JsonUtils.getString(data,"exam_id"));
            long studentId= Long.parseLong(JsonUtils.getString(data,"std_id"));

            textViewResultHeading.setText(  JsonUtils.getString(data,"class_name")+" "+JsonUtils.getString(data,"exam_name")+
                    " Result, "+JsonUtils.getString(data,"year_name"));

            tvStudentNameValue.setText(JsonUtils.getString(data,"std_name")+" ("+JsonUtils.getString(data,"std_code")+")");
            tvStudentRollValue.setText("Roll No : "+JsonUtils.getString(data,"roll_number"));
            // String.format without a locale uses the device default, so "3.5" becomes "3.50", or
            // "3,50" where the comma is the decimal separator.
            String formattedString = String.format("%.2f",Float.parseFloat(JsonUtils.getString(data,"gpa")));
            tvGPAValue.setText("GPA: "+formattedString);
            // Only a GPA of exactly zero counts as failed; any other value, including "0.01",
            // shows Passed in dark green.
            if (Float.parseFloat(JsonUtils.getString(data,"gpa")) == 0){
                tvResultStatusValue.setTextColor(Color.RED);
                tvResultStatusValue.setText("Failed");
            }else {
                tvResultStatusValue.setTextColor(Color.parseColor("#006600"));
                tvResultStatusValue.setText("Passed");
            }

            loadResultBasedOnClassSectionExam(yearId,schId,classId,examId, studentId,true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    void loadResultBasedOnClassSectionExam(long yearId,long schId,long classId, long examId,long stdId,boolean showGpaPanel) {

        datas = App.getInstance().getDBManager().getStudentResultDetails(yearId,schId,classId,examId,stdId,true);
        showStudentResultSheet(datas);

    }

    private void showStudentResultSheet(JSONArray datas) {
        // A null or empty result shows a toast and adds no heading row, yet still falls through to
        // the picture step.
        if (datas != null && datas.length() > 0) {

            // The heading row is inflated without a parent, and only columns tv2 and tv4 to tv6
            // are made visible and labelled, matching the four value columns of each data row.
            TableRow llRowHeading = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_exam_result_heading, null);
            TextView tv2 = (TextView) llRowHeading.findViewById(R.id.tv2);
            TextView tv4 = (TextView) llRowHeading.findViewById(R.id.tv4);
            TextView tv5 = (TextView) llRowHeading.findViewById(R.id.tv5);
            TextView tv6 = (TextView) llRowHeading.findViewById(R.id.tv6);
            tv2.setVisibility(View.VISIBLE);
            tv4.setVisibility(View.VISIBLE);
            tv5.setVisibility(View.VISIBLE);
            tv6.setVisibility(View.VISIBLE);
            tv2.setText("Subject");
            tv4.setText("Total Marks");
            tv5.setText("Grade Point");
            tv6.setText("Grade");
            resultTableLayout.addView(llRowHeading);

            for (int i = 0; i < datas.length(); i++) {
                // Each row has its own try, so a bad row is logged and skipped while later rows
                // still render. For example, a non-numeric grade_point fails before addView.
                try {
                    JSONObject data = datas.getJSONObject(i);
                    TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_exam_result, null);

                    // The path is set before any parsing that can fail, so even a row that is
                    // later skipped can supply the photo path; the app data directory is prefixed
                    // to the relative image_path.
                    imgPath = App.getInstance().getAppDataDir()+JsonUtils.getString(data,"image_path");


                    TextView tvValue2 = (TextView) tableRow.findViewById(R.id.tvValue2);
                    tvValue2.setVisibility(View.VISIBLE);

                    tvValue2.setText(JsonUtils.getString(data,"subject_name"));

                    TextView tvValue4 = (TextView) tableRow.findViewById(R.id.tvValue4);
                    tvValue4.setVisibility(View.VISIBLE);
                    tvValue4.setText(JsonUtils.getString(data,"total_marks"));

                    TextView tvValue5 = (TextView) tableRow.findViewById(R.id.tvValue5);
                    tvValue5.setVisibility(View.VISIBLE);
                    // One decimal place is used, so "4" becomes "4.0"; the default locale applies
                    // here too.
                    String formattedString = String.format ("%.1f",Float.parseFloat(JsonUtils.getString(data,"grade_point")));
                    tvValue5.setText(formattedString);

                    TextView tvValue6 = (TextView) tableRow.findViewById(R.id.tvValue6);
                    tvValue6.setVisibility(View.VISIBLE);
                    tvValue6.setText(JsonUtils.getString(data,"grade_name"));

                    // The row's JSON object is kept as its tag so the source data stays reachable
                    // from the view.
                    tableRow.setTag(data);
                    resultTableLayout.addView(tableRow);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        } else {

            AppToast.show(this,"No result found for this exam.");
        }

        // The file must exist on disk; otherwise the bundled placeholder image is shown.
        if (imgPath!=null && new File(imgPath).exists()){
            imgHolder.setImageBitmap(Utility.decodeImageFile(imgPath, 100));

        } else{
            imgHolder.setImageResource(R.drawable.human);
        }

    }


}

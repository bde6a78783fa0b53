/*
 * Shows one teacher's day-by-day attendance as a table for a date range passed in the "paramDatas"
 * extra. That extra is a JSON object with teacher_id, teacher_name, from_date, to_date and
 * year_id, like the rows the summary screen builds. onCreate runs init, which needs a stored
 * school, reads the extra, fills the header texts and calls loadAttendanceReportBasedOnDate. That
 * method caps the end date at today within the current month, asks the database manager for one
 * row per calendar day, and passes the array to showAttendanceReportTable.
 * showAttendanceReportTable adds a heading row and a row per day, or shows a toast when nothing
 * came back.
 */
package org.ralnorix.app.android.digisis.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppToast;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherAttendanceReportActivity extends AppCompatActivity {
    /**
     * tvFromDate and tvToDate are also the source of the query range, because init reads their
     * text back before loading.
     */
    TextView tvSchool,tvTeacherName,tvFromDate,tvToDate;
    TableLayout reportTableLayout;
    /**
     * Day rows from the last query, replaced on each load.
     */
    JSONArray datas = new JSONArray();
    /**
     * Both ids are parsed from the extra's strings, so year_id and teacher_id must be numeric. A
     * NumberFormatException is not caught by the JSONException handler in init.
     */
    int yearId;
    int userId;
    School school;
    AcademicYearInfo academicYearInfo;
    String userName = "";
    String yearName = "";
    Calendar calender = Calendar.getInstance();
    public SimpleDateFormat DATE_FORMAT_DD_MM_YY = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_attendance_report);
        init();
    }
    /**
     * Without a stored school the screen closes before the extra is read, so every later step can
     * rely on school being set, as the query does with school.getSchId().
     */
    void init(){

        reportTableLayout=(TableLayout)findViewById(R.id.reportTableLayout);
        tvSchool=(TextView) findViewById(R.id.tvSchool);
        tvTeacherName=(TextView)findViewById(R.id.tvTeacherName);
        tvFromDate=(TextView)findViewById(R.id.tvFromDate);
        tvToDate=(TextView)findViewById(R.id.tvToDate);
        //====Load data from application====
        App.loadApplicationData(this);
        school = App.getInstance().getDBManager().getSchool();
        if(school == null){
            finish();
            return;
        }
        //====prepare activity layout=====
        tvSchool.setText(school.getSchName());

        ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this, getString(R.string.title_teacher_attendance));
        ActivityUtils.hideInput(this);
        // getExtras() and the paramDatas string are used without a null check, so this screen
        // expects to be started with that extra, as the summary screen's Details link does.
        Bundle bundle = getIntent().getExtras();
        String paramDatas = bundle.getString("paramDatas");
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(paramDatas);
            userId = Integer.parseInt(JsonUtils.getString(jObj, "teacher_id"));
            userName = JsonUtils.getString(jObj, "teacher_name");
            String fromDate = JsonUtils.getString(jObj, "from_date");
            String toDate = JsonUtils.getString(jObj, "to_date");
            yearId = Integer.parseInt(JsonUtils.getString(jObj, "year_id"));

            tvTeacherName.setText("Teacher Name: " + userName);
            tvFromDate.setText(fromDate);
            tvToDate.setText(toDate);
            // Cleared first so the table holds only this load's rows.
            reportTableLayout.removeAllViews();
            // The toast shows only when the year is positive and both dates are empty. Any other
            // case, including a non-positive year, goes on to the query, where an empty to date
            // fails to parse and nothing is shown.
            if(yearId > 0 && (tvFromDate.getText() == null || tvFromDate.getText().equals("")) && (tvToDate.getText() == null || tvToDate.getText().equals(""))){
                AppToast.show(this, "Data isn't loading.");
            }else{
                loadAttendanceReportBasedOnDate(yearId, userId, tvFromDate.getText().toString(), tvToDate.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Queries with the school id from init and the possibly capped to date, then draws the result.
     * Any failure, from parsing to the query, is printed and leaves the table empty.
     */
    void loadAttendanceReportBasedOnDate(long yearId, long userId, String fromDate, String toDate) {
        try {
            // to_date comes in yyyy-MM-dd form, as the summary's month list builds it. If parsing
            // fails, the catch below swallows it and neither a table nor a toast appears.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date parsedToDate = sdf.parse(toDate);
            Date today = new Date();
            // cal is moved to the last day of this month, but only its year and month are compared
            // below.
            Calendar cal = Calendar.getInstance();
            cal.setTime(today);
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            Calendar calTodate = Calendar.getInstance();
            calTodate.setTime(parsedToDate);
            // When the to date falls later in the current calendar month, the query ends at today
            // instead, so days not yet reached are not listed. Example: today 2024-05-14 and
            // to_date 2024-05-31 give a range ending 2024-05-14, while to_date 2024-04-30 is kept.
            if(cal.get(Calendar.YEAR) == calTodate.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == calTodate.get(Calendar.MONTH) && parsedToDate.after(today)){
                toDate = sdf.format(today);
            }

            // The returned array holds a JSON object per calendar day. The fields read below are
            // cal_date, att_date, att_exact_time, att_exact_out_time, late_att and dayoff.
            datas = App.getInstance().getDBManager().getTeacherAttendanceReportDatas(userId, school.getSchId(), fromDate, toDate);
            showAttendanceReportTable(datas);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reuses the row_exam_result layouts, making cells 3 to 7 visible and leaving the others as
     * the layouts define them.
     */
    private void showAttendanceReportTable(JSONArray datas) {

        if (datas != null && datas.length() > 0) {
            TableRow tableRowHeading = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_exam_result_heading, null);
            TextView tv3 = (TextView) tableRowHeading.findViewById(R.id.tv3);
            tv3.setText("Date");
            tv3.setVisibility(View.VISIBLE);

            TextView tv4 = (TextView) tableRowHeading.findViewById(R.id.tv4);
            tv4.setText("Status");
            tv4.setVisibility(View.VISIBLE);

            TextView tv5 = (TextView) tableRowHeading.findViewById(R.id.tv5);
            tv5.setText("In Time");
            tv5.setVisibility(View.VISIBLE);

            TextView tv6 = (TextView) tableRowHeading.findViewById(R.id.tv6);
            tv6.setText("Out Time");
            tv6.setVisibility(View.VISIBLE);

            TextView tv7 = (TextView) tableRowHeading.findViewById(R.id.tv7);
            tv7.setText("Late\nAttendance");
            tv7.setVisibility(View.VISIBLE);

            reportTableLayout.addView(tableRowHeading);

            // Rows appear in the order the query returned them.
            for (int i = 0; i < datas.length(); i++) {
                JSONObject data=JsonUtils.getJsonObject(datas,i);
                // The row is added after its try block, so an error while filling it still leaves
                // a row holding the cells set so far.
                TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_exam_result, null);

                TextView tvValue3 = (TextView) tableRow.findViewById(R.id.tvValue3);
                tvValue3.setVisibility(View.VISIBLE);
                tvValue3.setText(JsonUtils.getString(data,"cal_date"));

                TextView tvValue4 = (TextView) tableRow.findViewById(R.id.tvValue4);
                tvValue4.setVisibility(View.VISIBLE);
                tvValue4.setTypeface(tvValue4.getTypeface(), Typeface.BOLD_ITALIC);

                TextView tvValue5 = (TextView) tableRow.findViewById(R.id.tvValue5);
                tvValue5.setVisibility(View.VISIBLE);

                TextView tvValue6 = (TextView) tableRow.findViewById(R.id.tvValue6);
                tvValue6.setVisibility(View.VISIBLE);

                try {
                    // Out time is filled before the status check; for a day without att_date it is
                    // cleared again below.
                    if(data.has("att_exact_out_time")){
                        String exactOutTime= JsonUtils.getStringNullAllow(data,"att_exact_out_time");
                        Log.e("dddddddddddddd",""+exactOutTime);
                        tvValue6.setText(" " + exactOutTime);
                    }

                    TextView tvValue7 = (TextView) tableRow.findViewById(R.id.tvValue7);
                    tvValue7.setVisibility(View.VISIBLE);
                    // A present day is marked only by the att_date key existing, whatever its
                    // value. Otherwise dayoff decides: 0 gives Absent and any other integer gives
                    // Day off.
                    if(data.has("att_date")){
                        tvValue4.setTextColor(Color.parseColor("#006600"));
                        tvValue4.setText("Present");
                        tvValue5.setText(JsonUtils.getStringNullAllow(data, "att_exact_time"));
                        // An empty late_att (null in the table) shows Not Processed, 1 shows Late
                        // and 0 shows In Time. Another value that is not an integer throws here
                        // and ends this row's try block, so the row is still added with the late
                        // column blank.
                        if(JsonUtils.getStringNullAllow(data,"late_att").equals("")){
                            tvValue7.setTextColor(Color.parseColor("#FFCC00"));
                            tvValue7.setText("Not Processed");
                        }
                        else if(Integer.parseInt(JsonUtils.getStringNullAllow(data,"late_att")) == 1){
                            tvValue7.setTextColor(Color.RED);
                            tvValue7.setText("Late");
                        }
                        else if(Integer.parseInt(JsonUtils.getStringNullAllow(data,"late_att")) == 0){
                            tvValue7.setTextColor(Color.parseColor("#006600"));
                            tvValue7.setText("In Time");
                        }
                    }
                    else{
                        // dayoff must parse as an integer. A missing or non-numeric value throws,
                        // and the row keeps a blank status cell.
                        if(Integer.parseInt(JsonUtils.getString(data,"dayoff")) == 0){
                            tvValue4.setTextColor(Color.RED);
                            tvValue4.setText("Absent");
                        }
                        else{
                            tvValue4.setTextColor(Color.parseColor("#FFCC00"));
                            tvValue4.setText("Day off");
                        }
                        tvValue5.setText("");
                        tvValue6.setText("");
                        tvValue7.setText("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                reportTableLayout.addView(tableRow);
            }

        }else{
            // Also shown when the query returned null.
            AppToast.show(this, "No data found for this date range.");
        }


    }


}

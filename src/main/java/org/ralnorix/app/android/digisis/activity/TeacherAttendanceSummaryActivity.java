/*
 * Lets the user pick an academic year and a from and to month, then on the Show button lists a
 * summary for each teacher of the school and each month in that span: calendar day count, attended
 * days and late days. init needs a stored school and its running academic year, fills the year
 * spinner and the shared month list, and sets default January dates. onItemSelected keeps yearId,
 * fromMonthId, toMonthId, fromDate and toDate in step with the spinners. onClick checks those
 * dates, caps the last month at today, fetches the teacher list and runs
 * loadAttendanceSummaryBasedOnDate, which builds one JSON row per teacher and month for
 * showAttendanceReportTable. Each row's Details link opens TeacherAttendanceReportActivity with
 * that row as its paramDatas.
 */
package org.ralnorix.app.android.digisis.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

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

public class TeacherAttendanceSummaryActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener {
    TextView tvSchool;
    TableLayout reportTableLayout;
    /**
     * Day rows of the latest per-month query, overwritten inside the summary loop.
     */
    JSONArray datas = new JSONArray();
    /**
     * Teachers returned for the chosen range; each entry's user_id drives one block of summary
     * rows.
     */
    JSONArray class_teacher_list_datas = new JSONArray();
    long yearId = -1;
    /**
     * Keys of the selected month items. The summary loop uses them as 1-based positions in
     * monthList, so key 3 reads monthList.get(2).
     */
    int fromMonthId = -1;
    int toMonthId = -1;
    School school;
    Button btnShow;
    Spinner spnrToMonth, spnrFromMonth, spnrAcademicYear;
    AcademicYearInfo academicYearInfo;
    /**
     * dateRef and ref hold the ref object of the month item or year item selected last.
     */
    Object dateRef;
    Object ref;
    private String yearName = "";
    /**
     * yyyy-MM-dd strings taken from the selected months' start_date and end_date; onClick parses
     * them.
     */
    private String fromDate = "";
    private String toDate = "";
    Calendar calender = Calendar.getInstance();
    /**
     * monthList backs both month spinners, so a month key indexes the same list for either one.
     */
    ArrayList<KeyValue> academicYears, monthList;
    /**
     * Summary rows of the last Show click, rebuilt from empty each time.
     */
    JSONArray outDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_attendance_summary);

        init();
    }

    /**
     * Closes the screen unless both a stored school and its running academic year exist. The year
     * and month spinners are filled before the month listeners are set.
     */
    void init(){

        reportTableLayout=(TableLayout)findViewById(R.id.reportTableLayout);
        spnrAcademicYear=(Spinner)findViewById(R.id.spnrAcademicYear);
        spnrFromMonth=(Spinner)findViewById(R.id.spnrFromMonth);
        spnrToMonth=(Spinner)findViewById(R.id.spnrToMonth);
        tvSchool=(TextView) findViewById(R.id.tvSchool);
        btnShow=(Button)findViewById(R.id.btnShow);
        btnShow.setOnClickListener(this);
        //====Load data from application====
        App.loadApplicationData(this);

        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = school == null ? null : App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());
        if(school == null || academicYearInfo == null){
            finish();
            return;
        }
        //====prepare activity layout=====
        ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this, getString(R.string.title_teacher_attendance_summary_report));
        ActivityUtils.hideInput(this);

        tvSchool.setText(school.getSchName());
        //=======year spinner======
        academicYears = App.getInstance().getDBManager().getAcademicYears(school.getSchId());
        ArrayAdapter<KeyValue> academicYearsAdepter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, academicYears);
        spnrAcademicYear.setAdapter(academicYearsAdepter);
        spnrAcademicYear.setOnItemSelectedListener(this);
        spnrAcademicYear.setSelection(0);
        // The first year item supplies yearId and yearName before any selection callback. The list
        // needs at least one item, and its key must be a numeric string for Long.parseLong.
        yearId = Long.parseLong(academicYears.get(0).getKey());
        yearName = academicYears.get(0).getValue();

        // Months come from the running year info, not from the year item at position 0.
        loadMonthBasedOnYear(academicYearInfo);
        spnrAcademicYear.setOnItemSelectedListener(this);
        spnrFromMonth.setOnItemSelectedListener(this);
        spnrToMonth.setOnItemSelectedListener(this);
        // The defaults point at January: with yearName 2024 the dates below become 2024-01-01 and
        // 2024-01-31. The month spinners' selection callbacks overwrite these from the month refs
        // whenever they report a selection.
        fromMonthId = 1;
        toMonthId = 1;

        Calendar calendar = Calendar.getInstance();
        int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        Log.d("CurrentDayOfMonth", "Current day of the month: " + currentDayOfMonth);
        fromDate = yearName + "-01-01";
        toDate = yearName + "-01-31";
    }
    /**
     * Both spinners share one adapter over monthList. A null or empty result leaves their previous
     * adapters in place, though monthList itself is replaced.
     */
    void loadMonthBasedOnYear(AcademicYearInfo academicYearInfo) {
        monthList = App.getInstance().getDBManager().getMonthListBasedOnYear(academicYearInfo);
        if (monthList != null && monthList.size() > 0) {
            ArrayAdapter<KeyValue> monthAdapter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, monthList);
            spnrFromMonth.setAdapter(monthAdapter);
            spnrToMonth.setAdapter(monthAdapter);
        }
    }
    /**
     * Builds rows teacher by teacher: 2 teachers and months 3 to 5 give up to 6 rows, with teacher
     * one's three months first. A from month above the to month builds nothing and leads to the
     * no-data toast. Only JSONException is caught per row. A bad user_id number or a key past
     * monthList ends the whole loop and is caught in onClick, so no table is drawn.
     */
    void loadAttendanceSummaryBasedOnDate(long yearId, JSONArray class_teacher_list_datas, String fromDate, String toDate, int fromMonthId, long toMonthId) {
        outDatas = new JSONArray();
        // the to date passed in (capped at today for the current month) ends the last month
        String lastToDate = toDate;
        for (int i = 0; i < class_teacher_list_datas.length(); i++) {
            for (int j = fromMonthId; j <= toMonthId; j++) {
                try {
                    // The ref of month item j holds that month's start_date and end_date.
                    JSONObject jObj = (JSONObject) monthList.get(j - 1).getRef();
                    // Each query uses this month's own start_date and end_date, but the last month
                    // ends on the to date passed in, so days after today are not counted.
                    fromDate = jObj.getString("start_date");
                    toDate = j == toMonthId ? lastToDate : jObj.getString("end_date");
                    // The day rows are read here only for user_name from their first entry.
                    datas = App.getInstance().getDBManager().getTeacherAttendanceReportDatas(
                            Long.parseLong(JsonUtils.getString(class_teacher_list_datas.getJSONObject(i), "user_id")),
                            school.getSchId(), fromDate, toDate);

                    JSONObject att_summary_obj = new JSONObject();
                    // An empty day list (a month without calendar days) throws here; the catch
                    // skips that teacher's month and building goes on.
                    att_summary_obj.put("teacher_name", JsonUtils.getStringNullAllow(datas.getJSONObject(0), "user_name"));
                    att_summary_obj.put("teacher_id", JsonUtils.getStringNullAllow(class_teacher_list_datas.getJSONObject(i), "user_id"));

                    // The three counts use the same teacher, school and range as the day query, so
                    // each row's figures cover exactly its from_date to to_date.
                    int total_cal_date_count = App.getInstance().getDBManager().getTotalDateCountDigiCalender(
                            Long.parseLong(JsonUtils.getString(class_teacher_list_datas.getJSONObject(i), "user_id")),
                            school.getSchId(), fromDate, toDate);
                    int total_att_date_count = App.getInstance().getDBManager().getTotalAttendedDateCount(
                            Long.parseLong(JsonUtils.getString(class_teacher_list_datas.getJSONObject(i), "user_id")),
                            school.getSchId(), fromDate, toDate);
                    int total_late_att_date_count = App.getInstance().getDBManager().getTotalLateAttendedDateCount(
                            Long.parseLong(JsonUtils.getString(class_teacher_list_datas.getJSONObject(i), "user_id")),
                            school.getSchId(), fromDate, toDate);

                    // These keys, with teacher_id, teacher_name and year_id, are what
                    // TeacherAttendanceReportActivity reads from paramDatas. Renaming one breaks
                    // the Details screen.
                    att_summary_obj.put("from_date", fromDate);
                    att_summary_obj.put("to_date", toDate);
                    att_summary_obj.put("total_day_count", total_cal_date_count);
                    att_summary_obj.put("attend_day_count", total_att_date_count);
                    att_summary_obj.put("total_late_att_count", total_late_att_date_count);
                    att_summary_obj.put("year_id", yearId);
                    att_summary_obj.put("month_name", monthList.get(j - 1).getValue());

                    outDatas.put(att_summary_obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Called even when no rows were built, which produces the no-data toast.
        showAttendanceReportTable(outDatas);
    }
    /**
     * Uses the same row layouts as the report screen but shows cells 2 to 7. A row that throws
     * while being filled is not added, since addView sits inside the try.
     */
    private void showAttendanceReportTable(JSONArray datas) {
        if (datas != null && datas.length() > 0) {
            TableRow tableRowHeading = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_exam_result_heading, null);

            TextView tv2 = (TextView) tableRowHeading.findViewById(R.id.tv2);
            tv2.setText("Name");
            tv2.setVisibility(View.VISIBLE);

            TextView tv3 = (TextView) tableRowHeading.findViewById(R.id.tv3);
            tv3.setText("Month");
            tv3.setVisibility(View.VISIBLE);

            TextView tv4 = (TextView) tableRowHeading.findViewById(R.id.tv4);
            tv4.setText("Total Working\nDays");
            tv4.setVisibility(View.VISIBLE);

            TextView tv5 = (TextView) tableRowHeading.findViewById(R.id.tv5);
            tv5.setText("Attended\nDays");
            tv5.setVisibility(View.VISIBLE);

            TextView tv6 = (TextView) tableRowHeading.findViewById(R.id.tv6);
            tv6.setText("Late\nAttendance");
            tv6.setVisibility(View.VISIBLE);

            TextView tv7 = (TextView) tableRowHeading.findViewById(R.id.tv7);
            tv7.setText("Action");
            tv7.setVisibility(View.VISIBLE);

            reportTableLayout.addView(tableRowHeading);

            for (int i = 0; i < datas.length(); i++) {
                try {
                    // Declared final so the click listener below sends this row's own object.
                    final JSONObject data = datas.getJSONObject(i);
                    TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_exam_result, null);

                    TextView tvValue2 = (TextView) tableRow.findViewById(R.id.tvValue2);
                    tvValue2.setVisibility(View.VISIBLE);
                    tvValue2.setText(JsonUtils.getString(data, "teacher_name"));

                    TextView tvValue3 = (TextView) tableRow.findViewById(R.id.tvValue3);
                    tvValue3.setVisibility(View.VISIBLE);
                    tvValue3.setText(JsonUtils.getString(data, "month_name"));

                    TextView tvValue4 = (TextView) tableRow.findViewById(R.id.tvValue4);
                    tvValue4.setVisibility(View.VISIBLE);
                    tvValue4.setText(JsonUtils.getString(data, "total_day_count"));

                    TextView tvValue5 = (TextView) tableRow.findViewById(R.id.tvValue5);
                    tvValue5.setVisibility(View.VISIBLE);
                    tvValue5.setText(JsonUtils.getStringNullAllow(data, "attend_day_count"));

                    TextView tvValue6 = (TextView) tableRow.findViewById(R.id.tvValue6);
                    tvValue6.setVisibility(View.VISIBLE);
                    tvValue6.setText(JsonUtils.getStringNullAllow(data, "total_late_att_count"));

                    TextView tvValue7 = (TextView) tableRow.findViewById(R.id.tvValue7);
                    tvValue7.setVisibility(View.VISIBLE);
                    tvValue7.setTypeface(tvValue5.getTypeface(), Typeface.BOLD_ITALIC);
                    tvValue7.setText(R.string.action_details);
                    // Opens the day-by-day report with the whole row as paramDatas. Its to_date is
                    // already capped for the current month, so the report covers the same range
                    // the counts used.
                    tvValue7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(TeacherAttendanceSummaryActivity.this, TeacherAttendanceReportActivity.class);
                            Bundle b = new Bundle();
                            b.putString("paramDatas", data.toString());
                            i.putExtras(b);
                            startActivity(i);
                        }
                    });
                    reportTableLayout.addView(tableRow);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppToast.show(this, "No data found for this date range.");
        }
    }

    /**
     * Show handler: checks the dates chosen through the month spinners, then fetches teachers and
     * builds the summary. Every failure inside is printed and leaves the table empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShow:
                reportTableLayout.removeAllViews();
                // The toast needs both dates empty. With only one empty, parsing below throws and
                // the catch leaves the table cleared.
                if (fromDate == null || fromDate.equals("")) {
                    if (toDate == null || toDate.equals("")) {
                        AppToast.show(this, "Select From Date and To Date Field.");
                        break;
                    }
                }
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date parsedFromDate = sdf.parse(this.fromDate.toString());
                    String toDateNew = this.toDate.toString();
                    Date parsedToDate = sdf.parse(toDateNew);
                    Date today = new Date();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(today);
                    // cal becomes the last day of the current month at the current time, and a
                    // from date must not be after now. With today 2024-05-14, a to date of
                    // 2024-05-31 passes and 2024-06-30 is rejected.
                    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    Calendar calTodate = Calendar.getInstance();
                    calTodate.setTime(parsedToDate);

                    if( (parsedFromDate.getTime()> System.currentTimeMillis()) || (parsedToDate.getTime() > cal.getTimeInMillis())){
                        AppToast.show(this, "Any future date should not select. ");
                        break;
                    }
                    else{
                        if( parsedFromDate.getTime()> parsedToDate.getTime()){
                            AppToast.show(this, "To date should not be earlier than from date.");
                            break;
                        }else{
                            toDateNew = this.toDate.toString();
                            // Any to date inside the current month becomes today, even an earlier
                            // one: with today 2024-05-14, both 2024-05-31 and 2024-05-10 give
                            // 2024-05-14.
                            if(cal.get(Calendar.YEAR) == calTodate.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == calTodate.get(Calendar.MONTH)){
                                toDateNew = sdf.format(today);
                            }
                        }
                    }

                    // The teacher list uses the selected range as chosen, without the today limit
                    // applied to toDateNew.
                    class_teacher_list_datas = App.getInstance().getDBManager().getSchoolClassTeacherList(school.getSchId(), this.fromDate.toString(), this.toDate.toString());
                    // The capped toDateNew reaches the summary loop as the end of the last month.
                    loadAttendanceSummaryBasedOnDate(yearId, class_teacher_list_datas, this.fromDate.toString(),
                            toDateNew, fromMonthId, toMonthId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A selection on any of the three spinners clears the table, so Show must be pressed again to
     * see results for the new choice.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        reportTableLayout.removeAllViews();
        Spinner spinner = (Spinner) parent;
        if(spinner.getId() == R.id.spnrAcademicYear) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            // A year item whose ref is an AcademicYearInfo reloads monthList for that year.
            // Without a ref, academicYearInfo is cleared and the month list stays as it was.
            yearId = keyValue.getKeyAsInteger();
            yearName = keyValue.getValue();
            ref = keyValue.getRef();
            if (ref != null) {
                academicYearInfo = (AcademicYearInfo) keyValue.getRef();
                loadMonthBasedOnYear(academicYearInfo);
            } else {
                academicYearInfo = null;
            }
        }
        // From month: fromMonthId becomes the item key and fromDate its ref's start_date. A null
        // ref empties fromDate.
        if(spinner.getId() == R.id.spnrFromMonth) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            fromMonthId = keyValue.getKeyAsInteger();
            // A negative key is stored as is but leaves fromDate unchanged.
            if (fromMonthId > -1) {
                dateRef = keyValue.getRef();
                if (dateRef != null) {
                    JSONObject ref = (JSONObject) keyValue.getRef();
                    try {
                        fromDate = ref.getString("start_date");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    fromDate = "";
                }
            }
        }
        // The to month mirrors this with end_date, so the chosen range spans whole months until
        // onClick caps the current one.
        if(spinner.getId() == R.id.spnrToMonth) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            toMonthId = keyValue.getKeyAsInteger();
            // Same rule as the from month: a negative key keeps the last toDate.
            if (toMonthId > -1) {
                dateRef = keyValue.getRef();
                if (dateRef != null) {
                    JSONObject ref = (JSONObject) keyValue.getRef();
                    try {
                        toDate = ref.getString("end_date");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    toDate = "";
                }
            }
        }
    }

    /**
     * Nothing is reset when a spinner loses its selection; the last stored values stay.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}

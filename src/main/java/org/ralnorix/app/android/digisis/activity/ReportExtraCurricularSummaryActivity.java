/*
 * Builds an extra-curricular summary table for the school stored in the local database, filtered
 * by an academic year and a from/to month range chosen in three spinners. onItemSelected keeps the
 * shared state current: the year id and name, the loaded month list, and the from and to date
 * strings taken from each month's JSON ref. Pressing the show button checks those dates, loads the
 * class teachers for the range, then calls loadExtracurricularSummaryBasedOnDate, which queries
 * the database and passes the result to showExtraCurricularReportTable to fill the TableLayout.
 * Each new selection or show press first clears the table.
 */
package org.ralnorix.app.android.digisis.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import java.util.Locale;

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

public class ReportExtraCurricularSummaryActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    TableLayout reportTableLayout;
    School school;
    /**
     * ref holds the selected year's AcademicYearInfo and dateRef the selected month's JSONObject
     * with start_date and end_date; each selection overwrites them.
     */
    Object ref, dateRef;
    ArrayList<KeyValue> academicYears;
    AcademicYearInfo academicYearInfo;
    Spinner spnrAcademicYear;
    Spinner spnrFromMonth;
    Spinner spnrToMonth;
    TextView tvSchool;
    Button btnShow;
    /**
     * Result of the latest database query; it is reassigned inside the query loop and then handed
     * to the table builder.
     */
    JSONArray datas = new JSONArray();
    /**
     * Teachers returned for the chosen date range; each entry needs a user_id that parses as a
     * long, or the query loop throws.
     */
    JSONArray class_teacher_list_datas = new JSONArray();
    JSONArray outDatas;
    /**
     * Stays -1 until init takes the first academic year's key; later year selections replace it.
     */
    long yearId = -1;
    /**
     * Never reassigned in this class, so -1 is the value that reaches the report query.
     */
    long monthId = -1;
    /**
     * These are 1-based month positions into monthList. init sets both to 1, and a negative key
     * from a spinner is stored but leaves the date texts unchanged.
     */
    int fromMonthId = -1;
    int toMonthId = -1;
    private String yearName = "";
    /**
     * yyyy-MM-dd strings that the show button parses; the from text comes from a month's
     * start_date and the to text from its end_date.
     */
    private String fromDateText = "";
    private String toDateText = "";
    ArrayList<KeyValue> monthList;
    Calendar calender = Calendar.getInstance();
    public SimpleDateFormat DATE_FORMAT_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_curriculer_summary);
        init();
    }

    /**
     * Calls finish() and returns early when there is no stored school or no running academic year,
     * so nothing after that check runs without both.
     */
    void init() {
        reportTableLayout = findViewById(R.id.reportTableLayout);
        spnrAcademicYear = findViewById(R.id.spnrAcademicYear);
        spnrFromMonth = findViewById(R.id.spnrFromMonth);
        spnrToMonth = findViewById(R.id.spnrToMonth);
        tvSchool = (TextView) findViewById(R.id.tvSchool);
        btnShow = findViewById(R.id.btnShow);
        btnShow.setOnClickListener(this);

        App.loadApplicationData(this);
        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = school != null ? App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId()) : null;

        if (school == null || academicYearInfo == null) {
            finish();
            return;
        }
        ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this, getString(R.string.extraCurricularReport));
        ActivityUtils.hideInput(this);
        tvSchool.setText(school.getSchName());

        // Assumes the school has at least one academic year, because get(0) below throws on an
        // empty list; the first entry sets yearId and yearName before any spinner callback runs.
        academicYears = App.getInstance().getDBManager().getAcademicYears(school.getSchId());
        ArrayAdapter<KeyValue> academicYearsAdepter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, academicYears);
        spnrAcademicYear.setAdapter(academicYearsAdepter);
        spnrAcademicYear.setOnItemSelectedListener(this);
        spnrAcademicYear.setSelection(0);
        yearId = Long.parseLong(academicYears.get(0).getKey());
        yearName = academicYears.get(0).getValue();

        // The month spinners are filled from the running academic year's info, not from the first
        // list entry chosen above.
        loadMonthBasedOnYear(academicYearInfo);

        spnrAcademicYear.setOnItemSelectedListener(this);
        spnrFromMonth.setOnItemSelectedListener(this);
        spnrToMonth.setOnItemSelectedListener(this);
        // These defaults hold until a month spinner reports a selection: month position 1 and a
        // January range built from the year name, so a year value Y gives Y-01-01 to Y-01-31.
        fromMonthId = 1;
        toMonthId = 1;
        fromDateText = yearName + "-01-01";
        toDateText = yearName + "-01-31";
    }

    /**
     * Both month spinners share one adapter over monthList. When the list is null or empty, the
     * spinners keep their previous adapter, but monthList itself is still replaced.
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
     * For each teacher and each month position from fromMonthId to toMonthId inclusive, this reads
     * that month's own start_date and end_date from its ref JSON and runs the query over the range
     * from fromDateValue to toDateValue, so the table lists each month of the range once.
     */
    void loadExtracurricularSummaryBasedOnDate(long yearId, long monthId, JSONArray class_teacher_list_datas, String fromDateValue, String toDateValue, int fromMonthId, long toMonthId) {
        outDatas = new JSONArray();
        try {
            // The outer loop walks teachers and the inner loop walks month positions. j - 1 turns
            // a 1-based month id into a list index, so positions 3 to 5 read indexes 2, 3 and 4.
            for (int i = 0; i < class_teacher_list_datas.length(); i++) {
                for (int j = fromMonthId; j <= toMonthId; j++) {
                    JSONObject jObj = (JSONObject) monthList.get(j - 1).getRef();
                    String monthStartDate = jObj.getString("start_date");
                    String monthEndDate = jObj.getString("end_date");

                    // The query takes the full fromDateValue to toDateValue range plus the
                    // teacher's user_id. datas is replaced on every pass, so only the result for
                    // the last teacher and last month position reaches the table. With no teachers
                    // the loops never run and datas keeps its earlier value.
                    datas = App.getInstance().getDBManager().getExtraCurricularReportDatas(yearId, monthId, Long.parseLong(JsonUtils.getString(class_teacher_list_datas.getJSONObject(i), "user_id")), school.getSchId(), fromDateValue, toDateValue);

                    JSONObject outData = new JSONObject();
                }
            }
        } catch (JSONException e) {
            // A JSONException ends both loops, but the table is still built from whatever datas
            // holds at that point.
            e.printStackTrace();
        }

        showExtraCurricularReportTable(datas);
    }

    /**
     * Null or empty data shows a not-found toast and adds no heading row, so the table the caller
     * cleared stays empty.
     */
    private void showExtraCurricularReportTable(JSONArray datas) {
        if (datas == null || datas.length() <= 0) {
            AppToast.show(this, getString(R.string.notFound));
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        TableRow tableRowHeading = (TableRow) layoutInflater.inflate(R.layout.row_extra_curricular_summary_heading, null);
        TextView month = tableRowHeading.findViewById(R.id.month);
        month.setText("Month");
        month.setVisibility(View.VISIBLE);

        TextView cleanSchooll = tableRowHeading.findViewById(R.id.cleanSchooll);
        cleanSchooll.setText(R.string.cleanSchool);
        cleanSchooll.setVisibility(View.VISIBLE);

        TextView cleanHome = tableRowHeading.findViewById(R.id.cleanHome);
        cleanHome.setText(R.string.cleanHome);
        cleanHome.setVisibility(View.VISIBLE);

        TextView codeOfEthics = tableRowHeading.findViewById(R.id.codeOfEthics);
        codeOfEthics.setText(R.string.codeOfEthics);
        codeOfEthics.setVisibility(View.VISIBLE);

        TextView wallMagazine = tableRowHeading.findViewById(R.id.wallMagazine);
        wallMagazine.setText(R.string.wallMagazine);
        wallMagazine.setVisibility(View.VISIBLE);

        // The Action heading is hidden with GONE, which matches the hidden details cell in each
        // data row.
        TextView tv7 = tableRowHeading.findViewById(R.id.tv7);
        tv7.setText("Action");
        tv7.setVisibility(View.GONE);

        reportTableLayout.addView(tableRowHeading);

        for (int i = 0; i < datas.length(); i++) {
            try {
                final JSONObject data = datas.getJSONObject(i);
                // The month name is looked up by the record's month_id against the current
                // monthList, so it depends on the year last selected.
                String monthId = JsonUtils.getString(data, "month_id");
                String monthName = App.getInstance().getDBManager().getMonthNameById(monthId, monthList);
                TableRow tableRow = (TableRow) layoutInflater.inflate(R.layout.row_extra_curricular_report_result, null);

                TextView tvWallMagazine = tableRow.findViewById(R.id.tvWallMagazine);
                tvWallMagazine.setVisibility(View.VISIBLE);
                // The wall magazine and code-of-ethics columns use string resource values as JSON
                // keys, so those resources must match the record's field names.
                tvWallMagazine.setText(JsonUtils.getString(data, getString(R.string.wallMagazineTopic)));

                TextView tvMonthName = tableRow.findViewById(R.id.tvMonthName);
                tvMonthName.setVisibility(View.VISIBLE);
                tvMonthName.setText(monthName);

                TextView tvCleanSchool = tableRow.findViewById(R.id.tvCleanSchool);
                tvCleanSchool.setVisibility(View.VISIBLE);
                tvCleanSchool.setText(JsonUtils.getString(data, "clean_school"));

                TextView tvCleanHome = tableRow.findViewById(R.id.tvCleanHome);
                tvCleanHome.setVisibility(View.VISIBLE);
                tvCleanHome.setText(JsonUtils.getStringNullAllow(data, "clean_home"));

                TextView tvEthics = tableRow.findViewById(R.id.tvEthics);
                tvEthics.setVisibility(View.VISIBLE);
                tvEthics.setText(JsonUtils.getStringNullAllow(data, getString(R.string.codeEthicsTopic)));

                // This cell is GONE, so its click handler cannot be reached from the table as
                // shown. The handler opens TeacherAttendanceReportActivity with the whole record
                // as JSON under paramDatas.
                TextView tvValue7 = tableRow.findViewById(R.id.tvValue7);
                tvValue7.setVisibility(View.GONE);
                tvValue7.setTypeface(tvCleanHome.getTypeface(), Typeface.BOLD_ITALIC);
                tvValue7.setText(R.string.action_details);
                tvValue7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(ReportExtraCurricularSummaryActivity.this, TeacherAttendanceReportActivity.class);
                        Bundle b = new Bundle();
                        b.putString("paramDatas", data.toString());
                        i.putExtras(b);
                        startActivity(i);
                    }
                });

                reportTableLayout.addView(tableRow);
            } catch (Exception e) {
                // A failure in one record skips only that row; the remaining rows are still added.
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShow:
                // The table is cleared first, so a rejected request leaves it empty.
                reportTableLayout.removeAllViews();
                // The check passes when either date text is non-empty. An empty one then fails to
                // parse, and the exception is only logged.
                if ((fromDateText != null && !fromDateText.equals("")) || (toDateText != null && !toDateText.equals(""))) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date fromDate = sdf.parse(fromDateText.toString());
                        Date toDate = sdf.parse(toDateText.toString());

                        Date today = new Date();
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(today);
                        // cal marks the last day of the current month and keeps the current time
                        // of day. The to date may reach that day, while the from date must not be
                        // later than the current moment.
                        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));

                        Calendar calTodate = Calendar.getInstance();
                        calTodate.setTime(toDate);

                        // For example, a to date at the end of this month passes, but a to date in
                        // next month, or a from date later today or after, shows the future-date
                        // toast.
                        if (!(fromDate.getTime() <= System.currentTimeMillis() && toDate.getTime() <= cal.getTimeInMillis())) {
                            AppToast.show(this, "Any future date should not select. ");
                            return;
                        } else if (fromDate.getTime() > toDate.getTime()) {
                            AppToast.show(this, "To date should not be earlier than from date.");
                            return;
                        } else {
                            String toDateValue = toDateText.toString();
                            // When the to date falls in the current month, the query range ends
                            // today instead, so a month-end to date is cut back to today's date.
                            // The teacher list below still uses the unclamped toDateText.
                            if ((cal.get(Calendar.YEAR) == calTodate.get(Calendar.YEAR)) && (cal.get(Calendar.MONTH) == calTodate.get(Calendar.MONTH))) {
                                toDateValue = sdf.format(today);

                            }
                            class_teacher_list_datas = App.getInstance().getDBManager().getSchoolClassTeacherList(school.getSchId(), fromDateText.toString(), toDateText.toString());

                            // yearId and the month positions come from the spinner state, while
                            // the from text is passed unchanged.
                            loadExtracurricularSummaryBasedOnDate(yearId, monthId, class_teacher_list_datas, fromDateText.toString(), toDateValue, fromMonthId, toMonthId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AppToast.show(this, "Select From Date and To Date Field.");
                    return;
                }
                break;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any spinner change clears the table, so results never stay on screen after the
        // selections that produced them have changed.
        reportTableLayout.removeAllViews();
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.spnrAcademicYear) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            // A year entry without an AcademicYearInfo ref sets academicYearInfo to null and keeps
            // the previous month list in both spinners.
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
        if (spinner.getId() == R.id.spnrFromMonth) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            fromMonthId = keyValue.getKeyAsInteger();
            // A negative key is stored as is but leaves fromDateText unchanged.
            if (fromMonthId > -1) {
                dateRef = keyValue.getRef();
                if (dateRef != null) {
                    try {
                        // A missing start_date key is logged and keeps the previous fromDateText,
                        // while a null ref sets it to empty.
                        fromDateText = ((JSONObject) dateRef).getString("start_date");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    fromDateText = "";
                }
            }
        }
        if (spinner.getId() == R.id.spnrToMonth) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            toMonthId = keyValue.getKeyAsInteger();
            // Same rule as the from month: a negative key keeps the last toDateText.
            if (toMonthId > -1) {
                dateRef = keyValue.getRef();
                if (dateRef != null) {
                    try {
                        toDateText = ((JSONObject) dateRef).getString("end_date");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    toDateText = "";
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

/*
 * Shows a per-class attendance summary for the stored school, for one academic year and one date,
 * using rows read from the local database. onCreate calls init, which binds the views, closes the
 * screen when no school is stored, and fills the year spinner. Picking a year moves the shared
 * calendar into that year's range, rewrites the date text and reloads. The date button opens a
 * picker that writes into the same calendar and reloads. Each reload clears the table, fetches and
 * rebuilds the rows, then shows any day-off reasons for the shown date. Tapping a class name opens
 * the detail screen for that class and section.
 */
package org.ralnorix.app.android.digisis.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppToast;
import org.ralnorix.app.android.digisis.Constants;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportStudentAttendanceMasterActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    TableLayout reportTableLayout;
    TextView tvSchool;
    Spinner spnrAcademicYear;
    TextView tvDate;
    ImageButton btnDate;
    TextView tvMessage;
    School school;
    /**
     * Holds the result of the latest fetch and is replaced on every load.
     */
    JSONArray datas = new JSONArray();
    /**
     * Stays -1 until the spinner reports a selection. init and onItemSelected only load when it is
     * above zero.
     */
    private long yearId = -1;
    private String yearName = "";
    ArrayList<KeyValue> academicYears;
    AcademicYearInfo academicYearInfo;
    /**
     * The one holder of the selected date, starting at the current time. init formats it into
     * tvDate, the picker writes into it, and a year selection may move it to the year's start.
     */
    Calendar calender = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_student_attendance_master);
        init();
    }

    void init() {
        reportTableLayout = (TableLayout) findViewById(R.id.reportTableLayout);
        tvSchool = (TextView) findViewById(R.id.tvSchool);
        spnrAcademicYear = (Spinner) findViewById(R.id.spnrAcademicYear);
        tvDate = (TextView) findViewById(R.id.tvCleanSchoolAnnounceDate);
        // The same text is later passed as the date to the database queries. The date picker and
        // the year handler write it with the same format constant, so all three must keep using
        // one format.
        tvDate.setText(Constants.DATE_FORMAT_YYYY_MM_DD.format(calender.getTime()));
        btnDate = (ImageButton) findViewById(R.id.btnCleanSchoollDate);
        tvMessage = (TextView) findViewById(R.id.tvMessage);

        btnDate.setOnClickListener(this);

        // Runs before the database manager is first used below.
        App.loadApplicationData(this);
        school = App.getInstance().getDBManager().getSchool();
        // With no stored school the activity finishes and returns, so nothing below reads the null
        // school.
        if (school == null) {
            finish();
            return;
        }
        tvSchool.setText(school.getSchName());
        ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this, "Student Attendance Summary");
        ActivityUtils.hideInput(this);

        academicYears = App.getInstance().getDBManager().getAcademicYears(school.getSchId());
        //setting data to academic year spinner
        ArrayAdapter<KeyValue> academicYearsAdepter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, academicYears);
        spnrAcademicYear.setAdapter(academicYearsAdepter);
        spnrAcademicYear.setOnItemSelectedListener(this);
        // The load below only runs if yearId is already above zero at this point. Otherwise the
        // first load is left to onItemSelected.
        spnrAcademicYear.setSelection(0);

        if (yearId > 0 && tvDate.getText() != null) {
            loadAttendanceReportBasedOnAcademicYear(yearId, school.getSchId(), tvDate.getText().toString());
        }
    }

    /**
     * Clears the table first so rows from an earlier year or date do not stack up. The holiday
     * check runs after the table is built and reads the date from tvDate, not from the argument.
     */
    void loadAttendanceReportBasedOnAcademicYear(long yearId, long schId, String tvDateValue) {
        reportTableLayout.removeAllViews();
        datas = App.getInstance().getDBManager().getAttendanceInfoSchoolWise(schId, yearId, tvDateValue);
        showAttendanceReportTable(datas);
        checkHoliday();
    }

    /**
     * The database returns a day-off id above zero when the trimmed date is a day off for the
     * school. The reasons are then joined one per line, each followed by a newline, so "A" and "B"
     * show as "A\nB\n" in red. Any other id hides the message.
     */
    private void checkHoliday() {
        long offDayId = App.getInstance().getDBManager().getDayOffId(school.getSchId(), tvDate.getText().toString().trim());
        if (offDayId > 0) {
            ArrayList<String> resions = App.getInstance().getDBManager().getDayOffReason(offDayId);
            // Resets the text before appending, so reasons for a previously shown date do not
            // remain.
            tvMessage.setText("");
            for (String resion : resions) {
                tvMessage.setText(tvMessage.getText() + resion + "\n");
            }
            tvMessage.setTextColor(Color.RED);
            tvMessage.setVisibility(View.VISIBLE);
        } else {
            tvMessage.setVisibility(View.GONE);
        }
    }

    /**
     * The header row is inflated from the same row layout as the data rows so the columns line up.
     * A null or empty result shows a toast and leaves the table with no header.
     */
    private void showAttendanceReportTable(JSONArray datas) {
        if (datas != null && datas.length() > 0) {
            TableRow tableRowHeading = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_attendance_report, null);
            TextView tvClassName = (TextView) tableRowHeading.findViewById(R.id.tvClassName);
            tvClassName.setText("Class");
            TextView tvTotalStudent = (TextView) tableRowHeading.findViewById(R.id.tvTotalStudent);
            tvTotalStudent.setText("Total \nStudent");
            TextView tvBoys = (TextView) tableRowHeading.findViewById(R.id.tvBoys);
            tvBoys.setText("Boys");
            TextView tvGirls = (TextView) tableRowHeading.findViewById(R.id.tvGirls);
            tvGirls.setText("Girls");
            TextView tvTotalAttended = (TextView) tableRowHeading.findViewById(R.id.tvTotalAttended);
            tvTotalAttended.setText("Total \nAttended");
            TextView tvBoysAttended = (TextView) tableRowHeading.findViewById(R.id.tvBoysAttended);
            tvBoysAttended.setText("Boys \nAttended");
            TextView tvGirlsAttended = (TextView) tableRowHeading.findViewById(R.id.tvGirlsAttended);
            tvGirlsAttended.setText("Girls \nAttended");
            TextView tvAbsent = (TextView) tableRowHeading.findViewById(R.id.tvAbsent);
            tvAbsent.setText("Absent");

            reportTableLayout.addView(tableRowHeading);
            // A JSONException skips only the current row after printing it. The remaining rows are
            // still built.
            for (int i = 0; i < datas.length(); i++) {
                try {
                    JSONObject data = datas.getJSONObject(i);
                    TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_attendance_report, null);

                    // getLong throws when either key is absent, so a row without class_id or
                    // sec_id is dropped entirely.
                    Long classId = data.getLong("class_id");
                    Long secId = data.getLong("sec_id");

                    if (data.has("class_name")) {
                        // Reuses the header's variables for the new row's views. The header row,
                        // already added to the table, keeps its own text.
                        tvClassName = (TextView) tableRow.findViewById(R.id.tvClassName);
                        // The underline marks the name as tappable. The tags carry the ids to the
                        // click handler, which reads them from the view rather than from this
                        // loop.
                        tvClassName.setText(Html.fromHtml("<u>" + data.getString("class_name") + "</u>"));
                        tvClassName.setTag(R.string.class_id, classId);
                        tvClassName.setTag(R.string.sec_id, secId);
                        tvClassName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // CLASS_NAME comes from the view's text, so toString gives the
                                // name without the underline markup. YEAR_ID and YEAR_NAME are
                                // read from the fields at click time, so they reflect the current
                                // spinner selection.
                                Intent i = new Intent(ReportStudentAttendanceMasterActivity.this, ReportStudentAttendanceDtlActivity.class);
                                i.putExtra("SCH_ID", school.getSchId());
                                i.putExtra("SCH_NAME", school.getSchName());
                                i.putExtra("CLASS_ID", (Long) v.getTag(R.string.class_id));
                                i.putExtra("CLASS_NAME", ((TextView) v).getText().toString());
                                i.putExtra("SEC_ID", (Long) v.getTag(R.string.sec_id));
                                i.putExtra("DATE", tvDate.getText().toString());
                                i.putExtra("YEAR_ID", yearId);
                                i.putExtra("YEAR_NAME", yearName);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                        });
                    }

                    if (data.has("total_student")) {
                        tvTotalStudent = (TextView) tableRow.findViewById(R.id.tvTotalStudent);
                        // getString returns numeric values in string form, so counts display as
                        // plain text. A missing key leaves the layout's default text.
                        tvTotalStudent.setText("" + data.getString("total_student"));
                    }
                    if (data.has("boys_total")) {
                        tvBoys = (TextView) tableRow.findViewById(R.id.tvBoys);
                        tvBoys.setText("" + data.getString("boys_total"));
                    }
                    if (data.has("girls_total")) {
                        tvGirls = (TextView) tableRow.findViewById(R.id.tvGirls);
                        tvGirls.setText("" + data.getString("girls_total"));
                    }
                    if (data.has("total_att_student")) {
                        tvTotalAttended = (TextView) tableRow.findViewById(R.id.tvTotalAttended);
                        tvTotalAttended.setText("" + data.getString("total_att_student"));
                    }
                    if (data.has("att_boys_total")) {
                        tvBoysAttended = (TextView) tableRow.findViewById(R.id.tvBoysAttended);
                        tvBoysAttended.setText("" + data.getString("att_boys_total"));
                    }
                    if (data.has("att_girls_total")) {
                        tvGirlsAttended = (TextView) tableRow.findViewById(R.id.tvGirlsAttended);
                        tvGirlsAttended.setText("" + data.getString("att_girls_total"));
                    }
                    if (data.has("total_absent")) {
                        tvAbsent = (TextView) tableRow.findViewById(R.id.tvAbsent);
                        tvAbsent.setText("" + data.getString("total_absent"));
                    }

                    reportTableLayout.addView(tableRow);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppToast.show(this, "No data found for this academic year.");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the date button is handled. Any other view id falls through with no effect.
        switch (v.getId()) {
            case R.id.btnCleanSchoollDate:
                DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Sets the hour and minute to zero. Seconds and milliseconds keep their
                        // earlier values.
                        calender.set(year, monthOfYear, dayOfMonth, 0, 0);
                        tvDate.setText(Constants.DATE_FORMAT_YYYY_MM_DD.format(calender.getTime()));
                        // This reload does not check yearId, unlike the other two load calls.
                        loadAttendanceReportBasedOnAcademicYear(yearId, school.getSchId(), tvDate.getText().toString());
                    }
                }, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                // The picker is shown first, then limited to the range from the year's start to
                // the present moment. Without academicYearInfo, or when the start date fails to
                // parse, no limits are set.
                dpd.show();
                if (academicYearInfo != null) {
                    try {
                        dpd.getDatePicker().setMinDate(Utility.getMillisecondFromDate(academicYearInfo.getStartTime(), Constants.DATE_FORMAT_YYYY_MM_DD));
                        dpd.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Holds the ref object of the latest spinner selection. When that object is present it is cast
     * to AcademicYearInfo below.
     */
    Object selectedRef;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Clears the table even when the new yearId ends up not above zero, so no stale rows stay
        // visible.
        reportTableLayout.removeAllViews();
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.spnrAcademicYear) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            yearId = keyValue.getKeyAsInteger();
            yearName = keyValue.getValue();
            selectedRef = keyValue.getRef();
            if (selectedRef != null) {
                this.academicYearInfo = (AcademicYearInfo) keyValue.getRef();
                try {
                    long start = Utility.getMillisecondFromDate(this.academicYearInfo.getStartTime(), Constants.DATE_FORMAT_YYYY_MM_DD);
                    long end = Utility.getMillisecondFromDate(this.academicYearInfo.getEndTime(), Constants.DATE_FORMAT_YYYY_MM_DD);
                    // Moves the date to the year's start when it lies outside the year. With start
                    // 1000 and end 5000, a calendar at 7000 becomes 1000, while one at 3000 stays
                    // unchanged. When either date fails to parse, the calendar is left as it was.
                    if (calender.getTimeInMillis() < start || calender.getTimeInMillis() > end) {
                        calender.setTimeInMillis(start);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // Without a ref, the picker bounds are not applied on the next date selection.
                academicYearInfo = null;
            }

            // Rewrites the date text after any move into the year, so the load and the detail
            // screen use the adjusted date.
            tvDate.setText(Constants.DATE_FORMAT_YYYY_MM_DD.format(calender.getTime()));
            if (yearId > 0 && tvDate.getText() != null) {
                loadAttendanceReportBasedOnAcademicYear(yearId, school.getSchId(), tvDate.getText().toString());
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}

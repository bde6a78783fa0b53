/*
 * Shows one day's attendance for a class or section as a three-column table: roll, name with code,
 * and status. All filters arrive as intent extras and are read once in init. They are passed to a
 * database query, and showAttendanceDetailsReportTable renders the rows it returns.
 */
package org.ralnorix.app.android.digisis.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportStudentAttendanceDtlActivity extends AppCompatActivity {
    TableLayout reportTableLayout;
    JSONArray datas = new JSONArray();
    Long yearId, classId, secId, schId;
    String yearName, schName, className, date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_attendance_dtl);
        init();
    }

    void init() {
        reportTableLayout = findViewById(R.id.reportTableLayout);

        // The intent must carry extras, or getExtras() returns null and init throws. A missing
        // long key reads as 0, following Bundle.getLong.
        yearId = getIntent().getExtras().getLong("YEAR_ID");
        yearName = getIntent().getExtras().getString("YEAR_NAME");
        schId = getIntent().getExtras().getLong("SCH_ID");
        schName = getIntent().getExtras().getString("SCH_NAME");
        classId = getIntent().getExtras().getLong("CLASS_ID");
        className = getIntent().getExtras().getString("CLASS_NAME");
        secId = getIntent().getExtras().getLong("SEC_ID");
        // DATE must be in yyyy-MM-dd form for the weekday check in the table builder to parse it.
        date = getIntent().getExtras().getString("DATE");

        App.loadApplicationData(this);

        TextView tvSchool = (TextView) findViewById(R.id.tvSchool);
        tvSchool.setText(className + " - " + schName);
        TextView tvDate = (TextView) findViewById(R.id.tvCleanSchoolAnnounceDate);
        tvDate.setText(date);

        ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this, getString(R.string.title_attendance_details_report));
        ActivityUtils.hideInput(this);

        datas = App.getInstance().getDBManager().getAttendanceDtlInfoClassOrSectionWise(schId, yearId, classId, secId, date);
        showAttendanceDetailsReportTable(datas);
    }

    private void showAttendanceDetailsReportTable(JSONArray datas) {
        // With no rows nothing is added, not even the heading, and no message is shown.
        if (datas == null || datas.length() <= 0) {
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Reuses the exam result layouts; only the first three heading cells and value cells are
        // made visible and filled.
        TableRow llRowHeading = (TableRow) layoutInflater.inflate(R.layout.row_exam_result_heading, null);
        TextView tv1 = llRowHeading.findViewById(R.id.tv1);
        TextView tv2 = llRowHeading.findViewById(R.id.tv2);
        TextView tv3 = llRowHeading.findViewById(R.id.tv3);

        tv1.setVisibility(View.VISIBLE);
        tv2.setVisibility(View.VISIBLE);
        tv3.setVisibility(View.VISIBLE);

        tv1.setText(getString(R.string.col_text_roll));
        tv2.setText(getString(R.string.col_text_std_name_code));
        tv3.setText(getString(R.string.col_text_status));

        reportTableLayout.addView(llRowHeading);

        for (int i = 0; i < datas.length(); i++) {
            try {
                JSONObject data = datas.getJSONObject(i);
                TableRow tableRow = (TableRow) layoutInflater.inflate(R.layout.row_exam_result, null);

                TextView tvValue1 = (TextView) tableRow.findViewById(R.id.tvValue1);
                tvValue1.setVisibility(View.VISIBLE);
                // A cell whose field is missing stays visible but empty. Name and code are shown
                // only when both exist, with the name on the first line and the code on the
                // second.
                if (data.has("roll_no")) {
                    tvValue1.setText(JsonUtils.getString(data, "roll_no"));
                }

                TextView tvValue2 = (TextView) tableRow.findViewById(R.id.tvValue2);
                tvValue2.setVisibility(View.VISIBLE);
                if (data.has("code") && data.has("name")) {
                    tvValue2.setText(JsonUtils.getString(data, "name") + "\n" + JsonUtils.getString(data, "code"));
                }

                TextView tvValue3 = (TextView) tableRow.findViewById(R.id.tvValue3);
                tvValue3.setVisibility(View.VISIBLE);
                tvValue3.setTypeface(tvValue3.getTypeface(), Typeface.BOLD_ITALIC);
                if (data.has("status")) {
                    String attResult = JsonUtils.getString(data, "status");
                    // Any status starting with N counts as not present. If the report date is a
                    // Friday it shows as a holiday in blue, and on any other day it shows as
                    // absent in red.
                    if (attResult.trim().startsWith("N")) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date givenDate = sdf.parse(date); // Convert String to date

                            Calendar calender = Calendar.getInstance();
                            // Set calender to given date
                            calender.setTime(givenDate);
                            // Get the day of the week for given date. Sunday is
                            // 1 ,Monday is 2 ,Tuesday is 3 .....Saturday is 7
                            int day = calender.get(Calendar.DAY_OF_WEEK);

                            if (day == Calendar.FRIDAY) {
                                tvValue3.setText(getString(R.string.col_text_holiday));
                                tvValue3.setTextColor(Color.BLUE);
                            } else {
                                tvValue3.setText(getString(R.string.col_text_absent));
                                tvValue3.setTextColor(Color.RED);
                            }
                        } catch (Exception e) {
                            // If the date does not parse, the row falls back to absent in red.
                            tvValue3.setText(getString(R.string.col_text_absent));
                            tvValue3.setTextColor(Color.RED);
                        }
                    } else if (attResult.trim().equals("Y(L)")) {
                        // Y(L) and Y both show as present in dark green; any other status leaves
                        // the cell blank but still bold italic.
                        tvValue3.setText(getString(R.string.col_text_present));
                        tvValue3.setTextColor(Color.parseColor("#006600"));
                    } else if (attResult.trim().equals("Y")) {
                        tvValue3.setText(getString(R.string.col_text_present));
                        tvValue3.setTextColor(Color.parseColor("#006600"));
                    }

                }

                reportTableLayout.addView(tableRow);
            } catch (JSONException e) {
                // A JSON error in one record skips only that row; later rows are still added.
                e.printStackTrace();
            }
        }
    }

}

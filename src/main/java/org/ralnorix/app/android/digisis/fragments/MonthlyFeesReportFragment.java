/*
 * Builds a table of the current month's fee collection per class for the current school.
 * onCreateView inflates the layout and calls init. init works out the current month, labels it,
 * takes the first academic year stored for the school, and queries the monthly fee rows for that
 * school, year and month. It then passes those rows to showMonthlyReportData, which adds a heading
 * row and one table row per class. Each class row shows student counts, with amounts at a fixed 10
 * TK per student.
 */
package org.ralnorix.app.android.digisis.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.School;
import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlyFeesReportFragment extends Fragment {

    School school;
    List<KeyValue> academicYears;
    TextView tvMonth;
    View view;
    TableLayout reportTableLayout;

    public MonthlyFeesReportFragment() {
        // Required empty public constructor
    }

    public static MonthlyFeesReportFragment newInstance(String param1, String param2) {
        MonthlyFeesReportFragment fragment = new MonthlyFeesReportFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_monthly_fees_report, container, false);
        init(view);
        return view;
    }

    private void init(View view){
        reportTableLayout = view.findViewById(R.id.montlyfeeReportTableLayout);
        tvMonth = view.findViewById(R.id.tv_month);

        school = App.getInstance().getDBManager().getSchool();
        academicYears = App.getInstance().getDBManager().getAcademicYears(school.getSchId());

        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);
        //month start from zero so incre 1
        month++;



        // The label is formatted from the same calendar that gave the month, so the label and the
        // query refer to the same month. The pattern gives the short month name and the four-digit
        // year in the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM - yyyy");
        tvMonth.setText(formatter.format(cal.getTime()));

        // Always uses the first academic year returned. Without stored years that is the "NULL"
        // entry, whose key gives 0 and so no rows.
        long yearId = academicYears.get(0).getKeyAsLong();


        // The month passed here runs from 1 to 12, not the zero-based Calendar value.
        JSONArray datas = App.getInstance().getDBManager().getStudentMonthlyFees(school.getSchId(), yearId, month);
        showMonthlyReportData(datas);
        Log.e("academicYears", month+"");


    }

    void showMonthlyReportData(JSONArray datas) {
        // With no rows, the method returns before the heading is added, so a month without data
        // leaves the table blank.
        if (datas==null || datas.length()<=0) {
            return;
        }

        final TableRow llRowHeading = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.row_monthly_fee_report_heading, null);
        reportTableLayout.addView(llRowHeading);

        // Each record is handled inside its own try. A record missing class_name or total_student
        // throws there, is logged and is skipped, while the other rows still appear.
        for (int i = 0; i < datas.length(); i++) {
            try {
                JSONObject data = datas.getJSONObject(i);

                final TableRow llRow = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.row_monthly_fee_report, null);
                TextView tvClassName = llRow.findViewById(R.id.tvClassName);

                TextView tvTotalStudent = llRow.findViewById(R.id.tvTotalStudent);
                TextView tvPaid = llRow.findViewById(R.id.tvPaid);
                TextView tvUnpaid = llRow.findViewById(R.id.tvUnpaid);

                tvClassName.setText(data.getString("class_name"));


                // Counts that are missing or not integers fall back to 0 instead of dropping the
                // row.
                int totalPaidStudent = 0, totalStudent=0;
                try {
                    totalPaidStudent = Integer.parseInt(data.getString("total_paid_student"));
                }
                catch (Exception exc){

                }
                try {
                    totalStudent = Integer.parseInt(data.getString("total_student"));
                }
                catch (Exception exc){

                }

                // Amounts assume 10 TK per student. With 30 students of whom 18 paid, the row
                // reads paid 18 (180 TK), unpaid 12.0 (120.0 Tk) and total 30 (300.0 TK). The
                // unpaid and total figures are doubles, so they print with a trailing .0.
                double totalTaka = totalStudent*10;
                double totalUnpard = totalStudent - totalPaidStudent;

                tvPaid.setText(""+totalPaidStudent+" ("+totalPaidStudent*10+" TK ) ");
                tvUnpaid.setText(""+totalUnpard+" ("+totalUnpard*10+" Tk ) ");

                // The count shown here is the raw text from the record, while the amount beside it
                // comes from the parsed count, which is 0 if parsing failed.
                tvTotalStudent.setText(data.getString("total_student")+" ( "+totalTaka+" TK )");
                // The row keeps its source JSON object as its tag, so the record can be read back
                // from the row view.
                llRow.setTag(data);
                reportTableLayout.addView(llRow);
                reportTableLayout.setBackground(getResources().getDrawable(R.drawable.text_input_border));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

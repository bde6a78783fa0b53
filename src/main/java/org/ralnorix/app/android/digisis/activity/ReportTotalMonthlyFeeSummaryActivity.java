/*
 * Shows a fee-collection summary driven by four cascading spinners for academic year, class,
 * section and month, with data read from the local database manager. Each selection is stored in
 * the yearId, classId, sectionId and monthId fields, and the loader methods read those fields to
 * refill the spinners below it. The table shows either per-month collection totals for the year or
 * one row per class for the chosen month. Each row keeps its JSON record as a tag. On Save,
 * isDataReady gathers the checked rows into outDatas before confirmation, and
 * saveStudentWiseMonthlyfees then sends outDatas, so the two must run in that order.
 */
package org.ralnorix.app.android.digisis.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.CompoundButtonCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppToast;
import org.ralnorix.app.android.digisis.Constants;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.customview.DialogView;
import org.ralnorix.app.android.digisis.listener.OnDialogButtonClick;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.ralnorix.app.android.digisis.utility.JsonParser;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.ralnorix.app.android.digisis.utility.SystemUtility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so the activity itself receives every spinner selection and
 * both button clicks; onItemSelected and onClick dispatch on the view id.
 */
public class ReportTotalMonthlyFeeSummaryActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    Spinner spnrAcademicYear, spnrClass, spnrSection, spnrMonth;
    List<KeyValue> academicYears, classes, sections, months, amounts;
    List<StudentBasicInfo> students;
    Calendar calender = Calendar.getInstance();
    /**
     * Selected ids start at -1 to mean nothing chosen yet; the initial loader calls in init run
     * with these values, and onItemSelected cascades for year and class only when the new id is
     * above zero.
     */
    long yearId = -1;
    long classId = -1;
    long sectionId = -1;
    long monthId = -1;
    /**
     * yearName and tvFromDate start as empty strings.
     */
    Object ref, dateRef;
    TableLayout montlyfeeTableLayout;
    private String yearName = "";
    private String tvFromDate = "";
    /**
     * datas holds the last summary fetched for the chosen month; outDatas is rebuilt by
     * isDataReady and is the payload saveStudentWiseMonthlyfees sends.
     */
    JSONArray datas,outDatas;
    School school;
    AcademicYearInfo academicYearInfo;
    Button btnCancel, btnSave;
    /**
     * Filled once in init from the running academic year's info and iterated by
     * showMontlyFeeForYear to build the per-month rows.
     */
    ArrayList<KeyValue> monthList ;
    TextView tvCountTotal, tvCountPaid, tvCountCollected;
    LinearLayout llGrandTotal;
    TextView tvGrandTotalValue;
    /**
     * Running sums that each table build resets and recomputes: total sums each class's
     * grand_total, totalPaid sums amount_in_taka of rows already marked paid, and totalCollection
     * sums the per-month totals in the yearly view.
     */
    int totalExpectedAmount = 0;
    int totalPaid = 0;
    int totalCollection = 0;
    int total = 0;
    /**
     * Holds the input_monthly_fees resource id; the class, section and month checks in isDataReady
     * apply only while flag equals that id.
     */
    int flag = R.string.input_monthly_fees;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_total_monthly_fee_summary);
        init();
    }

    /**
     * Looks up every view, styles the action bar and wires both buttons. It then loads the school
     * and running academic year, which later steps depend on, and fills the year spinner. The
     * class, section and month loaders first run with the -1 ids. A spinner reports its current
     * selection to its listener after layout, and that callback drives the real cascade.
     */
    private void init() {
        montlyfeeTableLayout = (TableLayout) findViewById(R.id.montlyfeeTableLayout);
        spnrAcademicYear = (Spinner) findViewById(R.id.spnrAcademicYear);
        spnrClass = (Spinner) findViewById(R.id.spnrClass);
        spnrSection = (Spinner) findViewById(R.id.spnrSection);
        spnrMonth = (Spinner) findViewById(R.id.spnrMonth);
        tvCountTotal = (TextView) findViewById(R.id.tvCountTotal);
        tvCountPaid = (TextView) findViewById(R.id.tvCountPaid);
        tvCountCollected = (TextView) findViewById(R.id.tvCountCollected);
        llGrandTotal = (LinearLayout) findViewById(R.id.tvGranTotal);
        tvGrandTotalValue = (TextView) findViewById(R.id.tvGrandTotalValue);
        ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this,getString(R.string.monthlyfeeReportSummary));
        ActivityUtils.hideInput(this);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Fetched before any loader runs, because every loader and the save task read
        // school.getSchId().
        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());
        academicYears = App.getInstance().getDBManager().getAcademicYears(school.getSchId());
        ArrayAdapter<KeyValue> academicYearsAdepter = new ArrayAdapter<KeyValue>(
                getApplicationContext(),
                android.R.layout.simple_list_item_1,
                academicYears);
        spnrAcademicYear.setAdapter(academicYearsAdepter);
        spnrAcademicYear.setOnItemSelectedListener(this);
        // The month list comes from the running year's info, not from the year chosen in the
        // spinner.
        monthList = App.getInstance().getDBManager().getMonthListBasedOnYear(academicYearInfo);
        loadClassBasedOnYear(yearId);//classes
        spnrClass.setOnItemSelectedListener(this);
        loadSectionBasedOnYearClass(yearId, classId);//sections
        spnrSection.setOnItemSelectedListener(this);
        loadMonthBasedOnYearClassSection(yearId, classId, sectionId);
        spnrMonth.setOnItemSelectedListener(this);
        classes = App.getInstance().getDBManager().getClassInfos(school.getSchId(), yearId);
        sections = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), classId, yearId);
    }
    /**
     * Fetches the classes for the school and year. It replaces the spinner adapter only when the
     * list is non-empty. On a null or empty list the spinner keeps its previous items, and classId
     * keeps its previous value.
     */
    void loadClassBasedOnYear(long yearId) {
        classes = App.getInstance().getDBManager().getClassInfos(school.getSchId(), yearId);
        if (classes != null && classes.size() > 0) {
            ArrayAdapter<KeyValue> classAdapter = new ArrayAdapter<KeyValue>(
                    getApplicationContext(),
                    android.R.layout.simple_list_item_1,
                    classes);
            spnrClass.setAdapter(classAdapter);
        }
    }

    /**
     * Same pattern for sections of the given class and year: the adapter changes only when at
     * least one section comes back.
     */
    void loadSectionBasedOnYearClass(long yearId, long classId) {
        sections = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), classId, yearId);
        if (sections != null && sections.size() > 0) {
            ArrayAdapter<KeyValue> sectionAdapter = new ArrayAdapter<KeyValue>(
                    getApplicationContext(),
                    android.R.layout.simple_list_item_1,
                    sections);
            spnrSection.setAdapter(sectionAdapter);
        }
    }

    /**
     * Fetches the month choices for the year, class and section. When there is at least one, it
     * replaces the adapter and redraws the yearly per-month table. Changing year, class or section
     * therefore returns the table to the yearly view until a month is picked.
     */
    void loadMonthBasedOnYearClassSection(long yearId, long classId, long sectionId) {
        months = App.getInstance().getDBManager().getMonthInfosBasedOnYearClassSection(yearId, classId, sectionId);
        if (months != null && months.size() > 0) {
            ArrayAdapter<KeyValue> monthAdapter = new ArrayAdapter<KeyValue>(
                    getApplicationContext(),
                    android.R.layout.simple_list_item_1,
                    months);
            spnrMonth.setAdapter(monthAdapter);
            montlyfeeTableLayout.setBackground(null);
            montlyfeeTableLayout.removeAllViews();
            showMontlyFeeForYear();
        }
    }

    /**
     * Reads the month's per-class summary from the database into the datas field and renders it as
     * the class table.
     */
    private void loadStudentListBasedOnYearClassSectionMonth(long yearId, long schId, long classId, long sectionId, long monthId) throws JSONException {

        datas = App.getInstance().getDBManager().getStudentMonthlyFeesSummary(yearId, schId, classId, sectionId, monthId);
        if (yearId == yearId) {
            showStudentListTableToInputMontlyFee(datas);
        } else {
            llGrandTotal.setVisibility(View.GONE);
            AppToast.show(ReportTotalMonthlyFeeSummaryActivity.this, getString(R.string.noData));
        }
    }

    /**
     * Runs every time the activity returns to the foreground: if automatic network time is off, it
     * opens the date and time settings. The month locking below reads the device clock through
     * Calendar.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!SystemUtility.isAutoTimeEnabled(getApplicationContext())) {
            SystemUtility.openDateTimeSettingsActivity(getApplicationContext());
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                showCancelDilog();
                break;
            case R.id.btnSave:
                try {
                    if (isDataReady()){
                        // Map keys become the dialog button view ids that the click handler below
                        // switches on, so key 2 is the confirm button.
                        HashMap<Integer, Object> buttonMap = new HashMap<>();
                        buttonMap.put(1, R.string.common_back);
                        buttonMap.put(2, R.string.common_confirm_and_submit);
                        StringBuilder msg = new StringBuilder();
                        msg.append(getString(R.string.confirmation_saving_monthly_fees));
                        msg.append(" Tap <b>'Confirm and submit'</b> if selection is correct, or tap <b>'Back'</b> for any change.</p> ");

                        String massage = String.format(msg.toString());
                        DialogView dlog = DialogView.getInstance()
                                .setProperties(this,
                                        R.string.system_message,
                                        Html.fromHtml(massage),
                                        Color.BLACK,
                                        R.drawable.information,
                                        buttonMap);
                        // Any button other than id 2, here Back, falls through without action.
                        dlog.setOnDialogButtonClick(new OnDialogButtonClick() {
                            @Override
                            public void onDialogButtonClick(View view) {
                                switch (view.getId()) {
                                    case 2:
                                        saveStudentWiseMonthlyfees();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        dlog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * Clears the table and rebuilds it as a heading plus one row per entry in monthList. Each row
     * shows a serial number, the month label and its amount from the year's fee list, and the
     * amounts are summed into totalCollection for the grand total. For example, January at 500 and
     * a February with no entry show 500 and 0, for a grand total of 500.
     */
    private void showMontlyFeeForYear() {
        montlyfeeTableLayout.removeAllViews();
        totalCollection = 0;
        llGrandTotal.setVisibility(View.VISIBLE);
        JSONArray listOfFee = App.getInstance().getDBManager().getYearlyFeeList(yearId);

        int sl = 1;
        // With an empty monthList only the heading is skipped. The table stays cleared and the
        // grand total panel stays visible with whatever text it already had.
        if (monthList.size() > 0) {
            TableRow llRowHeading = (TableRow) LayoutInflater.from(getApplicationContext()).inflate(R.layout.monthlyfee_row_heading, null);

            TextView tvRoll = (TextView) llRowHeading.findViewById(R.id.tvRoll);
            TextView tvStudentName = (TextView) llRowHeading.findViewById(R.id.tvStudentName);
            TextView tvStudentFeeCollection = (TextView) llRowHeading.findViewById(R.id.tvStudentFeeCollection);
            tvRoll.setVisibility(View.VISIBLE);
            tvStudentName.setVisibility(View.VISIBLE);
            tvStudentFeeCollection.setVisibility(View.VISIBLE);
            tvStudentFeeCollection.setGravity(Gravity.RIGHT);
            tvRoll.setText("SL");
            tvStudentName.setText("Month");
            tvStudentFeeCollection.setText("Total collection");
            montlyfeeTableLayout.addView(llRowHeading);
            for (int i = 0; i < monthList.size(); i++) {
                KeyValue data = monthList.get(i);
                TableRow tableRow = (TableRow) LayoutInflater.from(getApplicationContext()).inflate(R.layout.montly_fees_row, null);
                /***Serial Number***/
                TextView tvRollValue = (TextView) tableRow.findViewById(R.id.tvRollValue);
                tvRollValue.setVisibility(View.VISIBLE);
                tvRollValue.setText("" + sl);
                TextView tvStudentNameValue = (TextView) tableRow.findViewById(R.id.tvStudentNameValue);
                tvStudentNameValue.setVisibility(View.VISIBLE);
                tvStudentNameValue.setText("" + data.getValue());
                TextView tvStudentFeeCollectionValue = (TextView) tableRow.findViewById(R.id.tvStudentFeeCollectionValue);
                tvStudentFeeCollectionValue.setVisibility(View.VISIBLE);
                // Looks the amount up by the month's key. A value that is not an integer is still
                // displayed, but the parse fails and it is left out of totalCollection.
                String totalTaka = getMonlyTaka(listOfFee, data.getKey());
                try {
                    totalCollection = totalCollection + Integer.parseInt(totalTaka);
                }catch (Exception e){
                    e.printStackTrace();
                }

                tvStudentFeeCollectionValue.setText(""+totalTaka);
                tvStudentFeeCollectionValue.setGravity(Gravity.RIGHT);
                tableRow.setTag(data);
                montlyfeeTableLayout.addView(tableRow);
                montlyfeeTableLayout.setBackground(getResources().getDrawable(R.drawable.text_input_border));
                sl++;
            }
            llGrandTotal.setVisibility(View.VISIBLE);
            tvGrandTotalValue.setText("" + totalCollection);

        }

    }
    /**
     * Scans the fee list in order and returns total_taka from the first entry whose month_id
     * equals monthlyId, ignoring case. For example, with monthlyId "3" and entries for "1" and
     * "3", it returns the second entry's total. Entries that fail to read are skipped, and when
     * nothing matches the result is "0".
     */
    public String getMonlyTaka(JSONArray listOfMonthlyTK, String monthlyId){
        for (int i = 0; i < listOfMonthlyTK.length(); i++) {
            try {
                JSONObject singleMonth = listOfMonthlyTK.getJSONObject(i);
                String monthly = JsonParser.getString(singleMonth, "month_id");

                if(monthlyId.equalsIgnoreCase(monthly)){
                    return JsonParser.getString(singleMonth, "total_taka");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return "0";

    }
    /**
     * Resets the totals, then adds a heading and one row per class record. Each row shows class_id
     * in the serial column, the class name, paid over total student counts, the collection amount,
     * an amount spinner and a checkbox. It sums grand_total into the grand total label. When datas
     * is null or empty, it only shows a toast and leaves the table as the caller left it, usually
     * cleared.
     */
    private void showStudentListTableToInputMontlyFee(JSONArray datas) throws JSONException {
        totalCollection = 0;/***Reset***/
        totalPaid = 0;
        totalPaid = 0;
        total = 0;
        if (datas != null && datas.length() > 0) {
            TableRow llRowHeading = (TableRow) LayoutInflater.from(getApplicationContext()).inflate(R.layout.monthlyfee_row_heading, null);
            TextView tvRoll = (TextView) llRowHeading.findViewById(R.id.tvRoll);
            TextView tvStudentName = (TextView) llRowHeading.findViewById(R.id.tvStudentName);
            TextView tvStudentFeeCollection = (TextView) llRowHeading.findViewById(R.id.tvStudentFeeCollection);
            TextView tvTotalFeeCollection = (TextView) llRowHeading.findViewById(R.id.tvTotalFeeCollection);
            TextView tvSpnr = (TextView) llRowHeading.findViewById(R.id.tvSpnr);
            TextView tvRemarks = (TextView) llRowHeading.findViewById(R.id.tvRemarks);
            tvRoll.setVisibility(View.VISIBLE);
            tvStudentName.setVisibility(View.VISIBLE);
            tvStudentFeeCollection.setVisibility(View.VISIBLE);
            tvTotalFeeCollection.setVisibility(View.VISIBLE);
            tvRoll.setText("SL");
            tvStudentName.setText("Class");
            tvStudentFeeCollection.setText("Student collection");
            tvTotalFeeCollection.setText("Total Collection");
            montlyfeeTableLayout.addView(llRowHeading);
            // Each record is built inside its own try, so an exception anywhere in a record stops
            // that row before addView while later records still render.
            for (int i = 0; i < datas.length(); i++) {
                // a broken row is skipped, the rest of the table is still built
                try {
                    JSONObject data = datas.getJSONObject(i);
                    //sub total all student payment
                    try{
                        // For example, classes with grand_total 1200 and 800 give total 2000,
                        // shown after the loop.
                        total = total + Integer.parseInt(JsonUtils.getString(data, "grand_total"));
                    }catch (Exception e){
                        // missing or non-numeric total is not counted
                    }


                    TableRow tableRow = (TableRow) LayoutInflater.from(getApplicationContext()).inflate(R.layout.montly_fees_row, null);
                    TextView tvRollValue = (TextView) tableRow.findViewById(R.id.tvRollValue);
                    tvRollValue.setVisibility(View.VISIBLE);
                    tvRollValue.setText(JsonUtils.getString(data, "class_id"));
                    TextView tvStudentNameValue = (TextView) tableRow.findViewById(R.id.tvStudentNameValue);
                    tvStudentNameValue.setVisibility(View.VISIBLE);
                    tvStudentNameValue.setText("" + JsonUtils.getString(data, "class_name"));
                    TextView tvStudentFeeCollectionValue = (TextView) tableRow.findViewById(R.id.tvStudentFeeCollectionValue);
                    tvStudentFeeCollectionValue.setVisibility(View.VISIBLE);
                    // Rendered as paid count, slash, total count, e.g. 12/40; getStringNullAllow
                    // is used for both counts.
                    tvStudentFeeCollectionValue.setText(""+JsonUtils.getStringNullAllow(data, "total_paid_student_count")+"/"+JsonUtils.getStringNullAllow(data, "total_student_count"));
                    TextView tvTotalFeeCollectionValue = (TextView) tableRow.findViewById(R.id.tvTotalFeeCollectionValue);
                    tvTotalFeeCollectionValue.setVisibility(View.VISIBLE);
                    tvTotalFeeCollectionValue.setText("" + JsonUtils.getString(data, "total_collection_amount"));
                    ArrayList<KeyValue> amountList = new ArrayList<>();
                    // Runs from 0 to 50 inclusive in steps of 10, giving six choices: 0, 10, 20,
                    // 30, 40, 50, each with the same key and value.
                    for (int a = 0; a <= 50; a=a+10) {
                        KeyValue  keyValue = new KeyValue();
                        keyValue.setKey(""+a);
                        keyValue.setValue(""+a);
                        keyValue.setCode("");
                        amountList.add(keyValue);
                    }
                    Spinner spnrAmount = tableRow.findViewById(R.id.spnrAmount);
                    spnrAmount.setVisibility(View.VISIBLE);
                    spnrAmount.setAdapter(new ArrayAdapter<KeyValue>(getApplicationContext(), android.R.layout.simple_list_item_1, amountList));
                    LinearLayout checkBoxlLinearlayout = tableRow.findViewById(R.id.checkBoxlLinearlayout);
                    checkBoxlLinearlayout.setVisibility(View.VISIBLE);
                    CheckBox isSelected = tableRow.findViewById(R.id.is_selected);
                    isSelected.setVisibility(View.VISIBLE);
                    Boolean isEnable = true;
                    // A record with is_paid 1 adds its amount_in_taka to totalPaid and gets a
                    // checked, disabled, green-tinted box. A non-numeric is_paid or amount throws
                    // here, so the row is dropped even though its grand_total was already added to
                    // total.
                    if (JsonUtils.getString(data, "is_paid") != null && Integer.parseInt(JsonUtils.getString(data, "is_paid")) == 1) {
                        totalPaid = totalPaid + Integer.parseInt(JsonUtils.getString(data,"amount_in_taka"));
                        isSelected.setChecked(true);
                        isSelected.setEnabled(false);
                        isEnable = false;
                        // setButtonTintList on the view exists only from API 21, so older devices
                        // go through CompoundButtonCompat.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            CompoundButtonCompat.setButtonTintList(isSelected, ColorStateList.valueOf(Color.GREEN));
                        } else
                            isSelected.setButtonTintList(ColorStateList.valueOf(Color.GREEN));
                    } else {
                        isSelected.setChecked(false);
                        isEnable = true;
                    }
                    // Both labels are rewritten on every row, so after the loop they show the sums
                    // over all rows processed.
                    tvCountPaid.setText("Total Collection: "+totalPaid);
                    tvCountCollected.setText("Current Collection: "+totalCollection);
                    // The same JSONObject is stored as the checkbox tag; isDataReady later reads
                    // and changes this object in place.
                    JsonUtils.set(data, "selected_amount","0");
                    isSelected.setTag(data);
                    // Locking rules. In a year before the running one, every box is locked. In the
                    // running year, months before the current month are locked, and the current
                    // month stays editable only up to day Constants.GET_ENABLED_DAY. A later month
                    // is editable unless already paid. For a year after the running one, no branch
                    // changes enabled, so the box keeps what the paid check set.
                    if(yearId < academicYearInfo.getYearId()){
                        isSelected.setEnabled(false);

                    }else{
                        if(yearId == academicYearInfo.getYearId()){
                            // monthId counts from 1, Calendar.MONTH from 0. In March (MONTH 2),
                            // monthId 1 and 2 are past and locked.
                            if(monthId< ((Calendar.getInstance().get(Calendar.MONTH))+1)){
                                // past month of the running year
                                isSelected.setEnabled(false);
                            }else{

                                //first check month
                                if(monthId == ((Calendar.getInstance().get(Calendar.MONTH))+1)){
                                    //check current date
                                    if((Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) <= Constants.GET_ENABLED_DAY){
                                        // isEnable is false for paid rows, so even inside the
                                        // allowed days a paid box stays locked.
                                        isSelected.setEnabled(isEnable);
                                    }else{
                                        isSelected.setEnabled(false);
                                    }
                                }else{
                                    isSelected.setEnabled(isEnable);
                                }


                            }
                        }

                    }
                    // The row carries the same record as its checkbox tag.
                    tableRow.setTag(data);
                    montlyfeeTableLayout.addView(tableRow);
                    montlyfeeTableLayout.setBackground(getResources().getDrawable(R.drawable.text_input_border));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            /***Set Total***/
            llGrandTotal.setVisibility(View.VISIBLE);
            // The grand total label shows the sum of grand_total over every record that parsed,
            // including rows dropped later.
            tvGrandTotalValue.setText("" + total);
        } else {
            AppToast.show(getApplicationContext(), getString(R.string.no_student_found_msg));
        }
    }


    /**
     * Builds a SAVE_MONTHLY_FEES ServiceTask with the current ids and outDatas and runs it with a
     * progress message. If the result bundle contains ERROR_MSG, a generic save-error dialog
     * appears and the activity stays open. Otherwise a success dialog shows and the activity
     * finishes.
     */
    private void saveStudentWiseMonthlyfees() {
    {
        ServiceTask tsk = new ServiceTask(getApplicationContext(), ServiceType.SAVE_MONTHLY_FEES, R.string.msg_saving_data, R.string.msg_please_wait);
        tsk.setParam(yearId, school.getSchId(), classId, sectionId, monthId, outDatas);
        tsk.setCompleteListener(
                new OnCompleteListener() {
                    @Override
                    public void onComplete(Message msg) {
                        // Failure is signalled only by the ERROR_MSG key being present; its text
                        // is read but the dialog shows the fixed save-error string.
                        if (msg.getData().containsKey("ERROR_MSG") == true) {
                            String errorMsg = (String) msg.getData().getSerializable("ERROR_MSG");
                            DialogView.getInstance().show(ReportTotalMonthlyFeeSummaryActivity.this, getResources().getString(R.string.msg_save_error), R.drawable.error, Color.RED);
                        }
                        else {
                            DialogView.getInstance().show(ReportTotalMonthlyFeeSummaryActivity.this, getString(R.string.save_success_msg), R.drawable.information, Color.BLACK);
                            // finish runs right after the success dialog is shown, without waiting
                            // for the user to close it.
                            finish();
                        }
                    }
                });
        tsk.execute();
    }


    }

    /**
     * Asks whether to leave the form: button id 1 (Yes) finishes the activity, while id 2 (No)
     * does nothing.
     */
    private void showCancelDilog() {
        HashMap<Integer, Object> buttonMap = new HashMap<>();
        buttonMap.put(2, R.string.common_no);
        buttonMap.put(1, R.string.common_yes);

        DialogView exitDialog = DialogView.getInstance()
                .setProperties(this,
                        R.string.system_message,
                        R.string.form_close_confirmation,
                        Color.BLACK,
                        R.drawable.information,
                        buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
            @Override
            public void onDialogButtonClick(View view) {
                switch (view.getId()) {
                    case 1:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });

        exitDialog.show();
    }



    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        KeyValue keyValue;
        long selectedId;
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.spnrAcademicYear) {
            keyValue = (KeyValue) parent.getItemAtPosition(position);
            selectedId = keyValue.getKeyAsInteger();
            yearId = selectedId;
            if (selectedId > 0) {
                loadClassBasedOnYear(yearId);
                loadSectionBasedOnYearClass(yearId, classId);
                loadMonthBasedOnYearClassSection(yearId, classId, sectionId);
            }
        }
        if (spinner.getId() == R.id.spnrClass) {
            keyValue = (KeyValue) parent.getItemAtPosition(position);
            selectedId = keyValue.getKeyAsInteger();
            classId = selectedId;
            if (selectedId > 0) {
                loadSectionBasedOnYearClass(yearId, classId);
                loadMonthBasedOnYearClassSection(yearId, classId, sectionId);
            }
        }
        // Unlike year and class, a section change reloads months even when the new id is zero or
        // negative.
        if (spinner.getId() == R.id.spnrSection) {
            keyValue = (KeyValue) parent.getItemAtPosition(position);
            selectedId = keyValue.getKeyAsInteger();
            sectionId = selectedId;
            loadMonthBasedOnYearClassSection(yearId, classId, sectionId);

        }
        if (spinner.getId() == R.id.spnrMonth) {
            keyValue = (KeyValue) parent.getItemAtPosition(position);
            selectedId = keyValue.getKeyAsInteger();
            monthId = selectedId;
            // By operator precedence this passes when year and month are positive and the section
            // spinner reads "No section", or when all four ids are positive. For example, yearId
            // 5, monthId 4 and section "No section" pass even with sectionId 0.
            if (yearId > 0 && (monthId > 0) && (spnrSection.getSelectedItem().toString().equals("No section"))||(yearId > 0 && classId > 0 && sectionId > 0 && monthId > 0)) {
                // Clears the table before either branch, so a rejected future month leaves it
                // empty.
                montlyfeeTableLayout.setBackground(null);
                montlyfeeTableLayout.removeAllViews();
                try {
                    // A future month of the running year is rejected: Calendar.MONTH counts from
                    // 0, so in March (MONTH 2) the threshold is 4 and April onward shows a toast,
                    // zeroes the labels and hides the grand total.
                    if (academicYearInfo.getYearId() == yearId &&  monthId >= ( Calendar.getInstance().get(Calendar.MONTH)+2)) {
                        totalPaid = 0;/***Reset***/
                        totalCollection = 0;
                        tvCountPaid.setText("Total Collection: "+totalPaid);
                        tvCountCollected.setText("Current Collection: "+totalCollection);
                        AppToast.show(this, getString(R.string.msg_month_select_validation));
                        llGrandTotal.setVisibility(View.GONE);
                    }else{
                        loadStudentListBasedOnYearClassSectionMonth(yearId, school.getSchId(), classId, sectionId, monthId);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            } else {
                // If the selection is not complete, the table falls back to the yearly per-month
                // view.
                showMontlyFeeForYear();// yearly totals per month
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    /**
     * First checks that a class is chosen and that neither the section nor the month spinner still
     * reads "Select". On a failed check it shows an error toast, opens that spinner and returns
     * false. It then walks the table rows, copies each checked row's record into a fresh outDatas
     * with its amount and remarks, and returns true when at least one row was checked.
     */
    private boolean isDataReady() throws JSONException {
        TableRow tableRow = null;
        CheckBox isSelected = null;
        Spinner spnrAmount = null;
        EditText etRemarks = null;
        // Recreated on each call, so rows from an earlier attempt never carry over.
        outDatas = new JSONArray();
        int counter = 0;
        if (flag == R.string.input_monthly_fees && classId <= 0) {
            AppToast.show(getApplicationContext(), getString(R.string.select_class_msg), R.drawable.error, R.drawable.toast_red,Toast.LENGTH_SHORT);
            spnrClass.performClick();
            return false;
        }
        if (flag == R.string.input_monthly_fees && spnrSection.getSelectedItem().toString().equals("Select")) {
            AppToast.show(getApplicationContext(), getString(R.string.select_class_section_msg), R.drawable.error, R.drawable.toast_red,Toast.LENGTH_SHORT);
            spnrSection.performClick();
            return false;
        }
        if (flag == R.string.input_monthly_fees && spnrMonth.getSelectedItem().toString().equals("Select")) {
            AppToast.show(getApplicationContext(), getString(R.string.select_class_section_month_msg), R.drawable.error, R.drawable.toast_red,Toast.LENGTH_SHORT);
            spnrMonth.performClick();
            return false;
        }
        if (montlyfeeTableLayout != null) {
            // row 0 is the heading
            for (int i = 1; i < montlyfeeTableLayout.getChildCount(); i++) {
                View row = montlyfeeTableLayout.getChildAt(i);
                tableRow = (TableRow) row;
                isSelected = (CheckBox)row.findViewById(R.id.is_selected);
                spnrAmount = (Spinner) row.findViewById(R.id.spnrAmount);
                etRemarks = (EditText) row.findViewById(R.id.etRemarks);
                // The tag is the record stored when the row was built, so the puts below change
                // that record as well as the copy sent.
                JSONObject data = (JSONObject) isSelected.getTag();
                if(isSelected.isChecked()){
                    KeyValue keyValue = (KeyValue) spnrAmount.getSelectedItem();
                    // An amount of 10 or more marks the record paid with that amount, e.g. 30
                    // gives is_paid 1 and amount_in_taka 30. The 0 choice gives is_paid 0 and
                    // amount 0.
                    if(!(keyValue.getKeyAsInteger()<10)){
                        data.put("is_paid", 1);
                        data.put("amount_in_taka", keyValue.getKeyAsInteger());
                    }else{
                        data.put("is_paid", 0);
                        data.put("amount_in_taka", 0);
                    }
                    if(etRemarks.getText() != null){
                        // The remarks field name comes from the col_text_remarks string resource;
                        // an absent text is written as an empty string.
                        JsonUtils.set(data, getString(R.string.col_text_remarks), etRemarks.getText().toString());
                    }else{
                        JsonUtils.set(data, getString(R.string.col_text_remarks), "");
                    }
                    outDatas.put(data);
                    counter = counter+1;
                }
            }
        }
        if(counter >0){
            return true;
        }else{
            // Passes a null EditText, so the dialog shows the message without highlighting any
            // field.
            showNotificationForMandatoryField(null, getString(R.string.select_no_student_msg));
        }

        return false;
    }
    /**
     * Shows a one-button message dialog. When OK (id 1) is pressed and an EditText was given, that
     * field turns red and takes focus so the user can correct it.
     */
    private void showNotificationForMandatoryField(final EditText editText, String message) {
        HashMap<Integer, Object> buttonMap = new HashMap<>();
        buttonMap.put(1, R.string.common_ok);
        DialogView exitDialog = DialogView.getInstance()
                .setProperties(this,
                        R.string.system_message,
                        message,
                        Color.BLACK,
                        R.drawable.information,
                        buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
            @Override
            public void onDialogButtonClick(View view) {
                switch (view.getId()) {
                    case 1:
                        if (editText != null) {
                            editText.setBackgroundColor(getResources().getColor(R.color.material_red_300));
                            editText.setFocusableInTouchMode(true);
                            editText.requestFocus();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        exitDialog.show();
    }

}

/*
 * Drives a screen for recording monthly fee payments student by student. The academic year, class,
 * section and month spinners cascade: each selection reloads the lists below it from the local
 * database manager, and a complete selection fills a table with one row per student. Each row has
 * a checkbox, an amount spinner and a remarks field. Checking rows and picking amounts updates the
 * totalPaid and totalCollection fields, which are shown in two text views. On save, isDataReady
 * collects the checked rows into outDatas, a DialogView asks for confirmation, and then a
 * SAVE_MONTHLY_FEES ServiceTask sends the selection with those rows. Each row's JSONObject is
 * shared by the checkbox tag, the row tag and the row's listeners, and its "selected_amount" key
 * records what the row currently adds to the totals.
 */
package org.ralnorix.app.android.digisis.fragments;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppToast;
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
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.ralnorix.app.android.digisis.utility.SystemUtility;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyFeesEntryFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Child 0 is the heading row and every later child is a student row; isDataReady relies on
     * this and starts reading at child 1.
     */
    TableLayout montlyfeeTableLayout;
    Spinner spnrAcademicYear, spnrClass, spnrSection, spnrMonth;
    Calendar calender = Calendar.getInstance();
    JSONArray outDatas, datas;
    /**
     * -1 means nothing is selected yet. The checks elsewhere treat any value of zero or below as
     * not chosen.
     */
    long yearId = -1, classId = -1, sectionId = -1, monthId = -1;
    List<StudentBasicInfo> students;
    List<KeyValue> amounts, academicYears, classes, sections, months;
    private String yearName = "";
    TextView tvCountTotal, tvCountPaid, tvCountCollected;
    private String tvFromDate = "";
    Button btnCancel, btnSave;
    /**
     * Running sums in the amount units of the spinner. showStudentListTableToInputMontlyFee resets
     * them and each row listener adjusts them.
     */
    int totalExpectedAmount=0, totalPaid=0, totalCollection=0;
    School school;
    Object ref;
    Object dateRef;
    AcademicYearInfo academicYearInfo;
    /**
     * isDataReady runs the class, section and month checks only while this holds its starting
     * value.
     */
    int flag = R.string.input_monthly_fees;

    public MonthlyFeesEntryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monthly_fees_entry, container, false);
        // The views must be bound and the listeners attached here, before any spinner can report a
        // selection back to this fragment.
        init(view);
        return view;
    }

    /**
     * The school and the running academic year are loaded first because every later query uses
     * school.getSchId() and the row builder compares against the running year. On this first pass
     * yearId, classId and sectionId are still -1, so the initial class, section and month queries
     * run with -1. Later selections come through onItemSelected.
     */
    private void init(View view) {
        montlyfeeTableLayout = (TableLayout) view.findViewById(R.id.montlyfeeTableLayout);
        spnrAcademicYear = (Spinner) view.findViewById(R.id.spnrAcademicYear);
        spnrClass = (Spinner) view.findViewById(R.id.spnrClass);
        spnrSection = (Spinner) view.findViewById(R.id.spnrSection);
        spnrMonth = (Spinner) view.findViewById(R.id.spnrMonth);
        tvCountTotal = (TextView) view.findViewById(R.id.tvCountTotal);
        tvCountPaid = (TextView) view.findViewById(R.id.tvCountPaid);
        tvCountCollected = (TextView) view.findViewById(R.id.tvCountCollected);

        btnCancel = view.findViewById(R.id.btnCancel);
        btnSave = view.findViewById(R.id.btnSave);

        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        school = App.getInstance().getDBManager().getSchool();

        // Used to tell past, current and later years apart when deciding which checkboxes stay
        // enabled and which months may be loaded.
        academicYearInfo = App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());

        academicYears = App.getInstance().getDBManager().getAcademicYears(school.getSchId());
        ArrayAdapter<KeyValue> academicYearsAdepter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, academicYears);
        spnrAcademicYear.setAdapter(academicYearsAdepter);
        spnrAcademicYear.setOnItemSelectedListener(this);

        // Classes
        loadClassBasedOnYear(yearId);

        // Sections
        spnrClass.setOnItemSelectedListener(this);

        loadSectionBasedOnYearClass(yearId, classId);
        spnrSection.setOnItemSelectedListener(this);

        loadMonthBasedOnYearClassSection(yearId, classId, sectionId);
        spnrMonth.setOnItemSelectedListener(this);
    }

    /**
     * Replaces the class adapter only when the query returns at least one row. On null or empty
     * the spinner keeps its previous adapter and classId keeps its old value.
     */
    void loadClassBasedOnYear(long yearId) {
        classes = App.getInstance().getDBManager().getClassInfos(school.getSchId(), yearId);
        if (classes != null && classes.size() > 0) {
            ArrayAdapter<KeyValue> classAdapter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, classes);
            spnrClass.setAdapter(classAdapter);
        }
    }

    /**
     * Same rule as for classes: an empty or null result leaves the previous section adapter and
     * sectionId in place.
     */
    void loadSectionBasedOnYearClass(long yearId, long classId) {
        sections = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), classId, yearId);
        if (sections != null && sections.size() > 0) {
            ArrayAdapter<KeyValue> sectionAdapter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, sections);
            spnrSection.setAdapter(sectionAdapter);
        }

    }

    /**
     * Months depend on year, class and section. An empty result keeps the previous month list and
     * monthId.
     */
    void loadMonthBasedOnYearClassSection(long yearId, long classId, long sectionId) {
        months = App.getInstance().getDBManager().getMonthInfosBasedOnYearClassSection(yearId, classId, sectionId);
        if (months != null && months.size() > 0) {
            ArrayAdapter<KeyValue> monthAdapter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, months);
            spnrMonth.setAdapter(monthAdapter);
        }

    }

    /**
     * Note the argument order: the year comes before the school id. The table must already be
     * cleared, because the builder only appends rows.
     */
    private void loadStudentListBasedOnYearClassSectionMonth(long yearId, long schId, long classId, long sectionId, long monthId) throws JSONException {
        datas = App.getInstance().getDBManager().getStudentListForMonthlyFees(yearId, schId, classId, sectionId, monthId);
        showStudentListTableToInputMontlyFee(datas);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen locks months by the device clock through Calendar. When automatic time is
        // off, the user is sent to the date and time settings.
        if (!SystemUtility.isAutoTimeEnabled(getContext())) {
            SystemUtility.openDateTimeSettingsActivity(getContext());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnCancel:
                showCancelDilog();
                break;

            case R.id.btnSave:
                try {
                    // isDataReady both validates the input and rebuilds outDatas. It must succeed
                    // before the dialog opens, because the confirm path sends whatever outDatas
                    // holds.
                    if(isDataReady()){
                        // The click callback below compares view.getId() with these keys: 1 is
                        // back and does nothing, 2 confirms.
                        HashMap<Integer, Object> buttonMap = new HashMap<>();
                        buttonMap.put(1, R.string.common_back);
                        buttonMap.put(2, R.string.common_confirm_and_submit);

                        StringBuilder msg= new StringBuilder();
                        msg.append(getString(R.string.confirmation_saving_monthly_fees));
                        msg.append(" Tap <b>\'Confirm and submit\'</b> if selection is correct, or tap <b>\'Back\'</b> for any change.</p> ");

                        // The message carries HTML; Html.fromHtml turns the quoted button names
                        // into bold text.
                        String massage = String.format(msg.toString());
                        DialogView dlog = DialogView.getInstance()
                                .setProperties(getActivity(), R.string.system_message,
                                        Html.fromHtml(massage), Color.BLACK, R.drawable.information, buttonMap);
                        dlog.setOnDialogButtonClick(new OnDialogButtonClick() {
                            @Override
                            public void onDialogButtonClick(View view) {
                                switch (view.getId()){
                                    case 2:
                                        // Only the confirm button, key 2, starts the save. Any
                                        // other button just leaves the dialog's own handling to
                                        // run.
                                        saveStudentWiseMonthlyfees();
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
    } // onClick

    @SuppressLint("UseCompatLoadingForDrawables")
    private void showStudentListTableToInputMontlyFee(JSONArray datas) throws JSONException {
        totalCollection = 0;
        totalPaid = 0;
        if (datas != null && datas.length() > 0) {
            TableRow rowHeading = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.monthlyfee_row_heading, null);

            // Images
            LinearLayout llRowHeading = rowHeading.findViewById(R.id.thumbnailHeadingImg);
            llRowHeading.setVisibility(View.VISIBLE);

            ImageView imgHeadingStudent = rowHeading.findViewById(R.id.imgHeadingStudent);
            imgHeadingStudent.setVisibility(View.VISIBLE);

            TextView tvRoll = rowHeading.findViewById(R.id.tvRoll);
            TextView tvStudentName = rowHeading.findViewById(R.id.tvStudentName);
            TextView tvAmount = rowHeading.findViewById(R.id.tvSpnr); // spinner_row_heading
            TextView tvRemarks = rowHeading.findViewById(R.id.tvRemarks);
            TextView tvAction = rowHeading.findViewById(R.id.tvAction);
            //
            tvRoll.setVisibility(View.VISIBLE);
            tvStudentName.setVisibility(View.VISIBLE);
            tvAmount.setVisibility(View.VISIBLE);
            tvRemarks.setVisibility(View.VISIBLE);
            tvAction.setVisibility(View.VISIBLE);
            //
            tvRoll.setText(getString(R.string.col_text_roll));
            tvStudentName.setText(getString(R.string.col_text_std_name_code));
            tvAmount.setText(getString(R.string.col_text_amount));
            tvRemarks.setText(getString(R.string.col_text_remarks));
            tvAction.setText("");
            //adding into tableLayout
            montlyfeeTableLayout.addView(rowHeading);

            // Each record is built inside its own try. The row is added to the table near the end
            // of the block, so a record that throws before that point is left out entirely and the
            // loop continues.
            for (int i = 0; i < datas.length(); i++) {
                try {
                    JSONObject data = datas.getJSONObject(i);

                    TableRow tableRow = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.montly_fees_row, null);

                    // Images
                    LinearLayout ll_thumbnailImg = tableRow.findViewById(R.id.thumbnailImg);
                    ll_thumbnailImg.setVisibility(View.VISIBLE);
                    ImageView imgStudent = tableRow.findViewById(R.id.imgStudent);
                    imgStudent.setVisibility(View.VISIBLE);
                    // Load photograph if provided
                    boolean isProvidedImagePath = data.has("image_path");
                    // A photo is loaded only when the key exists and holds a non-empty path. That
                    // path is appended to the app data directory to form the Glide source.
                    if (isProvidedImagePath && !(JsonUtils.getString(data, "image_path") == null || JsonUtils.getString(data, "image_path").isEmpty())) {
                        String url = App.getInstance().getAppDataDir() + JsonUtils.getString(data, "image_path");
                        Glide.with(this).load(url).into(imgStudent);
                    }

                    // Roll
                    TextView tvRollValue = tableRow.findViewById(R.id.tvRollValue);
                    tvRollValue.setVisibility(View.VISIBLE);
                    tvRollValue.setText(JsonUtils.getString(data, "roll_number"));

                    // Student Name-code
                    TextView tvStudentNameValue = tableRow.findViewById(R.id.tvStudentNameValue);
                    tvStudentNameValue.setVisibility(View.VISIBLE);
                    tvStudentNameValue.setText(JsonUtils.getString(data, "std_name") + "\n" +
                            JsonUtils.getString(data, "std_code"));

                    // Spinner
                    Spinner spAmount = tableRow.findViewById(R.id.spnrAmount);
                    spAmount.setVisibility(View.VISIBLE);

                    ArrayList<KeyValue> amountList = new ArrayList<>();
                    // Produces six entries, 0, 10, 20, 30, 40 and 50, at positions 0 to 5. Key and
                    // value hold the same text, so position 1 is 10.
                    for(int amount=0; amount<=50; amount = amount + 10){
                        KeyValue keyValue = new KeyValue();
                        keyValue.setKey(amount + "");
                        keyValue.setValue(amount + "");
                        keyValue.setCode("");
                        amountList.add(keyValue);
                    }

                    ArrayAdapter<KeyValue> amountListAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, amountList);
                    spAmount.setAdapter(amountListAdapter);

                    // A stored amount preselects the matching entry through Utility.getPosition.
                    // This happens before any spinner listener exists, so it does not change the
                    // totals.
                    if(data.has("amount_in_taka") && !(JsonUtils.getString(data, "amount_in_taka") == null))
                        spAmount.setSelection(Utility.getPosition(amountList, JsonUtils.getString(data, "amount_in_taka")));

                    // Remarks
                    EditText etRemarks = tableRow.findViewById(R.id.etRemarks);
                    etRemarks.setVisibility(View.VISIBLE);
                    if(data.has("remarks"))
                        etRemarks.setText(JsonUtils.getString(data, "remarks"));

                    // Check Box
                    LinearLayout checkBoxlLinearlayout = tableRow.findViewById(R.id.checkBoxlLinearlayout);
                    checkBoxlLinearlayout.setVisibility(View.VISIBLE);
                    final CheckBox selectCheckBox = tableRow.findViewById(R.id.is_selected);
                    selectCheckBox.setVisibility(View.VISIBLE);

                    // By default -> checkbox false. Setting is_selected if already selected not to change.
                    Boolean enabledIsSelected = true;
                    // is_paid is parsed as an int, and 1 marks a row as already paid. Its
                    // amount_in_taka is added to totalPaid, and the box is tinted green, checked
                    // and locked. The box is checked before its listener is attached, so this does
                    // not trigger the amount logic.
                    if (JsonUtils.getString(data, "is_paid") != null && Integer.parseInt(JsonUtils.getString(data, "is_paid")) == 1) {
                        totalPaid = totalPaid + Integer.parseInt(JsonUtils.getString(data, "amount_in_taka"));
                        // Changes the color of check box
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                            CompoundButtonCompat.setButtonTintList(selectCheckBox, ColorStateList.valueOf(Color.GREEN));
                        else
                            selectCheckBox.setButtonTintList(ColorStateList.valueOf(Color.GREEN));

                        selectCheckBox.setChecked(true);
                        selectCheckBox.setEnabled(false);
                        enabledIsSelected = false;
                    } else {
                        selectCheckBox.setChecked(false);
                        enabledIsSelected = true;
                    }

                    // Disabling until the row is selected
                    spAmount.setEnabled(false);
                    etRemarks.setEnabled(false);

                    // Total Paid
                    tvCountPaid.setText("Total Collection: " + totalPaid);
                    tvCountCollected.setText("Current Collection: " + totalCollection);

                    // Make selected amount "0" then when changed check total select amount
                    JsonUtils.set(data, "selected_amount", "0");

                    // isDataReady reads the row's JSON back from this tag.
                    selectCheckBox.setTag(data);
                    CompoundButton.OnCheckedChangeListener checkedListener;
                    selectCheckBox.setOnCheckedChangeListener(checkedListener = new CompoundButton.OnCheckedChangeListener() {
                        int selectedAmount=0;

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean  isChecked) {
                            // Checking enables the row and preselects position 1, which is 10.
                            // Each check installs a new spinner listener that replaces the
                            // previous one.
                            if (isChecked) {
                                selectCheckBox.setChecked(true);
                                spAmount.setEnabled(true);
                                spAmount.setSelection(1); // default amount = 10
                                selectedAmount = 10;
                                etRemarks.setEnabled(true);

                                spAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                        Spinner spin = (Spinner) adapterView;

                                        KeyValue selected = (KeyValue) adapterView.getItemAtPosition(position);
                                        int amount = 0;
                                        int selectedValue = 0;

                                        amount = selected.getKeyAsInteger();
                                        selectedValue = Integer.parseInt(JsonUtils.getString(data, "selected_amount"));
                                        selectedAmount = amount;
                                        // Takes out the old contribution and then adds the new
                                        // one. Example: selected_amount "10" and 30 is picked, so
                                        // both totals go down by 10 and up by 30, a net +20, and
                                        // selected_amount becomes "30".
                                        totalCollection = totalCollection - selectedValue;
                                        totalPaid = totalPaid - selectedValue;

                                        JsonUtils.set(data, "selected_amount", amount + "");

                                        // Total Collection
                                        totalCollection = totalCollection + selectedAmount;
                                        totalPaid = totalPaid + selectedAmount;
                                        tvCountPaid.setText("Total Collection: " + totalPaid);
                                        tvCountCollected.setText("Current Collection: " + totalCollection);


                                    }
                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {}
                                    //end of spinner item select listener
                                });
                            }else{
                                // Unchecking locks the row and resets the spinner to 0. It removes
                                // the row's recorded amount from both totals; a row that added 30
                                // lowers each total by 30. selected_amount is set to "0" before
                                // any spinner callback for position 0 can arrive, so such a
                                // callback adds nothing.
                                selectCheckBox.setChecked(false);
                                spAmount.setEnabled(false);
                                etRemarks.setEnabled(false);
                                spAmount.setSelection(0);
                                selectedAmount = 0;

                                int selectedValue = Integer.parseInt(JsonUtils.getString(data, "selected_amount"));
                                totalCollection = totalCollection - selectedValue;
                                totalPaid = totalPaid - selectedValue;
                                JsonUtils.set(data, "selected_amount", selectedAmount + "");

                                tvCountPaid.setText("Total Collection: " + totalPaid);
                                tvCountCollected.setText("Current Collection: " + totalCollection);
                            }
                        }
                    });

                    //if selected year less than session year or current month less than tile month then "select" check box disable
                    if(yearId < academicYearInfo.getYearId())
                        selectCheckBox.setEnabled(false);
                    else if(yearId == academicYearInfo.getYearId()) {
                        // Month ids count from 1 and Calendar.MONTH from 0. In March (MONTH = 2),
                        // monthId 1 and 2 disable the box, 3 goes to the day-range check, and 4
                        // or more keeps enabledIsSelected.
                        if(monthId < Calendar.getInstance().get(Calendar.MONTH) +1) // +1 is used for JANUARY= 0
                            selectCheckBox.setEnabled(false);
                        else if(monthId == Calendar.getInstance().get(Calendar.MONTH)+1) {
                            // In the current month, rows stay editable only up to the configured
                            // day. Example: with a range of "10", on day 10 the box keeps
                            // enabledIsSelected, and on day 11 it is locked.
                            if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) <= Integer.parseInt(App.getInstance().getEnabledDayRange()))
                                selectCheckBox.setEnabled(enabledIsSelected);
                            else
                                selectCheckBox.setEnabled(false);
                        } else {
                            selectCheckBox.setEnabled(enabledIsSelected);
                        }
                    }

                    // The same JSON object is attached to the row and to its checkbox.
                    tableRow.setTag(data);
                    montlyfeeTableLayout.addView(tableRow);

                    //Adding boarder to the table with text input appearance
                    @SuppressLint("UseCompatLoadingForDrawables") Drawable drawable = getResources().getDrawable(R.drawable.text_input_border);
                    montlyfeeTableLayout.setBackground(drawable);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        else{
            AppToast.show(getContext(), getString(R.string.no_student_found_msg));
        }
    }

    /**
     * Sends the selected ids together with the outDatas built by the last successful isDataReady
     * call. When the reply's data has an ERROR_MSG key, a generic error dialog is shown and the
     * screen stays open. Otherwise a success dialog is shown and the host activity is finished.
     */
    private void saveStudentWiseMonthlyfees() {
        ServiceTask tsk = new ServiceTask(getContext(), ServiceType.SAVE_MONTHLY_FEES,
                R.string.msg_saving_data, R.string.msg_please_wait);
        tsk.setParam(yearId, school.getSchId(), classId, sectionId, monthId, outDatas);
        tsk.setCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Message msg) {
                String errorMsg;
                if(msg.getData().containsKey("ERROR_MSG")) {
                    errorMsg = (String) msg.getData().getSerializable("ERROR_MSG");

                    DialogView.getInstance().show(getActivity(),
                            getResources().getString(R.string.msg_save_error),
                            R.drawable.error,
                                Color.RED);
                } else {
                    DialogView.getInstance().show(getActivity(),
                            getString(R.string.save_success_msg),
                                R.drawable.information,
                                Color.BLACK);

                    getActivity().finish();
                }
            }
        });

        tsk.execute();
    }

    /**
     * Key 1, yes, finishes the host activity. Key 2, no, matches no case here.
     */
    private void showCancelDilog() {
        HashMap<Integer, Object> buttonMap = new HashMap<>();
        buttonMap.put(2, R.string.common_no);
        buttonMap.put(1, R.string.common_yes);
        DialogView exitDialog = DialogView.getInstance()
                .setProperties(getActivity(), R.string.system_message,
                        R.string.form_close_confirmation, Color.BLACK, R.drawable.information, buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
            @Override
            public void onDialogButtonClick(View view) {
                switch (view.getId()) {
                    case 1:
                        getActivity().finish();
                        break;
                }
            }
        });
        exitDialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Any spinner selection clears the table and its border first, so rows only reappear
            // after a complete month selection.
            montlyfeeTableLayout.setBackground(null);
            montlyfeeTableLayout.removeAllViews();

            Spinner spinner = (Spinner) adapterView;

            if (spinner.getId() == R.id.spnrAcademicYear) {
                KeyValue k = (KeyValue) adapterView.getItemAtPosition(position);
                yearId = k.getKeyAsInteger();

                if (yearId > 0) {
                    // classId and sectionId still hold the earlier choices here. They change only
                    // when those spinners report their own new selections.
                    loadClassBasedOnYear(yearId);
                    loadSectionBasedOnYearClass(yearId, classId);
                    loadMonthBasedOnYearClassSection(yearId, classId, sectionId);
                }
            }

            if (spinner.getId() == R.id.spnrClass) {
                KeyValue k = (KeyValue) adapterView.getItemAtPosition(position);
                classId = k.getKeyAsInteger();
                if (classId > 0) {
                    loadSectionBasedOnYearClass(yearId, classId);
                    loadMonthBasedOnYearClassSection(yearId, classId, sectionId);
                }
            }

            if (spinner.getId() == R.id.spnrSection) {
                KeyValue k = (KeyValue) adapterView.getItemAtPosition(position);
                sectionId = k.getKeyAsInteger();
                // There is no id check here because a "No section" entry can carry an id of zero
                // or below; the month handler accepts that case by its label.
                loadMonthBasedOnYearClassSection(yearId, classId, sectionId);
            }

            if (spinner.getId() == R.id.spnrMonth) {
                KeyValue k = (KeyValue) adapterView.getItemAtPosition(position);
                monthId = k.getKeyAsInteger();

                // Loads only when year, class and month are chosen and the section is either a
                // real id or the "No section" entry with an id of zero or below.
                if ((yearId > 0 && classId > 0 && sectionId <= 0 && monthId > 0 && spnrSection.getSelectedItem().toString().equals("No section")) ||
                        (yearId > 0 && classId > 0 && sectionId > 0 && monthId > 0)) {

                    // A future month of the running year cannot be loaded
                    try {
                        // Blocks months after the current one in the running year. In March,
                        // Calendar.MONTH is 2, so monthId 4 or higher is refused and monthId 3
                        // loads. When refused, both totals are shown as 0 and the table stays
                        // empty.
                        if (academicYearInfo.getYearId() == yearId && monthId>=(Calendar.getInstance().get(Calendar.MONTH)+2))  {
                            totalPaid=0;
                            totalCollection=0;
                            tvCountPaid.setText("Total Collection: " + totalPaid);
                            tvCountCollected.setText("Current Collection: " + totalCollection);

                            AppToast.show(getContext(), getString(R.string.msg_month_select_validation));
                        } else {
                            loadStudentListBasedOnYearClassSectionMonth(yearId, school.getSchId(), classId, sectionId, monthId);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
    } // onItemSelected

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}

    /**
     * Returns false after showing a toast and opening the spinner that still needs a choice, or
     * after a dialog when no row is checked. Otherwise it writes payment fields into each checked
     * row's JSON and gathers those rows in outDatas. Already paid rows stay checked, so they are
     * gathered too, with the amount their spinner shows.
     */
    private boolean isDataReady() throws JSONException {
        String msg = "";
        int counter = 0;

        // Rebuilt on every call, so pressing save again does not add the same rows twice.
        outDatas = new JSONArray();

        if(flag == R.string.input_monthly_fees){
            if (classId <= 0) {
                AppToast.show(getContext(), getString(R.string.select_class_msg), R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
                spnrClass.performClick();
                return false;
            }
            // Section and month are checked against the spinner's display text "Select", not
            // against the stored ids.
            if (spnrSection.getSelectedItem().toString().equals("Select")) {
                AppToast.show(getContext(), getString(R.string.select_class_section_msg), R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
                spnrSection.performClick();
                return false;
            }
            if (spnrMonth.getSelectedItem().toString().equals("Select")) {
                AppToast.show(getContext(), getString(R.string.select_class_section_month_msg), R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
                spnrMonth.performClick();
                return false;
            }
        }


        if(montlyfeeTableLayout != null){
            for (int childPosition = 1; childPosition < montlyfeeTableLayout.getChildCount(); childPosition++) {
                TableRow tableRow = (TableRow) montlyfeeTableLayout.getChildAt(childPosition);
                CheckBox isSelected = (CheckBox) tableRow.findViewById(R.id.is_selected);
                Spinner spnrAmount = (Spinner) tableRow.findViewById(R.id.spnrAmount);
                EditText etRemarks = (EditText) tableRow.findViewById(R.id.etRemarks);

                JSONObject data = (JSONObject) isSelected.getTag();
                if(isSelected.isChecked() == true){

                    KeyValue amount = (KeyValue) spnrAmount.getSelectedItem();
                    // With the 0 to 50 list, only 0 falls below 10. A 0 row is written as unpaid
                    // with amount 0, and any other amount marks the row as paid with that amount.
                    if(amount.getKeyAsInteger() < 10) {
                        data.put("is_paid", 0);
                        data.put("amount_in_taka", 0);
                    } else {
                        data.put("is_paid", 1);
                        data.put("amount_in_taka", amount.getKeyAsInteger());
                    }

                    // An empty remarks field is stored as "".
                    if(etRemarks.getText() != null)
                        JsonUtils.set(data, "remarks", etRemarks.getText().toString());
                    else
                        JsonUtils.set(data, "remarks", "");

                    outDatas.put(data);
                    counter++;
                }
            }
        }

        if(counter > 0)
            return true;

        // Reached only when no row is checked; the dialog is given no field to highlight.
        msg = getActivity().getResources().getString(R.string.select_no_student_msg);
        showNotificationForMandatoryField(null, msg);
        return false;
    } // isDataReady

    /**
     * Shows a single OK dialog. When a field is passed, OK tints that field red and moves focus to
     * it. With null, OK only closes the message.
     */
    private void showNotificationForMandatoryField(EditText editText, String message) {
        HashMap<Integer, Object> buttonMap = new HashMap<>();
        buttonMap.put(1, R.string.common_ok);
        DialogView exitDialog = DialogView.getInstance()
                .setProperties(getActivity(), R.string.system_message,
                        message, Color.BLACK, R.drawable.information, buttonMap);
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
                }
            }
        });
        exitDialog.show();
    }

} // MonthlyFeesEntryFragment

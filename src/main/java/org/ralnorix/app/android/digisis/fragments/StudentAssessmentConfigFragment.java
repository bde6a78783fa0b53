/*
 * Lets the user pick an academic year, class, section and month through cascading spinners, then
 * lists that selection's subjects from the local database as checkbox rows. Spinner choices are
 * stored in the yearId, classId, sectionId and monthId fields by onItemSelected. A valid
 * combination of those ids fills the table, and every selection change clears it first. On save,
 * isDataReady copies the checked rows into outDatas and allows the save only if exactly one row is
 * checked. After the user confirms, saveStudentWiseMonthlyCleanSchool sends the ids, category and
 * outDatas through a ServiceTask and closes the host activity on success.
 */
package org.ralnorix.app.android.digisis.fragments;

import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import org.ralnorix.app.android.digisis.model.SchoolClass;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.ralnorix.app.android.digisis.utility.SystemUtility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentAssessmentConfigFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    TableLayout dataTableLayout;
    Spinner spnrAcademicYear, spnrClass, spnrSection, spnrMonth;
    Button btnCancel, btnSave;
    TextView tvCleanSchool;
    AcademicYearInfo academicYearInfo;
    School school;
    Calendar calender = Calendar.getInstance();
    List<KeyValue> academicYears;
    List<KeyValue> classes;
    List<KeyValue> sections;
    List<KeyValue> months;
    List<StudentBasicInfo> students;

    /**
     * A value of -1 means the spinner has not reported a selection yet. Later checks treat any id
     * of zero or below as not chosen.
     */
    long yearId = -1, classId = -1, sectionId = -1, monthId = -1;
    private String yearName = "", tvFromDate = "";
    SchoolClass schoolClass = null;
    JSONArray datas;
    JSONArray outDatas;
    /**
     * Every time the fragment is created, category is 1. The same value goes to the subject query
     * and to the save task, so the listing and the saved rows use one category.
     */
    Object ref, dateRef;
    int category = 1;
    /**
     * isDataReady runs its spinner checks only when flag equals input_monthly_clean_school. No
     * code here assigns flag after this initial value.
     */
    int flag = R.string.txt_configure_student_assessment;

    public StudentAssessmentConfigFragment() {
        // Required empty public constructor
    }

    public static StudentAssessmentConfigFragment newInstance(String param1, String param2) {
        StudentAssessmentConfigFragment fragment = new StudentAssessmentConfigFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_student_assessment_config, container, false);
        // The views must be bound and the spinners loaded before the view is returned, because the
        // listeners set in init write to these fields.
        init(view);
        return view;
    }

    private void init(View view) {
        dataTableLayout = view.findViewById(R.id.dataTableLayout);
        spnrAcademicYear = view.findViewById(R.id.spnrAcademicYear);
        spnrClass = view.findViewById(R.id.spnrClass);
        spnrSection = view.findViewById(R.id.spnrSection);
        spnrMonth = view.findViewById(R.id.spnrMonth);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnSave = view.findViewById(R.id.btnSave);

        /* set click listener for the required views */
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // The running-year info and the year list are both keyed by the school id, so the school
        // has to be loaded first.
        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());
        academicYears = App.getInstance().getDBManager().getAcademicYears(school.getSchId());

        /* Academic year adapter setup */
        ArrayAdapter<KeyValue> academicYearsAdepter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, academicYears);
        spnrAcademicYear.setAdapter(academicYearsAdepter);
        spnrAcademicYear.setOnItemSelectedListener(this);

        /* Class adapter setup */
        loadClassBasedOnYear(yearId);
        spnrClass.setOnItemSelectedListener(this);

        /* Section adapter setup */
        loadSectionBasedOnYearClass(yearId, classId);
        spnrSection.setOnItemSelectedListener(this);

        /* Month adapter setup */
        loadMonthBasedOnYearClassSection(yearId, classId, sectionId);
        spnrMonth.setOnItemSelectedListener(this);
    }

    /**
     * If the query returns null or an empty list, the old adapter is left in place, so the spinner
     * keeps showing the previous year's classes. The classes field still takes the new empty or
     * null value.
     */
    void loadClassBasedOnYear(long yearId) {
        this.classes = App.getInstance().getDBManager().getClassInfos(school.getSchId(), yearId);
        if (classes != null && classes.size() > 0) {
            ArrayAdapter<KeyValue> classAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, this.classes);
            spnrClass.setAdapter(classAdapter);
        }
    }

    /**
     * The DB call takes its arguments in the order (school, class, year), which differs from this
     * method's (year, class) parameter order.
     */
    void loadSectionBasedOnYearClass(long yearId, long classId) {
        this.sections = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), classId, yearId);
        if (sections != null && sections.size() > 0) {
            ArrayAdapter<KeyValue> sectionAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, sections);
            spnrSection.setAdapter(sectionAdapter);
        }
    }

    /**
     * Like the class and section loaders, this keeps the previous month adapter when the query
     * finds no months.
     */
    void loadMonthBasedOnYearClassSection(long yearId, long classId, long sectionId) {
        this.months = App.getInstance().getDBManager().getMonthInfosBasedOnYearClassSection(yearId, classId, sectionId);
        if (months != null && months.size() > 0) {
            ArrayAdapter<KeyValue> monthAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, months);
            spnrMonth.setAdapter(monthAdapter);
        }
    }

    private void loadSubjectListBasedOnYearClassSectionMonth(long yearId, long schId, long classId, long sectionId, long monthId) throws JSONException {
        // Stores the array in datas and builds table rows from the same JSONObjects. isDataReady
        // later edits those objects through the checkbox tags.
        datas = App.getInstance().getDBManager().getSubjectListBasedOnYearClassSectionMonth(yearId, schId, classId, sectionId, monthId, category);
        showSubjectListTable(datas);
    }





    @Override
    public void onResume() {
        super.onResume();
        /* Check if auto time enabled in this device */
        if (!SystemUtility.isAutoTimeEnabled(getContext())) {
            SystemUtility.openDateTimeSettingsActivity(getContext());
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
                    // isDataReady shows its own toast or dialog when it returns false, so nothing
                    // more is needed here in that case.
                    if (isDataReady()) {

                        HashMap<Integer,Object> buttonMap = new HashMap<>();
                        buttonMap.put(1, R.string.common_back);
                        buttonMap.put(2, R.string.common_confirm_and_submit);
                        StringBuilder msg = new StringBuilder();
                        msg.append(getString(R.string.confirmation_saving_clean_school));
                        // The text is passed through Html.fromHtml, so the <b> tags show as bold
                        // in the dialog.
                        msg.append(" Tap <b>'Confirm and submit'</b> if selection is correct, or tap <b>'Back'</b> for any change.</p> ");

                        final String massage = String.format(msg.toString());
                        DialogView dlog = DialogView.getInstance().setProperties(getActivity(),
                                R.string.system_message,
                                Html.fromHtml(massage), Color.BLACK,
                                R.drawable.information, buttonMap);

                        dlog.setOnDialogButtonClick(new OnDialogButtonClick() {
                            public void onDialogButtonClick(View view) {
                                switch (view.getId()) {
                                    // Key 2 in buttonMap is labelled confirm-and-submit, so only
                                    // that button starts the save. The back button just leaves the
                                    // dialog without saving.
                                    case 2:
                                        saveStudentWiseMonthlyCleanSchool();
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
     * The table is expected to be empty on entry, because onItemSelected clears it before this
     * runs. Otherwise a second heading row would offset the index-1 start that isDataReady relies
     * on.
     */
    private void showSubjectListTable(JSONArray  datas) throws JSONException {

        if (datas != null && datas.length() > 0) {

            // The rows reuse the exam-marks layouts. The view with id tvRoll holds the
            // subject-name heading, and tvRollValue holds each subject name.
            TableRow llRowHeading = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.row_exam_marks_heading, null);
            TextView tvSubjectName = (TextView) llRowHeading.findViewById(R.id.tvRoll);
            TextView tvAction = (TextView) llRowHeading.findViewById(R.id.tvAction);


            tvSubjectName.setVisibility(View.VISIBLE);
            tvAction.setVisibility(View.VISIBLE);

            tvSubjectName.setText(getString(R.string.txt_subject_name));
            tvAction.setText("");

            dataTableLayout.addView(llRowHeading);

            // A bad element is caught and logged inside the loop, so one malformed row is skipped
            // and the other subjects still appear.
            for (int i = 0; i < datas.length(); i++) {
                try {
                    JSONObject  data = datas.getJSONObject(i);
                    TableRow tableRow = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.row_exam_marks, null);
                    TextView tvSubjectNameValue = tableRow.findViewById(R.id.tvRollValue);
                    tvSubjectNameValue.setVisibility(View.VISIBLE);
                    tvSubjectNameValue.setText(JsonUtils.getString(data, "subject_name"));


                    EditText etMarksValue = tableRow.findViewById(R.id.etColMarkTypeValue1);
                    etMarksValue.setVisibility(View.VISIBLE);

                    LinearLayout checkBoxlLinearlayout = tableRow.findViewById(R.id.checkBoxlLinearlayout);
                    checkBoxlLinearlayout.setVisibility(View.VISIBLE);

                    CheckBox isSelected = tableRow.findViewById(R.id.is_selected);
                    isSelected.setVisibility(View.VISIBLE);
                    // The tag is the row's JSONObject itself, so isDataReady can read the subject
                    // data back from the checkbox without a lookup.
                    isSelected.setTag(data);
                    isSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            JSONObject tag = ((JSONObject) isSelected.getTag());
                            // Only unchecking raises the warning. Choosing key 2 (labelled cancel)
                            // re-checks the box, and that re-check calls this listener with
                            // isChecked true, which does nothing, so no loop occurs. Choosing OK
                            // leaves the box unchecked.
                            if (!isChecked) {
                                HashMap<Integer, Object> buttonMap = new HashMap<>();
                                buttonMap.put(1, R.string.common_ok);
                                buttonMap.put(2, R.string.common_cancel);
                                DialogView exitDialog = DialogView.getInstance().setProperties(getActivity(),
                                        R.string.system_message,
                                        getString(R.string.checkbox_deselect_warning), Color.BLACK,
                                        R.drawable.information, buttonMap);
                                exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
                                    public void onDialogButtonClick(View view) {
                                        switch (view.getId()) {
                                            case 2:
                                                isSelected.setChecked(true);
                                                break;
                                        }
                                    }
                                });
                                exitDialog.show();
                            }
                        }
                    });

                    tableRow.setTag(data);
                    dataTableLayout.addView(tableRow);
                    // The border is set after each row is added, so an empty result leaves the
                    // background null, as onItemSelected left it.
                    dataTableLayout.setBackground(getResources().getDrawable(R.drawable.text_input_border));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // A null or empty result adds no rows, only this toast.
            AppToast.show(getContext(), getString(R.string.no_student_found_msg));
        }
    }

    private void saveStudentWiseMonthlyCleanSchool() {

        ServiceTask tsk = new ServiceTask(getContext(), ServiceType.SAVE_EXTRA_CURRICULER_ACTIVITIES, R.string.msg_saving_data, R.string.msg_please_wait);
        // outDatas holds the rows collected by the most recent isDataReady call that got past the
        // spinner checks. Save is only reachable after that call returned true, so it holds
        // exactly one row here.
        tsk.setParam(yearId, school.getSchId(), classId, sectionId, monthId, category, outDatas);
        tsk.setCompleteListener(new OnCompleteListener() {
             @Override
             public void onComplete(Message msg) {
                 // The task signals failure by putting an ERROR_MSG entry in the message bundle.
                 // Whenever that key is present, only the generic save-error text is shown.
                 if (msg.getData().containsKey("ERROR_MSG")) {
                     String errMassages = (String) msg.getData().getSerializable("ERROR_MSG");
                     DialogView.getInstance().show(getActivity(), getResources().getString(R.string.msg_save_error), R.drawable.error, Color.RED);

                 } else {

                     DialogView.getInstance().show(getActivity(), getString(R.string.save_success_msg), R.drawable.information, Color.BLACK);
                     // On success the host activity is closed right after the dialog is requested.
                     getActivity().finish();
                 }
             }
         }
        );
         tsk.execute();
    }


    private void showCancelDilog() {

        HashMap<Integer,Object> buttonMap = new HashMap<>();
        // Only key 1, labelled yes, closes the activity. Key 2, labelled no, matches no case, so
        // the form stays open.
        buttonMap.put(2, R.string.common_no);
        buttonMap.put(1, R.string.common_yes);
        DialogView exitDialog = DialogView.getInstance().setProperties(getActivity(),
                R.string.system_message,
                R.string.form_close_confirmation, Color.BLACK,
                R.drawable.information, buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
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
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any spinner change wipes the subject table, so rows from an old selection can never be
        // saved against new ids.
        dataTableLayout.setBackground(null);
        dataTableLayout.removeAllViews();

        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.spnrAcademicYear) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            long selectedId = keyValue.getKeyAsInteger();
            this.yearId = selectedId;
            // The class, section and month are reloaded using classId and sectionId from the
            // earlier selection. Those fields change only when the class or section spinner
            // reports its own new selection.
            if (yearId > 0) {
                loadClassBasedOnYear(yearId);
                loadSectionBasedOnYearClass(yearId, classId);
                loadMonthBasedOnYearClassSection(yearId, classId, sectionId);
            }
        }
        if (spinner.getId() == R.id.spnrClass) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            long selectedId = keyValue.getKeyAsInteger();
            this.classId = selectedId;
            if (classId > 0) {
                loadSectionBasedOnYearClass(yearId, classId);
                loadMonthBasedOnYearClassSection(yearId, classId, sectionId);
            }
        }
        if (spinner.getId() == R.id.spnrSection) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            long selectedId = keyValue.getKeyAsInteger();
            this.sectionId = selectedId;
            // Unlike year and class, the section id is not checked for being positive before
            // months are reloaded, so a "no section" entry with id 0 or below still loads months.
            loadMonthBasedOnYearClassSection(yearId, classId, sectionId);

        }
        if (spinner.getId() == R.id.spnrMonth) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            long selectedId = keyValue.getKeyAsInteger();
            this.monthId = selectedId;
            // Subjects load in two cases. Case 1: year, class and month are positive, sectionId is
            // zero or below, and the section spinner shows "No section" (for example year 3, class
            // 5, section -1, month 2). Case 2: all four ids are positive. Any other combination
            // leaves the table empty.
            if ((yearId > 0 && classId > 0 && sectionId <= 0 && selectedId > 0 && spnrSection.getSelectedItem().toString().equals("No section")) || (yearId > 0 && classId > 0 && sectionId > 0 && monthId > 0)) {
                try {
                    loadSubjectListBasedOnYearClassSectionMonth(yearId, school.getSchId(), classId, sectionId, monthId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * outDatas is rebuilt from scratch on every call, so earlier checked rows never carry over.
     */
    private boolean isDataReady() throws JSONException {

        outDatas = new JSONArray();
        int counter = 0;

        // The checks run in order: class, then section, then month. Only the first one that fails
        // is reported, and its spinner is opened through performClick so the user can choose at
        // once.
        if (flag == R.string.input_monthly_clean_school && classId <= 0) {
            AppToast.show(getContext(), getString(R.string.select_class_msg), R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            spnrClass.performClick();
            return false;
        } else if (flag == R.string.input_monthly_clean_school && spnrSection.getSelectedItem().toString().equals("Select")) {
            AppToast.show(getContext(), getString(R.string.select_class_section_msg), R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            spnrSection.performClick();
            return false;
        } else if (flag == R.string.input_monthly_clean_school && spnrMonth.getSelectedItem().toString().equals("Select")) {
            AppToast.show(getContext(), getString(R.string.select_class_section_month_msg), R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            spnrMonth.performClick();
            return false;
        }

        if (dataTableLayout != null) {
            // Skip the heading row and collect the checked rows
            for (int i = 1; i < dataTableLayout.getChildCount(); i++) {
                View row = dataTableLayout.getChildAt(i);
                TableRow tableRow = (TableRow) row;

                CheckBox isSelected = row.findViewById(R.id.is_selected);

                JSONObject data = ((JSONObject) isSelected.getTag());
                if (isSelected.isChecked()) {

                    // The tag is the same JSONObject held in datas, so this put also changes that
                    // entry. Rows that are checked again get the value written again.
                    data.put("exists_csch_id", 0);

                    outDatas.put(data);

                    counter++;
                }
            }
        }
        // Exactly one checked row is accepted. With 0 checked rows, the no-selection dialog
        // appears, and with 2 or more, the too-many dialog appears. Both of those cases return
        // false.
        if (counter == 1) {
            return true;
        } else if (counter > 1) {
            showNotificationForMandatoryField(null, getString(R.string.select_many_student_msg));
        } else {
            showNotificationForMandatoryField(null, getString(R.string.select_no_student_msg));
        }
        return false;
    }

    /**
     * The checkbox parameter is not read. Every caller here passes null, and only the message
     * changes what is shown.
     */
    private void showNotificationForMandatoryField(CheckBox checkBox, String message) {
        HashMap<Integer,Object> buttonMap = new HashMap<>();
        buttonMap.put(1, R.string.common_ok);
        DialogView exitDialog = DialogView.getInstance().setProperties(getActivity(),
                R.string.system_message,
                message, Color.BLACK,
                R.drawable.information, buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
            public void onDialogButtonClick(View view) {
                switch (view.getId()) {
                    // The single OK button (key 1) matches only the default branch, so pressing it
                    // does nothing further.
                    default:
                        break;
                }
            }
        });
        exitDialog.show();
    }

}

/*
 * Shows the students of one past class, section and year, passed in through intent extras, as a
 * table with a selection box, marks, GPA, new roll and comment per row. It submits the selected
 * rows either as an enrollment into a class and section of the next year or as a left-out or
 * schooling-complete record. init loads the rows from the local database and builds the spinners,
 * and show inflates one row per JSON record; each row's widgets share that record through view
 * tags, so edits are written straight into it. Pressing save runs isDataReady, which validates the
 * checked rows and collects their records into outDatas, then asks for confirmation, then save
 * hands outDatas to a background service task. The flag field, read from the intent, picks which
 * of the three modes the screen runs in and is settled before show runs, since it decides whether
 * roll numbers can be edited.
 */
package org.ralnorix.app.android.digisis.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppToast;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.customview.DialogView;
import org.ralnorix.app.android.digisis.listener.OnDialogButtonClick;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentEnrollmentActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The last* values identify the class, section and year the students come from, taken from the
     * intent. The current* values are the target class and section, changed only by the spinner
     * listeners, and -1 means none chosen yet.
     */
    long lastClassId = -1, lastSectionId = -1, lastYearId = -1, currentYearId = -1, currentClassId = -1, currentSectionId = -1;
    long userId, agentId;
    String lastYearName = "", lastClassName = "", lastSectionName = "", currentYearName = "", currentClassName = "", currentSectionName = "";
    School school;
    AcademicYearInfo academicYearInfo;
    TableLayout enrollmentTableLayout;
    String name = "Student Enrollment/Completeness";
    /**
     * exams is filled by getLatestExamIdOnYearClassSection; classes and sections back the two
     * spinner adapters.
     */
    List<KeyValue> classes, exams, sections;
    /**
     * datas holds every record loaded for the table; outDatas is rebuilt by each isDataReady call
     * with only the checked, valid records and is what save sends.
     */
    JSONArray datas;
    JSONArray outDatas;
    long lastExamId = -1;
    TextView tvDate;
    Calendar calender = Calendar.getInstance();
    private Spinner spnrClass, spnrEnrollmentSection;
    private RadioButton rdoIsSchoolComplete, rdoYear;
    /**
     * A string resource id used as a mode switch: next_academic_year_enrollment, left_out or
     * schooling_complete. The intent's flag extra replaces this default.
     */
    int flag = R.string.next_academic_year_enrollment;
    /**
     * Sent to the service as 0 or 1; the flag switch in init sets them so that at most one of them
     * is 1.
     */
    private long isScHoolComplete = 0, isLateOut = 0;

    /**
     * Any exception escaping init shows an error toast and opens EnrollmentStatusListActivity;
     * this activity is not finished on that path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_student_enrollment);

        try{
            init();
        }catch (Exception e){
            AppToast.showError(this,"Any previous exam is not set for this academic year.");
            Intent intent = new Intent(this, EnrollmentStatusListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Order matters here: the extras must be read before the exam lookup and the enrollment query,
     * and both spinners must be found before the flag switch enables or disables them. A missing
     * school or running academic year closes the screen before anything else is set up.
     */
    void init() {
        enrollmentTableLayout = (TableLayout) findViewById(R.id.enrollmentTableLayout);
        spnrEnrollmentSection = (Spinner) findViewById(R.id.spnrCurrentSection);
        spnrClass = (Spinner) findViewById(R.id.spnrCurrentClass);
        enrollmentTableLayout.removeAllViews();
        // Application data is loaded before any DBManager call below.
        App.loadApplicationData(this);
        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = school == null ? null : App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());

        if (school == null || academicYearInfo == null) {
            finish();
            return;
        }
        ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this, name);
        ActivityUtils.hideInput(this);
        school = App.getInstance().getDBManager().getSchool();
        userId = App.getInstance().getAppSettings().getUserId();
        // userId and agentId come from app settings and are passed on to the save task.
        agentId = App.getInstance().getAppSettings().getAgent().getAgentId();

        // Bundle.getLong yields 0 and getString yields null for a missing key, so an absent extra
        // replaces the -1 and empty-string defaults.
        if (getIntent().getExtras() != null) {
            name = getIntent().getExtras().getString("name");
            lastClassId = getIntent().getExtras().getLong("last_class_id");
            lastSectionId = getIntent().getExtras().getLong("last_section_id");
            lastYearId = getIntent().getExtras().getLong("last_year_id");
            lastYearName = getIntent().getExtras().getString("last_year_name");

            currentYearId = getIntent().getExtras().getLong("current_year_id");
            currentYearName = getIntent().getExtras().getString("current_year_name");
            lastClassName = getIntent().getExtras().getString("last_class_name");
            lastSectionName = getIntent().getExtras().getString("last_section_name");
            flag = getIntent().getExtras().getInt("flag");
        }
        // Any exception from the lookup leaves lastExamId at -1 instead of escaping to onCreate.
        try {
            lastExamId = getLatestExamIdOnYearClassSection(lastYearId, school.getSchId(), lastClassId, lastSectionId);
        } catch (Exception e) {
            lastExamId = -1;
        }
        // At this point currentClassId and currentSectionId still hold -1, because only the
        // spinner listeners change them, so the query runs with no target class or section.
        datas = App.getInstance().getDBManager().getEnrollmentStatus(school.getSchId(), lastYearId, lastClassId, lastSectionId, currentYearId, currentClassId, currentSectionId, lastExamId);

        // With class "Six", a section id of 3 named "A" and year name "Y" this gives "Six [A], Y";
        // a section id of 0 or less drops the bracket.
        String lastInfo = lastClassName;
        if (lastSectionId > 0) lastInfo += " [" + lastSectionName + "]";
        lastInfo += ", " + lastYearName;

        ((TextView) findViewById(R.id.tv_last_info)).setText(lastInfo);
        classes = App.getInstance().getDBManager().getClassInfos(school.getSchId(), currentYearId);
        ArrayAdapter<KeyValue> classinfosAdapterForEnrollment = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, classes);
        spnrClass.setAdapter(classinfosAdapterForEnrollment);
        // Picking a class resets currentSectionId to -1 and reloads that class's sections. When
        // the list is null or empty, the section spinner keeps its previous adapter and
        // currentSectionId stays -1.
        spnrClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
                // The class key is read as an integer and widened to long, while the section key
                // below is read as a long.
                currentClassId = keyValue.getKeyAsInteger();
                currentClassName = keyValue.getValue();
                currentSectionId = -1;
                sections = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), currentClassId, currentYearId);
                if (sections != null && sections.size() > 0) {
                    ArrayAdapter<KeyValue> sectionAdapterForEnrollment = new ArrayAdapter<KeyValue>(StudentEnrollmentActivity.this, android.R.layout.simple_list_item_1, sections);

                    // The spinner is looked up again by the same id found at the start of init.
                    spnrEnrollmentSection = (Spinner) findViewById(R.id.spnrCurrentSection);
                    spnrEnrollmentSection.setAdapter(sectionAdapterForEnrollment);
                    spnrEnrollmentSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
                            currentSectionId = keyValue.getKeyAsLong();
                            currentSectionName = keyValue.getValue();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The year radio button is labelled with the target year name from the intent.
        rdoYear = (RadioButton) findViewById(R.id.rdoYear);
        rdoYear.setText(currentYearName);
        rdoIsSchoolComplete = (RadioButton) findViewById(R.id.rdoIsSchoolComplete);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);

        // In next-year mode the class and section spinners stay usable. In the two other modes
        // they are disabled, the radio button is labelled with the mode's own string through
        // setText(int), and exactly one of isScHoolComplete and isLateOut becomes 1.
        switch (flag) {

            case R.string.next_academic_year_enrollment:
                rdoYear.setChecked(true);
                rdoYear.setEnabled(true);
                rdoIsSchoolComplete.setEnabled(false);
                spnrClass.setSelection(0);
                spnrClass.setEnabled(true);
                spnrEnrollmentSection.setEnabled(true);
                rdoIsSchoolComplete.setChecked(false);
                isScHoolComplete = 0;
                isLateOut = 0;

                break;
            case R.string.left_out:
                rdoIsSchoolComplete.setText(flag);
                rdoIsSchoolComplete.setChecked(true);
                rdoIsSchoolComplete.setEnabled(true);
                rdoYear.setEnabled(false);
                spnrClass.setSelection(0);
                spnrClass.setEnabled(false);
                spnrEnrollmentSection.setEnabled(false);
                rdoYear.setChecked(false);
                isScHoolComplete = 0;
                isLateOut = 1;

                break;
            case R.string.schooling_complete:
                rdoIsSchoolComplete.setText(flag);
                rdoIsSchoolComplete.setChecked(true);
                rdoIsSchoolComplete.setEnabled(true);
                rdoYear.setEnabled(false);
                spnrClass.setSelection(0);
                spnrClass.setEnabled(false);
                spnrEnrollmentSection.setEnabled(false);
                rdoYear.setChecked(false);
                isScHoolComplete = 1;
                isLateOut = 0;
                break;
            default:
                break;
        }
        // An empty or null result builds no table and only shows a toast.
        if (datas != null && datas.length() > 0)
            show(datas);
        else AppToast.show(this, "All student of this class are already promoted.");

    }

    /**
     * Inflates a header row first, so data rows start at child index 1, which rollColumn and
     * isDataReady rely on. Each row's check box carries the row's JSON record as its tag, and the
     * three edit fields carry the check box as theirs, so any widget can reach the record.
     */
    private void show(JSONArray datas) {
        if (datas != null && datas.length() > 0) {
            TableRow tableRowHeading = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_enrollment_table_header, null);
            enrollmentTableLayout.addView(tableRowHeading);
            TextView tvNextRollHeading = (TextView) tableRowHeading.findViewById(R.id.tvNextRollHeading);

            for (int i = 0; i < datas.length(); i++) {
                try {
                    final JSONObject data = datas.getJSONObject(i);
                    // Each row inflates a fresh layout, so the widget lookups below are scoped to
                    // this row.
                    TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_enrollment, null);
                    final CheckBox isSelected = (CheckBox) tableRow.findViewById(R.id.is_selected);
                    isSelected.setTag(data);
                    ImageView imgView = (ImageView) tableRow.findViewById(R.id.imgStudent);
                    TextView tvLastRoll = (TextView) tableRow.findViewById(R.id.tvRoll);
                    TextView tvName = (TextView) tableRow.findViewById(R.id.tvStudentName);
                    final EditText etTotalMarkes = (EditText) tableRow.findViewById(R.id.etTotalMarks);
                    etTotalMarkes.setTag(isSelected);
                    final EditText etGPA = (EditText) tableRow.findViewById(R.id.etGPA);
                    etGPA.setTag(isSelected);
                    final EditText etCurrentRoll = (EditText) tableRow.findViewById(R.id.etNextRoll);
                    etCurrentRoll.setTag(isSelected);
                    // Unchecking asks for confirmation. OK clears the fields and the record's
                    // mark, gpa and roll, and sets is_edit to 0. Cancel checks the box again,
                    // which re-enters this listener and sets is_edit back to 1.
                    isSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // The record is read back from the tag; it is the same object set as
                            // the tag just above.
                            final JSONObject data = (JSONObject) isSelected.getTag();
                            if (!isChecked) {
                                HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
                                buttonMap.put(1, R.string.common_ok);
                                buttonMap.put(2, R.string.common_cancel);
                                DialogView exitDialog = DialogView.getInstance().setProperties(StudentEnrollmentActivity.this, R.string.system_message, getString(R.string.checkbox_deselect_warning), Color.BLACK, R.drawable.information, buttonMap);
                                exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
                                    @Override
                                    public void onDialogButtonClick(View view) {
                                        switch (view.getId()) {
                                            case 1:
                                                // Clearing the fields also fires any text watchers
                                                // on them, which write empty strings into the record
                                                // before the explicit sets below.
                                                etGPA.setText("");
                                                etTotalMarkes.setText("");
                                                etCurrentRoll.setText("");
                                                JsonUtils.set(data, "is_edit", "0");
                                                JsonUtils.set(data, "mark", "");
                                                JsonUtils.set(data, "gpa", "");
                                                JsonUtils.set(data, "roll", "");
                                                break;
                                            case 2:
                                                isSelected.setChecked(true);
                                                break;
                                        }
                                    }
                                });
                                exitDialog.show();
                            } else {
                                JsonUtils.set(data, "is_edit", "1");
                            }

                        }
                    });
                    // Comment taps go to onClick, which reads the record from this tag.
                    final TextView tvComment = (TextView) tableRow.findViewById(R.id.tvComment);
                    tvComment.setTag(data);
                    tvComment.setOnClickListener(this);
                    // The stored image path is relative to the app data directory. A missing file
                    // falls back to a default picture; an existing file is decoded through
                    // Utility.decodeImageFile.
                    String imgPath = App.getInstance().getAppDataDir() + JsonUtils.getString(data, "image_path");
                    if (imgPath != null && new File(imgPath).exists()) {
                        Bitmap bitmap = Utility.decodeImageFile(imgPath, 100);
                        imgView.setImageBitmap(bitmap);
                    } else
                        imgView.setImageResource(R.drawable.human);
                    tvLastRoll.setText(JsonUtils.getString(data, "last_roll_number"));
                    tvName.setText(JsonUtils.getString(data, "std_name") + "\n" + JsonUtils.getString(data, "std_code"));
                    // Text is set before the watchers are attached, so loading saved values does
                    // not write back into the record. The watcher constructors then check the box
                    // for any field that already has text, and through the listener above that
                    // sets is_edit to 1.
                    etTotalMarkes.setText(JsonUtils.getStringNullAllow(data, "mark"));
                    etGPA.setText(JsonUtils.getStringNullAllow(data, "gpa"));
                    etCurrentRoll.setText(JsonUtils.getStringNullAllow(data, "roll"));
                    tvComment.setText(JsonUtils.getStringNullAllow(data, "comment"));
                    etTotalMarkes.addTextChangedListener(new MyTextWatcher(etTotalMarkes));
                    etGPA.addTextChangedListener(new MyTextWatcher(etGPA));
                    // In left-out and schooling-complete modes the roll field is disabled and gets
                    // no watcher, so the record's roll is never updated from it.
                    if (isLateOut == 1 || isScHoolComplete == 1) {
                        etCurrentRoll.setEnabled(Boolean.FALSE);
                    } else {
                        etCurrentRoll.setEnabled(Boolean.TRUE);
                        etCurrentRoll.addTextChangedListener(new MyTextWatcher(etCurrentRoll));
                    }

                    // A record stored earlier with is_edit set to 1 starts checked.
                    if ("1".equals(JsonUtils.getStringNullAllow(data, "is_edit")))
                        isSelected.setChecked(true);

                    tableRow.setTag(data);
                    enrollmentTableLayout.addView(tableRow);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppToast.show(this, getString(R.string.msg_all_student_promoted));
        }

        rollColumn();
    }


    /**
     * Handles the cancel and save buttons and taps on any row's comment view, told apart by view
     * id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel goes through the same confirmation as the back key.
            case R.id.btnCancel:
                showCancelDilog();
                break;
            case R.id.btnSave:
                if (isDataReady()) {
                    HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
                    buttonMap.put(1, R.string.common_back);
                    buttonMap.put(2, R.string.common_confirm_and_submit);
                    String operation;

                    // The operation label compares class ids only in next-year mode. With last
                    // class 5 and chosen class 6 it is Promotion, 6 to 6 is Remaining, and 6 to 5
                    // is Demotion. Other modes use the flag's own string.
                    if (flag == R.string.next_academic_year_enrollment && (lastClassId == currentClassId)) {
                        operation = "Remaining";
                    } else if (flag == R.string.next_academic_year_enrollment && (lastClassId < currentClassId)) {
                        operation = "Promotion";
                    } else if (flag == R.string.next_academic_year_enrollment && (lastClassId > currentClassId)) {
                        operation = "Demotion";
                    } else operation = getResources().getString(flag);
                    // The template takes seven arguments in order: selected count, source class,
                    // source section suffix, the operation twice, target class and target section
                    // suffix.
                    StringBuilder msg = new StringBuilder();
                    msg.append(" <p style='font-size:20pt'>You've selected <b>%d</b> students of <b>%s %s</b> for <b>'%s'</b>. ");
                    msg.append(" Are you confirm for <b>'%s'</b> of the selected students in <b>%s %s</b>? ");
                    msg.append(" Tap <b>'Confirm and submit'</b> if selection is correct, or tap <b>'Back'</b> for any change.</p> ");
                    String massage = "";
                    // Left-out and schooling-complete have no target class, so the source class
                    // and section fill both places.
                    if (flag != R.string.schooling_complete && flag != R.string.left_out) {
                        massage = String.format(msg.toString(), outDatas.length(), lastClassName, lastSectionId > 0 ? " (" + lastSectionName + ")" : "", operation, operation, currentClassName, currentSectionId > 0 ? " (" + currentSectionName + ")" : "");
                    } else {
                        massage = String.format(msg.toString(), outDatas.length(), lastClassName, lastSectionId > 0 ? " (" + lastSectionName + ")" : "", operation, operation, lastClassName, lastSectionId > 0 ? " (" + lastSectionName + ")" : "");
                    }
                    // Only the button registered under key 2, Confirm and submit, calls save; Back
                    // triggers nothing further here.
                    DialogView dlog = DialogView.getInstance().setProperties(this, R.string.system_message, Html.fromHtml(massage), Color.BLACK, R.drawable.information, buttonMap);
                    dlog.setOnDialogButtonClick(new OnDialogButtonClick() {
                        @Override
                        public void onDialogButtonClick(View view) {
                            switch (view.getId()) {
                                case 2:
                                    save();
                                    break;
                                default:
                            }
                        }
                    });

                    dlog.show();

                }
                break;
            case R.id.tvComment:
                // A comment can be changed only on a row whose record has is_edit set to 1, that
                // is, a checked row.
                final JSONObject data = (JSONObject) v.getTag();
                if (!"1".equals(JsonUtils.getString(data, "is_edit")))
                    return;
                final TextView tvComment = (TextView) v;
                HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
                // Key 1 is OK and key 2 is Cancel; only key 1 stores the text.
                buttonMap.put(2, R.string.common_cancel);
                buttonMap.put(1, R.string.common_ok);
                DialogView dialog = DialogView.getInstance().setProperties(this, "Enrollment Comment", JsonUtils.getStringNullAllow(data, "comment"), Color.BLACK, R.drawable.information, buttonMap);

                dialog.setOnDialogButtonClick(new OnDialogButtonClick() {
                    @Override
                    public void onDialogButtonClick(View view) {
                        switch (view.getId()) {
                            case 1: //OK
                                // The typed text arrives as the tag of the pressed button view. It
                                // is stored in the record, and is_comment_edit is set to 1 to mark
                                // the change.
                                String txt = (String) view.getTag();
                                JsonUtils.set(data, "comment", txt);
                                JsonUtils.set(data, "is_comment_edit", "1");
                                tvComment.setText(txt);
                        }
                    }
                });
                dialog.showTextInputDialog();

                break;
            default:
                break;
        }
    }

    /**
     * Sends the target year, class and section, the two mode values and outDatas, which
     * isDataReady has just rebuilt. If the reply carries an ERROR_MSG entry, a generic save-error
     * dialog is shown and the screen stays open. Otherwise a success dialog is shown and the
     * activity finishes.
     */
    private void save() {
        ServiceTask tsk = new ServiceTask(this, ServiceType.SAVE_ENROLLMENTS, R.string.msg_saving_data, R.string.msg_please_wait);
        tsk.setParam(userId, agentId, currentYearId
                , school.getSchId(), currentClassId, currentSectionId, isScHoolComplete, outDatas, isLateOut);
        tsk.setCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Message msg) {
                boolean hasError = msg.getData().containsKey("ERROR_MSG");
                if (hasError) {
                    String ErrorMassage = (String) msg.getData().getSerializable("ERROR_MSG");
                    DialogView.getInstance().show(StudentEnrollmentActivity.this, getResources().getString(R.string.msg_save_error), R.drawable.error, Color.RED);
                } else {
                    DialogView.getInstance().show(StudentEnrollmentActivity.this, "Successfully saved ", R.drawable.information, Color.BLACK);
                    finish();
                }
            }
        });

        tsk.execute();
    }

    /**
     * Rebuilds outDatas and stops at the first problem, showing a message and returning false;
     * true means at least one checked row passed. The class and section checks, the roll checks
     * and duplicate detection apply only in next-year mode.
     */
    private boolean isDataReady() {
        // A fresh array on each call, so rows unchecked since the last attempt are not sent.
        outDatas = new JSONArray();
        int counter = 0;
        if (StudentEnrollmentActivity.this.flag == R.string.next_academic_year_enrollment && currentClassId <= 0) {
            AppToast.show(this, "Please select enrollment class  ", R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            spnrClass.performClick();
            return false;
        } else if (StudentEnrollmentActivity.this.flag == R.string.next_academic_year_enrollment && spnrEnrollmentSection.getSelectedItem().toString().equals("Select")) {
            AppToast.show(this, "Please select enrollment class section ", R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            spnrEnrollmentSection.performClick();
            return false;
        }


        // Roll numbers already taken in the target class and section. Each accepted row adds its
        // own roll, so two checked rows with the same roll are caught too. Example: with 4 taken,
        // a row entering 4 fails; if rows A and B both enter 7, A passes and adds 7, then B fails.
        Set<String> rollNumbers = App.getInstance().getDBManager().getRollNUmbers(school.getSchId(), currentYearId, currentClassId, currentSectionId);
        if (enrollmentTableLayout != null) {
            // row 0 is the header
            for (int i = 1; i < enrollmentTableLayout.getChildCount(); i++) {
                View row = enrollmentTableLayout.getChildAt(i);
                // Rows are read from the table, not from datas, so outDatas follows the table
                // order.
                CheckBox isSelected = (CheckBox) row.findViewById(R.id.is_selected);
                final JSONObject data = (JSONObject) isSelected.getTag();
                if (isSelected.isChecked()) {
                    final EditText etTotalMarkes = (EditText) row.findViewById(R.id.etTotalMarks);
                    final EditText etGPA = (EditText) row.findViewById(R.id.etGPA);
                    final EditText etCurrentRoll = (EditText) row.findViewById(R.id.etNextRoll);

                    // Earlier red highlights are cleared before the new checks run.
                    etTotalMarkes.setBackgroundColor(getResources().getColor(R.color.WHITE));
                    etGPA.setBackgroundColor(getResources().getColor(R.color.WHITE));
                    etCurrentRoll.setBackgroundColor(getResources().getColor(R.color.WHITE));


                    // Each message starts from the shared validation text and names the student
                    // and the missing field.
                    String message = getString(R.string.msg_validation_enrollemnt);

                    // Checks run in the order marks, GPA, roll, duplicate roll, so only the first
                    // problem of the first failing row is reported.
                    if (etTotalMarkes.getText().toString().length() < 1) {
                        message += "\nTotal marks of " + JsonUtils.getString(data, "std_name");
                        showNotificationForMandatoryField(etTotalMarkes, message);
                        return false;
                    } else if (etGPA.getText().toString().length() < 1) {
                        message += "\nGPA of " + JsonUtils.getString(data, "std_name");
                        showNotificationForMandatoryField(etGPA, message);
                        return false;
                    } else if (flag == R.string.next_academic_year_enrollment && Utility.parseInt(etCurrentRoll.getText().toString().trim()) < 1) {
                        message += "\nCurrent roll of " + JsonUtils.getString(data, "std_name");
                        showNotificationForMandatoryField(etCurrentRoll, message);
                        return false;
                    } else if (flag == R.string.next_academic_year_enrollment && rollNumbers.contains(Utility.parseInt(etCurrentRoll.getText().toString().trim()) + "")) {
                        message = "\nDuplicate roll number of " + JsonUtils.getString(data, "std_name");
                        showNotificationForMandatoryField(etCurrentRoll, message);
                        return false;
                    } else {
                        counter++;
                        rollNumbers.add(Utility.parseInt(etCurrentRoll.getText().toString().trim()) + "");
                        // The record itself is collected; it already holds the typed values
                        // written by the text watchers.
                        outDatas.put(data);
                    }
                }
            }
        }
        if (counter > 0)
            return true;
        else {
            showNotificationForMandatoryField(null, "No student selected");
            return false;
        }
    }


    /**
     * Pressing OK paints the offending field red and focuses it. A null field, as for the
     * no-selection message, only shows the message.
     */
    private void showNotificationForMandatoryField(final EditText editText, String message) {
        HashMap<Integer, Object> buttonMap = new HashMap<>();
        buttonMap.put(1, R.string.common_ok);
        DialogView exitDialog = DialogView.getInstance().setProperties(this, R.string.system_message, message, Color.BLACK, R.drawable.information, buttonMap);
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
                }
            }
        });
        exitDialog.show();
    }

    /**
     * Keeps a row's JSON record in step with one edit field, and the field's view id picks which
     * key (mark, gpa or roll) receives the text. It reaches the record through the field's tag,
     * the check box, and that box's tag, so show must set both tags before creating a watcher.
     * Non-blank text checks the box, both at construction and after each edit; blank text never
     * unchecks it.
     */
    class MyTextWatcher implements TextWatcher {
        private EditText view;

        public MyTextWatcher(EditText editText) {
            this.view = editText;
            String text = view.getText().toString();
            CheckBox ckBox = (CheckBox) view.getTag();
            JSONObject data = (JSONObject) ckBox.getTag();
            if (text.trim().length() > 0) {
                ckBox.setChecked(true);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = view.getText().toString();
            CheckBox ckBox = (CheckBox) view.getTag();
            JSONObject data = (JSONObject) ckBox.getTag();
            // Text is stored as typed, untrimmed; only the test that checks the box trims it.
            switch (view.getId()) {
                case R.id.etTotalMarks:
                    JsonUtils.set(data, "mark", text);
                    break;
                case R.id.etGPA:
                    JsonUtils.set(data, "gpa", text);
                    break;
                case R.id.etNextRoll:
                    JsonUtils.set(data, "roll", text);
                    break;

            }
            if (text.trim().length() > 0) {
                ckBox.setChecked(true);
            }
        }
    }

    /**
     * Yes, registered under key 1, finishes the activity; No leaves the screen as it is.
     */
    private void showCancelDilog() {
        HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
        buttonMap.put(2, R.string.common_no);
        buttonMap.put(1, R.string.common_yes);
        DialogView exitDialog = DialogView.getInstance().setProperties(this, R.string.system_message, R.string.form_close_confirmation, Color.BLACK, R.drawable.information, buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
            @Override
            public void onDialogButtonClick(View view) {
                switch (view.getId()) {
                    case 1:
                        finish();
                        break;
                }
            }
        });
        exitDialog.show();
    }

    /**
     * Back goes through the same confirmation instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        showCancelDilog();
    }

    /**
     * Makes the roll field of each data row visible, skipping the header at index 0.
     */
    private void rollColumn() {
        if (enrollmentTableLayout != null) {
            for (int i = 1; i < enrollmentTableLayout.getChildCount(); i++) {
                View row = enrollmentTableLayout.getChildAt(i);
                EditText etCurrentRoll = (EditText) row.findViewById(R.id.etNextRoll);
                etCurrentRoll.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the exam list in the exams field and returns the key of the entry at index 1, or 0
     * when the list is null or empty. Exceptions are left to the caller.
     */
    long getLatestExamIdOnYearClassSection(long yearId, long schoolId, long classId, long sectionId) {
        exams = App.getInstance().getDBManager().getExamInfos(yearId, schoolId, classId, sectionId, true);

        if (exams != null && exams.size() > 0) {
            return exams.get(1).getKeyAsLong();
        }
        return 0;
    }

    /**
     * Closes whatever dialog the shared DialogView instance holds before the activity is torn
     * down.
     */
    @Override
    protected void onDestroy() {
        DialogView.getInstance().closeDialog();
        super.onDestroy();
    }

}

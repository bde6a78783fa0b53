/*
 * Lets a user pick academic year, class, section, exam and subject from cascading spinners, shows
 * a table of the matching students with one editable field per mark type, and submits the checked
 * rows. Spinner selections in onItemSelected reload the lists below them from the local database.
 * Once all five choices are valid, onItemSelected builds the table through
 * loadStudentListBasedOnClassSectionExamSubject and showStudentListTableToInputMarks. Each student
 * row keeps its JSON object on the row checkbox's tag, and each mark field keeps that checkbox on
 * its own tag, so MyTextWatcher writes every valid edit straight into the student object. On save,
 * isDataReady gathers the checked rows' objects into outDatas, a confirm dialog follows, and
 * saveStudentwiseExammarks sends them through a ServiceTask.
 */
package org.ralnorix.app.android.digisis.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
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
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both buttons and the selection listener for all five spinners, so
 * onClick and onItemSelected tell their sources apart by view id.
 */
public class ExamMarksActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    TableLayout marksTableLayout;
    School school;
    AcademicYearInfo academicYearInfo;
    Spinner spnrAcademicYear, spnrClass, spnrSection, spnrExam, spnrSubject;
    Button btnSave, btnCancel;
    List<KeyValue> academicYears, classes, sections, exams, subjects;
    /**
     * Selected ids from the spinners. A value of -1 means nothing has been selected yet, and
     * isDataReady and onItemSelected treat any value at or below zero as not chosen.
     */
    long yearId = -1, classId = -1, sectionId = -1, examId = -1, subjectId = -1;
    /**
     * datas holds the student list last loaded for the table. outDatas is rebuilt by each
     * isDataReady call from the checked students' objects, and it is what saveStudentwiseExammarks
     * sends.
     */
    JSONArray datas, outDatas;
    /**
     * Both fields are overwritten for every row the table builder creates, so afterwards they
     * describe the last row. isDataReady reads editTextCount to know how many mark fields each row
     * has.
     */
    int editTextCount = 0;
    ArrayList<EditText> editTextArrayList = new ArrayList<>();
    /**
     * Every check in isDataReady requires flag to equal this string id, and nothing in this class
     * assigns it another value.
     */
    int flag = R.string.input_exam_marks;
    /**
     * Starts at 1 and is overwritten by the is_impactful value of each mark type that carries one,
     * so the last such mark type decides. A value of 0 shows the remarks column in the heading and
     * the rows, and makes validation copy remarks.
     */
    long isImapctful = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_marks);
        // The layout must be set before init looks up its views.
        init();
    }

    /**
     * Looks up the views and loads the school and its running academic year, closing the activity
     * when either is missing. Otherwise it fills the year spinner and calls each list loader once
     * with the still-unset ids of -1, attaching each spinner's selection listener after its
     * adapter.
     */
    void init() {
        marksTableLayout = (TableLayout)findViewById(R.id.marksTableLayout);
        spnrAcademicYear = (Spinner)findViewById(R.id.spnrAcademicYear);
        spnrClass = (Spinner)findViewById(R.id.spnrClass);
        spnrSection = (Spinner)findViewById(R.id.spnrSection);
        spnrExam = (Spinner)findViewById(R.id.spnrExam);
        spnrSubject = (Spinner)findViewById(R.id.spnrSubject);
        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnSave = (Button)findViewById(R.id.btnSave);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // App data is loaded before the database manager is asked for the school, and the running
        // academic year is only looked up when a school exists.
        App.loadApplicationData(this);
        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = school != null ? App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId()) : null;
        if (school == null || academicYearInfo == null) {
            // Without a school or a running year none of the spinners can be filled, so the screen
            // is closed at once.
            finish();
        }
        else {
            ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
            ActivityUtils.setActionBarTitle(this, getString(R.string.title_exam_marks));
            ActivityUtils.hideInput(this);

            academicYears = App.getInstance().getDBManager().getAcademicYears(school.getSchId());
            ArrayAdapter<KeyValue> academicYearsAdepter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, academicYears);
            spnrAcademicYear.setAdapter(academicYearsAdepter);
            spnrAcademicYear.setOnItemSelectedListener(this);
            // yearId is still -1 here, so the class, section, exam and subject queries run with
            // unset ids. What they return for -1 decides whether those spinners start with an
            // adapter.
            loadClassBasedOnYear(yearId);
            spnrClass.setOnItemSelectedListener(this);
            loadSectionBasedOnClass(yearId, classId);
            spnrSection.setOnItemSelectedListener(this);
            loadExamBasedOnClassSection(yearId, classId, sectionId);
            spnrExam.setOnItemSelectedListener(this);
            loadSubjectBasedOnClassSectionExam(yearId, school.getSchId(), classId, sectionId, examId, true);
            spnrSubject.setOnItemSelectedListener(this);
        }
    }

    /**
     * Each loader replaces its spinner's adapter only when the query returns at least one item. On
     * a null or empty result the spinner keeps whatever adapter it had before.
     */
    void loadClassBasedOnYear(long yearId) {
        classes = App.getInstance().getDBManager().getClassInfos(school.getSchId(), yearId);
        if (classes != null && classes.size() > 0) {
            ArrayAdapter<KeyValue> classAdapter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, classes);
            spnrClass.setAdapter(classAdapter);
        }
    }

    void loadSectionBasedOnClass(long yearId, long classId) {
        // The section query takes the school, class and year ids in that order.
        sections = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), classId, yearId);
        if (sections != null && sections.size() > 0) {
            ArrayAdapter<KeyValue> sectionAdapter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, sections);
            spnrSection.setAdapter(sectionAdapter);
        }
    }

    void loadExamBasedOnClassSection(long yearId, long classId, long sectionId) {
        // The exam query takes the year id first, and true as its last flag.
        exams = App.getInstance().getDBManager().getExamInfos(yearId, school.getSchId(), classId, sectionId, true);
        if (exams != null && exams.size() > 0) {
            ArrayAdapter<KeyValue> examAdapter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, exams);
            spnrExam.setAdapter(examAdapter);
        }
    }

    void loadSubjectBasedOnClassSectionExam(long yearId, long schoolId, long classId, long sectionId, long examId, boolean isHeld) {
        // The subject query takes the school id from the loaded school and passes true as its last
        // flag.
        subjects = App.getInstance().getDBManager().getSubjectnfos(yearId, school.getSchId(), classId, sectionId, examId, true);
        if (subjects != null && subjects.size() > 0) {
            ArrayAdapter<KeyValue> subjectinfosAdapterForMarks = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, subjects);
            spnrSubject.setAdapter(subjectinfosAdapterForMarks);
        }
    }
    /**
     * Builds the heading keys heading0 upward in column order, reads the subject's mark types,
     * loads the students and hands all three to the table builder. Example: with two mark types
     * the keys are roll, name, attendance, the two mark types and action, which is heading0 to
     * heading5.
     */
    void loadStudentListBasedOnClassSectionExamSubject(long yearId, long schoolId,long classId,long sectionId,long examId,long subjectId,boolean isHeld, boolean isAttended)throws JSONException{
        JSONObject dataTableHeading=new JSONObject();
        int counterForHeading=0;
        JSONArray  subjectMarkTypeInfos=App.getInstance().getDBManager().getSubjectMarkTypenfos(yearId,school.getSchId(),classId,sectionId,examId,subjectId,true);
        dataTableHeading.put("heading"+counterForHeading++,getString(R.string.col_text_roll));
        dataTableHeading.put("heading"+counterForHeading++,getString(R.string.col_text_std_name_code));
        dataTableHeading.put("heading"+counterForHeading++,getString(R.string.col_text_attendance_status));
        // A mark type whose fields fail to read is skipped and adds no heading. It is still in
        // subjectMarkTypeInfos, which the row builder uses for its column count.
        if (subjectMarkTypeInfos !=null && subjectMarkTypeInfos.length()>0){
            for (int i=0; i<subjectMarkTypeInfos.length();i++){
                try{
                    JSONObject dataMarkType=subjectMarkTypeInfos.getJSONObject(i);
                    // A mark type heading shows its name over its percentile in parentheses, for
                    // example Written on one line and (70) on the next. The percentile is also the
                    // upper limit that MyTextWatcher enforces.
                    dataTableHeading.put("heading"+counterForHeading++,JsonUtils.getString(dataMarkType,"mark_type_name")+"\n"+"("
                        +JsonUtils.getString(dataMarkType,"mark_percentile")+")");
                        if(dataMarkType.has("is_impactful")){
                            // Overwrites the shared isImapctful for each mark type that carries
                            // the key; the table builder reads it afterwards.
                            isImapctful =  Long.parseLong(JsonUtils.getString(dataMarkType,"is_impactful"));
                        }
                }
                catch (Exception e){
                    continue;
                }
            }
        }
        dataTableHeading.put("heading"+counterForHeading++,getString(R.string.col_text_action));
        JSONArray studentList=App.getInstance().getDBManager().getStudentListOnExam(yearId,school.getSchId(),classId,sectionId,examId,subjectId,true);
        // The student list is kept on the activity as well as passed on.
        this.datas =studentList; ///Set DataArray
        showStudentListTableToInputMarks(studentList, dataTableHeading, subjectMarkTypeInfos);
    }

    /**
     * Inflates one heading row and one row per student into marksTableLayout. Heading labels and
     * row fields come in fixed sets of ten mark-type slots, and only as many slots as the subject
     * has mark types are made visible. A failure inside one row is printed and that row is
     * skipped; any other failure shows its message in a toast.
     */
    private void showStudentListTableToInputMarks(JSONArray datas, JSONObject dataHeading, JSONArray subjectMarkTypeInfos) {
        try{
            if(datas!=null && datas.length()>0){
                TableRow llRowHeading= (TableRow)LayoutInflater.from(this).inflate(R.layout.row_exam_marks_heading,null);
                TextView tvRoll=(TextView)llRowHeading.findViewById(R.id.tvRoll);
                TextView tvStudentName=(TextView)llRowHeading.findViewById(R.id.tvStudentName);
                TextView tvExamAttendanceStatus=(TextView)llRowHeading.findViewById(R.id.tvExamAttendanceStatus);
                TextView tvColMarkType1=(TextView)llRowHeading.findViewById(R.id.tvColMarkType1);
                TextView tvColMarkType2=(TextView)llRowHeading.findViewById(R.id.tvColMarkType2);
                TextView tvColMarkType3=(TextView)llRowHeading.findViewById(R.id.tvColMarkType3);
                TextView tvColMarkType4=(TextView)llRowHeading.findViewById(R.id.tvColMarkType4);
                TextView tvColMarkType5=(TextView)llRowHeading.findViewById(R.id.tvColMarkType5);
                TextView tvColMarkType6=(TextView)llRowHeading.findViewById(R.id.tvColMarkType6);
                TextView tvColMarkType7=(TextView)llRowHeading.findViewById(R.id.tvColMarkType7);
                TextView tvColMarkType8=(TextView)llRowHeading.findViewById(R.id.tvColMarkType8);
                TextView tvColMarkType9=(TextView)llRowHeading.findViewById(R.id.tvColMarkType9);
                TextView tvColMarkType10=(TextView)llRowHeading.findViewById(R.id.tvColMarkType10);
                TextView tvRemarks2 = (TextView)llRowHeading.findViewById(R.id.tvRemarks);

                TextView tvAction=(TextView)llRowHeading.findViewById(R.id.tvAction);
                ArrayList<TextView> tableLayoutHeading= new ArrayList<TextView>();
                tableLayoutHeading.add(tvRoll);
                tableLayoutHeading.add(tvStudentName);
                tableLayoutHeading.add(tvExamAttendanceStatus);
                tableLayoutHeading.add(tvColMarkType1);
                tableLayoutHeading.add(tvColMarkType2);
                tableLayoutHeading.add(tvColMarkType3);
                tableLayoutHeading.add(tvColMarkType4);
                tableLayoutHeading.add(tvColMarkType5);
                tableLayoutHeading.add(tvColMarkType6);
                tableLayoutHeading.add(tvColMarkType7);
                tableLayoutHeading.add(tvColMarkType8);
                tableLayoutHeading.add(tvColMarkType9);
                tableLayoutHeading.add(tvColMarkType10);
                // The remarks label joins the list only when remarks are on. In that case it sits
                // before the action label and moves the action label's index up by one.
                if (this.isImapctful==0) {
                    tvRemarks2.setVisibility(View.VISIBLE);
                    tableLayoutHeading.add(tvRemarks2);
                }
                tableLayoutHeading.add(tvAction);

                // Runs to one less than the number of heading keys. With two mark types it sets
                // indexes 0 to 4, which are roll, name, attendance and the two mark-type labels;
                // the last key is not read by this loop.
                for(int col=0;col<dataHeading.length()-1;col++){
                    tableLayoutHeading.get(col).setVisibility(View.VISIBLE);
                    tableLayoutHeading.get(col).setText(dataHeading.getString("heading"+col));
                }
                // The heading becomes child 0 of the table, which is why isDataReady starts its
                // row loop at 1.
                marksTableLayout.addView(llRowHeading);

                for (int i = 0; i < datas.length(); i++) {
                    try{
                        JSONObject data=datas.getJSONObject(i);
                        LayoutInflater inflater=LayoutInflater.from(this);
                        TableRow llRowExamMarks=(TableRow) inflater.inflate(R.layout.row_exam_marks,null);

                        TextView tvRollValue=(TextView)llRowExamMarks.findViewById(R.id.tvRollValue);
                        tvRollValue.setVisibility(View.VISIBLE);
                        tvRollValue.setText(JsonUtils.getString(data,"roll_number"));

                        TextView tvStudentNameValue=(TextView)llRowExamMarks.findViewById(R.id.tvStudentNameValue);
                        tvStudentNameValue.setVisibility(View.VISIBLE);
                        tvStudentNameValue.setText(new StringBuilder().append(JsonUtils.getString(data,"std_name"))
                                .append("\n").append(JsonUtils.getString(data,"std_code")).toString());

                        TextView tvExamAttendanceStatusValue=(TextView)llRowExamMarks.findViewById(R.id.tvExamAttendanceStatusValue);
                        tvExamAttendanceStatusValue.setVisibility(View.VISIBLE);
                        tvExamAttendanceStatusValue.setTypeface(tvExamAttendanceStatusValue.getTypeface(), Typeface.BOLD_ITALIC);
                        String examAttendanceStatus=JsonUtils.getString(data,"exam_attendance_status");
                        LinearLayout checkBoxlLinearlayout=(LinearLayout)llRowExamMarks.findViewById(R.id.checkBoxlLinearlayout);
                        checkBoxlLinearlayout.setVisibility(View.VISIBLE);
                        CheckBox isSelected=(CheckBox)llRowExamMarks.findViewById(R.id.is_selected);
                        isSelected.setVisibility(View.VISIBLE);

                        //region Inizialize EditText
                        EditText etColMarkTypeValue1=(EditText)llRowExamMarks.findViewById(R.id.etColMarkTypeValue1);
                        EditText etColMarkTypeValue2=(EditText)llRowExamMarks.findViewById(R.id.etColMarkTypeValue2);
                        EditText etColMarkTypeValue3=(EditText)llRowExamMarks.findViewById(R.id.etColMarkTypeValue3);
                        EditText etColMarkTypeValue4=(EditText)llRowExamMarks.findViewById(R.id.etColMarkTypeValue4);
                        EditText etColMarkTypeValue5=(EditText)llRowExamMarks.findViewById(R.id.etColMarkTypeValue5);
                        EditText etColMarkTypeValue6=(EditText)llRowExamMarks.findViewById(R.id.etColMarkTypeValue6);
                        EditText etColMarkTypeValue7=(EditText)llRowExamMarks.findViewById(R.id.etColMarkTypeValue7);
                        EditText etColMarkTypeValue8=(EditText)llRowExamMarks.findViewById(R.id.etColMarkTypeValue8);
                        EditText etColMarkTypeValue9=(EditText)llRowExamMarks.findViewById(R.id.etColMarkTypeValue9);
                        EditText etColMarkTypeValue10=(EditText)llRowExamMarks.findViewById(R.id.etColMarkTypeValue10);
                        EditText etColRemarks=(EditText)llRowExamMarks.findViewById(R.id.etColRemarks);
                        //endregion
                        isSelected.setTag(data); // For set StudentDataObj

                        // Holds the ten mark fields in order, plus the remarks field when remarks
                        // are on. Index col thus matches mark type col, and the remarks field,
                        // when present, is the last entry.
                        final ArrayList<EditText> tableLayoutRowEditText= new ArrayList<EditText>();
                        tableLayoutRowEditText.add(etColMarkTypeValue1);
                        tableLayoutRowEditText.add(etColMarkTypeValue2);
                        tableLayoutRowEditText.add(etColMarkTypeValue3);
                        tableLayoutRowEditText.add(etColMarkTypeValue4);
                        tableLayoutRowEditText.add(etColMarkTypeValue5);
                        tableLayoutRowEditText.add(etColMarkTypeValue6);
                        tableLayoutRowEditText.add(etColMarkTypeValue7);
                        tableLayoutRowEditText.add(etColMarkTypeValue8);
                        tableLayoutRowEditText.add(etColMarkTypeValue9);
                        tableLayoutRowEditText.add(etColMarkTypeValue10);

                        if (this.isImapctful==0) {
                            etColRemarks.setVisibility(View.VISIBLE);
                            tableLayoutRowEditText.add(etColRemarks);
                        }

                        // Saved marks by slot, with a missing key read as an empty string, so the
                        // list always has ten entries.
                        final ArrayList<String> colMarkTypeList=new ArrayList<String>();
                        if (!data.has("col_mark_type_1")){colMarkTypeList.add("");}else { colMarkTypeList.add(JsonUtils.getStringNullAllow(data, "col_mark_type_1"));}
                        if (!data.has("col_mark_type_2")){colMarkTypeList.add("");}else { colMarkTypeList.add(JsonUtils.getStringNullAllow(data, "col_mark_type_2"));}
                        if (!data.has("col_mark_type_3")){colMarkTypeList.add("");}else { colMarkTypeList.add(JsonUtils.getStringNullAllow(data, "col_mark_type_3"));}
                        if (!data.has("col_mark_type_4")){colMarkTypeList.add("");}else { colMarkTypeList.add(JsonUtils.getStringNullAllow(data, "col_mark_type_4"));}
                        if (!data.has("col_mark_type_5")){colMarkTypeList.add("");}else { colMarkTypeList.add(JsonUtils.getStringNullAllow(data, "col_mark_type_5"));}
                        if (!data.has("col_mark_type_6")){colMarkTypeList.add("");}else { colMarkTypeList.add(JsonUtils.getStringNullAllow(data, "col_mark_type_6"));}
                        if (!data.has("col_mark_type_7")){colMarkTypeList.add("");}else { colMarkTypeList.add(JsonUtils.getStringNullAllow(data, "col_mark_type_7"));}
                        if (!data.has("col_mark_type_8")){colMarkTypeList.add("");}else { colMarkTypeList.add(JsonUtils.getStringNullAllow(data, "col_mark_type_8"));}
                        if (!data.has("col_mark_type_9")){colMarkTypeList.add("");}else { colMarkTypeList.add(JsonUtils.getStringNullAllow(data, "col_mark_type_9"));}
                        if (!data.has("col_mark_type_10")){colMarkTypeList.add("");}else { colMarkTypeList.add(JsonUtils.getStringNullAllow(data, "col_mark_type_10"));}

                        // For each mark-type column this makes the field visible, sets
                        // attendance-dependent state, fills in saved marks and ties the field to
                        // the row checkbox. The status label and checkbox state depend only on the
                        // student, so every pass sets them the same way.
                        for(int col=0;col<subjectMarkTypeInfos.length();col++){
                                tableLayoutRowEditText.get(col).setVisibility(View.VISIBLE);

                                // A student with no attendance status is shown as not held, with
                                // the label in a fixed color, and both the field and the checkbox
                                // are disabled.
                                if (examAttendanceStatus==null){
                                    tvExamAttendanceStatusValue.setTextColor(Color.parseColor("#FFCC00"));
                                    tvExamAttendanceStatusValue.setText("Not \nHeld");
                                    tableLayoutRowEditText.get(col).setEnabled(false);
                                    isSelected.setEnabled(false);
                                }
                                else if ((Integer.parseInt(examAttendanceStatus))==1){
                                    tvExamAttendanceStatusValue.setTextColor(Color.parseColor("#006600"));
                                    tvExamAttendanceStatusValue.setText("Present");
                                    tableLayoutRowEditText.get(col).setEnabled(true);
                                    isSelected.setEnabled(true);
                                }
                                else {
                                    tvExamAttendanceStatusValue.setTextColor(Color.RED);
                                    tvExamAttendanceStatusValue.setText("Absent");
                                    tableLayoutRowEditText.get(col).setEnabled(false);
                                    isSelected.setEnabled(false);
                                }

                            // A zero exists_exam_marks_info_id means no saved marks, so the field
                            // starts blank and the row unchecked. Otherwise the saved mark is
                            // shown and the row is checked, so an unedited row with saved marks is
                            // still submitted on save.
                            if(Integer.parseInt(JsonUtils.getString(data,"exists_exam_marks_info_id"))==0){
                                tableLayoutRowEditText.get(col).setText("");
                                // These setChecked calls happen before the checkbox listener is
                                // attached below, so they never open the deselect dialog.
                                isSelected.setChecked(false);
                            }
                            else {
                                isSelected.setChecked(true);
                                tableLayoutRowEditText.get(col).setText(colMarkTypeList.get(col).toString());
                            }
                            tableLayoutRowEditText.get(col).setTag(isSelected); // For Set CheckBox to Tag Value.
                            }

                        // The remarks field is given its saved remarks and linked to the checkbox,
                        // but it gets no text watcher, because isDataReady reads its text straight
                        // from the view.
                        if (this.isImapctful==0) {
                            tableLayoutRowEditText.get(tableLayoutRowEditText.size() - 1).setText(JsonUtils.getStringNullAllow(data, "remarks"));
                            tableLayoutRowEditText.get(tableLayoutRowEditText.size() - 1).setTag(isSelected); // For Set CheckBox to Remarks Obj Tag Value
                        }

                        // Only unchecking asks for confirmation. OK clears all ten mark fields,
                        // plus remarks when they are shown, and each cleared field with a watcher
                        // then writes an empty mark into the student object and is highlighted.
                        // Cancel checks the box again, which reaches this listener with isChecked
                        // true and so opens no second dialog.
                        isSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                if(!isChecked){
                                    HashMap<Integer,Object> buttonMap= new HashMap<>();
                                    buttonMap.put(1, R.string.common_ok);
                                    buttonMap.put(2, R.string.common_cancel);
                                    DialogView exitDialog = DialogView.getInstance().setProperties(ExamMarksActivity.this, R.string.system_message,getString(R.string.checkbox_deselect_warning), Color.BLACK, R.drawable.information, buttonMap);
                                    exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
                                        @Override
                                        public void onDialogButtonClick(View v) {
                                            switch (v.getId()){
                                                case 1:
                                                    // Clear the marks of the deselected student
                                                    etColMarkTypeValue1.setText("");
                                                    etColMarkTypeValue2.setText("");
                                                    etColMarkTypeValue3.setText("");
                                                    etColMarkTypeValue4.setText("");
                                                    etColMarkTypeValue5.setText("");
                                                    etColMarkTypeValue6.setText("");
                                                    etColMarkTypeValue7.setText("");
                                                    etColMarkTypeValue8.setText("");
                                                    etColMarkTypeValue9.setText("");
                                                    etColMarkTypeValue10.setText("");
                                                    if (isImapctful == 0) {
                                                        etColRemarks.setText("");
                                                    }
                                                        break;
                                                case 2:
                                                    isSelected.setChecked(true);
                                                        break;
                                            }
                                        }
                                    });
                                    exitDialog.show();
                                }
                            }});
                        // Watchers are attached only after the saved marks were filled in above,
                        // so that filling does not trigger validation or check any box. Each
                        // watcher gets its own column's mark-type object for the limit check.
                        for(int ed_c=0; ed_c<subjectMarkTypeInfos.length();ed_c++){
                            JSONObject markTypeJsonObj=subjectMarkTypeInfos.getJSONObject(ed_c);
                            tableLayoutRowEditText.get(ed_c).addTextChangedListener(new MyTextWatcher(tableLayoutRowEditText.get(ed_c),markTypeJsonObj));
                            tableLayoutRowEditText.get(ed_c).setTag(isSelected); // For Set CheckBox to Tag Value. Set CheckBox to EditText Tag Value. Due to fire auto_generated by setText()
                        }

                        // Each row also carries the student object on its tag, the same object its
                        // checkbox holds.
                        llRowExamMarks.setTag(data);
                        marksTableLayout.addView(llRowExamMarks);
                        marksTableLayout.setBackground(getResources().getDrawable(R.drawable.text_input_border));
                        // Overwritten for each row. Every row uses the same mark-type count, so
                        // the last value holds for all rows.
                        this.editTextCount=subjectMarkTypeInfos.length();
                        this.editTextArrayList=tableLayoutRowEditText;
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
            else{
                // A null or empty student list gives only a toast, and the table stays as the
                // spinner handler cleared it.
                AppToast.show(this, getString(R.string.no_student_found_msg));
            }
        }
        catch(Exception ex){
            AppToast.show(this, ex.getMessage());
        }
    }
    @Override
    public void onClick(View view) {
        // Cancel asks before closing. Save runs isDataReady first, which fills outDatas, and only
        // then shows the confirm dialog. Button 2, Confirm and submit, leads to the save, while
        // button 1 only closes the dialog.
        switch (view.getId()){
            case R.id.btnCancel:
                showCancelDilog();
                break;
            case R.id.btnSave:
                if (isDataReady(editTextCount, editTextArrayList)){
                    HashMap<Integer,Object> buttonMap=new HashMap<>();
                    buttonMap.put(1, R.string.common_back);
                    buttonMap.put(2, R.string.common_confirm_and_submit);
                    StringBuilder strMsg = new StringBuilder();
                    strMsg.append(getString(R.string.confirmation_saving_marks));
                    // The message goes through Html.fromHtml, so the b tags show the two button
                    // names in bold.
                    strMsg.append(" Tap <b>'Confirm and submit'</b> if selection is correct, or tap <b>'Back'</b> for any change.</p> ");
                    String massage = String.format(strMsg.toString());
                    DialogView dlog = DialogView.getInstance().setProperties(this, R.string.system_message, Html.fromHtml(massage), Color.BLACK, R.drawable.information, buttonMap);
                    dlog.setOnDialogButtonClick(new OnDialogButtonClick() {
                        @Override
                        public void onDialogButtonClick(View v) {
                            switch (v.getId()) {
                                case 2:
                                    saveStudentwiseExammarks();
                                    break;
                            }
                        }
                    });
                    dlog.show();
                }
                break;
        }
    }

    /**
     * Checks the spinner choices in the order year, class, section, exam, subject, and opens the
     * first one that is missing. It then walks every student row and collects the checked ones
     * into a fresh outDatas. A checked row with every mark field empty stops validation at once
     * with a dialog. The result is true only if at least one row is checked and none of the
     * checked rows is empty.
     */
    private boolean isDataReady(int editTextCountValue, ArrayList<EditText> etArrayList) {
        this.outDatas =new JSONArray(); //For validation JSONArray Put Data
        int countSelectedRow=0, etCountForValidation=0;
        if (flag==R.string.input_exam_marks && yearId<=0){
            AppToast.show(this, getString(R.string.select_year_msg), R.drawable.error, R.drawable.toast_red,Toast.LENGTH_SHORT);
            spnrAcademicYear.performClick();
            return false;
        }if (flag==R.string.input_exam_marks && classId<=0){
            AppToast.show(this, getString(R.string.select_class_msg), R.drawable.error, R.drawable.toast_red,Toast.LENGTH_SHORT);
            spnrClass.performClick();
            return false;
        }
        // The section is judged by the text shown rather than by its id, so a selection reading No
        // section passes this check.
        if (flag==R.string.input_exam_marks && spnrSection.getSelectedItem().toString().equals("Select")){
            AppToast.show(this, getString(R.string.select_class_section_msg), R.drawable.error, R.drawable.toast_red,Toast.LENGTH_SHORT);
            spnrSection.performClick();
            return false;
        }
        if (flag==R.string.input_exam_marks && examId<=0){
            AppToast.show(this, getString(R.string.select_exam_msg), R.drawable.error, R.drawable.toast_red,Toast.LENGTH_SHORT);
            spnrExam.performClick();
            return false;
        }
        if (flag==R.string.input_exam_marks && subjectId<=0){
            AppToast.show(this, getString(R.string.select_subject_msg), R.drawable.error, R.drawable.toast_red,Toast.LENGTH_SHORT);
            spnrSubject.performClick();
            return false;
        }
        if(marksTableLayout!=null){
            // Starts at 1 to skip the heading row at child 0. The checkbox tag gives the student
            // object that the watchers have kept up to date.
            for (int row_counter = 1; row_counter < marksTableLayout.getChildCount(); row_counter++) {
                View row=marksTableLayout.getChildAt(row_counter);
                TableRow tr=(TableRow) row;
                CheckBox isSelected=(CheckBox)tr.findViewById(R.id.is_selected);
                JSONObject data=(JSONObject)isSelected.getTag();
                String message = getString(R.string.marks_entry_validation_msg);
                if(isSelected.isChecked()){
                    countSelectedRow++;
                    etCountForValidation=0;
                    // Mark fields are taken as the row children at col+3 for col 1 to
                    // editTextCount. Example: with three mark types, children 4, 5 and 6 are reset
                    // to white and counted when not empty.
                    for (int col_counter=1; col_counter<=editTextCount; col_counter++) {
                        tr.getChildAt(col_counter + 3).setBackgroundColor(getResources().getColor(R.color.WHITE));
                        EditText etMarksValue=(EditText) tr.getChildAt(col_counter + 3);
                        if(etMarksValue.getText()==null || etMarksValue.getText().toString().isEmpty()){}
                        else{
                            etCountForValidation++;
                        }
                    }
                    // A checked row with no filled mark ends validation. The dialog's OK
                    // highlights and focuses child 4, the first mark field, and no later row is
                    // examined.
                    if(etCountForValidation==0){
                        message+=getString(R.string.text_subject_marks);
                        EditText etMarksValue = (EditText) tr.getChildAt(4);
                        showNotificationForMandatoryField(etMarksValue, message);
                        return false;
                    }
                    else {
                        // Remarks are copied from the view into the student object here because
                        // the remarks field has no watcher; the mark values were already written
                        // by the watchers.
                        if (this.isImapctful==0) {
                            EditText etRemarksValue = (EditText) tr.findViewById(R.id.etColRemarks);
                            JsonUtils.set(data, "remarks", etRemarksValue.getText().toString());
                        }
                        // Only checked rows with at least one mark reach outDatas. Unchecked rows
                        // are left out even when their fields hold text.
                        this.outDatas.put(data); //Add JsonObject to JsonArray
                    }
                }
            }
        }
        // When no row is checked at all, the message is shown with no field to highlight.
        if(countSelectedRow>0) return true;
        else showNotificationForMandatoryField(null,getString(R.string.select_no_student_msg));

        return false;
    }

    /**
     * Sends the year, school, class, exam and subject ids and outDatas through a ServiceTask of
     * type SAVE_EXAM_MARKS, showing a progress message. isDataReady must have run first, which the
     * Save handler ensures. An ERROR_MSG key in the result bundle shows a fixed error dialog and
     * keeps the screen open; otherwise a success dialog is shown and the activity finishes.
     */
    private void saveStudentwiseExammarks() {
            ServiceTask tsk = new ServiceTask(this, ServiceType.SAVE_EXAM_MARKS, R.string.msg_saving_data, R.string.msg_please_wait);
            tsk.setParam(yearId, school.getSchId(), classId, examId, subjectId, outDatas);
            tsk.setCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Message msg) {
                    if (msg.getData().containsKey("ERROR_MSG")) {
                        String errorMessage = (String) msg.getData().getSerializable("ERROR_MSG");
                        DialogView.getInstance().show(ExamMarksActivity.this, getResources().getString(R.string.msg_save_error), R.drawable.error, Color.RED);
                    }
                    else {
                        DialogView.getInstance().show(ExamMarksActivity.this, getString(R.string.save_success_msg), R.drawable.information, Color.BLACK);
                        finish();
                    }
                }
            });
            tsk.execute();

    }
    @Override
    public void onBackPressed() {
        // Back goes through the same yes/no dialog as the Cancel button instead of closing
        // directly.
        showCancelDilog();
    }

    /**
     * Shows the message in a one-button dialog, and only after OK is the given field highlighted
     * and focused. When the field is null, the dialog shows the message alone.
     */
    private void showNotificationForMandatoryField(final EditText editText, String message) {
        HashMap<Integer,Object> buttonMap= new HashMap<>();
        buttonMap.put(1, R.string.common_ok);
        DialogView exitDialog=DialogView.getInstance().setProperties(ExamMarksActivity.this,R.string.system_message,message,Color.BLACK,R.drawable.information,buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
            @Override
            public void onDialogButtonClick(View v) {
                switch (v.getId())
                {
                    case 1:
                        if(editText!=null) {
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

    /**
     * Highlights and focuses the field at once, with no dialog. The watchers use it for fields
     * left empty.
     */
    private void notEmptyValidation(EditText editText) {
        editText.setBackgroundColor(getResources().getColor(R.color.material_red_300));
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Button 1, Yes, finishes the activity; button 2, No, only closes the dialog.
     */
    private void showCancelDilog(){
        HashMap<Integer,Object> buttonMap= new HashMap<>();
        buttonMap.put(2, R.string.common_no);
        buttonMap.put(1, R.string.common_yes);
        DialogView exitDialog=DialogView.getInstance().setProperties(ExamMarksActivity.this,R.string.system_message,R.string.form_close_confirmation,Color.BLACK,R.drawable.information,buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
            @Override
            public void onDialogButtonClick(View v) {
                switch (v.getId())
                {
                    case 1:
                        finish();
                        break;
                    case 2:
                        break;
                }
            }
        });
        exitDialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {
        // Every spinner change first clears the table and its background, so marks from an earlier
        // choice never appear under a new one. Lists below the changed spinner are reloaded from
        // the current ids, and only the subject spinner builds the student table.
        Spinner spinner = (Spinner) adapterView;
        if(spinner.getId() == R.id.spnrAcademicYear ){

            marksTableLayout.setBackground(null);
            marksTableLayout.removeAllViews();

            KeyValue keyValue =(KeyValue)adapterView.getItemAtPosition(position);
            this.yearId = keyValue.getKeyAsInteger();
            // A year id at or below zero clears the table but reloads nothing below it. The lower
            // loaders use whatever class, section and exam ids are still held from earlier
            // selections.
            if(yearId>0){
                loadClassBasedOnYear(yearId);
                loadSectionBasedOnClass(yearId, classId);
                loadExamBasedOnClassSection(yearId, classId, sectionId);
                loadSubjectBasedOnClassSectionExam(yearId, school.getSchId(), classId, sectionId, examId, true);
            }
        }if(spinner.getId() == R.id.spnrClass){
            marksTableLayout.setBackground(null);
            marksTableLayout.removeAllViews();
            KeyValue classKeyValue =(KeyValue) adapterView.getItemAtPosition(position);
            long selectedClassId = classKeyValue.getKeyAsInteger();
            this.classId=selectedClassId;
            // As with the year, a class id of zero or less reloads nothing.
            if(classId>0){
                loadSectionBasedOnClass(yearId, selectedClassId);
                loadExamBasedOnClassSection(yearId, classId, sectionId);
            }
        }

        if(spinner.getId() == R.id.spnrSection){
            marksTableLayout.setBackground(null);
            marksTableLayout.removeAllViews();
            KeyValue sectionKeyValue =(KeyValue) adapterView.getItemAtPosition(position);
            long selectedSectionId = sectionKeyValue.getKeyAsInteger();
            this.sectionId=selectedSectionId;
            // The section is stored and the exams are reloaded without any check on the section
            // id.
            loadExamBasedOnClassSection(yearId, classId, selectedSectionId);
        }
        if(spinner.getId() == R.id.spnrExam){
            marksTableLayout.setBackground(null);
            marksTableLayout.removeAllViews();
            KeyValue keyValue =(KeyValue) adapterView.getItemAtPosition(position);
            this.examId = keyValue.getKeyAsInteger();
            // Subjects load only when year, class and exam are set, and the section is either a
            // real id or an unset id shown as No section. Example: year 3, class 5, section -1
            // showing No section and exam 9 loads subjects; the same values with the section
            // showing Select do not.
            if((yearId>0 && classId>0 && sectionId<=0 && spnrSection.getSelectedItem().toString().equals("No section") && examId>0) ||
                    (yearId>0 && classId>0 && sectionId>0 && examId>0)){
                loadSubjectBasedOnClassSectionExam(yearId, school.getSchId(), classId, sectionId, examId, true);
            }
        }
        if(spinner.getId() == R.id.spnrSubject){
            marksTableLayout.setBackground(null);
            marksTableLayout.removeAllViews();
            KeyValue keyValue =(KeyValue) adapterView.getItemAtPosition(position);
            this.subjectId = keyValue.getKeyAsInteger();
            // Uses the same rule as for exams, plus a subject id above zero, before building the
            // student table.
            if((yearId>0 && classId>0 && sectionId<=0 && spnrSection.getSelectedItem().toString().equals("No section") && examId>0 && subjectId>0) ||
                    (yearId>0 && classId>0 && sectionId>0 && examId>0 && subjectId>0)){
                try{
                    loadStudentListBasedOnClassSectionExamSubject(yearId, school.getSchId(), classId, sectionId, examId, subjectId, true, true);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still held by the DialogView singleton before the activity is torn
        // down.
        DialogView.getInstance().closeDialog();
        super.onDestroy();
    }

    /**
     * One watcher exists per visible mark field. It holds the field and that column's mark-type
     * object, and it finds the student object through the field's checkbox tag.
     */
    class MyTextWatcher implements TextWatcher {
        private EditText view;
        private JSONObject markTypeObj;
        public MyTextWatcher(EditText editText,JSONObject jsonObj) {
            view = editText;
            markTypeObj=jsonObj;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            String message="";
            String text = view.getText().toString();
            // A text that is no number yet, such as a lone ".", counts as an empty field.
            try {
                Float.parseFloat(text);
            } catch (NumberFormatException e) {
                text = "";
            }
            // Relies on each mark field's tag being its row checkbox and on the checkbox's tag
            // being the student object; the table builder sets both.
            CheckBox ckBox=(CheckBox)view.getTag();
            JSONObject data=(JSONObject)ckBox.getTag(); //Get StudentDataObj from CheckBox tag value
            int markPercentile=0;

            // A JSONException leaves the limit at 0, and then only a mark of 0 or less is
            // accepted.
            try { markPercentile=Integer.parseInt(markTypeObj.getString("mark_percentile"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The field's view id picks which key receives the value: field k writes
            // col_mark_type_k.
            switch (view.getId()){
                case R.id.etColMarkTypeValue1:
                    if (text.trim().length() > 0) {
                        // Accepts a mark up to and including the percentile. With a limit of 50,
                        // both 50 and 45.5 are stored and check the row, while 50.5 shows the
                        // dialog and clears the field. Clearing runs this watcher again with empty
                        // text, which empties the stored mark and highlights the field.
                        if (Float.parseFloat(text) <= markPercentile){
                            view.setBackgroundColor(Color.WHITE);
                            JsonUtils.set(data,"col_mark_type_1",text);
                            // Checking the box opens no dialog, because the checkbox listener only
                            // reacts to unchecking.
                            ckBox.setChecked(true);
                        }
                        else {
                            message = getString(R.string.marks_entry_validation2_msg);
                            showNotificationForMandatoryField(view, message);
                            view.setText("");
                        }
                    }
                    else{
                        // The empty field is highlighted and focused, and its mark is emptied in
                        // the student object.
                        JsonUtils.set(data,"col_mark_type_1","");
                        notEmptyValidation(view);
                    }
                    break;
                // Follows the same rules as the first field; the ten cases differ only in the key
                // they write.
                case R.id.etColMarkTypeValue2:
                    if (text.trim().length() > 0) {
                        if (Float.parseFloat(text) <= markPercentile){
                            view.setBackgroundColor(Color.WHITE);
                            JsonUtils.set(data,"col_mark_type_2",text);
                            ckBox.setChecked(true);
                        }
                        else {
                            message = getString(R.string.marks_entry_validation2_msg);
                            showNotificationForMandatoryField(view, message);
                            view.setText("");
                        }
                    }
                    else {
                        JsonUtils.set(data,"col_mark_type_2","");
                        notEmptyValidation(view);
                    }
                    break;
                // Third slot, written to col_mark_type_3 under the same limit check.
                case R.id.etColMarkTypeValue3:
                    if (text.trim().length() > 0) {
                        if (Float.parseFloat(text) <= markPercentile){
                            view.setBackgroundColor(Color.WHITE);
                            JsonUtils.set(data,"col_mark_type_3",text);
                            ckBox.setChecked(true);
                        }
                        else {
                            message = getString(R.string.marks_entry_validation2_msg);
                            showNotificationForMandatoryField(view, message);
                            view.setText("");
                        }
                    }
                    else {
                        JsonUtils.set(data,"col_mark_type_3","");
                        notEmptyValidation(view);
                    }
                    break;
                case R.id.etColMarkTypeValue4:
                    if (text.trim().length() > 0) {
                        if (Float.parseFloat(text) <= markPercentile){
                            view.setBackgroundColor(Color.WHITE);
                            JsonUtils.set(data,"col_mark_type_4",text);
                            ckBox.setChecked(true);
                        }
                        else {
                            message = getString(R.string.marks_entry_validation2_msg);
                            showNotificationForMandatoryField(view, message);
                            view.setText("");
                        }
                    }
                    else {
                        JsonUtils.set(data,"col_mark_type_4","");
                        notEmptyValidation(view);
                    }
                    break;
                case R.id.etColMarkTypeValue5:
                    if (text.trim().length() > 0) {
                        if (Float.parseFloat(text) <= markPercentile){
                            view.setBackgroundColor(Color.WHITE);
                            JsonUtils.set(data,"col_mark_type_5",text);
                            ckBox.setChecked(true);
                        }
                        else {
                            message = getString(R.string.marks_entry_validation2_msg);
                            showNotificationForMandatoryField(view, message);
                            view.setText("");
                        }
                    }
                    else {
                        JsonUtils.set(data,"col_mark_type_5","");
                        notEmptyValidation(view);
                    }
                    break;
                case R.id.etColMarkTypeValue6:
                    if (text.trim().length() > 0) {
                        if (Float.parseFloat(text) <= markPercentile){
                            view.setBackgroundColor(Color.WHITE);
                            JsonUtils.set(data,"col_mark_type_6",text);
                            ckBox.setChecked(true);
                        }
                        else {
                            message = getString(R.string.marks_entry_validation2_msg);
                            showNotificationForMandatoryField(view, message);
                            view.setText("");
                        }
                    }
                    else {
                        JsonUtils.set(data,"col_mark_type_6","");
                        notEmptyValidation(view);
                    }
                    break;
                case R.id.etColMarkTypeValue7:
                    if (text.trim().length() > 0) {
                        if (Float.parseFloat(text) <= markPercentile){
                            view.setBackgroundColor(Color.WHITE);
                            JsonUtils.set(data,"col_mark_type_7",text);
                            ckBox.setChecked(true);
                        }
                        else {
                            message = getString(R.string.marks_entry_validation2_msg);
                            showNotificationForMandatoryField(view, message);
                            view.setText("");
                        }
                    }
                    else {
                        JsonUtils.set(data,"col_mark_type_7","");
                        notEmptyValidation(view);
                    }
                    break;
                case R.id.etColMarkTypeValue8:
                    if (text.trim().length() > 0) {
                        if (Float.parseFloat(text) <= markPercentile){
                            view.setBackgroundColor(Color.WHITE);
                            JsonUtils.set(data,"col_mark_type_8",text);
                            ckBox.setChecked(true);
                        }
                        else {
                            message = getString(R.string.marks_entry_validation2_msg);
                            showNotificationForMandatoryField(view, message);
                            view.setText("");
                        }
                    }
                    else {
                        JsonUtils.set(data,"col_mark_type_8","");
                        notEmptyValidation(view);
                    }
                    break;
                case R.id.etColMarkTypeValue9:
                    if (text.trim().length() > 0) {
                        if (Float.parseFloat(text) <= markPercentile){
                            view.setBackgroundColor(Color.WHITE);
                            JsonUtils.set(data,"col_mark_type_9",text);
                            ckBox.setChecked(true);
                        }
                        else {
                            message = getString(R.string.marks_entry_validation2_msg);
                            showNotificationForMandatoryField(view, message);
                            view.setText("");
                        }
                    }
                    else {
                        JsonUtils.set(data,"col_mark_type_9","");
                        notEmptyValidation(view);
                    }
                    break;
                // Tenth slot, written to col_mark_type_10 under the same limit check.
                case R.id.etColMarkTypeValue10:
                    if (text.trim().length() > 0) {
                        if (Float.parseFloat(text) <= markPercentile){
                            view.setBackgroundColor(Color.WHITE);
                            JsonUtils.set(data,"col_mark_type_10",text);
                            ckBox.setChecked(true);
                        }
                        else {
                            message = getString(R.string.marks_entry_validation2_msg);
                            showNotificationForMandatoryField(view, message);
                            view.setText("");
                        }
                    }
                    else {
                        JsonUtils.set(data,"col_mark_type_10","");
                        notEmptyValidation(view);
                    }
                    break;
            }
        }
    }
}

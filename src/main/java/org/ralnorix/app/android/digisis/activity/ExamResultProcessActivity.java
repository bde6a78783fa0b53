/*
 * Screen for processing exam results. It fills three cascading spinners (academic year, class,
 * section) from the local database and lists the matching exams as table rows with their publish
 * date and processing state. It lets the user pick a publish date per exam, builds one pass/fail
 * result record per student, and submits them. Spinner selections store yearId, classId, sectionId
 * and ref, and later calls read these fields. A row's button first calls isDataReady, which fills
 * outDatas, then shows a confirmation dialog whose confirm button calls saveExamResult, which
 * sends that same outDatas.
 */
package org.ralnorix.app.android.digisis.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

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
import org.json.JSONObject;

public class ExamResultProcessActivity extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener {
    /**
     * The three spinners cascade: picking a year reloads classes, picking a class reloads sections
     * and exams, and picking a section reloads exams.
     */
    Spinner spnrAcademicYear, spnrClass, spnrSection;
    TableLayout examTableLayout;
    List<KeyValue> classes;
    List<KeyValue> sections;
    List<KeyValue> academicYears;
    School school;
    /**
     * The ids start at -1, meaning nothing has been picked yet; onItemSelected loads data only
     * once yearId and classId are positive.
     */
    private long yearId = -1;
    private long classId = -1;
    private long sectionId = -1;
    private String yearName = "";
    /**
     * Holds the ref object of the selected academic-year entry. The calendar button casts it to
     * AcademicYearInfo to bound the date picker.
     */
    Object ref;
    SimpleDateFormat DATE_FORMAT_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    JSONArray datas = null;
    JSONArray datasForResultProcess = null;
    /**
     * Filled by isDataReady with one result object per student and read later by saveExamResult,
     * so it always reflects the last row whose button passed the data check.
     */
    JSONArray outDatas = null;
    int flag = R.string.exam_result_process;
    /**
     * A single Calendar shared by every row's date picker, so a date picked in one row becomes the
     * starting date of the next picker opened in any row.
     */
    Calendar calender = Calendar.getInstance();
    AcademicYearInfo academicYearInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result_process);
        // All views, listeners and the spinner data are set up in init, after the layout exists so
        // findViewById can resolve the views.
        init();

    }

    /*
     * Init all object
     ***/
    void init() {
        examTableLayout = (TableLayout) findViewById(R.id.examTableLayout);
        spnrAcademicYear = (Spinner) findViewById(R.id.spnrAcademicYear);
        spnrClass = (Spinner) findViewById(R.id.spnrClass);
        spnrSection = (Spinner) findViewById(R.id.spnrSection);
        // Application data is loaded before the database reads below, which need the school and
        // the running academic year.
        App.loadApplicationData(this);
        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = school == null ? null : App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());
        // Without a school or a running academic year the screen closes. The return is needed
        // because finish() does not stop the rest of init from running.
        if (school == null || academicYearInfo == null) {
            finish();
            return;
        }
        ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this, "Result Process");
        ActivityUtils.hideInput(this);
        academicYears = App.getInstance().getDBManager().getAcademicYears(school.getSchId());
        ArrayAdapter<KeyValue> academicYearsAdepter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, academicYears);
        spnrAcademicYear.setAdapter(academicYearsAdepter);
        spnrAcademicYear.setOnItemSelectedListener(this);
        // Runs while yearId is still -1, before any year is chosen; the class spinner gets an
        // adapter only if that query returns entries.
        loadClassBasedOnAcademicYear(yearId);
        spnrClass.setOnItemSelectedListener(this);
        spnrSection.setOnItemSelectedListener(this);
    }

    /*
     * Load class information by academicYear id
     * @param yearId School academic year id
     * ***/
    void loadClassBasedOnAcademicYear(long yearId) {
        // Keeps the result in the classes field. When the list is null or empty, the spinner keeps
        // its previous adapter and entries.
        classes = App.getInstance().getDBManager().getClassInfos(school.getSchId(), yearId);
        if (classes != null && classes.size() > 0) {
            ArrayAdapter<KeyValue> classAdapter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, classes);
            spnrClass.setAdapter(classAdapter);
        }
    }


    /*
     *Load Section information by academicYear id and classId id
     * @param yearId School academic year id
     * @param classId current class id
     * ***/
    void loadSectionBasedOnAcademicYearClass(long yearId, long classId) {
        // Note the argument order: class id comes before year id in this call. An empty or null
        // result leaves the old section adapter in place.
        sections = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), classId, yearId);
        if (sections != null && sections.size() > 0) {
            ArrayAdapter<KeyValue> sectionAdapter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, sections);
            spnrSection.setAdapter(sectionAdapter);
        }

    }

    /*
     * Load Exam information by academicYear id and classId id,sectionId
     * @param yearId School academic year id
     * @param classId current class id
     * @param sectionId current section id
     **/
    void loadExamBasedOnAcademicYearClassSection(long yearId, long classId, long sectionId) {
        // Shows one table row per exam returned, or a toast when the query gives nothing.
        datas = App.getInstance().getDBManager().getExamForResultProcessing(yearId, school.getSchId(), classId, sectionId, -1, true);
        if (datas != null && datas.length() > 0) {
            showExamTableLayout(datas);
        } else {
            AppToast.show(this, getString(R.string.no_exam_found_msg));
        }
    }

    /*
     * Show and create table for exam result process information
     * @param datas JSONArray
     ***/
    public void showExamTableLayout(JSONArray datas) {
        if (datas != null && datas.length() > 0) {
            JSONObject data;
            /*******
             * Creating rows with exam info
             * ***/
            for (int i = 0; i < datas.length(); i++) {
                try {
                    data = datas.getJSONObject(i);
                    TableRow tableRow = (TableRow) LayoutInflater.from(this).inflate(R.layout.row_exam_result_process, null);
                    // These ids are final so the click listeners below can capture them; sectionId
                    // and yearId are read from the fields at click time instead.
                    final long examId = Long.parseLong(JsonUtils.getString(data, "exam_id"));
                    final long classId = Long.parseLong(JsonUtils.getString(data, "class_id"));
                    final long schId = Long.parseLong(JsonUtils.getString(data, "sch_id"));
                    TextView tvExamName = (TextView) tableRow.findViewById(R.id.tvExamNameValue);
                    tvExamName.setText(JsonUtils.getString(data, "exam_name"));
                    TextView tvMarksInputStatusValue = (TextView) tableRow.findViewById(R.id.tvMarksInputStatusValue);
                    final TextView tvPublishDateValue = (TextView) tableRow.findViewById(R.id.tvPublishDateValue);

                    // A missing publish date or the value "0" shows as empty text, which later
                    // blocks processing until a date is picked.
                    if (JsonUtils.getStringNullAllow(data, "publish_date") == null || JsonUtils.getStringNullAllow(data, "publish_date").equals("0")) {
                        tvPublishDateValue.setText("");
                    } else {
                        tvPublishDateValue.setText(JsonUtils.getStringNullAllow(data, "publish_date"));
                    }

                    TextView tvResultProcessStatusValue = (TextView) tableRow.findViewById(R.id.tvResultProcessStatusValue);
                    // The same null-or-"0" rule decides the status: red "not processed" text,
                    // otherwise green "processed" text.
                    if (JsonUtils.getStringNullAllow(data, "result_process_status") == null || JsonUtils.getStringNullAllow(data, "result_process_status").equals("0")) {
                        tvResultProcessStatusValue.setTextColor(Color.RED);
                        tvResultProcessStatusValue.setText(getString(R.string.exam_result_not_process_msg));

                    } else {
                        tvResultProcessStatusValue.setTextColor(Color.parseColor("#006600"));
                        tvResultProcessStatusValue.setText(getString(R.string.exam_result_process_msg));
                    }

                    TextView tvResultPublishStatusValue = (TextView) tableRow.findViewById(R.id.tvResultPublishStatusValue);

                    /*
                     * onClickListener for calender button
                     * ***/
                    final ImageButton btnCalender = (ImageButton) tableRow.findViewById(R.id.btnCalender);
                    btnCalender.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // DatePicker reports a zero-based month, the same convention
                                    // Calendar.set uses, so no adjustment is needed. The time is
                                    // set to midnight before formatting as yyyy-MM-dd.
                                    calender.set(year, monthOfYear, dayOfMonth, 0, 0);
                                    tvPublishDateValue.setText(DATE_FORMAT_YYYY_MM_DD.format(calender.getTime()));
                                }
                            };
                            // The picker opens at the shared calendar's current date, which is
                            // today until a date has been picked in any row.
                            int year = calender.get(Calendar.YEAR);
                            int month = calender.get(Calendar.MONTH);
                            int day = calender.get(Calendar.DAY_OF_MONTH);
                            DatePickerDialog dpd = new DatePickerDialog(ExamResultProcessActivity.this, dateSetListener, year, month, day);
                            // When the selected year entry carries a ref, the picker is limited to
                            // that year's start and end dates. If either date fails to parse, the
                            // exception is only printed; bounds set before the failure stay and
                            // the dialog still opens.
                            if (ref != null) {
                                academicYearInfo = (AcademicYearInfo) ref;
                                try {
                                    dpd.getDatePicker().setMinDate(Utility.getMillisecondFromDate(academicYearInfo.getStartTime(), DATE_FORMAT_YYYY_MM_DD));
                                    dpd.getDatePicker().setMaxDate(Utility.getMillisecondFromDate(academicYearInfo.getEndTime(), DATE_FORMAT_YYYY_MM_DD));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            dpd.show();
                        }
                    });
                    // onClickListener for resultProcess button
                    Button btnResultProcess = (Button) tableRow.findViewById(R.id.btnResultProcess);
                    btnResultProcess.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty publish date stops the action with a toast; a date must be
                            // picked first.
                            if (tvPublishDateValue.getText().equals("") || tvPublishDateValue.getText().toString() == null) {
                                String text = getString(R.string.select_publish_date);
                                AppToast.show(ExamResultProcessActivity.this, text);
                            } else {
                                /*****
                                 * data checking before confirmation.
                                 ******/
                                if (isDataReady(yearId, schId, classId, sectionId, examId, tvPublishDateValue.getText().toString())) {
                                    /*- Confirmation dialog
                                     ***/
                                    HashMap<Integer, Object> buttonMap = new HashMap<>();
                                    // The keys are the ids of the dialog's buttons: 1 is Back and
                                    // 2 is Confirm; only id 2 is acted on below.
                                    buttonMap.put(1, R.string.common_back);
                                    buttonMap.put(2, R.string.common_confirm_and_submit);
                                    StringBuilder msg = new StringBuilder();
                                    msg.append(getString(R.string.confirmation_process_result));
                                    msg.append(" Tap <b>'Confirm and submit'</b> if selection is correct, " +
                                            "or tap <b>'Back'</b> for any change.</p> ");
                                    // String.format with no arguments leaves the text as it is
                                    // unless it contains format specifiers. The result is rendered
                                    // as HTML so the button names appear in bold.
                                    String massage = String.format(msg.toString());
                                    final DialogView dlog = DialogView.getInstance().setProperties(
                                            ExamResultProcessActivity.this,
                                            R.string.system_message,
                                            Html.fromHtml(massage),
                                            Color.BLACK,
                                            R.drawable.information,
                                            buttonMap);
                                    dlog.setOnDialogButtonClick(new OnDialogButtonClick() {
                                        @Override
                                        public void onDialogButtonClick(View view) {
                                            if (view.getId() == 2) {
                                                saveExamResult();
                                            }

                                        }
                                    });
                                    dlog.show();
                                }

                            }
                        }
                    });
                    // The row keeps its source JSON object as a tag.
                    tableRow.setTag(data);
                    /***
                     * Add rows with ExamResult processing table
                     * */
                    examTableLayout.addView(tableRow);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppToast.show(this, getString(R.string.no_exam_found_msg));
        }
    }

    /*****
     * Spinner's Item selection Listener
     *
     * ***/
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every selection clears the exam table first, so rows are only rebuilt by the exam loads
        // below.
        examTableLayout.removeAllViews();
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.spnrAcademicYear) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            // The key is read as an integer and widened to long; a key of zero or less is treated
            // as "no year" and leaves the class list unchanged.
            yearId = keyValue.getKeyAsInteger();
            yearName = keyValue.getValue();
            ref = keyValue.getRef();
            if (yearId > 0) {
                loadClassBasedOnAcademicYear(yearId);
            }
        }
        if (spinner.getId() == R.id.spnrClass) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            classId = keyValue.getKeyAsInteger();
            if (yearId > 0 && classId > 0) {
                loadSectionBasedOnAcademicYearClass(yearId, classId);
                // Exams are loaded with whatever sectionId was stored by an earlier section
                // selection, or -1 if none has been made yet.
                loadExamBasedOnAcademicYearClassSection(yearId, classId, sectionId);
            }
        }

        if (spinner.getId() == R.id.spnrSection) {
            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
            sectionId = keyValue.getKeyAsInteger();
            // A non-positive section id ("Select", or "No section" for a class without sections)
            // loads the exams for the whole class.
            if (yearId > 0 && classId > 0) {
                loadExamBasedOnAcademicYearClassSection(yearId, classId, sectionId);
            }

        }

    }

    /**
     * Nothing is done when a selection is cleared; the stored ids keep their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Builds one result record per student from the subject-wise marks and
     * stores them in outDatas.
     *
     * @return false if no student list or subject could be loaded, or the rows could not be read;
     * true otherwise
     * ***/
    boolean isDataReady(long yearId, long schId, long classId, long sectionId, long examId, String publishDate) {
        // outDatas is replaced on every call, so a failed call leaves an empty or partly filled
        // array rather than the previous results.
        outDatas = new JSONArray();
        List<KeyValue> subjects = App.getInstance().getDBManager().getSubjectnfos(yearId, schId, classId, -1, examId, true);
        datasForResultProcess = new JSONArray();
        // The student list is expected to hold one row per student per subject, grouped by
        // student. The loop below relies on this grouping.
        datasForResultProcess = App.getInstance().getDBManager().getStudentListToPrepareExamResult(yearId, schId, classId, sectionId, examId, -1, true);
        // A null student list, or an exam without subjects, stops processing and no confirmation
        // appears. An empty list still returns true, with outDatas left empty.
        if (datasForResultProcess == null || subjects.size() < 2) {
            return false;
        } else {
            try {
                /***
                 * Checking marks validation
                 *   a subject without marks or with grade point 0.0 makes the student fail (F),
                 *   otherwise the student passes (P).
                 * ****/
                String singleSubjectTotalMarks;
                String singleSubjectGradeId;
                JSONObject resultDataObject;
                float totalMarks , sumOfGradePoint, singleSubjectGradePoint;

                int failCount;
                int m = 0; //loop counter for student
                int n = 0;//loop counter for subject
                // The number of rows per student is the subject list size minus one; for example,
                // a list of 4 entries makes each student span 3 consecutive rows.
                int totalSubjectCount = subjects.size() - 1;

                /**
                 * each student occupies totalSubjectCount consecutive rows
                 * ***/
                for (m = 0; m < datasForResultProcess.length(); m = m + totalSubjectCount) {
                    resultDataObject = new JSONObject();
                    // Totals and the fail count are reset per student so one student's subjects
                    // never leak into the next.
                    totalMarks = sumOfGradePoint = singleSubjectGradePoint= 0.0f;
                    failCount = 0;

                    /**
                     * accumulate marks and grade points over the student's subjects
                     * ****/
                    for (n = m; n < (m + totalSubjectCount); n++) {
                        // The identifying fields are rewritten from every row of the student; the
                        // object ends up with the values of the student's last row.
                        resultDataObject.put("std_id", JsonUtils.getString(datasForResultProcess.getJSONObject(n), "std_id"));
                        resultDataObject.put("exam_id", JsonUtils.getString(datasForResultProcess.getJSONObject(n), "exam_id"));
                        resultDataObject.put("class_id", JsonUtils.getString(datasForResultProcess.getJSONObject(n), "class_id"));
                        resultDataObject.put("sch_id", JsonUtils.getString(datasForResultProcess.getJSONObject(n), "sch_id"));
                        resultDataObject.put("year_id", JsonUtils.getString(datasForResultProcess.getJSONObject(n), "year_id"));
                        resultDataObject.put("exists_exam_result_id", JsonUtils.getString(datasForResultProcess.getJSONObject(n), "exists_exam_result_id"));
                        // The chosen publish date is stored only when the row's exam_id matches
                        // the exam being processed; otherwise an empty date is stored.
                        if (examId == Integer.parseInt(JsonUtils.getString(datasForResultProcess.getJSONObject(n), "exam_id"))) {
                            resultDataObject.put("publish_date", publishDate);
                        } else {
                            resultDataObject.put("publish_date", "");
                        }
                        singleSubjectTotalMarks = JsonUtils.getStringNullAllow(datasForResultProcess.getJSONObject(n), "total_marks");
                        singleSubjectGradeId = JsonUtils.getStringNullAllow(datasForResultProcess.getJSONObject(n), "grade_id");
                        // Blank or missing total marks count as a failed subject and add nothing
                        // to the totals.
                        if (singleSubjectTotalMarks == null || singleSubjectTotalMarks.equals("")) {
                            failCount++;

                        } else {
                            //grading point for single subject by grade id.
                            singleSubjectGradePoint = App.getInstance().getDBManager().getGradeInfoBasedOnGradeId(Integer.parseInt(singleSubjectGradeId)).get(0).getGradePoint();
                            // A grade point of 0 also counts as a fail, and that subject's marks
                            // are left out of totalMarks.
                            if (singleSubjectGradePoint == 0) {
                                failCount++;
                            } else {
                                totalMarks = totalMarks + Float.parseFloat(JsonUtils.getStringNullAllow(datasForResultProcess.getJSONObject(n), "total_marks"));
                                sumOfGradePoint += singleSubjectGradePoint;
                            }

                        }

                        // The result fields are recomputed after every subject row, so the values
                        // left after the student's last row are the ones kept. Any failed subject
                        // sets grade F, sum 0, GPA "0.0" and the grade id found for grade point 0.
                        if (failCount > 0) {
                            sumOfGradePoint = 0;
                            resultDataObject.put("obtained_grade", "F");
                            resultDataObject.put("sum_of_grade_point", sumOfGradePoint);
                            resultDataObject.put("grade_id", App.getInstance().getDBManager().getGradeInfoBasedOnGradePoint(sumOfGradePoint).get(0).getGradeId());
                            resultDataObject.put("gpa", "0.0");

                        } else {
                            resultDataObject.put("obtained_grade", "P");
                            resultDataObject.put("sum_of_grade_point", sumOfGradePoint);
                            // Worked example with 3 subjects: grade points 4.0, 3.5 and 5.0 and
                            // marks 80, 70 and 90 give sum 12.5, GPA 12.5 / 3 ≈ 4.17, total_marks
                            // 240 and grade P. The grade id is looked up from the GPA.
                            final float gpa = sumOfGradePoint / totalSubjectCount;
                            resultDataObject.put("gpa", gpa);
                            resultDataObject.put("grade_id", App.getInstance().getDBManager().getGradeInfoBasedOnGradePoint(gpa).get(0).getGradeId());

                        }
                        // On a fail, total_marks still holds the sum of the passed subjects' marks
                        // only.
                        resultDataObject.put("total_marks", totalMarks);

                    }
                    outDatas.put(resultDataObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    void saveExamResult() {
        // Sends the outDatas built by the last successful isDataReady call. The two string
        // resources are shown as the progress text while the task runs.
        final ServiceTask task = new ServiceTask(this, ServiceType.SAVE_EXAM_RESULT, R.string.msg_saving_data, R.string.msg_please_wait);
        task.setParam(outDatas);
        task.setCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Message msg) {
                // Any ERROR_MSG key in the reply shows the generic save-error dialog; the screen
                // stays open so the user can retry.
                if (msg.getData().containsKey("ERROR_MSG")) {
                    String errorMessage = (String) msg.getData().getSerializable("ERROR_MSG");
                    DialogView.getInstance().show(ExamResultProcessActivity.this,
                            getResources().getString(R.string.msg_save_error)
                            , R.drawable.error, Color.RED);
                } else {
                    // On success, a confirmation dialog is shown and the activity is finished
                    // straight away.
                    DialogView.getInstance().show(ExamResultProcessActivity.this, "Successfully saved ", R.drawable.information, Color.BLACK);
                    finish();
                }

            }
        });
        task.execute();
    }
    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing at once. If building the dialog throws,
        // the screen simply closes.
        try {
            showCancelDilog();
        } catch (Exception ex) {
            finish();
        }
    }




    /**
     * Shows a one-button message; pressing OK marks the given field red and moves focus to it, or
     * does nothing more when the field is null.
     */
    private void showNotificationForMandatoryField(final EditText editText, String message) {
        HashMap<Integer, Object> buttonMap = new HashMap<>();
        buttonMap.put(1, R.string.common_ok);

        final DialogView exitDialog = DialogView.getInstance().setProperties(this, R.string.system_message, message, Color.BLACK,
                R.drawable.information, buttonMap);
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

    private void showCancelDilog() {
        HashMap<Integer, Object> buttonMap = new HashMap<>();
        // Button id 1 is Yes and closes the screen; id 2 (No) has no case, so the dialog just
        // closes and the screen stays.
        buttonMap.put(2, R.string.common_no);
        buttonMap.put(1, R.string.common_yes);
        final DialogView exitDialog = DialogView.getInstance().setProperties(this, R.string.system_message, R.string.form_close_confirmation, Color.BLACK,
                R.drawable.information, buttonMap);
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

    @Override
    protected void onDestroy() {
        // The shared DialogView instance's dialog is closed before the activity is destroyed, so
        // it is not left attached to a finished activity.
        DialogView.getInstance().closeDialog();
        super.onDestroy();
    }

}

/*
 * Shows the students of the running academic year for a chosen class and section, filtered by a
 * search name and a type picked with a radio button. It also opens the admission screen for a new
 * student or for a tapped one. onCreate loads the school and its running year and fills the class
 * spinner, and each class selection rebuilds the section spinner. Class, section, radio, search
 * button and onResume all lead into showList. showList sends a GET_STUDENT_BASIC_INFOS ServiceTask
 * and on success replaces the students field and the list adapter together, so onItemClick's
 * positions index the same list the rows came from.
 */
package org.ralnorix.app.android.digisis.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.adapter.StudentListAdapter;
import org.ralnorix.app.android.digisis.customview.DialogView;
import org.ralnorix.app.android.digisis.listener.OnDialogButtonClick;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.ralnorix.app.android.digisis.utility.SystemUtility;

public class StudentListActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Key of the chosen class; it is -1 until the class spinner reports a selection, and showList
     * treats any value of 0 or less as no class.
     */
    long classId = -1;
    /**
     * Key of the chosen section; it is reset to -1 each time the class changes, so a section of
     * the previous class is not sent with the new class.
     */
    long sectionId = -1;
    School school;
    AcademicYearInfo academicYearInfo;
    ListView listView;
    ImageButton btnNew, btnSearch;
    /**
     * Rows of the last successful request; replaced together with listAdapter so that list
     * positions match this list.
     */
    ArrayList<StudentBasicInfo> students;
    StudentListAdapter listAdapter;
    RadioGroup rdoType;
    EditText eTxtSearch;
    List<KeyValue> classes;
    List<KeyValue> sections;
    private Spinner spnrClass, spnrEnrollmentSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_student_list);

        // Application data is loaded before any DBManager query below.
        App.loadApplicationData(this);

        school = App.getInstance().getDBManager().getSchool();
        // The running year is looked up only when a school exists, so the check below covers both
        // a missing school and a missing running year.
        academicYearInfo = school == null ? null : App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());
        if (school == null || academicYearInfo == null) {
            finish();
            // Returning stops the rest of setup, so no views are bound and no listeners are
            // attached on a finished activity.
            return;
        }

        TextView tvYear = (TextView) findViewById(R.id.tvYear);
        tvYear.setText("Academic Year: " + academicYearInfo.getYearName());

        // Classes are limited to this school and the running year; their keys become classId.
        classes = App.getInstance().getDBManager().getClassInfos(school.getSchId(), academicYearInfo.getYearId());

        ArrayAdapter<KeyValue> classinfosAdapter = new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, classes);
        spnrClass = (Spinner) findViewById(R.id.spnrClass);
        spnrClass.setAdapter(classinfosAdapter);
        spnrClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
                classId = keyValue.getKeyAsInteger();
                // A new class clears the section until the rebuilt section spinner reports its own
                // selection.
                sectionId = -1;

                sections = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), classId, academicYearInfo.getYearId());
                // When the class has no sections the section spinner is not re-bound here and
                // keeps whatever adapter it had before.
                if (sections != null && sections.size() > 0) {
                    ArrayAdapter<KeyValue> sectionAdapterForEnrollment = new ArrayAdapter<KeyValue>(StudentListActivity.this, android.R.layout.simple_list_item_1, sections);
                    spnrEnrollmentSection = (Spinner) findViewById(R.id.spnrEnrollmentSection);
                    spnrEnrollmentSection.setAdapter(sectionAdapterForEnrollment);
                    spnrEnrollmentSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            KeyValue sectionKeyValue = (KeyValue) parent.getItemAtPosition(position);
                            // Section keys are read with getKeyAsLong while class keys use
                            // getKeyAsInteger; both end up in long fields.
                            sectionId = sectionKeyValue.getKeyAsLong();

                            // Reloads now that both the class and the section are set.
                            showList();

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }

                    });
                }

                // Runs right after the class changes, so a request can go out with sectionId -1
                // before the section spinner reports a selection and triggers a second load.
                showList();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        btnNew = (ImageButton) findViewById(R.id.btnNew);
        btnNew.setOnClickListener(this);

        btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        rdoType = (RadioGroup) findViewById(R.id.rdoType);
        rdoType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing the type radio reloads at once, without the search button.
                showList();
            }
        });
        eTxtSearch = (EditText) findViewById(R.id.eTxtSearch);

        // Action bar colour, title and hidden keyboard are applied only after all views have been
        // looked up.
        ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this, getString(R.string.title_student_list));
        ActivityUtils.hideInput(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RadioButton rdo = (RadioButton) findViewById(rdoType.getCheckedRadioButtonId());
        // When automatic date and time is off, the system date/time settings screen is opened; the
        // list is still requested below.
        if (!SystemUtility.isAutoTimeEnabled(StudentListActivity.this)) {
            SystemUtility.openDateTimeSettingsActivity(StudentListActivity.this);
        }

        // Requests the list again on every resume, including when the admission screen closes and
        // this screen returns.
        showList();
    }

    /**
     * Picks one of three outcomes from classId, sectionId and the section spinner text. With
     * classId 5 and sectionId 12 it takes the first branch, as it does with classId 5, sectionId
     * -1 and the spinner showing "No section". With classId 5, sectionId -1 and any other spinner
     * text it takes the second branch, and with classId -1 it clears the list. Both request
     * branches send the same parameters, with sectionId as it stands.
     */
    private void showList() {
        if ((classId > 0 && sectionId <= 0 && spnrEnrollmentSection.getSelectedItem().toString().equals("No section")) || (classId > 0 && sectionId > 0)) {
            RadioButton rdo = (RadioButton) findViewById(rdoType.getCheckedRadioButtonId());
            String name = eTxtSearch.getText().toString().trim();
            // The checked radio button's tag, not its label, is the type value sent to the
            // service.
            String type = rdo.getTag().toString().trim();

            ServiceTask tsk = new ServiceTask(this, ServiceType.GET_STUDENT_BASIC_INFOS, R.string.retrieving_data, R.string.msg_please_wait);
            // Parameter order: year id, school id, class id, section id, trimmed search name, type
            // tag.
            tsk.setParam(academicYearInfo.getYearId(), school.getSchId(), classId, sectionId, name, type);
            tsk.setCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Message msg) {
                    // A reply that carries ERROR_MSG shows a fixed retrieval-error dialog and
                    // leaves the list and title as they were.
                    if (msg.getData().containsKey("ERROR_MSG")) {
                        String message = (String) msg.getData().getSerializable("ERROR_MSG");
                        DialogView.getInstance().show(StudentListActivity.this, "Retrieving error", R.drawable.error, Color.RED);
                    } else {
                        // Rows come back as a serialized ArrayList under DATA0, and each reply
                        // gets a fresh adapter rather than updating the old one.
                        StudentListActivity.this.students = (ArrayList<StudentBasicInfo>) msg.getData().getSerializable("DATA0");
                        StudentListActivity.this.listAdapter = new StudentListAdapter(StudentListActivity.this, StudentListActivity.this.students);
                        StudentListActivity.this.listView.setAdapter(StudentListActivity.this.listAdapter);
                        StudentListActivity.this.listView.refreshDrawableState();

                        // The title shows the row count; for example, 23 rows give "Student List
                        // [23]".
                        ActivityUtils.setActionBarTitle(StudentListActivity.this, "Student List [" + StudentListActivity.this.students.size() + "]");
                    }
                }
            });
            tsk.execute();
        } else if (classId > 0 && sectionId <= 0) {
            RadioButton rdo = (RadioButton) findViewById(rdoType.getCheckedRadioButtonId());
            String name = eTxtSearch.getText().toString().trim();
            String type = rdo.getTag().toString().trim();

            ServiceTask tsk = new ServiceTask(this, ServiceType.GET_STUDENT_BASIC_INFOS, R.string.retrieving_data, R.string.msg_please_wait);
            tsk.setParam(academicYearInfo.getYearId(), school.getSchId(), classId, sectionId, name, type);
            tsk.setCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Message msg) {
                    if (msg.getData().containsKey("ERROR_MSG")) {
                        String message = (String) msg.getData().getSerializable("ERROR_MSG");
                        DialogView.getInstance().show(StudentListActivity.this, "Retrieving error", R.drawable.error, Color.RED);
                    } else {
                        StudentListActivity.this.students = (ArrayList<StudentBasicInfo>) msg.getData().getSerializable("DATA0");
                        StudentListActivity.this.listAdapter = new StudentListAdapter(StudentListActivity.this, StudentListActivity.this.students);
                        StudentListActivity.this.listView.setAdapter(StudentListActivity.this.listAdapter);
                        StudentListActivity.this.listView.refreshDrawableState();

                        ActivityUtils.setActionBarTitle(StudentListActivity.this, "Student List [" + StudentListActivity.this.students.size() + "]");
                    }
                }
            });
            tsk.execute();
        } else {
            // With no class chosen the list view is emptied, but the students field and the title
            // keep their last values.
            listView.setAdapter(null);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back asks for confirmation instead of closing; if building or showing the dialog
            // throws, the activity closes directly.
            showCancelDilog();
        } catch (Exception x) {
            finish();
        }
    }

    private void showCancelDilog() {
        HashMap<Integer, Object> buttonMap = new HashMap<>();
        // Map keys become the dialog button view ids that onDialogButtonClick switches on: 2 is No
        // and 1 is Yes.
        buttonMap.put(2, R.string.common_no);
        buttonMap.put(1, R.string.common_yes);

        DialogView exitDialog = DialogView.getInstance().setProperties(
                this
                , R.string.system_message
                , R.string.form_close_confirmation
                , Color.BLACK
                , R.drawable.information
                , buttonMap
        );
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {

            @Override
            public void onDialogButtonClick(View view) {
                switch (view.getId()) {
                    // Only Yes (id 1) closes the screen; No or any other button leaves it open.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNew:
                Intent intent = new Intent(StudentListActivity.this, StudentAdmissionActivity.class);
                // If an admission screen is already in the task, CLEAR_TOP closes the activities
                // above it instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                StudentListActivity.this.startActivity(intent);
                break;
            case R.id.btnSearch:
                // Search reuses showList, which reads the current text of eTxtSearch.
                showList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes students directly, which holds because the current adapter was built
        // from this same list.
        StudentBasicInfo basicInfo = students.get(position);
        if (basicInfo != null) {
            Intent intent = new Intent(StudentListActivity.this, StudentAdmissionActivity.class);
            intent.putExtra("student_basic_info", basicInfo);
            // Passes the tapped student and TYPE "SHOW", which the new-student button does not
            // send.
            intent.putExtra("TYPE", "SHOW");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            StudentListActivity.this.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still open through the shared DialogView instance before the activity
        // is torn down.
        DialogView.getInstance().closeDialog();
        super.onDestroy();
    }
}

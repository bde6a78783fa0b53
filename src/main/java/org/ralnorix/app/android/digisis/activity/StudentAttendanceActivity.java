/*
 * Lets a user pick an academic year, class, section and date, then loads that group's students
 * into an attendance list with present and absent totals. Choosing a year resets the date and
 * reloads the classes. Choosing a class loads its sections, and choosing a section (or a class
 * whose section is "No section") calls showStudentList. That method stops on a day off; otherwise
 * it runs a background ServiceTask whose completion callback builds the adapter and recounts. The
 * listeners share classId, sectionId, yearId, date, schoolClass and students, so each step relies
 * on the fields set by the one before it.
 */
package org.ralnorix.app.android.digisis.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.adapter.StudentAttendanceListAdapter;
import org.ralnorix.app.android.digisis.customview.DialogView;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.model.SchoolClass;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.ralnorix.app.android.digisis.utility.SystemUtility;
import org.ralnorix.app.android.digisis.utility.Utility;

public class StudentAttendanceActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView listView;
    private EditText eTxtSearch;
    private ImageButton btnClander, btnSearch;
    private TextView tvCountTotal, tvCountPresent, tvCountAbsent,
            tvMessage, tvDate;
    private Spinner spnrClass, spnrEnrollmentSection, spnrAcademicYear;
    private School school;
    private List<StudentBasicInfo> students;
    /**
     * Formats the date shown in tvDate and parses the year's start and end times; Locale.ENGLISH
     * keeps the digits the same on any device locale, which matters because tvDate's text is sent
     * to the service and the day-off lookup.
     */
    public SimpleDateFormat DATE_FORMAT_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Stays null until the first academic year is selected; the calendar button and
     * checkAttendanceTime both read it.
     */
    private Calendar date = null;
    /**
     * -1 means nothing is chosen yet; showStudentList loads only when classId is positive and
     * sectionId is positive or the section shown is "No section".
     */
    private long classId = -1, sectionId = -1;

    private SchoolClass schoolClass = null;
    private long yearId = -1;
    AcademicYearInfo academicYearInfo;
    ArrayList<KeyValue> sections;
    private ArrayList<KeyValue> classinfos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_student_attendance);

        // The school is read once, and its id keys every database and service query below.
        school = App.getInstance().getDBManager().getSchool();
        ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this, getString(R.string.title_student_attendance));
        ActivityUtils.hideInput(this);

        init();
    }

    private void init() {
        listView = (ListView) findViewById(R.id.listView);
        tvDate = (TextView) findViewById(R.id.tvCleanSchoolAnnounceDate);
        eTxtSearch = (EditText) findViewById(R.id.eTxtSearch);
        eTxtSearch.setText("");
        btnClander = (ImageButton) findViewById(R.id.btnCalender);
        btnClander.setOnClickListener(this);

        btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(this);

        tvCountTotal = (TextView) findViewById(R.id.tvCountTotal);
        tvCountPresent = (TextView) findViewById(R.id.tvCountPresent);
        tvCountAbsent = (TextView) findViewById(R.id.tvCountAbsent);
        tvMessage = (TextView) findViewById(R.id.tvMessage);

        ArrayList<KeyValue> academicYears = App.getInstance().getDBManager().getAcademicYears(school.getSchId());
        final ArrayAdapter<KeyValue> academicYearsAdepter =
                new ArrayAdapter<KeyValue>(this, android.R.layout.simple_list_item_1, academicYears);

        spnrAcademicYear = (Spinner) findViewById(R.id.spnrAcademicYear);
        spnrAcademicYear.setAdapter(academicYearsAdepter);
        spnrAcademicYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);

                yearId = keyValue.getKeyAsInteger();
                // The date is reset to the current moment on every year selection, before it is
                // clamped below.
                date = Calendar.getInstance();

                if (keyValue.getRef() != null) {
                    academicYearInfo = (AcademicYearInfo) keyValue.getRef();
                    try {
                        long yearStartTime = Utility.getMillisecondFromDate(academicYearInfo.getStartTime(), DATE_FORMAT_YYYY_MM_DD);
                        long yearEndTime = Utility.getMillisecondFromDate(academicYearInfo.getEndTime(), DATE_FORMAT_YYYY_MM_DD);
                        // If today lies outside the selected year, the date moves to the year's
                        // start, so a past year opens on its first day; if parsing fails, the date
                        // stays at today.
                        if (date.getTimeInMillis() < yearStartTime || date.getTimeInMillis() > yearEndTime)
                            date.setTimeInMillis(yearStartTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    academicYearInfo = null;
                }

                // tvDate's text, not the Calendar, is what checkOffDay and the service request
                // read later.
                tvDate.setText(DATE_FORMAT_YYYY_MM_DD.format(date.getTime()));

                // Classes are reloaded for each year, and the class spinner gets a new adapter and
                // listener each time.
                classinfos = App.getInstance().getDBManager().getClassInfos(school.getSchId(), yearId);
                ArrayAdapter<KeyValue> classinfosAdapter =
                        new ArrayAdapter<KeyValue>(StudentAttendanceActivity.this, android.R.layout.simple_list_item_1, classinfos);

                spnrClass = (Spinner) findViewById(R.id.spnrClass);
                spnrClass.setAdapter(classinfosAdapter);
                spnrClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
                        classId = keyValue.getKeyAsInteger();
                        // The section is reset to 0 so the previous class's section is never
                        // reused; showStudentList waits until a section is chosen or "No section"
                        // is shown.
                        sectionId = 0;
                        sections = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), classId, yearId);
                        // The section spinner is repopulated only when the class has sections;
                        // with an empty or null list it keeps its previous adapter.
                        if (sections != null && sections.size() > 0) {

                            ArrayAdapter<KeyValue> sectionAdapterForEnrollment =
                                    new ArrayAdapter<KeyValue>(StudentAttendanceActivity.this, android.R.layout.simple_list_item_1, sections);
                            spnrEnrollmentSection = (Spinner) findViewById(R.id.spnrEnrollmentSection);
                            spnrEnrollmentSection.setAdapter(sectionAdapterForEnrollment);
                            spnrEnrollmentSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
                                    sectionId = keyValue.getKeyAsLong();
                                    // A section whose key is not positive does not start a load
                                    // here; the "No section" case is handled by the class
                                    // listener.
                                    if (sectionId > 0) {
                                        showStudentList();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                        // When the section shown is "No section", the section listener gives no
                        // positive id, so the list is loaded directly for the class with sectionId
                        // 0.
                        if ((spnrEnrollmentSection.getSelectedItem().toString()).equals("No section")) {
                            showStudentList();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Selects the first academic year; its listener starts the year, then class, then section
        // cascade.
        spnrAcademicYear.setSelection(0);
    }


    private void showStudentList() {
        // The adapter is cleared first, so showStatus shows zero counts while loading, on a day
        // off or when no request is made.
        listView.setAdapter(null);
        showStatus();
        if (checkOffDay()) return;
        // Loads in two cases. One is a positive class with the "No section" entry shown and no
        // positive section, for example classId 5, sectionId 0. The other is a positive class with
        // a positive section.
        if (classId > 0 && sectionId <= 0 && (spnrEnrollmentSection.getSelectedItem().toString()).equals("No section")
                || (classId > 0 && sectionId > 0)) {
            // schoolClass supplies the attendance time window used by checkAttendanceTime; when it
            // is null, no request is sent and the list stays empty.
            schoolClass = App.getInstance().getDBManager().getSchoolClass(school.getSchId(), classId, sectionId, yearId);
            if (schoolClass != null) {
                final ServiceTask tsk = new ServiceTask(this, ServiceType.GET_STUDENT_FOR_ATTENDANCE, R.string.retrieving_data, R.string.msg_please_wait);
                // The parameters go in this order: school, class, section, the date text, the
                // trimmed search text, then year.
                tsk.setParam(school.getSchId(), classId, sectionId, tvDate.getText().toString().trim(), eTxtSearch.getText().toString().trim(), yearId);
                tsk.setCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Message msg) {
                        // A reply carrying ERROR_MSG shows a generic error dialog and leaves the
                        // list empty.
                        if (msg.getData().containsKey("ERROR_MSG")) {
                            String msgStr = (String) msg.getData().getSerializable("ERROR_MSG");
                            DialogView.getInstance().show(StudentAttendanceActivity.this, "Retrieving error", R.drawable.error, Color.RED);
                        } else {
                            // The result is kept in a field so that showStatus can count it after
                            // the adapter is set.
                            StudentAttendanceActivity.this.students = (ArrayList<StudentBasicInfo>) msg.getData().getSerializable("DATA0");

                            // checkAttendanceTime gives the adapter its editable flag and also
                            // sets the red notice when attendance cannot be taken.
                            StudentAttendanceListAdapter adapter = new StudentAttendanceListAdapter(StudentAttendanceActivity.this, students, schoolClass, checkAttendanceTime());
                            listView.setAdapter(adapter);
                            // Counts are refreshed now that an adapter exists.
                            showStatus();
                        }
                    }
                });
                tsk.execute();
            }
        }
    }

    /**
     * Looks up a day off for the school and tvDate's text. If one exists, it writes each reason on
     * its own line in red, clears the list and returns true so showStudentList stops; otherwise it
     * hides the notice and returns false.
     */
    public boolean checkOffDay() {
        long dayOffId = App.getInstance().getDBManager().getDayOffId(school.getSchId(), tvDate.getText().toString().trim());
        if (dayOffId > 0) {
            ArrayList<String> reasons = App.getInstance().getDBManager().getDayOffReason(dayOffId);
            tvMessage.setText("");
            for (String s : reasons) {
                tvMessage.setText(tvMessage.getText() + s + "\n");
            }
            tvMessage.setTextColor(Color.RED);
            tvMessage.setVisibility(View.VISIBLE);
            listView.setAdapter(null);
            return true;
        } else {
            tvMessage.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkAttendanceTime judges eligibility against the device clock; when automatic time is
        // off, the system date and time settings screen is opened on every resume.
        if (!SystemUtility.isAutoTimeEnabled(this)) {
            SystemUtility.openDateTimeSettingsActivity(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCalender:
                DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, as Calendar expects, and the hour and
                        // minute are set to 0.
                        date.set(year, monthOfYear, dayOfMonth, 0, 0);
                        tvDate.setText(DATE_FORMAT_YYYY_MM_DD.format(date.getTime()));
                        showStudentList();
                    }
                }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                // When year info is known, the picker is limited to the year's start and end; on a
                // parse error it stays unlimited.
                if (academicYearInfo != null) {
                    try {
                        dpd.getDatePicker().setMinDate(Utility.getMillisecondFromDate(academicYearInfo.getStartTime(), DATE_FORMAT_YYYY_MM_DD));
                        dpd.getDatePicker().setMaxDate(Utility.getMillisecondFromDate(academicYearInfo.getEndTime(), DATE_FORMAT_YYYY_MM_DD));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                dpd.show();
                break;
            case R.id.btnSearch:
                // The search button reloads with the current filters and the trimmed search text.
                showStudentList();
                break;

        }
    }

    /**
     * Counts only when an adapter is set. A state of 1 counts as present and every other state as
     * absent; for example, states 1, 0 and 2 give Total 3, Present 1 and Absent 2.
     */
    public void showStatus() {
        int countTotal = 0;
        int countPresent = 0;
        int countAbsent = 0;
        if (listView.getAdapter() != null) {
            for (StudentBasicInfo studentInfo : students) {
                countTotal += 1;
                if (studentInfo.getCurrentStudentAttendance().getState() == 1) {
                    countPresent += 1;
                } else {
                    countAbsent += 1;
                }
            }
        }
        tvCountTotal.setText("Total: " + countTotal);
        tvCountPresent.setText("Present: " + countPresent);
        tvCountAbsent.setText("Absent: " + countAbsent);
    }

    /**
     * Returns true only when the chosen date is today and the current time is within the class's
     * attendance start and end, bounds included. Otherwise it shows a red view-only notice and
     * returns false.
     */
    private boolean checkAttendanceTime() {
        Calendar currentDate = Calendar.getInstance();
        Time currentTime = Utility.getTime(currentDate.getTime());
        // Comparing the year and the day of the year ignores the time of day, so any date other
        // than today takes the last branch.
        if (date.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
            if (currentTime.getTime() < schoolClass.getAttendanceStartTime().getTime()) {
                // The notice prints the eligible start time, which comes from a different getter
                // than the start time compared above.
                tvMessage.setText("This time is not eligible for student attendance." +
                        " Attendance time starts at " + schoolClass.getAttendanceEligibleStartTime()
                        + ". You can do nothing here but view");
                tvMessage.setTextColor(Color.RED);
                tvMessage.setVisibility(View.VISIBLE);
                return false;
            } else if (currentTime.getTime() > schoolClass.getAttendanceEndTime().getTime()) {
                tvMessage.setText("This time is not eligible for student attendance." +
                        " Attendance time ends at " + schoolClass.getAttendanceEligibleEndTime()
                        + ". You can do nothing here but view");
                tvMessage.setTextColor(Color.RED);
                tvMessage.setVisibility(View.VISIBLE);
                return false;
            } else {
                // Inside the window the list is enabled and the notice is hidden.
                listView.setEnabled(true);
                tvMessage.setVisibility(View.GONE);
                return true;
            }
        } else {
            tvMessage.setText("Previous or future date is not eligible for student attendance. You can do nothing here but view");
            tvMessage.setTextColor(Color.RED);
            tvMessage.setVisibility(View.VISIBLE);
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // The DialogView is obtained through getInstance and shown with this activity, so its
        // dialog is closed before the activity is destroyed.
        DialogView.getInstance().closeDialog();
        super.onDestroy();
    }
}

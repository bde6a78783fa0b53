/*
 * Builds the monthly extra-curricular entry screen for one class: a student chosen for clean
 * school, a student for clean home, a code-of-ethics topic and a wall-magazine topic, each with an
 * announce date. init wires the views, prepares four empty JSON slots in saveDataArray and fills
 * the year, class, section and month spinners from the local database manager. onItemSelected then
 * drives the cascade year → class → section → month; a valid month reloads the student and topic
 * lists and refills the form from any record already stored for that month. Save runs isDataReady,
 * asks for confirmation, and then saveStudentExtraCurricular fills the slots and hands them with
 * the selected ids to a ServiceTask. The id fields and the single calender instance are shared
 * state that every handler reads and writes.
 */
package org.ralnorix.app.android.digisis.fragments;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.ralnorix.app.android.digisis.model.SchoolClass;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.ralnorix.app.android.digisis.utility.SystemUtility;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for every spinner selection and every button click, so onItemSelected
 * and onClick both branch on the id of the view that fired.
 */
public class CleanSchHomeFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    /*
     * controller
     * */
    TextView tvCleanSchool, tvCleanSchoolAnnounceDate, tvCleanHomeAnnounceDate, tvCodeOfEthicsAnnounceDate, tvWallMagazineAnnounceDate;
    Button btnSave, btnCancel;
    String title = null;
    /**
     * One Calendar is shared by the four date pickers and by the default dates. Each onDateSet
     * moves it, so the next picker opens on the last chosen date, and setSavedValuesInForm resets
     * the labels to that date rather than to today.
     */
    Calendar calender = Calendar.getInstance();
    ImageButton btnDatecnlScholl, btnDateclnHome, btnDateEthics, btnDateWallMegazine;

    /**
     * Every selected id starts at -1 to mean "nothing chosen"; onItemSelected and isDataReady
     * treat any value of 0 or below as unselected.
     */
    long yearId = -1;
    long classId = -1;
    long sectionId = -1;
    long monthId = -1;
    long cleanSchoolStudentId = -1;
    long cleanHomeStudentId = -1;
    /**
     * Hold the key of the selected topic item; the saved payload sends the spinner's display text
     * instead of these values.
     */
    long codeOfEthics = -1;
    long wallMagazine = -1;
    private String yearName = "";
    private String tvFromDate = "";

    Spinner spnrAcademicYear, spnrClass, spnrSection, spMonth, spCleanSchool, spCleanHome, spinnerspnrCodeEthics, spnrWallMagazine;

    /**
     * Loaded once in init; its school id scopes every class, section, student and save query.
     */
    School school;
    /**
     * The running academic year. Its start date becomes the earliest date the pickers allow, and
     * its year id drives the future-month check in onItemSelected.
     */
    AcademicYearInfo academicYearInfo;

    /*
     * model class
     * */

    SchoolClass schoolClass = null;
    /**
     * cleanSchoolList and cleanHomeList are kept as fields so that a stored std_id can be mapped
     * back to a spinner position in setSavedValuesInForm.
     */
    List<KeyValue> academicYears, classes, sections, months, cleanHomeList, cleanSchoolList;
    ArrayAdapter<KeyValue> cleanSchoolAdapter, cleanHomeAdapter;
    /**
     * The topic adapters hold plain text, so getPosition can find a stored topic string directly.
     */
    ArrayAdapter<CharSequence> codOfEthicsAdapter, wallMagazineAdapter;


    /**
     * Set to 1 only for the "Clean School" title, otherwise left at 0. It is passed both to the
     * student-list query and to the save task.
     */
    int category = 0;
    /**
     * English locale keeps the yyyy-MM-dd output in ASCII digits whatever the device language. The
     * same formatter both displays the announce dates and parses the academic year's start time.
     */
    SimpleDateFormat DATE_FORMAT_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Holds the clean-school string resource id only when the title matched. Every check in
     * isDataReady requires this value, so under any other title none of them run.
     */
    int flag = 0;
    ArrayList<RadioButton> radioButtonArrayList;

    /**
     * Used when the system recreates the fragment; "Clean School" is the title the screen gives.
     */
    public CleanSchHomeFragment() {
        // Delegating here gives a system-recreated fragment the same category 1 and flag as one
        // built with the "Clean School" title.
        this("Clean School");
    }

    /**
     * Only the exact title "Clean School" sets category and flag; any other title leaves both at
     * 0, and a null title throws on equals.
     */
    public CleanSchHomeFragment(String title) {
        this.title = title;
        if (title.equals("Clean School")) {
            category = 1;
            flag = R.string.input_monthly_clean_school;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init runs on each view creation, after inflation, because it looks up views inside this
        // layout.
        View view = inflater.inflate(R.layout.fragment_clean_sch_home, container, false);
        init(view);
        return view;
    }

    /**
     * Four slots in a fixed order: clean_school, clean_home, code_of_ethics, wall_magazine.
     * saveStudentExtraCurricular reads them by index 0 to 3, so this order and the order in init
     * must stay in step.
     */
    JSONArray saveDataArray = new JSONArray();

    private void init(View view) {

        // Each slot wraps one empty object under its activity key, for example
        // {"clean_school":{}}; the inner object is filled in only at save time.
        try {
            saveDataArray.put(new JSONObject().put("clean_school", new JSONObject()));
            saveDataArray.put(new JSONObject().put("clean_home", new JSONObject()));
            saveDataArray.put(new JSONObject().put("code_of_ethics", new JSONObject()));
            saveDataArray.put(new JSONObject().put("wall_magazine", new JSONObject()));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        spnrAcademicYear = view.findViewById(R.id.spnrAcademicYear);
        spnrClass = view.findViewById(R.id.spnrClass);
        spnrSection = view.findViewById(R.id.spnrSection);
        spMonth = view.findViewById(R.id.spnrMonth);
        spCleanSchool = view.findViewById(R.id.cln_scl_std_list);
        spCleanHome = view.findViewById(R.id.cln_hm_std_list);
        spinnerspnrCodeEthics = view.findViewById(R.id.spnr_code_ethics);
        spnrWallMagazine = view.findViewById(R.id.spnr_wall_mgzn);

        tvCleanSchoolAnnounceDate = view.findViewById(R.id.tvCleanSchoolAnnounceDate);
        tvCleanHomeAnnounceDate = view.findViewById(R.id.cleanHomeDate);
        tvCodeOfEthicsAnnounceDate = view.findViewById(R.id.codeOfEthicsdate);
        tvWallMagazineAnnounceDate = view.findViewById(R.id.tvDate4);

        btnDatecnlScholl = view.findViewById(R.id.btnCleanSchoollDate);
        btnDateclnHome = view.findViewById(R.id.btnCleanHomeDate);
        btnDateEthics = view.findViewById(R.id.btnCodeOfEthicsDate);
        btnDateWallMegazine = view.findViewById(R.id.btnWallMagazineDate);

        // The four date buttons share onClick, which picks the target label by button id.
        btnDatecnlScholl.setOnClickListener(this);
        btnDateclnHome.setOnClickListener(this);
        btnDateEthics.setOnClickListener(this);
        btnDateWallMegazine.setOnClickListener(this);

        // All four announce dates default to the calender's current time, which is today at this
        // point, shown as zero-padded year-month-day.
        tvCleanSchoolAnnounceDate.setText(DATE_FORMAT_YYYY_MM_DD.format(calender.getTime()));
        tvCleanHomeAnnounceDate.setText(DATE_FORMAT_YYYY_MM_DD.format(calender.getTime()));
        tvCodeOfEthicsAnnounceDate.setText(DATE_FORMAT_YYYY_MM_DD.format(calender.getTime()));
        tvWallMagazineAnnounceDate.setText(DATE_FORMAT_YYYY_MM_DD.format(calender.getTime()));

        btnCancel = view.findViewById(R.id.btnCancel);
        btnSave = view.findViewById(R.id.btnSave);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // School and running year come from the local database, not the network, so the form can
        // be filled without a server call.
        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());
        academicYears = App.getInstance().getDBManager().getAcademicYears(school.getSchId());
        // Setting the adapter before the listener matters: once laid out, a Spinner reports its
        // initial selection to the listener, and that event starts the class and section cascade.
        ArrayAdapter<KeyValue> academicYearsAdepter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, academicYears);
        spnrAcademicYear.setAdapter(academicYearsAdepter);
        spnrAcademicYear.setOnItemSelectedListener(this);

        //default class
        loadClassBasedOnYear(yearId);
        // The default loads above run with yearId, classId and sectionId still at -1. The real
        // values arrive through the selection events of the attached listeners, which reload the
        // dependent spinners.
        spnrClass.setOnItemSelectedListener(this);

        //default section
        loadSectionBasedOnYearClass(yearId, classId);
        spnrSection.setOnItemSelectedListener(this);

        //default month
        loadMonthBasedOnYearClassSection(yearId, classId, sectionId);
        spMonth.setOnItemSelectedListener(this);

        //load clean school students
        loadCleanSchoolStudentListData(yearId, school.getSchId(), classId, sectionId, monthId);

        //load clean home students

        loadCleanHomeStudentListData(yearId, school.getSchId(), classId, sectionId, monthId);

        // Choosing a student stores that item's key in cleanSchoolStudentId or cleanHomeStudentId;
        // those keys go into the save payload.
        spCleanSchool.setOnItemSelectedListener(this);
        spCleanHome.setOnItemSelectedListener(this);

        try {
            // Topics come from the system text stored under "CODE_ETHICS", converted to a list.
            // Any failure is only logged, which leaves the spinner without an adapter.
            codOfEthicsAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, App.getInstance().JSONArrayToList(App.getInstance().getDBManager().getSystextByString("CODE_ETHICS")));
            spinnerspnrCodeEthics.setAdapter(codOfEthicsAdapter);
            codOfEthicsAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            // Same loading as for the code-of-ethics topics, here from the system text stored
            // under "WALL_MAGAZINE".
            wallMagazineAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, App.getInstance().JSONArrayToList(App.getInstance().getDBManager().getSystextByString("WALL_MAGAZINE")));
            spnrWallMagazine.setAdapter(wallMagazineAdapter);
            wallMagazineAdapter.notifyDataSetChanged();

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Fetches the classes for this school and year. On a null or empty result the spinner keeps
     * its previous adapter, so an old class list can stay visible.
     */
    void loadClassBasedOnYear(long yearId) {
        classes = App.getInstance().getDBManager().getClassInfos(school.getSchId(), yearId);
        if (classes != null && classes.size() > 0) {
            ArrayAdapter<KeyValue> classAdapter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, classes);
            spnrClass.setAdapter(classAdapter);

        }

    }

    /**
     * The database call takes classId before yearId. As with classes, a null or empty result
     * leaves the old section adapter in place.
     */
    void loadSectionBasedOnYearClass(long yearId, long classId) {
        sections = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), classId, yearId);
        if (sections != null && sections.size() > 0) {
            ArrayAdapter<KeyValue> sectionAdapter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, sections);
            spnrSection.setAdapter(sectionAdapter);
        }
    }

    /**
     * Months depend on year, class and section together. A null or empty result keeps the previous
     * month list.
     */
    void loadMonthBasedOnYearClassSection(long yearId, long classId, long sectionId) {

        months = App.getInstance().getDBManager().getMonthInfosBasedOnYearClassSection(yearId, classId, sectionId);
        if (months != null && months.size() > 0) {
            ArrayAdapter<KeyValue> monthAdapter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, months);
            spMonth.setAdapter(monthAdapter);
        }
    }

    /**
     * Builds the student list from the current ids and category. An empty result keeps the
     * previous adapter, so stale students can remain selectable.
     */
    void loadCleanSchoolStudentListData(long yearId, long sch_id, long classId, long sectionId, long monthId) {

        cleanSchoolList = App.getInstance().getDBManager().getStudentListForCleanSchoolCleanHome(yearId, sch_id, classId, sectionId, monthId, category);

        if (cleanSchoolList != null && cleanSchoolList.size() > 0) {
            cleanSchoolAdapter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, cleanSchoolList);
            spCleanSchool.setAdapter(cleanSchoolAdapter);
            cleanSchoolAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs the same query with the same arguments as the clean-school list, so both student
     * spinners offer the same set of students.
     */
    void loadCleanHomeStudentListData(long yearId, long sch_id, long classId, long sectionId, long monthId) {

        cleanHomeList = App.getInstance().getDBManager().getStudentListForCleanSchoolCleanHome(yearId, sch_id, classId, sectionId, monthId, category);

        if (cleanHomeList != null && cleanHomeList.size() > 0) {
            cleanHomeAdapter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, cleanHomeList);
            spCleanHome.setAdapter(cleanHomeAdapter);
            cleanHomeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The default announce dates and the pickers' upper bound come from the device clock. When
        // automatic time is off, the system date and time settings are opened on every resume.
        if (!SystemUtility.isAutoTimeEnabled(getContext())) {
            SystemUtility.openDateTimeSettingsActivity(getContext());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Asks before closing; only the "yes" button finishes the activity.
            case R.id.btnCancel:
                showCancelDilog();
                break;

            case R.id.btnCleanSchoollDate:
                // The picker opens on the calender's date, which is today or whatever date was
                // last picked in any of the four pickers.
                DatePickerDialog dpd = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Hour and minute are zeroed, but only the date part is formatted. The
                        // green text marks a date the user picked, as opposed to the default.
                        calender.set(year, monthOfYear, dayOfMonth, 0, 0);
                        tvCleanSchoolAnnounceDate.setText(DATE_FORMAT_YYYY_MM_DD.format(calender.getTime()));
                        tvCleanSchoolAnnounceDate.setTextColor(getResources().getColor(R.color.material_green_500));
                    }
                }, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                dpd.show();

                // Bounds are set on the picker after show(). The range runs from the running
                // year's start date up to now. With no running year, or a start time that fails to
                // parse, the picker has no bounds.
                if (academicYearInfo != null) {
                    try {
                        dpd.getDatePicker().setMinDate((Utility.getMillisecondFromDate(academicYearInfo.getStartTime(), DATE_FORMAT_YYYY_MM_DD)));
                        dpd.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                    } catch (ParseException e) {

                        e.printStackTrace();
                    }
                }
                break;

            case R.id.btnCleanHomeDate:
                // Same flow as the clean-school picker, but it writes the clean-home label. It
                // also moves the shared calender.
                DatePickerDialog dpd2 = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        calender.set(year, monthOfYear, dayOfMonth, 0, 0);
                        tvCleanHomeAnnounceDate.setText(DATE_FORMAT_YYYY_MM_DD.format(calender.getTime()));
                        tvCleanHomeAnnounceDate.setTextColor(getResources().getColor(R.color.material_green_500));
                    }
                }, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                dpd2.show();

                if (academicYearInfo != null) {
                    try {
                        dpd2.getDatePicker().setMinDate((Utility.getMillisecondFromDate(academicYearInfo.getStartTime(), DATE_FORMAT_YYYY_MM_DD)));
                        dpd2.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                    } catch (ParseException e) {

                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btnCodeOfEthicsDate:
                // Same flow, writing the code-of-ethics label.
                DatePickerDialog dpd3 = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        calender.set(year, monthOfYear, dayOfMonth, 0, 0);
                        tvCodeOfEthicsAnnounceDate.setText(DATE_FORMAT_YYYY_MM_DD.format(calender.getTime()));
                        tvCodeOfEthicsAnnounceDate.setTextColor(getResources().getColor(R.color.material_green_500));
                    }
                }, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                dpd3.show();

                if (academicYearInfo != null) {
                    try {
                        dpd3.getDatePicker().setMinDate((Utility.getMillisecondFromDate(academicYearInfo.getStartTime(), DATE_FORMAT_YYYY_MM_DD)));
                        dpd3.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                    } catch (ParseException e) {

                        e.printStackTrace();
                    }
                }
                break;

            case R.id.btnWallMagazineDate:
                // Same flow, writing the wall-magazine label.
                DatePickerDialog dpd4 = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        calender.set(year, monthOfYear, dayOfMonth, 0, 0);
                        tvWallMagazineAnnounceDate.setText(DATE_FORMAT_YYYY_MM_DD.format(calender.getTime()));
                        tvWallMagazineAnnounceDate.setTextColor(getResources().getColor(R.color.material_green_500));
                    }
                }, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH));
                dpd4.show();

                if (academicYearInfo != null) {
                    try {
                        dpd4.getDatePicker().setMinDate((Utility.getMillisecondFromDate(academicYearInfo.getStartTime(), DATE_FORMAT_YYYY_MM_DD)));
                        dpd4.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                    } catch (ParseException e) {

                        e.printStackTrace();
                    }
                }
                break;

            case R.id.btnSave:
                try {
                    // The confirmation dialog appears only when every required selection passes. A
                    // JSONException from the checks is logged, and no dialog is shown.
                    if (isDataReady()) {
                        HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
                        buttonMap.put(1, R.string.common_back);
                        buttonMap.put(2, R.string.common_confirm_and_submit);
                        // The text is rendered through Html.fromHtml, so the bold button names
                        // show as bold.
                        String massage = String.format(getString(R.string.confirmation_saving_clean_school) +
                                " Tap <b>'Confirm and submit'</b> if selection is correct, or tap <b>'Back'</b> for any change.</p> ");

                        DialogView dlog = DialogView.getInstance().setProperties(getActivity(), R.string.system_message, Html.fromHtml(massage),
                                Color.BLACK, R.drawable.information, buttonMap);
                        dlog.setOnDialogButtonClick(new OnDialogButtonClick() {
                            @Override
                            public void onDialogButtonClick(View view) {
                                // The ids 1 and 2 are the keys put into buttonMap and come back as
                                // the clicked view's id. Only 2 ("confirm and submit") saves;
                                // "back" does nothing in this handler.
                                if (view.getId() == 2)
                                    saveStudentExtraCurricular();
                            }
                        });
                        dlog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }


    /**
     * Fills the four slots in place. Saving again overwrites the same keys rather than adding new
     * objects.
     */
    private void saveStudentExtraCurricular() {

        try {

            // Slots are looked up by position and then by key, so both must match what init
            // created.
            JSONObject cleanSchool = saveDataArray.getJSONObject(0).getJSONObject("clean_school");
            JSONObject cleanHome = saveDataArray.getJSONObject(1).getJSONObject("clean_home");
            JSONObject codeOfEthics = saveDataArray.getJSONObject(2).getJSONObject("code_of_ethics");
            JSONObject wallMagazine = saveDataArray.getJSONObject(3).getJSONObject("wall_magazine");

            // Student ids go in as the stored longs, which are -1 when no student was chosen.
            // Dates are taken from the labels, trimmed.
            cleanSchool.put("clean_school_std_id", cleanSchoolStudentId);
            cleanSchool.put("clean_school_announce_date", tvCleanSchoolAnnounceDate.getText().toString().trim());
            cleanSchool.put("activity", "clean_school");

            cleanHome.put("clean_home_std_id", cleanHomeStudentId);
            cleanHome.put("clean_home_announce_date", tvCleanHomeAnnounceDate.getText().toString().trim());
            cleanHome.put("activity", "clean_home");

            // Topics are sent as the text shown in the spinner, which is also the text
            // setSavedValuesInForm matches against when reloading.
            codeOfEthics.put("code_of_ethics_topic", spinnerspnrCodeEthics.getSelectedItem().toString());
            codeOfEthics.put("code_of_announce_date", tvCodeOfEthicsAnnounceDate.getText().toString().trim());
            codeOfEthics.put("activity", "code_of_ethics");

            wallMagazine.put("wall_magazine_topic", this.spnrWallMagazine.getSelectedItem().toString());
            wallMagazine.put("wall_magazine_announce_date", tvWallMagazineAnnounceDate.getText().toString().trim());
            wallMagazine.put("activity", "wall_magazine");

        } catch (Exception ex) {
            // A failure here is only logged. The save task below still runs with whatever the
            // slots hold.
            ex.printStackTrace();
        }



        // The task shows the saving and please-wait resources while it runs.
        ServiceTask tsk = new ServiceTask(getContext(), ServiceType.SAVE_EXTRA_CURRICULER_ACTIVITIES, R.string.msg_saving_data, R.string.msg_please_wait);
        // The ids and category travel alongside the array, so the server receives the year, class,
        // section and month the entries belong to.
        tsk.setParam(yearId, school.getSchId(), classId, sectionId, monthId, category, saveDataArray);

        tsk.setCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Message msg) {
                // An "ERROR_MSG" entry in the result bundle marks failure and shows a generic
                // error dialog. Otherwise a success message is shown and the activity is finished,
                // which closes the form.
                if (msg.getData().containsKey("ERROR_MSG")) {
                    String errorMessage = (String) msg.getData().getSerializable("ERROR_MSG");
                    DialogView.getInstance().show(getActivity(), getResources().getString(R.string.msg_save_error), R.drawable.error, Color.RED);
                } else {

                    DialogView.getInstance().show(getActivity(), getString(R.string.save_success_msg), R.drawable.information, Color.BLACK);
                    getActivity().finish();
                }
            }
        });
        tsk.execute();
    }

    /**
     * Button 1 is "yes" and finishes the activity. Button 2 ("no") has no case, so the form stays
     * open.
     */
    private void showCancelDilog() {
        HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
        buttonMap.put(2, R.string.common_no);
        buttonMap.put(1, R.string.common_yes);
        DialogView exitDialog = DialogView.getInstance().setProperties(getActivity(), R.string.system_message,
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

    /**
     * Every spinner shares this handler. Each branch reads the chosen KeyValue and stores its key
     * as a long in the matching id field.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        Spinner spinner = (Spinner) adapterView;

        if (spinner.getId() == R.id.spnrAcademicYear) {
            KeyValue keyValue = (KeyValue) adapterView.getItemAtPosition(position);
            long keyId = keyValue.getKeyAsInteger();

            // The year is stored even when its key is 0 or below. Classes and months are reloaded
            // only for a positive key, and the months use the class and section ids already held.
            yearId = keyId;

            if (keyId > 0) {
                loadClassBasedOnYear(keyId);

                loadMonthBasedOnYearClassSection(yearId, classId, sectionId);
            }
        }

        if (spinner.getId() == R.id.spnrClass) {
            KeyValue keyValue = (KeyValue) adapterView.getItemAtPosition(position);
            long keyId = keyValue.getKeyAsInteger();

            // Sections are reloaded only for a positive class key. A placeholder with key 0 or
            // below just records the id.
            classId = keyId;
            if (keyId > 0) {
                loadSectionBasedOnYearClass(yearId, keyId);
            }
        }
        if (spinner.getId() == R.id.spnrSection) {
            KeyValue keyValue = (KeyValue) adapterView.getItemAtPosition(position);
            long keyId = keyValue.getKeyAsInteger();
            // Months are reloaded for any section key. This lets a class without sections carry a
            // sectionId of 0 or below, which the month branch accepts through its "No section"
            // case.
            sectionId = keyId;
            loadMonthBasedOnYearClassSection(yearId, classId, keyId);
        }

        if (spinner.getId() == R.id.cln_scl_std_list) {
            KeyValue keyValue = (KeyValue) adapterView.getItemAtPosition(position);
            long keyId = keyValue.getKeyAsInteger();
            // A real student key runs the database check for that student. Choosing the "Select"
            // placeholder makes Save visible again.
            cleanSchoolStudentId = keyId;
            if (keyId > 0) {
                App.getInstance().getDBManager().getStudentListForExtraCurricullarCheck(yearId, classId, sectionId, monthId, keyId);
            } else if (keyValue.getValue().equals("Select")) {
                btnSave.setVisibility(View.VISIBLE);
            }
        }

        if (spinner.getId() == R.id.cln_hm_std_list) {
            KeyValue keyValue = (KeyValue) adapterView.getItemAtPosition(position);
            long keyId = keyValue.getKeyAsInteger();
            // Like the clean-school branch, but choosing the placeholder leaves Save unchanged.
            cleanHomeStudentId = keyId;
            if (keyId > 0) {
                App.getInstance().getDBManager().getStudentListForExtraCurricullarCheck(yearId, classId, sectionId, monthId, keyId);
            }
        }

        if (spinner.getId() == R.id.spnr_code_ethics) {
            KeyValue keyValue = (KeyValue) adapterView.getItemAtPosition(position);
            codeOfEthics = keyValue.getKeyAsInteger();
        }

        if (spinner.getId() == R.id.spnr_wall_mgzn) {
            KeyValue keyValue = (KeyValue) adapterView.getItemAtPosition(position);
            wallMagazine = keyValue.getKeyAsInteger();
        }


        if (spinner.getId() == R.id.spnrMonth) {
            KeyValue keyValue = (KeyValue) adapterView.getItemAtPosition(position);
            long keyId = keyValue.getKeyAsInteger();
            monthId = keyId;
            // && binds tighter than ||, so there are two cases. The first is year, class and month
            // set, no section, and the section spinner showing "No section". The second is all
            // four ids positive. Example: yearId 5, classId 3, sectionId -1, month 4 and "No
            // section" satisfy the first case.
            if (yearId > 0 && classId > 0 && sectionId <= 0 && keyId > 0 && spnrSection.getSelectedItem().toString().equals("No section") ||
                    yearId > 0 && classId > 0 && sectionId > 0 && monthId > 0) {
                try {
                    // Calendar.MONTH is zero-based. In March it gives 2, so the limit is 4, and
                    // any monthId of 4 or more is refused with a toast while the running year is
                    // selected.
                    if (academicYearInfo.getYearId() == yearId && monthId >= (Calendar.getInstance().get(Calendar.MONTH) + 2)) {
                        AppToast.show(getContext(), getString(R.string.msg_month_select_validation));
                    } else {
                        // Order matters here: the student lists and topic adapters are rebuilt
                        // first, because setSavedValuesInForm looks up positions in them.
                        loadCleanSchoolStudentListData(yearId, school.getSchId(), classId, sectionId, monthId);
                        loadCleanHomeStudentListData(yearId, school.getSchId(), classId, sectionId, monthId);

                        try {
                            codOfEthicsAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, App.getInstance().JSONArrayToList(App.getInstance().getDBManager().getSystextByString("CODE_ETHICS")));
                            spinnerspnrCodeEthics.setAdapter(codOfEthicsAdapter);
                            codOfEthicsAdapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        try {
                            wallMagazineAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, App.getInstance().JSONArrayToList(App.getInstance().getDBManager().getSystextByString("WALL_MAGAZINE")));
                            spnrWallMagazine.setAdapter(wallMagazineAdapter);
                            wallMagazineAdapter.notifyDataSetChanged();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        setSavedValuesInForm();

                    }
                } catch (Exception e) {
                    // Any failure in this block, such as a missing running-year record, is only
                    // logged, and the lists stay as they were.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the stored entries for the current year, class, section and month. With no stored
     * entries the form is enabled and Save shown. With entries Save is hidden, so that month
     * cannot be submitted again from this form.
     */
    private void setSavedValuesInForm() {
        JSONArray extraCurricularValues = App.getInstance().getDBManager().getExtraCurricularForMonth(yearId, classId, sectionId, monthId);
        if (extraCurricularValues.length() == 0) {
            btnSave.setVisibility(View.VISIBLE);
                spCleanSchool.setEnabled(true);
                spCleanHome.setEnabled(true);
                spinnerspnrCodeEthics.setEnabled(true);
                spnrWallMagazine.setEnabled(true);
                btnDatecnlScholl.setEnabled(true);
                btnDateclnHome.setEnabled(true);
                btnDateEthics.setEnabled(true);
                btnDateWallMegazine.setEnabled(true);

                // With no stored record, the dates reset to the shared calender's date, which may
                // be a date picked earlier rather than today.
                tvCleanSchoolAnnounceDate.setText(DATE_FORMAT_YYYY_MM_DD.format(calender.getTime()));
                tvCleanHomeAnnounceDate.setText(DATE_FORMAT_YYYY_MM_DD.format(calender.getTime()));
                tvCodeOfEthicsAnnounceDate.setText(DATE_FORMAT_YYYY_MM_DD.format(calender.getTime()));
                tvWallMagazineAnnounceDate.setText(DATE_FORMAT_YYYY_MM_DD.format(calender.getTime()));


        } else if (extraCurricularValues.length() != 0) {
            btnSave.setVisibility(View.GONE);
        }
        // Each stored row carries an activity name, which picks the label and spinner to fill.
        // Every row's date comes from the same "announce_date" field.
        for (int i = 0; i < extraCurricularValues.length(); i++) {
            try {
                JSONObject extraCurricularObject = extraCurricularValues.getJSONObject(i);
                String activity = JsonUtils.getString(extraCurricularObject, "activity");
                String topic = JsonUtils.getString(extraCurricularObject, "topic");
                String cleanSchoolAnnounceDate = JsonUtils.getString(extraCurricularObject, "announce_date");
                String CleanHomeAnnounceDate = JsonUtils.getString(extraCurricularObject, "announce_date");
                String CodeOfEthicsAnnounceDate = JsonUtils.getString(extraCurricularObject, "announce_date");
                String WallMagazineAnnounceDate = JsonUtils.getString(extraCurricularObject, "announce_date");

                if (activity.equals("clean_school")) {
                    tvCleanSchoolAnnounceDate.setText(cleanSchoolAnnounceDate);
                    // Utility.getPosition maps the stored std_id to an index in cleanSchoolList,
                    // which loadCleanSchoolStudentListData has just rebuilt.
                    spCleanSchool.setSelection(Utility.getPosition(this.cleanSchoolList, JsonUtils.getString(extraCurricularObject, "std_id")));

                } else if (activity.equals("clean_home")) {
                    tvCleanHomeAnnounceDate.setText(CleanHomeAnnounceDate);
                    spCleanHome.setSelection(Utility.getPosition(this.cleanHomeList, JsonUtils.getString(extraCurricularObject, "std_id")));

                } else if (activity.equals("code_of_ethics")) {
                    tvCodeOfEthicsAnnounceDate.setText(CodeOfEthicsAnnounceDate);
                    // ArrayAdapter.getPosition matches the stored topic text against the adapter's
                    // items and returns -1 when the text is not among them.
                    int position = codOfEthicsAdapter.getPosition(topic);
                    spinnerspnrCodeEthics.setSelection(position);
                } else if (activity.equals("wall_magazine")) {
                    tvWallMagazineAnnounceDate.setText(WallMagazineAnnounceDate);
                    int position = wallMagazineAdapter.getPosition(topic);
                    spnrWallMagazine.setSelection(position);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Runs its checks in a fixed order. The first failure shows a message, opens the offending
     * spinner with performClick and returns false. Example: with a class chosen but monthId still
     * -1, the month message appears and the month spinner opens. All checks require the
     * clean-school flag.
     */
    private boolean isDataReady() throws JSONException {
        int counter = 1;

        //Clean School
        if (flag == R.string.input_monthly_clean_school && classId <= 0) {
            AppToast.show(getContext(), getString(R.string.select_class_msg), R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            spnrClass.performClick();
            return false;
        } else if (flag == R.string.input_monthly_clean_school && monthId <= 0) {
            AppToast.show(getContext(), getString(R.string.select_class_section_month_msg), R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            spMonth.performClick();
            return false;
        } else if (flag == R.string.input_monthly_clean_school && cleanSchoolStudentId <= 0) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.studentNotFound)).setContentText("Please select another class").show();
            spCleanSchool.performClick();
            return false;
        }
        // The second chain compares each spinner's display text with the "Select" placeholder.
        // This catches placeholders whose keys the first chain does not look at.
        if (flag == R.string.input_monthly_clean_school && spnrSection.getSelectedItem().toString().equals("Select")) {
            AppToast.show(getContext(), getString(R.string.select_class_section_msg), R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            spnrSection.performClick();
            return false;
        } else if (flag == R.string.input_monthly_clean_school && spMonth.getSelectedItem().toString().equals("Select")) {
            AppToast.show(getContext(), getString(R.string.select_class_section_month_msg), R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            spnrSection.performClick();
            return false;
        } else if (flag == R.string.input_monthly_clean_school && spCleanSchool.getSelectedItem().toString().equals("Select")) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(R.string.select_code_of_ethics_msg).show();
            spCleanSchool.performClick();
            return false;
        } else if (flag == R.string.input_monthly_clean_school && spCleanHome.getSelectedItem().toString().equals("Select")) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(R.string.select_code_of_ethics_msg).show();
            spCleanHome.performClick();
            return false;
        } else if (flag == R.string.input_monthly_clean_school && spinnerspnrCodeEthics.getSelectedItem().toString().equals("Select")) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(R.string.select_code_of_ethics_msg).show();
            spinnerspnrCodeEthics.performClick();
            return false;
        } else if (flag == R.string.input_monthly_clean_school && spnrWallMagazine.getSelectedItem().toString().equals("Select")) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(R.string.select_wall_magazine_msg).show();
            spnrWallMagazine.performClick();
            return false;
        }

        if (counter == 1) {
            return true;
        } else if (counter > 1) {

            showNotificationForMandatoryField(null, getString(R.string.select_many_student_msg));
            return false;
        }
        showNotificationForMandatoryField(null, getString(R.string.select_no_student_msg));
        return false;
    }

    /**
     * Shows a message with a single OK button under key 1. The handler takes no action, so the
     * dialog only informs the user.
     */
    private void showNotificationForMandatoryField(CheckBox checkBox, String message) {
        HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
        buttonMap.put(1, R.string.common_ok);
        DialogView exitDialog = DialogView.getInstance().setProperties(getActivity(), R.string.system_message, message, Color.BLACK, R.drawable.information, buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
            @Override
            public void onDialogButtonClick(View view) {

                switch (view.getId()) {
                    case 1:


                        break;
                }
            }
        });
        exitDialog.show();
    }
}

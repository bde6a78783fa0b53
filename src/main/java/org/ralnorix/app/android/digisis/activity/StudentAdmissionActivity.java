/*
 * Runs a form that admits a new student, or shows and edits an existing one. All of it is backed
 * by one StudentBasicInfo model, which the spinner listeners fill as selections change and
 * getInputData fills from the text fields. onCreate takes the model, academic year and mode from
 * the intent or the saved state; init then binds each view to the model, and refresh enables or
 * locks controls for the mode. A save first passes getInputData's checks, then saveOrUpdate asks
 * for confirmation, writes any newly picked photo to its final place and hands the model to a
 * ServiceTask. Camera and gallery photos both pass through one temporary file, and the preview's
 * tag records which file is shown.
 */
package org.ralnorix.app.android.digisis.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppToast;
import org.ralnorix.app.android.digisis.Constants;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.customview.DialogView;
import org.ralnorix.app.android.digisis.exception.AppException;
import org.ralnorix.app.android.digisis.listener.OnDialogButtonClick;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.EnumOccupationLabels;
import org.ralnorix.app.android.digisis.model.EnumReligionLabels;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.ralnorix.app.android.digisis.utility.SystemUtility;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the click listener for the save button, the cancel button and the image holder; onClick
 * tells them apart by view id.
 */
public class StudentAdmissionActivity extends AppCompatActivity implements View.OnClickListener {

    EditText eTxtName, eTxtFatherName, eTxtMotherName, eTxtAddress, eTxtContactNumber, eTxtRollNumber;
    TextView tvSchool, tvAcademicyear, tvAdmissionDate, tvDOB, tvStudentCode;
    Spinner spnerSex, spnrAdmitedClass, spnrEnrollmentClass, spnrEnrollmentSection, spnrReligion, spnrFatherOccupation, spnrMotherOccupation;

    Button btnSave, btnCancle;
    CheckBox chkState;
    ImageButton btnAdmissionDate, btnDOB;
    ImageView imageHolder;

    LinearLayout llContainer;

    /**
     * Both calendars start at the current moment. The admission date stays at today unless the
     * model or the picker changes it. The birth date only counts once its label is filled, because
     * getInputData tests the label and not the calendar.
     */
    Calendar admissionDate = Calendar.getInstance(), dobDate = Calendar.getInstance();

    ArrayList<KeyValue> classinfos, sections, religions, occupation;
    private School school;

    private StudentBasicInfo studentBasicInfo = null;

    /**
     * Holds the form mode: "NEW" creates a record and generates a student code, "SHOW" locks every
     * control and turns the save button into Edit, and "EDIT" unlocks the controls except the
     * admission date label and admitted class. Modes are matched with equals, so any other value
     * makes refresh and the save button do nothing.
     */
    private String TYPE = "NEW";
    
    /**
     * Temporary photo file shared by camera capture, gallery copy and save. saveOrUpdate detects a
     * freshly picked photo by finding this file's name, temp.jpg, in the preview tag.
     */
    private String imagePathTmp = "";

    AcademicYearInfo academicYearInfo = null;

    String imageFilePath = "";

    /**
     * One format both displays dates and parses and stores them in the model, so model dates are
     * strings such as 2015-03-07. The fixed English locale keeps the digits and order the same on
     * every device.
     */
    SimpleDateFormat DATE_FORMAT_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_student_admission);

        App.loadApplicationData(this);
        App.getInstance().getAppSettings().getUserId();

        // Every later step needs the school id, for class lists, sections, roll numbers and the
        // student code, so the activity closes at once when the school is missing.
        school = App.getInstance().getDBManager().getSchool();

        if (school == null) {
            finish();
            return;
        }

        occupation = App.getInstance().getDBManager().getEnem(new EnumOccupationLabels());
        religions = App.getInstance().getDBManager().getEnem(new EnumReligionLabels());

        if (savedInstanceState == null) {

            // An intent carrying a serialized student means an existing record. Its classes are
            // loaded for that student's own academic year, not the running one, and the activity
            // closes if the student has no year.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("student_basic_info")) {
                studentBasicInfo = (StudentBasicInfo) getIntent().getExtras().getSerializable("student_basic_info");
                academicYearInfo = studentBasicInfo.getCurrentStudentInfo().getAcademicYearInfo();
                if (academicYearInfo == null) {
                    finish();
                    return;
                }

                classinfos = App.getInstance().getDBManager().getClassInfos(school.getSchId(), academicYearInfo.getYearId());
            } else {

                // A new admission uses the running academic year. The fresh model is stamped with
                // that year because the class, section and roll-number lookups later read the year
                // from the model.
                academicYearInfo = App.getInstance().getAppSettings().getRunningAcademicYearInfo();
                if (academicYearInfo == null) {
                    finish();
                    return;
                }

                classinfos = App.getInstance().getDBManager().getClassInfos(school.getSchId(), academicYearInfo.getYearId());

                studentBasicInfo = new StudentBasicInfo();
                studentBasicInfo.getCurrentStudentInfo().setYearId(academicYearInfo.getYearId());
                studentBasicInfo.getCurrentStudentInfo().setAcademicYearInfo(academicYearInfo);
            }

            // Without a "TYPE" extra the form opens as a new admission, whatever model it
            // received.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("TYPE")) {
                TYPE = getIntent().getExtras().getString("TYPE");
            } else {
                TYPE = "NEW";
            }


        } else {
            // A recreated activity takes the model and mode from the saved state rather than from
            // the intent, so unsaved edits survive. The classes come from the model's year.
            studentBasicInfo = (StudentBasicInfo) savedInstanceState.getSerializable("student_basic_info");
            TYPE = savedInstanceState.getString("TYPE");
            academicYearInfo = studentBasicInfo.getCurrentStudentInfo().getAcademicYearInfo();
            classinfos = App.getInstance().getDBManager().getClassInfos(school.getSchId(), academicYearInfo.getYearId());
        }

        // The temporary photo path is rebuilt on every creation, including after recreation, so
        // the camera and gallery handlers always have it.
        imagePathTmp = App.getInstance().getTampPath() + "/temp.jpg";

        ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this, getString(R.string.title_student_admission));
        ActivityUtils.hideInput(this);

        // init has to run last because it reads the model, the school, the class, religion and
        // occupation lists and TYPE, all set above.
        init();
    }

    private void init() {

        llContainer = (LinearLayout) findViewById(R.id.llContainer);

        //Image holder
        imageHolder = (ImageView) findViewById(R.id.imgHolder);
        imageHolder.setOnClickListener(this);
        // Stored image paths are relative to the app data directory. The directory is put back in
        // front here, and setImagePath strips it off again before saving.
        if (studentBasicInfo.getImageVault() != null && studentBasicInfo.getImageVault().getImagePath() != null) {
            previewCapturedImage(App.getInstance().getAppDataDir() + studentBasicInfo.getImageVault().getImagePath());
        }

        //Studen Code
        tvStudentCode = (TextView) findViewById(R.id.tvStudentCode);
        if (studentBasicInfo.getStdCode() != null) {
            tvStudentCode.setText(studentBasicInfo.getStdCode());
        }

        //contact number
        eTxtContactNumber = (EditText) findViewById(R.id.eTxtContactNumber);
        if (studentBasicInfo.getContactNumber() != null) {
            eTxtContactNumber.setText(studentBasicInfo.getContactNumber());
        } else {
            eTxtContactNumber.setText("");
        }

        //roll number
        eTxtRollNumber = (EditText) findViewById(R.id.eTxtRollNumber);

        // A roll number of zero or less counts as unset and shows as an empty field, which
        // getInputData then rejects on a checked save.
        if (studentBasicInfo.getCurrentStudentInfo().getRollNumber() > 0) {
            eTxtRollNumber.setText(studentBasicInfo.getCurrentStudentInfo().getRollNumber() + "");
        } else {
            eTxtRollNumber.setText("");
        }


        eTxtName = (EditText) findViewById(R.id.eTxtName);
        eTxtName.setText(studentBasicInfo.getStdName());

        eTxtFatherName = (EditText) findViewById(R.id.eTxtFatherName);
        eTxtFatherName.setText(studentBasicInfo.getFatherName());

        eTxtMotherName = (EditText) findViewById(R.id.eTxtMotherName);
        eTxtMotherName.setText(studentBasicInfo.getMotherName());

        eTxtAddress = (EditText) findViewById(R.id.eTxtAddress);
        eTxtAddress.setText(studentBasicInfo.getAddress());

        //populate religions
        ArrayAdapter<KeyValue> religionsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, religions);
        spnrReligion = (Spinner) findViewById(R.id.spnrReligion);
        spnrReligion.setAdapter(religionsAdapter);
        // Each selection writes the religion key straight into the model. The setSelection call
        // below triggers this listener too, so the preselected value also reaches the model.
        spnrReligion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
                studentBasicInfo.setReligion(keyValue.getKey());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (studentBasicInfo.getReligion() != null) {
            spnrReligion.setSelection(Utility.getPosition(religions, studentBasicInfo.getReligion()));
        } else {
            // With no stored religion, the spinner preselects the position Utility.getPosition
            // returns for the key "Islam".
            spnrReligion.setSelection(Utility.getPosition(religions, "Islam"));
        }

        //populate father occupation
        ArrayAdapter<KeyValue> fatherOccupationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, occupation);
        spnrFatherOccupation = (Spinner) findViewById(R.id.spnrFatherOccupation);
        spnrFatherOccupation.setAdapter(fatherOccupationAdapter);
        spnrFatherOccupation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
                // A "NULL" key marks the placeholder entry. Picking it leaves the previous
                // occupation in the model instead of clearing it.
                if (!"NULL".equals(keyValue.getKey())) {
                    studentBasicInfo.setFatherOccupation(keyValue.getKey());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (studentBasicInfo.getFatherOccupation() != null) {
            // Appending "" turns the stored occupation into the String key that
            // Utility.getPosition compares against the list.
            spnrFatherOccupation.setSelection(Utility.getPosition(occupation, studentBasicInfo.getFatherOccupation() + ""));
        } else {
            spnrFatherOccupation.setSelection(0);
        }

        //populate mother's occupation
        ArrayAdapter<KeyValue> motherOccupationAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, occupation);
        spnrMotherOccupation = (Spinner) findViewById(R.id.spnrMotherOccupation);
        spnrMotherOccupation.setAdapter(motherOccupationAdapter);
        spnrMotherOccupation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
                if (!"NULL".equals(keyValue.getKey())) {
                    studentBasicInfo.setMotherOccupation(keyValue.getKey());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (studentBasicInfo.getMotherOccupation() != null) {
            spnrMotherOccupation.setSelection(Utility.getPosition(occupation, studentBasicInfo.getMotherOccupation() + ""));
        } else {
            spnrMotherOccupation.setSelection(0);
        }


        tvAdmissionDate = (TextView) findViewById(R.id.tvAdmissionDate);
        btnAdmissionDate = (ImageButton) findViewById(R.id.btnAdmissionDate);

        btnAdmissionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(StudentAdmissionActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // Only year, month, day, hour and minute are reset here. Seconds keep
                        // their earlier value, which has no effect because only the yyyy-MM-dd
                        // form is ever shown or stored.
                        admissionDate.set(year, monthOfYear, dayOfMonth, 0, 0);
                        tvAdmissionDate.setText(DATE_FORMAT_YYYY_MM_DD.format(admissionDate.getTime()));
                    }
                }, admissionDate.get(Calendar.YEAR),
                        admissionDate.get(Calendar.MONTH),
                        admissionDate.get(Calendar.DATE));

                // The picker's upper limit is the device clock's current time, so a future
                // admission date can't be chosen.
                dpd.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                dpd.show();
            }
        });

        // If the stored date fails to parse, the calendar stays at the current time and the label
        // keeps its layout text. getInputData then saves today's date, because it reads the
        // calendar.
        if (studentBasicInfo.getAdmissionDate() != null) {
            try {
                admissionDate.setTimeInMillis(Utility.getMillisecondFromDate(studentBasicInfo.getAdmissionDate(), DATE_FORMAT_YYYY_MM_DD));
                tvAdmissionDate.setText(DATE_FORMAT_YYYY_MM_DD.format(admissionDate.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            tvAdmissionDate.setText(DATE_FORMAT_YYYY_MM_DD.format(admissionDate.getTime()));

        }

        tvDOB = (TextView) findViewById(R.id.tvDateOfBirth);

        btnDOB = (ImageButton) findViewById(R.id.btnDateOfBirth);

        btnDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(StudentAdmissionActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        dobDate.set(year, monthOfYear, dayOfMonth, 0, 0);
                        tvDOB.setText(DATE_FORMAT_YYYY_MM_DD.format(dobDate.getTime()));
                        // The gender choices depend on the age computed from the birth date, so
                        // the sex spinner is rebuilt after every new birth date.
                        setSex();
                    }
                }, dobDate.get(Calendar.YEAR),
                        dobDate.get(Calendar.MONTH),
                        dobDate.get(Calendar.DATE));

                dpd.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                dpd.show();
            }
        });

        if (studentBasicInfo.getDob() != null) {
            try {
                dobDate.setTimeInMillis(Utility.getMillisecondFromDate(studentBasicInfo.getDob(), DATE_FORMAT_YYYY_MM_DD));
                tvDOB.setText(DATE_FORMAT_YYYY_MM_DD.format(dobDate.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // An empty label is what getInputData treats as a missing birth date, even though
            // dobDate still holds the current time.
            tvDOB.setText("");
        }

        spnerSex = (Spinner) findViewById(R.id.spnrSex);
        // setSex runs only after dobDate has been loaded from the model, so the first gender list
        // uses the stored birth date.
        setSex();


        tvSchool = (TextView) findViewById(R.id.tvSchool);
        if (school != null) {
            studentBasicInfo.setSchId(school.getSchId());
            tvSchool.setText(school.getSchName());
        }

        tvAcademicyear = (TextView) findViewById(R.id.tvAcademicyear);

        // The academic year shown here is always present, because both onCreate branches leave the
        // model holding year info or close the activity.
        String currYear = studentBasicInfo.getCurrentStudentInfo().getAcademicYearInfo().getYearName();
        tvAcademicyear.setText(currYear);

        //populate classses
        ArrayAdapter<KeyValue> classinfosAdapterForAdmission = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, classinfos);
        spnrAdmitedClass = (Spinner) findViewById(R.id.spnrAdmitedClass);
        spnrAdmitedClass.setAdapter(classinfosAdapterForAdmission);
        spnrAdmitedClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
                // The admitted class goes on the model's top level, while the enrollment class
                // below goes on the current student info; the two spinners fill separate fields.
                studentBasicInfo.setClassId(keyValue.getKeyAsInteger());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A class id of zero means unset, and then the first entry is selected. Through the
        // listener, that selection also writes the first entry's key into the model.
        if (studentBasicInfo.getClassId() > 0) {
            spnrAdmitedClass.setSelection(Utility.getPosition(classinfos, studentBasicInfo.getClassId() + ""));
        } else {
            spnrAdmitedClass.setSelection(0);
        }


        spnrEnrollmentSection = (Spinner) findViewById(R.id.spnrAdmitedClass);
        ArrayAdapter<KeyValue> classinfosAdapterForEnrollment = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, classinfos);
        spnrEnrollmentClass = (Spinner) findViewById(R.id.spnrEnrollmentClass);
        spnrEnrollmentClass.setAdapter(classinfosAdapterForEnrollment);
        spnrEnrollmentClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
                studentBasicInfo.getCurrentStudentInfo().setClassId(keyValue.getKeyAsInteger());

                // Changing the enrollment class reloads that class's sections for this school and
                // year and builds a new section adapter and listener. When the query returns null
                // or an empty list, the section spinner keeps whatever adapter it already had.
                sections = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), keyValue.getKeyAsInteger(), academicYearInfo.getYearId());

                if (sections != null && sections.size() > 0) {
                    ArrayAdapter<KeyValue> sectionAdapterForEnrollment = new ArrayAdapter<>(StudentAdmissionActivity.this, android.R.layout.simple_list_item_1, sections);
                    spnrEnrollmentSection = (Spinner) findViewById(R.id.spnrEnrollmentSection);
                    spnrEnrollmentSection.setAdapter(sectionAdapterForEnrollment);
                    spnrEnrollmentSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
                            studentBasicInfo.getCurrentStudentInfo().setSectionId(keyValue.getKeyAsLong());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // A section already stored in the model is selected again, so editing or
                    // recreation keeps the chosen section. Otherwise the first entry is taken.
                    if (studentBasicInfo.getCurrentStudentInfo().getSectionId() != null && studentBasicInfo.getCurrentStudentInfo().getSectionId() > 0) {
                        spnrEnrollmentSection.setSelection(Utility.getPosition(sections, studentBasicInfo.getCurrentStudentInfo().getSectionId() + ""));
                    } else {
                        spnrEnrollmentSection.setSelection(0);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Selecting the enrollment class here fires the listener above, which loads the sections;
        // the section spinner therefore gets filled from this step.
        if (studentBasicInfo.getCurrentStudentInfo().getClassId() > 0) {
            spnrEnrollmentClass.setSelection(Utility.getPosition(classinfos, studentBasicInfo.getCurrentStudentInfo().getClassId() + ""));
        } else {
            spnrEnrollmentClass.setSelection(0);
        }


        //Current State
        chkState = (CheckBox) findViewById(R.id.chkState);
        // Only a state of exactly 1 checks the box. getInputData writes back 1 or 0 depending on
        // the box.
        if (studentBasicInfo.getState() == 1L) {
            chkState.setChecked(true);
        } else {
            chkState.setChecked(false);
        }

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        btnCancle = (Button) findViewById(R.id.btnCancel);
        btnCancle.setOnClickListener(this);

        // refresh comes last because it uses btnSave, llContainer and the date and class controls
        // set up above.
        refresh();
    }

    /**
     * Builds the sex spinner from the gender list the database returns for the age computed from
     * dobDate. Each selection stores both the key and the code label in the model, and a stored
     * gender is selected again after each rebuild.
     */
    private void setSex() {
        long ageInYear = Utility.getAgeInYear(dobDate.getTime());

        ArrayList<KeyValue> genders = App.getInstance().getDBManager().getGender(ageInYear);

        ArrayAdapter<KeyValue> sexAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, genders);
        spnerSex.setAdapter(sexAdapter);
        spnerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
                studentBasicInfo.setGender(keyValue.getKey());
                studentBasicInfo.setGenderLabel(keyValue.getCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (studentBasicInfo.getGender() != null) {
            spnerSex.setSelection(Utility.getPosition(genders, studentBasicInfo.getGender() + ""));
        } else {
            spnerSex.setSelection(0);
        }
    }

    /**
     * The code prefix is joined from the organization code in the JSON app configuration, the
     * school code and the agent code, and the database supplies the next code for that prefix. On
     * a JSON or app error the code stays unset, and getInputData then blocks a new save unless the
     * code has exactly 10 characters.
     */
    private void setStudentCode() {
        try {
            JSONArray appConfigarationArr = new JSONArray(App.getInstance().getAppSettings().getAppConfigration());
            String orgPre = App.getInstance().getAppConfigValue(appConfigarationArr, "Organization_Information", "code");
            String codePrefix = orgPre + school.getSchCode() + App.getInstance().getAppSettings().getAgent().getAgentCode();
            String studentCode = App.getInstance().getDBManager().getNextStudentCode(codePrefix, 1);
            studentBasicInfo.setStdCode(studentCode);
            tvStudentCode.setText(studentBasicInfo.getStdCode());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    private void setImagePath() {
        // The admission year is the text before the first dash of the label, for example "2015"
        // from "2015-03-07". The class code comes from the admitted class found in classinfos.
        String admissionYear = tvAdmissionDate.getText().toString().split("-")[0];
        String classCode = classinfos.get(Utility.getPosition(classinfos, studentBasicInfo.getClassId() + "")).getCode();
        String studentImageDir = App.getInstance().getStudentImageDir(school.getSchCode(), admissionYear, classCode);
        studentImageDir += studentBasicInfo.getStdCode() + ".jpg";
        // The app data directory is removed, so the model keeps a relative path such as the image
        // folder plus the student code and ".jpg". init and saveOrUpdate add the directory back.
        studentImageDir = studentImageDir.replace(App.getInstance().getAppDataDir(), "");
        studentBasicInfo.getImageVault().setImagePath(studentImageDir);
    }

    private void refresh() {
        // SHOW disables every descendant of llContainer. EDIT enables them all, then locks the
        // admission date label and admitted class. NEW enables them all and asks for a fresh
        // student code.
        if (TYPE.equals("SHOW")) {
            disableEnableControls(false, llContainer);
            btnSave.setText("Edit");
        } else if (TYPE.equals("EDIT")) {
            disableEnableControls(true, llContainer);
            tvAdmissionDate.setEnabled(false);
            spnrAdmitedClass.setEnabled(false);
            btnSave.setText("Update");
        } else if (TYPE.equals("NEW")) {
            disableEnableControls(true, llContainer);
            btnSave.setText("Save");
            // The code is requested each time refresh runs in NEW mode, recreation included, and
            // it replaces any code the saved model held.
            setStudentCode();
        }
    }

    /**
     * Walks the view tree depth first, setting each child's enabled flag and descending into
     * nested groups, so every control inside the container is reached.
     */
    private void disableEnableControls(boolean enable, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup) {
                disableEnableControls(enable, (ViewGroup) child);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes with the device's automatic time setting off, the system
        // date and time settings are opened.
        if (!SystemUtility.isAutoTimeEnabled(this)) {
            SystemUtility.openDateTimeSettingsActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        // showCancelDilog catches its own errors. The outer catch finishes the activity if
        // anything still escapes.
        try {
            showCancelDilog();
        } catch (Exception e) {
            finish();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Passing false copies the fields into the model without the mandatory checks, so partial
        // input is saved with the state. The section check is not tied to the flag, though: when
        // the section spinner's selected item reads "Select", the copy stops there and the later
        // fields are not written.
        getInputData(false);
        outState.putSerializable("student_basic_info", studentBasicInfo);
        outState.putString("TYPE", TYPE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                showCancelDilog();
                break;
            case R.id.btnSave:

                // The save button does three things depending on the mode. In SHOW it only
                // switches to EDIT and unlocks the form; in NEW and EDIT it validates and then
                // saves or updates.
                if (TYPE.equals("SHOW")) {
                    TYPE = "EDIT";
                    refresh();
                } else if (TYPE.equals("NEW")) {
                    if (getInputData(true)) {
                        saveOrUpdate(ServiceType.SAVE_STUDENT, R.string.save_confirmation, R.string.msg_save_success);
                    }
                } else if (TYPE.equals("EDIT")) {
                    if (getInputData(true)) {
                        saveOrUpdate(ServiceType.UPDATE_STUDENT, R.string.update_confirmation, R.string.msg_update_success);
                    }
                }
                break;
            case R.id.imgHolder:
                showPickImageDilog();
                break;
        }
    }

    /**
     * Fields are copied in a fixed order. On the first failure the method shows a red toast,
     * focuses or opens the control at fault and returns false, and fields copied before that point
     * stay in the model.
     */
    private boolean getInputData(boolean isMandetoryChack) {
        //Student Name
        if (eTxtName.getText().toString().trim().equals("") && isMandetoryChack) {
            AppToast.show(this, "Please enter a student name.",
                    R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            eTxtName.requestFocus();
            return false;
        }
        studentBasicInfo.setStdName(eTxtName.getText().toString());

        if (eTxtFatherName.getText().toString().trim().equals("") && isMandetoryChack) {
            AppToast.show(this, "Please enter the student father's name ",
                    R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            eTxtFatherName.requestFocus();
            return false;
        }
        studentBasicInfo.setFatherName(eTxtFatherName.getText().toString());


        if (eTxtMotherName.getText().toString().trim().equals("") && isMandetoryChack) {
            AppToast.show(this, "Please enter the student mother's name ",
                    R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            eTxtMotherName.requestFocus();
            return false;
        }
        studentBasicInfo.setMotherName(eTxtMotherName.getText().toString());


        studentBasicInfo.setAddress(eTxtAddress.getText().toString());

        // Religion and gender are read from the model, where the spinner listeners put them. The
        // placeholder key "NULL" counts as no selection.
        if ((studentBasicInfo.getReligion() == null || studentBasicInfo.getReligion().trim().equals("NULL")) && isMandetoryChack) {
            AppToast.show(this, "Please select religion ",
                    R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            spnrReligion.performClick();
            return false;
        }

        if ((tvDOB.getText().toString().trim().length() < 1) && isMandetoryChack) {
            AppToast.show(this, "Please enter date of birth ",
                    R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            tvDOB.requestFocus();
            return false;
        }
        studentBasicInfo.setDob(tvDOB.getText().toString().trim());

        if ((studentBasicInfo.getGender() == null || studentBasicInfo.getGender().trim().equals("NULL")) && isMandetoryChack) {
            AppToast.show(this, "Please select sex",
                    R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            spnerSex.performClick();
            return false;
        }

        // The admission date is always taken from the calendar, never from the label, so it is
        // today unless it was picked or loaded.
        studentBasicInfo.setAdmissionDate(DATE_FORMAT_YYYY_MM_DD.format(admissionDate.getTime()));

        if (studentBasicInfo.getClassId() <= 0 && isMandetoryChack) {
            AppToast.show(this, "Please select admited class  ",
                    R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            spnrAdmitedClass.performClick();
            return false;
        }

        if (studentBasicInfo.getCurrentStudentInfo().getClassId() <= 0 && isMandetoryChack) {
            AppToast.show(this, "Please select enrollment class  ",
                    R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            spnrEnrollmentClass.performClick();
            return false;
        }

        if (spnrEnrollmentSection.getSelectedItem().toString().equals("Select")) {
            AppToast.show(this, "Please select enrollment class section ",
                    R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            spnrEnrollmentSection.performClick();
            return false;
        }

        studentBasicInfo.setLocationId(school.getLocationId());

        //student contact number
        studentBasicInfo.setContactNumber(eTxtContactNumber.getText().toString());

        // For a new student, the generated code must exist and be exactly 10 characters long
        // before saving is allowed.
        if (TYPE.equals("NEW") && isMandetoryChack && (studentBasicInfo.getStdCode() == null || studentBasicInfo.getStdCode().length() != 10)) {
            AppToast.show(this, "Cann't generate student code  ",
                    R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            return false;
        }


        if (eTxtRollNumber.getText().toString().trim().equals("") && isMandetoryChack) {
            AppToast.show(this, "Please enter roll number.",
                    R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
            eTxtRollNumber.requestFocus();
            return false;
        }

        // Text that doesn't parse as a number leaves the roll number at 0 and is rejected as zero;
        // so are negative numbers. The existing numbers are compared as strings, so typing 12
        // fails only if the set holds "12".
        if (isMandetoryChack) {
            long rollNumber = 0;
            try {
                rollNumber = Long.parseLong(eTxtRollNumber.getText().toString());
            } catch (Exception ex) {

            }
            Set rollNumbers = App.getInstance().getDBManager().getRollNUmbers(school.getSchId(), studentBasicInfo.getCurrentStudentInfo().getYearId(), studentBasicInfo.getCurrentStudentInfo().getClassId(), studentBasicInfo.getCurrentStudentInfo().getSectionId());
            long maxRollNumber = App.getInstance().getDBManager().getMaxRollNUmber(studentBasicInfo.getCurrentStudentInfo().getYearId(), studentBasicInfo.getCurrentStudentInfo().getClassId(), studentBasicInfo.getCurrentStudentInfo().getSectionId());

            if (rollNumber <= 0) {
                AppToast.show(this, " Roll number can't be 0 ",
                        R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
                eTxtRollNumber.requestFocus();
                return false;
            }

            // A new student may not reuse any roll number in the class and section. An edited
            // student may keep their own number, but may not move to a different number already in
            // the set.
            if (TYPE.equals("NEW")) {
                if (rollNumbers.contains(rollNumber + "")) {
                    AppToast.show(this, "Your entered roll number " + rollNumber + " is duplicate. Currently maximum roll number of this class is " + maxRollNumber + ".",
                            R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
                    eTxtRollNumber.requestFocus();
                    return false;
                } else {
                    studentBasicInfo.getCurrentStudentInfo().setRollNumber(rollNumber);
                }
            } else {
                if (studentBasicInfo.getCurrentStudentInfo().getRollNumber() != rollNumber && rollNumbers.contains(rollNumber + "")) {
                    AppToast.show(this, "Your entered roll number " + rollNumber + " is already exists. ",
                            R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
                    eTxtRollNumber.requestFocus();
                    return false;
                } else {
                    studentBasicInfo.getCurrentStudentInfo().setRollNumber(rollNumber);
                }
            }
        }


        if (chkState.isChecked()) {
            studentBasicInfo.setState(1L);
        } else {
            studentBasicInfo.setState(0L);
        }

        return true;
    }

    /**
     * Button id 1 is Yes and id 2 is No. Only Yes finishes the activity; No just closes the
     * dialog.
     */
    private void showCancelDilog() {
        HashMap<Integer, Object> buttonMap = new HashMap<>();
        buttonMap.put(2, R.string.common_no);
        buttonMap.put(1, R.string.common_yes);
        DialogView exitDialog = null;
        try {
            exitDialog = DialogView.getInstance().setProperties(this, R.string.system_message, R.string.form_close_confirmation, Color.BLACK, R.drawable.information, buttonMap);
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
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Button ids are 1 for camera, 2 for gallery and 3 for cancel, and cancel has no case. Both
     * sources feed onActivityResult, which writes or copies the image into the temporary file.
     */
    private void showPickImageDilog() {
        HashMap<Integer, Object> buttonMap = new HashMap<>();
        buttonMap.put(1, R.string.common_camera);
        buttonMap.put(2, R.string.gallery);
        buttonMap.put(3, R.string.common_cancel);
        DialogView exitDialog = null;
        exitDialog = DialogView.getInstance().setProperties(this, R.string.system_message, R.string.pick_image, Color.BLACK, R.drawable.information, buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
            @Override
            public void onDialogButtonClick(View view) {
                switch (view.getId()) {
                    case 1:
                        File file;
                        Uri outputFileUri;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            file = new File(imagePathTmp);
                            outputFileUri = Uri.fromFile(file);
                        } else {
                            file = new File(imagePathTmp);
                            outputFileUri = FileProvider.getUriForFile(getApplicationContext(), getString(R.string.file_provider_authority), file);
                        }

                        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        startActivityForResult(cameraintent, Constants.REQUEST_CODE_CAPTURE_PHOTO);
                        break;

                    case 2:
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto, Constants.REQUEST_CODE_OPEN_GALLERY);
                        break;
                }
            }
        });
        exitDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            // The camera writes straight into the temporary file. The preview only appears for a
            // completed capture and if that file exists.
            case Constants.REQUEST_CODE_CAPTURE_PHOTO:
                if (resultCode == RESULT_OK) {
                    Utility.imageOrientation(imagePathTmp);
                    previewCapturedImage(imagePathTmp);
                }
                break;
            case Constants.REQUEST_CODE_OPEN_GALLERY:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    String fromPath = Utility.getRealPathFromURI(this, selectedImage);
                    // The gallery image is decoded and saved into the same temporary file, so the
                    // preview and the save path treat it exactly like a camera photo.
                    Utility.decodeAndSaveImageFile(fromPath, imagePathTmp, 0, 100);
                    previewCapturedImage(imagePathTmp);
                    super.onResume();
                }
                break;
        }
    }


    private void saveOrUpdate(final ServiceType serviceType, int message, final int succcessfullMessage) {
        HashMap<Integer, Object> buttonMap = new HashMap<>();
        buttonMap.put(2, R.string.common_no);
        buttonMap.put(1, R.string.common_yes);
        DialogView exitDialog = DialogView.getInstance().setProperties(this, R.string.system_message, message, Color.BLACK, R.drawable.information, buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
            @Override
            public void onDialogButtonClick(View view) {
                switch (view.getId()) {
                    case 1:

                        // The photo is stored only when the preview shows a file whose path
                        // contains "temp.jpg", meaning an image picked in this session. An image
                        // loaded from its stored path is left as it is.
                        if (imageHolder.getTag() != null && imageHolder.getTag().toString().contains("temp.jpg") ) {
                            // A record that already has an image path keeps it, so the new photo
                            // overwrites the old file. Only records without a path get one from
                            // setImagePath.
                            if (studentBasicInfo.getImageVault().getImagePath() == null || studentBasicInfo.getImageVault().getImagePath().trim().isEmpty()) {
                                setImagePath();
                            }

                            String imagePath = App.getInstance().getAppDataDir() + studentBasicInfo.getImageVault().getImagePath();

                            // A positive image id marks the image as an update; otherwise a create
                            // is marked, with a fresh reference tied to this school and user.
                            if(studentBasicInfo.getImageVault().getImgId()>0){
                                studentBasicInfo.getImageVault().setUpdate(true);
                            }else{
                                // image reference built from user id and current time
                                long currentTimeMili = Calendar.getInstance().getTimeInMillis();
                                long userId = App.getInstance().getAppSettings().getUserId();
                                // The reference joins the digits of the user id and the current
                                // milliseconds, so user 42 at 1700000000000 ms gives
                                // 421700000000000. Long.parseLong throws NumberFormatException if
                                // the joined digits go past the long range.
                                long imgRef = Long.parseLong("" + userId + currentTimeMili);
                                studentBasicInfo.getImageVault().setCreate(true);
                                studentBasicInfo.getImageVault().setImgRef(imgRef);
                                studentBasicInfo.getImageVault().setSchId(school.getSchId());
                                studentBasicInfo.getImageVault().setUserId(userId);

                                studentBasicInfo.setImgRef(imgRef);
                            }

                            // The temporary image is written to its final path with the arguments
                            // 500 and 80 before the task starts, so the file is in place when the
                            // model is sent.
                            Utility.decodeAndSaveImageFile(imagePathTmp, imagePath, 500, 80);
                        }

                        // The task receives the whole model. An "ERROR_MSG" key in the reply means
                        // failure and shows the generic save error; any other reply shows the
                        // success message and finishes the activity.
                        ServiceTask tsk = new ServiceTask(StudentAdmissionActivity.this, serviceType, R.string.msg_saving_data, R.string.msg_please_wait);
                        tsk.setParam(studentBasicInfo);
                        tsk.setCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Message msg) {
                                if (msg.getData().containsKey("ERROR_MSG")) {
                                    String errorMsg = (String) msg.getData().getSerializable("ERROR_MSG");
                                    DialogView.getInstance().show(StudentAdmissionActivity.this, getResources().getString(R.string.msg_save_error), R.drawable.error, Color.RED);
                                } else {
                                    DialogView.getInstance().show(StudentAdmissionActivity.this, getResources().getString(succcessfullMessage), R.drawable.information, Color.BLACK);
                                    if (serviceType == ServiceType.SAVE_STUDENT) {
                                        // After a successful save, the model and mode are reset to
                                        // a blank new admission just before the activity finishes.
                                        studentBasicInfo = new StudentBasicInfo();
                                        TYPE = "NEW";
                                        finish();
                                    } else if (serviceType == ServiceType.UPDATE_STUDENT) {
                                        TYPE = "SHOW";
                                        finish();
                                    }
                                }
                            }
                        });

                        tsk.execute();
                        break;
                }
            }
        });
        exitDialog.show();
    }

    /**
     * The image is shown only when the file exists. The tag is set to the same path, and
     * saveOrUpdate reads it to decide whether a new photo needs storing.
     */
    private void previewCapturedImage(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                imageHolder.setImageBitmap(Utility.decodeImageFile(path, 200));
                imageHolder.setTag(path);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The dialog comes from a shared instance, so it is closed here and can't stay on screen
        // for an activity that has been destroyed.
        DialogView.getInstance().closeDialog();
        super.onDestroy();
    }
}

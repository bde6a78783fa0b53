/*
 * Collects one meeting record for the current school: class, section, meeting type, date, male and
 * female counts with a computed total, and a photo. onCreate loads the school, the running
 * academic year and either the MeetingInfo passed under "school_visit_info" or a new one, or
 * restores both from saved state; onCreateView then binds the widgets through init, which fills
 * the spinners from the database. Camera and gallery photos both end in a temp file that is
 * previewed. Save runs getInputData, asks for confirmation in saveOrUpdate, copies the photo to a
 * per-school path, fills meetingInfo from the widgets and sends it with a ServiceTask; on success
 * clearFormData resets the form. Spinner callbacks keep classId, sectionId and meetingInfo current
 * as the user picks.
 */
package org.ralnorix.app.android.digisis.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppToast;
import org.ralnorix.app.android.digisis.Constants;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.activity.MeetingInfoActivity;
import org.ralnorix.app.android.digisis.customview.DialogView;
import org.ralnorix.app.android.digisis.listener.OnDialogButtonClick;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.EnumMeetingTypeLabels;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.MeetingInfo;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.ralnorix.app.android.digisis.utility.Utility;

public class MeetingEntryFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    EditText etMale;
    EditText etFemale;
    EditText etTotalPresent;
    Spinner spnrType;
    LinearLayout llContainer;
    ImageView imgHolder;
    /**
     * Set true only by previewCapturedImage when the image file exists, and cleared by
     * clearFormData; getInputData refuses to save while it is false.
     */
    boolean isExistImageFlag = false;
    Button btnCancel;
    Button btnSave;
    Button btnCaptureVisit;
    ImageButton btnDateOfVisit;
    /**
     * Starts at the current moment; the date picker moves it to midnight of the chosen day. Saving
     * reads the formatted text in tvMeetingDate, not this Calendar.
     */
    Calendar meetingDate = Calendar.getInstance();

    Spinner spnrClass;
    Spinner spnrSection;
    TextView tvMeetingDate;
    /**
     * Assigned in init to temp.jpg under the app temp path. The camera writes here, a gallery pick
     * is re-encoded here, and saveOrUpdate treats a preview tag containing "temp.jpg" as a new
     * photo.
     */
    String imagePathTmp = "";
    String imageFilePath = "";
    ArrayList<KeyValue> classInfos;
    ArrayList<KeyValue> sectionInfos;
    ArrayList<KeyValue> typeInfos;
    /**
     * Taken from the intent extra "TYPE" or defaulted to "NEW", and carried across recreation
     * through onSaveInstanceState.
     */
    String TYPE = "NEW";
    MeetingInfo meetingInfo = null;
    private School school;
    AcademicYearInfo academicYearInfo = null;
    /**
     * All three stay -1 until set; classId and sectionId change only through onItemSelected.
     */
    long yearId = -1;
    long classId = -1;
    long sectionId = -1;
    /**
     * The yyyy-MM-dd text is split on "-" later, so index 0 is the year and index 1 the two-digit
     * month.
     */
    public SimpleDateFormat DATE_FORMAT_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Application data is loaded before any settings or database access below.
        App.loadApplicationData(getActivity());
        typeInfos = new ArrayList<KeyValue>();
        App.getInstance().getAppSettings().getUserId();
        school = App.getInstance().getDBManager().getSchool();

        // Without a school the host is finished and academicYearInfo stays null, which makes
        // onCreateView skip init.
        if (school == null) {
            getActivity().finish();
            return;
        }

        // A first creation reads the intent; a recreation takes meetingInfo and TYPE from the
        // saved bundle instead.
        if (savedInstanceState == null) {

            if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey("school_visit_info")) {
                // Edit case: the record passed by the caller is edited in place and later saved
                // through the same object.
                meetingInfo = (MeetingInfo) getActivity().getIntent().getExtras().getSerializable("school_visit_info");


                academicYearInfo = App.getInstance().getAppSettings().getRunningAcademicYearInfo();

                // Both intent branches need a running academic year; without one the host closes
                // and the form is never bound.
                if (academicYearInfo == null) {
                    getActivity().finish();
                    return;
                }

                classInfos = App.getInstance().getDBManager().getClassInfos(school.getSchId(), academicYearInfo.getYearId());


            } else {
                academicYearInfo = App.getInstance().getAppSettings().getRunningAcademicYearInfo();
                if (academicYearInfo == null) {
                    getActivity().finish();
                    return;
                }

                classInfos = App.getInstance().getDBManager().getClassInfos(school.getSchId(), academicYearInfo.getYearId());


                // New case: an empty record that the widgets and spinner callbacks fill in.
                meetingInfo = new MeetingInfo();
            }


            if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey("TYPE")) {
                TYPE = getActivity().getIntent().getExtras().getString("TYPE");
            } else {
                TYPE = "NEW";
            }
        } else {
            meetingInfo = (MeetingInfo) savedInstanceState.getSerializable("meeting_info");
            TYPE = savedInstanceState.getString("TYPE");
            // On restore the year is re-read from settings; if it is now null, onCreateView leaves
            // the form unbound.
            academicYearInfo = App.getInstance().getAppSettings().getRunningAcademicYearInfo();

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the in-progress record, including class, section and type set by the spinner
        // callbacks, for the else branch of onCreate.
        outState.putSerializable("meeting_info", meetingInfo);
        outState.putString("TYPE", TYPE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_entry, container, false);
        // When onCreate closed the host (no school or running year), the form is left unbound.
        if (academicYearInfo != null)
            init(view);

        return view;
    }


    private void init(View view) {
        // yearId comes from the settings year read in onCreate and drives the class and section
        // queries.
        yearId = academicYearInfo.getYearId();
        llContainer = (LinearLayout) view.findViewById(R.id.llContainer);

        imgHolder = (ImageView) view.findViewById(R.id.imgHolder);
        imgHolder.setOnClickListener(this);

        // A stored record holds its image path relative to the app data directory, so the
        // directory is prepended; a successful preview also sets isExistImageFlag, so an edit does
        // not need a new photo.
        if (meetingInfo.getImageVault() != null && meetingInfo.getImageVault().getImagePath() != null)
            previewCapturedImage(App.getInstance().getAppDataDir()
                    + meetingInfo.getImageVault().getImagePath());

        tvMeetingDate = (TextView) view.findViewById(R.id.tvMeetingDate);
        etMale = (EditText) view.findViewById(R.id.etMale);
        etFemale = (EditText) view.findViewById(R.id.etFemale);
        etTotalPresent = (EditText) view.findViewById(R.id.etTotalPresent);

        // Both watchers call totalPresentCount with the text of both fields, so a change in either
        // one refreshes the total.
        etMale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                totalPresentCount(etMale.getText().toString().trim(), etFemale.getText().toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etFemale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                totalPresentCount(etMale.getText().toString().trim(), etFemale.getText().toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        spnrClass = (Spinner) view.findViewById(R.id.spnrClass);
        spnrType = (Spinner) view.findViewById(R.id.spnrType);
        // The type list must be loaded before setSelection, because Utility.getPosition looks up
        // the record's meeting type in typeInfos.
        loadMeetingTypeSpinner();
        spnrType.setSelection(Utility.getPosition(typeInfos, meetingInfo.getMeetingType()));
        spnrSection = (Spinner) view.findViewById(R.id.spnrSection);

        btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        btnCaptureVisit = (Button) view.findViewById(R.id.btnCaptureVisit);
        btnCaptureVisit.setOnClickListener(this);
        btnDateOfVisit = (ImageButton) view.findViewById(R.id.btnDateOfVisit);
        btnDateOfVisit.setOnClickListener(this);
        // academicYearInfo is replaced here by the school's running year from the database;
        // saveOrUpdate takes the year id from this object, while yearId keeps the value set above.
        academicYearInfo = App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());

        imagePathTmp = App.getInstance().getTampPath() + "/temp.jpg";
        // The form opens with today's date, which doubles as the upper bound of the picker.
        tvMeetingDate.setText(DATE_FORMAT_YYYY_MM_DD.format(meetingDate.getTime()));

        // Adapters are set before the listeners are attached. Sections are first loaded with
        // classId still -1; the class spinner's selection callback then sets classId and reloads
        // them.
        loadClassBasedOnYear(yearId);
        spnrClass.setOnItemSelectedListener(this);
        loadSectionBasedOnYearClass(yearId, classId);
        spnrSection.setOnItemSelectedListener(MeetingEntryFragment.this);
        spnrType.setOnItemSelectedListener(MeetingEntryFragment.this);
    }

    void loadClassBasedOnYear(long aYearId) {

        // A null or empty result leaves the spinner's previous adapter in place.
        classInfos = App.getInstance().getDBManager().getClassInfos(school.getSchId(), aYearId);
        if (classInfos != null && classInfos.size() > 0) {
            ArrayAdapter<KeyValue> classAdapter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, classInfos);
            spnrClass.setAdapter(classAdapter);
        }

    }

    void loadSectionBasedOnYearClass(long aYearId, long classId) {

        // As with classes, an empty or null section list keeps whatever sections the spinner
        // already shows, including those of a previously chosen class.
        sectionInfos = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), classId, aYearId);
        if (sectionInfos != null && sectionInfos.size() > 0) {

            ArrayAdapter<KeyValue> sectionAdapter = new ArrayAdapter<KeyValue>(getContext(),
                    android.R.layout.simple_list_item_1, sectionInfos);
            spnrSection.setAdapter(sectionAdapter);

        }


    }

    void loadMeetingTypeSpinner() {

        // Replaces typeInfos, which init uses to position the spinner; getInputData rejects the
        // entry whose text is "Select".
        typeInfos = App.getInstance().getDBManager().getEnem(new EnumMeetingTypeLabels());
        ArrayAdapter<KeyValue> typeInfosAdapter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, typeInfos);
        spnrType.setAdapter(typeInfosAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnCancel:
                showCancelDilog();
                break;
            case R.id.btnDateOfVisit:

                DatePickerDialog dpd = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Hour and minute are zeroed; only the date reaches tvMeetingDate,
                                // and that text is what gets saved.
                                meetingDate.set(year, monthOfYear, dayOfMonth, 0, 0);

                                tvMeetingDate.setText(DATE_FORMAT_YYYY_MM_DD.format(meetingDate.getTime()));
                            }
                        }, meetingDate.get(Calendar.YEAR), meetingDate
                        .get(Calendar.MONTH), meetingDate
                        .get(Calendar.DAY_OF_MONTH));

                // no future meeting dates
                dpd.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());

                dpd.show();
                break;
            case R.id.btnSave:
                // Runs the full mandatory checks; the confirmation dialog and the save appear only
                // if all checks pass.
                if (getInputData(true)) {
                    saveOrUpdate(ServiceType.SAVE_MEETING, R.string.visit_save_confirmation, R.string.msg_save_success);
                }
                break;
            case R.id.btnCaptureVisit:

                showPickImageDilog();
                break;

        }
    }

    private void totalPresentCount(String male, String female) {
        // An empty or non-numeric field fails to parse and counts as 0: male "7" with female "5"
        // gives "12", and male "12" with female "" gives "12".
        int totalMale = 0;
        int totalFemale = 0;

        try {

            totalMale = Integer.parseInt(male);

        } catch (Exception e) {

        }
        try {

            totalFemale = Integer.parseInt(female);

        } catch (Exception e) {

        }
        int totalPresent = totalMale + totalFemale;
        etTotalPresent.setText(totalPresent + "");
    }

    private void showPickImageDilog() {
        // button ids: 1 = camera, 2 = gallery, 3 = cancel
        HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
        // These map keys become the button view ids that the click handler switches on.
        buttonMap.put(1, R.string.common_camera);
        buttonMap.put(2, R.string.gallery);
        buttonMap.put(3, R.string.common_cancel);

        DialogView exitDialog = DialogView.getInstance().setProperties(getActivity(),
                R.string.system_message, R.string.pick_image, Color.BLACK,
                R.drawable.information, buttonMap);

        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {

            @Override
            public void onDialogButtonClick(View view) {

                switch (view.getId()) {
                    case 1:
                        File file;
                        Uri outputFileUri;
                        // Before Android N a plain file URI is passed to the camera; from N on,
                        // file URIs in intents raise FileUriExposedException, so a FileProvider
                        // content URI for the same temp file is used.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            file = new File(imagePathTmp);
                            outputFileUri = Uri.fromFile(file);
                        } else {
                            file = new File(imagePathTmp);
                            outputFileUri = FileProvider.getUriForFile(getActivity(),
                                    getString(R.string.file_provider_authority), file);
                        }
                        final Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full image straight to imagePathTmp, which
                        // onActivityResult then reads.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        startActivityForResult(intent, Constants.REQUEST_CODE_CAPTURE_PHOTO);

                        break;

                    case 2:

                        // The gallery returns a content URI that onActivityResult resolves and
                        // copies into imagePathTmp.
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto,
                                Constants.REQUEST_CODE_OPEN_GALLERY);

                        break;


                }

            }
        });

        exitDialog.show();
    }

    private void previewCapturedImage(String imgPath) {
        try {
            File file = new File(imgPath);
            // A missing file changes nothing: the preview, tag and flag keep their earlier state.
            if (file.exists()) {
                imgHolder.setImageBitmap(Utility
                        .decodeImageFile(imgPath, 500));
                // The tag records which file is shown; saveOrUpdate checks it for "temp.jpg" to
                // decide whether a new photo must be stored.
                imgHolder.setTag(imgPath);

                isExistImageFlag = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setImagePath() {
        meetingInfo.setSchId(school.getSchId());
        // The meeting date text yyyy-MM-dd becomes a yyyy_MM subfolder name, for example year and
        // month "03" giving "yyyy_03".
        String yearMonth = tvMeetingDate.getText().toString().split("-")[0] + "_"
                + tvMeetingDate.getText().toString().split("-")[1];
        String visitImageDir = App.getInstance()
                .getSchoolOtherImageDir(school.getSchCode(), yearMonth);

        // The file name joins the school id, the class id currently in meetingInfo and the current
        // milliseconds, so repeated saves get distinct names.
        visitImageDir += "school_visit_info_" + meetingInfo.getSchId() + "_"
                + meetingInfo.getClassId() + "_" + Calendar.getInstance().getTimeInMillis() + ".jpg";

        // Stored relative to the app data directory; init and saveOrUpdate prepend that directory
        // again to reach the file.
        visitImageDir = visitImageDir.replace(App.getInstance()
                .getAppDataDir(), "");

        meetingInfo.getImageVault().setImagePath(visitImageDir);

    }

    private void showCancelDilog() {
        HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
        // Only "yes" (key 1) finishes the host; "no" leaves the form as it is.
        buttonMap.put(2, R.string.common_no);
        buttonMap.put(1, R.string.common_yes);

        try {
            DialogView exitDialog = DialogView.getInstance().setProperties(
                    MeetingEntryFragment.this.getActivity(),
                    R.string.system_message, R.string.form_close_confirmation,
                    Color.BLACK, R.drawable.information, buttonMap);

            exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {

                @Override
                public void onDialogButtonClick(View view) {

                    switch (view.getId()) {

                        case 1:
                            MeetingEntryFragment.this.getActivity().finish();
                            break;

                    }

                }
            });
            exitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        String imgPath;
        switch (requestCode) {

            case Constants.REQUEST_CODE_CAPTURE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The temp file's orientation is corrected before it is previewed and before
                    // saveOrUpdate copies it.
                    Utility.imageOrientation(imagePathTmp);
                    previewCapturedImage(imagePathTmp);
                }

                break;

            case Constants.REQUEST_CODE_OPEN_GALLERY:

                if (resultCode == Activity.RESULT_OK) {

                    Uri selectedImage = imageReturnedIntent.getData();

                    // The gallery URI is resolved to a file path and re-encoded into imagePathTmp,
                    // so both photo sources reach the preview the same way. If this throws, the
                    // preview and isExistImageFlag stay as they were.
                    imgPath = Utility.getRealPathFromURI(
                            this.getActivity(), selectedImage);

                    try {
                        Utility.decodeAndSaveImageFile(imgPath,
                                imagePathTmp, 500L, 100L);
                        previewCapturedImage(imagePathTmp);
                    } catch (Exception e) {

                    }
                    super.onResume();

                }

                break;
        }

    }

    private void saveOrUpdate(final ServiceType serviceType, int message, int succcessfullMessage) {


        HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
        buttonMap.put(2, R.string.common_no);
        buttonMap.put(1, R.string.common_yes);

        DialogView exitDialog = DialogView.getInstance().setProperties(getActivity(),
                R.string.system_message, message, Color.BLACK, R.drawable.information,
                buttonMap);

        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {

            @Override
            public void onDialogButtonClick(View view) {

                switch (view.getId()) {
                    case 1:

                        // The image is only stored when the preview shows the temp file, meaning a
                        // photo was taken or picked this session; an existing stored image is left
                        // untouched.
                        if (imgHolder.getTag() != null && imgHolder.getTag().toString().contains("temp.jpg")) {

                            // An existing path is reused so an edited record overwrites its own
                            // file; only a record without one gets a new path.
                            if (meetingInfo.getImageVault().getImagePath() == null
                                    || meetingInfo.getImageVault().getImagePath()
                                    .trim().isEmpty())
                                setImagePath();

                            String imagePath = App.getInstance()
                                    .getAppDataDir() + meetingInfo.getImageVault().getImagePath();
                            // An image id above 0 means the image is already stored, so it is
                            // flagged for update; otherwise it is flagged for creation with a new
                            // reference.
                            if (meetingInfo.getImageVault().getImgId() > 0) {
                                meetingInfo.getImageVault().setUpdate(true);
                            } else {

                                long currentTimeMili = Calendar.getInstance()
                                        .getTimeInMillis();
                                long userId = App.getInstance().getAppSettings()
                                        .getUserId();

                                // The reference joins the decimal digits of the user id and the
                                // current milliseconds, for example user 42 and millis 123456
                                // giving 42123456; if the joined digits exceed the long range,
                                // parseLong throws NumberFormatException.
                                long imgRef = Long.parseLong(String.valueOf(userId)
                                        + currentTimeMili);
                                meetingInfo.getImageVault().setCreate(true);
                                meetingInfo.getImageVault().setImgRef(imgRef);
                                meetingInfo.getImageVault().setSchId(school.getSchId());
                                meetingInfo.getImageVault().setUserId(userId);
                                meetingInfo.setImgRef(imgRef);
                            }

                            // The temp image is re-encoded into the permanent per-school path
                            // computed above.
                            Utility.decodeAndSaveImageFile(imagePathTmp,
                                    imagePath, 500L, 100L);
                        }

                        meetingInfo.setMeetingDate(tvMeetingDate.getText().toString());
                        meetingInfo.setSchId(school.getSchId());
                        meetingInfo.setAgentId(App.getInstance().getAppSettings().getAgent().getAgentId());
                        meetingInfo.setYearId(academicYearInfo.getYearId());
                        // The month id is the second segment of the date text, so "03" parses to
                        // 3.
                        meetingInfo.setMonthId(Long.parseLong(tvMeetingDate.getText().toString().split("-")[1]));
                        // The display text of the selected type is stored here, replacing the key
                        // that onItemSelected set earlier.
                        meetingInfo.setMeetingType(spnrType.getSelectedItem().toString());

                        meetingInfo.setClassId(classId);
                        meetingInfo.setSectionId(sectionId);
                        meetingInfo.setNumberOfFemale(etFemale.getText().toString().trim());
                        meetingInfo.setNumberOfMale(etMale.getText().toString().trim());
                        meetingInfo.setTotalPresent(etTotalPresent.getText().toString().trim());

                        Log.e("saveData", "data");
                        // The task sends meetingInfo for the given service type. A reply carrying
                        // ERROR_MSG shows the generic save error and keeps the form for another
                        // try; any other reply shows the success text and clears the form.
                        ServiceTask tsk = new ServiceTask(getActivity(), serviceType, R.string.msg_saving_data, R.string.msg_please_wait);
                        tsk.setParam(meetingInfo);
                        tsk.setCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Message msg) {
                                if (msg.getData().containsKey("ERROR_MSG")) {
                                    String errorMessage = (String) (msg.getData().getSerializable("ERROR_MSG"));
                                    DialogView.getInstance().show(getActivity(), getResources().getString(R.string.msg_save_error), R.drawable.error, Color.RED);

                                } else {
                                    Log.e("dataSave", "dave");
                                    DialogView.getInstance().show(getActivity(), getResources().getString(succcessfullMessage), R.drawable.information, Color.BLACK);
                                    clearFormData();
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

    private boolean getInputData(boolean isMandetoryChack) {

        Integer toastBackground = R.drawable.toast_red;
        Integer toastIcon = R.drawable.error;

        // Type is checked first; performClick opens the spinner so the user can pick at once.
        if (spnrType.getSelectedItem().toString().equals("Select")
                ) {
            AppToast.show(getActivity(), "Please select meeting type. ", toastIcon, toastBackground, Toast.LENGTH_SHORT);
            spnrType.performClick();
            return false;
        }


        // init always fills the date, so this only fires if the text has been emptied.
        if (tvMeetingDate.getText().toString().trim().length() < 1 && isMandetoryChack) {
            AppToast.show(getActivity(), "Please enter meeting date", toastIcon, toastBackground, Toast.LENGTH_SHORT);
            tvMeetingDate.requestFocus();
            return false;
        }
        // The date is copied into meetingInfo before the remaining checks, so it is stored even
        // when a later check fails.
        meetingInfo.setMeetingDate(tvMeetingDate.getText().toString().trim());


        // When isMandetoryChack is false the count checks pass; the type and photo checks apply
        // either way.
        if (!((etMale.getText() != null && !etMale.getText().toString().trim().equals("")) || !isMandetoryChack)) {
            AppToast.show(getActivity(), "Please enter number of male.", toastIcon, toastBackground, Toast.LENGTH_SHORT);
            etMale.requestFocus();
            return false;
        }

        if (!((etFemale.getText() != null && !etFemale.getText().toString().trim().equals("")) || !isMandetoryChack)) {
            AppToast.show(getActivity(), "Please enter number of female.", toastIcon, toastBackground, Toast.LENGTH_SHORT);
            etFemale.requestFocus();
            return false;
        }

        // A photo is required, shown either from the stored record or from a new capture.
        if (!isExistImageFlag) {
            AppToast.show(getActivity(), "Please capture meeting photo. ", toastIcon, toastBackground, Toast.LENGTH_SHORT);
            return false;
        }


        return true;
    }

    /**
     * Reloading the adapters puts the spinners back on their first entries. meetingDate is not
     * reset, so the last picked date stays, and the same meetingInfo object is reused for the next
     * save. The host must be a MeetingInfoActivity, since it is cast to call dataReferece.
     */
    public void clearFormData() {

        loadClassBasedOnYear(yearId);
        loadMeetingTypeSpinner();
        loadSectionBasedOnYearClass(yearId, classId);
        etFemale.setText("");
        etMale.setText("");
        etTotalPresent.setText("");
        etTotalPresent.setText("");
        imgHolder.setImageDrawable(null);
        isExistImageFlag = false;
        tvMeetingDate.setText(DATE_FORMAT_YYYY_MM_DD.format(meetingDate.getTime()));

        ((MeetingInfoActivity)getActivity()).dataReferece();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // One listener serves all three spinners, told apart by view id.
        Spinner sp = (Spinner) adapterView;
        if (sp.getId() == R.id.spnrClass) {
            KeyValue keyValue = (KeyValue) adapterView.getItemAtPosition(position);
            // A key of 0 or less still overwrites classId but reloads no sections and leaves the
            // class in meetingInfo unchanged.
            classId = keyValue.getKeyAsInteger();
            if (classId > 0) {
                loadSectionBasedOnYearClass(yearId, classId);
                meetingInfo.setClassId(keyValue.getKeyAsInteger());
            }
        }
        if (sp.getId() == R.id.spnrSection) {
            KeyValue keyValue = (KeyValue) adapterView.getItemAtPosition(position);
            // Every section pick updates both sectionId and meetingInfo, with no check on the key.
            sectionId = keyValue.getKeyAsInteger();
            meetingInfo.setSectionId(sectionId);
        }

        if (sp.getId() == R.id.spnrType) {
            // Reads the spinner's selected item rather than the position and stores its key as the
            // meeting type.
            KeyValue keyValue = (KeyValue) adapterView.getSelectedItem();
            meetingInfo.setMeetingType(keyValue.getKey());
        }

    }

    /**
     * Nothing is reset here, so classId, sectionId and meetingInfo keep their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}

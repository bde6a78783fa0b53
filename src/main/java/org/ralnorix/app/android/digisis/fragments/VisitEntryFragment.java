/*
 * Collects one school visit record and sends it for saving: the visit date, the visited classes,
 * an optional section, the visitor's name, designation and type, a present count checked against
 * the student total, and a register photo. onCreate loads the school and the running academic year
 * and closes the host activity when either is missing; onCreateView then binds the form through
 * init. The class picker fills the shared static stack isSelectedItemList and the comma-separated
 * classId, which drive the student totals and the section list. Save runs getInputData, asks for
 * confirmation, copies the form into schoolVisitInfo, stores any new photo from the temp file,
 * runs a ServiceTask and clears the form on success.
 */
package org.ralnorix.app.android.digisis.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppToast;
import org.ralnorix.app.android.digisis.Constants;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.activity.SchoolVisitActivity;
import org.ralnorix.app.android.digisis.adapter.SchClassAdapter;
import org.ralnorix.app.android.digisis.customview.DialogView;
import org.ralnorix.app.android.digisis.listener.OnDialogButtonClick;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.EnumVisitorTypeLabels;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.model.SchoolVisitInfo;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.ralnorix.app.android.digisis.utility.Utility;

/**
 * Is both the click listener for its buttons and the item-selection listener for its spinners, so
 * onClick and onItemSelected branch on the view id.
 */
public class VisitEntryFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private School school;
	ImageView imgHolder;
	LinearLayout llContainer;
	Spinner spnrSection,spnrType;
	Button btnCaptureVisit, btnCancel, btnSave;
	ImageButton btnDateOfVisit;
	TextView tvClass,clsName;
	TextView tvVisitDate;
	EditText etVisitorName, etVisitorDesignation, etTotalPresent;

	/**
	 * Set only by previewCapturedImage after an image file is shown; getInputData refuses to save
	 * while it is false, and clearFormData resets it.
	 */
	boolean isExistImageFlag = false;
	Calendar visitDate = Calendar.getInstance();
	/**
	 * imagePathTmp is the single scratch file that both the camera and the gallery write into
	 * before a save copies it to its final place.
	 */
	String imagePathTmp = "", imageFilePath = "";

	/**
	 * Defaults to "NEW" and is restored from intent extras or saved state, so it survives
	 * recreation along with schoolVisitInfo.
	 */
	String TYPE = "NEW";
	ArrayList<KeyValue> typeInfos;
	SchoolVisitInfo schoolVisitInfo = null;
	ArrayList<KeyValue> classInfos;
	AcademicYearInfo academicYearInfo = null;
	ArrayList<KeyValue> sectionInfos;
	/**
	 * -1 means nothing chosen yet; sectionId changes only when a section spinner item is selected.
	 */
	long yearId = -1, sectionId = -1;
	/**
	 * Holds one class key or several joined by commas, such as "3,5"; "-1" means no class chosen
	 * and "0" is the Overall entry.
	 */
	String classId = "-1";
	int totalStudentCount = 0;
	/**
	 * The English locale keeps the digits ASCII, so the text can later be split on "-" into year,
	 * month and day.
	 */
	SimpleDateFormat DATE_FORMAT_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

	/**
	 * Shows the denominator as " / N" and is appended as text to the present count when saving.
	 */
	EditText etTotalCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.loadApplicationData(getActivity());

		// The stack is static, so it is emptied and replaced here to drop class picks left by an
		// earlier instance of this fragment.
		isSelectedItemList.clear();
		isSelectedItemList = new Stack<>();

		App.getInstance().getAppSettings().getUserId();

		school = App.getInstance().getDBManager().getSchool();
		// Without a school the form cannot work, so the host is closed and the rest of setup is
		// skipped.
		if (school == null) {
			getActivity().finish();
			return;
		}

		// On a first start the record comes from the intent, either an existing visit under
		// "school_visit_info" or a new empty one; on recreation it comes from the saved bundle
		// instead.
		if (savedInstanceState == null) {
			if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey("school_visit_info")) {
				schoolVisitInfo = (SchoolVisitInfo) getActivity().getIntent().getExtras().getSerializable("school_visit_info");

				academicYearInfo = App.getInstance().getAppSettings().getRunningAcademicYearInfo();
				// A missing running year also closes the host; academicYearInfo stays null, so
				// onCreateView skips init.
				if (academicYearInfo == null) {
					getActivity().finish();
					return;
				}
				classInfos = App.getInstance().getDBManager().getClassForSchoolVisitInfos(school.getSchId(), academicYearInfo.getYearId());

			} else {
				academicYearInfo = App.getInstance().getAppSettings().getRunningAcademicYearInfo();
				if (academicYearInfo == null) {
					getActivity().finish();
					return;
				}
				classInfos = App.getInstance().getDBManager().getClassForSchoolVisitInfos(school.getSchId(), academicYearInfo.getYearId());
				schoolVisitInfo = new SchoolVisitInfo();
			}

			if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey("TYPE")) {
				TYPE = getActivity().getIntent().getExtras().getString("TYPE");
			} else {
				TYPE = "NEW";
			}

		} else {
			// On recreation a missing year is not fatal here: classInfos stays null and
			// onCreateView skips binding.
			schoolVisitInfo = (SchoolVisitInfo) savedInstanceState.getSerializable("school_visit_info");
			TYPE = savedInstanceState.getString("TYPE");
			academicYearInfo = App.getInstance().getAppSettings().getRunningAcademicYearInfo();
			if (academicYearInfo != null)
				classInfos = App.getInstance().getDBManager().getClassForSchoolVisitInfos(school.getSchId(), academicYearInfo.getYearId());
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the partly filled record and its type across recreation; onCreate reads them back
		// under the same keys.
		outState.putSerializable("school_visit_info", schoolVisitInfo);
		outState.putString("TYPE", TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_visit_entry, container, false);
		// When onCreate closed the host (no school or running year), the form is left unbound.
		if (academicYearInfo != null)
			init(view);
		return view;

	}

	/**
	 * Binds every view and listener, shows an already stored photo, then fills the totals and
	 * spinners. It assumes academicYearInfo and schoolVisitInfo are non-null, which onCreateView
	 * checks for the year.
	 */
	private void init(View view) {

		yearId = academicYearInfo.getYearId();

		llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
		imgHolder = (ImageView) view.findViewById(R.id.imgHolder);
		imgHolder.setOnClickListener(this);

		// An existing record's path is relative to the app data directory, so the directory is
		// prefixed before the preview.
		if (schoolVisitInfo.getImageVault() != null && schoolVisitInfo.getImageVault().getImagePath() != null) {
			previewCapturedImage(App.getInstance().getAppDataDir() + schoolVisitInfo.getImageVault().getImagePath());
		}

		tvVisitDate = (TextView) view.findViewById(R.id.tvVisitDate);


		tvClass = (TextView) view.findViewById(R.id.tvClass);
		clsName = (TextView) view.findViewById(R.id.clsName);

		etVisitorName = (EditText) view.findViewById(R.id.etVisitorName);
		etVisitorDesignation = (EditText) view.findViewById(R.id.etVisitorDesignation);
		etTotalPresent = (EditText) view.findViewById(R.id.etTotalPresent);

		etTotalCount = (EditText) view.findViewById(R.id.etTotalCount);

		spnrType = (Spinner) view.findViewById(R.id.spnrType);
		spnrSection = (Spinner) view.findViewById(R.id.spnrSection);

		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		btnSave = (Button) view.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);

		btnCaptureVisit = (Button) view.findViewById(R.id.btnCaptureVisit);
		btnCaptureVisit.setOnClickListener(this);

		btnDateOfVisit = (ImageButton) view.findViewById(R.id.btnDateOfVisit);
		btnDateOfVisit.setOnClickListener(this);

		// yearId was read above from the settings copy; later count queries and the saved record
		// read the year from this replacement record.
		academicYearInfo = App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());
		// Camera and gallery results both land in this one file, so each new pick overwrites the
		// last.
		imagePathTmp = App.getInstance().getTampPath() + "/temp.jpg";

		tvVisitDate.setText(DATE_FORMAT_YYYY_MM_DD.format(visitDate.getTime()));

		// The whole-school total is shown first, and sections are then loaded for the initial
		// classId "-1".
		overallStudentLoad();
		loadClassBasedOnYear(yearId);
		loadSectionBasedOnYearClass(yearId, classId);

		spnrSection.setOnItemSelectedListener(this);

		loadVisitorTypeSpinner();
		spnrType.setOnItemSelectedListener(this);

		// Tapping the class name opens the multi-select class dialog instead of a spinner.
		clsName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVisitDialog();
			}
		});


	}
	/**
	 * Looks up the school-wide student count for the running year and shows it as " / N" in the
	 * total field.
	 */
	private void overallStudentLoad() {
		totalStudentCount =  App.getInstance().getDBManager().getOverallStudentCountBySchIdYearIdClassIdSectionId(school.getSchId(), academicYearInfo.getYearId());
		etTotalCount.setText(" / "+totalStudentCount);
	}

	void loadClassBasedOnYear(long yearId) {

	}

	/**
	 * Sections are looked up only when classId holds one id; for a list such as "3,5" the spinner
	 * keeps its current adapter. The single id must parse as an int, for example "-1" or "0". An
	 * empty or null result also leaves the spinner unchanged.
	 */
	void loadSectionBasedOnYearClass(long yearId, String classId) {

		List<String> classIdList = Arrays.asList(classId.split(","));
		if(classIdList.size() == 1) {
			sectionInfos = App.getInstance().getDBManager().getSectionInfos(school.getSchId(), Integer.parseInt(classId), yearId);
			if (sectionInfos != null && sectionInfos.size() > 0) {
				ArrayAdapter<KeyValue> sectionAdapter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1, sectionInfos);
				spnrSection.setAdapter(sectionAdapter);
			}
		}
	}

	/**
	 * Fills the visitor type spinner from the database enum list; getInputData treats an item
	 * whose text is "Select" as no choice.
	 */
	void loadVisitorTypeSpinner() {
		typeInfos = App.getInstance().getDBManager().getEnem(new EnumVisitorTypeLabels());

		ArrayAdapter<KeyValue> typeInfosAdapter = new ArrayAdapter<KeyValue>(getContext(), android.R.layout.simple_list_item_1,  typeInfos);
		spnrType.setAdapter(typeInfosAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDateOfVisit:
			// The picker opens on the current visitDate, and a chosen day replaces the hour and
			// minute with midnight before being shown as yyyy-MM-dd.
			DatePickerDialog dpd = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					visitDate.set(year, monthOfYear, dayOfMonth, 0, 0);
					tvVisitDate.setText(DATE_FORMAT_YYYY_MM_DD.format(visitDate.getTime()));
				}
			}, visitDate.get(Calendar.YEAR), visitDate.get(Calendar.MONTH), visitDate.get(Calendar.DAY_OF_MONTH));
			// Capping the picker at today stops a visit date in the future from being chosen.
			dpd.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
			dpd.show();
			break;

		case R.id.btnCaptureVisit:
			showPickImageDilog();
			break;

		case R.id.btnCancel:
			showCancelDilog();
			break;

		case R.id.btnSave:
			// The confirmation dialog appears only after every required field passes validation.
			if (getInputData(true)) {
				saveOrUpdate(ServiceType.SAVE_VISIT, R.string.visit_save_confirmation, R.string.msg_save_success);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Offers camera, gallery or cancel; the dialog's button ids are the map keys, so case 1 is
	 * camera and case 2 is gallery, and cancel only closes it.
	 */
	private void showPickImageDilog() {
		HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
		buttonMap.put(1, R.string.common_camera);
		buttonMap.put(2, R.string.gallery);
		buttonMap.put(3, R.string.common_cancel);

		DialogView exitDialog = DialogView.getInstance().setProperties(getActivity(), R.string.system_message, R.string.pick_image, Color.BLACK, R.drawable.information, buttonMap);
		exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
			@Override
			public void onDialogButtonClick(View view) {
				switch (view.getId()) {
				case 1: {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri fileUri;
					File file;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						file = new File(imagePathTmp);
						fileUri = Uri.fromFile(file);
					} else {
						file = new File(imagePathTmp);
						fileUri = FileProvider.getUriForFile(getActivity(), getString(R.string.file_provider_authority), file);

					}
					// EXTRA_OUTPUT makes the camera app write the full-size photo into
					// imagePathTmp, which onActivityResult then reads.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					startActivityForResult(intent, Constants.REQUEST_CODE_CAPTURE_PHOTO);
					break;
				}

				case 2: {
					Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pickPhoto, Constants.REQUEST_CODE_OPEN_GALLERY);
					break;
				}
				}
			}
		});
		exitDialog.show();
	}

	/**
	 * Shows the image only when the file exists and records its path in the view tag; saveOrUpdate
	 * later checks that tag for the temp file name.
	 */
	private void previewCapturedImage(String path) {
		try {
			File imgFile = new File(path);
			if (imgFile.exists()) {
				imgHolder.setImageBitmap(Utility.decodeImageFile(path, 500));
				imgHolder.setTag(path);
				isExistImageFlag = true;

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the stored image path from a year_month folder, the school id, the class id and the
	 * current time in milliseconds. For a date "YYYY-MM-DD" the folder part is "YYYY_MM". The app
	 * data directory is then cut off so the path is kept relative, matching how init prefixes it
	 * back.
	 */
	private void setImagePath() {
		schoolVisitInfo.setSchId(school.getSchId());
		String month = tvVisitDate.getText().toString().split("-")[0]+"_"+tvVisitDate.getText().toString().split("-")[1];
		String basePath = App.getInstance().getSchoolOtherImageDir(school.getSchCode(), month);
		basePath = basePath + "school_visit_info_" + schoolVisitInfo.getSchId() + "_" + schoolVisitInfo.getClassId() + "_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
		basePath = basePath.replace(App.getInstance().getAppDataDir(), "");
		schoolVisitInfo.getImageVault().setImagePath(basePath);
	}

	/**
	 * Yes (id 1) closes the host activity and loses unsaved input; No only dismisses the dialog.
	 */
	private void showCancelDilog() {
		HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
		buttonMap.put(2, R.string.common_no);
		buttonMap.put(1, R.string.common_yes);

		try {
			DialogView exitDialog = DialogView.getInstance().setProperties(getActivity(), R.string.system_message, R.string.form_close_confirmation, Color.BLACK,
					R.drawable.information, buttonMap);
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both results end with the picked image in imagePathTmp and shown in the preview; cancelled
	 * results change nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode) {
		case Constants.REQUEST_CODE_CAPTURE_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				// The camera file is first passed to Utility.imageOrientation before it is
				// previewed.
				Utility.imageOrientation(imagePathTmp);
				previewCapturedImage(imagePathTmp);
			}
			break;

		case Constants.REQUEST_CODE_OPEN_GALLERY:// Get from gallery
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = imageReturnedIntent.getData();
				// The gallery image is resolved to a file path and re-encoded into imagePathTmp,
				// so saving reads the same temp file as a camera shot.
				String fromPath = Utility.getRealPathFromURI(getActivity(), selectedImage);
				Utility.decodeAndSaveImageFile(fromPath, imagePathTmp, 500, 100);
				previewCapturedImage(imagePathTmp);
				super.onResume();
			}
			break;
		}
	}

	/**
	 * Runs only after the user confirms with Yes (id 1). It stores the photo if a new one was
	 * taken, copies the form into schoolVisitInfo, then sends it with the given ServiceType.
	 */
	private void saveOrUpdate(final ServiceType serviceType, int message, final int succcessfullMessage) {
		HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
		buttonMap.put(2, R.string.common_no);
		buttonMap.put(1, R.string.common_yes);
		DialogView exitDialog = DialogView.getInstance().setProperties(getActivity(), R.string.system_message, message, Color.BLACK, R.drawable.information, buttonMap);
		exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
			@Override
			public void onDialogButtonClick(View view) {
				switch (view.getId()) {
				case 1:
					// The tag holds the temp path only after a new camera or gallery image was
					// previewed. The image is stored only then; the form fields are copied below
					// in either case.
					if (imgHolder.getTag() != null && imgHolder.getTag().toString().contains("temp.jpg")) {

						// An existing record keeps its stored path, so an updated photo replaces
						// that file; a first photo gets a fresh path from setImagePath.
						if (schoolVisitInfo.getImageVault().getImagePath() == null || schoolVisitInfo.getImageVault().getImagePath().trim().isEmpty()) {
							setImagePath();
						}
						String imagePath = App.getInstance().getAppDataDir() + schoolVisitInfo.getImageVault().getImagePath();

						// A positive image id marks the stored image for update; otherwise a
						// create entry gets a new reference.
						if (schoolVisitInfo.getImageVault().getImgId() > 0) {
							schoolVisitInfo.getImageVault().setUpdate(true);
						} else {
							long currentTimeMili = Calendar.getInstance().getTimeInMillis();
							long userId = App.getInstance().getAppSettings().getUserId();
							// The reference is the digits of the user id followed by the current
							// milliseconds, for example user 7 at 1234 ms gives 71234. The joined
							// digits must fit in a long for parseLong to succeed.
							long imgRef = Long.parseLong("" + userId + currentTimeMili);

							schoolVisitInfo.getImageVault().setCreate(true);
							schoolVisitInfo.getImageVault().setImgRef(imgRef);
							schoolVisitInfo.getImageVault().setSchId(school.getSchId());
							schoolVisitInfo.getImageVault().setUserId(userId);
							schoolVisitInfo.setImgRef(imgRef);
						}

						// Copies the temp picture to the final path, so the temp file alone never
						// becomes the saved image.
						Utility.decodeAndSaveImageFile(imagePathTmp, imagePath, 500, 100);

					}

					// Removes one trailing comma, so "3,5," becomes "3,5".
					String selectedClassIds = classIds.toString().replaceAll(",$", "");

					isSelectedItemList.clear();
					isSelectedItemList = new Stack<>();

					// The month id is the middle field of the yyyy-MM-dd text, so a date with
					// month "07" gives 7.
					schoolVisitInfo.setVisitDate(tvVisitDate.getText().toString());

					schoolVisitInfo.setVisitorName(etVisitorName.getText().toString());
					schoolVisitInfo.setVisitorDesignation(etVisitorDesignation.getText().toString());
					schoolVisitInfo.setSchId(school.getSchId());
					schoolVisitInfo.setAgentId(App.getInstance().getAppSettings().getAgent().getAgentId());
					schoolVisitInfo.setYearId(academicYearInfo.getYearId());
					schoolVisitInfo.setMonthId(Long.parseLong(tvVisitDate.getText().toString().split("-")[1]));
					schoolVisitInfo.setVisitorType(spnrType.getSelectedItem().toString());
					// When no class was picked in the dialog, the class id already in the record
					// is kept.
					if (selectedClassIds.length() > 0) {
						schoolVisitInfo.setClassId("" + selectedClassIds);
					}
					schoolVisitInfo.setSectionId(sectionId);

					// Joins the typed count with the total text, so "25" and " / 40" are stored as
					// "25 / 40".
					schoolVisitInfo.setTotalPresent(etTotalPresent.getText().toString() + etTotalCount.getText().toString());

					ServiceTask tsk = new ServiceTask(getActivity(), serviceType, R.string.msg_saving_data, R.string.msg_please_wait);
					tsk.setParam(schoolVisitInfo);
					tsk.setCompleteListener(new OnCompleteListener() {

						@Override
						public void onComplete(Message msg) {

							// A reply carrying "ERROR_MSG" shows a generic save error; any other
							// reply shows the success message and resets the form.
							if (msg.getData().containsKey("ERROR_MSG")) { // Error occurred
								String errMsg =(String) msg.getData().getSerializable("ERROR_MSG");
								DialogView.getInstance().show(getActivity(), getResources().getString(R.string.msg_save_error), R.drawable.error, Color.RED);
							} else {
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

	/**
	 * Reloads the spinners and empties the text fields and the preview. The date text is rebuilt
	 * from visitDate, so the last picked date stays. It requires the host to be a
	 * SchoolVisitActivity because of the cast before dataReferece.
	 */
	public void clearFormData() {
		loadClassBasedOnYear(yearId);
		loadVisitorTypeSpinner();
		loadSectionBasedOnYearClass(yearId, classId);

		loadVisitorTypeSpinner();
		etVisitorName.setText("");
		etVisitorDesignation.setText("");
		tvVisitDate.setText(DATE_FORMAT_YYYY_MM_DD.format(visitDate.getTime()));
		etTotalPresent.setText("");
		imgHolder.setImageDrawable(null);
		isExistImageFlag = false;
		((SchoolVisitActivity) getActivity()).dataReferece();
	}

	/**
	 * Checks the fields in form order and stops at the first failure with a toast, copying the
	 * values that passed into schoolVisitInfo. When the flag is false, the empty-field checks are
	 * skipped, but the visitor type, present count and photo checks still run.
	 */
	private boolean getInputData(boolean isMandetoryChack) {

		if (tvVisitDate.getText().toString().trim().length() < 1 && isMandetoryChack) {
			AppToast.show(getActivity(), "Please enter visit date", R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
			tvVisitDate.requestFocus();
			return false;
		}
		schoolVisitInfo.setVisitDate(tvVisitDate.getText().toString().trim());

		if (clsName.getText().toString().trim().length() < 1 && isMandetoryChack) {
			AppToast.show(getActivity(), "Please enter visit class", R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
			return false;
		}

		if ((etVisitorName.getText() != null && !etVisitorName.getText().toString().trim().equals("")) || !isMandetoryChack) {
			schoolVisitInfo.setVisitorName(etVisitorName.getText() + "");
		} else {
			AppToast.show(getActivity(), "Please enter visitor name.", R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
			etVisitorName.requestFocus();
			return false;
		}

		if ((etVisitorDesignation.getText() != null && !etVisitorDesignation.getText().toString().trim().equals("")) || !isMandetoryChack) {
			schoolVisitInfo.setVisitorDesignation(etVisitorDesignation.getText().toString());
		} else {
			AppToast.show(getActivity(), "Please enter visitor designation", R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
			etVisitorDesignation.requestFocus();
			return false;
		}

		// The visitor type is matched on its display text, so a placeholder item shown as "Select"
		// counts as no choice.
		if (spnrType.getSelectedItem().toString().equals("Select")) {
			AppToast.show(getActivity(), "Please select visitor type. ", R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
			spnrType.performClick();
			return false;
		}

		if ((etTotalPresent.getText() != null && !etTotalPresent.getText().toString().trim().equals("")) || !isMandetoryChack) {
			// The present field must hold an integer; parseInt is given the text untrimmed. A
			// count above the loaded total, for example 45 against 40, is rejected.
			if (Integer.parseInt(etTotalPresent.getText().toString()) > totalStudentCount) {
				AppToast.show(getActivity(), "Student present count should not be greater than total student count.", R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
				etTotalPresent.requestFocus();
				return false;
			}
			schoolVisitInfo.setTotalPresent(etTotalPresent.getText() + "" + etTotalCount.getText());
		} else {
			AppToast.show(getActivity(), "Please enter total present count.", R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
			etTotalPresent.requestFocus();
			return false;
		}

		// A photo must have been previewed in this form, through the camera, the gallery or an
		// existing stored image.
		if (!isExistImageFlag){
			AppToast.show(getActivity(), "Please capture register photo. ", R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


		// A class or section choice updates the record and recomputes the totals; a visitor type
		// choice stores the type key.
		Spinner spinner = (Spinner) parent;
		if (spinner.getId() == R.id.spnrClass) {
			KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
			classId = keyValue.getKeyAsInteger() + "";
			loadSectionBasedOnYearClass(yearId,classId);
			schoolVisitInfo.setClassId(keyValue.getKeyAsInteger() + "");
			totalStudentCount();
		} else if (spinner.getId() == R.id.spnrSection) {
			KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
			sectionId = keyValue.getKeyAsInteger();
			schoolVisitInfo.setSectionId(sectionId);
			totalStudentCount();

		}

		if (spinner.getId() == R.id.spnrType) {
			KeyValue keyValue = (KeyValue) parent.getSelectedItem();
			schoolVisitInfo.setVisitorType(keyValue.getKey());

		}
	}

	/**
	 * For one or more real classes, the total and today's present count are read for those classes
	 * and the selected section, and the total field is locked. Otherwise the whole-school total is
	 * reloaded and the present count is read with an empty class filter.
	 */
	public void totalStudentCount() {
		// "-1" is the initial value meaning no class, and "0" is Overall; both fall through to
		// the whole-school count.
		if (!classId.contains("-1") && !classId.equals("0") && classId.length() > 0) {
			totalStudentCount = App.getInstance().getDBManager().getStudentCountBySchIdYearIdClassIdSectionId(school.getSchId(), academicYearInfo.getYearId(), classId + "", sectionId);
			etTotalCount.setText(" / " + totalStudentCount);
			etTotalCount.setEnabled(false);
			int TotalEnteredPresent = (int) App.getInstance().getDBManager().getTodayTotalPresent(tvVisitDate.getText().toString(), classId+"",yearId);
			etTotalPresent.setText(TotalEnteredPresent+"");
		} else {

			overallStudentLoad();

			int TotalEnteredPresent = (int) App.getInstance().getDBManager().getTodayTotalPresent(tvVisitDate.getText().toString(),"",yearId);
			etTotalPresent.setText(TotalEnteredPresent+"");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	//**********************new core and multi check box**************************************************




	public static Stack<KeyValue> isSelectedItemList  = new Stack<>();
	/**
	 * A new adapter is created each time the class dialog opens.
	 */
	SchClassAdapter adapter;

	/**
	 * Rebuilt from isSelectedItemList whenever the class dialog closes; saveOrUpdate trims its
	 * trailing comma to get the class ids to store.
	 */
	StringBuilder classIds = new StringBuilder();

	/**
	 * The list has no item-click listener, so picks are recorded through the adapter and read from
	 * isSelectedItemList only when Done is pressed.
	 */
	private void showVisitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
		builder.setTitle("Select Class");

		adapter = new SchClassAdapter(requireContext(), classInfos);
		builder.setAdapter(adapter, null);

		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Handle positive button click
				handleSelectedItems();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Turns the current picks into classId, shows their names, refreshes the totals and reloads
	 * the section spinner. Example: picks with keys 3 and 5 give "3,5" and counts for those two
	 * classes.
	 */
	private void handleSelectedItems() {
		clsName.setText("");
		classIds = new StringBuilder();

		try {
			for (KeyValue keyValue : isSelectedItemList) {
				classIds.append(keyValue.getKey());
				classIds.append(",");
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		try{
			// When the Overall entry (key "0") is among the picks, the loop drops every selection
			// whose code is not "000", leaving only that entry.
			if(isSelected("0")){
				Iterator<KeyValue> iterator = isSelectedItemList.iterator();
				while (iterator.hasNext()) {
					KeyValue keys = iterator.next();
					if (!keys.getCode().matches("000")) {
						iterator.remove();
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		try{
			// The id string is rebuilt after the Overall filter, so removed picks do not remain in
			// it.
			classIds = new StringBuilder();
			for (KeyValue keyValue : isSelectedItemList) {
				classIds.append(keyValue.getKey());
				classIds.append(",");
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		String selectedClassIds = classIds.toString().replaceAll(",$", "");
		classId = selectedClassIds;
		String classSectionName = App.getInstance().getDBManager().getSchoolVisitedClassNames(selectedClassIds);
		clsName.setText(classSectionName+"");

		// Any real class list reads the class-based counts; "0" and an empty choice both read the
		// present count with an empty class filter.
		if (!selectedClassIds.equals("0") && selectedClassIds.length() > 0) {
			totalStudentCount = App.getInstance().getDBManager().getStudentCountBySchIdYearIdClassIdSectionId(school.getSchId(), academicYearInfo.getYearId(), selectedClassIds + "", sectionId);
			etTotalCount.setText(" / " + totalStudentCount);
			etTotalCount.setEnabled(false);
			int TotalEnteredPresent = (int) App.getInstance().getDBManager().getTodayTotalPresent(tvVisitDate.getText().toString(), selectedClassIds+"",yearId);
			etTotalPresent.setText(TotalEnteredPresent+"");
		} else if(selectedClassIds.equals("0")) {
			int TotalEnteredPresent = (int) App.getInstance().getDBManager().getTodayTotalPresent(tvVisitDate.getText().toString(),"",yearId);
			etTotalPresent.setText(TotalEnteredPresent+"");
		}else{
			int TotalEnteredPresent = (int) App.getInstance().getDBManager().getTodayTotalPresent(tvVisitDate.getText().toString(),"",yearId);
			etTotalPresent.setText(TotalEnteredPresent+"");
		}

		// Sections are loaded for the chosen class only when it is exactly one of the keys "1" to
		// "6"; every other choice, including lists, loads sections for "0".
		if(selectedClassIds.equalsIgnoreCase("1") || selectedClassIds.equalsIgnoreCase("2") || selectedClassIds.equalsIgnoreCase("3") || selectedClassIds.equalsIgnoreCase("4") || selectedClassIds.equalsIgnoreCase("5") || selectedClassIds.equalsIgnoreCase("6"))
		{
			loadSectionBasedOnYearClass(yearId,classId);
		}else{
			loadSectionBasedOnYearClass(yearId,"0");
		}
	}

	/**
	 * Reports whether any current pick has the given key, ignoring case; it reads the static stack
	 * and needs no fragment instance.
	 */
	public static boolean isSelected(String keys) {
		for (KeyValue keyValue : isSelectedItemList) {
			if (keyValue.getKey().equalsIgnoreCase(keys)) {
				return true;
			}
		}
		return false;
	}

}

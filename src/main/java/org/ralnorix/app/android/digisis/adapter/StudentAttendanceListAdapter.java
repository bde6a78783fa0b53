/*
 * Binds each student in the list to a row of the attendance layout and turns taps on that row into
 * attendance records. A tap on the roll circle either saves a new present record or flips an
 * existing record between present and absent, and it asks for confirmation before a present
 * student is made absent. A tap on the reason row lets the user pick an absence reason from the
 * list loaded from the database when the adapter is built. Both click handlers are attached once
 * per inflated row and find their student through the view tag, which getView rewrites on every
 * bind. They write through the database manager, update the student's current attendance object
 * and then redraw the list.
 */
package org.ralnorix.app.android.digisis.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.activity.StudentAttendanceActivity;
import org.ralnorix.app.android.digisis.customview.CircleTextView;
import org.ralnorix.app.android.digisis.customview.DialogView;
import org.ralnorix.app.android.digisis.listener.OnDialogButtonClick;
import org.ralnorix.app.android.digisis.model.SchoolClass;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.ralnorix.app.android.digisis.utility.Utility;

/**
 * This is a simple adapter custom adapter<br>
 * It display row_student_attendance.layout
 * 
 */
public class StudentAttendanceListAdapter extends BaseAdapter {
	/**
	 * Static, so it is shared by every instance of this adapter, and each constructor call
	 * replaces it with the inflater of the newest context.
	 */
	private static LayoutInflater inflater = null;
	private List<StudentBasicInfo> basicInfos;
	private SchoolClass schoolClass;
	/**
	 * When false, the roll circle and the reason row of every bound row are disabled, so no
	 * attendance can be saved or changed from this list.
	 */
	private boolean isEnable;
	/**
	 * Must be a StudentAttendanceActivity, because the click handlers cast it to call showStatus
	 * and the confirmation dialog casts it to Activity.
	 */
	private Context context;
	/**
	 * Absence reasons are read once from the database in the constructor; the reason dialog shows
	 * them in this order and maps the picked index back into this list.
	 */
	ArrayList<String> absenceResons;

	public StudentAttendanceListAdapter(Context context, List<StudentBasicInfo> basicInfos, SchoolClass schoolClass, boolean isEnable) {
		this.basicInfos = basicInfos;
		this.schoolClass = schoolClass;
		this.isEnable = isEnable;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		absenceResons = App.getInstance().getDBManager().getAbsentReason();
	}

	/**
	 * Reuses a recycled row when one is given, and otherwise inflates a new row and attaches its
	 * click handlers. It then fills the photo, name, code, roll, reason and colours from the
	 * student at this position and tags the clickable views with that student.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		StudentBasicInfo studentBasicInfo = basicInfos.get(position);
		ViewHolder holder;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.row_student_attendance, null);
			holder = new ViewHolder();
			holder.imgStudent = (ImageView) vi.findViewById(R.id.imgStudent);
			holder.tvName = (TextView) vi.findViewById(R.id.tvName);
			holder.tvCode = (TextView) vi.findViewById(R.id.tvCode);
			holder.tvRoll = (TextView) vi.findViewById(R.id.tvRoll);
			holder.llReason = (LinearLayout) vi.findViewById(R.id.llReason);
			holder.tvReason = (TextView) vi.findViewById(R.id.tvReason);
			// Final copy so the listener can write the chosen reason into this row's reason text;
			// the holder stays with its view when the view is recycled.
			final ViewHolder reasonHolder = holder;
			holder.llReason.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The student is taken from the view tag and not from position, because this
					// listener is set only once at inflation while the tag is reset on every bind.
					final StudentBasicInfo binfo = (StudentBasicInfo) view.getTag();
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Choose absent Reason")
							.setItems(absenceResons.toArray(new CharSequence[absenceResons.size()]), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									String absenceReason = absenceResons.get(which);
									long userId = App.getInstance().getAppSettings().getUserId();
									long attId = binfo.getCurrentStudentAttendance().getAttId();
									// An id from -50 to 0 counts as no stored record, so a new
									// absent record (state 0) is saved with the chosen reason; any
									// other id is updated in place with the new reason.
									if (attId <= 0 && attId >= -50) {
										Utility.getTime(Calendar.getInstance().getTime());
										long savedId = App.getInstance().getDBManager()
												.saveStudentAttendence(binfo.getStdId(), binfo.getCurrentStudentInfo().getEnrollId(),
														binfo.getSchId(), userId, 0, binfo.getCurrentStudentAttendance().getAttDate(), null,
														absenceReason, null);
										// Only a returned id below -50 is taken as a stored
										// record; otherwise the local attendance and the shown
										// reason are left unchanged.
										if (savedId < -50) {
											binfo.getCurrentStudentAttendance().setState(0);
											binfo.getCurrentStudentAttendance().setAttId(savedId);
											binfo.getCurrentStudentAttendance().setUserId(userId);
											binfo.getCurrentStudentAttendance().setAbsenceReason(absenceReason);
											binfo.getCurrentStudentAttendance().setSchoolId(binfo.getSchId());
											reasonHolder.tvReason.setText(absenceReason);
										}
									} else if (App.getInstance().getDBManager()
											.updateStudentAttendence(attId, userId, absenceReason) == attId) {
										// Reached only when the update returns the same id it was
										// given.
										binfo.getCurrentStudentAttendance().setAbsenceReason(absenceReason);
										reasonHolder.tvReason.setText(absenceReason);
									}
								}
							});
					builder.show();
				}
			});
			holder.tvRollBackground = (CircleTextView) vi.findViewById(R.id.tvRollBacground);
			holder.tvRollBackground.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final CircleTextView cv = (CircleTextView) v;
					// Read from the tag for the same reason as in the reason handler, since this
					// listener also outlives the row's first student.
					final StudentBasicInfo binfo = (StudentBasicInfo) cv.getTag();
					long userId = App.getInstance().getAppSettings().getUserId();
					// attendance not saved yet
					if (binfo.getCurrentStudentAttendance().getAttId() <= 0 && binfo.getCurrentStudentAttendance().getAttId() >= -50) {
						long id;
						Long lateAtt = null;
						Long attDelay = null;
						// Lateness is measured against the class cutoff time. If now is 15 minutes
						// past the cutoff, attDelay is 900000 ms and lateAtt is 1; at or before
						// the cutoff both stay null and only the local flag is set to 0.
						Time now = Utility.getTime(Calendar.getInstance().getTime());
						if (now.getTime() > schoolClass.getAttendanceCutoffTime().getTime()) {
							attDelay = now.getTime() - schoolClass.getAttendanceCutoffTime().getTime();
							lateAtt = 1L;
							binfo.getCurrentStudentAttendance().setLateAtt(lateAtt);
						} else {
							binfo.getCurrentStudentAttendance().setLateAtt(0L);
						}
						// Saves a present record (state 1) with no absence reason.
						id = App.getInstance().getDBManager()
								.saveStudentAttendence(binfo.getStdId(), binfo.getCurrentStudentInfo().getEnrollId(), binfo.getSchId(),
										userId, 1, binfo.getCurrentStudentAttendance().getAttDate(), lateAtt, null, attDelay);
						// Changing Attendance ui data by attendance_id
						if (id < -50) {
							// Once the save succeeds, the record becomes present with an empty
							// reason and the activity's status is refreshed.
							binfo.getCurrentStudentAttendance().setState(1);
							binfo.getCurrentStudentAttendance().setAttId(id);
							binfo.getCurrentStudentAttendance().setUserId(userId);
							binfo.getCurrentStudentAttendance().setAbsenceReason("");
							binfo.getCurrentStudentAttendance().setSchoolId(binfo.getSchId());
							notifyDataSetChanged();
							((StudentAttendanceActivity) context).showStatus();
						}

					}// In case of update
					else if (binfo.getCurrentStudentAttendance().getState() == 1) {
						// A present student is switched to absent only after the user confirms in
						// a yes/no dialog.
						String msg = "Are you sure you want to make that absent?\nRe-recording attendance will have latest attendance" +
								" time.";
						HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
						buttonMap.put(2, R.string.common_no);
						buttonMap.put(1, R.string.common_yes);
						DialogView exitDialog = DialogView.getInstance().setProperties((Activity) context, R.string.system_message, msg, Color.BLACK,
								R.drawable.information, buttonMap);
						// confirm before marking absent
						final long userIdValue = userId;
						exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
							@Override
							public void onDialogButtonClick(View view) {
								// Only view id 1, the key paired with the yes label in buttonMap,
								// acts; id 2 for no falls through and leaves the record as it is.
								switch (view.getId()) {
									case 1: {
										Long lateAtt = null, attDelay = null;
										long id, state;
										String absenceReason = binfo.getCurrentStudentAttendance().getAbsenceReason();
										long attId = binfo.getCurrentStudentAttendance().getAttId();
										// XOR with 1 turns 0 into 1 and 1 into 0, so a present
										// record becomes absent and an absent record becomes
										// present.
										state = binfo.getCurrentStudentAttendance().getState() ^ 1L;
										Time now = Utility.getTime(Calendar.getInstance().getTime());
										// Only a change to present recomputes lateness and clears
										// the reason. A change to absent keeps the stored reason
										// and passes lateAtt and attDelay as null.
										if (state == 1) {
											if (now.getTime() > schoolClass.getAttendanceCutoffTime().getTime()) {
												attDelay = now.getTime() - schoolClass.getAttendanceCutoffTime().getTime();
												lateAtt = 1L;
												binfo.getCurrentStudentAttendance().setLateAtt(lateAtt);
											} else {
												binfo.getCurrentStudentAttendance().setLateAtt(0L);
											}
											absenceReason = null;
										}
										id = App.getInstance().getDBManager()
												.updateStudentAttendence(attId, userIdValue, state, lateAtt, absenceReason, attDelay);
										// Changing Attendance ui data by attendance_id
										if (id == attId) {
											// Local state changes only when the update returns the
											// same id it was given.
											binfo.getCurrentStudentAttendance().setState(state);
											binfo.getCurrentStudentAttendance().setAbsenceReason(absenceReason);
											notifyDataSetChanged();
											((StudentAttendanceActivity) context).showStatus();
										}
									}
									break;
								}
							}
						});
						exitDialog.show();
					} else {
						// An absent record is switched straight to present without confirmation,
						// using the same lateness rule as a new save.
						long id, state;
						Long lateAtt = null, attDelay = null;
						String absenceReason = binfo.getCurrentStudentAttendance().getAbsenceReason();
						long attId = binfo.getCurrentStudentAttendance().getAttId();
						state = binfo.getCurrentStudentAttendance().getState() ^ 1L;
						Time now = Utility.getTime(Calendar.getInstance().getTime());
						if (state == 1L) {
							if (now.getTime() > schoolClass.getAttendanceCutoffTime().getTime()) {
								attDelay = now.getTime() - schoolClass.getAttendanceCutoffTime().getTime();
								lateAtt = 1L;
								binfo.getCurrentStudentAttendance().setLateAtt(1L);
							} else {
								binfo.getCurrentStudentAttendance().setLateAtt(0L);
							}
							absenceReason = null;
						}
						id = App.getInstance().getDBManager()
								.updateStudentAttendence(attId, userId, state, lateAtt, absenceReason, attDelay);
						// Changing Attendance ui data by attendance_id
						if (id == attId) {
							binfo.getCurrentStudentAttendance().setState(state);
							binfo.getCurrentStudentAttendance().setAbsenceReason(absenceReason);
							notifyDataSetChanged();
							((StudentAttendanceActivity) context).showStatus();
						}
					}
					// Redraws once more after every branch, including when the confirmation dialog
					// is still open and nothing has changed yet.
					notifyDataSetChanged();
				}
			});
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// image load
		if (studentBasicInfo.getImageVault() != null && studentBasicInfo.getImageVault().getImagePath() != null) {
			// The stored image path is relative to the app data directory; a missing path or a
			// missing file falls back to the default human picture.
			String path = App.getInstance().getAppDataDir() + studentBasicInfo.getImageVault().getImagePath();
			File file = new File(path);
			if (file.exists()) {
				holder.imgStudent.setImageBitmap(Utility.decodeImageFile(path, 100));
			} else {
				holder.imgStudent.setImageResource(R.drawable.human);
			}
		} else {
			holder.imgStudent.setImageResource(R.drawable.human);
		}
		holder.tvName.setText(studentBasicInfo.getStdName());
		holder.tvCode.setText(studentBasicInfo.getStdCode());
		holder.tvRoll.setText("" + studentBasicInfo.getCurrentStudentInfo().getRollNumber());
		// A null reason shows as an empty string instead of the text null.
		holder.tvReason
				.setText(studentBasicInfo.getCurrentStudentAttendance().getAbsenceReason() != null
						? "" + studentBasicInfo.getCurrentStudentAttendance().getAbsenceReason() : "");
		// A value of 2 from getAlart colours the name red, 1 colours it orange, and any other
		// value colours it dark grey.
		if (studentBasicInfo.getCurrentStudentAttendance().getAlart() == 2) {
			holder.tvName.setTextColor(context.getResources().getColor(R.color.material_red_500));
		} else if (studentBasicInfo.getCurrentStudentAttendance().getAlart() == 1) {
			holder.tvName.setTextColor(context.getResources().getColor(R.color.material_orange_500));
		} else {
			holder.tvName.setTextColor(context.getResources().getColor(R.color.material_grey_900));
		}
		// A present row fills the roll circle with one colour when late and another when on time,
		// and hides the reason row. Every other state uses a third fill and shows the reason row
		// so that a reason can be picked.
		if (studentBasicInfo.getCurrentStudentAttendance().getState() == 1) {
			if (studentBasicInfo.getCurrentStudentAttendance().getLateAtt() == 1) {
				holder.tvRollBackground.setFillColor(Color.parseColor("#F4F1B9"));
			} else {
				holder.tvRollBackground.setFillColor(Color.parseColor("#4CAF50"));
			}
			holder.llReason.setVisibility(View.GONE);
		} else {
			holder.tvRollBackground.setFillColor(Color.parseColor("#F44336"));
			holder.llReason.setVisibility(View.VISIBLE);
		}
		holder.tvRollBackground.setStrokeColor(Color.parseColor("#000000"));
		// Tags are rewritten on every bind so that the handlers attached at inflation act on the
		// student now shown in this possibly recycled row.
		holder.tvRollBackground.setTag(studentBasicInfo);
		holder.llReason.setTag(studentBasicInfo);
		holder.tvRollBackground.setEnabled(isEnable);
		holder.llReason.setEnabled(isEnable);
		// Forces the circle to redraw with the fill and stroke just set.
		holder.tvRollBackground.invalidate();
		return vi;
	}

	public int getCount() {
		return basicInfos.size();
	}

	public Object getItem(int position) {
		return basicInfos.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids shift whenever the list contents change.
		return position;
	}

	/**
	 * Holds cell UI component
	 * 
	 */
	public static class ViewHolder {
		public ImageView imgStudent;
		public TextView tvName;
		public TextView tvCode;
		public TextView tvRoll;
		public CircleTextView tvRollBackground;
		public LinearLayout llReason;
		public TextView tvReason;

	}
}

/*
 * Binds each student to a read-only row that shows a photo, name, code and roll number, with no
 * click handling. Rows are recycled through the ViewHolder kept in the view tag, so child views
 * are looked up only when a row is first inflated.
 */
package org.ralnorix.app.android.digisis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.ralnorix.app.android.digisis.utility.Utility;

/**
 * This is a simple adapter custom adapter<br>
 * It display row_student_list.layout
 * 
 */
public class StudentListAdapter extends BaseAdapter {
	/**
	 * Static and shared by all instances of this adapter; each constructor replaces it with the
	 * inflater of its own context.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<StudentBasicInfo> basicInfos;
	private Context context;

	public StudentListAdapter(Context context, ArrayList<StudentBasicInfo> basicInfos) {
		this.basicInfos = basicInfos;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		StudentBasicInfo studentBasicInfo = basicInfos.get(position);
		ViewHolder holder;

		// A new row is inflated only when there is nothing to recycle. Its holder is stored in the
		// tag so that later binds skip the findViewById lookups.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.row_student_list, null);
			holder = new ViewHolder();
			holder.imgStudent = (ImageView) vi.findViewById(R.id.imgStudent);
			holder.tvName = (TextView) vi.findViewById(R.id.tvName);
			holder.tvCode = (TextView) vi.findViewById(R.id.tvCode);
			holder.tvRoll = (TextView) vi.findViewById(R.id.tvRoll);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// image load
		if (studentBasicInfo.getImageVault() != null && studentBasicInfo.getImageVault().getImagePath() != null) {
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

		// Every field is set on each bind, so a recycled row never keeps data from the student it
		// showed before.
		return vi;
	}

	public int getCount() {
		return basicInfos.size();
	}

	public Object getItem(int position) {
		return basicInfos.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable across changes to the list.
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

	}
}

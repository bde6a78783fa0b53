/*
 * Cancels the notification that opened this activity, then shows a dialog listing the pending
 * notification items from the static AutoSyncService.notificationItemList, grouped under type
 * headers. onCreate sorts that shared list by type before showNotifItem builds the rows, so equal
 * types sit together. If the list is null or empty, the activity finishes without showing
 * anything. Both dialog buttons dismiss it and finish the activity, and the yes button may also
 * start LauncherActivity.
 */
package org.ralnorix.app.android.digisis.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.broadcustreceiver.AutoSyncService;
import org.ralnorix.app.android.digisis.broadcustreceiver.NotificationItem;

public class NotificationShowActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.loadApplicationData(this);

		// The launching intent must carry extras with an int under NOTIF_ID, the id of the
		// notification cancelled next.
		int notifId = getIntent().getExtras().getInt("NOTIF_ID");
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notifId);

		if (AutoSyncService.notificationItemList != null
				&& AutoSyncService.notificationItemList.size() > 0) {
			// Sorting in place by type lets the header logic in showNotifItem emit one header per
			// type; for example, types B, A, B become A, B, B, giving two headers instead of
			// three.
			Collections.sort(AutoSyncService.notificationItemList,
					new Comparator<NotificationItem>() {

						@Override
						public int compare(NotificationItem lhs,
								NotificationItem rhs) {
							return lhs.getType().compareTo(rhs.getType());
						}

					});
			
			showNotifItem();

		} else {
			finish();
		}

	}

	private void showNotifItem() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.notification_dialog_layout,
				null);
		builder.setView(view);

		TextView tvDialogTitle = (TextView) view
				.findViewById(R.id.tv_dialog_title);
		tvDialogTitle.setText(R.string.system_message);
		tvDialogTitle.setTextColor(Color.BLACK);

		ImageView imgIcon = (ImageView) view
				.findViewById(R.id.img_dialog_title);
		imgIcon.setImageResource(R.drawable.warning);

		LinearLayout llRowContainer = (LinearLayout) view
				.findViewById(R.id.ll_row_container);
		// Because prevType starts as null, the first item always gets a header row.
		String prevType = null;
		for (NotificationItem item : AutoSyncService.notificationItemList) {

			// Insert a header row whenever the notification type changes
			if (prevType == null
					|| !prevType.equalsIgnoreCase(item.getType())) {
				prevType = item.getType();
				
				TextView tv = new TextView(this);
				tv.setTextSize(20);
				tv.setBackgroundColor(Color.rgb(200, 200, 200));   
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(params);
				tv.setPadding(5, 5, 5, 5);
				tv.setTextColor(Color.BLACK);
				llRowContainer.addView(tv);
				tv.setText(item.getType());
			}

			View rowView = View.inflate(this, R.layout.notification_dialog_row,
					null);

			TextView tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
			tvTitle.setText(item.getTitle());

			TextView tvDate = (TextView) rowView.findViewById(R.id.tv_date);

			// A null or empty date hides the date view instead of leaving a blank line under the
			// title.
			if (item.getDate() == null || item.getDate().equalsIgnoreCase("")) {
				tvDate.setVisibility(View.GONE);
			} else {
				tvDate.setVisibility(View.VISIBLE);
				tvDate.setText(item.getDate());
			}

			llRowContainer.addView(rowView);
		}

		final AlertDialog dialog = builder.create();
		builder.setCancelable(false);

		Button btnYes = (Button) view.findViewById(R.id.btn_ok);
		btnYes.setText(R.string.yes);
		btnYes.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View arg0) {
				dialog.dismiss();
				// LauncherActivity is started only when App reports that no activity is running,
				// so confirming opens the app when none of its screens is up.
				if(!App.getInstance().isActivityRunning()){
					startActivity(new Intent(NotificationShowActivity.this,
							LauncherActivity.class));
				}
				finish();
			}
		});

		Button btnNo = (Button) view.findViewById(R.id.btn_close);
		btnNo.setText(R.string.no);

		btnNo.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {

				dialog.dismiss();
				finish();
			}
		});

		// The back key and outside touches cannot close the dialog, so only the two buttons end it
		// and finish the activity.
		dialog.setCancelable(false);
		dialog.show();

		// Replacing the shared list means these items are not shown again; the rows already added
		// to the dialog stay on screen.
		AutoSyncService.notificationItemList = new ArrayList<NotificationItem>();

	}
}

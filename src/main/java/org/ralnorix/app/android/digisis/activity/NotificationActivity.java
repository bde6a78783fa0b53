/*
 * Opened from a notification, it clears that notification and shows the messages gathered in
 * AutoSyncService.notificationItemList in a dialog, or finishes at once when that list is null or
 * empty. showNotifItem fills the dialog's row container in list order. It inserts a gray heading
 * each time the item type changes, then adds one row per item with its HTML title and optional
 * date. The dialog cannot be cancelled, so it closes only through its two buttons, and both of
 * them also finish the activity. The confirming button first starts LauncherActivity when App
 * reports that this activity is not running.
 */
package org.ralnorix.app.android.digisis.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.broadcustreceiver.AutoSyncService;
import org.ralnorix.app.android.digisis.broadcustreceiver.NotificationItem;

public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.loadApplicationData(this);
        // The notification id arrives as the NOTIF_ID extra and is used to remove that same
        // notification from the status bar.
        int notifId = getIntent().getExtras().getInt("NOTIF_ID");
        NotificationManager mNotificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notifId);
        if(AutoSyncService.notificationItemList!=null && AutoSyncService.notificationItemList.size()>0){
            showNotifItem();
        }else{
            finish();
        }

    }

    private void showNotifItem(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.notification_dialog_layout, null);
        builder.setView(dialogView);
        //update dialog title
        TextView tvDialogTitle = (TextView)dialogView.findViewById(R.id.tv_dialog_title);
        tvDialogTitle.setText(R.string.system_message);
        tvDialogTitle.setTextColor(Color.BLACK);

        ImageView imgDialogTitle = (ImageView)dialogView.findViewById(R.id.img_dialog_title);
        imgDialogTitle.setImageResource(R.drawable.warning);

        LinearLayout llRowContainer = (LinearLayout) dialogView.findViewById(R.id.ll_row_container);
        View rowView;

        String prevType = null;
        for (NotificationItem item : AutoSyncService.notificationItemList) {
            Log.e("NOTIFICATION SHOW",""+item);
            // Types are compared case-insensitively against the previous item only, so items of
            // the same type must be adjacent to share a heading; types A, A, B, A give headings A,
            // B, A.
            if(prevType==null || !prevType.equalsIgnoreCase(item.getType())){
                prevType = item.getType();

                TextView tv = new TextView(this);
                tv.setTextSize(20f);
                tv.setBackgroundColor(Color.rgb(200,200,200));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                tv.setLayoutParams(params);
                tv.setPadding(5,5,5,5);
                tv.setTextColor(Color.BLACK);
                llRowContainer.addView(tv);
                tv.setText(item.getType());
            }

            rowView = View.inflate(this, R.layout.notification_dialog_row, null);
            TextView tvTitle = (TextView) rowView.findViewById(R.id.tv_title);
            // Titles are parsed as HTML, so markup in a title is rendered rather than shown as
            // plain text.
            tvTitle.setText(Html.fromHtml(item.getTitle()));

            TextView tvDate = (TextView) rowView.findViewById(R.id.tv_date);

            // A null or empty date hides the date view with GONE, so the row takes no space for
            // it.
            if(item.getDate()!=null && !item.getDate().equalsIgnoreCase("")){
                tvDate.setVisibility(View.VISIBLE);
                tvDate.setText(item.getDate());
            }else{
                tvDate.setVisibility(View.GONE);
            }

            llRowContainer.addView(rowView);

        }

        final AlertDialog dialog = builder.create();
        builder.setCancelable(false);

        Button btnYes = (Button) dialogView.findViewById(R.id.btn_ok);
        btnYes.setText(R.string.common_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // When App.isActivityRunning returns false for this activity, LauncherActivity is
                // started before this one finishes.
                if (!App.getInstance().isActivityRunning(NotificationActivity.this)) {
                    startActivity(new Intent(NotificationActivity.this, LauncherActivity.class));
                }
               finish();
            }
        });

        Button btnNo = (Button) dialogView.findViewById(R.id.btn_close);
        btnNo.setText(R.string.common_cancel);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses the dialog and finishes without opening any other screen.
                dialog.dismiss();
                finish();
            }
        });

        // Cancelling is turned off on the created dialog itself, so back presses and outside
        // touches leave it open.
        dialog.setCancelable(false);
        dialog.show();

    }
}

/*
 * Lists user schedules fetched by a background service task and, in the "new" view, records a
 * follow-up outcome for a schedule with an absence reason, a finding and a GPS position in the
 * local database. onCreate binds the views, loads the two lookup maps and makes the radio button
 * switch the list mode. onResume starts GPS updates and reloads the list, and onPause stops the
 * updates. Tapping a row in the new view opens a feedback dialog whose Save validates the input,
 * reads the last known GPS fix and saves. The latitude and longitude fields pass the fix from
 * readLocation to saveData.
 */
package org.ralnorix.app.android.digisis.activity;

import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppToast;
import org.ralnorix.app.android.digisis.Constants;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.adapter.ScheduleListAdapter;
import org.ralnorix.app.android.digisis.broadcustreceiver.AutoSyncService;
import org.ralnorix.app.android.digisis.customview.DialogView;
import org.ralnorix.app.android.digisis.listener.OnDialogButtonClick;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.model.UserSchedule;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.ralnorix.app.android.digisis.utility.SystemUtility;
import org.ralnorix.app.android.digisis.utility.TextUtility;
import org.ralnorix.app.android.digisis.utility.Utility;

public class ScheduleListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, LocationListener {

    ScheduleListAdapter listAdapter;
    ListView listView;
    ArrayList<UserSchedule> scheduleList = new ArrayList<UserSchedule>();
    /**
     * Lookup maps read from the database under two keys. They are handed to the feedback dialog as
     * its two data sets.
     */
    HashMap<Integer, Object> absentReason;
    HashMap<Integer, Object> absentFinding;
    TextView tvLatLong;
    LocationManager locationManager;
    /**
     * Written only by readLocation and read by saveData. They are zero when no recent fix exists.
     */
    double longitude;
    double latitude;
    School school;
    /**
     * Reset to -1 on every row click and then set from the Save button's tag.
     */
    long resonId = -1;
    String finding = "";
    RadioButton rdoAttendent;
    RadioButton rdoNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_schedule_list);
        App.loadApplicationData(this);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        tvLatLong = (TextView) findViewById(R.id.tvLatLong);
        rdoAttendent = (RadioButton) findViewById(R.id.rdo_attendent);
        rdoNew = (RadioButton) findViewById(R.id.rdo_new);
        AutoSyncService.PreparingUserSchedualForStudentAbsent();
        // Only rdoNew has a listener, so both checking and unchecking it reload the list. The
        // checked option gets white text and the other black.
        rdoNew.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rdoAttendent.setTextColor(Color.BLACK);
                    rdoNew.setTextColor(Color.WHITE);
                } else {
                    rdoAttendent.setTextColor(Color.WHITE);
                    rdoNew.setTextColor(Color.BLACK);
                }
                showList(rdoNew.isChecked());

            }
        });

        absentReason = App.getInstance().getDBManager().getSystext("AR_TS");
        absentFinding = App.getInstance().getDBManager().getSystext("AF_TS");

        if (!SystemUtility.isGPSEnable(this)) {
            SystemUtility.openGPSSettingsActivity(this);
        }
        locationManager = (LocationManager) getSystemService(this.LOCATION_SERVICE);
        ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this, getString(R.string.title_schedule_list));
        ActivityUtils.hideInput(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the GPS updates requested in onResume while the screen is not in front.
        locationManager.removeUpdates(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!SystemUtility.isAutoTimeEnabled(this)) {
            SystemUtility.openDateTimeSettingsActivity(this);
        }
        if (!SystemUtility.isGPSEnable(this)) {
            SystemUtility.openGPSSettingsActivity(this);
        }
        // A minimum time and distance of 0 asks for every update. Updates only refresh tvLatLong.
        // The saved position comes from getLastKnownLocation in readLocation.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        // Placeholder text until the first onLocationChanged call.
        tvLatLong.setText(getString(R.string.default_location_msg));
        // The list reloads on every resume, including the first start after onCreate.
        showList(rdoNew.isChecked());
    }

    private void showList(boolean isNew) {

        // isNew is passed to the task as its parameter. The result arrives in onComplete as a
        // Message bundle, where an "ERROR_MSG" key marks failure and "DATA0" otherwise holds the
        // list.
        ServiceTask tsk = new ServiceTask(this, ServiceType.SCHEDULE_LIST, R.string.retrieving_data, R.string.msg_please_wait);
        tsk.setParam(isNew);
        tsk.setCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Message msg) {
                if (msg.getData().containsKey("ERROR_MSG")) {
                    String errorMessage = (String) msg.getData().getSerializable("ERROR_MSG");
                    DialogView.getInstance()
                            .show(ScheduleListActivity.this, "Retrieving error", R.drawable.error, Color.RED);
                } else {
                    // Replaces the list and builds a new adapter each time. The adapter's mode is
                    // read from rdoNew when the task completes, not from the isNew argument.
                    scheduleList = (ArrayList<UserSchedule>) msg.getData().getSerializable("DATA0");
                    listAdapter = new ScheduleListAdapter(ScheduleListActivity.this, scheduleList, rdoNew.isChecked());
                    listView.setAdapter(listAdapter);
                    listView.refreshDrawableState();
                    // The title shows the item count, so three schedules give "Schedule List [3]".
                    ActivityUtils.setActionBarTitle(ScheduleListActivity.this, "Schedule List [" + scheduleList.size() + "]");
                }
            }
        });
        tsk.execute();
    }

    /**
     * The back key does not close the screen directly. The user must first confirm in a dialog.
     */
    @Override
    public void onBackPressed() {
        showCancelDilog();
    }

    private void showCancelDilog() {
        // The map keys become the button view ids. Only id 1, labelled Yes, finishes the activity.
        HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
        buttonMap.put(2, R.string.common_no);
        buttonMap.put(1, R.string.common_yes);

        DialogView exitDialog = DialogView.getInstance().setProperties(this, R.string.system_message, R.string.form_close_confirmation, Color.BLACK, R.drawable.information, buttonMap);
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
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row clicks only act in the new view. The schedule id and description come from the row
        // view's tags, and the (long) cast requires the id tag to be a Long.
        if (rdoNew.isChecked()) {
            final long schedId = (long) view.getTag(R.string.sched_id);
            final String desc = (String) view.getTag(R.id.tvDesc);
            resonId = -1;
            showDilog(schedId, desc);
        }

    }

    private void showDilog(final long schedId, String desc) {

        HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
        // In this dialog id 1 is Back, which does nothing here, and id 2 is Save.
        buttonMap.put(1, R.string.common_back);
        buttonMap.put(2, R.string.common_save);

        DialogView exitDialog = DialogView.getInstance().setProperties(this, R.string.schedule_followup, desc, R.drawable.information, buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
            @Override
            public void onDialogButtonClick(View view) {
                switch (view.getId()) {
                    case 2: {
                        // The reason and finding come from the Save button's tags, and the (int)
                        // cast requires an Integer. A reason not above zero, or a null finding,
                        // shows a warning and leaves the dialog unsaved.
                        resonId = (int) view.getTag(R.string.absent_reason);
                        finding = (String) view.getTag(R.string.absent_finding);
                        if (!(resonId > 0) || finding == null) {
                            AppToast.show(ScheduleListActivity.this, getString(R.string.no_absent_reason_and_findings), R.drawable.warning, R.drawable.toast_yellow, Toast.LENGTH_SHORT);
                            break;
                        }
                        // With GPS off the settings screen opens and nothing is saved.
                        if (!SystemUtility.isGPSEnable(ScheduleListActivity.this)) {
                            SystemUtility.openGPSSettingsActivity(ScheduleListActivity.this);
                            break;
                        }

                        // A recent fix saves at once. Otherwise the user is asked, and Yes (id 2)
                        // saves anyway with latitude and longitude both 0, as readLocation left
                        // them.
                        if (readLocation()) {
                            saveData(schedId, resonId, finding);
                        } else {

                            HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
                            buttonMap.put(2, R.string.common_yes);
                            buttonMap.put(1, R.string.common_no);

                            DialogView exitDialog = DialogView.getInstance().setProperties(ScheduleListActivity.this, R.string.system_message, R.string.gps_data_not_read, R.drawable.information, buttonMap);
                            exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
                                @Override
                                public void onDialogButtonClick(View view) {
                                    switch (view.getId()) {
                                        case 2: {
                                            saveData(schedId, resonId, finding);
                                        }
                                        break;
                                    }
                                }
                            });
                            exitDialog.show();

                        }
                    }
                    break;
                }
            }
        });
        // The data sets are given to the dialog before showScheduleFeedback displays it.
        exitDialog.setDataSet1(absentReason);
        exitDialog.setDataSet2(absentFinding);
        exitDialog.showScheduleFeedback();
    }

    /**
     * Both coordinates are zeroed first, so a value from an earlier call is never saved. Only the
     * last known GPS fix is considered. With the current time at 1,000,000 ms, a fix at 900,000 is
     * 100,000 ms old and accepted, while a fix at 850,000 is rejected.
     */
    private boolean readLocation() {
        boolean status = false;

        Location location = locationManager.getLastKnownLocation(locationManager.GPS_PROVIDER);

        longitude = 0;
        latitude = 0;

        // only accept a fix from the last two minutes
        if (location != null) {
            if (location.getTime() >= (Calendar.getInstance().getTimeInMillis() - (120 * 1000))) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                status = true;
            }
        }

        return status;
    }

    private void saveData(long schedId, long resonId, String finding) {
        Calendar calendar = Calendar.getInstance();
        long currentTimeMiliseond = calendar.getTimeInMillis();
        // The text timestamp and the millisecond value come from the same instant, so both stored
        // values agree.
        String createDate = Utility.getDateTimeFromMillisecond(currentTimeMiliseond, Constants.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS_SSS);
        // The schedule is marked complete with the same timestamps, and the list reloaded, only
        // when the returned status is below -1.
        long status = App.getInstance().getDBManager().saveUserScheduleOutcome(schedId, createDate, currentTimeMiliseond, resonId, finding, latitude, longitude);

        if (status < -1) {
            App.getInstance().getDBManager().updateUserScheduleWhenComplete(schedId, createDate, currentTimeMiliseond);
            showList(rdoNew.isChecked());
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        // Display only. The coordinates shown here are not the ones saved.
        String text = "Your current Location :" + String.format("%s, %s",
                TextUtility.getStringFromLongNumber(location.getLatitude()),
                TextUtility.getStringFromLongNumber(location.getLongitude()));
        tvLatLong.setText(text);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still open on the DialogView instance before the activity is
        // destroyed.
        DialogView.getInstance().closeDialog();
        super.onDestroy();
    }
}

/*
 * Runs one background sync pass as an Android service, driving a fixed chain of steps and
 * reporting each step both as a foreground notification and as an item in a shared static list. A
 * pass starts from onStartCommand or onBind through startSync, which loads application data,
 * builds absent-student schedules, then if online starts the upload of local data and runs three
 * server requests in strict order: upload app version history, download "my data", check for a
 * newer app version. Each request's completion listener starts the next step, and the last one
 * calls endSync, which stops the service so that onDestroy clears isRunning and unregisters the
 * screen receiver. The static fields let other classes read progress without an instance.
 */
package org.ralnorix.app.android.digisis.broadcustreceiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.Constants;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.activity.NotificationActivity;
import org.ralnorix.app.android.digisis.activity.SyncUpData;
import org.ralnorix.app.android.digisis.communication.CommiunicationTask;
import org.ralnorix.app.android.digisis.communication.Request;
import org.ralnorix.app.android.digisis.communication.Response;
import org.ralnorix.app.android.digisis.exception.AppException;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.AppVersionHistory;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.model.SchoolClass;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.ralnorix.app.android.digisis.model.SyncRefTable;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.ralnorix.app.android.digisis.utility.SystemUtility;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.json.JSONArray;
import org.json.JSONException;

public class AutoSyncService extends Service {


    /**
     * Set true by onCreate, onStartCommand and onBind, and false only in onDestroy, so other
     * classes can tell whether a service instance is alive.
     */
    public static boolean isRunning = false;
    /**
     * Each step increments its counter before comparing it with this limit, so 1 allows a single
     * attempt with no retry, and 2 would allow one retry.
     */
    public static long MAX_TRY = 1;
    /**
     * Collects the text of every message passed to showNotification; the whole accumulated text is
     * handed to NotificationActivity each time.
     */
    public static StringBuilder sbMessageToBePrint;
    /**
     * Initialised at class load so the static schedule method can add items with no service
     * running; onCreate replaces it with an empty list, dropping earlier items.
     */
    public static ArrayList<NotificationItem> notificationItemList = new ArrayList<>();

    /**
     * Per-instance attempt counters; they prefix the item text ("1. Start ...") and are never
     * reset, so a second startSync on the same instance has fewer retries left.
     */
    private long uploadAppVersionHistoryCount = 0;
    private long downloadMydataCount = 0;
    long downloadAppVersionHistoryCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        sbMessageToBePrint = new StringBuilder();
        notificationItemList = new ArrayList<>();
        registerScreenReceiver();
        Log.e("In Service", "Created");
    }

    /**
     * Static so that onDestroy unregisters exactly the receiver that registerScreenReceiver
     * created.
     */
    private static BootReceiver screenReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;
        startSync();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Order matters: the start notification goes out first, then app data must load before
     * schedules or requests use App settings; every early exit calls endSync so the service stops.
     */
    private void startSync() {
        {
            String message;
            String type;

            type = "Sync Start";
            message = "Sync started at " + Utility.getDateTimeFromMillisecond(Calendar.getInstance().getTimeInMillis(), Constants.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS);
            showNotification(type, message, R.drawable.digisis, true, false);
            addNotification(message, type);

            boolean appLoadStatus = App.loadApplicationData(this);
            if (appLoadStatus) {
                PreferenceManager.getDefaultSharedPreferences(this);

                startPreparing();

                // Without a connection, no request is sent and the pass ends right away.
                if (SystemUtility.isConnectedToInternet(this)) {

                    // The data upload gets an empty completion listener, so nothing in the request
                    // chain below depends on its result.
                    syncUpDatatoServer();
                    // Starts the request chain; the service stays up until the last step's
                    // listener reaches endSync.
                    uploadAppVersionHistory();

                } else {
                    type = "Sync Stop";
                    message = "No internet connection";
                    showNotification(type, message, R.drawable.digisis, false, false);
                    addNotification(message, type);
                    endSync();
                }
            } else {
                type = "Sync Stop";
                message = "Can't load application data";
                showNotification(type, message, R.drawable.digisis, false, false);
                addNotification(message, type);

                endSync();
            }
        }
    }

    /**
     * Final step of every path; stopSelf leads to onDestroy, which resets isRunning and releases
     * the receiver.
     */
    private void endSync() {
        {
            String type = "Sync End";
            String message = "Sync ended at " + Utility.getDateTimeFromMillisecond(Calendar.getInstance().getTimeInMillis(), Constants.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS);
            showNotification(type, message, R.drawable.digisis, false, false);
            addNotification(message, type);
            stopSelf();
        }
    }


    /**
     * Shows the "Preparing" notification and then creates absent-student schedules before any
     * network work.
     */
    private void startPreparing() {
        String message;
        String type;

        type = "Preparing";
        message = "Sync started at " + Utility.getDateTimeFromMillisecond(Calendar.getInstance().getTimeInMillis(), Constants.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS);
        showNotification(type, message, R.drawable.digisis, true, false);
        addNotification(message, type);

        // preparing schedualing
        PreparingUserSchedualForStudentAbsent();
    }

    /**
     * This is static and writes to notificationItemList, which exists before any service instance
     * (ScheduleListActivity calls this without one).
     */
    public static void PreparingUserSchedualForStudentAbsent() {
        // Everything runs in one try, so a bad config value, a null setting or a database error
        // silently stops processing of all remaining classes.
        try {
            JSONArray appConfigarationArr = new JSONArray(App.getInstance().getAppSettings().getAppConfigration());
            // Both limits come from the app configuration JSON under the "Student_absent_schedule"
            // group and are parsed as numbers; a non-numeric value throws and is caught below.
            Long absentDay = Long.parseLong(App.getInstance().getAppConfigValue(appConfigarationArr, "Student_absent_schedule", "schedule.for.teacher.if.student.absent-day"));
            Long validityHour = Long.parseLong(App.getInstance().getAppConfigValue(appConfigarationArr, "Student_absent_schedule", "schedule.validity.for.teacher.if.student.absent-day"));

            Calendar currentDate = Calendar.getInstance();
            long curentTimeMilisecond = currentDate.getTimeInMillis();
            // The reference time is now plus the auto-sync interval with seconds cleared: at
            // 10:50:37 with a 15-minute interval it becomes 11:05:00 (milliseconds are not
            // cleared).
            currentDate.add(Calendar.MINUTE, App.getInstance().getAppSettings().getAutoSyncInterval());
            currentDate.set(Calendar.SECOND, 0);
            Time currentTime = Utility.getTime(currentDate.getTime());
            // The day string drives the class query and the class update; the full timestamp is
            // stored with each schedule.
            String dateStr = Utility.getDateTimeFromMillisecond(curentTimeMilisecond, Constants.DATE_FORMAT_YYYY_MM_DD);
            String dateStrFull = Utility.getDateTimeFromMillisecond(curentTimeMilisecond, Constants.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS_SSS);
            School school = App.getInstance().getAppSettings().getSchool();
            AcademicYearInfo year = App.getInstance().getAppSettings().getRunningAcademicYearInfo();

            // With no school or no running academic year, no schedules are made.
            if (school != null && year != null) {
                ArrayList<SchoolClass> schoolClasseList = App.getInstance().getDBManager().getSchoolClassListForSync(school.getSchId(), year.getYearId(), dateStr);
                for (SchoolClass sc : schoolClasseList) {
                    // Only classes whose attendance end time lies before the reference time are
                    // checked for absent students.
                    if (currentTime.getTime() > sc.getAttendanceEndTime().getTime()) {
                        ArrayList<StudentBasicInfo> absendStudents = App.getInstance().getDBManager().getAbsendStudentIds(sc.getSchId().intValue(), year.getYearId(), sc.getClassId().shortValue(), sc.getSectionId(), dateStr, absentDay, validityHour, sc.getUserId(), "STD_ABSENT_HOME_VISIT");
                        if (absendStudents.size() > 0) {
                            long countStudent = 0;
                            for (StudentBasicInfo basicInfo : absendStudents) {
                                // Builds text such as "Student absence followup visit. Student
                                // Code:C, Name, Class, section: S, roll: R, is absent for 3
                                // days."; the section part appears only when sectionId is above 0.
                                String desc = "Student absence followup visit. Student Code:" + basicInfo.getStdCode() + ", ";
                                desc += basicInfo.getStdName() + ", ";
                                desc += sc.getClassName() + ", ";
                                if (sc.getSectionId() > 0)
                                    desc += "section: " + sc.getSectionName() + ", ";
                                desc += "roll: " + basicInfo.getCurrentStudentInfo().getRollNumber() + ", ";
                                desc += "is absent for " + absentDay + " days.";

                                long id = App.getInstance().getDBManager().saveUserSchedule(sc.getSchId().intValue(), basicInfo.getStdId(), sc.getUserId(), desc, dateStrFull, "STD_ABSENT_HOME_VISIT", validityHour, basicInfo.getRef());
                                if (id < -1)
                                    countStudent++;
                            }

                            // One list item per class that had absent students, carrying the count
                            // from the loop above.
                            NotificationItem notifItem = new NotificationItem();
                            notifItem.setTitle(countStudent + " schedule created for  " + sc.getClassName() + " " + sc.getSectionName());
                            notifItem.setType("Preparing schedule");
                            notificationItemList.add(notifItem);

                            // Records the date on the class row; the same date string is passed to
                            // getSchoolClassListForSync.
                            App.getInstance().getDBManager().updateSchoolClass(sc.getSchClassId(), dateStr);
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Uploads only when a history row exists for the current version code, its install flag is not
     * "RECEIVED" (any case) and its send flag is 0; otherwise it goes straight to downloadMydata.
     */
    private void uploadAppVersionHistory() {
        uploadAppVersionHistoryCount++;
        final AppVersionHistory appVersionHistory = App.getInstance().getDBManager().getVersionHistory(Utility.getAppVersionCode(AutoSyncService.this));
        if (appVersionHistory != null && !appVersionHistory.getInstallFlag().equalsIgnoreCase("RECEIVED") && appVersionHistory.getSendFlag() == 0) {
            String msg = "Start uploading app version history";
            showNotification("App Version History", msg, R.drawable.uploading, true, false);
            addNotification(uploadAppVersionHistoryCount + ". " + msg, "App Version History");

            Request request = new Request("USER_GATE", "APP_VERSION_HISTORY");
            try {
                // If the parameter cannot be set, the error is printed and the request is still
                // sent.
                request.getParam().put("VERSION_NO", appVersionHistory.getVersionNumber());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CommiunicationTask commiunicationTask = new CommiunicationTask(AutoSyncService.this, request);
            commiunicationTask.setCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Message msg) {
                    String msgerr;
                    boolean isError;
                    // An ERROR_MSG key in the result marks a communication failure rather than a
                    // server reply.
                    if (msg.getData().containsKey("ERROR_MSG")) {
                        msgerr = msg.getData().getString("ERROR_MSG");
                        addNotification(msgerr, "App Version History");
                        isError = true;
                    } else {
                        Response response = (Response) msg.getData().getSerializable("DATA0");
                        // A response code of "00" takes the error branch, and the server's error
                        // code and description become the list item.
                        if (response.getResponseCode().equalsIgnoreCase("00")) {
                            msgerr = response.getErrorCode() + " " + response.getErrorDesc();
                            addNotification(msgerr, "App Version History");
                            isError = true;
                        } else {
                            Log.e("uploadAppVersionHistory", "Successfully update");
                            // Setting the send flag keeps later passes from uploading the same
                            // version again.
                            App.getInstance().getDBManager().updateAppVersionHistorySendFlag(appVersionHistory.getVersionId());
                            String succesMessage = "Application : " + appVersionHistory.getVersionNumber() + " ";
                            succesMessage += appVersionHistory.getInstallFlag();
                            addNotification(succesMessage, "App Version History");
                            isError = false;
                        }
                    }

                    // With MAX_TRY 1 the counter is already 1 here, so 1 < 1 fails and the chain
                    // moves on even after an error.
                    if (isError && uploadAppVersionHistoryCount < MAX_TRY) {
                        uploadAppVersionHistory();
                    } else {
                        downloadMydata();
                    }
                }
            });
            commiunicationTask.execute();
        } else {
            downloadMydata();
        }
    }

    /**
     * Sends a MY_DATA request, then hands a successful response to ServiceTask to store; whatever
     * the outcome, the chain goes on to downloadAppVersionHistory once retries are used up.
     */
    private void downloadMydata() {
        downloadMydataCount++;
        String msg = "Start downloading my data";
        showNotification("My Data", msg, R.drawable.downloading, true, false);
        addNotification(downloadMydataCount + ". " + msg, "My Data");
        Request request = new Request("USER_GATE", "MY_DATA");
        try {
            // Each download reference table adds a parameter named after the table with its
            // version reference; an exception stops adding parameters, but the request is still
            // sent with those already set.
            ArrayList<SyncRefTable> refTables = App.getInstance().getDBManager().getSyncRefTables("D");
            for (SyncRefTable refTable : refTables) {
                request.getParam().put(refTable.getTblName(), refTable.getVersionRef());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommiunicationTask commiunicationTask = new CommiunicationTask(AutoSyncService.this, request);
        commiunicationTask.setCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Message msg) {
                String msgerr;
                boolean isError;
                if (msg.getData().containsKey("ERROR_MSG")) {
                    msgerr = msg.getData().getString("ERROR_MSG");
                    addNotification(msgerr, "My Data");
                    isError = true;
                } else {
                    Response response = (Response) msg.getData().getSerializable("DATA0");
                    if (response.getResponseCode().equalsIgnoreCase("00")) {
                        msgerr = response.getErrorCode() + " " + response.getErrorDesc();
                        addNotification(msgerr, "My Data");
                        isError = true;
                    } else {
                        ServiceTask tsk = new ServiceTask(AutoSyncService.this, ServiceType.MYDATA);
                        try {
                            // A false return or an AppException from storing both count as errors
                            // and can trigger a retry.
                            if (tsk.processMydata(response)) {
                                msgerr = "My data successfully save";
                                addNotification(msgerr, "My Data");
                                isError = false;
                            } else {
                                msgerr = "My data successfully not save";
                                addNotification(msgerr, "My Data");
                                isError = true;
                            }
                        } catch (AppException e) {
                            msgerr = "My data successfully not save";
                            addNotification(msgerr, "My Data");
                            isError = true;
                        }
                    }
                }
                // A retry re-enters this method and returns, so downloadAppVersionHistory runs
                // only once the retries end.
                if (isError && downloadMydataCount < MAX_TRY) {
                    downloadMydata();
                    return;
                } else {
                    downloadAppVersionHistory();
                }
            }
        });
        commiunicationTask.execute();
    }

    /**
     * Sends the current version code and stores any newer version the server returns; its listener
     * ends the sync, so it is the last network step.
     */
    private void downloadAppVersionHistory() {
        try {
            downloadAppVersionHistoryCount++;
            String msg = "Start checking updated app version";
            showNotification("App Version", msg, R.drawable.downloading, true, false);
            addNotification(downloadAppVersionHistoryCount + ". " + msg, "App Version");
            Request request = new Request("USER_GATE", "APP_VERSION_HISTORY");

            // A JSONException here, or any other failure while building the request, reaches the
            // outer catch, which still calls endSync so the service stops.
            request.getParam().put("VERSION_NO", Utility.getAppVersionCode(this));
            CommiunicationTask commiunicationTask = new CommiunicationTask(this, request);
            commiunicationTask.setCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Message msg) {
                    String msgerr;
                    boolean isError;
                    if (msg.getData().containsKey("ERROR_MSG")) {
                        msgerr = msg.getData().getString("ERROR_MSG");
                        addNotification(msgerr, "App Version");
                        isError = true;
                    } else {
                        Response response = (Response) msg.getData().getSerializable("DATA0");
                        if (response.getResponseCode().equalsIgnoreCase("00")) {
                            msgerr = response.getErrorCode() + " " + response.getErrorDesc();
                            addNotification(msgerr, "App Version");
                            isError = true;
                        } else {
                            try {
                                // A null result means the server reported no newer version; it is
                                // not an error and ends the pass normally.
                                AppVersionHistory vh = Utility.parseAppVersionHistoryJSON(response.getDataJson());
                                if (vh != null) {
                                    App.getInstance().getDBManager().saveAppVersionHistoryOnReceived(vh);
                                    Log.e("AppVersionHistory save", vh.toString());
                                    String versionMessage = vh.getVersionName() + " ";
                                    versionMessage += Utility.getDateTimeFromMillisecond(vh.getReleaseDate(), Constants.DATE_FORMAT_DD_MM_YY);
                                    addNotification(versionMessage, "App Version");
                                    isError = false;
                                } else {
                                    String versionMessage = "No new version available.";
                                    addNotification(versionMessage, "App Version");
                                    isError = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                String errorMessage = e.getMessage();
                                addNotification(errorMessage, "App Version");
                                isError = true;
                            }
                        }
                    }
                    if (isError && downloadAppVersionHistoryCount < MAX_TRY) {
                        downloadAppVersionHistory();
                    } else {
                        endSync();
                    }
                }
            });
            commiunicationTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
            endSync();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Unregisters the static receiver set in onCreate and clears the reference.
        unregisterReceiver(screenReceiver);
        screenReceiver = null;
    }

    /**
     * Binder that passes every transaction to the default handling; it exists only so onBind has
     * something to return.
     */
    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            return super.onTransact(code, data, reply, flags);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        isRunning = true;
        startSync();
        return mBinder;
    }

    /**
     * Posts a notification with fixed id 1 on channel "channel-01", creating the channel on
     * Android O and later; the TaskStackBuilder intent uses request code 0 with
     * FLAG_UPDATE_CURRENT, so repeated calls replace the same notification.
     */
    public void showNotificationUpperOreo(Context context, String title, String body, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int notificationId = 1;
        String channelId = "channel-01";
        String channelName = "Channel Name";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        notificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Appends the message to the shared log, then rebuilds the service's foreground notification;
     * tapping it opens NotificationActivity with all the text gathered so far.
     */
    private void showNotification(String title, String message, int imageId, boolean showProgress, boolean isAutoCancel) {
        sbMessageToBePrint.append("\n");
        sbMessageToBePrint.append(message);
        sbMessageToBePrint.append("\n");

        // A random value from 0 to 9998 serves as channel id, channel name and PendingIntent
        // request code, so each call can create a new channel.
        int notificationId = new Random().nextInt(9999);


        Intent intent = new Intent(this, NotificationActivity.class);
        intent.putExtra("NOTIF_MESSAGE", sbMessageToBePrint.toString());
        // NOTIF_ID is always 9999, whatever random id this call drew.
        intent.putExtra("NOTIF_ID", 9999);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = notificationId + "";
        String channelName = notificationId + "";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationCompat.Builder mBuilder;
        int progress = 0;
        // Channels exist only from Android O; the builder without a channel id serves older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            if (mNotificationManager != null)
                mNotificationManager.createNotificationChannel(mChannel);
            // From Android R on, the PendingIntent is created with FLAG_IMMUTABLE; earlier
            // versions pass no flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                mBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(imageId)
                        .setContentTitle("[DigiSIS] " + title)
                        .setContentText(message)
                        .setContentIntent(PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE))
                        .setAutoCancel(isAutoCancel)
                        .setDefaults(8);
            } else {
                mBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(imageId)
                        .setContentTitle("[DigiSIS] " + title)
                        .setContentText(message)
                        .setContentIntent(PendingIntent.getActivity(this, notificationId, intent, 0))
                        .setAutoCancel(isAutoCancel)
                        .setDefaults(8);
            }
        } else {
            mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(imageId)
                    .setContentTitle("[DigiSIS] " + title)
                    .setContentText(message)
                    .setContentIntent(PendingIntent.getActivity(this, notificationId, intent, 0))
                    .setAutoCancel(isAutoCancel)
                    .setDefaults(8);
        }
        mBuilder.setProgress(100, progress, showProgress);
        Notification notif = mBuilder.build();
        // Every call posts through startForeground with id 1, so the latest message replaces the
        // previous one and the service keeps running in the foreground while requests are pending.
        notif.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(1, notif);
        mBuilder.setProgress(100, 0, showProgress);
    }

    /**
     * Adds a titled, typed item to the static list that other classes read, and logs it.
     */
    private void addNotification(String message, String type) {
        NotificationItem notifItem = new NotificationItem();
        notifItem.setTitle(message);
        notifItem.setType(type);
        Log.e("NOTIFICATION ADD", notifItem + "");
        notificationItemList.add(notifItem);
    }

    /**
     * Listens for screen on/off, user present, shutdown and power connect/disconnect broadcasts
     * with BootReceiver while the service lives.
     */
    private void registerScreenReceiver() {
        screenReceiver = new BootReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        registerReceiver(screenReceiver, filter);
    }


    /**
     * Starts SyncUpData without the interactive flag; its listener is empty.
     */
    private void syncUpDatatoServer() {
        SyncUpData syncUpData = new SyncUpData(AutoSyncService.this, false);
        syncUpData.setCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Message msg) {

            }
        });
        syncUpData.start();
    }
}

/*
 * Runs one local-database or sync request, chosen by a ServiceType, and hands its result to a
 * listener as an Android Message. A caller builds the task, passes arguments with setParam, sets
 * an OnCompleteListener and starts it. doInBackground dispatches on serviceType, casts the param
 * array into that request's arguments, and stores the result in a shared Bundle under DATA0, or an
 * AppException message under ERROR_MSG. onPostExecute closes the optional progress dialog,
 * attaches the Bundle to the Message and calls the listener. The Bundle also carries NAME and
 * SERVICE_TYPE so one listener can tell which request finished.
 */
package org.ralnorix.app.android.digisis.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.async.AsyncTask;
import org.ralnorix.app.android.digisis.communication.CommiunicationTask;
import org.ralnorix.app.android.digisis.communication.Response;
import org.ralnorix.app.android.digisis.exception.AppException;
import org.ralnorix.app.android.digisis.model.ImageVault;
import org.ralnorix.app.android.digisis.model.MeetingInfo;
import org.ralnorix.app.android.digisis.model.SchoolVisitInfo;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.ralnorix.app.android.digisis.model.SyncRefTable;
import org.ralnorix.app.android.digisis.model.SyncUp;
import org.ralnorix.app.android.digisis.model.UserSchedule;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.json.JSONArray;

public class ServiceTask extends AsyncTask<Void, Integer, Void> {
    private Context context;
    private ServiceType serviceType;
    private ProgressDialog dialog;
    /**
     * Both constructors replace this instance and the Bundle below, so the initialisers' objects
     * never reach the listener.
     */
    Message message = Message.obtain();
    Bundle bundle = new Bundle();
    private OnCompleteListener completeListener;
    /**
     * Arguments for the chosen request, read by position in doInBackground; they stay null unless
     * setParam was called.
     */
    private Object[] param;

    /**
     * Builds a task with no progress dialog, so onPreExecute and dialogClose do nothing.
     */
    public ServiceTask(Context context, ServiceType serviceType) {
        this.context = context;
        message = Message.obtain();
        this.serviceType = serviceType;
        bundle = new Bundle();
        bundle.putString("NAME", "SERVICE_TASK");
        bundle.putSerializable("SERVICE_TYPE", serviceType);
    }

    public ServiceTask(Context context, ServiceType serviceType, Object dilogTitle, Object dilogMessage) {
        this.context = context;
        message = Message.obtain();
        bundle = new Bundle();
        bundle.putString("NAME", "SERVICE_TASK");
        bundle.putSerializable("SERVICE_TYPE", serviceType);
        this.serviceType = serviceType;
        // The title and message may each be a string resource id (an Integer) or plain text. Any
        // other type, including null, leaves that part of the dialog unset. For example, an
        // Integer message id is resolved through the context's resources before being set.
        dialog = new ProgressDialog(context);
        if (dilogTitle instanceof Integer) {
            dialog.setTitle((Integer) dilogTitle);
        } else if (dilogTitle instanceof String) {
            dialog.setTitle((String) dilogTitle);
        }
        if (dilogMessage instanceof Integer) {
            dialog.setMessage(context.getResources().getString((Integer) dilogMessage));
        } else if (dilogMessage instanceof String) {
            dialog.setMessage((String) dilogMessage);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (dialog != null) {
            // The dialog is shown and then made non-cancelable, so neither the back key nor an
            // outside touch can dismiss it before onPostExecute closes it.
            dialog.show();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected Void doInBackground(Void par) {
        try {
            // Each case expects param in a fixed order and type. A cast such as (long) param[0]
            // unboxes a Long, so passing an Integer there throws ClassCastException. That is not
            // an AppException and is not caught here.
            switch (serviceType) {
                case MYDATA:
                    bundle.putSerializable("DATA0", processMydata(param == null ? null : (Response) param[0]));
                    break;
                case SAVE_STUDENT:
                    bundle.putSerializable("DATA0", saveStudentBasicInfo(param == null ? null : (StudentBasicInfo) param[0]));
                    break;
                case UPDATE_STUDENT:
                    bundle.putSerializable("DATA0", updateStudentBasicInfo(param == null ? null : (StudentBasicInfo) param[0]));
                    break;
                case GET_STUDENT_BASIC_INFOS:
                    // When param is missing or does not hold exactly six entries, nothing is
                    // stored, and the listener finds no DATA0.
                    if (param != null && param.length == 6) {
                        bundle.putSerializable("DATA0", getStudentBasicInfos((long) param[0], (long) param[1], (long) param[2], (long) param[3],  (String) param[4], (String) param[5]));
                    }
                    break;
                case GET_SYNC_UPS:
                    bundle.putSerializable("DATA0", getSyncUps(param == null ? null : (long) param[0]));
                    break;
                case GET_TABLE_DATA:
                    bundle.putSerializable("DATA0", getTablesData(param == null ? null : (SyncRefTable) param[0]));
                    break;
                case GET_STUDENT_FOR_ATTENDANCE:
                    if (param != null && param.length == 6) {
                        // Calls the database manager directly. The sixth entry is cast to Long, so
                        // it may be null.
                        bundle.putSerializable("DATA0", App.getInstance().getDBManager().getStudentForAttendence((long) param[0], (long) param[1], (long) param[2], (String) param[3], (String) param[4], (Long) param[5]));
                    }
                    break;

                case SCHEDULE_LIST:
                    // Without params, isNew defaults to false.
                    bundle.putSerializable("DATA0", getScheduleList(param != null ? (boolean) param[0] : false));
                    break;
                case SAVE_ENROLLMENTS:
                    // Unlike the guarded cases, this reads nine entries without a length check.
                    // The order is: user, agent, year, school, class, section, school-complete
                    // flag, student JSON and late-out flag.
                    bundle.putSerializable("DATA0", saveEnrollments(
                            (long) param[0], (long) param[1], (long) param[2], (long) param[3],
                            (long) param[4], (long) param[5], (long) param[6], (JSONArray) param[7],
                            (long) param[8]));
                    break;

                case SAVE_EXAM_MARKS:
                    if (param != null && param.length == 6) {
                        bundle.putSerializable("DATA0", saveStudentwiseExamMarks((long) param[0], (long) param[1], (long) param[2], (long) param[3], (long) param[4], (JSONArray) param[5]));
                    }
                    break;

                case SAVE_EXAM_RESULT:
                    if (param != null && param.length == 1) {
                        bundle.putSerializable("DATA0", saveExamResult((JSONArray) param[0]));
                    }
                    break;

                case SAVE_MONTHLY_FEES:
                    if (param != null && param.length == 6) {
                        bundle.putSerializable("DATA0", saveStudentwiseMonthlyFee((long) param[0], (long) param[1], (long) param[2], (long) param[3], (long) param[4], (JSONArray) param[5]));
                    }
                    break;
                case SAVE_EXTRA_CURRICULER_ACTIVITIES:
                    if (param != null && param.length == 7) {
                        // The sixth entry is cast to int, so an Integer must be passed there, not
                        // a Long.
                        bundle.putSerializable("DATA0", saveMonthlyExtraCurriculerActivities((long) param[0], (long) param[1], (long) param[2], (long) param[3], (long) param[4], (int) param[5], (JSONArray) param[6]));
                    }
                    break;
                case SAVE_VISIT:
                    bundle.putSerializable("DATA0", saveSchoolVisitInfo((SchoolVisitInfo) param[0]));
                    break;
                case SAVE_VISIT_CLASS:
                    // SAVE_VISIT and SAVE_VISIT_CLASS both end in the same saveSchoolVisitInfo
                    // database call.
                    bundle.putSerializable("DATA0", saveSchoolVisitClassInfo((SchoolVisitInfo) param[0]));
                    break;
                case SAVE_MEETING:
                    bundle.putSerializable("DATA0", saveSchoolMeetingInfo((MeetingInfo) param[0]));
                    break;

            }
        } catch (AppException e) {
            e.printStackTrace();
            // The failing case stored nothing, so the listener sees ERROR_MSG without DATA0.
            bundle.putSerializable("ERROR_MSG", e.getMessage());
        }
        return null;
    }

    /**
     * Must be called before the task runs, since doInBackground reads param from this field. The
     * varargs array reference is kept as given.
     */
    public void setParam(Object... param) {
        this.param = param;
    }


    private void dialogClose() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        dialogClose();
        // The Bundle is attached even when no case stored a result, so listeners must check for
        // DATA0 themselves.
        message.setData(bundle);
        if (completeListener != null) {
            completeListener.onComplete(message);
        }



    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    public void setCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }


    /**
     * Returns false when the response has no data JSON. Otherwise it stores the app configuration,
     * then handles each sync reference table of type D: it reads that table's local columns and
     * updates the table from the response. Any exception along the way is printed and yields
     * false, and tables handled earlier stay updated. A null response throws NullPointerException.
     */
    public boolean processMydata(Response response) throws AppException {
        if (response.getDataJson() != null) {
            try {
                saveAppConfigaration(response);
                ArrayList<SyncRefTable> tableList = App.getInstance().getDBManager().getSyncRefTables("D");

                for (SyncRefTable table : tableList) {
                    table.getTblName();

                    ArrayList<String> columns = App.getInstance().getDBManager().getTableColumns(table.getTblName());
                    App.getInstance().getDBManager().updateTable(table.getTblName(), table.getTblType(), response, columns);

                    if (table.getTblName().equals("image_vault")) {
                        // Images are fetched only after the image_vault rows are written, from the
                        // same JSON array in the response.
                        ArrayList<ImageVault> imageVaults = Utility.getImageVaults(response.getDataJson().getJSONArray("image_vault"));
                        CommiunicationTask.downloadImageVaults(context, imageVaults);
                    }

                }


                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        return false;
    }

    private boolean saveStudentBasicInfo(StudentBasicInfo info) throws AppException {
        return App.getInstance().getDBManager().saveStudent(info);

    }

    private boolean updateStudentBasicInfo(StudentBasicInfo info) throws AppException {
        return App.getInstance().getDBManager().updateStudent(info);

    }

    private boolean saveSchoolVisitInfo(SchoolVisitInfo visitInfo) throws AppException {
        return App.getInstance().getDBManager().saveSchoolVisitInfo(visitInfo);

    }
    private boolean saveSchoolVisitClassInfo(SchoolVisitInfo visitInfo) throws AppException {
        return App.getInstance().getDBManager().saveSchoolVisitInfo(visitInfo);

    }
    private boolean saveSchoolMeetingInfo(MeetingInfo info) throws AppException {
        return App.getInstance().getDBManager().saveSchoolMeetingInfo(info);

    }


    private ArrayList<StudentBasicInfo> getStudentBasicInfos(long yearId, long schId, long classId, long secId, String name, String state) {
        return App.getInstance().getDBManager().getStudentBasicInfos(yearId, schId, classId, secId, name, state);
    }

    private long saveStudentwiseExamMarks(long yearId, long schId, long classId, long examId, long subjectId, JSONArray stdMarks) {
        return App.getInstance().getDBManager().saveStudentwiseExamMarks(yearId, schId, classId, examId, subjectId, stdMarks);
    }

    private long saveExamResult(JSONArray datas) {
        return App.getInstance().getDBManager().saveExamResult(datas);
    }


    private ArrayList<SyncUp> getSyncUps(long state) {
        return App.getInstance().getDBManager().getSyncUps(state);
    }

    /**
     * Fills the passed table with its rows and returns that same object, so the caller's instance
     * is changed as well.
     */
    private SyncRefTable getTablesData(SyncRefTable table) {
        table.setData(App.getInstance().getDBManager().getTablesData(table));
        return table;
    }

    private ArrayList<UserSchedule> getScheduleList(boolean isNew) {
        // Limited to the user id currently held in the app settings.
        return App.getInstance().getDBManager().getUserScheduleUnDone(App.getInstance().getAppSettings().getUserId(), isNew);
    }

    private long saveEnrollments(long userId, long agentId, long yearId, long schId, long clsId,
                                 long secId, long isSchoolComplete, JSONArray stdData, long isLateOut) {
        Log.e("saveEnrollments params ", "userId" + userId + "agentId" + agentId + "yearId" + yearId + "schId" + schId + "classId" + clsId + "sectionId" + secId + "isSchoolComplete" + isSchoolComplete + "datas" + stdData);
        return App.getInstance().getDBManager().saveStudentEnrollMent(userId, agentId, yearId, schId, clsId, secId, isSchoolComplete, stdData, isLateOut);
    }

    public void saveAppConfigaration(Response response) {
        // Does nothing when the key is absent. The JSON array text goes both to the default
        // SharedPreferences and to the in-memory app settings, and commit writes it synchronously.
        // An exception while reading the array is printed and skips both writes.
        if (response.getDataJson().has("APP_CONFIGURATIONS")) {
            try {
                JSONArray group = response.getDataJson().getJSONArray("APP_CONFIGURATIONS");
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                edit.putString("APP_CONFIGURATIONS", group.toString());
                App.getInstance().getAppSettings().setAppConfigration(group.toString());
                edit.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private long saveStudentwiseMonthlyFee(long yearId, long schId, long classId, long sectionId, long monthId, JSONArray datas) {
        return App.getInstance().getDBManager().saveStudentwiseMonthlyFees(yearId,schId,classId,sectionId,monthId,datas);

    }


    private long saveMonthlyExtraCurriculerActivities(long yearId, long schId, long classId, long sectionId, long monthId, int category, JSONArray formData) {
        // category is an int while the ids are long, matching the casts in the
        // SAVE_EXTRA_CURRICULER_ACTIVITIES case.
        return App.getInstance().getDBManager().saveMonthlyExraCurriculer(yearId,schId,classId,sectionId,monthId,category,formData);
    }
}

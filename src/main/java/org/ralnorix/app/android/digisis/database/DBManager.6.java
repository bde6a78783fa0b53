package org.ralnorix.app.android.digisis.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import org.ralnorix.app.android.digisis.model.AccessLog;
import org.ralnorix.app.android.digisis.model.AppVersionHistory;
import org.ralnorix.app.android.digisis.model.SyncRefTable;
import org.ralnorix.app.android.digisis.model.SyncUp;
import org.ralnorix.app.android.digisis.model.TeacherAttendanceCutoffTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the app's SQLite tables for sync bookkeeping, app version history and access logs. Every
 * method goes through the db field, so it must be open before any call.
 */
public class DBManager extends SQLiteOpenHelper {

    private SQLiteDatabase db;


    /**
     * Returns null when no sync_up row has this SYNC_ID, or when its TBL_ID has no matching
     * sync_ref_table row, because of the inner join.
     */
    public SyncUp getSyncUp(long key) {

        SyncUp syncUp = null;

        String sql = "  select   su.SYNC_ID,su.TBL_ID,su.ROW_ID,su.CREATE_TIME,su.ACTION_FLAG,su.LAST_UPDATE_TIME,su.SYNC_TIME," +
                "    su.COMPLETE_TIME,su.NO_OF_TRY,su.REF_NO,STATE  , srt.TBL_NAME,srt.PRIMARY_KEY " +
                " from sync_up su  JOIN sync_ref_table srt on srt.TBL_ID=su.TBL_ID " +
                "   where su.SYNC_ID=" + key;

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {

            syncUp = new SyncUp();

            syncUp.setSyncId(cursor.getLong(cursor.getColumnIndex("SYNC_ID")));
            syncUp.setTblId(cursor.getLong(cursor.getColumnIndex("TBL_ID")));
            syncUp.setRowId(cursor.getLong(cursor.getColumnIndex("ROW_ID")));
            syncUp.setCreateTime(cursor.getLong(cursor.getColumnIndex("CREATE_TIME")));
            syncUp.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("LAST_UPDATE_TIME")));
            syncUp.setSyncTime(cursor.getLong(cursor.getColumnIndex("SYNC_TIME")));
            syncUp.setCompleteTime(cursor.getLong(cursor.getColumnIndex("COMPLETE_TIME")));
            syncUp.setNoOfTry(cursor.getLong(cursor.getColumnIndex("NO_OF_TRY")));
            syncUp.setRefNo(cursor.getString(cursor.getColumnIndex("REF_NO")));
            syncUp.setState(cursor.getLong(cursor.getColumnIndex("STATE")));
            syncUp.setActionFlag(cursor.getString(cursor.getColumnIndex("ACTION_FLAG")));
            syncUp.setTableName(cursor.getString(cursor.getColumnIndex("TBL_NAME")));
            syncUp.setPrimaryKey(cursor.getString(cursor.getColumnIndex("PRIMARY_KEY")));

        }
        cursor.close();
        return syncUp;
    }


    /**
     * Returns the pending (state 0) rows of one table, oldest change first, joined to their
     * sync_up entries. As a side effect, every returned entry has its retry count and SYNC_TIME
     * bumped, so each call counts as one send attempt.
     */
    public JSONArray getTablesData(SyncRefTable syncRefTable) {

        JSONArray keys = new JSONArray();

        String sql = "";

        try {


            if (syncRefTable.getTblName().equalsIgnoreCase("school_visit_class_info")) {

                // SYNC_UP_REF_NO and SYNC_UP_ACTION_FLAG are aliased so they don't collide with
                // the table's own columns pulled in by x.*.
                sql = " select su.SYNC_ID SYNC_UP_REF_NO ,su.ACTION_FLAG SYNC_UP_ACTION_FLAG , x.*  from sync_up su " +
                        " join " + syncRefTable.getTblName() + "  x" +
                        " on su.ROW_ID=x." + syncRefTable.getPrimaryKey() +
                        " WHERE TBL_ID=" + syncRefTable.getTblId() + " AND su.state=0 ORDER by su.LAST_UPDATE_TIME ";
            } else {

                sql = " select su.SYNC_ID SYNC_UP_REF_NO ,su.ACTION_FLAG SYNC_UP_ACTION_FLAG , x.*  from sync_up su " +
                        " join " + syncRefTable.getTblName() + "  x" +
                        " on su.ROW_ID=x." + syncRefTable.getPrimaryKey() +
                        " WHERE TBL_ID=" + syncRefTable.getTblId() +
                        " AND su.state=0 ORDER by su.LAST_UPDATE_TIME ";

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        Log.e("getTablesData ", sql);

        Cursor cursor = db.rawQuery(sql, null);

        try {
            keys = toJsonArray(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cursor.close();


        ArrayList<Long> syncIds = new ArrayList<Long>();
        for (int x = 0; x < keys.length(); x++) {
            try {

                // toJsonArray lowercases column names, so the key must be looked up in lowercase
                // too.
                syncIds.add(keys.getJSONObject(x).getLong("SYNC_UP_REF_NO".toLowerCase()));
            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }

        if (syncRefTable.getTblName().equalsIgnoreCase("school_visit_class_info")) {
            Log.e("sss", "ddd");
        }
        // Runs after the cursor is closed. An empty result leaves syncIds empty, and
        // updateSyncUpOnSync then returns without touching the table.
        updateSyncUpOnSync(syncIds);

        return keys;

    }

    /**
     * One row per AGENT_ID with that agent's latest UPDATE_TIME. Values come back as strings under
     * keys "k" and "v".
     */
    public JSONArray getTableAgentIdUpdateTime(String tblName) {

        JSONArray keys = new JSONArray();


        String sql = " select AGENT_ID AS k , MAX(UPDATE_TIME) AS v from " + tblName + " GROUP BY AGENT_ID ";


        Cursor cursor = db.rawQuery(sql, null);
        try {
            keys = toJsonArrayString(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        cursor.close();


        return keys;
    }


    /**
     * Converts every column with getString, regardless of its SQL type. Keys are lowercased column
     * names. A null value removes the key from the JSON object, so NULL columns are absent. An
     * empty cursor gives an empty array.
     */
    private JSONArray toJsonArrayString(Cursor cursor) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                int totalColumn = cursor.getColumnCount();
                JSONObject rowObject = new JSONObject();
                for (int i = 0; i < totalColumn; i++) {
                    String columnName = cursor.getColumnName(i);

                    String columnValue = cursor.getString(i);

                    rowObject.put(columnName.toLowerCase(), columnValue);
                }
                jsonArray.put(rowObject);
            } while (cursor.moveToNext());
        }

        return jsonArray;
    }


    private JSONArray toJsonArray(Cursor cursor) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                int totalColumn = cursor.getColumnCount();
                JSONObject rowObject = new JSONObject();
                for (int i = 0; i < totalColumn; i++) {
                    String columnName = cursor.getColumnName(i);

                    // The value type is taken from the second column of the row.
                    switch (cursor.getType(1)) {
                        case Cursor.FIELD_TYPE_NULL:
                            break;

                        case Cursor.FIELD_TYPE_INTEGER:
                            long aLong = cursor.getLong(i);
                            rowObject.put(columnName.toLowerCase(), aLong);
                            break;

                        case Cursor.FIELD_TYPE_FLOAT:
                            // Reading float value from database.
                            double v = cursor.getDouble(i);
                            rowObject.put(columnName.toLowerCase(), v);
                            break;

                        case Cursor.FIELD_TYPE_STRING:
                            // Reading string type data.
                            String s = cursor.getString(i);
                            rowObject.put(columnName.toLowerCase(), s);
                            break;

                        case Cursor.FIELD_TYPE_BLOB:
                            // Reading string type data.
                            String s1 = cursor.getString(i);
                            rowObject.put(columnName.toLowerCase(), s1);
                            break;

                        default:
                            String s11 = cursor.getString(i);
                            rowObject.put(columnName.toLowerCase(), s11);
                            break;
                    }

                }
                jsonArray.put(rowObject);
            } while (cursor.moveToNext());
        }
        return jsonArray;
    }


    /**
     * Loads sync_up entries in state st, only for tables whose SYNC_TYPE is 'U'. They are ordered
     * by table priority first and then by oldest change, so higher-priority tables are sent first.
     */
    public ArrayList<SyncUp> getSyncUps(long st) {

        String sql;

        ArrayList<SyncUp> syncUps = new ArrayList<SyncUp>();

        sql = " select su.SYNC_ID,su.TBL_ID,srt.TBL_NAME,srt.PRIMARY_KEY,su.ROW_ID,su.CREATE_TIME,su.LAST_UPDATE_TIME," +
                "su.SYNC_TIME, su.COMPLETE_TIME,su.NO_OF_TRY,su.REF_NO,su.STATE ,su.ACTION_FLAG  from sync_up su " +
                " join sync_ref_table srt on su.TBL_ID=srt.TBL_ID and srt.SYNC_TYPE='U' " +
                " where su.state=" + st + " ORDER by srt.SYNC_PRIORITY, su.LAST_UPDATE_TIME ";

        Log.e("getSyncUps", sql);

        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                SyncUp syncUp = new SyncUp();

                syncUp.setSyncId(cursor.getLong(cursor.getColumnIndex("SYNC_ID")));
                syncUp.setTblId(cursor.getLong(cursor.getColumnIndex("TBL_ID")));
                syncUp.setRowId(cursor.getLong(cursor.getColumnIndex("ROW_ID")));
                syncUp.setCreateTime(cursor.getLong(cursor.getColumnIndex("CREATE_TIME")));
                syncUp.setLastUpdateTime(cursor.getLong(cursor.getColumnIndex("LAST_UPDATE_TIME")));
                syncUp.setSyncTime(cursor.getLong(cursor.getColumnIndex("SYNC_TIME")));
                syncUp.setCompleteTime(cursor.getLong(cursor.getColumnIndex("COMPLETE_TIME")));
                syncUp.setNoOfTry(cursor.getLong(cursor.getColumnIndex("NO_OF_TRY")));
                syncUp.setRefNo(cursor.getString(cursor.getColumnIndex("REF_NO")));
                syncUp.setState(cursor.getLong(cursor.getColumnIndex("STATE")));
                syncUp.setTableName(cursor.getString(cursor.getColumnIndex("TBL_NAME")));
                syncUp.setPrimaryKey(cursor.getString(cursor.getColumnIndex("PRIMARY_KEY")));
                syncUp.setActionFlag(cursor.getString(cursor.getColumnIndex("ACTION_FLAG")));
                syncUps.add(syncUp);


            }
            while (cursor.moveToNext());

        }


        cursor.close();
        return syncUps;


    }

    /**
     * Queues a row for upload. A tblId below 1 returns -1, which callers treat as failure.
     */
    public long saveSyncUp(long tblId, long rowId, String actionFlag) {

        if (tblId < 1)
            return -1;


        long createTime = Calendar.getInstance().getTimeInMillis();

        SyncUp syncUp = getSyncUpNotSend(tblId, rowId);


        // No existing entry: insert a new pending one. The return value is the new row id, or -1
        // on failure.
        if (syncUp == null) {
            ContentValues cv = new ContentValues();
            cv.put("TBL_ID", tblId);
            cv.put("ROW_ID", rowId);
            cv.put("CREATE_TIME", createTime);
            cv.put("LAST_UPDATE_TIME", createTime);
            cv.put("STATE", "0");
            cv.put("ACTION_FLAG", actionFlag);

            return db.insert("sync_up", null, cv);
        } else {
            // An entry already exists, so only its timestamp is refreshed and the original
            // ACTION_FLAG is kept. This returns the number of rows updated (normally 1), not a row
            // id.
            ContentValues cv = new ContentValues();

            cv.put("LAST_UPDATE_TIME", createTime);

            String where = " SYNC_ID=" + syncUp.getSyncId() + " ";

            return db.update("sync_up", cv, where, null);
        }

    }


    /**
     * Rewrites a key column from oldKey to newKey. oldKey is placed into the WHERE clause as
     * written, so a text key must arrive already quoted. The return value is the number of rows
     * changed.
     */
    public long updateTableKey(String table, String columnName, String oldKey, String newKey) {

        ContentValues cv = new ContentValues();
        cv.put(columnName, newKey);

        String where = columnName + " = " + oldKey;

        return db.update(table, cv, where, null);

    }


    /**
     * State 1 marks the entry complete and stores the server's reference number. Any other state
     * records one more attempt: NO_OF_TRY is written as the in-memory count plus 1.
     */
    public long updateSyncUp(SyncUp syncUp) {
        long updateTime = Calendar.getInstance().getTimeInMillis();

        ContentValues cv = new ContentValues();

        if (syncUp.getState() == 1) {
            cv.put("COMPLETE_TIME", updateTime);
            cv.put("STATE", syncUp.getState());
            cv.put("REF_NO", syncUp.getRefNo());
        } else {
            cv.put("SYNC_TIME", updateTime);
            cv.put("NO_OF_TRY", syncUp.getNoOfTry() + 1);
        }

        String where = " SYNC_ID=" + syncUp.getSyncId() + " ";

        return db.update("sync_up", cv, where, null);

    }

    /**
     * Bumps SYNC_TIME and NO_OF_TRY for a batch in one statement. For example, ids [3, 7, 12]
     * become "SYNC_ID in (3,7,12)". Null or empty input returns at once. Errors are logged and
     * swallowed.
     */
    public void updateSyncUpOnSync(ArrayList<Long> syncIds) {

        if (syncIds == null || syncIds.size() < 1) {
            return;
        }

        try {

            long updateTime = Calendar.getInstance().getTimeInMillis();

            String ids = TextUtils.join(",", syncIds);

            String sql = " UPDATE  sync_up set SYNC_TIME=" + updateTime + ",NO_OF_TRY=NO_OF_TRY+1 where SYNC_ID in (" + ids + ")";

            db.execSQL(sql);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null when the school has no row. Each time column must hold text in hh:mm:ss form,
     * or Time.valueOf throws IllegalArgumentException.
     */
    public TeacherAttendanceCutoffTime getTeacherAttendanceCutoffTime(long schId)
    {
        TeacherAttendanceCutoffTime teacherAttendanceCutoffTime = null;

        String where = " WHERE SCH_ID=" + schId  ;

        String sql = " select SCH_ID, ATTENDANCE_CUTOFF_TIME,  ATTENDANCE_ELIGIBLE_START_TIME,  ATTENDANCE_ELIGIBLE_END_TIME  from teacher_attendance_cutoff_time ";

        sql = sql + where ;
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {

            teacherAttendanceCutoffTime = new TeacherAttendanceCutoffTime();

            teacherAttendanceCutoffTime.setSchId(cursor.getLong(cursor.getColumnIndex("SCH_ID")));
            teacherAttendanceCutoffTime.setAttendanceCutoffTime(Time.valueOf(cursor.getString(cursor.getColumnIndex("ATTENDANCE_CUTOFF_TIME"))));
            teacherAttendanceCutoffTime.setAttendanceEligibleStartTime(Time.valueOf(cursor.getString(cursor.getColumnIndex("ATTENDANCE_ELIGIBLE_START_TIME"))));
            teacherAttendanceCutoffTime.setAttendanceEligibleEndTime(Time.valueOf(cursor.getString(cursor.getColumnIndex("ATTENDANCE_ELIGIBLE_END_TIME"))));
        }

        cursor.close();

        return  teacherAttendanceCutoffTime;

    }


    /**
     * Returns null when no stored version is at or above currentVersionNumber. There is no ORDER
     * BY, so only the first row is read. saveAppVersionHistoryOnReceived keeps at most one row.
     */
    public AppVersionHistory getVersionHistory(long currentVersionNumber) {

        String sql = "  SELECT VERSION_ID, " +
                "       VERSION_NAME, " +
                "       VERSION_NUMBER, " +
                "       UPDATE_NOTIFICATION, " +
                "       UPDATE_DESC, " +
                "       VERSION_DESC, " +
                "       APP_NAME, " +
                "       INSTALL_DATE , " +
                "       OPEN_DATE , " +
                "       APP_PATH_LOCAL , " +
                "       SEND_FLAG , " +
                "        APP_PATH , " +
                "       INSTALL_FLAG " +
                "  FROM app_version_history " +
                "  WHERE " +
                "   VERSION_NUMBER >= " + currentVersionNumber + "";

        Cursor cursor = db.rawQuery(sql, null);

        AppVersionHistory appVersionHistory = null;

        if (cursor.moveToFirst()) {

            appVersionHistory = new AppVersionHistory();

            appVersionHistory.setVersionId(cursor.getLong(cursor.getColumnIndex("VERSION_ID")));
            appVersionHistory.setVersionName(cursor.getString(cursor.getColumnIndex("VERSION_NAME")));
            appVersionHistory.setVersionNumber(cursor.getLong(cursor.getColumnIndex("VERSION_NUMBER")));
            appVersionHistory.setVersionDesc(cursor.getString(cursor.getColumnIndex("VERSION_DESC")));
            appVersionHistory.setAppName(cursor.getString(cursor.getColumnIndex("APP_NAME")));

            appVersionHistory.setAppPath(cursor.getString(cursor.getColumnIndex("APP_PATH")));
            appVersionHistory.setInstallFlag(cursor.getString(cursor.getColumnIndex("INSTALL_FLAG")));
            appVersionHistory.setInstallDate(cursor.getString(cursor.getColumnIndex("INSTALL_DATE")));
            appVersionHistory.setOpenDate(cursor.getString(cursor.getColumnIndex("OPEN_DATE")));
            appVersionHistory.setAppPathLocal(cursor.getString(cursor.getColumnIndex("APP_PATH_LOCAL")));
            appVersionHistory.setSendFlag(cursor.getLong(cursor.getColumnIndex("SEND_FLAG")));
            appVersionHistory.setUpdateDesc(cursor.getString(cursor.getColumnIndex("UPDATE_DESC")));
            appVersionHistory.setNotification(cursor.getString(cursor.getColumnIndex("UPDATE_NOTIFICATION")));

            Log.e("AppVersionHistory", appVersionHistory.toString());


        }
        cursor.close();
        return appVersionHistory;
    }


   public void saveAppVersionHistoryOnReceived(AppVersionHistory appVersionHistory) {

        // Clears all earlier rows, so the table holds only the latest version received.
        db.delete("app_version_history", null, null);

        ContentValues cv = new ContentValues();

        cv.put("VERSION_ID", appVersionHistory.getVersionId());
        cv.put("VERSION_NAME", appVersionHistory.getVersionName());
        cv.put("VERSION_DESC", appVersionHistory.getVersionDesc());
        cv.put("VERSION_NUMBER", appVersionHistory.getVersionNumber());

        cv.put("APP_NAME", appVersionHistory.getAppName());
        cv.put("LANG_CODE", appVersionHistory.getLangCode());
        cv.put("APP_PATH", appVersionHistory.getAppPath());

        cv.put("RELEASE_DATE", appVersionHistory.getReleaseDate());
        cv.put("UPDATE_DESC", appVersionHistory.getUpdateDesc());
        cv.put("UPDATE_NOTIFICATION", appVersionHistory.getNotification());
        cv.put("INSTALL_FLAG", "RECEIVED");

        db.insert("app_version_history", null, cv);


    }


    /**
     * INSTALLED and OPENED also store their date fields and reset SEND_FLAG to 0, so the change is
     * reported again. Any other flag only changes INSTALL_FLAG.
     */
    public int updateAppVersionHistory(AppVersionHistory appVersionHistory) {

        ContentValues cv = new ContentValues();

        cv.put("INSTALL_FLAG", appVersionHistory.getInstallFlag());

        if (appVersionHistory.getInstallFlag().equals("INSTALLED")) {
            cv.put("INSTALL_DATE", "" + appVersionHistory.getInstallDate());
            cv.put("SEND_FLAG", 0);
        } else if (appVersionHistory.getInstallFlag().equals("OPENED")) {
            cv.put("OPEN_DATE", "" + appVersionHistory.getOpenDate());
            cv.put("APP_PATH_LOCAL", "" + appVersionHistory.getAppPathLocal());
            cv.put("SEND_FLAG", 0);
        }

        return db.update("app_version_history", cv, "VERSION_ID=?", new String[]{Long.toString(appVersionHistory.getVersionId())});

    }

    /**
     * Marks the version's state as reported. It is cleared again by the next INSTALLED or OPENED
     * update.
     */
    public int updateAppVersionHistorySendFlag(long versionId) {
        ContentValues cv = new ContentValues();

        cv.put("SEND_FLAG", 1);

        return db.update("app_version_history", cv, "VERSION_ID=?", new String[]{Long.toString(versionId)});

    }


    /**
     * Inserts the log row and its sync_up entry in one transaction, so both commit or neither
     * does. Returns true only when setTransactionSuccessful was reached.
     */
    public boolean loginAccessLog(AccessLog accessLog) {

        try {

            long dateTime = Calendar.getInstance().getTimeInMillis();

            db.beginTransaction();

            ContentValues cv = new ContentValues();

            long key = getNextId("academic_year", "ACCESS_ID");

            cv.put("ACCESS_ID", key);
            cv.put("LOGIN_TIME", accessLog.getLoginTime());
            cv.put("STATE", accessLog.getState());
            cv.put("USER_ID", accessLog.getUserId());
            cv.put("MODULE_ID", accessLog.getModuleId());
            long rowId = db.insert("academic_year", null, cv);

            long tableId = getTableNo("academic_year", "U");

            long syncId = saveSyncUp(tableId, rowId, "I");

            // A failed sync entry ends the transaction without marking it successful, which rolls
            // back the insert as well.
            if (syncId < 1) {
                db.endTransaction();
                return false;
            }

            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;

        } finally {
            // Ends the transaction on paths that left it open, such as an exception. Without
            // setTransactionSuccessful, ending it rolls back.
            if (db != null && db.inTransaction()) db.endTransaction();
        }

        return true;

    }


    /**
     * Same transaction pattern as loginAccessLog: the write and its sync_up entry commit together.
     * If saveSyncUp returns below 1, both are rolled back.
     */
    public boolean logoutAccessLog(long accessId) {


        long dateTime = Calendar.getInstance().getTimeInMillis();

        try {

            db.beginTransaction();

            ContentValues cv2 = new ContentValues();

            cv2.put("LOGOUT_TIME", dateTime);
            cv2.put("STATE", 0);

            long rowId1 = db.insert("academic_year", null, cv2);


            long tableId = getTableNo("academic_year", "U");

            String whereCon = " ACCESS_ID=" + rowId1 + " ";

            long n = db.update("academic_year", cv2, whereCon, null);


            long syncId1 = saveSyncUp(tableId, rowId1, "U");

            if (syncId1 < 1) {
                db.endTransaction();
                return false;
            }


            db.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;

        } finally {
            if (db != null && db.inTransaction()) db.endTransaction();
        }

        return true;


    }

}

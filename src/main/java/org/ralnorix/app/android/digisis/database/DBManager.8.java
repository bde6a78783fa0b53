package org.ralnorix.app.android.digisis.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.model.GradeInfo;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.UserSchedule;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All queries run on the db field. Every method closes its cursor before returning, except on the
 * path where getGradeInfoFromMarks throws.
 */
public class DBManager extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    /**
     * Maps TEXT_ID to the trimmed caption for one PURPOSE. If two rows share a TEXT_ID, the later
     * one in NAME order wins.
     */
    public HashMap<Integer, Object> getSystext(String name) {
        HashMap<Integer, Object> resonMap = new HashMap<Integer, Object>();
        // IFNULL turns a NULL caption into '', so trim() below never gets null.
        String sql = " select TEXT_ID,IFNULL(CAPTION,'') CAPTION from sys_text where PURPOSE=? ORDER BY NAME ASC ";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
        if (cursor.moveToFirst()) {
            do {
                resonMap.put(cursor.getInt(cursor.getColumnIndex("TEXT_ID")), cursor.getString(cursor.getColumnIndex("CAPTION")).trim());
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resonMap;
    }

    /**
     * Returns the first caption for the PURPOSE, in NAME order. If there are no rows, it returns
     * the argument itself, so callers always get a non-null string when name is non-null.
     */
    public String getSystextByString(String name) {
        String sql = " select TEXT_ID,IFNULL(CAPTION,'') CAPTION from sys_text where PURPOSE=? ORDER BY NAME ASC ";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(name)});
        if (cursor.moveToFirst()) {
            String caption = cursor.getString(cursor.getColumnIndex("CAPTION")).trim();
            cursor.close();
            return caption;
        }
        cursor.close();
        return name;
    }

    /**
     * isNew picks unattended schedules (sched_state 0); otherwise it picks attended ones
     * (sched_state 1). Both branches give the same column set, so the cursor reading below works
     * for either.
     */
    public ArrayList<UserSchedule> getUserScheduleUnDone(long user_id, boolean isNew) {
        ArrayList<UserSchedule> userSchedules = new ArrayList<>();
        StringBuffer sql = new StringBuffer();
        sql.append(" select us.SCHED_ID, us.SCHED_DATE SCHED_DATE ,us.STD_ID, us.EVENT_ID, us.SCHED_DESC , us.SCHED_VALIDITY,  iv.IMAGE_PATH IMG_PATH ,date(us.ATTENDED_DATE) ATTENDED_DATE   ");
        if (!isNew) {// sched_state = 1

            sql.append(" , ifnull(st.CAPTION,'') REASON, ifnull(o.FINDINGS,'') FINDINGS ");
            sql.append(" from user_schedule  us ");

            sql.append(" left join user_schedule_outcome o on \tus.SCHED_ID=o.SCHED_ID  ");
            sql.append(" left join sys_text  st on  o.TEXT_ID=st.TEXT_ID ");
        } else {
            // New schedules have no outcome yet, so REASON and FINDINGS are constant empty strings
            // and the outcome joins are skipped.
            sql.append(" , '' REASON, '' FINDINGS ");
            sql.append(" from user_schedule  us ");
        }
        sql.append(" LEFT JOIN student_basic_info sbi on us.STD_ID=sbi.STD_ID ");
        sql.append(" LEFT Join image_vault iv on sbi.IMG_REF=iv.IMG_REF ");
        // Only rows with STATE=1 for this user are returned, oldest SCHED_DATE first.
        sql.append(" where us.sched_state=" + (isNew ? 0 : 1) + " and us.user_id=" + user_id + " and us.STATE=1 ORDER BY us.SCHED_DATE ");

        Log.e("getStudentBasicInfos ", sql.toString());
        Cursor cursor = db.rawQuery(sql.toString(), null);
        UserSchedule userSchedule;
        if (cursor.moveToFirst()) {
            do {
                userSchedule = new UserSchedule();
                userSchedule.setSchedId(cursor.getLong(cursor.getColumnIndex("SCHED_ID")));
                userSchedule.setStdId(cursor.getLong(cursor.getColumnIndex("STD_ID")));
                userSchedule.setEventId(cursor.getLong(cursor.getColumnIndex("EVENT_ID")));
                userSchedule.setSchedDesc(cursor.getString(cursor.getColumnIndex("SCHED_DESC")));
                userSchedule.setSchedDate(cursor.getString(cursor.getColumnIndex("SCHED_DATE")));
                userSchedule.setSchedValidityHr(cursor.getLong(cursor.getColumnIndex("SCHED_VALIDITY")));
                userSchedule.setImgPath(cursor.getString(cursor.getColumnIndex("IMG_PATH")));
                userSchedule.setImgPath(cursor.getString(cursor.getColumnIndex("IMG_PATH")));
                userSchedule.setReason(cursor.getString(cursor.getColumnIndex("REASON")));
                userSchedule.setAttendedDate(cursor.getString(cursor.getColumnIndex("ATTENDED_DATE")));
                // FINDINGS must be a JSON array whose first object has a "value" key. An empty
                // string, malformed JSON or a missing key all leave the finding as "".
                try {
                    JSONArray findings = new JSONArray(cursor.getString(cursor.getColumnIndex("FINDINGS")));
                    userSchedule.setFinding(findings.getJSONObject(0).getString("value"));
                } catch (Exception e) {
                    userSchedule.setFinding("");
                }

                userSchedules.add(userSchedule);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return userSchedules;
    }

    /**
     * The list always starts with the fixed off-day line. Descriptions that are null or blank
     * after trimming are skipped.
     */
    public ArrayList<String> getDayOffReason(long calId) {
        ArrayList<String> resonList = new ArrayList<>();
        resonList.add("The day is offday");
        String sql = " select event_desc  REASON from digi_calendar_detail where STATE=1 AND CAL_ID=" + calId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                String data = cursor.getString(cursor.getColumnIndex("REASON"));
                if (!(data == null || data.trim().length() <= 0)) {
                    resonList.add(data.trim());

                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resonList;
    }

    /**
     * Subject titles get the mark type appended, for example "Math (Written) ". A subject with two
     * mark types gives two rows, because mark_type_id is in the GROUP BY.
     */
    public JSONArray getExamRoutineInfos(long year_id, long sch_id, long target_id, long target_type_id, long exam_id, boolean isCurrentYear) {
        JSONArray jsonData = new JSONArray();
        StringBuilder query = new StringBuilder();
        query.append(" SELECT ");
        // Dates come back as day-month-year and times as HH:MM, both as text.
        query.append(" strftime('%d-%m-%Y', datetime(eri.exam_date))  exam_date ");
        query.append(" ,ayi.YEAR_NAME, exmi.EXAM_NAME,CASE WHEN mt.mark_type_id IS NULL THEN (s.subject_title) ELSE (s.subject_title|| ' (' || mt.mark_type_name || ') '  ) end subject_title, ");
        query.append(" s.subject_name,eri.duration,  strftime('%H:%M', datetime(eri.exam_start_time) )  exam_start_time ,  strftime('%H:%M', datetime(eri.exam_end_time) )  exam_end_time , mt.mark_type_id, mt.mark_type_name ");
        query.append(" FROM school_class_subject scs ");
        query.append(" JOIN subject_info s ON s.subject_id = scs.subject_id ");
        query.append(" LEFT JOIN exam_routine_info eri ON eri.sch_id = scs.sch_id ");
        query.append(" AND eri.subject_id = scs.subject_id ");
        query.append(" AND eri.class_id = scs.class_id ");
        query.append(" AND eri.exam_id =" + exam_id);
        query.append(" LEFT JOIN mark_type mt ON mt.mark_type_id = eri.mark_type_id LEFT JOIN exam_info exmi ON exmi.EXAM_ID= eri.EXAM_ID ");
        query.append(" LEFT JOIN academic_year_info ayi ON ayi.YEAR_ID=eri.YEAR_ID ");
        // eri.STATE=1 drops rows where the LEFT JOIN found no routine entry. So only subjects
        // scheduled for this exam are listed.
        query.append(" WHERE eri.STATE=1 AND scs.STATE=1  AND ");
        query.append(" scs.sch_id = " + sch_id);
        query.append(" AND scs.class_id =" + target_id);
        query.append(" AND scs.year_id =" + year_id);

        query.append(" GROUP BY scs.sch_class_subject_id,s.subject_title,s.subject_name,eri.exam_routine_id,mt.mark_type_id ORDER BY s.subject_title");

        Log.e("getExamRoutineInfos ", query.toString());

        Cursor cursor = db.rawQuery(query.toString(), null);
        try {
            jsonData = toJsonArrayString(cursor);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return jsonData;
    }

    /**
     * Saves one row per student, each in its own transaction. Returns how many rows got past the
     * save and the result flag without throwing. Null entries in the array are skipped.
     */
    public long saveStudentwiseExamMarks(long year_id, long sch_id, long class_id, long exam_id, long subject_id, JSONArray dataJsonArray) {

        getNextId("exam_marks_info", "EXAM_MARKS_INFO_ID");//EXAM_MARKS_INFO_ID (Primary key)
        long updateCount = 0;

        //exams marks info
        String exams_marks_info_id = "";
        String std_id = "";
        String col_mark_type_1 = "", col_mark_type_2 = "", col_mark_type_3 = "";
        String col_mark_type_4 = "", col_mark_type_5 = "", col_mark_type_6 = "";
        String col_mark_type_7 = "", col_mark_type_8 = "", col_mark_type_9 = "";
        String col_mark_type_10 = "";
        String remarks = "";

        for (int i = 0; i < dataJsonArray.length(); i++) {
            JSONObject data = JsonUtils.getJsonObject(dataJsonArray, i);
            if (data == null)
                continue;

            try {

                exams_marks_info_id = JsonUtils.getString(data, "exists_exam_marks_info_id");
                std_id = JsonUtils.getString(data, "std_id");

                col_mark_type_1 = JsonUtils.getString(data, "col_mark_type_1");
                col_mark_type_2 = JsonUtils.getString(data, "col_mark_type_2");
                col_mark_type_3 = JsonUtils.getString(data, "col_mark_type_3");
                col_mark_type_4 = JsonUtils.getString(data, "col_mark_type_4");
                col_mark_type_5 = JsonUtils.getString(data, "col_mark_type_5");
                col_mark_type_6 = JsonUtils.getString(data, "col_mark_type_6");
                col_mark_type_7 = JsonUtils.getString(data, "col_mark_type_7");
                col_mark_type_8 = JsonUtils.getString(data, "col_mark_type_8");
                col_mark_type_9 = JsonUtils.getString(data, "col_mark_type_9");
                col_mark_type_10 = JsonUtils.getString(data, "col_mark_type_10");
                remarks = JsonUtils.getString(data, "remarks");
                // Null or empty mark columns count as 0. For example, "40", "" and "25.5" add up
                // to 65.5. A non-numeric mark throws NumberFormatException, and the catch below
                // skips that student.
                float total_marks = ((col_mark_type_1 != null && !col_mark_type_1.isEmpty()) ? Float.parseFloat(col_mark_type_1) : 0)
                        + ((col_mark_type_2 != null && !col_mark_type_2.isEmpty()) ? Float.parseFloat(col_mark_type_2) : 0)
                        + ((col_mark_type_3 != null && !col_mark_type_3.isEmpty()) ? Float.parseFloat(col_mark_type_3) : 0)
                        + ((col_mark_type_4 != null && !col_mark_type_4.isEmpty()) ? Float.parseFloat(col_mark_type_4) : 0)
                        + ((col_mark_type_5 != null && !col_mark_type_5.isEmpty()) ? Float.parseFloat(col_mark_type_5) : 0)
                        + ((col_mark_type_6 != null && !col_mark_type_6.isEmpty()) ? Float.parseFloat(col_mark_type_6) : 0)
                        + ((col_mark_type_7 != null && !col_mark_type_7.isEmpty()) ? Float.parseFloat(col_mark_type_7) : 0)
                        + ((col_mark_type_8 != null && !col_mark_type_8.isEmpty()) ? Float.parseFloat(col_mark_type_8) : 0)
                        + ((col_mark_type_9 != null && !col_mark_type_9.isEmpty()) ? Float.parseFloat(col_mark_type_9) : 0)
                        + ((col_mark_type_10 != null && !col_mark_type_10.isEmpty()) ? Float.parseFloat(col_mark_type_10) : 0);
                // get(0) throws if no grade band covers the total. The student is then skipped and
                // not counted.
                ArrayList<GradeInfo> gradeInfos = getGradeInfoFromMarksNew(total_marks, year_id, sch_id, class_id, subject_id);
                long gradeId = gradeInfos.get(0).getGradeId();
                long sync_no = getTableNo("exam_marks_info", "U");

                long currentTime = Calendar.getInstance().getTimeInMillis();
                // The transaction starts after the grade and sync-number lookups, so those reads
                // are outside it.
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("STD_ID", std_id);
                values.put("YEAR_ID", year_id);
                values.put("SCH_ID", sch_id);
                values.put("CLASS_ID", class_id);
                values.put("EXAM_ID", exam_id);
                values.put("SUBJECT_ID", subject_id);
                // A null mark is left out of the values. On update, the stored column keeps its
                // old value. An empty string is written as is.
                if (col_mark_type_1 != null) {
                    values.put("COL_MARK_TYPE_1", col_mark_type_1);
                }
                if (col_mark_type_2 != null) {

                    values.put("COL_MARK_TYPE_2", col_mark_type_2);
                }
                if (col_mark_type_3 != null) {

                    values.put("COL_MARK_TYPE_3", col_mark_type_3);
                }
                if (col_mark_type_4 != null) {

                    values.put("COL_MARK_TYPE_4", col_mark_type_4);
                }
                if (col_mark_type_5 != null) {

                    values.put("COL_MARK_TYPE_5", col_mark_type_5);
                }
                if (col_mark_type_6 != null) {

                    values.put("COL_MARK_TYPE_6", col_mark_type_6);
                }
                if (col_mark_type_7 != null) {

                    values.put("COL_MARK_TYPE_7", col_mark_type_7);
                }
                if (col_mark_type_8 != null) {

                    values.put("COL_MARK_TYPE_8", col_mark_type_8);
                }
                if (col_mark_type_9 != null) {

                    values.put("COL_MARK_TYPE_9", col_mark_type_9);
                }
                if (col_mark_type_10 != null) {

                    values.put("COL_MARK_TYPE_10", col_mark_type_10);
                }
                values.put("REMARKS", remarks);
                values.put("TOTAL_MARKS", total_marks);
                values.put("GRADE_ID", gradeId);
                values.put("UPDATE_TIME", currentTime);
                values.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());

                // A null id or "0" means there is no row yet, so the data is inserted. Any other
                // value is treated as the primary key to update.
                if (exams_marks_info_id != null && !exams_marks_info_id.equals("0")/* already exists*/) {
                    db.update("exam_marks_info", values, "EXAM_MARKS_INFO_ID=?", new String[]{exams_marks_info_id});

                    long resultsyncNo = 0;
                    resultsyncNo = saveSyncUp(sync_no, Long.parseLong(exams_marks_info_id), "U");
                    // The write is marked successful only if the sync record was saved. Otherwise
                    // endTransaction here rolls back the mark change.
                    if (resultsyncNo > 0) {
                        updateVersionRefFofJsonArray("exam_marks_info", currentTime + "", "D");
                        db.setTransactionSuccessful();
                    } else {
                        db.endTransaction();
                    }
                } else {

                    // GEN_TIME is set only when the row is created, so updates keep the original
                    // creation time.
                    values.put("GEN_TIME", currentTime);
                    long result = db.insert("exam_marks_info", null, values);

                    long resultsyncNo = 0;
                    resultsyncNo = saveSyncUp(sync_no, result, "I");
                    if (resultsyncNo > 0) {
                        updateVersionRefFofJsonArray("exam_marks_info", currentTime + "", "D");
                        db.setTransactionSuccessful();
                    } else {
                        db.endTransaction();
                    }

                }

                // On the success path the transaction is still open here, so the HAS_UPDATE flag
                // commits together with the marks.
                updateResultColumnBasedOnMarksUpdate(year_id, sch_id, class_id, exam_id, Long.parseLong(std_id));

                updateCount++;

            } catch (Exception e) {
                e.printStackTrace();
                // Ending without setTransactionSuccessful rolls back this student's changes.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            } finally {

                // On the success path this is where the commit happens. If the catch or the
                // sync-failure branch already ended the transaction, inTransaction() is false and
                // nothing is done.
                if (!(db == null || !db.inTransaction())) {
                    db.endTransaction();
                }
            }

        }

        return updateCount;
    }

    /**
     * Flags the student's result row for this exam as needing recalculation after a marks change.
     */
    void updateResultColumnBasedOnMarksUpdate(long year_id, long sch_id, long class_id, long exam_id, long std_id) {
        JSONArray jsonData = new JSONArray();
        StringBuilder sb1 = new StringBuilder();
        sb1.append("UPDATE exam_result_info SET HAS_UPDATE=1 WHERE YEAR_ID=" + year_id + " AND SCH_ID=" + sch_id + " AND CLASS_ID=" + class_id + " AND EXAM_ID=" + exam_id + " AND STD_ID=" + std_id);
        Cursor cursor = db.rawQuery("" + sb1, null);
        try {
            // reading the cursor is what runs the statement
            jsonData = toJsonArrayString(cursor);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();

    }

    /**
     * Both bounds are inclusive. A total of 65.5 becomes "65.5>= MARK_FROM AND 65.5<= MARK_UP_TO".
     * No match or any error gives an empty list.
     */
    public ArrayList<GradeInfo> getGradeInfoFromMarks(float totalMarks) {
        ArrayList<GradeInfo> gradeInfos = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select gi.GRADE_ID,gi.GRADE_NAME,gi.GRADE_POINT,gi.MARK_FROM,gi.MARK_UP_TO, gi.GRADE_POINT_FLOOR, gi.STATE from grade_info gi where ");
        sb.append(totalMarks + ">= MARK_FROM AND " + totalMarks + "<= MARK_UP_TO");
        try {
            Cursor cursor = db.rawQuery(sb.toString(), null);
            GradeInfo gradeInfo;
            if (cursor.moveToFirst()) {
                do {
                    gradeInfo = new GradeInfo();
                    gradeInfo.setGradeId(cursor.getLong(cursor.getColumnIndex("GRADE_ID")));
                    gradeInfo.setGradeName(cursor.getString(cursor.getColumnIndex("GRADE_NAME")));
                    gradeInfo.setGradePoint(cursor.getFloat(cursor.getColumnIndex("GRADE_POINT")));
                    gradeInfo.setMarkFrom(cursor.getInt(cursor.getColumnIndex("MARK_FROM")));
                    gradeInfo.setMarkUpTo(cursor.getInt(cursor.getColumnIndex("MARK_UP_TO")));
                    gradeInfo.setGradePointFloor(cursor.getFloat(cursor.getColumnIndex("GRADE_POINT_FLOOR")));
                    gradeInfo.setState(cursor.getInt(cursor.getColumnIndex("STATE")));
                    gradeInfos.add(gradeInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
        }
        return gradeInfos;
    }

    /**
     * Subject Info
     */
    public ArrayList<KeyValue> getSubjectnfos(long year_id, long sch_id, long class_id, long section_id, long exam_id, boolean isCurrentYear) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT DISTINCT(eri.SUBJECT_ID) ,si.SUBJECT_NAME,eri.STATE from exam_routine_info eri  JOIN subject_info si ON si.SUBJECT_ID=eri.SUBJECT_ID  WHERE eri.STATE=1 ");
        sb.append(" AND eri.SCH_ID=" + sch_id + " AND eri.YEAR_ID=" + year_id + " AND eri.CLASS_ID=" + class_id + " AND eri.EXAM_ID=" + exam_id + " ORDER BY si.SUBJECT_NAME ASC");
        Log.e("getRoutineSubjectInfos", sb.toString());
        Cursor cursor = db.rawQuery(sb.toString(), null);
        KeyValue keyValue;
        // When subjects exist, a "Select Subject" placeholder with key "NULL" comes first. When
        // none exist, the list holds only a "No subject" entry with key "NULL". So the list is
        // never empty.
        if (cursor.moveToFirst()) {
            keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("Select Subject");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
            do {
                keyValue = new KeyValue();
                keyValue.setKey(cursor.getLong(0) + "");
                keyValue.setValue(cursor.getString(1) + "");
                keyValue.setCode("");
                keyValues.add(keyValue);
            } while (cursor.moveToNext());
        } else {
            keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("No subject");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }

}

package org.ralnorix.app.android.digisis.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.Model;
import org.ralnorix.app.android.digisis.model.SyncUp;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * All queries run on the db field, so it must hold an open database before any method here is
 * called. Lookup methods return lists of KeyValue entries built from the query rows.
 */
public class DBManager extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    public JSONArray getPromotionStatus(long lastYearId, long currentYearId, long schoolId) {

        JSONArray jsonRows = new JSONArray();

        StringBuilder sql = new StringBuilder();

        sql.append(" SELECT ci.CLASS_ID,ci.CLASS_NAME,s.SECTION_ID,");
        // A class row with no matching section gets an empty label instead of the "Section : "
        // prefix.
        sql.append(" CASE WHEN s.SECTION_NAME IS NULL THEN \t'' ELSE 'Section : '|| s.SECTION_NAME END  SECTION_NAME, ");
        sql.append(" i.LAST_YEAR_TOTAL, i.ACTION_COMPLETE ,i.SCHOOLING_COMPLETE,i.LEFT_OUT,i.NOT_PROMOTED_CLASS ,i.PROMOTED_CLASS ");
        sql.append(" FROM (Select lsi.CLASS_ID,lsi.SECTION_ID, ");

        sql.append(" Sum(CASE WHEN lsi.std_id > 0 THEN 1 ELSE 0 END) LAST_YEAR_TOTAL, ");
        sql.append(" Sum(CASE WHEN csi.std_id > 0 THEN 1 ELSE 0 END) ACTION_COMPLETE, ");

        sql.append(" Sum(CASE WHEN csi.SCHOOLING_COMPLETE = 1 THEN 1 ELSE 0 END) SCHOOLING_COMPLETE , ");
        sql.append(" Sum(CASE WHEN csi.LEFT_OUT = 1 THEN 1 ELSE 0 END) LEFT_OUT , ");

        // Counts a student as not promoted when the new enrollment class id is not greater than
        // last year's. For example, last class 3 and enroll class 3 counts here, while enroll
        // class 4 counts under PROMOTED_CLASS. This relies on class ids rising with grade order.
        sql.append(" Sum(CASE WHEN csi.SCHOOLING_COMPLETE = 0 AND csi.LEFT_OUT = 0  AND lsi.class_id >= csi.ENROLL_CLASS_ID THEN 1 ELSE 0 END)  NOT_PROMOTED_CLASS, ");
        sql.append(" Sum(CASE WHEN csi.SCHOOLING_COMPLETE = 0 AND csi.LEFT_OUT = 0 AND  lsi.class_id < csi.ENROLL_CLASS_ID THEN 1 ELSE 0 END) PROMOTED_CLASS   ");

        sql.append(" FROM student_info lsi ");
        // The year and school filters sit in the inner join's ON clause, which limits rows exactly
        // as a WHERE would. Only students whose basic info has STATE=1 are counted.
        sql.append(" JOIN student_basic_info sbi ON sbi.STD_ID=lsi.STD_ID AND sbi.STATE=1 AND lsi.YEAR_ID=" + lastYearId + " and lsi.SCH_ID=" + schoolId);
        // LEFT JOIN keeps students who have no history row for that enrollment. For them every csi
        // test is NULL, so they add 1 to LAST_YEAR_TOTAL and 0 to every other sum. LAST_YEAR_TOTAL
        // minus ACTION_COMPLETE is therefore the number of students still waiting for a
        // year-change decision.
        sql.append(" LEFT JOIN student_year_change_hist csi on lsi.STD_ID=csi.STD_ID  and csi.ENROLL_ID=lsi.ENROLL_ID ");
        sql.append(" GROUP BY lsi.CLASS_ID ,lsi.SECTION_ID ORDER BY lsi.CLASS_ID ASC,lsi.SECTION_ID ASC) AS i ");
        sql.append(" JOIN class_info ci ON ci.CLASS_ID =i.CLASS_ID  LEFT JOIN section s ON s.SECTION_ID =i.SECTION_ID");

        Log.e("getPromotionStatus ", sql.toString());
        Cursor cursor = db.rawQuery(sql.toString(), null);
        // On JSONException the trace is printed and the empty array created above is returned. The
        // cursor is closed in both cases.
        try {
            jsonRows = toJsonArrayString(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return jsonRows;
    }


    public JSONArray getEnrollmentStatus(long schoolId, long lastYearId, long lastClassId, long lastSectionId,
                                         long currentYearId, long currentClassId, long currentSectionId, long lastExamId) {

        JSONArray jsonRows = new JSONArray();
        StringBuffer sql = new StringBuffer();

        sql.append(" select ");
        // The exam columns and join are added only when lastExamId > 0, so the row shape differs
        // between the two cases.
        if (lastExamId > 0) {
            sql.append(" erei.GPA gpa, erei.GRADE_ID,erei.STD_ID,  erei.TOTAL_MARKS mark,");
        }
        sql.append(" last.std_id std_id, ");
        sql.append(" last.std_code std_code, ");
        sql.append(" last.std_name std_name, ");
        sql.append(" last.image_path image_path, ");
        sql.append(" last.year_id last_year_id , ");
        sql.append(" last.enroll_id last_enroll_id, ");
        sql.append(" last.class_id last_class_id, ");
        sql.append(" last.roll_number last_roll_number, ");
        sql.append(" last.section_id last_section_id, ");

        sql.append(" NULL current_year_id , ");
        sql.append(" NULL current_enroll_id, ");
        sql.append(" NULL current_class_id, ");
        sql.append(" NULL current_roll_number, ");
        sql.append(" NULL current_section_id ,");
        // The current_* columns and the empty editable fields are placeholders in every row, and
        // is_edit and is_comment_edit start as '0'. Callers fill these in for each student.
        sql.append(" '' marks,'' grade_point,'' roll,'0' is_edit,'' comment, '0' is_comment_edit ");

        sql.append(" from (select si.enroll_id,si.std_id,sbi.std_code,sbi.std_name , ");
        sql.append(" si.year_id,si.class_id,si.sch_id,si.roll_number,si.section_id ,iv.image_path ");
        sql.append(" from (select * from student_info where year_id=" + lastYearId + " and sch_id=" + schoolId + " and class_id=" + lastClassId);
        // A lastSectionId of 0 or less leaves the section open and returns every section of the
        // class.
        if (lastSectionId > 0) {
            sql.append(" and section_id =" + lastSectionId);
        }
        sql.append(" ) si ");

        sql.append(" join student_basic_info sbi on si.std_id=sbi.std_id and sbi.state=1 ");
        sql.append(" left join image_vault iv on iv.img_ref=sbi.img_ref ) last ");

        sql.append(" LEFT JOIN student_year_change_hist csi on last.STD_ID=csi.STD_ID  and csi.ENROLL_ID=last.ENROLL_ID ");
        if (lastExamId > 0) {
            // LEFT JOIN keeps students with no result for that exam, and their gpa and mark come
            // back NULL.
            sql.append("  LEFT JOIN exam_result_info erei ON erei.STD_ID=last.STD_ID AND erei.YEAR_ID=last.YEAR_ID AND erei.EXAM_ID=" + lastExamId);
        }
        // Keeps only last-year students with no year-change history for their enrollment, so
        // students already promoted, left out or completed drop off the list.
        sql.append(" where csi.ENROLL_ID IS NULL  order by last.roll_number ");

        Log.e("getEnrollmentStatus ", sql.toString());
        Cursor cursor = db.rawQuery(sql.toString(), null);
        try {
            jsonRows = toJsonArrayString(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return jsonRows;
    }

    public long getTableNo(String TableName,String syncType) {
        // Returns -1 when no sync_ref_table row matches the table name and sync type.
        long id = -1;
        String sql = " select TBL_ID from sync_ref_table where SYNC_TYPE=? AND TBL_NAME=? ";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(syncType), String.valueOf(TableName)});
        if (cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndex("TBL_ID"));
        }
        cursor.close();
        return id;
    }


    public ArrayList<KeyValue> getClassInfos(long schoolId, long yearId) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        // GROUP BY s.CLASS_ID collapses the several school_class rows a class may have, one per
        // section, into one entry.
        String sql = " select c.CLASS_ID,c.CLASS_NAME,c.CLASS_CODE from class_info c  JOIN school_class s on c.CLASS_ID=s.CLASS_ID  where c.STATE=1 AND s.STATE=1 AND s.SCH_ID=" + schoolId + " and s.YEAR_ID=" + yearId + " GROUP BY s.CLASS_ID Order BY c.CLASS_CODE ASC ";
        Log.e("SELECT getClassInfos : ", sql);
        Cursor cursor = db.rawQuery(sql, null);
        // The "Select Class" placeholder with key "NULL" is added only when classes exist. An
        // empty result gives a single "N/A" entry instead.
        if (cursor.moveToFirst()) {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("Select Class");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);

            do {
                keyValue = new KeyValue();
                // Concatenating with "" turns a NULL column into the text "null" instead of a Java
                // null.
                keyValue.setKey("" + cursor.getLong(cursor.getColumnIndex("CLASS_ID")));
                keyValue.setValue("" + cursor.getString(cursor.getColumnIndex("CLASS_NAME")));
                keyValue.setCode("" + cursor.getString(cursor.getColumnIndex("CLASS_CODE")));
                keyValues.add(keyValue);
            } while (cursor.moveToNext());
        } else {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("N/A");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }
    public ArrayList<KeyValue> getClassForSchoolVisitInfos(long schoolId, long yearId) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        String sql = " select c.CLASS_ID,c.CLASS_NAME,c.CLASS_CODE from class_info c  JOIN school_class s on c.CLASS_ID=s.CLASS_ID  where c.STATE=1 AND s.STATE=1 AND s.SCH_ID=" + schoolId + " and s.YEAR_ID=" + yearId + " GROUP BY s.CLASS_ID Order BY c.CLASS_CODE ASC ";
        Log.e("SELECT getClassInfos : ", sql);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            // This list starts with an "Overall" entry keyed "0" rather than a select prompt. An
            // empty result still yields a single entry keyed "NULL".
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("0");
            keyValue.setValue("Overall");
            keyValue.setCode("000");
            keyValues.add(keyValue);
            do {
                keyValue = new KeyValue();
                keyValue.setKey("" + cursor.getLong(cursor.getColumnIndex("CLASS_ID")));
                keyValue.setValue("" + cursor.getString(cursor.getColumnIndex("CLASS_NAME")));
                keyValue.setCode("" + cursor.getString(cursor.getColumnIndex("CLASS_CODE")));
                keyValues.add(keyValue);
            } while (cursor.moveToNext());
        } else {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("N/A");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }
    public ArrayList<KeyValue> getSectionInfos(long schoolId, long classId, long yearId) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        String sql = " select s.section_id,s.section_name,s.section_desc from section s  join school_class sc on sc.SECTION_ID=s.SECTION_ID where sc.YEAR_ID=" + yearId + " and sc.STATE=1 AND sc.SCH_ID=" + schoolId + " and sc.CLASS_ID=" + classId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("Select");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);

            do {
                keyValue = new KeyValue();
                // Columns are read by position: 0 is section_id, 1 is section_name and 2 is
                // section_desc, in the order selected.
                keyValue.setKey("" + cursor.getLong(0));
                keyValue.setValue("" + cursor.getString(1));
                keyValue.setCode("" + cursor.getString(2));
                keyValues.add(keyValue);
            } while (cursor.moveToNext());
        } else {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("No section");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }

    public ArrayList<KeyValue> getExamInfos(long yearId, long schoolId, long classId, long sectionId, boolean isHeld) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        // LEFT JOIN keeps routine rows with no exam_info match, and their name becomes the text
        // "null".
        String sql = " select eri.EXAM_ID, ei.EXAM_NAME from exam_routine_info eri LEFT JOIN exam_info ei on eri.EXAM_ID = ei.EXAM_ID WHERE eri.YEAR_ID=" + yearId + " AND eri.STATE=1 AND eri.SCH_ID=" + schoolId;
        sql = sql + " AND eri.CLASS_ID=" + classId;
        // Exams are listed by SEQUENCE from highest to lowest after the placeholder.
        sql = sql + " GROUP BY eri.exam_id,ei.exam_name ORDER BY ei.SEQUENCE DESC";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("Select Exam");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);

            do {
                keyValue = new KeyValue();
                keyValue.setKey("" + cursor.getLong(0));
                keyValue.setValue("" + cursor.getString(1));
                keyValue.setCode("");
                keyValues.add(keyValue);
            } while (cursor.moveToNext());
        } else {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("No exam");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }

    public ArrayList<KeyValue> getExamInfosForAssessment(long yearId, long schoolId, long classId, long sectionId, boolean isHeld) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        // The filter on et.IS_IMPACTFUL in WHERE drops exams whose type row is missing, so the
        // exam_type LEFT JOIN acts like an inner join here.
        String sql = " select eri.EXAM_ID, ei.EXAM_NAME from exam_routine_info eri  LEFT JOIN exam_info ei on eri.EXAM_ID = ei.EXAM_ID LEFT JOIN exam_type et on ei.EXAM_TYPE_ID = et.EXAM_TYPE_ID  WHERE eri.YEAR_ID=" + yearId + " AND eri.STATE=1  AND eri.SCH_ID=" + schoolId + " AND et.IS_IMPACTFUL=0";
        sql = sql + " AND eri.CLASS_ID=" + classId;
        sql = sql + " GROUP BY eri.exam_id,ei.exam_name ORDER BY ei.SEQUENCE DESC";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("Select Exam");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);

            do {
                keyValue = new KeyValue();
                keyValue.setKey("" + cursor.getLong(0));
                keyValue.setValue("" + cursor.getString(1));
                keyValue.setCode("");
                keyValues.add(keyValue);
            } while (cursor.moveToNext());
        } else {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("No exam");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }

    public ArrayList<KeyValue> getAcademicYears(long schoolId) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        // The running year sorts first through RUNNING_STATE DESC, then years by name descending.
        // There is no placeholder entry, so the first item is a real year whenever one exists.
        String sql = "select ayi.YEAR_ID YEAR_ID ,ayi.YEAR_NAME,ayi.YEAR_START_DATE YEAR_START_DATE, ayi.YEAR_END_DATE  YEAR_END_DATE  ,ay.RUNNING_STATE RUNNING_STATE from academic_year_info ayi JOIN academic_year ay on ayi.YEAR_ID=ay.YEAR_ID where ay.SCH_ID=" + schoolId + " order BY ay.RUNNING_STATE DESC , ayi.YEAR_NAME DESC ";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                AcademicYearInfo academicYearInfo = new AcademicYearInfo();
                academicYearInfo.setYearId(cursor.getLong(cursor.getColumnIndex("YEAR_ID")));
                academicYearInfo.setYearName(cursor.getString(cursor.getColumnIndex("YEAR_NAME")));
                academicYearInfo.setStartTime(cursor.getString(cursor.getColumnIndex("YEAR_START_DATE")));
                academicYearInfo.setEndTime(cursor.getString(cursor.getColumnIndex("YEAR_END_DATE")));

                KeyValue keyValue = new KeyValue();
                keyValue.setKey("" + academicYearInfo.getYearId());
                keyValue.setValue("" + academicYearInfo.getYearName());
                // The code carries RUNNING_STATE, and ref carries the full AcademicYearInfo so
                // callers can read the year's start and end dates.
                keyValue.setCode(cursor.getString(cursor.getColumnIndex("RUNNING_STATE")));
                keyValue.setRef(academicYearInfo);
                keyValues.add(keyValue);

            } while (cursor.moveToNext());
        } else {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("No Academic Year");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }

    public ArrayList<KeyValue> getEnem(Model model) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        String sql = model.getSelectSql(null);
        Log.e("Enum SQL : ", sql);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("Select");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);

            do {
                keyValue = new KeyValue();
                // Only the first column of the model's query is used, as key, value and code
                // alike.
                keyValue.setKey(cursor.getString(0));
                keyValue.setValue(cursor.getString(0));
                keyValue.setCode(cursor.getString(0));
                keyValues.add(keyValue);
            } while (cursor.moveToNext());
        } else {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("N/A");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }

    public ArrayList<KeyValue> getGender(long ageInyear) {
        ArrayList<KeyValue> keyValues = new ArrayList<>();

        // Both age bounds are inclusive. An age of 5 matches a row with AGE_START 3 and AGE_END 5.
        String sql = " SELECT GENDER_LABEL ,GENDER FROM gender_label_age_boundary WHERE AGE_START<=" + ageInyear + " AND AGE_END>=" + ageInyear;
        Log.e("getGender SQL : ", sql);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("Select");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);

            do {
                keyValue = new KeyValue();
                // The key is the GENDER column (index 1), and the value and code are the label
                // (index 0).
                keyValue.setKey(cursor.getString(1));
                keyValue.setValue(cursor.getString(0));
                keyValue.setCode(cursor.getString(0));
                keyValues.add(keyValue);
            } while (cursor.moveToNext());
        } else {
            KeyValue keyValue = new KeyValue();
            keyValue.setKey("NULL");
            keyValue.setValue("N/A");
            keyValue.setCode("NULL");
            keyValues.add(keyValue);
        }
        cursor.close();
        return keyValues;
    }

    public ArrayList<String> getAbsentReason() {
        ArrayList<String> keyValues = new ArrayList<>();

        String sql = " select ABSENCE_REASON from enum_absence_reason_labels ";
        Log.e("getAbsentReason SQL : ", sql);
        Cursor cursor = db.rawQuery(sql, null);
        // Returns an empty list when no reasons exist, and no placeholder is added.
        if (cursor.moveToFirst()) {
            do {
                keyValues.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return keyValues;
    }

    public Set getRollNUmbers(long schId, long yearId, long classId, long sectionId) {
        // A HashSet of strings, so duplicate roll numbers in the class collapse to one entry.
        Set set = new HashSet();

        String sql = " select ROLL_NUMBER from student_info where SCH_ID=" + schId + " and YEAR_ID=" + yearId + " and CLASS_ID=" + classId;
        // A sectionId of 0 or less gathers roll numbers across all sections of the class.
        if (sectionId > 0) {
            sql += " and SECTION_ID=" + sectionId;
        }
        Log.e("getRollNUmbers SQL : ", sql);
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                set.add(cursor.getString(0));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return set;
    }

    public SyncUp getSyncUpNotSend(long tableId, long rowId) {
        SyncUp syncUp = null;

        // STATE=0 selects only entries not yet sent.
        String sql = " select SYNC_ID,TBL_ID,ROW_ID,CREATE_TIME,LAST_UPDATE_TIME,SYNC_TIME, COMPLETE_TIME,NO_OF_TRY,REF_NO,STATE , ACTION_FLAG " +
                " from sync_up where TBL_ID=" + tableId + " AND ROW_ID=" + rowId + " AND STATE=0 ";

        Cursor cursor = db.rawQuery(sql, null);
        // Only the first matching row is read. Null is returned when no pending entry exists for
        // the table and row.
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
        }

        cursor.close();
        return syncUp;
    }

}

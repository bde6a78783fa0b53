package org.ralnorix.app.android.digisis.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import org.ralnorix.app.android.digisis.model.GradeInfo;
import org.ralnorix.app.android.digisis.model.MarkType;
import org.json.JSONArray;
import org.json.JSONException;

public class DBManager extends SQLiteOpenHelper {

    private SQLiteDatabase db;

    /**
     * Returns the grade bands that the subject's scaled score falls into. Any exception leaves the
     * list empty or partly filled.
     */
    public ArrayList<GradeInfo> getGradeInfoFromMarksNew(float totalMarks, long yearId, long schId, long classId, long subjectId) {
        ArrayList<GradeInfo> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select gi.GRADE_ID,gi.GRADE_NAME,gi.GRADE_POINT,gi.MARK_FROM,gi.MARK_UP_TO, gi.GRADE_POINT_FLOOR,gi.STATE ");
        sb.append("from grade_info gi ");
        // The score is scaled to a 0-100 base before lookup. For example, totalMarks 40 with
        // mark_percentile 50 gives round(40.0 / 50.0 * 100) = 80. A mark_percentile of 0 makes
        // SQLite return NULL, so no grade matches.
        sb.append("left join (SELECT round((" + totalMarks + " / round(scsm.mark_percentile,1)) * 100) AS equivalent_score ");
        sb.append("from school_class_subject scs ");
        sb.append("join school_class_subject_mark scsm on scsm.sch_class_subject_id = scs.sch_class_subject_id ");
        // The derived table is joined on 1=1, and the WHERE below then drops rows whose score is
        // NULL. If no subject mark row matches the ids, the list comes back empty. If several
        // match, one grade can be returned for each.
        sb.append("where scs.year_id = " + yearId + " and scs.sch_id = " + schId + " and scs.class_id = " + classId + " and scs.subject_id = " + subjectId + ") marks on 1=1 ");
        // Both band ends are inclusive. A score equal to one band's MARK_UP_TO and another band's
        // MARK_FROM returns both bands.
        sb.append("where marks.equivalent_score>= MARK_FROM AND marks.equivalent_score<= MARK_UP_TO ");
        try {
            Cursor c = db.rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                do {
                    GradeInfo gi = new GradeInfo();
                    gi.setGradeId(c.getLong(c.getColumnIndex("GRADE_ID")));
                    gi.setGradeName(c.getString(c.getColumnIndex("GRADE_NAME")));
                    gi.setGradePoint(c.getFloat(c.getColumnIndex("GRADE_POINT")));
                    gi.setMarkFrom(c.getInt(c.getColumnIndex("MARK_FROM")));
                    gi.setMarkUpTo(c.getInt(c.getColumnIndex("MARK_UP_TO")));
                    gi.setGradePointFloor(c.getFloat(c.getColumnIndex("GRADE_POINT_FLOOR")));
                    gi.setState(c.getInt(c.getColumnIndex("STATE")));
                    list.add(gi);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
        }
        return list;
    }

    /**
     * Returns every grade whose point range contains gradePoint. Any exception leaves the list
     * empty or partly filled.
     */
    public ArrayList<GradeInfo> getGradeInfoBasedOnGradePoint(float gradePoint) {
        ArrayList<GradeInfo> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select gi.GRADE_ID,gi.GRADE_NAME,gi.GRADE_POINT,gi.MARK_FROM,gi.MARK_UP_TO, gi.GRADE_POINT_FLOOR, gi.STATE from grade_info gi where ");
        // GRADE_POINT is used as the lower bound and GRADE_POINT_FLOOR as the upper bound, both
        // inclusive. For example, 3.5 matches a row with GRADE_POINT 3.5 and GRADE_POINT_FLOOR
        // 3.99.
        sb.append(gradePoint + "<= gi.GRADE_POINT_FLOOR AND " + gradePoint + ">= gi.GRADE_POINT");

        try {
            Cursor c = db.rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                do {
                    GradeInfo gi = new GradeInfo();
                    gi.setGradeId(c.getLong(c.getColumnIndex("GRADE_ID")));
                    gi.setGradeName(c.getString(c.getColumnIndex("GRADE_NAME")));
                    gi.setGradePoint(c.getFloat(c.getColumnIndex("GRADE_POINT")));
                    gi.setMarkFrom(c.getInt(c.getColumnIndex("MARK_FROM")));
                    gi.setMarkUpTo(c.getInt(c.getColumnIndex("MARK_UP_TO")));
                    gi.setGradePointFloor(c.getFloat(c.getColumnIndex("GRADE_POINT_FLOOR")));
                    gi.setState(c.getInt(c.getColumnIndex("STATE")));
                    list.add(gi);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
        }
        return list;
    }

    /**
     * Returns zero or more rows with this GRADE_ID. Any exception leaves the list empty or partly
     * filled.
     */
    public ArrayList<GradeInfo> getGradeInfoBasedOnGradeId(int gradeId) {
        ArrayList<GradeInfo> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("select gi.GRADE_ID,gi.GRADE_NAME,gi.GRADE_POINT,gi.MARK_FROM,gi.MARK_UP_TO, gi.GRADE_POINT_FLOOR, gi.STATE from grade_info gi where ");
        sb.append(gradeId + "= gi.GRADE_ID ");

        try {
            Cursor c = db.rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                do {
                    GradeInfo gi = new GradeInfo();
                    gi.setGradeId(c.getLong(c.getColumnIndex("GRADE_ID")));
                    gi.setGradeName(c.getString(c.getColumnIndex("GRADE_NAME")));
                    gi.setGradePoint(c.getFloat(c.getColumnIndex("GRADE_POINT")));
                    gi.setMarkFrom(c.getInt(c.getColumnIndex("MARK_FROM")));
                    gi.setMarkUpTo(c.getInt(c.getColumnIndex("MARK_UP_TO")));
                    gi.setGradePointFloor(c.getFloat(c.getColumnIndex("GRADE_POINT_FLOOR")));
                    gi.setState(c.getInt(c.getColumnIndex("STATE")));
                    list.add(gi);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
        }
        return list;
    }

    /**
     * Students of the class, ordered by roll number, with their marks and attendance for one exam
     * and subject. If the JSON conversion fails, an empty array is returned.
     */
    public JSONArray getStudentListOnExam(long yearId, long schoolId, long classId, long sectionId, long examId, long subjectId, boolean isPresent) {
        JSONArray array = new JSONArray();
        new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // exam_info is joined on the constant examId, so every student row carries the same exam
        // and exam type. EXISTS_EXAM_MARKS_INFO_ID is 0 when the student has no marks row for this
        // exam and subject.
        sb.append("SELECT emi.REMARKS,et.IS_IMPACTFUL, sa.STATE exam_attendance_status, si.ROLL_NUMBER, si.STD_ID, sbi.STD_NAME,sbi.STD_CODE,emi.EXAM_MARKS_INFO_ID,IFNULL(emi.EXAM_MARKS_INFO_ID,0) EXISTS_EXAM_MARKS_INFO_ID, emi.GEN_TIME,emi.UPDATE_TIME,emi.AGENT_ID,emi.GRADE_ID,emi.TOTAL_MARKS,emi.SCH_ID, emi.YEAR_ID,emi.CLASS_ID,emi.SECTION_ID,emi.EXAM_ID,emi.SUBJECT_ID,emi.COL_MARK_TYPE_1 COL_MARK_TYPE_1,emi.COL_MARK_TYPE_2 COL_MARK_TYPE_2,emi.COL_MARK_TYPE_3 COL_MARK_TYPE_3,emi.COL_MARK_TYPE_4 COL_MARK_TYPE_4,emi.COL_MARK_TYPE_5 COL_MARK_TYPE_5,emi.COL_MARK_TYPE_6 COL_MARK_TYPE_6,emi.COL_MARK_TYPE_7 COL_MARK_TYPE_7,emi.COL_MARK_TYPE_8 COL_MARK_TYPE_8,emi.COL_MARK_TYPE_9 COL_MARK_TYPE_9, emi.COL_MARK_TYPE_10  COL_MARK_TYPE_10 FROM student_info si LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID AND sbi.STATE=1  LEFT JOIN exam_info ei ON ei.EXAM_ID=" + examId + " LEFT JOIN exam_type et ON et.EXAM_TYPE_ID=ei.EXAM_TYPE_ID  LEFT JOIN exam_marks_info emi ON emi.STD_ID=si.STD_ID AND ei.EXAM_ID=emi.EXAM_ID  AND emi.SCH_ID=" + schoolId + " AND emi.YEAR_ID=" + yearId + " AND emi.CLASS_ID=" + classId);

        sb.append(" AND emi.SUBJECT_ID=" + subjectId);

        // Attendance on the exam dates of this subject
        sb.append(" LEFT JOIN student_attendance sa ");
        sb.append(" ON sa.std_id = si.std_id and sa.enroll_id = si.enroll_id");
        // Attendance counts only on dates that are active routine exam dates for this subject.
        // exam_attendance_status is NULL when no such attendance row exists. A student with
        // attendance on several of these dates appears once for each date.
        sb.append(" AND DATE(sa.att_date) IN (SELECT eri.exam_date FROM school_class_subject scs JOIN subject_info s ON s.subject_id = scs.subject_id LEFT JOIN exam_routine_info eri ON eri.sch_id = scs.sch_id AND eri.subject_id = scs.subject_id AND eri.class_id = scs.class_id AND eri.exam_id = " + examId + " LEFT JOIN mark_type mt ON mt.mark_type_id = eri.mark_type_id LEFT JOIN exam_info exmi ON exmi.EXAM_ID= eri.EXAM_ID LEFT JOIN academic_year_info ayi ON ayi.YEAR_ID=eri.YEAR_ID WHERE eri.STATE=1 AND scs.STATE=1   AND  scs.sch_id = " + schoolId + " AND scs.class_id =" + classId);
        sb.append(" AND scs.year_id =" + yearId + "  AND scs.SUBJECT_ID=" + subjectId + "  GROUP BY scs.sch_class_subject_id,s.subject_title,s.subject_name,eri.exam_routine_id,mt.mark_type_id ORDER BY s.subject_title)");

        sb.append(" WHERE si.YEAR_ID =" + yearId);
        sb.append(" AND si.SCH_ID =" + schoolId);
        sb.append(" AND si.CLASS_ID=" + classId);
        // Since sbi is matched only when STATE=1, this drops students without active basic info.
        sb.append(" AND  sbi.STD_NAME is not null ");
        // A sectionId of 0 or less means all sections of the class.
        if (sectionId > 0) {
            sb.append(" AND si.section_id= " + sectionId);
        }
        sb.append(" ORDER  BY si.roll_number ASC");
        Cursor c = db.rawQuery(sb.toString(), null);
        try {
            array = toJsonArrayString(c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        c.close();
        return array;
    }

    public ArrayList<MarkType> getMarkType() {
        ArrayList<MarkType> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // Only active mark types are returned.
        sb.append("SELECT mt.MARK_TYPE_ID, mt.DEFAULT_PERCENTILE, mt.MARK_TYPE_NAME, mt.MARK_TYPE_CODE , mt.COL_MARK_TYPE, mt.COL_MARK_TYPE_SEQ, mt.STATE from mark_type mt where mt.STATE=1 ");
        try {
            Cursor c = db.rawQuery(sb.toString(), null);
            if (c.moveToFirst()) {
                do {
                    MarkType markType = new MarkType();
                    markType.setMarkTypeId(c.getInt(c.getColumnIndex("MARK_TYPE_ID")));
                    markType.setDefaultPercentile(c.getInt(c.getColumnIndex("DEFAULT_PERCENTILE")));
                    markType.setMarkTypeName(c.getString(c.getColumnIndex("MARK_TYPE_NAME")));
                    markType.setMarkTypeCode(c.getString(c.getColumnIndex("MARK_TYPE_CODE")));
                    markType.setColMarkType(c.getString(c.getColumnIndex("COL_MARK_TYPE")));
                    markType.setState(c.getLong(c.getColumnIndex("STATE")));
                    list.add(markType);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
        }
        return list;
    }

    public JSONArray getStudentListToPrepareExamResult(long yearId, long schoolId, long classId, long sectionId, long examId, long subjectId, boolean isPresent) {
        JSONArray array = new JSONArray();
        StringBuilder sb = new StringBuilder();
        // This gives one row per student per active subject of the class. The inner join to
        // subject_info drops students whose class has no active subject. The exam result columns
        // are per student, so they repeat on each subject row. EXISTS_EXAM_RESULT_ID is 0 when no
        // result exists yet.
        sb.append("SELECT ei.exam_id,s.SUBJECT_ID,s.SUBJECT_NAME,si.STD_ID, sbi.STD_NAME,sbi.STD_CODE,si.ROLL_NUMBER, si.CLASS_ID,si.SECTION_ID,si.SCH_ID,si.YEAR_ID,emi.EXAM_MARKS_INFO_ID,emi.TOTAL_MARKS, emi.GRADE_ID,emi.AGENT_ID,  IFNULL(erei.EXAM_RESULT_ID,0)  EXISTS_EXAM_RESULT_ID,erei.IS_PUBLISHED, erei.HAS_UPDATE,  erei.TOTAL_MARKS OBTAINED_TOTAL_MARKS,erei.GPA OBTAINED_GPA, erei.GRADE_ID OBTAINED_GRADE_ID  FROM student_info si LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID  LEFT JOIN school_class_subject scs ON scs.sch_id=si.SCH_ID AND scs.STATE=1 AND scs.year_id=si.YEAR_ID AND scs.CLASS_ID=si.CLASS_ID" + "  JOIN subject_info s ON s.subject_id = scs.subject_id LEFT JOIN exam_marks_info emi ON emi.STD_ID=si.STD_ID AND  emi.SUBJECT_ID=s.SUBJECT_ID AND emi.SCH_ID=" + schoolId + " AND emi.YEAR_ID=" + yearId + " AND emi.CLASS_ID=" + classId + " AND emi.EXAM_ID=" + examId + " LEFT JOIN exam_result_info erei ON erei.STD_ID=si.STD_ID AND erei.SCH_ID=" + schoolId + " AND erei.YEAR_ID=" + yearId + " AND erei.CLASS_ID=" + classId + " AND erei.EXAM_ID= " + examId + " LEFT JOIN exam_info ei ON ei.EXAM_ID= " + examId
        );

        sb.append(" WHERE si.YEAR_ID =" + yearId);
        sb.append(" AND si.SCH_ID =" + schoolId);
        sb.append(" AND si.CLASS_ID=" + classId);
        // A sectionId of 0 or less keeps every section.
        if (sectionId > 0) {
            sb.append(" AND si.SECTION_ID=" + sectionId);
        }
        sb.append(" ORDER  BY si.roll_number,s.subject_title ASC");
        Cursor c = db.rawQuery(sb.toString(), null);
        try {
            array = toJsonArrayString(c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        c.close();
        return array;
    }

    public JSONArray getStudentResultSheetOnExam(long yearId, long schoolId, long classId, long sectionId, long examId, boolean isPresent) {
        JSONArray array = new JSONArray();
        StringBuilder sb = new StringBuilder();
        // The inner joins keep only students that have a result with a matching grade, exam, year
        // and class.
        sb.append(" SELECT erei.HAS_UPDATE, erei.TOTAL_MARKS, erei.PUBLISH_DATE, erei.GPA, aci.YEAR_NAME, ci.CLASS_NAME, si.SCH_ID, si.CLASS_ID, si.YEAR_ID,erei.EXAM_RESULT_ID, erei.EXAM_ID,erei.STD_ID,gi.GRADE_NAME, gi.GRADE_POINT,erei.GEN_TIME, erei.UPDATE_TIME, erei.STATE, ei.EXAM_NAME, sbi.STD_NAME, sbi.STD_CODE, si.ROLL_NUMBER from exam_result_info erei JOIN grade_info gi ON gi.GRADE_ID=erei.GRADE_ID JOIN exam_info ei ON erei.EXAM_ID=ei.EXAM_ID JOIN student_basic_info sbi ON erei.STD_ID=sbi.STD_ID JOIN student_info si ON si.STD_ID=sbi.STD_ID");
        sb.append(" JOIN academic_year_info aci ON aci.YEAR_ID=si.YEAR_ID");
        sb.append(" JOIN class_info ci ON ci.CLASS_ID=si.CLASS_ID");

        sb.append(" WHERE si.YEAR_ID =" + yearId);
        sb.append(" AND si.SCH_ID =" + schoolId);
        // A classId, sectionId or examId of 0 or less widens the sheet to all classes, sections or
        // exams.
        if (classId > 0) {
            sb.append(" AND si.CLASS_ID=" + classId);
        }
        if (sectionId > 0) {
            sb.append(" AND si.SECTION_ID=" + sectionId);
        }

        sb.append(" AND sbi.STATE= 1");
        if (examId > 0) {
            sb.append(" AND erei.EXAM_ID=" + examId);
        }

        sb.append(" ORDER  BY si.roll_number ASC");
        Cursor c = db.rawQuery(sb.toString(), null);
        try {
            array = toJsonArrayString(c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        c.close();
        return array;
    }

    /**
     * Lists the routine exams of a year and school, optionally narrowed to one class, with how
     * many results were processed and whether they were published.
     */
    public JSONArray getExamForResultProcessing(long yearId, long schoolId, long classId, long sectionId, long examId, boolean isPresent) {
        JSONArray array = new JSONArray();
        // RESULT_PROCESS_STATUS is 1 only when the per-exam summary exists with a non-NULL
        // IS_PUBLISHED. Otherwise PUBLISH_DATE and IS_PUBLISHED default to 0.
        String sql = " SELECT tempx.STUDENT_PROCESSED_RESULT_COUNT,sc.SECTION_ID, CASE  WHEN tempx.IS_PUBLISHED IS NULL THEN 0 ELSE 1 END RESULT_PROCESS_STATUS ,  IFNULL(tempx.PUBLISH_DATE,0) PUBLISH_DATE, IFNULL(tempx.IS_PUBLISHED,0) IS_PUBLISHED, eri.EXAM_ID, eri.CLASS_ID,  eri.SCH_ID,eri.YEAR_ID,ei.EXAM_NAME from exam_routine_info eri LEFT JOIN exam_info ei on  eri.EXAM_ID = ei.EXAM_ID LEFT JOIN exam_type et ON et.EXAM_TYPE_ID=ei.EXAM_TYPE_ID LEFT JOIN exam_result_info erei ON erei.EXAM_ID=ei.EXAM_ID  LEFT JOIN school_class sc ON sc.CLASS_ID=" + classId + " AND sc.SCH_ID==" + schoolId + " AND sc.YEAR_ID=" + yearId + " LEFT JOIN (select erei2.IS_PUBLISHED,erei2.PUBLISH_DATE, erei2.EXAM_ID, COUNT(*) STUDENT_PROCESSED_RESULT_COUNT from exam_result_info erei2  JOIN student_info si ON erei2.SCH_ID=si.SCH_ID AND erei2.YEAR_ID=si.YEAR_ID AND erei2.CLASS_ID =si.CLASS_ID AND erei2.STD_ID=si.STD_ID  Where erei2.YEAR_ID= " + yearId + " AND erei2.SCH_ID= " + schoolId + " AND erei2.CLASS_ID= " + classId;
        if (sectionId > 0) {
            // The section filter limits only the processed-result count, not the list of exams.
            sql += " AND si.SECTION_ID= " + sectionId;
        }
        sql += " group by erei2.EXAM_ID ) tempx ON tempx.EXAM_ID=erei.EXAM_ID WHERE eri.YEAR_ID=" + yearId + " and eri.STATE=1 AND eri.SCH_ID=" + schoolId;
        if (classId > 0) {
            sql += " AND eri.CLASS_ID=" + classId;
        }
        // Only exams whose type is marked impactful are listed.
        sql += " AND et.IS_IMPACTFUL=1 ";
        // The routine and result joins give many rows per exam, so grouping reduces the output to
        // one row per exam.
        sql += " GROUP BY eri.exam_id,ei.exam_name";

        Cursor c = db.rawQuery(sql.toString(), null);
        try {
            array = toJsonArrayString(c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        c.close();
        return array;
    }
}

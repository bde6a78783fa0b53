package org.ralnorix.app.android.digisis.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.Calendar;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read and write access to the local school database: exam results, report queries, attendance and
 * extra-curricular summaries. Every method works through the db field below, so it must hold an
 * open database before any call.
 */
public class DBManager extends SQLiteOpenHelper {

	private SQLiteDatabase db;

	/**
	 * Saves each result object in its own transaction and returns how many objects were processed
	 * without an exception. A non-zero exists_exam_result_id updates that row; "0" or a missing id
	 * inserts a new one.
	 */
	public long saveExamResult(JSONArray datas) {
		/** 
		 * {"exists_exam_result_id":"0","result_id":"142570","year_id":"2","sch_id":"1","class_id":"1","exam_id":"6","std_id":"17391",
		 * "total_marks":"100.0",
		 * "publish_date":"2018-01-01 00:00:00","obtained_grade":"(15-STAR)","grade_id":"15","gpa":"5",
		 * "transit_flag":"1"}
		 * */
		// get next id
		getNextId("exam_result_info", "EXAM_RESULT_ID");

		long status = 0;
		for (int i = 0; i < datas.length(); i++) {
			JSONObject sendObj = JsonUtils.getJsonObject(datas, i);
			if (sendObj != null) {
                try {
                    long assignedLocalResultId = 0;
                    final String exists_exam_result_id = JsonUtils.getString(sendObj, "exists_exam_result_id");
                    final String year_id = JsonUtils.getString(sendObj, "year_id");
                    final String sch_id = JsonUtils.getString(sendObj, "sch_id");
                    final String class_id = JsonUtils.getString(sendObj, "class_id");
                    final String exam_id = JsonUtils.getString(sendObj, "exam_id");
                    final String std_id = JsonUtils.getString(sendObj, "std_id");
                    // A missing or non-numeric total_marks, grade_id or gpa throws here, before
                    // the transaction opens, so that record is skipped and not counted.
                    final float total_marks = Float.parseFloat(JsonUtils.getString(sendObj, "total_marks"));
                    final String publish_date = JsonUtils.getString(sendObj, "publish_date");
                    final String obtained_grade = JsonUtils.getString(sendObj, "obtained_grade");
                    final long grade_id = Long.parseLong(JsonUtils.getString(sendObj, "grade_id"));
                    final float gpa = Float.parseFloat(JsonUtils.getString(sendObj, "gpa"));
                    long tableId = getTableNo("exam_result_info", "U");
                    long updateTime = Calendar.getInstance().getTimeInMillis();
                    // The row write and its sync-up entry share this transaction. If either is not
                    // marked successful, the row change is rolled back with it.
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    values.put("YEAR_ID", year_id);
                    values.put("SCH_ID", sch_id);
                    values.put("CLASS_ID", class_id);
                    values.put("EXAM_ID", exam_id);
                    values.put("STD_ID", std_id);
                    values.put("TOTAL_MARKS", total_marks);
                    values.put("PUBLISH_DATE", publish_date);
                    values.put("GRADE_ID", grade_id);
                    values.put("GPA", gpa);
                    // Every save, insert or update, resets the result to unpublished.
                    values.put("IS_PUBLISHED", 0);
                    values.put("UPDATE_TIME", updateTime);
                    values.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
                    // exists_exam_result_id != 0
                    if (exists_exam_result_id != null && !exists_exam_result_id.equals("0")) {
                        // existing exam result
                        values.put("HAS_UPDATE", 0);
                        // The update path clears HAS_UPDATE. The insert path never sets it.
                        long success = db.update("exam_result_info", values, "EXAM_RESULT_ID=?", new String[]{exists_exam_result_id});
                        assignedLocalResultId = Long.parseLong(exists_exam_result_id);
                        // Queues the update for sync under the server-side id taken from the
                        // input.
                        long a = saveSyncUp(tableId, assignedLocalResultId, "U");
                        if (a > 0) {
                            updateVersionRefFofJsonArray("exam_result_info", "" + updateTime, "D");
                            // Only marks the transaction successful. The commit happens in
                            // endTransaction in the finally block.
                            db.setTransactionSuccessful();
                        } else {
                            // Ends the transaction without success, so the update is undone, but
                            // the record is still counted.
                            db.endTransaction();
                        }
                    } else {
                        // exists_exam_result_id == 0
                        values.put("GEN_TIME", updateTime);
                        long success = db.insert("exam_result_info", null, values);
                        // The new local row id becomes the id queued for sync as an insert.
                        long a = saveSyncUp(tableId, success, "I");

                        if (a > 0) {
                            updateVersionRefFofJsonArray("exam_result_info", updateTime + "", "D");
                            db.setTransactionSuccessful();
                        } else {
                            db.endTransaction();
                        }
                    }
                    // counts every record handled without an exception
                    status++;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                } finally {
                    // Commits a transaction marked successful, or rolls back one left open by an
                    // exception. It is skipped when the transaction was already ended above.
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
			}
		}
		return status;
	}

	/**
	 * Returns one row per active subject of the student's class, with the subject's marks and the
	 * student's overall result for the exam. The inner join on subject_info drops students whose
	 * class has no active subjects.
	 */
	public JSONArray getStudentResultDetails(long year_id, long sch_id, long class_id, long exam_id, long std_id, boolean is_publish) {
		JSONArray outputJsonArray = new JSONArray();
		StringBuilder j = new StringBuilder();
		j.append("SELECT iv.image_path, ");
		// With no grade match, the subject shows as 'F' with 0.0 points.
		j.append(" IFNULL(gi.GRADE_NAME,'F') GRADE_NAME, ");
		j.append(" IFNULL(gi.GRADE_POINT, 0.0) GRADE_POINT, ");
		j.append(" s.SUBJECT_ID,s.SUBJECT_NAME, si.STD_ID, sbi.STD_NAME,sbi.STD_CODE,si.ROLL_NUMBER, si.CLASS_ID,si.SECTION_ID,si.SCH_ID,si.YEAR_ID,erei.EXAM_ID,emi.EXAM_MARKS_INFO_ID, ");
		j.append(" IFNULL(emi.TOTAL_MARKS,0)  TOTAL_MARKS,emi.GRADE_ID,emi.AGENT_ID,");
		// A 0 here means no result row yet. saveExamResult treats "0" as an insert.
		j.append(" IFNULL(erei.EXAM_RESULT_ID,0)  EXISTS_EXAM_RESULT_ID, ");
		j.append(" erei.IS_PUBLISHED,");
		j.append("erei.TOTAL_MARKS OBTAINED_TOTAL_MARKS,");
		j.append("erei.GPA OBTAINED_GPA, ");
		j.append("erei.GRADE_ID OBTAINED_GRADE_ID ");
		j.append("  FROM " +
				"student_info si LEFT JOIN " +
				"student_basic_info sbi ON si.STD_ID=sbi.STD_ID ");
		j.append(" LEFT JOIN school_class_subject scs ON scs.sch_id=si.SCH_ID AND scs.STATE=1 AND scs.year_id=si.YEAR_ID AND scs.CLASS_ID=si.CLASS_ID ");
		j.append(" JOIN subject_info s ON s.subject_id = scs.subject_id ");
		j.append(" LEFT JOIN exam_marks_info emi ON emi.STD_ID=si.STD_ID AND emi.SUBJECT_ID=s.SUBJECT_ID AND emi.EXAM_ID=" + exam_id);
		j.append(" LEFT JOIN exam_result_info erei ON erei.EXAM_ID=" + exam_id + " AND erei.STD_ID=si.STD_ID");
		j.append(" LEFT JOIN grade_info gi ON gi.GRADE_ID=emi.GRADE_ID AND erei.STD_ID=si.STD_ID");
		j.append(" LEFT JOIN image_vault iv on iv.img_ref=sbi.img_ref");
		j.append(" WHERE si.YEAR_ID =" + year_id);
		j.append(" AND si.SCH_ID =" + sch_id);
		j.append(" AND si.CLASS_ID=" + class_id);
		// In SQLite, == compares the same way as =.
		j.append(" AND si.STD_ID==" + std_id);
		j.append(" ORDER  BY si.roll_number ASC");

		Cursor cursor = db.rawQuery(j.toString(), null);
		try {
			outputJsonArray = toJsonArrayString(cursor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();

		return outputJsonArray;
	}

	/**
	 * Mark types set up for one subject in the exam routine, with their configured weight. Only
	 * STATE=1 routine, subject and subject-mark rows count.
	 */
	public JSONArray getSubjectMarkTypenfos(long year_id, long sch_id, long class_id, long section_id, long exam_id, long subj_id, boolean is_publish) {
		JSONArray newJson = new JSONArray();
		StringBuilder s = new StringBuilder();
		s.append(" SELECT et.IS_IMPACTFUL,");
		s.append(" eri.MARK_TYPE_ID,scsm.SCH_CLASS_SUBJECT_MARK_ID,");
		s.append(" scsm.MARK_PERCENTILE,mt.DEFAULT_PERCENTILE,");
		s.append(" mt.MARK_TYPE_NAME,mt.MARK_TYPE_CODE,mt.COL_MARK_TYPE,mt.COL_MARK_TYPE_SEQ ");
		s.append("from exam_routine_info eri ");

		s.append(" JOIN mark_type mt ON mt.MARK_TYPE_ID=eri.MARK_TYPE_ID ");
		s.append(" JOIN exam_info ei ON ei.EXAM_ID=eri.EXAM_ID");
		s.append(" JOIN exam_type et ON et.EXAM_TYPE_ID=ei.EXAM_TYPE_ID");

		s.append(" JOIN school_class_subject scs ON scs.STATE=1 AND scs.YEAR_ID=eri.YEAR_ID AND scs.SCH_ID=eri.SCH_ID AND scs.CLASS_ID=eri.CLASS_ID AND scs.SUBJECT_ID=eri.SUBJECT_ID ");

		s.append(" JOIN school_class_subject_mark scsm ON scsm.STATE=1 AND scsm.SCH_CLASS_SUBJECT_ID=scs.SCH_CLASS_SUBJECT_ID AND scsm.MARK_TYPE_ID=eri.MARK_TYPE_ID ");


		s.append(" WHERE eri.STATE=1 ");
		s.append(" AND eri.SCH_ID=" + sch_id);
		s.append(" AND eri.YEAR_ID=" + year_id);
		s.append(" AND eri.EXAM_ID=" + exam_id);
		s.append(" AND eri.CLASS_ID=" + class_id);
		s.append(" AND eri.SUBJECT_ID=" + subj_id);
		s.append(" ORDER BY mt.MARK_TYPE_ID ASC ");
		Log.e("getMarkTypeInfos ", s.toString());
		Cursor cursor = db.rawQuery(s.toString(), null);
		try {
			newJson = toJsonArrayString(cursor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();

		return newJson;
	}

	/**
	 * Tabulation rows, one per student and subject. The inner join on exam_result_info keeps only
	 * students who already have a saved result. It matches on the routine's exam id, so a subject
	 * must also have a routine row.
	 */
	public JSONArray getDataForTabulationSheet(long year_id, long sch_id, long class_id, long section_id, long exam_id, long subj_id, boolean is_publish) {
		JSONArray outputJsonArray = new JSONArray();
		StringBuilder s = new StringBuilder();

		s.append("select ");
		s.append(" s.SUBJECT_ID,s.SUBJECT_NAME,");
		s.append(" si.STD_ID, sbi.STD_NAME,sbi.STD_CODE,si.ROLL_NUMBER,");
		s.append(" si.STD_ID, sbi.STD_NAME,sbi.STD_CODE,si.ROLL_NUMBER,eri.CLASS_ID,eri.SECTION_ID,si.SCH_ID,eri.YEAR_ID,eri.EXAM_ID,emi.EXAM_MARKS_INFO_ID,emi.TOTAL_MARKS,emi.GRADE_ID,emi.AGENT_ID, IFNULL(erei.EXAM_RESULT_ID,0)  EXISTS_EXAM_RESULT_ID,erei.IS_PUBLISHED, erei.HAS_UPDATE, erei.PUBLISH_DATE, erei.TOTAL_MARKS OBTAINED_TOTAL_MARKS,erei.GPA OBTAINED_GPA, erei.GRADE_ID OBTAINED_GRADE_ID from student_info si LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID ");
		s.append(" LEFT JOIN school_class_subject scs ON scs.sch_id=si.SCH_ID AND scs.STATE=1 AND scs.year_id=si.YEAR_ID AND scs.CLASS_ID=si.CLASS_ID  ");
		s.append(" JOIN subject_info s ON s.subject_id = scs.subject_id ");
		s.append(" LEFT JOIN exam_routine_info eri ON eri.sch_id = scs.sch_id AND eri.STATE=1 AND eri.subject_id = scs.subject_id AND eri.class_id = scs.class_id AND  eri.exam_id =" + exam_id);
		s.append(" LEFT JOIN mark_type mt ON mt.mark_type_id = eri.mark_type_id LEFT JOIN exam_info exmi  ON exmi.EXAM_ID= eri.EXAM_ID LEFT JOIN academic_year_info ayi ON ayi.YEAR_ID=eri.YEAR_ID ");
		s.append(" LEFT JOIN exam_marks_info emi ON emi.STD_ID=si.STD_ID AND emi.SUBJECT_ID=s.SUBJECT_ID AND emi.EXAM_ID="+exam_id);
		s.append(" JOIN exam_result_info erei ON erei.EXAM_ID=eri.EXAM_ID AND erei.STD_ID=si.STD_ID");
		s.append(" WHERE si.YEAR_ID =" + year_id);
		s.append(" AND si.SCH_ID =" + sch_id);
		s.append(" AND si.CLASS_ID=" + class_id);
		s.append(" AND sbi.STATE= 1");
		// A section_id of 0 or less lists every section of the class.
		if (section_id > 0) {
			s.append(" AND si.SECTION_ID=" + section_id);
		}
		// Rows are grouped by roll number, with subjects ordered by title within each student.
		s.append(" ORDER  BY si.roll_number,s.subject_title ASC");

		Cursor cursor = db.rawQuery(s.toString(), null);
		try {
			outputJsonArray = toJsonArrayString(cursor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();
		return outputJsonArray;
	}

	public JSONArray getStudentListBasedOnYearIdSchIdClassIdSecId(long year_id, long sch_id, long class_id, long section_id) {
		JSONArray outputJsonArray = new JSONArray();
		StringBuilder s = new StringBuilder();

		s.append("select iv.image_path, ");
		s.append(" ci.CLASS_NAME, ");
		s.append(" si.STD_ID, sbi.STD_NAME,sbi.STD_CODE,si.ROLL_NUMBER,si.CLASS_ID,si.SECTION_ID,si.SCH_ID,si.YEAR_ID, ayi.YEAR_NAME ");
		// The STATE=1 condition sits in the join. Together with the STD_NAME check below, it drops
		// students without active basic info.
		s.append(" from student_info si LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID AND sbi.STATE=1");
		s.append(" LEFT JOIN academic_year_info ayi ON ayi.YEAR_ID=si.YEAR_ID ");
		s.append(" LEFT JOIN class_info ci ON ci.CLASS_ID=si.CLASS_ID ");
		s.append(" LEFT JOIN image_vault iv on iv.img_ref=sbi.img_ref ");
		s.append(" WHERE si.YEAR_ID =" + year_id);
		s.append(" AND si.SCH_ID =" + sch_id);
		s.append(" AND si.CLASS_ID=" + class_id);
		s.append(" AND  sbi.STD_NAME is not null ");
		
		if (section_id > 0) {
			s.append(" AND si.SECTION_ID=" + section_id);
		}
		s.append(" ORDER  BY si.roll_number ASC");

		Cursor cursor = db.rawQuery(s.toString(), null);
		try {
			outputJsonArray = toJsonArrayString(cursor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();
		return outputJsonArray;
	}

	/**
	 * Same shape as getStudentResultDetails, but the result row is reached through the exam
	 * routine. Subjects without a routine row for this exam get null result columns.
	 */
	public JSONArray getProgressReportStudentResultDetails(long year_id, long sch_id, long class_id, long exam_id, long std_id, boolean is_publish) {
		JSONArray outputJsonArray = new JSONArray();
		StringBuilder s = new StringBuilder();
		s.append("select  erei.HAS_UPDATE, ");
		s.append(" IFNULL(gi.GRADE_NAME,'F') GRADE_NAME, ");
		s.append(" IFNULL(gi.GRADE_POINT, 0.0) GRADE_POINT, ");
		s.append(" s.SUBJECT_ID,s.SUBJECT_NAME,si.STD_ID, sbi.STD_NAME,sbi.STD_CODE,si.ROLL_NUMBER,eri.CLASS_ID,eri.SECTION_ID,si.SCH_ID,eri.YEAR_ID,eri.EXAM_ID,emi.EXAM_MARKS_INFO_ID,");
		s.append(" IFNULL(emi.TOTAL_MARKS,0)  TOTAL_MARKS,emi.GRADE_ID,emi.AGENT_ID,");
		s.append(" IFNULL(erei.EXAM_RESULT_ID,0)  EXISTS_EXAM_RESULT_ID, ");
		s.append(" erei.IS_PUBLISHED,");
		s.append("erei.TOTAL_MARKS OBTAINED_TOTAL_MARKS,");
		s.append("erei.GPA OBTAINED_GPA, ");
		s.append("erei.GRADE_ID OBTAINED_GRADE_ID");
		s.append(" from student_info si LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID ");
		s.append(" LEFT JOIN school_class_subject scs ON scs.sch_id=si.SCH_ID AND scs.STATE=1 AND scs.year_id=si.YEAR_ID AND scs.CLASS_ID=si.CLASS_ID ");
		s.append(" JOIN subject_info s ON s.subject_id = scs.subject_id ");
		s.append(" LEFT JOIN exam_routine_info eri ON eri.sch_id = scs.sch_id AND eri.STATE=1 AND eri.subject_id = scs.subject_id AND eri.class_id = scs.class_id  AND  eri.exam_id =" + exam_id);
		s.append(" LEFT JOIN mark_type mt ON mt.mark_type_id = eri.mark_type_id LEFT JOIN exam_info exmi ON exmi.EXAM_ID= eri.EXAM_ID LEFT JOIN academic_year_info ayi ON ayi.YEAR_ID=eri.YEAR_ID ");
		s.append(" LEFT JOIN exam_marks_info emi ON emi.STD_ID=si.STD_ID AND emi.SUBJECT_ID=s.SUBJECT_ID AND emi.EXAM_ID="+exam_id);
		s.append(" LEFT JOIN exam_result_info erei ON erei.EXAM_ID=eri.EXAM_ID AND erei.STD_ID=si.STD_ID");
		s.append(" LEFT JOIN grade_info gi ON gi.GRADE_ID=emi.GRADE_ID AND erei.STD_ID=si.STD_ID");
		s.append(" WHERE si.YEAR_ID =" + year_id);
		s.append(" AND si.SCH_ID =" + sch_id);
		s.append(" AND si.CLASS_ID=" + class_id);
		s.append(" AND si.STD_ID==" + std_id);
		s.append(" ORDER  BY si.roll_number ASC");

		Cursor cursor = db.rawQuery(s.toString(), null);
		try {
			outputJsonArray = toJsonArrayString(cursor);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();
		return outputJsonArray;
	}

	/**
	 * One row per calendar day from start to end, joined with this user's attendance for that
	 * date. Days without attendance still appear, with null attendance columns.
	 */
	public JSONArray getTeacherAttendanceReportDatas(long user_id, long sch_id, String start, String end) {

		JSONArray finalArray = new JSONArray();

		String q1 = " from digi_calendar dc LEFT JOIN teacher_attendance ta ON dc.SCH_ID=ta.SCH_ID AND date(ta.att_time)== date(dc.CAL_DATE)  AND ta.user_id =" + user_id;
		String q2 = " LEFT JOIN user_info ui ON ui.USER_ID= " + user_id;
		// date bounds are bound as query arguments
		String q3 = "  Where date(dc.CAL_DATE) >= date(?)  AND  date(dc.CAL_DATE)  <= date(?) ";

		// Dates come out as dd-mm-yyyy and times as HH:MM. A missing out time becomes '' rather
		// than null.
		Cursor cursor = db.rawQuery(" select dc.DAYOFF, ui.USER_ID,  ui.USER_NAME,  strftime('%d-%m-%Y', datetime(dc.CAL_DATE))  CAL_DATE, strftime('%d-%m-%Y', datetime(ta.ATT_TIME))  ATT_DATE "
				+ " ,ta.SCH_ID, ta.USER_ID, ta.ATT_TIME, ta.ATT_OUT_TIME,ta.LATE_ATT, ta.ATT_DELAY , strftime('%H:%M', datetime(ta.ATT_TIME) )  ATT_EXACT_TIME , ifnull( strftime('%H:%M', datetime(ta.ATT_OUT_TIME) ) ,'') as ATT_EXACT_OUT_TIME  "
				+ q1 + q2 + q3
				+ " ORDER BY date(dc.CAL_DATE), date(ta.ATT_TIME) ASC ", new String[]{String.valueOf(start), String.valueOf(end)});
		// An empty date range yields an empty array.
		if (cursor.moveToFirst()) {
			try {
				finalArray = toJsonArrayString(cursor);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		cursor.close();
		return finalArray;
	}

	/**
	 * Monthly counts and names per activity for one school and year. The inner query makes one row
	 * per distinct month, class, activity, topic and student. The outer query then sums the
	 * activity flags and lists the distinct non-empty names or topics. For example, two
	 * clean_school rows in month 3 with winners A and B give clean_school 2 and
	 * clean_school_winner "A,B".
	 */
	public JSONArray getExtraCurricularReportDatas(long year_id, long month_id, long user_id, long sch_id, String start, String end) {

		JSONArray finalArray = new JSONArray();

		String q = "select tmp.month_id,tmp.year_id,\n" +
				"sum(\"clean_school\") clean_school,\n" +
				"sum(\"clean_home\") clean_home,\n" +
				"sum(\"code_of_ethics\") code_of_ethics,\n" +
				"sum(\"wall_magazine\") wall_magazine,\n" +
				"group_concat(distinct nullif(clean_school_winner,''))  clean_school_winner,\n" +
				"group_concat(distinct nullif(clean_home_winner,''))  clean_home_winner,\n" +
				"group_concat(distinct nullif(code_of_ethics_topic,''))  code_of_ethics_topic,\n" +
				"group_concat(distinct nullif(wall_magazine_topic,''))  wall_magazine_topic\n" +
				"\n" +
				"from (\n" +
				"select ec.month_id ,ec.class_id ,ec.topic,ec.year_id,\n" +
				"case when \"activity\" = 'clean_school' then 1 else 0 end \"clean_school\",\n" +
				"case when \"activity\" = 'clean_home' then 1 else 0 end \"clean_home\",\n" +
				"case when \"activity\" = 'code_of_ethics' then 1 else 0 end \"code_of_ethics\",\n" +
				"case when \"activity\" = 'wall_magazine' then 1 else 0 end \"wall_magazine\"\n" +
				",case when \"activity\" = 'clean_school' then sbi.std_name else '' end clean_school_winner\n" +
				",case when \"activity\" = 'clean_home' then sbi.std_name else '' end clean_home_winner\n" +
				",case when \"activity\" = 'code_of_ethics' then ec.topic else '' end code_of_ethics_topic\n" +
				",case when \"activity\" = 'wall_magazine' then ec.topic else '' end wall_magazine_topic\n" +
				"from extra_curricular ec \n" +
				"left join student_basic_info sbi  on sbi.std_id = ec.std_id \n" +
				"where ec.sch_id = "+sch_id+" and year_id ="+year_id+"\n" +
				"group by  ec.month_id,ec.class_id ,ec.\"activity\" ,ec.csch_id ,ec.topic ,sbi.std_name\n" +
				"order by ec.month_id , ec.\"activity\"  ) tmp\n" +
				"group by month_id\n" +
				"order by month_id asc";

		Cursor cursor = db.rawQuery("" +q, null);
		// Months with no activity are absent, and no activity at all returns an empty array.
		if (cursor.moveToFirst()) {
			try {
				finalArray = toJsonArrayString(cursor);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		cursor.close();
		return finalArray;
	}
}

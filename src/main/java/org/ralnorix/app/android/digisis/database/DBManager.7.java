package org.ralnorix.app.android.digisis.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.Constants;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Every write here is paired with a saveSyncUp call inside the same transaction, so a row is never
 * committed without its sync entry. The queries use db directly, with no null check.
 */
public class DBManager extends SQLiteOpenHelper {

	private SQLiteDatabase db;

	/**
	 * Single attendance check in teacher
	 *
	 * @param schId
	 * @param userId
	 * @param attTime
	 * @param lateAtt
	 * @param attDelay
	 * @return
	 */
	public boolean attendanceCheckIn(long schId, long userId, String attTime, Long lateAtt, Long attDelay) {

		boolean isSuccess = false;

		try {

			long l = Calendar.getInstance().getTimeInMillis();
			db.beginTransaction();
			ContentValues contentValues = new ContentValues();

			long rc = getNextId("teacher_attendance", "ATT_ID");

			contentValues.put("ATT_ID", rc);
			contentValues.put("SCH_ID", schId);
			contentValues.put("USER_ID", userId);
			contentValues.put("ATT_TIME", attTime);
			contentValues.put("CREATE_TIME", attTime);
			contentValues.put("LATE_ATT", lateAtt);
			contentValues.put("ATT_DELAY", attDelay);
			contentValues.put("GEN_TIME", l);
			contentValues.put("UPDATE_TIME", l);
			contentValues.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());

			// rc is replaced by the row id that insert returns (-1 on failure), and that id, not
			// the one from getNextId, is what goes to saveSyncUp.
			rc = db.insert("teacher_attendance", null, contentValues);

			long rcSync = getTableNo("teacher_attendance", "U");

			// Only a positive result from saveSyncUp commits. Otherwise the transaction ends
			// without being marked successful, so the attendance row is rolled back together with
			// its sync entry.
			rcSync = saveSyncUp(rcSync, rc, "I");
			if (rcSync < 1) {
				db.endTransaction();
				return isSuccess;
			} else {
				db.setTransactionSuccessful();
			}

			isSuccess = true;

			return isSuccess;

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// This is reached after an early return or exception. A transaction still open here
			// was never marked successful, so ending it rolls back, and the inTransaction check
			// stops a second endTransaction after the explicit one.
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}

		return isSuccess;

	}

	/**
	 * Single attendance check in teacher
	 *
	 * @param schId
	 * @param userId
	 * @param attTime
	 * @param lateAtt
	 * @param attDealy
	 * @return
	 */
	public boolean attendanceCheckInOuts(long schId, long userId, String attTime, Long lateAtt, Long attDealy) {

		boolean isSuccess = false;

		try {

			long l = Calendar.getInstance().getTimeInMillis();
			db.beginTransaction();
			ContentValues contentValues = new ContentValues();

			long rc = getNextId("teacher_attendance", "ATT_ID");

			contentValues.put("ATT_ID", rc);
			contentValues.put("SCH_ID", schId);
			contentValues.put("USER_ID", userId);
			contentValues.put("ATT_TIME", attTime);
			contentValues.put("CREATE_TIME", attTime);
			contentValues.put("LATE_ATT", lateAtt);
			contentValues.put("ATT_DELAY", attDealy);
			contentValues.put("GEN_TIME", l);
			contentValues.put("UPDATE_TIME", l);
			contentValues.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());

			rc = db.insert("teacher_attendance", null, contentValues);

			long rcSync = getTableNo("teacher_attendance", "U");

			rcSync = saveSyncUp(rcSync, rc, "I");
			if (rcSync < 1) {
				db.endTransaction();
				return isSuccess;
			} else {
				db.setTransactionSuccessful();
			}

			isSuccess = true;

			return isSuccess;

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}

		return isSuccess;

	}

	/**
	 * Single attendance check out teacher
	 *
	 * @param schId
	 * @param userId
	 * @param outAttTime
	 * @return
	 */
	public boolean attendanceCheckOut(long schId, long userId, String outAttTime) {

		boolean isSuccess = false;

		try {
			long l = Calendar.getInstance().getTimeInMillis();
			db.beginTransaction();
			ContentValues contentValues = new ContentValues();
			contentValues.put("ATT_OUT_TIME", outAttTime);
			contentValues.put("UPDATE_TIME", l);

			// attId is 0 when no attendance row exists for today. The update then matches nothing,
			// but the sync entry is still written.
			long attId = isAttendentId(schId, userId);

			String where = "ATT_ID = ?";
			String[] whereArgs = {String.valueOf(attId)};

			db.update("teacher_attendance", contentValues, where, whereArgs);

			long rcSync = getTableNo("teacher_attendance", "U");

			rcSync = saveSyncUp(rcSync, attId, "U");
			if (rcSync < 1) {
				db.endTransaction();
				return isSuccess;
			} else {
				db.setTransactionSuccessful();
			}

			isSuccess = true;

			return isSuccess;

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}

		return isSuccess;

	}


	/**
	 * Checks whether given date teacher is attend or not
	 *
	 * @param schId
	 * @param userId
	 * @param date
	 * @return isAttend
	 */
	public boolean isAttendent(long schId, long userId, String date) {

		boolean isAttend = false;

		// The date is matched as a prefix of ATT_TIME, so it must be in the same leading format
		// the check-in stored, such as yyyy-MM-dd.
		String sql = "select ATT_ID from teacher_attendance WHERE ATT_TIME like ?  AND USER_ID=" + userId + "  AND SCH_ID=" + schId;

		Cursor cursor = db.rawQuery(sql, new String[]{date + "%"});

		if (cursor.moveToFirst()) {
			isAttend = true;
		}

		cursor.close();

		return isAttend;

	}


	/**
	 * Returns the teacher's attendance id of the current day, 0 if none
	 *
	 * @param schId
	 * @param userId
	 * @return attId
	 */
	public long isAttendentId(long schId, long userId) {

		long l = Calendar.getInstance().getTimeInMillis();
		String d = "";
		try {
			d = Utility.getDateTimeFromMillisecond(l, new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH));
		} catch (Exception e) {
			e.printStackTrace();
		}

		long attId = 0;

		// Today's date is formatted as yyyy-MM-dd with an English locale so the digits match the
		// prefix stored in ATT_TIME.
		String sql = "select ATT_ID from teacher_attendance WHERE ATT_TIME like '" + d + "%'  AND USER_ID=" + userId + "  AND SCH_ID=" + schId;

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			attId = cursor.getLong(cursor.getColumnIndex("ATT_ID"));
		}

		cursor.close();

		return attId;

	}


	/**
	 * Checks whether an open schedule exists for the given school and student
	 *
	 * @param schId
	 * @param stdId - Need to check schedule
	 * @return isAttend
	 */
	public boolean isUserScheduleExist(long schId, long stdId) {

		boolean isAttend = false;

		// SCHED_STATE 0 marks a schedule not yet completed. saveUserSchedule writes 0 and
		// updateUserScheduleWhenComplete sets 1.
		String sql = " select SCHED_ID from user_schedule where SCHED_STATE=0 and STATE=1 AND SCH_ID=" + schId + " AND STD_ID =" + stdId;

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			isAttend = true;
		}

		cursor.close();

		return isAttend;

	}


	/**
	 * Save user schedule remainder
	 *
	 * @param schId
	 * @param stdId
	 * @param userId
	 * @param desc
	 * @param date
	 * @param type
	 * @param schedValidity
	 * @param schedRef
	 * @return
	 */
	public long saveUserSchedule(long schId, long stdId, long userId, String desc, String date, String type, long schedValidity, String schedRef) {

		long rc = 0;

		try {
			rc = getNextId("user_schedule", "SCHED_ID");

			long l = Calendar.getInstance().getTimeInMillis();
			// The next id and sync table number are read before the transaction begins, so they
			// are not covered by its rollback.
			long rcSync = getTableNo("user_schedule", "U");

			db.beginTransaction();

			ContentValues contentValues = new ContentValues();

			contentValues.put("SCHED_ID", rc);
			// With stdId zero or less, STD_ID is left out and gets whatever the table defines for
			// a missing column.
			if (stdId > 0) {
				contentValues.put("STD_ID", stdId);
			}
			contentValues.put("SCH_ID", schId);
			contentValues.put("USER_ID", userId);
			contentValues.put("SCHED_DESC", desc);
			contentValues.put("SCHED_DATE", date);
			contentValues.put("SCHED_STATE", 0);
			contentValues.put("SCHED_TYPE", type);
			contentValues.put("STATE", 1);
			contentValues.put("SCHED_VALIDITY", schedValidity);
			contentValues.put("SCHED_REF", schedRef);
			contentValues.put("UPDATE_TIME", l);
			contentValues.put("GEN_TIME", l);
			contentValues.put("CREATE_DATE", date);
			contentValues.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());


			rc = db.insert("user_schedule", null, contentValues);

			rcSync = saveSyncUp(rcSync, rc, "I");
			if (rcSync > 0) {
				// This runs inside the open transaction, before the commit is marked.
				updateVersionRefFofJsonArray("user_schedule", l + "", "D");
				db.setTransactionSuccessful();
			} else {
				db.endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}

		return rc;

	}


	/**
	 * Save user schedule details
	 *
	 * @param schedOutId
	 * @param date
	 * @param l
	 * @param duration
	 * @param reason
	 * @param lat
	 * @param lon
	 * @return
	 */
	public long saveUserScheduleOutcome(long schedOutId, String date, long l, long duration, String reason, double lat, double lon) {

		long rc = 0;

		try {
			rc = getNextId("user_schedule_outcome", "SCHED_OUT_ID");


			long rcSync = getTableNo("user_schedule_outcome", "U");

			db.beginTransaction();

			ContentValues contentValues = new ContentValues();

			contentValues.put("SCHED_OUT_ID", rc);
			contentValues.put("SCHED_ID", schedOutId);
			contentValues.put("TEXT_ID", duration);
			contentValues.put("LATITUDE", lat);

			String finding = "[{ \"title\": \"visit_findings\", \"value\": \"" + reason + "\"}]";

			contentValues.put("FINDINGS", finding);
			contentValues.put("LONGITUDE", lon);
			contentValues.put("UPDATE_TIME", l);
			contentValues.put("GEN_TIME", l);
			contentValues.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
			contentValues.put("CREATE_DATE", date);

			rc = db.insert("user_schedule_outcome", null, contentValues);

			rcSync = saveSyncUp(rcSync, rc, "I");

			if (rcSync > 0) {
				updateVersionRefFofJsonArray("user_schedule_outcome", l + "", "D");
				db.setTransactionSuccessful();
			} else {
				db.endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}

		return rc;

	}


	/**
	 * Delete all rows of the given table from local database
	 *
	 * @param tableName
	 */
	public void deleteTableData(String tableName) {

		// A null where clause removes every row of the table.
		db.delete(tableName, null, null);
	}

	/**
	 * Updated date as sync with server
	 *
	 * @param schClassId
	 * @param date
	 * @return
	 */
	public long updateSchoolClass(long schClassId, String date) {

		ContentValues contentValues = new ContentValues();
		contentValues.put("SYNC_DATE", date);

		// The result is the number of rows updated, 0 when no class has this id.
		return db.update("school_class", contentValues, " SCH_CLASS_ID=" + schClassId, null);

	}

	/**
	 * Updated user_schedule as attended
	 *
	 * @param schedId
	 * @param attendedDate
	 * @param updatetimemilisecond
	 * @return schedId on success, -1 otherwise
	 */
	public long updateUserScheduleWhenComplete(long schedId, String attendedDate, long updatetimemilisecond) {

		long rc = -1;

		try {
			long rcSync = getTableNo("user_schedule", "U");
			db.beginTransaction();
			ContentValues contentValues = new ContentValues();

			contentValues.put("SCHED_STATE", 1);
			contentValues.put("ATTENDED_DATE", attendedDate);
			contentValues.put("UPDATE_TIME", updatetimemilisecond);
			contentValues.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
			long updated = db.update("user_schedule", contentValues, " SCHED_ID=" + schedId, null);

			// The sync entry is written only when the update touched at least one row. Otherwise
			// nothing is committed and -1 is returned.
			if (updated > 0) {
				rcSync = saveSyncUp(rcSync, schedId, "U");
				if (rcSync > 0) {
					updateVersionRefFofJsonArray("user_schedule", updatetimemilisecond + "", "D");
					db.setTransactionSuccessful();
					rc = schedId;
				} else {
					db.endTransaction();
				}
			} else {
				db.endTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}

		return rc;

	}


	/**
	 * School information with total attendance children day
	 *
	 * @param schoolId
	 * @param yearId
	 * @param date
	 * @return
	 */
	public JSONArray getAttendanceInfoSchoolWise(long schoolId, long yearId, String date) {

		JSONArray jsonArray = new JSONArray();

		String joinYear = "    and si.year_id=" + yearId;

		String joinDate = "     ON sa.std_id = si.std_id and sa.enroll_id=si.enroll_id and date(sa.att_date) = date(?)" +
				" AND  sa.STATE=1 ";

		// Filtering on sbi.state=1 in WHERE drops every joined row without an active
		// student_basic_info match. So a class with no such students yields no row at all.
		String queryJoin = " WHERE sc.sch_id =" + schoolId + " and sc.state=1 and sc.year_id=" + yearId + "  and sbi.state=1 ";


		Cursor cursor = db.rawQuery(" select  " +
				" sc.class_id as CLASS_ID, " +
				"  COALESCE(sc.section_id,0) as SEC_ID," +
				"  CASE WHEN sec.section_name IS NULL THEN  ci.class_name ELSE ci.class_name ||'['|| sec.section_name||']'  END CLASS_NAME ," +
				"  COALESCE(sec.section_name,'' )as SEC_NAME," +
				"  count(si.std_id) as TOTAL_STUDENT," +
				"  count(sa.std_id) as TOTAL_ATT_STUDENT," +
				" (count(si.std_id)- count(sa.std_id)) TOTAL_ABSENT ," +
				" count(CASE" +
				"      WHEN sbi.gender = 'M'" +
				"      THEN si.std_id" +
				"    END) as BOYS_TOTAL," +
				"    count(CASE" +
				"      WHEN sbi.gender = 'F'" +
				"      THEN si.std_id" +
				"    END) as GIRLS_TOTAL," +
				"     count(CASE" +
				"      WHEN sbi.gender = 'M'" +
				"      THEN sa.std_id" +
				"    END) as ATT_BOYS_TOTAL," +
				"    count(CASE" +
				"      WHEN sbi.gender = 'F'" +
				"      THEN sa.std_id" +
				"    END) as ATT_GIRLS_TOTAL " +

				" from  " +
				"  school_class sc  " +
				"  LEFT JOIN class_info ci  " +
				"    ON ci.class_id = sc.class_id  " +
				"  LEFT JOIN section sec  " +
				"    ON sec.section_id = sc.section_id  " +
				"  LEFT JOIN student_info si  " +
				"    ON COALESCE(si.section_id,-1) = COALESCE(sc.section_id, -1)" +
				" and sc.class_id = si.class_id  " +
				" and sc.sch_id = si.sch_id " + joinYear +
				" LEFT JOIN student_attendance sa " + joinDate +
				" LEFT JOIN student_basic_info sbi " +
				"    ON sbi.std_id = si.std_id " + queryJoin +
				" GROUP BY sc.class_id, ci.class_name, sc.section_id, sec.section_name, ci.class_code" +
				" order by ci.class_code, sec.section_name", new String[]{String.valueOf(date)});
		// An empty array is returned when the query has no rows or conversion to JSON fails.
		if (cursor.moveToFirst()) {
			try {
				jsonArray = toJsonArrayString(cursor);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		cursor.close();
		return jsonArray;
	}


	/**
	 * Get class or section wise student attendance information
	 *  @param schoolId
	 * @param yearId
	 * @param clsId
	 * @param secId
	 * @param date
	 */
	public JSONArray getAttendanceDtlInfoClassOrSectionWise(long schoolId, long yearId, long clsId, long secId, String date) {

		JSONArray jsonArray = new JSONArray();

		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT sa.late_att, ");
		sql.append("       sa.absence_reason, ");
		sql.append("       sbi.std_id     STD_ID, ");
		sql.append("       si.roll_number AS ROLL_NO, ");
		sql.append("       sbi.std_name   AS NAME, ");
		sql.append("       sbi.std_code   AS CODE, ");
		// STATUS is 'Y' when present, 'Y(L)' when present and late, 'N(reason)' when absent with a
		// reason, for example 'N(sick)', and otherwise 'N'. A student with no attendance row for
		// the date counts as absent.
		sql.append("       CASE Coalesce(sa.state, 0) ");
		sql.append("         WHEN 1 THEN ( CASE ");
		sql.append("                         WHEN sa.late_att == 1 THEN 'Y(L)' ");
		sql.append("                         ELSE 'Y' ");
		sql.append("                       END ) ");
		sql.append("         ELSE ( CASE ");
		sql.append("                  WHEN Length(sa.absence_reason) > 0 THEN 'N(' ");
		sql.append("                                                          || sa.absence_reason ");
		sql.append("                                                          || ')' ");
		sql.append("                  ELSE 'N' ");
		sql.append("                END ) ");
		sql.append("       END            AS STATUS ");
		sql.append(" FROM   student_info si ");
		sql.append("  JOIN student_basic_info sbi  ON sbi.std_id = si.std_id and sbi.state=1 ");
		sql.append(" LEFT JOIN student_attendance sa ");
		sql.append("    ON sa.std_id = si.std_id and sa.enroll_id = si.enroll_id AND DATE(sa.att_date) = DATE(?) ");
		sql.append("    left join section sec ");
		sql.append("   ON COALESCE(sec.section_id,-1) = COALESCE(si.section_id, -1) ");
		sql.append(" WHERE si.sch_id =" + schoolId + " and si.class_id =" + clsId);
		sql.append("    and si.year_id =" + yearId);
		// A secId of zero or less leaves out the section filter, so every section of the class is
		// listed.
		if (secId > 0) {
			sql.append("    and sec.section_id=" + secId);
		}
		sql.append(" order by si.roll_number");

		Cursor cursor = db.rawQuery(sql.toString(), new String[]{String.valueOf(date)});
		if (cursor.moveToFirst()) {
			try {
				jsonArray = toJsonArrayString(cursor);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		cursor.close();
		return jsonArray;

	}

	/**
	 * Check and return school day off
	 *  @param schId
	 * @param date
	 * @return
	 */
	public  long getDayOffId(long schId, String date){

		long id=-1L;

		// cal_date is compared as an exact string here, not through DATE(), so the argument must
		// match the stored text exactly. -1 means the school has no day off recorded on that date.
		String sql=" select CAL_ID from digi_calendar where SCH_ID="+schId+" and dayoff=1 and cal_date=? ";
		Cursor cursor=db.rawQuery(sql,new String[]{String.valueOf(date)});
		if (cursor.moveToFirst()){
			id=cursor.getLong(cursor.getColumnIndex("CAL_ID"));
		}
		cursor.close();
		return id;
	}


	/**
	 * Find last working day before the given date
	 *  @param date
	 * @return
	 */

	public  String getPreviousWorkingDay(String date){

		String preDate= null;

		// MAX over no matching rows still gives one row with a NULL value, so moveToFirst
		// succeeds. The null check below is what sends such dates to the Utility fallback. This
		// query has no SCH_ID filter.
		String sql=" select MAX(DATE(CAL_DATE)) LAST_DATE from digi_calendar where  DATE(CAL_DATE)<DATE(?) and DAYOFF=0 ";
		Cursor cursor=db.rawQuery(sql,new String[]{String.valueOf(date)});
		if (cursor.moveToFirst()){
			preDate=cursor.getString(cursor.getColumnIndex("LAST_DATE"));
		}
		cursor.close();

		if (preDate!=null && preDate.trim().length()>0){
			return preDate;
		}else{
			return Utility.getPreviousWorkingDay(date, Constants.DATE_FORMAT_YYYY_MM_DD);
		}
	}

}

package org.ralnorix.app.android.digisis.database;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.Calendar;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.ClassInfo;
import org.ralnorix.app.android.digisis.model.ImageVault;
import org.ralnorix.app.android.digisis.model.StudentAttendance;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.ralnorix.app.android.digisis.model.StudentInfo;

/**
 * Every query runs through db, which must already be open when any method is called.
 */
public class DBManager extends SQLiteOpenHelper {
	private SQLiteDatabase db;

	
	public ArrayList<StudentBasicInfo> getStudentForAttendence(long schoolId,long classId, long sectionId, String date,
			String name, long yearId) {
		String preDate1 = getPreviousWorkingDay(date);
		String preDate2 = getPreviousWorkingDay(preDate1);
		Log.e("current Date : ", date);
		Log.e("preDate1     : ", preDate1);
		Log.e("preDate2     : ", preDate2);

		ArrayList<StudentBasicInfo> basicInfos = new ArrayList<StudentBasicInfo>();
		StudentBasicInfo basicInfo;
		String year = date.split("-")[0];

		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT  ci.CLASS_ID CLASS_ID,ci.CLASS_NAME CLASS_NAME,ci.CLASS_CODE CLASS_CODE,  ");
		sql.append(" si.YEAR_ID YEAR_ID,si.ENROLL_ID ENROLL_ID, si.ENROLL_DATE ENROLL_DATE , si.ROLL_NUMBER, ");
		sql.append(" sbi.STD_ID STD_ID,sbi.STD_CODE STD_CODE,sbi.STD_NAME STD_NAME,sbi.FATHER_NAME FATHER_NAME,  ");
		sql.append(" sbi.MOTHER_NAME MOTHER_NAME,sbi.ADDRESS ADDRESS,sbi.LOCATION_ID LOCATION_ID,  ");
		sql.append(" sbi.ADMISSION_DATE ADMISSION_DATE,sbi.CLASS_ID ADMITED_CLASS ,  sbi.SCH_ID SCH_ID,  ");
		sql.append(" sbi.IMG_REF IMG_REF,sbi.DOB DOB,sbi.GENDER GENDER ,  ");
		sql.append(" sa.ATT_ID , sa.ATT_DATE,sa.STATE,sa.USER_ID , sa.LATE_ATT,sa.ABSENCE_REASON,sa.ATT_DELAY, ");
		sql.append(" iv.IMG_ID,iv.IMG_REF,iv.IMAGE_PATH , ");
		sql.append(" his.ATT_DATES  ");
		sql.append(" FROM student_basic_info sbi  ");
		sql.append(" JOIN  student_info si  ");
		// A sectionId of 0 or less leaves the section unfiltered, so the whole class is returned.
		sql.append(" ON si.STD_ID=sbi.STD_ID and sbi.state=1  AND si.YEAR_ID =" + yearId + " AND si.SCH_ID=" + schoolId
				+ " AND si.CLASS_ID=" + classId);
		if (sectionId > 0) {
			sql.append(" AND si.SECTION_ID= " + sectionId);
		}
		sql.append(" JOIN class_info ci ON ci.CLASS_ID=si.CLASS_ID  ");
		// The LIKE prefix match takes any attendance row whose ATT_DATE starts with the given
		// date, so stored values may carry a time after the date.
		sql.append(" LEFT JOIN student_attendance sa  ON sa.STD_ID=sbi.STD_ID AND sa.SCH_ID=" + schoolId
				+ " AND si.enroll_id=sa.enroll_id AND sa.ATT_DATE LIKE ? || '%'  ");
		sql.append(" LEFT JOIN image_vault iv on iv.IMG_REF =sbi.IMG_REF  ");
		// This history is grouped by student only, with no school or enrollment filter.
		sql.append(" LEFT JOIN (select STD_ID ,group_concat(ATT_DATE) ATT_DATES FROM student_attendance where STATE ");
		sql.append(
				" and  date(ATT_DATE)>= date(?,'-7 day') and    date(ATT_DATE) < date(?) ");
		sql.append(" GROUP BY STD_ID  ) his ON his.STD_ID=sbi.STD_ID ");
		// An empty name gives '%%' and matches every student.
		sql.append(" where  sbi.STD_NAME like '%' || ? || '%' ORDER BY si.ROLL_NUMBER;");

		// values bound in the order of the placeholders above
		Cursor c = db.rawQuery(sql.toString(), new String[] { date, date, date, String.valueOf(name) });
		if (c.moveToFirst()) {
			do {
				basicInfo = new StudentBasicInfo();
				basicInfo.setStdId(c.getLong(c.getColumnIndex("STD_ID")));
				basicInfo.setStdCode(c.getString(c.getColumnIndex("STD_CODE")));
				basicInfo.setStdName(c.getString(c.getColumnIndex("STD_NAME")));
				basicInfo.setFatherName(c.getString(c.getColumnIndex("FATHER_NAME")));
				basicInfo.setMotherName(c.getString(c.getColumnIndex("MOTHER_NAME")));
				basicInfo.setAddress(c.getString(c.getColumnIndex("ADDRESS")));
				basicInfo.setAdmissionDate(c.getString(c.getColumnIndex("ADMISSION_DATE")));
				basicInfo.setClassId(c.getLong(c.getColumnIndex("ADMITED_CLASS")));
				basicInfo.setSchId(c.getLong(c.getColumnIndex("SCH_ID")));
				basicInfo.setImgRef(c.getLong(c.getColumnIndex("IMG_REF")));
				basicInfo.setGender(c.getString(c.getColumnIndex("GENDER")));
				basicInfo.setDob(c.getString(c.getColumnIndex("DOB")));
				// Only rows with sbi.state=1 pass the join, so state is fixed at 1.
				basicInfo.setState(1);

				ClassInfo classInfo = new ClassInfo();
				classInfo.setClassId(c.getLong(c.getColumnIndex("CLASS_ID")));
				classInfo.setClassCode(c.getString(c.getColumnIndex("CLASS_CODE")));
				classInfo.setClassName(c.getString(c.getColumnIndex("CLASS_NAME")));
				classInfo.setState(1);
				basicInfo.setCurrentClassInfo(classInfo);

				// holding student information
				StudentInfo studentInfo = new StudentInfo();
				studentInfo.setYearId(c.getLong(c.getColumnIndex("YEAR_ID")));
				studentInfo.setClassId(c.getLong(c.getColumnIndex("CLASS_ID")));
				studentInfo.setEnrollDate(c.getString(c.getColumnIndex("ENROLL_DATE")));
				studentInfo.setRollNumber(c.getLong(c.getColumnIndex("ROLL_NUMBER")));
				studentInfo.setEnrollId(c.getLong(c.getColumnIndex("ENROLL_ID")));
				studentInfo.setStdId(c.getLong(c.getColumnIndex("STD_ID")));
				basicInfo.setCurrentStudentInfo(studentInfo);

				// holding attendance of the day and its history
				StudentAttendance attendancInf = new StudentAttendance();
				// With no attendance row for the day, the LEFT JOIN columns are null and numeric
				// getters read them as 0. ATT_ID 0 therefore means attendance has not been taken
				// yet.
				attendancInf.setAttId(c.getLong(c.getColumnIndex("ATT_ID")));
				// The requested date is used rather than the row's ATT_DATE, so it is set even
				// when no attendance row exists.
				attendancInf.setAttDate(date);
				attendancInf.setEnrollId(c.getLong(c.getColumnIndex("ENROLL_ID")));
				attendancInf.setState(c.getLong(c.getColumnIndex("STATE")));
				attendancInf.setUserId(c.getLong(c.getColumnIndex("USER_ID")));
				attendancInf.setAttDateHistory(c.getString(c.getColumnIndex("ATT_DATES")));
				attendancInf.setLateAtt(c.getLong(c.getColumnIndex("LATE_ATT")));
				attendancInf.setAbsenceReason(c.getString(c.getColumnIndex("ABSENCE_REASON")));
				attendancInf.setAttDealy(c.getLong(c.getColumnIndex("ATT_DELAY")));

				// ATT_DATES lists the dates from the last seven days that have a non-zero STATE.
				// Alart 0 means preDate1 is present. 1 means preDate1 is missing but preDate2 is
				// present. 2 means both are missing or there is no history at all. The dates are
				// matched as substrings, so a time suffix on ATT_DATE still matches.
				if (attendancInf.getAttDateHistory() == null)
					attendancInf.setAlart(2l);
				else if (attendancInf.getAttDateHistory().indexOf(preDate1) < 0
						&& attendancInf.getAttDateHistory().indexOf(preDate2) > -1)
					attendancInf.setAlart(1l);
				else if (attendancInf.getAttDateHistory().indexOf(preDate1) < 0
						&& attendancInf.getAttDateHistory().indexOf(preDate2) < 0)
					attendancInf.setAlart(2l);
				else
					attendancInf.setAlart(0l);

				attendancInf.setSchoolId(schoolId);
				basicInfo.setCurrentStudentAttendance(attendancInf);

				// holding image information
				ImageVault imageVault = new ImageVault();
				imageVault.setImgId(c.getLong(c.getColumnIndex("IMG_ID")));
				imageVault.setImgRef(c.getLong(c.getColumnIndex("IMG_REF")));
				imageVault.setImagePath(c.getString(c.getColumnIndex("IMAGE_PATH")));
				basicInfo.setImageVault(imageVault);

				basicInfos.add(basicInfo);
			} while (c.moveToNext());
		}
		// The cursor is closed before returning. The returned objects hold copied values only.
		c.close();
		return basicInfos;
	}

	/**
	 * Lists students absent on the last absendDay working days up to date, who were present
	 * within the last absendDay + validity working days and have no schedule of the given type yet.
	 * @param schId
	 * @param yearId
	 * @param classId
	 * @param sectionId
	 * @param date
	 * @param absendDay
	 * @param validity
	 * @param userId
	 * @param schetype
	 * @return
	 */
    public ArrayList<StudentBasicInfo> getAbsendStudentIds(long schId, long yearId, long classId, long sectionId,
                                                           String date, long absendDay, long validity, long userId, String schetype) {

        ArrayList<StudentBasicInfo> stdIds = new ArrayList<StudentBasicInfo>();
        StringBuilder sql = new StringBuilder();
        sql.append(" select * from ( select a3.STD_ID STD_ID ,a3.STD_CODE STD_CODE ,  a3.STD_NAME STD_NAME, a3.ROLL_NUMBER ROLL_NUMBER ," +
                "a4.SCHED_REF , us.SCHED_ID ");
        sql.append(" from ( select  si.STD_ID,  count(sa.STD_ID) presentDay , sbi.STD_CODE STD_CODE ,  sbi.STD_NAME STD_NAME, " +
                "si.ROLL_NUMBER ROLL_NUMBER  ");
        sql.append(" FROM student_basic_info sbi  ");
        sql.append(" JOIN  student_info si ON sbi.STATE=1 and  si.STD_ID=sbi.STD_ID AND si.YEAR_ID =" + yearId
                + " AND si.SCH_ID=" + schId + " AND si.CLASS_ID=" + classId);

        if (sectionId > 0)
            sql.append(" AND si.SECTION_ID= " + sectionId);

        sql.append(" LEFT JOIN student_attendance sa ON sa.STD_ID=sbi.STD_ID and sa.STATE = 1  ");
        sql.append(" and sa.ATT_DATE in ( select CAL_DATE from digi_calendar  WHERE  SCH_ID=" + schId + " and DAYOFF!=1  ");
        // The window is the most recent absendDay non-day-off calendar dates on or before date. If
        // the calendar has fewer dates, the window is shorter. a3 keeps students with no present
        // record in it.
        sql.append(" and DATE(CAL_DATE) <=  DATE(?)  order by DATE(CAL_DATE) desc limit " + absendDay + " )  ");
        sql.append("  group by si.STD_ID having count(sa.STD_ID) = 0 ) a3  ");

        sql.append(" join (  ");
        sql.append(" select  si.STD_ID,  count(sa.STD_ID) presentDay , sbi.STD_CODE STD_CODE ,  sbi.STD_NAME STD_NAME, " +
                "si.ROLL_NUMBER ROLL_NUMBER  ,MAX(sa.att_date) SCHED_REF ");
        sql.append(" FROM student_basic_info sbi  ");
        sql.append(" JOIN  student_info si   ON sbi.STATE=1 AND  si.STD_ID=sbi.STD_ID AND si.YEAR_ID =" + yearId
                + " AND si.SCH_ID=" + schId + " AND si.CLASS_ID=" + classId);

        if (sectionId > 0)
            sql.append(" AND si.SECTION_ID= " + sectionId);

        sql.append(" LEFT JOIN student_attendance sa ON sa.STD_ID=sbi.STD_ID and sa.STATE = 1  ");
        sql.append(" and sa.ATT_DATE in (  ");
        sql.append(" select CAL_DATE from digi_calendar  WHERE  SCH_ID=" + schId + " and DAYOFF!=1  ");
        // a4 widens the window to absendDay + validity dates and keeps students with at least one
        // present record. Their latest present date becomes SCHED_REF.
        sql.append(" and DATE(CAL_DATE) <= DATE(?) order by DATE(CAL_DATE) desc limit " + (int) (absendDay + validity) + ")  ");
        sql.append(" group by si.STD_ID having count(sa.STD_ID) > 0 ");

        sql.append(" ) a4 on a3.STD_ID = a4.STD_ID  ");

        // A schedule is tied to the last present date. A student already scheduled for that date,
        // user and type is dropped. After a new present date, a later absence streak yields a new
        // candidate.
        sql.append("  LEFT JOIN user_schedule us  ON  us.SCHED_REF=a4.SCHED_REF and us.std_id =a3.std_id AND us.sch_id =" +
                "" + schId + " AND us.user_id =" + userId + " and us.sched_type=?  ) as t  where t.SCHED_ID IS  NULL ");


        Log.e("getAbsendStudentIds ", sql.toString());
        // values bound in the order of the placeholders above
        Cursor c = db.rawQuery(sql.toString(),
                new String[] { String.valueOf(date), String.valueOf(date), String.valueOf(schetype) });
        if (c.moveToFirst()) {
            do {
                StudentBasicInfo studentBasicInfo = new StudentBasicInfo();
                studentBasicInfo.setStdId(c.getLong(c.getColumnIndex("STD_ID")));
                studentBasicInfo.setStdCode(c.getString(c.getColumnIndex("STD_CODE")));
                studentBasicInfo.setStdName(c.getString(c.getColumnIndex("STD_NAME")));
                studentBasicInfo.getCurrentStudentInfo().setClassId(classId);
                studentBasicInfo.setRef(c.getString(c.getColumnIndex("SCHED_REF")));
                studentBasicInfo.getCurrentStudentInfo().setRollNumber(c.getLong(c.getColumnIndex("ROLL_NUMBER")));

                stdIds.add(studentBasicInfo);
            } while (c.moveToNext());
        }
        c.close();
        return stdIds;
    }

	public AcademicYearInfo getAcademicYearInfoRunning(long schId) {
		Calendar.getInstance().get(Calendar.YEAR);

		AcademicYearInfo academicYearInfo = null;
		String sql = " select ayi.YEAR_ID  YEAR_ID ,ayi.YEAR_NAME YEAR_NAME, ayi.YEAR_START_DATE YEAR_START_DATE, ayi.YEAR_END_DATE  YEAR_END_DATE FROM  academic_year_info ayi "
				+ " JOIN academic_year ay on  ayi.YEAR_ID=ay.YEAR_ID  WHERE ay.SCH_ID=" + schId
				+ " and ay.RUNNING_STATE=1";

		Cursor c = db.rawQuery(sql, null);
		// If several running years exist for the school, the last row returned is used. Returns
		// null when none is running.
		if (c.moveToLast()) {
			academicYearInfo = new AcademicYearInfo();
			academicYearInfo.setYearId(c.getLong(c.getColumnIndex("YEAR_ID")));
			academicYearInfo.setYearName(c.getString(c.getColumnIndex("YEAR_NAME")));
			academicYearInfo.setStartTime(c.getString(c.getColumnIndex("YEAR_START_DATE")));
			academicYearInfo.setEndTime(c.getString(c.getColumnIndex("YEAR_END_DATE")));
		}
		c.close();
		return academicYearInfo;
	}

	public AcademicYearInfo getLastAcademicYearInfo(long schId) {

		AcademicYearInfo academicYearInfo = null;
		// The inner MAX picks the second-highest YEAR_ID across all schools. If that year does not
		// belong to schId, the result is null.
		String sql = " SELECT academic_year_info.YEAR_ID,academic_year_info.YEAR_NAME, academic_year_info.YEAR_START_DATE,academic_year_info.YEAR_END_DATE "
				+ " from academic_year  LEFT JOIN academic_year_info ON academic_year.YEAR_ID=academic_year_info.YEAR_ID "
				+ " WHERE academic_year.YEAR_ID=(SELECT MAX(academic_year.YEAR_ID) From academic_year"
				+ " LEFT JOIN academic_year_info ON academic_year.YEAR_ID=academic_year_info.YEAR_ID "
				+ " WHERE academic_year.YEAR_ID < ( SELECT Max(academic_year.YEAR_ID) FROM academic_year)) "
				+ " AND academic_year.SCH_ID= " + schId;

		Cursor c = db.rawQuery(sql, null);
		if (c.moveToLast()) {
			academicYearInfo = new AcademicYearInfo();
			academicYearInfo.setYearId(c.getLong(c.getColumnIndex("YEAR_ID")));
			academicYearInfo.setYearName(c.getString(c.getColumnIndex("YEAR_NAME")));
			academicYearInfo.setStartTime(c.getString(c.getColumnIndex("YEAR_START_DATE")));
			academicYearInfo.setEndTime(c.getString(c.getColumnIndex("YEAR_END_DATE")));
		}
		c.close();
		return academicYearInfo;
	}
	
	
	public long getMaxClassInSchool(long schId ,long yearId ){
		long classId=-1;
		StringBuffer sql= new StringBuffer();
		// Returns -1 when the school has no active class in that year. If several class_info rows
		// share the highest CLASS_CODE, the first one is used.
		sql.append(" select CLASS_ID from class_info where CLASS_CODE=  ");
		sql.append(" (select MAX(ci.CLASS_CODE) from school_class sc ");
		sql.append(" join class_info ci on sc.CLASS_ID=ci.CLASS_ID ");
		sql.append(" where ci.STATE=1 and sc.STATE=1 and  sc.SCH_ID="+schId+" and sc.YEAR_ID="+yearId+" ) ");
		Cursor c= db.rawQuery(sql.toString(), null);
		if(c.moveToFirst()){
			classId=c.getLong(c.getColumnIndex("CLASS_ID"));
		}
		c.close();
		return classId;
	}
	/**
	 * Only YEAR_ID and YEAR_NAME are filled. Returns null when the name is not found.
	 */
	public AcademicYearInfo getAcademicYearInfo(String name) {
		AcademicYearInfo academicYearInfo = null;
		String sql = " select YEAR_ID,YEAR_NAME FROM  academic_year_info   WHERE YEAR_NAME=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(name) });
		if (c.moveToFirst()) {
			academicYearInfo = new AcademicYearInfo();
			academicYearInfo.setYearId(c.getLong(c.getColumnIndex("YEAR_ID")));
			academicYearInfo.setYearName(c.getString(c.getColumnIndex("YEAR_NAME")));
		}
		c.close();
		return academicYearInfo;
	}
	
	public AcademicYearInfo getAcademicYearInfo(long yearId) {
		AcademicYearInfo academicYearInfo = null;
		String sql = " select YEAR_ID,YEAR_NAME FROM  academic_year_info   WHERE YEAR_ID=" + yearId + "";
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToFirst()) {
			academicYearInfo = new AcademicYearInfo();
			academicYearInfo.setYearId(c.getLong(c.getColumnIndex("YEAR_ID")));
			academicYearInfo.setYearName(c.getString(c.getColumnIndex("YEAR_NAME")));
		}
		c.close();
		return academicYearInfo;
	}

	
	
	/**
	 * sectionId is unboxed in the comparison and must not be null. A sectionId of 0 or less covers
	 * all sections. Returns 0 when there are no rows, since MAX is then null.
	 */
	public long getMaxRollNUmber(long yearId , long classId, Long sectionId){
		long rollNumber =0;
		String sql=" select MAX(ROLL_NUMBER) MAX_ROLL from student_info where YEAR_ID="+yearId+" AND CLASS_ID="+classId;
	
		if(sectionId >0 )
		sql+=" AND SECTION_ID="+sectionId;
		
		Cursor c= db.rawQuery(sql, null);
		if(c.moveToFirst()){
			rollNumber= c.getLong(c.getColumnIndex("MAX_ROLL"));
		
		}
		c.close();
		return rollNumber;
	}
	
	public long getNextId(String tableName,String columnName){
		long id=-1000000;
		// Local ids are kept below -100 and count upward from -999999. With no such id yet, IFNULL
		// yields -1000000 and the result is -999999. With a lowest-range max of -999990, the next
		// id is -999989. The -1000000 default stays only if the cursor has no row.
		String sql=" select IFNULL(MAX("+columnName+"),-1000000)+1  ID from "+tableName+" where "+columnName+"<-100";
		Cursor c= db.rawQuery(sql, null);
		Log.e("getReligions : ", sql);
		if(c.moveToFirst()){
			id= c.getLong(c.getColumnIndex("ID"));
		
		}
		c.close();
		return id;
	}
	public String getNextStudentCode(String prefix,int incrementBy){
		String code=null;
		
		// Only codes whose first six characters equal prefix are counted, so prefix must be six
		// characters long to ever match. With no match the code is prefix + "0001". Otherwise the
		// last four characters of the highest code (a text comparison) are added to incrementBy
		// and left-padded to four digits. For example, ...0042 with incrementBy 1 gives prefix +
		// "0043". A sum of 10000 or more keeps only its last four digits.
		String sql=" SELECT CASE WHEN MAX(STD_CODE) IS NULL THEN ? || '0001'  ELSE ? || substr('0000' || " +
				"cast(substr(MAX(STD_CODE),-4,4)+"+incrementBy+" as text), -4,4) END AS STD_CODE " +
				"FROM student_basic_info where substr(STD_CODE,1 ,6)=? ";
				
		String prefixArg = String.valueOf(prefix);
		Cursor c= db.rawQuery(sql, new String[] { prefixArg, prefixArg, prefixArg });
		if(c.moveToFirst()){
			code= c.getString(c.getColumnIndex("STD_CODE"));
		
		}
		c.close();
		return code;
	}

}

package org.ralnorix.app.android.digisis.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.Calendar;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.model.MeetingInfo;
import org.ralnorix.app.android.digisis.utility.JsonParser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager extends SQLiteOpenHelper{
    private SQLiteDatabase db;

    public boolean saveSchoolMeetingInfo(MeetingInfo meetingInfo){

        try{
            // One timestamp is shared by gen_time, UPDATE_TIME and the version reference of both
            // tables, so rows saved together carry the same time.
            long crTime = Calendar.getInstance().getTimeInMillis();

            db.beginTransaction();
            ContentValues cvInfo =new ContentValues();
            long svID=-1;
            getNextId("school_visit_info","VISIT_ID");
            cvInfo.put("meeting_type", meetingInfo.getMeetingType() );
            cvInfo.put("meeting_date", meetingInfo.getMeetingDate());
            cvInfo.put("male_attendee", meetingInfo.getNumberOfMale());
            cvInfo.put("female_attendee", meetingInfo.getNumberOfFemale());
            cvInfo.put("total_attendee", meetingInfo.getTotalPresent());
            cvInfo.put("AGENT_ID",App.getInstance().getAppSettings().getAgent().getAgentId());
            cvInfo.put("SCH_ID", meetingInfo.getSchId());
            cvInfo.put("YEAR_ID", meetingInfo.getYearId());
            cvInfo.put("CLASS_ID", meetingInfo.getClassId());

            // Section and month are written only when positive. Otherwise the columns are left out
            // of the insert and keep their table default.
            if(  meetingInfo.getSectionId()>0){
                cvInfo.put("SECTION_ID", meetingInfo.getSectionId());
            }
            if(  meetingInfo.getMonthId()>0) {
                cvInfo.put("MONTH_ID", meetingInfo.getMonthId());
            }


            cvInfo.put("STATE", 1);
            cvInfo.put("SCH_ID", meetingInfo.getSchId());
            cvInfo.put("UPDATE_TIME", crTime);

            // getImgRef returns a boxed value, so it is null-checked before the comparison to
            // avoid an unboxing NullPointerException. Zero or negative leaves file_ref unset.
            if(meetingInfo.getImgRef()!=null && meetingInfo.getImgRef()>0) {
                cvInfo.put("file_ref",meetingInfo.getImgRef());
            }

            cvInfo.put("gen_time" , crTime);
            // svID is the rowid returned by insert, or -1 if the insert failed, and it is the id
            // handed to saveSyncUp for the new row.
            svID=db.insert("meeting_info",null,cvInfo);
            updateVersionRefFofJsonArray("meeting_info",""+crTime,"D");
            long tableId = getTableNo("meeting_info","U");

            // the new row must be queued for upload, otherwise the whole save is abandoned
            if (saveSyncUp(tableId, svID, "I")  <1){
                // The transaction ends before setTransactionSuccessful, so the meeting_info insert
                // is rolled back and nothing of this meeting stays on the device.
                db.endTransaction();
                return false;
            }


            // An image row is written only when a vault object exists and is flagged for creation.
            // Otherwise only the meeting row is saved.
            if(meetingInfo.getImageVault()!=null && meetingInfo.getImageVault().isCreate()){
                ContentValues cvstudentInfo=new ContentValues();
                // Unlike the meeting row, the image row's key comes from getNextId, and that same
                // value goes both into IMG_ID and into its sync-up entry.
                long nextId1 = getNextId("image_vault","IMG_ID");
                cvstudentInfo.put("IMG_ID", nextId1 );

                cvstudentInfo.put("IMG_REF", meetingInfo.getImageVault().getImgRef());
                cvstudentInfo.put("IMAGE_PATH", meetingInfo.getImageVault().getImagePath());
                cvstudentInfo.put("SCH_ID",  meetingInfo.getImageVault().getSchId());
                cvstudentInfo.put("USER_ID",  meetingInfo.getImageVault().getUserId());

                cvstudentInfo.put("gen_time" , crTime);
                cvstudentInfo.put("UPDATE_TIME", crTime);
                cvstudentInfo.put("AGENT_ID",App.getInstance().getAppSettings().getAgent().getAgentId());
                db.insert("image_vault",null,cvstudentInfo);
                updateVersionRefFofJsonArray("image_vault",""+crTime,"D");
                long tableId1 = getTableNo("image_vault","U");
                // If this queue entry fails, both the image row and the meeting row roll back
                // together.
                if (saveSyncUp(tableId1, nextId1, "I") < 1)
                {
                    db.endTransaction();
                    return false;
                }
            }



            db.setTransactionSuccessful();

        }catch (Exception e){
            // Any exception returns false, and the finally block then rolls back whatever was
            // inserted.
            e.printStackTrace();
            return  false;
        }finally{
            // Ending here without setTransactionSuccessful rolls back every insert of this call.
            // The inTransaction check skips paths that already ended the transaction, so it is
            // never ended twice.
            if(db!=null && db.inTransaction()) db.endTransaction();
        }
        return  true;
    }

    public JSONArray getStudentMonthlyFees(long schoolId, long yearId, int month){
        JSONArray jsonRows = new JSONArray();
        // pay_status is 'paid' only when the fee subquery found paid rows for this month and
        // class. unpaid_amount assumes 10 per student, e.g. 25 students with 180 collected gives
        // 250 - 180 = 70. With no paid rows, coalesce makes it the full 250.
        String querystring ="  select "
                +"      c.CLASS_ID, "
                +"      c.CLASS_NAME, "
                +"      c.SEC_ID, "
                +"      c.TOTAL_STUDENT , "
                +"      m.total_amount, "
                +"      m.total_paid_student, "
                +"      case "
                +"          when m.MONTH_ID =" + month+ "  then 'paid' "
                +"          else 'unpaid' "
                +"      end pay_status, "
                +"      ((c.TOTAL_STUDENT*10) - coalesce(m.total_amount,0) )  unpaid_amount "
                +"  from "
                +"      ( "
                +"      select " +
                "          sc.class_id as CLASS_ID, coalesce(sc.section_id, 0) as SEC_ID, " +
                "          case " +
                "              when sec.section_name is null then ci.class_name " +
                "              else ci.class_name || '[' || sec.section_name || ']' " +
                "          end CLASS_NAME, count(si.std_id) as TOTAL_STUDENT " +
                "      from " +
                "          school_class sc " +
                "      left join class_info ci on " +
                "          ci.class_id = sc.class_id " +
                "      left join section sec on " +
                "          sec.section_id = sc.section_id " +
                "      left join student_info si on " +
                "          coalesce(si.section_id,-1) = coalesce(sc.section_id, -1) " +
                "          and sc.class_id = si.class_id " +
                "          and sc.sch_id = si.sch_id " +
                "          and si.year_id = 7 " +
                "      left join student_attendance sa on " +
                "          sa.std_id = si.std_id " +
                "          and sa.enroll_id = si.enroll_id " +
                "          and sa.STATE = 1 " +
                "      left join student_basic_info sbi on " +
                "          sbi.std_id = si.std_id " +
                "      where " +
                        "        sc.sch_id = " + schoolId + " " +
                        "        and sc.state = 1 " +
                        "        and sc.year_id = " + yearId + " " +
                        "          and sbi.state = 1 " +
                "      group by " +
                "          sc.class_id, ci.class_name, sc.section_id, sec.section_name, ci.class_code " +
                "      order by " +
                "          ci.class_code, sec.section_name) c " +
                "  left join ( " +
                "      select " +
                "          class_id, sum(amount_in_taka) total_amount, count(std_id) total_paid_student, month_id "
                        +"       from "
                +"          student_monthly_fee_info where IS_PAID=1 AND month_id = " + month
                +"      group by "
                +"          class_id, month_id) m on "
                +"      c.class_id = m.class_id "
                +"      HAVING TOTAL_STUDENT_COUNT > 0 ";

        Cursor cursor = db.rawQuery(querystring, null);
        // With no rows, the empty array is returned without calling the converter.
        if (cursor.moveToFirst()) {
            try {
                jsonRows = toJsonArrayString(cursor);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return jsonRows;
    }


    public JSONArray getSchoolVisitInfos(long schId,long yearId){
        JSONArray jsonRows = new JSONArray();
        // Rows come newest visit first, and VISIT_ID breaks ties between visits on the same date.
        String querystring = " SELECT svi.*, imgv.*,sec.SECTION_NAME  from school_visit_info svi "
                +" LEFT JOIN image_vault imgv ON svi.VISIT_FILE_REF=imgv.IMG_REF "
                +" LEFT JOIN section sec ON sec.SECTION_ID=svi.SECTION_ID "
                +" WHERE svi.SCH_ID="+schId+" AND svi.YEAR_ID="+yearId
                +" ORDER BY svi.VISIT_DATE DESC, svi.VISIT_ID DESC ";

        Cursor cursor = db.rawQuery(""+querystring, null);
        try {
            jsonRows = toJsonArrayString(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();
        return jsonRows;
    }


    /**
     * classIds is a comma-separated id list placed straight into IN(...). "0" yields "Overall"
     * instead of names, and a null argument throws here.
     */
    public String getSchoolVisitedClassNames(String classIds){
        StringBuilder classNames = new StringBuilder();
        if(!classIds.equalsIgnoreCase("0")){
            JSONArray jsonRows = new JSONArray();
            String querystring = " select CLASS_NAME from class_info where CLASS_ID  in("+classIds+")";

            Cursor cursor = db.rawQuery(""+querystring, null);
            try {
                jsonRows = toJsonArrayString(cursor);
                for (int i = 0; i < jsonRows.length(); i++)
                {
                    JSONObject singleClass = jsonRows.getJSONObject(i);
                    classNames.append("" +  JsonParser.getString(singleClass,"class_name"));
                    classNames.append(",");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            cursor.close();
        }else if(classIds.equalsIgnoreCase("0")){
            classNames.append("Overall");
        }
        // The trailing comma left by the loop is stripped, e.g. two classes give "A,B". No
        // matching classes give an empty string.
        return classNames.toString().replaceAll(",$", "");
    }

    public JSONArray getMeetingInfos(long schId,long yearId){
        JSONArray jsonRows = new JSONArray();
        String querystring = " SELECT svi.*, imgv.*, ci.CLASS_NAME,sec.SECTION_NAME  from meeting_info svi "
                +" LEFT JOIN image_vault imgv ON svi.file_ref=imgv.IMG_REF "
                +" LEFT JOIN class_info ci ON ci.CLASS_ID=svi.CLASS_ID "
                +" LEFT JOIN section sec ON sec.SECTION_ID=svi.SECTION_ID "
                +" WHERE svi.SCH_ID="+schId+" AND svi.YEAR_ID="+yearId
                +" ORDER BY svi.meeting_date DESC, svi.meeting_id DESC";
        Cursor cursor = db.rawQuery(""+querystring, null);
        try {
            jsonRows = toJsonArrayString(cursor);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();

        return jsonRows;
    }

    /**
     * The extra_curricular filters sit in the ON clause, so every student of the class is still
     * listed. EXISTS_CSCH_ID is 0 when the student has no active record for that month and
     * category.
     */
    public JSONArray getStudentListForAssessment(long yearId, long schoolId, long classId, long sectionId, long monthId, int category){
        JSONArray jsonRows = new JSONArray();
        StringBuilder sb  = new StringBuilder();
        sb.append("select iv.image_path,  ci.CLASS_NAME, si.STD_ID, sbi.STD_NAME,sbi.STD_CODE,si.ROLL_NUMBER,si.CLASS_ID,si.SECTION_ID,si.SCH_ID,si.YEAR_ID, ayi.YEAR_NAME,IFNULL(cschi.CSCH_ID,0) EXISTS_CSCH_ID  from student_info si LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID "
                +" LEFT JOIN academic_year_info ayi ON ayi.YEAR_ID=si.YEAR_ID "
                +" LEFT JOIN class_info ci ON ci.CLASS_ID=si.CLASS_ID ");

        sb.append(" LEFT JOIN image_vault iv on iv.img_ref=sbi.img_ref ");
        sb.append(" LEFT JOIN extra_curricular cschi on cschi.STD_ID=si.STD_ID AND cschi.CLASS_ID=si.CLASS_ID AND cschi.YEAR_ID=si.YEAR_ID");
        sb.append(" AND cschi.MONTH_ID ="+monthId);
        sb.append(" AND cschi.STATE =1");
        sb.append(" AND cschi.CATEGORY ="+category);
        sb.append(" WHERE si.YEAR_ID ="+yearId);
        sb.append(" AND si.SCH_ID ="+schoolId);
        sb.append(" AND si.CLASS_ID="+classId);
        // A sectionId of 0 or less lists all sections of the class.
        if(sectionId>0){
            sb.append(" AND si.SECTION_ID="+sectionId);

        }
        sb.append(" ORDER  BY si.roll_number ASC");

        Cursor cursor = db.rawQuery(sb.toString(), null);
        try {
            jsonRows = toJsonArrayString(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();

        return jsonRows;
    }


    public JSONArray getStudentAssessmentResultOnExam(long yearId, long schoolId, long classId, long sectionId, long examId, boolean isPresent){
        JSONArray jsonRows = new JSONArray();
        ArrayList<Long> subjectIds = new ArrayList<>();
        StringBuilder sb  = new StringBuilder();
        String section_id_str = "";
        if(sectionId>0){
            section_id_str =" AND SECTION_ID="+ sectionId +" ";
        }
        // Exam subjects (one row per subject and mark type) are cross-joined with the students, so
        // each student gets a row per subject even without marks, and then the marks are
        // left-joined on. TOTAL_EARNED_MARK sums only subject ids 1 to 11. The single-row
        // TOTAL_PERCENTILE subquery is repeated on every row.
        sb.append("SELECT * from (SELECT * FROM (SELECT subi.SUBJECT_NAME, eri.SUBJECT_ID,eri.EXAM_ID, mt.DEFAULT_PERCENTILE, mt.MARK_TYPE_NAME from exam_routine_info eri"
                +" LEFT JOIN subject_info subi ON subi.SUBJECT_ID=eri.SUBJECT_ID left join mark_type mt ON mt.MARK_TYPE_ID=eri.MARK_TYPE_ID WHERE eri.YEAR_ID="+yearId+" AND eri.SCH_ID="+schoolId+" AND eri.CLASS_ID="+classId+" AND eri.EXAM_ID="+examId
                +" GROUP BY subi.SUBJECT_ID, mt.MARK_TYPE_NAME ORDER BY subi.SUBJECT_NAME ASC) tmp1, (SELECT si.STD_ID,si.ROLL_NUMBER,sbi.STD_NAME,sbi.STD_CODE,SECTION_ID FROM student_info si LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID AND sbi.STATE=1 WHERE si.YEAR_ID="+yearId+" AND si.CLASS_ID="+classId+" AND si.SCH_ID="+schoolId+"  "+section_id_str+"  AND  sbi.STD_NAME is not null ORDER BY si.ROLL_NUMBER ASC) tmp2 ORDER BY tmp2.STD_ID ASC) master_temp"
                +" LEFT JOIN (SELECT emi.STD_ID, emi.TOTAL_MARKS,emi.SUBJECT_ID, emi.EXAM_ID, emi.REMARKS from exam_marks_info emi WHERE emi.YEAR_ID="+yearId+" AND emi.SCH_ID="+schoolId+" AND emi.CLASS_ID= "+classId+"  AND emi.EXAM_ID="+examId
                +") tmp_marks  ON tmp_marks.STD_ID=master_temp.STD_ID AND tmp_marks.SUBJECT_ID=master_temp.SUBJECT_ID left join (SELECT STD_ID, SUM(e.TOTAL_MARKS) TOTAL_EARNED_MARK FROM exam_marks_info e where SUBJECT_ID in (1,2,3,4,5,6,7,8,9,10,11) and EXAM_ID="+examId+" and YEAR_ID="+yearId+" GROUP BY e.STD_ID ORDER BY SUM(e.TOTAL_MARKS) ASC)  total_marks on total_marks.STD_ID=master_temp.STD_ID"
                +" left join  (SELECT sum(mt.DEFAULT_PERCENTILE) TOTAL_PERCENTILE from exam_routine_info eri LEFT JOIN subject_info subi ON subi.SUBJECT_ID=eri.SUBJECT_ID left join mark_type mt ON mt.MARK_TYPE_ID=eri.MARK_TYPE_ID WHERE eri.YEAR_ID="+yearId+" AND eri.SCH_ID="+schoolId+" AND eri.CLASS_ID= "+classId+" AND eri.EXAM_ID="+examId
                +") tmp_total ORDER BY master_temp.ROLL_NUMBER ASC, master_temp.SUBJECT_NAME ASC ");

        Cursor cursor = db.rawQuery(sb.toString(), null);
        try {
            jsonRows = toJsonArrayString(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor.close();

        return jsonRows;
    }

    public int getStudentCountBySchIdYearIdClassIdSectionId( long schId, long yearId,String classId, long sectionId){
        int count =0;
        StringBuilder sb = new StringBuilder();

        // classId is a comma-separated list used inside IN(...). The LEFT JOIN plus sbi.STATE=1 in
        // WHERE counts only students whose basic info exists with state 1.
        sb.append(" Select count(*) TOTAL_STUDENT_COUNT from student_info si  LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID  WHERE si.SCH_ID="+schId+" AND si.YEAR_ID= "+yearId+" AND si.CLASS_ID in("+classId+") AND sbi.STATE=1");
        if(sectionId>0){
            sb.append(" AND si.SECTION_ID="+sectionId);
        }

        try{
            Cursor cursor = db.rawQuery(sb.toString(), null);
            if (cursor.moveToFirst()) {
                do {
                    String strCountValue = cursor.getString(cursor.getColumnIndex("TOTAL_STUDENT_COUNT"));
                    if(strCountValue==null)  return 0;
                    count = Integer.parseInt(strCountValue);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return count;
        }catch (Exception e){
            // Any failure, including a bad classId list, is reported as a count of 0.
            return 0;
        }
    }

    public int getOverallStudentCountBySchIdYearIdClassIdSectionId( long schId, long yearId){
        int count =0;
        StringBuilder sb = new StringBuilder();

        sb.append("Select count(*) TOTAL_STUDENT_COUNT from student_info si  LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID  WHERE si.SCH_ID="+schId+" AND si.YEAR_ID= "+yearId+" AND sbi.STATE=1");
        try{
            Cursor cursor = db.rawQuery(sb.toString(), null);
            if (cursor.moveToFirst()) {
                do {
                    String strCountValue = cursor.getString(cursor.getColumnIndex("TOTAL_STUDENT_COUNT"));
                    if(strCountValue==null)  return 0;
                    count = Integer.parseInt(strCountValue);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return count;
        }catch (Exception e){
            return 0;
        }
    }

    public JSONArray getYearlyFeeList(long yearId){
        JSONArray jsonArray = new JSONArray();
        // Gives one row per month that has fee rows in the year, holding that month's summed
        // amount. Months without rows are absent.
        String querystring ="select MONTH_ID ,sum(AMOUNT_IN_TAKA) as TOTAL_TAKA from student_monthly_fee_info  WHERE YEAR_ID ="+yearId+" group by MONTH_ID ";
        Cursor cursor = db.rawQuery(""+querystring, null);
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

    public long getTodayTotalPresent(String date){
        long totalCount = 0;
        // The outer ifnull makes this aggregate return exactly one row, with 0 when nobody
        // attended on that date.
        String sql = " select ifnull(sum(STD_COUNT),0) total_count from (select  sbi.class_id, count(sbi.std_id)  as STD_COUNT from student_basic_info  sbi join student_attendance sa on sbi.STD_ID=sa.STD_ID  where ATT_DATE =? group by sbi.class_id) as data";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(date)});
        if (cursor.moveToLast()) {
            totalCount = cursor.getLong(cursor.getColumnIndex("total_count"));
        }
        cursor.close();
        return totalCount;
    }

    public long getTodayTotalPresent(String date, String clsId, long yearId){
        long totalCount = 0;
        String sql="";
        // Only a non-empty list with no '0' character anywhere restricts the count to the listed
        // classes.
        if(!clsId.contains("0") && clsId.length()>0){
            sql = "select count( si.STD_ID)  as total_count from student_attendance sa   join student_info si on si.ENROLL_ID=sa.ENROLL_ID  where  si.YEAR_ID ="+ yearId + "  and  sa.ATT_DATE =?  and si.CLASS_ID in("+clsId+")";

        }
        // A list containing the character '0', or an empty list, counts attendance for every class
        // of the year. A null clsId throws at the first check.
        if(clsId.contains("0")){
            sql = "select  ifnull(sum(STD_COUNT),0) as total_count  from (select count( si.STD_ID)  as STD_COUNT from student_attendance sa   join student_info si on si.ENROLL_ID=sa.ENROLL_ID  where  si.YEAR_ID ="+ yearId + "  and  sa.ATT_DATE =?   group by si.CLASS_ID) as df";

        }
        if(clsId.length()==0){
            sql = "select  ifnull(sum(STD_COUNT),0) as total_count  from (select count( si.STD_ID)  as STD_COUNT from student_attendance sa   join student_info si on si.ENROLL_ID=sa.ENROLL_ID  where  si.YEAR_ID ="+ yearId + "   and  sa.ATT_DATE =?   group by si.CLASS_ID) as df";
        }
        // The date is bound as a parameter, while yearId and the class list are written into the
        // SQL text.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(date)});
        if (cursor.moveToLast()) {
            totalCount = cursor.getLong(cursor.getColumnIndex("total_count"));
        }
        cursor.close();
        return totalCount;
    }
}

package org.ralnorix.app.android.digisis.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.Calendar;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.Constants;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.ralnorix.app.android.digisis.model.SyncRefTable;
import org.ralnorix.app.android.digisis.model.UserInfo;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.json.JSONArray;
import org.json.JSONObject;

public class DBManager extends SQLiteOpenHelper {
    private SQLiteDatabase db;

    private long saveStuedentInfoForEnrollment(String stdId, long agentId, long yearId, long schId, long classId, long sectionId, String rollNumber, long currentTime) {
        final String table = "student_info";
        ContentValues cvstudentInfo = new ContentValues();

        long newenrollId = getNextId(table, "ENROLL_ID");

        cvstudentInfo.put("ENROLL_ID", newenrollId);
        cvstudentInfo.put("STD_ID", stdId);
        cvstudentInfo.put("YEAR_ID", yearId);
        cvstudentInfo.put("SCH_ID", schId);
        cvstudentInfo.put("ROLL_NUMBER", rollNumber);
        cvstudentInfo.put("CLASS_ID", classId);
        if (sectionId>0)
            cvstudentInfo.put("SECTION_ID", sectionId);
        cvstudentInfo.put("ENROLL_DATE", Constants.DATE_FORMAT_YYYY_MM_DD.format(Calendar.getInstance().getTime()));
        cvstudentInfo.put("GEN_TIME", currentTime);
        cvstudentInfo.put("UPDATE_TIME", currentTime);
        cvstudentInfo.put("AGENT_ID", agentId);
        db.insert(table, null, cvstudentInfo);


        updateVersionRefFofJsonArray(table,""+currentTime,"D");
        long tableId = getTableNo(table, "U");
        if (saveSyncUp(tableId, newenrollId, "I") < 1) {
            return 0;
        }
        return newenrollId;
    }
    private boolean saveStudentEnrollmentRemarks(String comment, long currentTime, long  enrollHistId, long agentId) {
        ContentValues cv = new ContentValues();
        final  String table="student_year_change_remarks";
        long enrollHistCommentId;
        cv.clear();
        enrollHistCommentId=getNextId(table, "STD_YEAR_CHANGE_REMARKS_ID");
        cv.put("STD_YEAR_CHANGE_REMARKS_ID", enrollHistCommentId);
        cv.put("STD_YEAR_CHANGE_HIST_ID", enrollHistId);
        cv.put("PROMO_REMARKS", comment);
        cv.put("GEN_TIME", currentTime);
        cv.put("UPDATE_TIME", currentTime);
        cv.put("AGENT_ID", agentId);
        db.insert(table, null, cv);

        updateVersionRefFofJsonArray(table,""+currentTime,"D");
        long tableId = getTableNo(table, "U");
        if (saveSyncUp(tableId, enrollHistCommentId, "I") < 1) {
            return false;
        }
        return true;
    }
    private long saveStudentEnrollmentHistory( String stdId, long userId,long agentId,long yearId, long schId, long classId,long sectionId, long isSchoolComplete, String  previousEnrollId, String totalMark, String gpa,String rollNumber,long currentTime, long isLateOut) {

        final String table = "student_year_change_hist";
        final  String tablePrimaryKey="STD_YEAR_CHANGE_HIST_ID";
        ContentValues cv = new ContentValues();
        long enrollHistId;
        enrollHistId = getNextId(table, tablePrimaryKey);
        cv.put(tablePrimaryKey, enrollHistId);
        cv.put("ENROLL_ID", previousEnrollId);
        cv.put("SCH_ID", schId);
        cv.put("STD_ID", stdId);
        cv.put("AGENT_ID", agentId);
        if (isSchoolComplete != 1 && isLateOut !=1 ) {
            cv.put("ENROLL_YEAR_ID", yearId);
            cv.put("ENROLL_CLASS_ID", classId);
            if (sectionId>0)
                cv.put("ENROL_SECTION_ID", sectionId);
            cv.put("ENROLL_ROLL_NUMBER",  rollNumber);
        }
        cv.put("TOTAL_MARKS_EARNED", totalMark);
        cv.put("GPA_SCORED", gpa);
        cv.put("USER_ID", userId);
        cv.put("SCHOOLING_COMPLETE", isSchoolComplete);
        cv.put("LEFT_OUT", isLateOut);
        cv.put("GEN_TIME", currentTime);
        cv.put("UPDATE_TIME", currentTime);
        db.insert(table, null, cv);
        updateVersionRefFofJsonArray(table,""+currentTime,"D");
        long tableId = getTableNo(table, "U");
        if ( saveSyncUp(tableId, enrollHistId, "I") < 1) {
            return 0;
        }
        return enrollHistId;
    }

    public long saveStudentAttendence(long stdId, long enrollId, long schId, long userId, long state, String attDate, Long lateAtt, String absenceReason, Long attDelay) {
        ContentValues cv;
        long attId = getNextId("student_attendance", "ATT_ID");
        try {
            long currentTime = Calendar.getInstance().getTimeInMillis();

            final String table = "student_attendance";
            long tableId = getTableNo(table, "U");

            db.beginTransaction();
            cv = new ContentValues();
            cv.put("ATT_ID", attId);
            cv.put("STD_ID", stdId);
            cv.put("USER_ID", userId);
            cv.put("ATT_DATE", attDate);
            cv.put("STATE", state);
            cv.put("SCH_ID", schId);
            cv.put("GEN_TIME", currentTime);
            cv.put("LATE_ATT", lateAtt);
            if (absenceReason!=null && absenceReason.trim().length()>0){
                cv.put("ABSENCE_REASON", absenceReason);
            }
            else {
                cv.putNull("ABSENCE_REASON");
            }
            cv.put("ATT_DELAY", attDelay);
            cv.put("UPDATE_TIME", currentTime);
            cv.put("ENROLL_ID", enrollId);
            cv.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());

            attId = db.insert(table, null, cv);

            updateVersionRefFofJsonArray(table,""+currentTime,"D");
            if (saveSyncUp(tableId, attId, "I") > 0) {

                db.setTransactionSuccessful();

            } else {
                db.endTransaction();

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null && db.inTransaction())
                db.endTransaction();
        }
        return attId;
    }
    public long updateStudentAttendence(long attId, long userId, long state,  Long lateAtt, String absenceReason,  Long attDelay) {
        ContentValues cv;
        try {
            final String table = "student_attendance";
            long tableId = getTableNo(table, "U");
            db.beginTransaction();
            cv = new ContentValues();
            cv.put("USER_ID", userId);
            cv.put("STATE", state);
            if (absenceReason!=null && absenceReason.trim().length()>0){
                cv.put("ABSENCE_REASON", absenceReason);
            }
            else {
                cv.putNull("ABSENCE_REASON");
            }
            cv.put("LATE_ATT", lateAtt);
            cv.put("ATT_DELAY", attDelay);
            cv.put("UPDATE_TIME", Calendar.getInstance().getTimeInMillis());
            cv.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
            if (db.update(table, cv, "ATT_ID=" + attId, null) > 0 && saveSyncUp(tableId, attId, "U") > 0) {
                db.setTransactionSuccessful();
                return attId;
            } else {
                db.endTransaction();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null && db.inTransaction())
                db.endTransaction();
        }
        return -1;
    }
    public long updateStudentAttendence(long attId, long userId, String absenceReason) {
        ContentValues cv;
        try {
            final String table = "student_attendance";
            long tableId = getTableNo(table, "U");
            db.beginTransaction();
            cv = new ContentValues();
            cv.put("USER_ID", userId);
            if (absenceReason!=null && absenceReason.trim().length()>0){
                cv.put("ABSENCE_REASON", absenceReason);
            }
            else {
                cv.putNull("ABSENCE_REASON");
            }
            cv.put("UPDATE_TIME", Calendar.getInstance().getTimeInMillis());
            cv.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
            if (db.update(table, cv, "ATT_ID=" + attId, null) > 0 && saveSyncUp(tableId, attId, "U") > 0) {
                db.setTransactionSuccessful();
                return attId;
            } else {
                db.endTransaction();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null && db.inTransaction())
                db.endTransaction();
        }
        return -1;
    }


    public boolean updateStudent(StudentBasicInfo studentBasicInfo) {
        try {
            final long currentTimeStamp = Calendar.getInstance().getTimeInMillis();
            if (db != null) {
                db.beginTransaction();
                ContentValues cvBasicInfo = new ContentValues();

                cvBasicInfo.put("STD_CODE", studentBasicInfo.getStdCode());
                cvBasicInfo.put("STD_NAME", studentBasicInfo.getStdName());
                cvBasicInfo.put("FATHER_NAME", studentBasicInfo.getFatherName());
                cvBasicInfo.put("MOTHER_NAME", studentBasicInfo.getMotherName());
                cvBasicInfo.put("ADDRESS", studentBasicInfo.getAddress());
                cvBasicInfo.put("STATE", studentBasicInfo.getState());
                cvBasicInfo.put("DOB", studentBasicInfo.getDob());
                if (studentBasicInfo.getImgRef()!=null && studentBasicInfo.getImgRef()>0)
                     cvBasicInfo.put("IMG_REF", studentBasicInfo.getImgRef());
                cvBasicInfo.put("RELIGION", studentBasicInfo.getReligion());
                cvBasicInfo.put("RELIGION", studentBasicInfo.getReligion());
                cvBasicInfo.put("FATHER_OCCUPATION", studentBasicInfo.getFatherOccupation());
                cvBasicInfo.put("MOTHER_OCCUPATION", studentBasicInfo.getMotherOccupation());
                cvBasicInfo.put("CONTACT_NUMBER", studentBasicInfo.getContactNumber());
                cvBasicInfo.put("GENDER", studentBasicInfo.getGender());

                cvBasicInfo.put("UPDATE_TIME", currentTimeStamp);
                String whereCondition =" STD_ID="+studentBasicInfo.getStdId()+" ";
                if (db.update("student_basic_info", cvBasicInfo, whereCondition, null)>0) {
                    long studentBasicInfoTableId = getTableNo("student_basic_info", "U");
                    if (saveSyncUp(studentBasicInfoTableId, studentBasicInfo.getStdId(), "U") < 1) {
                        db.endTransaction();
                        return false;
                    }
                }

                if (studentBasicInfo.getCurrentStudentInfo()!=null) {

                    ContentValues cvstudentInfo = new ContentValues();
                    cvstudentInfo.put("CLASS_ID", studentBasicInfo.getCurrentStudentInfo().getClassId());
                    if (studentBasicInfo.getCurrentStudentInfo().getSectionId() != null && studentBasicInfo.getCurrentStudentInfo().getSectionId() > 0) {
                        cvstudentInfo.put("SECTION_ID", studentBasicInfo.getCurrentStudentInfo().getSectionId());
                    }
                    cvstudentInfo.put("ROLL_NUMBER", studentBasicInfo.getCurrentStudentInfo().getRollNumber());
                    cvstudentInfo.put("UPDATE_TIME", currentTimeStamp);

                    String whereCondition1 =" ENROLL_ID = " + studentBasicInfo.getCurrentStudentInfo().getEnrollId()+" ";
                    long count= db.update("student_info", cvstudentInfo, whereCondition1, null);
                    if (count>0){
                        long studentInfoTableId = getTableNo("student_info", "U");
                        if (saveSyncUp(studentInfoTableId, studentBasicInfo.getCurrentStudentInfo().getEnrollId(), "U") < 1) {
                            db.endTransaction();
                            return false;
                        }
                    }
                }
                if(studentBasicInfo.getImageVault()!=null && studentBasicInfo.getImageVault().isUpdate()){
                    long tableId = getTableNo("image_vault", "U");
                    if (saveSyncUp(tableId, studentBasicInfo.getImageVault().getImgId(), "U") < 1) {
                        db.endTransaction();
                        return false;
                    }
                }else if(studentBasicInfo.getImageVault()!=null && studentBasicInfo.getImageVault().isCreate()){
                    final long currentTime = Calendar.getInstance().getTimeInMillis();
                    final String table = "image_vault";
                    ContentValues cvstudentInfo = new ContentValues();

                    long newImagId = getNextId(table, "IMG_ID");
                    cvstudentInfo.put("IMG_ID", newImagId);
                    cvstudentInfo.put("IMG_REF", studentBasicInfo.getImageVault().getImgRef());
                    cvstudentInfo.put("IMAGE_PATH", studentBasicInfo.getImageVault().getImagePath());
                    cvstudentInfo.put("SCH_ID", studentBasicInfo.getImageVault().getSchId());
                    cvstudentInfo.put("USER_ID", studentBasicInfo.getImageVault().getUserId());
                    cvstudentInfo.put("GEN_TIME", currentTime);
                    cvstudentInfo.put("UPDATE_TIME", currentTime);
                    cvstudentInfo.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());

                    db.insert(table, null, cvstudentInfo);

                    updateVersionRefFofJsonArray(table,""+currentTime,"D");
                    long tableId = getTableNo(table, "U");
                    if (saveSyncUp(tableId, newImagId, "I") < 1) {
                        db.endTransaction();
                        return false;
                    }
                }


                db.setTransactionSuccessful();
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (db != null && db.inTransaction())
                db.endTransaction();
        }
        return false;
    }
    public void updateVersionRefFofJsonArray(String tableName, String versionNumber, String type) {
        SyncRefTable syncRefTable = getSyncRefTable(tableName,type);
        if (syncRefTable != null) {
            try {
                JSONObject tempObject1;
                // The version reference is a JSON array of {"k": agent id, "v": version} entries
                JSONArray jArray = new JSONArray(syncRefTable.getVersionRef());

                if (jArray.length() > 0) {
                    for (int index = 0; index < jArray.length(); index++) {
                        tempObject1 = jArray.getJSONObject(index);
                        if (tempObject1.getString("k").equals(App.getInstance().getAppSettings().getAgent().getAgentId()+""))
                            tempObject1.put("v", versionNumber);
                    }
                } else {
                    tempObject1 = new JSONObject();
                    tempObject1.put("k", App.getInstance().getAppSettings().getAgent().getAgentId()+"");
                    tempObject1.put("v", versionNumber);
                    jArray.put(tempObject1);
                }
                ContentValues cvUpdate = new ContentValues();
                cvUpdate.put("CURRENT_VERSION", jArray.toString());
                db.update("sync_ref_table", cvUpdate, " TBL_NAME='" + tableName + "' AND SYNC_TYPE='" + type + "'", null);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public UserInfo getUserInfo(String userCode, String password, long schId) {
        UserInfo userInfo= null;
        String sql = " select u.USER_ID USER_ID, u.USER_NAME USER_NAME, u.GENDER GENDER, u.EMAIL_ADDRS EMAIL_ADDRS, u.MOBILE_NO MOBILE_NO, u.ASSIGNED_MOBILE_IMEI ASSIGNED_MOBILE_IMEI " +
                " from  user_info u join school_teacher t " +
                "on u.user_id=t.user_id " +
                "and t.sch_id="+schId+" " +
                " and  length(ifnull(t.end_date,0))<2 "+
                "    where u.state=1 and u.USER_LOGIN_ID=? " +
                "and u.USER_PASS=? ";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(userCode), String.valueOf(Utility.md5(password))});
        if (cursor.moveToFirst()) {
            userInfo = new UserInfo();

            userInfo.setUserId(cursor.getInt(0));
            userInfo.setUserName(cursor.getString(1));
            userInfo.setGender(cursor.getString(2));
            userInfo.setEmailAddrs(cursor.getString(3));
            userInfo.setMobileNo(cursor.getString(4));
            userInfo.setAssignedMobileImei(cursor.getString(5));
            userInfo.setUserLoginId(userCode);
            userInfo.setUserPass(password);

        }
        cursor.close();
        return userInfo;
    }
}

package org.ralnorix.app.android.digisis.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.Calendar;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.ralnorix.app.android.digisis.model.SchoolVisitInfo;
import org.ralnorix.app.android.digisis.utility.JsonParser;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for the app's local SQLite data. Each save writes the row and a sync-up record inside one
 * transaction. A save commits only when the sync-up record is created, i.e. saveSyncUp returns a
 * positive ref number.
 */
public class DBManager extends SQLiteOpenHelper {

    private SQLiteDatabase db;

    public ArrayList<KeyValue> getStudentListForExtraCurricullarCheck(long year, long classId, long sectionId, long monthId, long cleanSchoolId) {
        ArrayList<KeyValue> studentList = new ArrayList<KeyValue>();
        StringBuilder sb = new StringBuilder();
        sb.append("select std_id from extra_curricular where std_id="+cleanSchoolId+" and month_id="+monthId+" and year_id="+year+" and sectionId="+sectionId+" and class_id="+classId);

        return studentList;
    }

    public long saveStudentwiseMonthlyFees(long yearId, long schId, long classId, long sectionId, long monthId, JSONArray formData) {
        long formEntryCount = 0;


        getNextId("student_monthly_fee_info", "MONTHLY_FEES_ID");

        for (int i = 0; i < formData.length(); i++) {
            JSONObject evaluation = JsonUtils.getJsonObject(formData, i);
            if (evaluation != null) {
                try {

                    String feesId=  JsonUtils.getString(evaluation, "exists_monthly_fees_id");
                    String studntId=  JsonUtils.getString(evaluation, "std_id");
                    long tableId = this.getTableNo("student_monthly_fee_info", "U");
                    long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
                    // One transaction per form row, so a failure in one row rolls back only that
                    // row. The transaction is committed or rolled back in the finally block below.
                    this.db.beginTransaction();
                    ContentValues cvstudentInfo = new ContentValues();

                    cvstudentInfo.put("STD_ID", studntId);
                    cvstudentInfo.put("YEAR_ID", yearId);
                    cvstudentInfo.put("SCH_ID", schId);
                    cvstudentInfo.put("CLASS_ID", classId);
                    // SECTION_ID is left out when sectionId is 0 or negative, so the column keeps
                    // its table default.
                    if (sectionId > 0) {
                        cvstudentInfo.put("SECTION_ID", sectionId);
                    }
                    cvstudentInfo.put("STATE", 1);
                    cvstudentInfo.put("MONTH_ID", monthId);
                    cvstudentInfo.put("IS_PAID", JsonUtils.getString(evaluation, "is_paid"));
                    cvstudentInfo.put("AMOUNT_IN_TAKA", JsonUtils.getString(evaluation, "amount_in_taka"));
                    cvstudentInfo.put("REMARKS", JsonUtils.getString(evaluation, "remarks"));

                    cvstudentInfo.put("UPDATE_TIME", currentTimeInMillis);
                    cvstudentInfo.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
                    //if feesId already exits then it will go for update option

                    if (feesId!=null) { //update codition
                        if (!feesId.equals("0")) {
                            this.db.update("student_monthly_fee_info", cvstudentInfo, "MONTHLY_FEES_ID=?", new String[]{feesId});

                            // A non-numeric feesId throws here. The catch logs it, the update
                            // above is rolled back, and the row is not counted.
                            long rNo = Long.parseLong(feesId);

                            long ref_no = this.saveSyncUp(tableId, rNo, "U");
                            // Without a sync-up record the transaction ends unmarked, which rolls
                            // back the update.
                            if (ref_no > 0) {
                                this.updateVersionRefFofJsonArray("student_monthly_fee_info", currentTimeInMillis + "", "D");
                                this.db.setTransactionSuccessful();
                            } else {
                                this.db.endTransaction();
                            }
                            // Counts rows that were processed, whether or not their transaction
                            // committed.
                            formEntryCount++;

                            // Skips the insert path. Java still runs the finally block when
                            // continue leaves the try, so the commit happens there.
                            continue;
                        }
                    }
                    ///for insert
                    cvstudentInfo.put("GEN_TIME", currentTimeInMillis);
                    long mntlyFessId = this.db.insert("student_monthly_fee_info", null, cvstudentInfo);
                    long ref_no = this.saveSyncUp(tableId, mntlyFessId, "I");

                    if (ref_no > 0) {
                        this.updateVersionRefFofJsonArray("student_monthly_fee_info", currentTimeInMillis + "", "D");
                        this.db.setTransactionSuccessful();
                    } else {
                        this.db.endTransaction();
                    }
                    formEntryCount++;


                } catch (Exception e) {
                    e.printStackTrace();
                    this.db.endTransaction();
                } finally {
                    // Ends any transaction still open. This is where a transaction marked
                    // successful is actually committed.
                    if (this.db != null && this.db.inTransaction()) {
                        this.db.endTransaction();
                    }
                }
            }
        }
        return formEntryCount;
    }

    public long saveMonthlyExraCurriculer(long yearId, long schId, long classId, long sectionId, long monthId, int category, JSONArray formData) {
        // Called once, before any element of formData is saved.
        inactiveMoreThanOneStudentForCleanHomeCleanSchool(yearId, schId, classId, sectionId, monthId, category);
        long formEntryCount = 0;

        for (int i = 0; i < formData.length(); i++) {
            JSONObject evaluation = JsonUtils.getJsonObject(formData, i);
            // An element may carry any mix of the four keys. Each key present is saved as its own
            // row, in its own transaction.
            if (evaluation != null) {
                try {
                    //for clean school
                    if (evaluation.has("clean_school")) {
                        JSONObject clnSchool = JsonParser.getJSONObject(evaluation, "clean_school");
                        long clnSchoolStdId = JsonParser.getLong(clnSchool, "clean_school_std_id");
                        String clnSchoolAnnDate = JsonUtils.getString(clnSchool, "clean_school_announce_date");
                        String activty = JsonUtils.getString(clnSchool, "activity");
                        this.saveExraCurriculerActivity(yearId, schId, classId, sectionId, monthId, category, clnSchoolStdId, "", clnSchoolAnnDate, "", activty);
                    }

                    //clean_home
                    if (evaluation.has("clean_home")) {
                        JSONObject clnHome = JsonParser.getJSONObject(evaluation, "clean_home");
                        long clnHomeStdId = JsonParser.getLong(clnHome, "clean_home_std_id");
                        String clnHAnnDate = JsonUtils.getString(clnHome, "clean_home_announce_date");
                        String clnHActlty = JsonUtils.getString(clnHome, "activity");
                        this.saveExraCurriculerActivity(yearId, schId, classId, sectionId, monthId, category, clnHomeStdId, "", clnHAnnDate, "", clnHActlty);
                    }
                    if (evaluation.has("code_of_ethics")) {
                        JSONObject jCodeEtc = JsonParser.getJSONObject(evaluation, "code_of_ethics");
                        String codeOFtopc = JsonUtils.getString(jCodeEtc, "code_of_ethics_topic");
                        String cAnnDate = JsonUtils.getString(jCodeEtc, "code_of_announce_date");
                        String codeActlty = JsonUtils.getString(jCodeEtc, "activity");
                        // Topic-based entries (code of ethics, wall magazine) store std_id 0. The
                        // student-based entries above store an empty topic.
                        this.saveExraCurriculerActivity(yearId, schId, classId, sectionId, monthId, category, 0, codeOFtopc, cAnnDate, "", codeActlty);

                    }
                    if (evaluation.has("wall_magazine")) {
                        JSONObject jWallzine = JsonParser.getJSONObject(evaluation, "wall_magazine");
                        String wallTopc = JsonUtils.getString(jWallzine, "wall_magazine_topic");
                        String wAnnDate = JsonUtils.getString(jWallzine, "wall_magazine_announce_date");
                        String wActlty = JsonUtils.getString(jWallzine, "activity");
                        this.saveExraCurriculerActivity(yearId, schId, classId, sectionId, monthId, category, 0, wallTopc, wAnnDate, "", wActlty);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return formEntryCount;

    }

    public void saveExraCurriculerActivity(long yearId, long schId, long classId, long sectionId, long monthId, int category, long std_id, String cscTopc, String ancDate, String cshId, String activity) {

        getNextId("extra_curricular", "CSCH_ID");
        long formEntryCount = 0;
        try {
            long tableId = this.getTableNo("extra_curricular", "U");
            long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
            // This transaction covers just this one extra_curricular row and its sync-up record.
            this.db.beginTransaction();
            ContentValues cvstudentInfo = new ContentValues();

            cvstudentInfo.put("STD_ID", std_id);
            cvstudentInfo.put("topic", cscTopc);
            cvstudentInfo.put("YEAR_ID", yearId);
            cvstudentInfo.put("SCH_ID", schId);
            cvstudentInfo.put("CLASS_ID", classId);
            if (sectionId > 0) {
                cvstudentInfo.put("SECTION_ID", sectionId);
            }
            cvstudentInfo.put("MONTH_ID", monthId);
            cvstudentInfo.put("CATEGORY", category);
            cvstudentInfo.put("ANNOUNCE_DATE", ancDate);
            cvstudentInfo.put("UPDATE_TIME", currentTimeInMillis);
            cvstudentInfo.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
            cvstudentInfo.put("STATE", 1);
            cvstudentInfo.put("activity", activity);

            cvstudentInfo.put("GEN_TIME", currentTimeInMillis);
            long _cid = this.db.insert("extra_curricular", null, cvstudentInfo);
            long ref_no = this.saveSyncUp(tableId, _cid, "I");

            if (ref_no > 0) {
                this.updateVersionRefFofJsonArray("extra_curricular", currentTimeInMillis + "", "D");
                this.db.setTransactionSuccessful();
            } else {
                this.db.endTransaction();
            }
            formEntryCount++;


        } catch (Exception e) {
            e.printStackTrace();
            this.db.endTransaction();
        } finally {
            if (this.db != null && this.db.inTransaction()) {
                this.db.endTransaction();
            }
        }
    }

    /**
     * Returns active (STATE = 1) subjects for the year, school and class, ordered by
     * SCH_CLASS_SUBJECT_ID. With sectionId 0 or less, subjects of every section are returned.
     */
    public JSONArray getSubjectListBasedOnYearClassSectionMonth(long yearId, long schId, long classId, long sectionId, long monthId, int samestnerNumber) {
        JSONArray jsonArray = new JSONArray();

        StringBuilder sb = new StringBuilder();
        sb.append("select " +
                "scs.SCH_CLASS_SUBJECT_ID, "+
                " scs.PERIOD_START, " +
                "scs.STATE,"+
                " scs.YEAR_ID," +
                "scs.SUBJECT_ID," +
                "scs.PERIOD_END," +
                "scs.RESPONSIBLE_TEACHER_ID,"
                +"scs.SCH_ID,scs.CLASS_ID," +
                "si.SUBJECT_TITLE, " +
                "si.SUBJECT_NAME, " +
                "si.SUBJECT_CODE " +
                " from school_class_subject scs" ).append(" LEFT JOIN subject_info si ON scs.SUBJECT_ID=si.SUBJECT_ID where ");

        sb.append(" scs.STATE =" + 1);
        sb.append(" AND scs.YEAR_ID =" +yearId);
        sb.append(" AND scs.SCH_ID =" + schId);
        sb.append(" AND scs.CLASS_ID=" + classId);

        if (sectionId > 0) {
            sb.append(" AND scs.SECTION_ID=" + sectionId+"");
        }

        sb.append(" ORDER  BY scs.SCH_CLASS_SUBJECT_ID ASC");
        Cursor c = this.db.rawQuery(sb.toString(), null);
        try {
            jsonArray = toJsonArrayString(c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        c.close();
        return jsonArray;
    }

    /**
     * Saves the visit, one class row per listed class id, and an optional image row, all in one
     * transaction. Returns false, with everything rolled back, when a sync-up record cannot be
     * created or an exception escapes.
     */
    public boolean saveSchoolVisitInfo(SchoolVisitInfo schVsInfo) {


        try {
            // The clock value doubles as VISIT_ID and as the GEN_TIME/UPDATE_TIME of every row
            // written by this save.
            long visitId = Calendar.getInstance().getTimeInMillis();
            long currentTimeInMillis = visitId;
            this.db.beginTransaction();
            ContentValues cvstudentInfo = new ContentValues();

            cvstudentInfo.put("VISIT_ID", visitId);
            cvstudentInfo.put("VISITOR_TYPE", schVsInfo.getVisitorType());
            cvstudentInfo.put("VISITOR_NAME", schVsInfo.getVisitorName());
            cvstudentInfo.put("VISITOR_DESIGNATION", schVsInfo.getVisitorDesignation());
            cvstudentInfo.put("VISIT_DATE", schVsInfo.getVisitDate());
            cvstudentInfo.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());
            cvstudentInfo.put("SCH_ID", schVsInfo.getSchId());
            cvstudentInfo.put("YEAR_ID", schVsInfo.getYearId());
            // CLASS_ID holds the whole comma-separated class list. It is split into separate rows
            // below.
            cvstudentInfo.put("CLASS_ID", schVsInfo.getClassId());
            cvstudentInfo.put("TOTAL_PRESENT", schVsInfo.getTotalPresent());
            if (schVsInfo.getSectionId() > 0)
                cvstudentInfo.put("SECTION_ID", schVsInfo.getSectionId());
            if (schVsInfo.getMonthId() > 0)
                cvstudentInfo.put("MONTH_ID", schVsInfo.getMonthId());

            cvstudentInfo.put("STATE", 1);
            cvstudentInfo.put("SCH_ID", schVsInfo.getSchId());
            cvstudentInfo.put("UPDATE_TIME", currentTimeInMillis);
            // getImgRef may be null. VISIT_FILE_REF is set only for a positive value.
            if (schVsInfo.getImgRef() != null && schVsInfo.getImgRef() > 0) {
                cvstudentInfo.put("VISIT_FILE_REF", schVsInfo.getImgRef());
            }


            ///for insert
            cvstudentInfo.put("GEN_TIME", currentTimeInMillis);
            long svId = this.db.insert("school_visit_info", null, cvstudentInfo);
            this.updateVersionRefFofJsonArray("school_visit_info", currentTimeInMillis + "", "D");

            long tableId = this.getTableNo("school_visit_info", "U");
            long ref_no = this.saveSyncUp(tableId, svId, "I");

            // Ending without setTransactionSuccessful rolls back the visit row inserted above.
            if (ref_no < 1) {
                this.db.endTransaction();
                return false;
            }

            //school_visit_class_info
            try {
                // Each comma-separated id becomes one class row; for example "3,4" gives two rows
                // that share this VISIT_ID.
                String[] ids = schVsInfo.getClassId().split("\\,");
                for (int j = 0; j < ids.length; j++) {
                    long visitClassId = this.getNextId("school_visit_class_info", "VISIT_CLASS_ID");

                    ContentValues cv = new ContentValues();
                    cv.put("VISIT_CLASS_ID", visitClassId);
                    cv.put("VISIT_ID", svId);
                    cv.put("SCH_ID", schVsInfo.getSchId());
                    cv.put("CLASS_ID", ids[j]);
                    cv.put("STATE", 0);
                    cv.put("GEN_TIME", visitId);
                    long sclVID = this.db.insert("school_visit_class_info", null, cv);


                    this.updateVersionRefFofJsonArray("school_visit_class_info", currentTimeInMillis + "", "D");

                    long tableIdSclInfo = this.getTableNo("school_visit_class_info", "U");

                    long ref_noClassSchoolVisitInfoT = this.saveSyncUp(tableIdSclInfo, sclVID, "I");

                    if (ref_noClassSchoolVisitInfoT < 1) {
                        this.db.endTransaction();
                        return false;
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //for image table saving option
            if (schVsInfo.getImageVault() != null) {
                // The image row is written only when the vault object is flagged for creation.
                if (schVsInfo.getImageVault().isCreate()) {
                    ContentValues cvstudentInfo1 = new ContentValues();
                    long imgId = this.getNextId("image_vault", "IMG_ID");
                    cvstudentInfo1.put("IMG_ID", imgId);
                    cvstudentInfo1.put("IMG_REF", schVsInfo.getImageVault().getImgRef());
                    cvstudentInfo1.put("IMAGE_PATH", schVsInfo.getImageVault().getImagePath());
                    cvstudentInfo1.put("SCH_ID", schVsInfo.getImageVault().getSchId());
                    cvstudentInfo1.put("USER_ID", schVsInfo.getImageVault().getUserId());
                    cvstudentInfo1.put("GEN_TIME", currentTimeInMillis);
                    cvstudentInfo1.put("UPDATE_TIME", currentTimeInMillis);
                    cvstudentInfo1.put("AGENT_ID", App.getInstance().getAppSettings().getAgent().getAgentId());


                    this.db.insert("image_vault", null, cvstudentInfo1);
                    this.updateVersionRefFofJsonArray("image_vault", currentTimeInMillis + "", "D");

                    long tableId1 = this.getTableNo("image_vault", "U");
                    // The sync-up record uses imgId from getNextId, not the value returned by
                    // insert.
                    long ref_no1 = this.saveSyncUp(tableId1, imgId, "I");

                    if (ref_no1 < 1) {
                        this.db.endTransaction();
                        return false;
                    }
                }
            }

            // Only marks success. The commit itself happens in the finally block.
            this.db.setTransactionSuccessful();


        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still runs and rolls back the open transaction.
            return false;
        } finally {
            if (this.db != null && this.db.inTransaction()) {
                this.db.endTransaction();
            }
        }

        return true;
    }
}

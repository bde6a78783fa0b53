package org.ralnorix.app.android.digisis.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.Iterator;
import org.ralnorix.app.android.digisis.model.Agent;
import org.ralnorix.app.android.digisis.model.ClassInfo;
import org.ralnorix.app.android.digisis.model.ImageVault;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.model.SchoolClass;
import org.ralnorix.app.android.digisis.model.StudentBasicInfo;
import org.ralnorix.app.android.digisis.model.StudentInfo;
import org.ralnorix.app.android.digisis.model.SystemFeature;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read helpers that map rows to model objects. Every method closes its cursor before returning.
 */
public class DBManager extends SQLiteOpenHelper {

    /**
     * Every query method reads through this handle, so it must be open before any of them is
     * called.
     */
    private SQLiteDatabase db;

    /**
     * Returns null when the user has no active feature under the sub-menu. When several match,
     * only the first row is used.
     */
    public SystemFeature getSystemFeature(long userId, long subMenuId) {
        SystemFeature systemFeature = null;
        String sql = "select sf.FEATURE_ID,sf.FEATURE_NAME,sf.FEATURE_DESC,sf.ACTION_NAME, " +
                " sf.CONTROLLER_NAME from system_feature sf " +
                " join user_feature uf " +
                " on sf.FEATURE_ID=uf.FEATURE_ID " +
                " join system_submenu_feature ssf " +
                " on ssf.FEATURE_ID=sf.FEATURE_ID " +
                " where uf.USER_ID=" + userId + " and ssf.SUB_MENU_ID=" + subMenuId + " and sf.STATE=1";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            systemFeature = new SystemFeature();
            systemFeature.setFeatureId(cursor.getInt(cursor.getColumnIndex("FEATURE_ID")));
            systemFeature.setFeatureName(cursor.getString(cursor.getColumnIndex("FEATURE_NAME")));
            systemFeature.setFeatureDesc(cursor.getString(cursor.getColumnIndex("FEATURE_DESC")));
            systemFeature.setControllerName(cursor.getString(cursor.getColumnIndex("CONTROLLER_NAME")));
            systemFeature.setActionName(cursor.getString(cursor.getColumnIndex("ACTION_NAME")));
        }
        cursor.close();
        return systemFeature;
    }

    /**
     * Copies every key of the object. A key whose value fails to read or has an unsupported type
     * is left out, not reported.
     */
    private ContentValues makeContentValuesFromJsonObjectAAA(JSONObject jsonObject) {
        Iterator<String> keys = jsonObject.keys();
        ContentValues contentValues = new ContentValues();
        Object valuObject;
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                valuObject = jsonObject.get(key);
                addtoContentValue(jsonObject, contentValues, key, valuObject);
            } catch (Exception e) {
            }
        }
        return contentValues;
    }

    /**
     * Only the listed columns are copied. For each column, the lower-case JSON key is tried before
     * the upper-case one, and the stored key keeps the casing found. Mixed-case JSON keys are
     * never matched, and a column that is absent or fails to read is left out.
     */
    private ContentValues makeContentValuesFromJsonObject(JSONObject jsonObject, ArrayList<String> columns) {
        ContentValues contentValues = new ContentValues();
        Object valuObject;
        for (String key : columns) {
            try {
                if (jsonObject.has(key.toLowerCase())) {
                    key = key.toLowerCase();
                    valuObject = jsonObject.get(key);
                    addtoContentValue(jsonObject, contentValues, key, valuObject);

                } else if (jsonObject.has(key.toUpperCase())) {
                    key = key.toUpperCase();
                    valuObject = jsonObject.get(key);
                    addtoContentValue(jsonObject, contentValues, key, valuObject);
                }
            } catch (Exception e) {
            }
        }
        return contentValues;
    }

    /**
     * Whole numbers are stored as long and fractions as double. JSONObject.NULL, nested objects
     * and arrays match no branch and are not added.
     */
    private void addtoContentValue(JSONObject jsonObject, ContentValues contentValues, String key, Object valuObject) throws JSONException {
        if (valuObject instanceof Long || valuObject instanceof Integer || valuObject instanceof Short) {
            contentValues.put(key, jsonObject.getLong(key));
        } else if (valuObject instanceof Double || valuObject instanceof Float) {
            contentValues.put(key, jsonObject.getDouble(key));
        } else if (valuObject instanceof String) {
            contentValues.put(key, jsonObject.getString(key));
        } else if (valuObject instanceof Boolean) {
            contentValues.put(key, jsonObject.getBoolean(key));
        }

    }

    /**
     * Returns null when no school is active. With no ORDER BY, the row picked among several active
     * schools is not fixed.
     */
    public School getSchool() {
        School school = null;
        String sql = " select SCH_ID ,SCH_NAME,SCH_CODE,LOCATION_ID from school where STATE=1 limit 1 ";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            school = new School();
            school.setSchId(cursor.getLong(cursor.getColumnIndex("SCH_ID")));
            school.setSchName(cursor.getString(cursor.getColumnIndex("SCH_NAME")));
            school.setSchCode(cursor.getString(cursor.getColumnIndex("SCH_CODE")));
            school.setLocationId(cursor.getLong(cursor.getColumnIndex("LOCATION_ID")));
        }
        cursor.close();
        return school;
    }

    /**
     * Returns the first active agent, or null if there is none. The agent's IMEI is taken from
     * device_identity_number.
     */
    public Agent getAgent() {
        Agent agent = null;
        String sql = " SELECT agent_id, agent_code, device_identity_number, sch_id, create_date,state FROM agent where state=1 ";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            agent = new Agent();
            agent.setAgentId(cursor.getLong(cursor.getColumnIndex("agent_id")));
            agent.setAgentCode(cursor.getString(cursor.getColumnIndex("agent_code")));
            agent.setSchId(cursor.getLong(cursor.getColumnIndex("sch_id")));
            agent.setImei(cursor.getString(cursor.getColumnIndex("device_identity_number")));
        }
        cursor.close();
        return agent;
    }

    /**
     * Returns only the names of the active classes offered by the school, in CLASS_CODE order. The
     * list is empty when nothing matches.
     */
    public ArrayList<String> getClassInfoNames(long schoolId) {
        ArrayList<String> classList = new ArrayList<>();
        String sql = " select c.CLASS_ID,c.CLASS_NAME CLASS_NAME,c.CLASS_CODE from class_info c " +
                " JOIN school_class s on c.CLASS_ID=s.CLASS_ID " +
                " where c.STATE=1 AND s.SCH_ID=" + schoolId
                + " Order BY c.CLASS_CODE ASC ";

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                classList.add(cursor.getString(cursor.getColumnIndex("CLASS_NAME")));
            } while (cursor.moveToNext());

        }
        cursor.close();

        return classList;
    }

    public SchoolClass getSchoolClass(long schId, long classId, long sectionId, long yearId) {
        SchoolClass schoolClass = null;
        StringBuilder bilder = new StringBuilder();
        bilder.append(" select ");
        bilder.append(" ATTENDANCE_ELIGIBLE_START_TIME,");
        bilder.append(" ATTENDANCE_ELIGIBLE_END_TIME,");
        bilder.append(" STD_ATTENDANCE_CUTOFF_TIME ");
        bilder.append(" from  school_class ");
        bilder.append(" where STATE=1 and YEAR_ID=" + yearId + " AND SCH_ID=" + schId + " and CLASS_ID=" + classId);
        // A sectionId of 0 or less drops the section filter. Any section of the class can then
        // match, and only the first row is read.
        if (sectionId > 0) {
            bilder.append(" and SECTION_ID=" + sectionId);
        }
        Log.e("getSchoolClass", bilder.toString());
        Cursor cursor = db.rawQuery(bilder.toString(), null);
        if (cursor.moveToFirst()) {
            schoolClass = new SchoolClass();
            schoolClass.setAttendanceEligibleStartTime(cursor.getString(cursor.getColumnIndex("ATTENDANCE_ELIGIBLE_START_TIME")));
            schoolClass.setAttendanceEligibleEndTime(cursor.getString(cursor.getColumnIndex("ATTENDANCE_ELIGIBLE_END_TIME")));
            schoolClass.setStdAttendanceCutoffTime(cursor.getString(cursor.getColumnIndex("STD_ATTENDANCE_CUTOFF_TIME")));
            // The ids are narrowed to int and short. A classId of 40000 becomes (short) -25536, so
            // both ids must fit those ranges.
            schoolClass.setSchId((int) ((long) schId));
            schoolClass.setClassId((short) ((long) classId));
            schoolClass.setYearId(yearId);
            // Without a section filter the section id is left at whatever SchoolClass holds by
            // default.
            if (sectionId > 0) {
                schoolClass.setSectionId(sectionId);
            }
        }
        cursor.close();

        return schoolClass;
    }

    /**
     * Builds one entry per active class row of the school and year. If a class has more than one
     * teacher row, the class appears once per teacher.
     */
    public ArrayList<SchoolClass> getSchoolClassListForSync(long schId, long yearId, String lastSyncDate) {
        ArrayList<SchoolClass> schoolClassList = new ArrayList<SchoolClass>();
        StringBuilder sql = new StringBuilder();
        // SECTION_NAME is '' rather than NULL when the class has no section row.
        sql.append(" select sc.SCH_CLASS_ID,sc.SCH_ID,sc.CLASS_ID,ci.CLASS_NAME,sc.SECTION_ID,IFNULL(s.SECTION_NAME,'') SECTION_NAME, ");
        sql.append(" sc.ATTENDANCE_ELIGIBLE_START_TIME, ");
        sql.append(" sc.ATTENDANCE_ELIGIBLE_END_TIME, ");
        sql.append(" sc.STD_ATTENDANCE_CUTOFF_TIME,IFNULL(ct.USER_ID,0) USER_ID ");
        sql.append(" from  school_class sc ");
        // Only classes whose class_info is active are returned, even when the school_class row
        // itself is active.
        sql.append(" join class_info ci on sc.CLASS_ID=ci.CLASS_ID and ci.STATE=1 ");
        sql.append(" left join section s on s.SECTION_ID=sc.SECTION_ID ");
        // NULL never equals NULL in SQL, so both section ids are mapped to -1. This lets a class
        // with no section still match its teacher row. Without a teacher row, USER_ID falls back
        // to 0.
        sql.append(" left join class_teacher ct on sc.SCH_ID=ct.SCH_ID and sc.CLASS_ID=ct.CLASS_ID " +
                "AND  IFNULL(sc.SECTION_ID,-1)=IFNULL(ct.SECTION_ID,-1) ");
        sql.append(" where sc.STATE=1 AND sc.SCH_ID=" + schId + " and sc.YEAR_ID=" + yearId);
        Log.e("getSchoolClassList", sql.toString());
        Cursor cursor = db.rawQuery(sql.toString(), null);

        //COMMENT: Return true if we have some result
        if (cursor.moveToFirst()) {
            do {
                SchoolClass schoolClass = new SchoolClass();
                schoolClass.setSchClassId(cursor.getLong(cursor.getColumnIndex("SCH_CLASS_ID")));
                schoolClass.setAttendanceEligibleStartTime(cursor.getString(cursor.getColumnIndex("ATTENDANCE_ELIGIBLE_START_TIME")));
                schoolClass.setAttendanceEligibleEndTime(cursor.getString(cursor.getColumnIndex("ATTENDANCE_ELIGIBLE_END_TIME")));
                schoolClass.setStdAttendanceCutoffTime(cursor.getString(cursor.getColumnIndex("STD_ATTENDANCE_CUTOFF_TIME")));
                schoolClass.setSchId((int) cursor.getLong(cursor.getColumnIndex("SCH_ID")));
                schoolClass.setClassId((short) cursor.getLong(cursor.getColumnIndex("CLASS_ID")));
                schoolClass.setSectionId(cursor.getLong(cursor.getColumnIndex("SECTION_ID")));
                schoolClass.setClassName(cursor.getString(cursor.getColumnIndex("CLASS_NAME")));
                schoolClass.setSectionName(cursor.getString(cursor.getColumnIndex("SECTION_NAME")));
                schoolClass.setUserId(cursor.getLong(cursor.getColumnIndex("USER_ID")));


                schoolClassList.add(schoolClass);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return schoolClassList;
    }

    /**
     * The class filter sits in the join, so only students enrolled in classId for yearId are
     * returned. They are sorted by class name and then roll number, and the list is empty when
     * nothing matches.
     */
    public ArrayList<StudentBasicInfo> getStudentBasicInfos(long yearId, long schoolId, long classId, long sectionId, String name, String state) {
        ArrayList<StudentBasicInfo> students = new ArrayList<StudentBasicInfo>();
        ArrayList<String> args = new ArrayList<String>();
        StringBuilder statePlaceholders = new StringBuilder();
        // Each comma-separated state becomes its own "?" placeholder with the trimmed value as its
        // argument, so "1, 2" gives "?,?" with arguments "1" and "2".
        for (String stateValue : state.split(",")) {
            if (statePlaceholders.length() > 0) {
                statePlaceholders.append(",");
            }
            statePlaceholders.append("?");
            args.add(stateValue.trim());
        }
        // The name pattern is added after the state values because "sbi.state IN (...)" comes
        // before "LIKE ?" in the SQL. Arguments bind by position, so both lists must keep this
        // order.
        args.add("%" + name + "%");
        StringBuilder sb = new StringBuilder();
        sb.append(" SELECT ci.class_id           CLASS_ID, ");
        sb.append("       ci.class_name         CLASS_NAME, ");
        sb.append("       ci.class_code         CLASS_CODE, ");
        sb.append("       si.year_id            YEAR_ID, ");
        sb.append("       si.enroll_id          ENROLL_ID, ");
        sb.append("       si.section_id         SECTION_ID, ");
        sb.append("       si.enroll_date        ENROLL_DATE, ");
        sb.append("       si.roll_number        ROLL_NUMBER, ");
        sb.append("       sbi.std_id            STD_ID, ");
        sb.append("       sbi.std_code          STD_CODE, ");
        sb.append("       sbi.std_name          STD_NAME, ");
        sb.append("       sbi.father_name       FATHER_NAME, ");
        sb.append("       sbi.mother_name       MOTHER_NAME, ");
        sb.append("       sbi.address           ADDRESS, ");
        sb.append("       sbi.location_id       LOCATION_ID, ");
        sb.append("       sbi.admission_date    ADMISSION_DATE, ");
        sb.append("       sbi.class_id          ADMITED_CLASS, ");
        sb.append("       sbi.sch_id            SCH_ID, ");
        sb.append("       sbi.dob               DOB, ");
        sb.append("       sbi.gender            GENDER, ");
        sb.append("       sbi.state             STATE, ");
        sb.append("       sbi.religion          RELIGION, ");
        sb.append("       sbi.father_occupation FATHER_OCCUPATION, ");
        sb.append("       sbi.mother_occupation MOTHER_OCCUPATION, ");
        sb.append("       sbi.contact_number    CONTACT_NUMBER, ");
        sb.append("       iv.img_id             IMG_ID, ");
        sb.append("       iv.img_ref            IMG_REF, ");
        sb.append("       iv.image_path         IMAGE_PATH ");
        sb.append(" FROM   student_basic_info sbi ");
        sb.append("       JOIN student_info si ");
        sb.append("         ON si.year_id =" + yearId);
        sb.append("            AND si.std_id = sbi.std_id ");
        // The state list is spliced in as placeholders only, so the number of "?" here always
        // equals the number of state values.
        sb.append("            AND sbi.state IN (" + statePlaceholders + ") ");
        // the name pattern is bound as a query argument
        sb.append("            AND sbi.std_name LIKE ? ");
        sb.append("       JOIN class_info ci ");
        sb.append("         ON si.class_id = ci.class_id ");
        sb.append("            AND ci.class_id =" + classId);
        // LEFT JOIN keeps students without an image row. Their IMG_ID and IMAGE_PATH columns come
        // back NULL.
        sb.append("       LEFT JOIN image_vault iv ");
        sb.append("              ON sbi.img_ref = iv.img_ref ");
        sb.append(" WHERE  sbi.sch_id =" + schoolId);

        // A sectionId of 0 or less returns students from every section of the class.
        if (sectionId > 0) {
            sb.append(" AND si.SECTION_ID=" + sectionId);
        }

        sb.append(" ORDER  BY ci.class_name ASC, ");
        sb.append("          si.roll_number");

        Log.e("getStudentBasicInfos ", sb.toString());
        // The argument array holds the state values first, then the name pattern, matching the
        // placeholder order in the built SQL.
        Cursor cursor = db.rawQuery(sb.toString(), args.toArray(new String[0]));
        if (cursor.moveToFirst()) {
            do {
                StudentBasicInfo student = new StudentBasicInfo();

                student.setStdId(cursor.getLong(cursor.getColumnIndex("STD_ID")));
                student.setStdCode(cursor.getString(cursor.getColumnIndex("STD_CODE")));
                student.setStdName(cursor.getString(cursor.getColumnIndex("STD_NAME")));
                student.setFatherName(cursor.getString(cursor.getColumnIndex("FATHER_NAME")));
                student.setMotherName(cursor.getString(cursor.getColumnIndex("MOTHER_NAME")));
                student.setAddress(cursor.getString(cursor.getColumnIndex("ADDRESS")));
                student.setAdmissionDate(cursor.getString(cursor.getColumnIndex("ADMISSION_DATE")));
                student.setClassId(cursor.getLong(cursor.getColumnIndex("ADMITED_CLASS")));
                student.setSchId(cursor.getLong(cursor.getColumnIndex("SCH_ID")));
                student.setImgRef(cursor.getLong(cursor.getColumnIndex("IMG_REF")));
                student.setGender(cursor.getString(cursor.getColumnIndex("GENDER")));
                student.setDob(cursor.getString(cursor.getColumnIndex("DOB")));
                student.setState(cursor.getLong(cursor.getColumnIndex("STATE")));
                student.setReligion(cursor.getString(cursor.getColumnIndex("RELIGION")));
                student.setFatherOccupation(cursor.getString(cursor.getColumnIndex("FATHER_OCCUPATION")));
                student.setMotherOccupation(cursor.getString(cursor.getColumnIndex("MOTHER_OCCUPATION")));
                student.setContactNumber(cursor.getString(cursor.getColumnIndex("CONTACT_NUMBER")));

                ClassInfo calssInfo = new ClassInfo();
                calssInfo.setClassId(cursor.getLong(cursor.getColumnIndex("CLASS_ID")));
                calssInfo.setClassCode(cursor.getString(cursor.getColumnIndex("CLASS_CODE")));

                calssInfo.setClassName(cursor.getString(cursor.getColumnIndex("CLASS_NAME")));
                // ci.state is not selected, so the class state is set to 1 here rather than read
                // from the row.
                calssInfo.setState(1l);
                student.setCurrentClassInfo(calssInfo);


                StudentInfo currentStudentInfo = new StudentInfo();
                currentStudentInfo.setYearId(cursor.getLong(cursor.getColumnIndex("YEAR_ID")));
                currentStudentInfo.setClassId(cursor.getLong(cursor.getColumnIndex("CLASS_ID")));
                currentStudentInfo.setEnrollDate(cursor.getString(cursor.getColumnIndex("ENROLL_DATE")));
                currentStudentInfo.setEnrollId(cursor.getLong(cursor.getColumnIndex("ENROLL_ID")));
                currentStudentInfo.setStdId(cursor.getLong(cursor.getColumnIndex("STD_ID")));
                currentStudentInfo.setSectionId(cursor.getLong(cursor.getColumnIndex("SECTION_ID")));
                currentStudentInfo.setRollNumber(cursor.getLong(cursor.getColumnIndex("ROLL_NUMBER")));

                // This runs one more lookup for every student row while the outer cursor is still
                // open.
                currentStudentInfo.setAcademicYearInfo(getAcademicYearInfo(currentStudentInfo.getYearId().longValue()));

                student.setCurrentStudentInfo(currentStudentInfo);

                ImageVault imageVault = new ImageVault();
                imageVault.setImgId(cursor.getLong(cursor.getColumnIndex("IMG_ID")));
                imageVault.setImgRef(cursor.getLong(cursor.getColumnIndex("IMG_REF")));
                imageVault.setImagePath(cursor.getString(cursor.getColumnIndex("IMAGE_PATH")));
                student.setImageVault(imageVault);


                students.add(student);

            } while (cursor.moveToNext());
        }
        cursor.close();


        return students;
    }

}

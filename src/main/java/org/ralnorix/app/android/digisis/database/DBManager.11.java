package org.ralnorix.app.android.digisis.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.KeyValue;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query helper over the app's SQLite tables. Every method reads through the db field, which must
 * be open before any call.
 */
public class DBManager extends SQLiteOpenHelper {

    private SQLiteDatabase db;

    /**
     * Returns the month's extra-curricular rows as JSON. A sectionId of 0 or less covers all
     * sections, and no rows gives an empty array.
     */
    public JSONArray getExtraCurricularForMonth(long yearId, long classId, long sectionId, long monthId) {

        JSONArray jsonArray = new JSONArray();
        StringBuilder sql = new StringBuilder();

        sql.append("select STD_ID, ANNOUNCE_DATE, topic, activity  from extra_curricular ");
        sql.append(" WHERE YEAR_ID =" + yearId);
        sql.append(" AND CLASS_ID=" + classId);
        if (sectionId > 0) {
            sql.append(" AND SECTION_ID=" + sectionId);
        }

        sql.append(" AND MONTH_ID=" + monthId);

        Cursor cursor = db.rawQuery(sql.toString(), null);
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
     * get School SchoolClassTeacher List by schoolId
     */

    public JSONArray getSchoolClassTeacherList(long schoolId, String fromDate, String toDate) {
        JSONArray jsonArray = new JSONArray();
        String schoolClause = " where st.sch_id=" + schoolId;
        // A teacher counts as active when end_date is null or falls on or after toDate, the only
        // bound argument. DISTINCT lists each user once, in ascending order.
        String active = "  and (st.end_date is null or  st.end_date >= ?)";
        Cursor cursor = db.rawQuery(" select DISTINCT st.USER_ID from school_teacher st " +
                schoolClause + active + " ORDER BY st.USER_ID ASC", new String[]{String.valueOf(toDate)});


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

    public int getTotalDateCountDigiCalender(long userId, long schoolId,
                                             String fromDate, String toDate) {
        int countValue = 0;

        StringBuilder sql = new StringBuilder();

        // Each calendar date is joined to this user's attendance at the same school on the same
        // day. Both bounds go through date(), so time parts are ignored and both ends are
        // inclusive. Only calendar rows with DAYOFF 0 are counted.
        sql.append(" select COUNT(dc.CAL_DATE)  TOTAL_CAL_DATE_COUNT from digi_calendar dc LEFT JOIN teacher_attendance ta ON " +
                "dc.SCH_ID=ta.SCH_ID AND date(ta.att_time)== date(dc.CAL_DATE) AND ta.USER_ID=" + userId +
                "  Where date(dc.CAL_DATE) >=date(? )  AND  date(dc.CAL_DATE)  <= date(? ) ");

        sql.append(" AND dc.DAYOFF=" + 0);

        sql.append(" ORDER BY dc.CAL_DATE DESC ");

        // Any query or parse error is swallowed and 0 is returned.
        try {
            Cursor cursor = db.rawQuery(sql.toString(),
                    new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
            if (cursor.moveToFirst()) {
                // COUNT yields exactly one row, so this loop reads a single value.
                do {
                    String strCountValue = cursor.getString(cursor.getColumnIndex("TOTAL_CAL_DATE_COUNT"));
                    if (strCountValue != null) {
                        countValue = Integer.parseInt(strCountValue);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }

        return countValue;
    }

    public int getTotalAttendedDateCount(long userId, long schoolId,
                                         String fromDate, String toDate) {
        int countValue = 0;
        JSONArray jsonArray = new JSONArray();
        StringBuilder sql = new StringBuilder();

        // Counts attendance rows, not distinct days, for this user and school. The range is
        // inclusive and compared through date(), so times are ignored. Any error leaves the count
        // at 0.
        sql.append("select COUNT(ta.att_time)  TOTAL_ATT_DATE_COUNT from teacher_attendance ta Where ta.SCH_ID=" + schoolId +
                "  AND ta.USER_ID=" + userId + "  AND date(ta.att_time) >=date(? )  AND  date(ta.att_time)  <= date(? ) ");

        sql.append(" ORDER BY  ta.att_time DESC  ");

        try {
            Cursor cursor = db.rawQuery(sql.toString(),
                    new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
            if (cursor.moveToFirst()) {
                do {
                    String strCountValue = cursor.getString(cursor.getColumnIndex("TOTAL_ATT_DATE_COUNT"));
                    if (strCountValue != null) {
                        countValue = Integer.parseInt(strCountValue);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }

        return countValue;
    }

    public int getTotalLateAttendedDateCount(long userId, long schoolId,
                                             String fromDate, String toDate) {
        int countValue = 0;
        JSONArray jsonArray = new JSONArray();
        StringBuilder sql = new StringBuilder();


        // Only rows flagged late_att=1 are counted. Any error returns 0.
        sql.append("select COUNT(ta.late_att)  TOTAL_LATE_ATT_COUNT from teacher_attendance ta Where ta.SCH_ID=" + schoolId +
                "  AND ta.USER_ID=" + userId + " AND ta.late_att=1 " +
                " AND date(ta.att_time) >=date(? )  AND  date(ta.att_time)  <= date(? ) ");

        sql.append(" ORDER BY  ta.att_time DESC  ");

        try {
            Cursor cursor = db.rawQuery(sql.toString(),
                    new String[]{String.valueOf(fromDate), String.valueOf(toDate)});
            if (cursor.moveToFirst()) {
                do {
                    String strCountValue = cursor.getString(cursor.getColumnIndex("TOTAL_LATE_ATT_COUNT"));
                    if (strCountValue != null) {
                        countValue = Integer.parseInt(strCountValue);
                    } else {
                        return 0;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            return 0;
        }

        return countValue;
    }


    public ArrayList<KeyValue> getMonthListBasedOnYear(AcademicYearInfo academicYearInfo) {

        int yearStart = 0;
        int YearEnd = 0;
        int yearStartDate = 0;
        int yearEndDate = 0;
        int yearEndMonth = 0;

        ArrayList<KeyValue> monthInfosList = new ArrayList<>();
        String[] monthNames = new DateFormatSymbols().getMonths();
        String startDate = academicYearInfo.getStartTime();
        String endDate = academicYearInfo.getEndTime();

        try {
            Date startDate2 = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
            Date endDate2 = new SimpleDateFormat("yyyy-MM-dd").parse(endDate);


            Calendar startCal = Calendar.getInstance();
            startCal.setTime(startDate2);

            Calendar endCal = Calendar.getInstance();
            endCal.setTime(endDate2);

            yearStart = startCal.get(Calendar.YEAR);
            YearEnd = endCal.get(Calendar.YEAR);
            yearStartDate = startCal.get(Calendar.DAY_OF_MONTH);
            yearEndDate = endCal.get(Calendar.DAY_OF_MONTH);
            yearEndMonth = endCal.get(Calendar.MONTH);


        } catch (ParseException e1) {
            e1.printStackTrace();
        }


        // Builds one entry per name returned by getMonths() for the default locale, keyed from "1"
        // upward and labelled with the academic year name.
        for (int i = 1; i <= monthNames.length; i++) {

            KeyValue tempMonthInfo = new KeyValue();
            tempMonthInfo.setKey(i + "");
            tempMonthInfo.setValue(monthNames[i - 1] + ", " + academicYearInfo.getYearName());

            JSONObject jObj = new JSONObject();
            try {

                // Every month's start_date uses the academic start year and start day, with month
                // and day zero-padded. For a start of 2023-01-05, month 3 gets "2023-03-05".
                jObj.put("start_date",
                        yearStart + "-"
                                + ((i < 10)
                                ? "0" + i
                                : i)
                                + "-" + (yearStartDate < 10 ?
                                "0" + yearStartDate : yearStartDate)
                );
                // The month equal to yearEndMonth ends on today's day of month instead of the
                // month's last day.
                if (i == yearEndMonth) {
                    int currentDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                    jObj.put("end_date",
                            YearEnd + "-"
                                    + ((i < 10)
                                    ? "0" + i
                                    : i)
                                    + "-"
                                    + ((currentDate < 10)
                                    ? "0" + currentDate
                                    : currentDate));
                } else {
                    // Other months end on the last day the calendar reports for that month in the
                    // academic end year, zero-padded like the start date.
                    Calendar mycal = Calendar.getInstance();
                    mycal.set(Calendar.YEAR, YearEnd);
                    mycal.set(Calendar.MONTH, i - 1);
                    mycal.set(Calendar.DAY_OF_MONTH, mycal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    int lastDayOfMonth = mycal.get(Calendar.DAY_OF_MONTH);

                    jObj.put("end_date",
                            YearEnd + "-"
                                    + ((i < 10)
                                    ? "0" + i
                                    : i)
                                    + "-"
                                    + ((lastDayOfMonth < 10)
                                    ? "0" + lastDayOfMonth
                                    : lastDayOfMonth));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            tempMonthInfo.setRef(jObj);

            monthInfosList.add(tempMonthInfo);
        }
        return monthInfosList;
    }


    public String getMonthNameById(String id, ArrayList<KeyValue> activeMonthList) {
        for (int i = 0; i < activeMonthList.size(); i++) {
            KeyValue info = activeMonthList.get(i);
            // Matches by substring, not equality, and returns the first hit in list order. For
            // keys "1" to "12" in order, id "2" returns the "2" entry, while id "0" returns the
            // "10" entry. Returns an empty string when nothing matches.
            if (info.getKey().contains(id))
                return info.getValue();
        }

        return "";
    }


    public ArrayList<KeyValue> getMonthInfosBasedOnYearClassSection(long yearId, long classId, long sectionId) {

        ArrayList<KeyValue> monthInfosList = new ArrayList<>();
        String[] monthNames = new DateFormatSymbols().getMonths();

        // The placeholder uses the literal string "NULL" as key and code, not a null reference.
        // Months follow it, keyed from "1" upward.
        KeyValue tempMonthInfo0 = new KeyValue();
        tempMonthInfo0.setKey("NULL");
        tempMonthInfo0.setValue("Select Month");
        tempMonthInfo0.setCode("NULL");

        monthInfosList.add(tempMonthInfo0);
        for (int i = 0; i < monthNames.length; i++) {

            KeyValue tempMonthInfo = new KeyValue();
            tempMonthInfo.setKey((i + 1) + "");
            tempMonthInfo.setValue(monthNames[i]);
            tempMonthInfo.setCode((i + 1) + "");


            monthInfosList.add(tempMonthInfo);
        }
        return monthInfosList;
    }

    public JSONArray getStudentListForMonthlyFees(long yearId,
                                                  long schoolId,
                                                  long classId,
                                                  long sectionId,
                                                  long monthId) {

        JSONArray jsonRows = new JSONArray();

        StringBuilder sb = new StringBuilder();
        sb.append("select " +
                "iv.image_path, " +
                " ci.CLASS_NAME, " +
                "si.STD_ID, " +
                "sbi.STD_NAME," +
                "sbi.STD_CODE," +
                "si.ROLL_NUMBER,si.CLASS_ID,si.SECTION_ID,si.SCH_ID,si.YEAR_ID," +
                " ayi.YEAR_NAME, " +
                "IFNULL(smfi.MONTHLY_FEES_ID,0) EXISTS_MONTHLY_FEES_ID, " +
                "smfi.IS_PAID," +
                "IFNULL(smfi.AMOUNT_IN_TAKA,0) AMOUNT_IN_TAKA, " +
                "smfi.REMARKS " +
                " from " +
                "student_info si " +
                "LEFT JOIN student_basic_info sbi ON si.STD_ID=sbi.STD_ID " +
                " LEFT JOIN academic_year_info ayi ON ayi.YEAR_ID=si.YEAR_ID " +
                " LEFT JOIN class_info ci ON ci.CLASS_ID=si.CLASS_ID ");
        sb.append(" LEFT JOIN image_vault iv on iv.img_ref=sbi.img_ref ");
        // The month filter sits in the join condition, not in WHERE, so a student with no fee row
        // for that month still appears, with EXISTS_MONTHLY_FEES_ID and AMOUNT_IN_TAKA reported as
        // 0 and IS_PAID and REMARKS as null.
        sb.append(" LEFT JOIN student_monthly_fee_info smfi on smfi.STD_ID=si.STD_ID AND smfi.CLASS_ID=si.CLASS_ID AND smfi.YEAR_ID=si.YEAR_ID");
        sb.append(" AND smfi.MONTH_ID =" + monthId);

        sb.append(" WHERE si.YEAR_ID =" + yearId);
        sb.append(" AND si.SCH_ID =" + schoolId);
        sb.append(" AND si.CLASS_ID=" + classId);
        // This WHERE test on the left-joined basic info keeps only students whose basic row has
        // STATE 1, so a student with no basic row is dropped as well.
        sb.append(" AND sbi.STATE=1");

        // A sectionId of 0 or less lists students from all sections, ordered by roll number.
        if (sectionId > 0) {
            sb.append(" AND si.SECTION_ID=" + sectionId);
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

    public JSONArray getStudentMonthlyFeesSummary(long yearId, long schoolId, long classId, long sectionId, long monthId) {
        JSONArray jsonRows = new JSONArray();


        // The inner query gives one row per class_info class, each with an active-student count, a
        // count of fee rows for the month and a collected amount, all defaulting to 0. The outer
        // query groups by CLASS_ID, so GRAND_TOTAL sums only within one class's group. HAVING
        // drops classes with no active students in the year.
        String summarySql = "SELECT " +
                "   CS.class_name AS class_name," +
                "   CS.CLASS_ID AS CLASS_ID," +
                "   IFNULL(CS.TOTAL_STUDENT_COUNT, 0) AS TOTAL_STUDENT_COUNT," +
                "   IFNULL(CS.TOTAL_PAID_STUDENT_COUNT, 0) AS TOTAL_PAID_STUDENT_COUNT," +
                "   CS.TOTAL_COLLECTION_AMOUNT AS TOTAL_COLLECTION_AMOUNT," +
                "   SUM(CS.TOTAL_COLLECTION_AMOUNT) AS GRAND_TOTAL " +
                " FROM " +
                "    (" +
                "   SELECT " +
                "       ci.class_name," +
                "       ci.CLASS_ID," +
                "       IFNULL(TotalStudent.TOTAL_STUDENT_COUNT, 0) AS TOTAL_STUDENT_COUNT," +
                "       IFNULL(TotalPaidStudent.TOTAL_PAID_STUDENT_COUNT, 0) AS TOTAL_PAID_STUDENT_COUNT," +
                "       IFNULL(TotalCollection.TOTAL_COLLECTION_AMOUNT, 0) AS TOTAL_COLLECTION_AMOUNT " +
                "    FROM " +
                "        class_info ci " +
                "        LEFT JOIN (" +
                "           SELECT " +
                "               class_id," +
                "               SUM(amount_in_taka) AS TOTAL_COLLECTION_AMOUNT " +
                "            FROM " +
                "                student_monthly_fee_info " +
                "  WHERE SCH_ID=" + schoolId + "  AND YEAR_ID=" + yearId + "  AND MONTH_ID =" + monthId + "  " +
                "  GROUP BY " +
                "               class_id " +
                "        ) AS TotalCollection ON TotalCollection.class_id = ci.CLASS_ID " +
                "        LEFT JOIN (" +
                "           SELECT " +
                "               si.CLASS_ID," +
                "               COUNT(*) AS TOTAL_STUDENT_COUNT " +
                "            FROM " +
                "                student_info si " +
                "                LEFT JOIN student_basic_info sb ON si.STD_ID = sb.STD_ID  WHERE si.SCH_ID=" + schoolId + "  AND si.YEAR_ID=" + yearId + " AND sb.STATE=1 GROUP BY " +
                "                si.CLASS_ID " +
                "        ) AS TotalStudent ON TotalStudent.CLASS_ID = ci.CLASS_ID " +
                "        LEFT JOIN (" +
                "           SELECT " +
                "               si.CLASS_ID," +
                "                COUNT(si.STD_ID) AS TOTAL_PAID_STUDENT_COUNT " +
                "            FROM " +
                "               student_info si " +
                "                JOIN student_monthly_fee_info sm ON sm.STD_ID = si.STD_ID " +
                "                    AND sm.CLASS_ID = si.CLASS_ID " +
                "                    AND sm.SCH_ID = si.SCH_ID  WHERE si.SCH_ID=" + schoolId + "  AND si.YEAR_ID=" + yearId + "  AND sm.MONTH_ID =" + monthId + "   " +
                "   GROUP BY " +
                "                si.CLASS_ID" +
                "       ) AS TotalPaidStudent ON TotalPaidStudent.CLASS_ID = ci.CLASS_ID" +
                "    ) AS CS " +
                " GROUP BY " +
                "   CS.CLASS_ID HAVING " +
                "   TOTAL_STUDENT_COUNT > 0 ";


        Cursor cursor = db.rawQuery(summarySql + "", null);

        try {
            jsonRows = toJsonArrayString(cursor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cursor.close();
        return jsonRows;

    }


    public void inactiveMoreThanOneStudentForCleanHomeCleanSchool(long yearId,
                                                                  long schoolId,
                                                                  long classId,
                                                                  long sectionId,
                                                                  long monthId,
                                                                  int category) {

        try {
            // Sets STATE 0 on every currently active row for this year, school, class, month and
            // category. A sectionId of 0 or less covers all sections.
            db.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("STATE", 0);

            if (sectionId > 0) {
                db.update("extra_curricular", cv,
                        "YEAR_ID=? AND SCH_ID=? AND CLASS_ID=? AND MONTH_ID=? AND CATEGORY=? AND STATE=? AND SECTION_ID=? "
                        , new String[]{
                                yearId + "", schoolId + "", classId + "", monthId + "", category + "", 1 + "", sectionId + ""});

            } else {
                db.update("extra_curricular", cv,
                        "YEAR_ID=? AND SCH_ID=? AND CLASS_ID=? AND MONTH_ID=? AND CATEGORY=? AND STATE=? "
                        , new String[]{
                                yearId + "", schoolId + "", classId + "", monthId + "", category + "", 1 + ""});
            }

            // Without this call, endTransaction rolls the update back.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            db.endTransaction();
        } finally {
            // Ends the transaction only if it is still open, so an exception thrown before either
            // endTransaction call still releases it.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }


    public ArrayList<KeyValue> getStudentListForCleanSchoolCleanHome(
            long yearId,
            long schoolId,
            long classId,
            long sectionId,
            long monthId,
            int category) {

        ArrayList<KeyValue> studentList = new ArrayList<>();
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
        // Joins only active students of this year and class. The school filter applies to the
        // school on the basic info row.
        sb.append("         ON si.year_id =" + yearId);
        sb.append("            AND si.std_id = sbi.std_id ");
        sb.append("            AND sbi.state =1 ");
        sb.append("       JOIN class_info ci ");
        sb.append("         ON si.class_id = ci.class_id ");
        sb.append("            AND ci.class_id =" + classId);
        sb.append("       LEFT JOIN image_vault iv ");
        sb.append("              ON sbi.img_ref = iv.img_ref ");
        sb.append(" WHERE  sbi.sch_id =" + schoolId);
        if (sectionId > 0) {
            sb.append(" AND si.SECTION_ID=" + sectionId);
        }

        sb.append(" ORDER  BY ci.class_name ASC, ");
        sb.append("          si.roll_number");


        // Errors are swallowed, returning whatever was built before the failure.
        try {
            Cursor cursor = db.rawQuery(sb.toString(), null);

            if (cursor.moveToFirst()) {

                // The "Select" placeholder with key "0" is added only when the query returns
                // students, so an empty result gives an empty list.
                KeyValue defultKeyValue = new KeyValue();
                defultKeyValue.setValue("Select");
                defultKeyValue.setKey("0");

                studentList.add(defultKeyValue);

                do {
                    KeyValue keyValue = new KeyValue();
                    String std_name = cursor.getString(cursor.getColumnIndex("STD_NAME"));
                    String roll_number = cursor.getString(cursor.getColumnIndex("ROLL_NUMBER"));
                    // Labels read "name ( roll )", and keys are the STD_ID strings.
                    keyValue.setValue(std_name + " ( " + roll_number + " )");
                    keyValue.setKey(cursor.getString(cursor.getColumnIndex("STD_ID")));
                    studentList.add(keyValue);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
        }

        return studentList;
    }


}

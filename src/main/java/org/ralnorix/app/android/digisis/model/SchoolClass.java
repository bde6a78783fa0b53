/*
 * Data holder for a class section of a school, carrying ids for class, section, year, user and
 * school, display names, and three attendance times kept as text. The three getAttendance*Time
 * methods parse those strings into java.sql.Time on each call, so the setters must receive
 * hh:mm:ss text before those getters run. getSyncSql builds SQL text that selects a school's rows.
 */
package org.ralnorix.app.android.digisis.model;

import java.sql.Time;

public class SchoolClass {

    public static final String NAME = "school_class";

    /**
     * Boxed, so it can be null; callers that unbox it must check first.
     */
    private Long schClassId;

    private Short classId;

    private long userId;
    private long yearId;
    private long sectionId;

    /**
     * Integer here, while other models hold schId as a long; a null value fails when it is unboxed
     * into a long.
     */
    private Integer schId;

    private String className;
    private String sectionName;

    /**
     * Text in hh:mm:ss form, such as "08:30:00", which getAttendanceStartTime parses.
     */
    private String attendanceEligibleStartTime;

    private String attendanceEligibleEndTime;

    private String stdAttendanceCutoffTime;

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public long getSectionId() {
        return sectionId;
    }

    public Integer getSchId() {
        return schId;
    }

    public void setSchId(Integer schId) {
        this.schId = schId;
    }

    public Short getClassId() {
        return classId;
    }

    public void setClassId(Short classId) {
        this.classId = classId;
    }

    public void setAttendanceEligibleStartTime(String attendanceEligibleStartTime) {
        this.attendanceEligibleStartTime = attendanceEligibleStartTime;
    }

    public String getAttendanceEligibleStartTime() {
        return attendanceEligibleStartTime;
    }

    public void setAttendanceEligibleEndTime(String attendanceEligibleEndTime) {
        this.attendanceEligibleEndTime = attendanceEligibleEndTime;
    }

    public String getAttendanceEligibleEndTime() {
        return attendanceEligibleEndTime;
    }

    public void setStdAttendanceCutoffTime(String stdAttendanceCutoffTime) {
        this.stdAttendanceCutoffTime = stdAttendanceCutoffTime;
    }

    public String getStdAttendanceCutoffTime() {
        return stdAttendanceCutoffTime;
    }
    /**
     * Parses the stored end-time text on every call and returns a new Time; "14:00:00" gives 2 PM,
     * while text not in hh:mm:ss form, such as "14:00", throws IllegalArgumentException.
     */
    public java.sql.Time getAttendanceEndTime() {
        return java.sql.Time.valueOf(this.attendanceEligibleEndTime);
    }
    public java.sql.Time getAttendanceStartTime() {
        return java.sql.Time.valueOf(this.attendanceEligibleStartTime);
    }
    public java.sql.Time getAttendanceCutoffTime() {
        return  java.sql.Time.valueOf(this.stdAttendanceCutoffTime);
    }
    /**
     * Selects every school_class row whose unquoted SCH_ID equals schoolId; for 12 the text ends
     * "SCH_ID= 12".
     */
    public static String getSyncSql(long schoolId, long versionNo){
        return " SELECT *  FROM school_class where SCH_ID= "+schoolId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSchClassId(Long schClassId) {
        this.schClassId = schClassId;
    }

    public Long getSchClassId() {
        return schClassId;
    }

    public void setYearId(long yearId) {
        this.yearId = yearId;
    }

    public long getYearId() {
        return yearId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}

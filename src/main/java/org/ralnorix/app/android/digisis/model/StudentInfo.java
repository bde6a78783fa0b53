/*
 * Serializable holder for one student_info enrolment row: the enrolment and student ids, class,
 * section, year, roll number, school, dates and a generation time, plus an attend flag and a
 * linked AcademicYearInfo object. Only getSyncSql has logic; it builds an incremental query that
 * compares gen_time with a numeric version.
 */
package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;

public class StudentInfo implements Serializable {

    public static final String NAME = "student_info";
    private long enrollId;
    private String enrollDate;
    private long stdId;
    private long classId;
    private long rollNumber;

    private long schId;
    /**
     * Kept as text, while getSyncSql compares the gen_time column with a number.
     */
    private String genTime;

    /**
     * Boxed, so it can be null, like sectionId; classId and schId are primitive and default to 0.
     */
    private Long yearId;
    /**
     * Starts false on a new instance until setAttend is called.
     */
    private boolean attend;

    private Long sectionId;
    private String createDate;

    /**
     * Package-private with no modifier, so classes in this package can read or replace it without
     * going through the accessors.
     */
    AcademicYearInfo academicYearInfo;

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setYearId(Long yearId) {
        this.yearId = yearId;
    }

    public Long getYearId() {
        return yearId;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public String getEnrollDate() {
        return enrollDate;
    }

    public void setEnrollDate(String enrollDate) {
        this.enrollDate = enrollDate;
    }

    public long getEnrollId() {
        return enrollId;
    }

    public void setEnrollId(long enrollId) {
        this.enrollId = enrollId;
    }

    public long getStdId() {
        return stdId;
    }

    public void setStdId(long stdId) {
        this.stdId = stdId;
    }

    public long getRollNumber() {
        return rollNumber;
    }

    public void setRollNumber(long rollNumber) {
        this.rollNumber = rollNumber;
    }

    public long getSchId() {
        return schId;
    }

    public void setSchId(long schId) {
        this.schId = schId;
    }

    public String getGenTime() {
        return genTime;
    }

    public void setGenTime(String genTime) {
        this.genTime = genTime;
    }

    public void setAttend(boolean attend) {
        this.attend = attend;
    }

    public boolean isAttend() {
        return attend;
    }

    public void setSectionId(Long sectionId) {
        this.sectionId = sectionId;
    }

    public Long getSectionId() {
        return sectionId;
    }

    public void setAcademicYearInfo(AcademicYearInfo academicYearInfo) {
        this.academicYearInfo = academicYearInfo;
    }

    public AcademicYearInfo getAcademicYearInfo() {
        return academicYearInfo;
    }

    /**
     * Selects rows for schId with gen_time strictly greater than versionNo; schId 4 and versionNo
     * 250 give "SCH_ID=4 and gen_time>250", which excludes a row at exactly 250.
     */
    public static String getSyncSql(long schId, long versionNo){
        return " SELECT *  FROM student_info where SCH_ID="+schId+" and gen_time>"+versionNo;
    }
}

/*
 * Holds one day's attendance for an enrolment as mutable fields that setters fill one by one and
 * getters read back unchanged. The numeric flags read 0 until set, and the text fields read null.
 * An instance is carried inside StudentBasicInfo as its current attendance.
 */
package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;

/**
 * Plain model of one student_attendance row for a day. attDateHistory holds the recent attendance dates
 * (group_concat of ATT_DATES); alart is 0, 1 or 2 (none, orange, red). Serializable because StudentBasicInfo
 * carries it.
 */
public class StudentAttendance implements Serializable {

    private long attId;
    private long enrollId;
    private long schoolId;
    private long userId;
    private long state;
    private String attDate;
    /**
     * One joined string, exactly as the query produced it, so a caller that needs separate dates
     * must split it itself.
     */
    private String attDateHistory;
    private long lateAtt;
    private String absenceReason;
    private long attDealy;
    private long alart;

    public long getAttId() {
        return attId;
    }

    public void setAttId(long attId) {
        this.attId = attId;
    }

    public void setEnrollId(long enrollId) {
        this.enrollId = enrollId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getState() {
        return state;
    }

    public void setState(long state) {
        this.state = state;
    }

    public String getAttDate() {
        return attDate;
    }

    public void setAttDate(String attDate) {
        this.attDate = attDate;
    }

    public String getAttDateHistory() {
        return attDateHistory;
    }

    public void setAttDateHistory(String attDateHistory) {
        this.attDateHistory = attDateHistory;
    }

    public long getLateAtt() {
        return lateAtt;
    }

    public void setLateAtt(long lateAtt) {
        this.lateAtt = lateAtt;
    }

    public String getAbsenceReason() {
        return absenceReason;
    }

    public void setAbsenceReason(String absenceReason) {
        this.absenceReason = absenceReason;
    }

    public void setAttDealy(long attDealy) {
        this.attDealy = attDealy;
    }

    public long getAlart() {
        return alart;
    }

    /**
     * Any long is stored as given, so nothing here keeps the value within 0 to 2.
     */
    public void setAlart(long alart) {
        this.alart = alart;
    }
}

/*
 * Carries a school's attendance cutoff and eligible start and end times as java.sql.Time values.
 * No parsing happens here, unlike the string times in SchoolClass, and the class has only
 * accessors.
 */
package org.ralnorix.app.android.digisis.model;

import java.sql.Time;

public class TeacherAttendanceCutoffTime {

    private long schId;
    /**
     * The setters store the Time reference passed in, so later changes to that object show up here
     * too.
     */
    private Time attendanceCutoffTime;
    private Time attendanceEligibleEndTime;
    private Time attendanceEligibleStartTime;
    private long versionNo;

    public void setAttendanceCutoffTime(Time attendanceCutoffTime) {
        this.attendanceCutoffTime = attendanceCutoffTime;
    }

    public void setAttendanceEligibleEndTime(Time attendanceEligibleEndTime) {
        this.attendanceEligibleEndTime = attendanceEligibleEndTime;
    }

    public void setAttendanceEligibleStartTime(Time attendanceEligibleStartTime) {
        this.attendanceEligibleStartTime = attendanceEligibleStartTime;
    }

    public Time getAttendanceCutoffTime() {
        return attendanceCutoffTime;
    }

    public Time getAttendanceEligibleEndTime() {
        return attendanceEligibleEndTime;
    }

    public Time getAttendanceEligibleStartTime() {
        return attendanceEligibleStartTime;
    }

    public void setSchId(long schId) {
        this.schId = schId;
    }

    public long getSchId() {
        return schId;
    }
}

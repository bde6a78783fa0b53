package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;

/**
 * Plain model of one row of academic_year_info. startTime and endTime hold YEAR_START_DATE and
 * YEAR_END_DATE as "yyyy-MM-dd" text. Serializable because StudentInfo carries it.
 */
public class AcademicYearInfo implements Serializable {

    private long yearId;
    private String yearName;
    private String startTime;
    private String endTime;

    public long getYearId() {
        return yearId;
    }

    public void setYearId(long yearId) {
        this.yearId = yearId;
    }

    public String getYearName() {
        return yearName;
    }

    public void setYearName(String yearName) {
        this.yearName = yearName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}

/*
 * Serializable holder for one school_class_subject_mark row, linking a class subject to a mark
 * type with a percentile, plus version and state counters. Its getSyncSql gives the SQL text for
 * loading that table.
 */
package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;

public class SchoolClassSubjectMark implements Serializable {

    public static final String NAME = "school_class_subject_mark";

    /**
     * The boxed ids can be null, unlike versionNo and state, which start at 0 on a new instance.
     */
    private Integer schClassSubjectMarkId;
    private Integer schClassSubjectId;
    private Integer markTypeId;
    /**
     * Integer field; the value is stored as given with no range check.
     */
    private Integer markPercentile;
    private int versionNo;
    private int state;

    public Integer getSchClassSubjectMarkId() {
        return schClassSubjectMarkId;
    }

    public void setSchClassSubjectMarkId(Integer schClassSubjectMarkId) {
        this.schClassSubjectMarkId = schClassSubjectMarkId;
    }

    public Integer getSchClassSubjectId() {
        return schClassSubjectId;
    }

    public void setSchClassSubjectId(Integer schClassSubjectId) {
        this.schClassSubjectId = schClassSubjectId;
    }

    public Integer getMarkTypeId() {
        return markTypeId;
    }

    public void setMarkTypeId(Integer markTypeId) {
        this.markTypeId = markTypeId;
    }

    public Integer getMarkPercentile() {
        return markPercentile;
    }

    public void setMarkPercentile(Integer markPercentile) {
        this.markPercentile = markPercentile;
    }

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns a query with no WHERE clause, so it reads every row of the table whatever schoolId
     * and versionNo are passed.
     */
    public static String getSyncSql( long schoolId, long versionNo){
        return " select * from school_class_subject_mark";
    }
}

/*
 * Serializable bean for a mark_type row: id, name, code, a default percentile, a column name
 * string with its sequence number, version and state, plus a static query for the whole table.
 */
package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;

public class MarkType implements Serializable{
    /**
     * markTypeId is an int, while ExamMarksInfo and ExamType use long ids.
     */
    private int markTypeId;
    /**
     * Plain int stored as given; the class checks no range.
     */
    private int defaultPercentile;
    private String markTypeName;
    private String markTypeCode;
    /**
     * ExamMarksInfo has ten float fields, colMarkType1 to colMarkType10. Nothing in either class
     * links this string or colMarkTypeSeq to them.
     */
    private String colMarkType;
    private int colMarkTypeSeq;
    private long versionNo;
    private long state;
    public static final String NAME = "mark_type";

    public int getMarkTypeId() {
        return markTypeId;
    }

    public void setMarkTypeId(int markTypeId) {
        this.markTypeId = markTypeId;
    }

    public int getDefaultPercentile() {
        return defaultPercentile;
    }

    public void setDefaultPercentile(int defaultPercentile) {
        this.defaultPercentile = defaultPercentile;
    }

    public String getMarkTypeName() {
        return markTypeName;
    }

    public void setMarkTypeName(String markTypeName) {
        this.markTypeName = markTypeName;
    }

    public String getMarkTypeCode() {
        return markTypeCode;
    }

    public void setMarkTypeCode(String markTypeCode) {
        this.markTypeCode = markTypeCode;
    }

    public String getColMarkType() {
        return colMarkType;
    }

    public void setColMarkType(String colMarkType) {
        this.colMarkType = colMarkType;
    }

    public int getColMarkTypeSeq() {
        return colMarkTypeSeq;
    }

    public void setColMarkTypeSeq(int colMarkTypeSeq) {
        this.colMarkTypeSeq = colMarkTypeSeq;
    }

    public long getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(long versionNo) {
        this.versionNo = versionNo;
    }

    public long getState() {
        return state;
    }

    public void setState(long state) {
        this.state = state;
    }

	public static String getSyncSql(long versionNo) {
		// Takes only versionNo and returns " SELECT *  FROM mark_type", so every call fetches all
		// mark types.
		return " SELECT *  FROM "+NAME;
	}

}

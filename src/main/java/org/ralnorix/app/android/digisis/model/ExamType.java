/*
 * Serializable bean for an exam_type row: id, name, an IsImpactful value held as a long, version
 * number and state, with a static query that fetches the table.
 */
package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;

public class ExamType implements Serializable{
    private long examTypeId;
    private String examTypeName;
    /**
     * A long, not a boolean, so any numeric value can be stored.
     */
    private long IsImpactful;
    private long versionNo;
    private long state;
    public static final String NAME = "exam_type";

    public long getExamTypeId() {
        return examTypeId;
    }

    public void setExamTypeId(long examTypeId) {
        this.examTypeId = examTypeId;
    }

    public String getExamTypeName() {
        return examTypeName;
    }

    public void setExamTypeName(String examTypeName) {
        this.examTypeName = examTypeName;
    }

    public long getIsImpactful() {
        return IsImpactful;
    }

    public void setIsImpactful(long IsImpactful) {
        this.IsImpactful = IsImpactful;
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

	public static String getSyncSql(long schoolId, long versionNo) {
		// Returns " SELECT *  FROM exam_type" for any arguments, so each call reads the whole
		// table.
		return " SELECT *  FROM "+NAME;
	}

}

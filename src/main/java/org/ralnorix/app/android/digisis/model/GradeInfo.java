/*
 * Serializable bean for a grade_info row that ties a grade name to a grade point, a floor point
 * and an integer mark band from markFrom to markUpTo. Its static getSyncSql fetches the whole
 * table.
 */
package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;

public class GradeInfo  implements Serializable{
    
    private long gradeId;
    private String gradeName;
    private float gradePoint;
    /**
     * Kept apart from gradePoint; the class stores both as given and never computes one from the
     * other.
     */
    private float gradePointFloor;
    /**
     * Integer band edges stored as given. No ordering between markFrom and markUpTo is enforced
     * here, and a fractional mark cannot be a bound.
     */
    private int markFrom;
    private int markUpTo;
    private long state;
    private long versionNo;
    public static final String NAME = "grade_info";

    public long getGradeId() {
        return gradeId;
    }

    public void setGradeId(long gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public float getGradePoint() {
        return gradePoint;
    }

    public void setGradePoint(float gradePoint) {
        this.gradePoint = gradePoint;
    }
   
    public int getMarkFrom() {
        return markFrom;
    }

    public void setMarkFrom(int markFrom) {
        this.markFrom = markFrom;
    }
    
    public int getMarkUpTo() {
        return markUpTo;
    }

    public void setMarkUpTo(int markUpTo) {
        this.markUpTo = markUpTo;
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

	public float getGradePointFloor() {
		return gradePointFloor;
	}

	public void setGradePointFloor(float gradePointFloor) {
		this.gradePointFloor = gradePointFloor;
	}
	
	public static String getSyncSql(long schoolId, long versionNo) {
		// Returns " SELECT * FROM grade_info" whatever schoolId and versionNo hold.
		return " SELECT * FROM "+NAME;
	}

    
}

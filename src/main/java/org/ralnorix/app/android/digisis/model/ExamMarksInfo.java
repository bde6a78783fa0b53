/*
 * Carries one exam_marks_info row: the school, year, class, section, exam, subject and student it
 * belongs to, up to ten float mark slots, a stored total and grade, and generation and update
 * times. It is a plain bean, not a Model subclass, and its static getSyncSql builds the
 * incremental query without needing an instance.
 */
package org.ralnorix.app.android.digisis.model;

public class ExamMarksInfo {
   
    /**
     * Row id. As a primitive long it reads 0 until set.
     */
    private long examMarkInfoId;
    private long schId;
    private long yearId;
    private long classId;
    private long sectionId;
    private long examId;
    private long subjectId;
    /**
     * Ten separate mark slots with no array behind them. As primitive floats, an unset slot reads
     * 0.0f and cannot be told apart from a recorded zero mark.
     */
    private float colMarkType1;
    private float colMarkType2;
    private float colMarkType3;
    private float colMarkType4;
    private float colMarkType5;
    private float colMarkType6;
    private float colMarkType7;
    private float colMarkType8;
    private float colMarkType9;
    private float colMarkType10;
    /**
     * Primitive int that defaults to 0; the class gives its values no meaning.
     */
    private int state;
    private long versionNo;
    public static final String NAME = "exam_marks_info";
    /**
     * Boxed Long times, so unlike the primitive fields they stay null until set. Unboxing a null
     * getter result into a long throws NullPointerException.
     */
    private Long genTime;
    private Long updateTime;
    
    
    /**
     * Held as a separate value. Nothing in the class sums colMarkType1 to colMarkType10 into it,
     * so it changes only when setTotalMarks is called.
     */
    private float totalMarks;
    /**
     * Declared short, so an int or long grade id must be cast on the way in, and values above
     * 32767 wrap.
     */
    private short gradeId;
    
    /**
     * An int here, while every other id in the class is a long.
     */
    private int agentId;
    private long stdId;
    /**
     * The only String field; it stays null until set.
     */
    private String remarks;

    
 
    public long getExamMarkInfoId() {
        return examMarkInfoId;
    }

    public void setExamMarkInfoId(long examMarkInfoId) {
        this.examMarkInfoId = examMarkInfoId;
    }

    public long getStdId() {
		return stdId;
	}

	public void setStdId(long stdId) {
		this.stdId = stdId;
	}

	public int getAgentId() {
		return agentId;
	}

	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}

	public Long getGenTime() {
		return genTime;
	}

	public void setGenTime(Long genTime) {
		this.genTime = genTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public short getGradeId() {
		return gradeId;
	}

	public void setGradeId(short gradeId) {
		this.gradeId = gradeId;
	}

	public float getTotalMarks() {
		return totalMarks;
	}

	public void setTotalMarks(float totalMarks) {
		this.totalMarks = totalMarks;
	}

	public long getSchId() {
        return schId;
    }

    public void setSchId(long schId) {
        this.schId = schId;
    }
    
    public long getYearId() {
        return yearId;
    }

    public void setYearId(long yearId) {
        this.yearId = yearId;
    }
    
    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }
    
    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }
    
    public long getExamId() {
        return examId;
    }

    public void setExamId(long examId) {
        this.examId = examId;
    }
 public long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(long subjectId) {
        this.subjectId = subjectId;
    }
    public float getColMarkType1() {
        return colMarkType1;
    }

    public void setColMarkType1(float colMarkType1) {
        this.colMarkType1 = colMarkType1;
    }
 public float getColMarkType2() {
        return colMarkType2;
    }

    public void setColMarkType2(float colMarkType2) {
        this.colMarkType2 = colMarkType2;
    }
 public float getColMarkType3() {
        return colMarkType3;
    }

    public void setColMarkType3(float colMarkType3) {
        this.colMarkType3 = colMarkType3;
    }
 public float getColMarkType4() {
        return colMarkType4;
    }

    public void setColMarkType4(float colMarkType4) {
        this.colMarkType4 = colMarkType4;
    }
 public float getColMarkType5() {
        return colMarkType5;
    }

    public void setColMarkType5(float colMarkType5) {
        this.colMarkType5 = colMarkType5;
    }
 public float getColMarkType6() {
        return colMarkType6;
    }

    public void setColMarkType6(float colMarkType6) {
        this.colMarkType6 = colMarkType6;
    }
 public float getColMarkType7() {
        return colMarkType7;
    }

    public void setColMarkType7(float colMarkType7) {
        this.colMarkType7 = colMarkType7;
    }
 public float getColMarkType8() {
        return colMarkType8;
    }

    public void setColMarkType8(float colMarkType8) {
        this.colMarkType8 = colMarkType8;
    }
 public float getColMarkType9() {
        return colMarkType9;
    }

    public void setColMarkType9(float colMarkType9) {
        this.colMarkType9 = colMarkType9;
    }
 public float getColMarkType10() {
        return colMarkType10;
    }

    public void setColMarkType10(float colMarkType10) {
        this.colMarkType10 = colMarkType10;
    }
   

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(long versionNo) {
        this.versionNo = versionNo;
    }
 
    /**
     * Static, so it needs no instance. The versionNo argument is compared with GEN_TIME, not with
     * a version column. For schoolId 3 and versionNo 1000 it returns " SELECT *  FROM
     * exam_marks_info where SCH_ID=3 and GEN_TIME >1000".
     */
    public static String getSyncSql(long schoolId, long versionNo) {
        return " SELECT *  FROM "+NAME+ " where SCH_ID="+schoolId+" and GEN_TIME >"+versionNo;
    }

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}    
}

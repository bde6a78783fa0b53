/*
 * Serializable bean for one exam_result_info row: a student's result for an exam, with GPA, grade
 * id and name, total marks, a publish flag and date, plus a static builder for the incremental
 * sync query.
 */
package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;

public class ExamResultInfo  implements Serializable{
    public static final String NAME = "exam_result_info";
    private long examResultId;
    private long examId;
    private long stdId;
    /**
     * gpa and toatlMarks are floats kept as given; nothing here derives them from marks or from
     * gradeId.
     */
    private float gpa;
    private long gradeId;
    private String gradeName;
    private long state;
    private float toatlMarks;
    private long versionNo;

    
   
	/**
	 * Primitive longs, unlike the boxed Long times in ExamMarksInfo, so an unset time reads 0
	 * rather than null.
	 */
	private long genTime;
    private long updateTime;
    private long agentId;
    /**
     * The publication state is an int rather than a boolean, and publishDate is free text with no
     * parsing.
     */
    private int isPublished;
    private String publishDate;
	public long getExamResultId() {
		return examResultId;
	}
	public void setExamResultId(long examResultId) {
		this.examResultId = examResultId;
	}
	public long getExamId() {
		return examId;
	}
	public void setExamId(long examId) {
		this.examId = examId;
	}
	public long getStdId() {
		return stdId;
	}
	public void setStdId(long stdId) {
		this.stdId = stdId;
	}
	
	
	
	public long getGenTime() {
		return genTime;
	}
	public void setGenTime(long genTime) {
		this.genTime = genTime;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public long getState() {
		return state;
	}
	public void setState(long state) {
		this.state = state;
	}
	public long getVersionNo() {
		return versionNo;
	}
	public void setVersionNo(long versionNo) {
		this.versionNo = versionNo;
	}
	public long getGradeId() {
		return gradeId;
	}
	public void setGradeId(long gradeId) {
		this.gradeId = gradeId;
	}
	public float getToatlMarks() {
		return toatlMarks;
	}
	public void setToatlMarks(float toatlMarks) {
		this.toatlMarks = toatlMarks;
	}
	public long getAgentId() {
		return agentId;
	}
	public void setAgentId(long agentId) {
		this.agentId = agentId;
	}
	public String getGradeName() {
		return gradeName;
	}
	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}
	public float getGpa() {
		return gpa;
	}
	public void setGpa(float gpa) {
		this.gpa = gpa;
	}
	public int getIsPublished() {
		return isPublished;
	}
	public void setIsPublished(int isPublished) {
		this.isPublished = isPublished;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
    
	public static String getSyncSql(long schId, long versionNo) {
		// Same shape as the ExamMarksInfo query: the school id goes into SCH_ID and versionNo is
		// compared with GEN_TIME. schId 4 and versionNo 0 give every row of school 4 whose
		// GEN_TIME is above 0.
		return " SELECT *  FROM "+NAME+ " where SCH_ID="+schId+" and GEN_TIME >"+versionNo;
	}
}

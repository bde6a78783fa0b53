/*
 * Serializable bean for a meeting_info row: the school, year, month, class and section of a
 * meeting, its type, name, designation and date, head counts, times and state, and an attached
 * ImageVault. Display values such as the class and section names, the counts and the date are
 * Strings, while ids and times are longs. A static getSyncSql builds the incremental query by
 * school and generation time.
 */
package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;

public class MeetingInfo  implements Serializable{

    public static final String NAME = "meeting_info";
    private long agentId;
    private long schId;
    private long meetingId;

    private long monthId;
    private String meetingType;
    private String meetingName;
    private String meetingDesignation;
    private long yearId;
    private long classId;
    private long sectionId;
    /**
     * genTime and updateTime are primitive longs that read 0 until set.
     */
    private long genTime;
    private long updateTime;
    /**
     * Starts at 1 rather than the Java default of 0, so a new meeting already carries state 1
     * before any setter runs.
     */
    private long state = 1;
    private long versionNo;
    /**
     * Boxed, so it can be null. It is separate from the imgRef inside imageVault, and nothing here
     * keeps the two equal.
     */
    private Long imgRef;
	/**
	 * Created eagerly, so getImageVault returns a usable object from construction and yields null
	 * only after setImageVault(null).
	 */
	private ImageVault imageVault = new ImageVault();
	private String className;
	/**
	 * Counts are held as text, so arithmetic needs parsing by the caller, and non-numeric values
	 * are accepted.
	 */
	private String totalPresent;
	/**
	 * A text date, unlike genTime and updateTime, which are numeric longs.
	 */
	private String meetingDate;
	private String sectionName;
	private String numberOfMale;
	private String numberOfFemale;

	public String getNumberOfMale() {
		return numberOfMale;
	}

	public void setNumberOfMale(String numberOfMale) {
		this.numberOfMale = numberOfMale;
	}

	public String getNumberOfFemale() {
		return numberOfFemale;
	}

	public void setNumberOfFemale(String numberOfFemale) {
		this.numberOfFemale = numberOfFemale;
	}

	public long getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(long meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public String getMeetingDesignation() {
        return meetingDesignation;
    }

    public void setMeetingDesignation(String meetingDesignation) {
        this.meetingDesignation = meetingDesignation;
    }

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public long getAgentId() {
        return agentId;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public long getYearId() {
        return yearId;
    }

    public void setYearId(long yearId) {
        this.yearId = yearId;
    }

    public long getSchId() {
        return schId;
    }

    public void setSchId(long schId) {
        this.schId = schId;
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

    public long getMonthId() {
        return monthId;
    }

    public void setMonthId(long monthId) {
        this.monthId = monthId;
    }


    public String getMeetingDate() {
        return meetingDate;
    }

    public void setMeetingDate(String meetingDate) {
        this.meetingDate = meetingDate;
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
    public ImageVault getImageVault() {
        return imageVault;
    }

    public Long getImgRef() {
        return imgRef;
    }

    public void setImgRef(Long imgRef) {
        this.imgRef = imgRef;
    }
    /**
     * Replaces the eagerly created ImageVault; the old instance is dropped, not merged.
     */
    public void setImageVault(ImageVault imageVault)
    {
        this.imageVault = imageVault;
    }

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTotalPresent() {
		return totalPresent;
	}

	public void setTotalPresent(String totalPresent) {
		this.totalPresent = totalPresent;
	}
	public static String getSyncSql(long schId, long versionNo) {
		// Uses the lowercase columns sch_id and gen_time. schId 5 and versionNo 0 give " SELECT *
		// FROM meeting_info where sch_id=5 and gen_time >0".
		return " SELECT *  FROM "+NAME+ " where sch_id="+schId+" and gen_time >"+versionNo;
	}


}

/*
 * Holds one school visit record as mutable fields that are written one by one through setters and
 * read back through getters, with no checks or conversions between them. The numeric ids are plain
 * longs that read 0 until they are set, while the text fields and imgRef read null. The ImageVault
 * is shared by reference: getImageVault hands out the same object the caller writes into, and
 * setImageVault replaces it outright.
 */
package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;

/**
 * Plain model of one row of school_visit_info. classId holds a comma list of class ids ("0" = overall);
 * imgRef is boxed and null until a photo is taken; imageVault is created with the object, as the entry form
 * fills it in place. Serializable so it can travel in extras and saved state.
 */
public class SchoolVisitInfo implements Serializable {

    private long agentId;
    private long schId;
    private long yearId;
    private long monthId;
    private String visitDate;
    private String visitorType;
    private String visitorName;
    private String visitorDesignation;
    /**
     * Kept as text rather than a long so that one visit can name several classes, so code that
     * needs the numbers must split and parse this text itself.
     */
    private String classId;
    private String className;
    private long sectionId;
    private String sectionName;
    /**
     * A count kept as text and stored exactly as given, so a value that is not a number is not
     * caught here.
     */
    private String totalPresent;
    /**
     * Unboxing getImgRef into a long throws NullPointerException while no photo reference has been
     * set.
     */
    private Long imgRef;
    /**
     * setImageVault accepts null, and after that getImageVault returns null instead of this
     * default object.
     */
    private ImageVault imageVault = new ImageVault();

    public void setAgentId(long agentId) {
        this.agentId = agentId;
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

    public long getMonthId() {
        return monthId;
    }

    public void setMonthId(long monthId) {
        this.monthId = monthId;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getVisitorType() {
        return visitorType;
    }

    public void setVisitorType(String visitorType) {
        this.visitorType = visitorType;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public String getVisitorDesignation() {
        return visitorDesignation;
    }

    public void setVisitorDesignation(String visitorDesignation) {
        this.visitorDesignation = visitorDesignation;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getTotalPresent() {
        return totalPresent;
    }

    public void setTotalPresent(String totalPresent) {
        this.totalPresent = totalPresent;
    }

    public Long getImgRef() {
        return imgRef;
    }

    public void setImgRef(Long imgRef) {
        this.imgRef = imgRef;
    }

    public ImageVault getImageVault() {
        return imageVault;
    }

    public void setImageVault(ImageVault imageVault) {
        this.imageVault = imageVault;
    }
}

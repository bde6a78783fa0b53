/*
 * Serializable holder for a school_visit_class_info row: a visit class id, class id and section
 * name, school id and generation time. getSyncSql builds an incremental query keyed on school and
 * generation time.
 */
package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;

public class SchoolVisitClassInfo implements Serializable {

    public static final String NAME = "school_visit_class_info";

    private long visitClassId;
    /**
     * Held as a String here, while SchoolClass keeps classId as a Short.
     */
    private String classId;
    private String sectionName;
    private long schId;
    private long genTime;
    private long versionNo;

    public long getVisitClassId() {
        return visitClassId;
    }

    public void setVisitClassId(long visitClassId) {
        this.visitClassId = visitClassId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public long getSchId() {
        return schId;
    }

    public void setSchId(long schId) {
        this.schId = schId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public long getGenTime() {
        return genTime;
    }

    public void setGenTime(long genTime) {
        this.genTime = genTime;
    }

    public long getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(long versionNo) {
        this.versionNo = versionNo;
    }
    /**
     * Returns rows of schId generated strictly after versionNo; schId 3 and versionNo 1000 give
     * "SCH_ID=3 and GEN_TIME >1000", so a row with GEN_TIME exactly 1000 is left out. Passing the
     * largest genTime already held fetches only newer rows.
     */
    public static String getSyncSql(long schId, long versionNo){
        return " SELECT *  FROM school_visit_class_info where SCH_ID="+schId+ " and GEN_TIME >"+versionNo;
    }
}

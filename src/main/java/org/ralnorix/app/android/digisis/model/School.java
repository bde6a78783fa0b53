/*
 * Plain data holder for one school row, with getters and setters for its id, code, name,
 * description, address, location, version and state. It also has two static builders of SQL text
 * that read the school table. The builders splice their numeric arguments straight into the query
 * string and run nothing themselves; callers execute the returned SQL.
 */
package org.ralnorix.app.android.digisis.model;

public class School {

    /**
     * Matches the table name used in the FROM clauses of both SQL builders below.
     */
    public static final String NAME = "school";

    private long schId;
    private String schCode;
    private String schName;
    private String description;
    private String addr;
    private long locationId;

    private long versionNo;
    private long state;

    public long getSchId() {
        return schId;
    }

    public void setSchId(long schId) {
        this.schId = schId;
    }

    public String getSchCode() {
        return schCode;
    }

    public void setSchCode(String schCode) {
        this.schCode = schCode;
    }

    public String getSchName() {
        return schName;
    }

    public void setSchName(String schName) {
        this.schName = schName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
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

    /**
     * Selects the school whose quoted "SCH_ID" equals schoolId; for schoolId 5 the text ends with
     * "SCH_ID"=5 inside double quotes.
     */
    public static String getSyncSql(long schoolId, long versionNo){
        return " SELECT  * FROM school where \"SCH_ID\"="+schoolId;
    }
    /**
     * The inner join keeps only schools that have a school_teacher row for userId, so a user
     * linked twice to one school gets that school twice.
     */
    public static String getSchool(long userId){
        return " SELECT s.* FROM school s join school_teacher st on s.\"SCH_ID\"=st.\"SCH_ID\" AND st.\"USER_ID\"="+userId;
    }

}

/*
 * Carries one schedule entry as a serializable bean. It holds creation, schedule, attendance and
 * change dates as strings, numeric ids, state, validity and times, and text for an image path, a
 * finding and a reason. It extends Model, and each Model hook overridden here returns null, so
 * values are moved in and out only through the getters and setters.
 */
package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserSchedule extends Model implements Serializable {
    /**
     * The primitive long fields read as 0 when never set. The Long fields (eventId, agentId,
     * updateTime, stdId and schId) can stay null to mark a missing value.
     */
    private long schedId;
    private Long eventId;
    private String schedDesc;
    private String createDate;
    private String schedDate;
    private long schedState;
    private String attendedDate;
    private String systemChangeDate;
    private String schedRef;
    /**
     * Written through setSchedValidityHr, since this class has no setSchedValidity.
     */
    private long schedValidity;
    private long genTime;
    private long versionNo;
    private long state;
    private Long agentId;
    private Long updateTime;
    /**
     * A Long field, so getStdId returns null until a value is set.
     */
    private Long stdId;
    private Long schId;
    private String imgPath;
    private String finding;
    private String reason;

    public void setStdId(Long stdId) {
        this.stdId = stdId;
    }

    public Long getStdId() {
        return stdId;
    }

    /**
     * Boxes the primitive field, so this never returns null; an entry whose id was never set reads
     * as 0.
     */
    public Long getSchedId() {
        return schedId;
    }

    /**
     * Unboxes the argument into the primitive field, so passing null throws NullPointerException;
     * callers must pass a value.
     */
    public void setSchedId(Long schedId) {
        this.schedId = schedId;
    }

    /**
     * Returns null when no event is attached, because eventId is a Long.
     */
    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getSchedDesc() {
        return schedDesc;
    }

    public void setSchedDesc(String schedDesc) {
        this.schedDesc = schedDesc;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getSchedDate() {
        return schedDate;
    }

    public void setSchedDate(String schedDate) {
        this.schedDate = schedDate;
    }

    /**
     * schedState is primitive, so an entry built without calling its setter reports state 0.
     */
    public long getSchedState() {
        return schedState;
    }

    public void setSchedState(long schedState) {
        this.schedState = schedState;
    }

    public String getAttendedDate() {
        return attendedDate;
    }

    public void setAttendedDate(String attendedDate) {
        this.attendedDate = attendedDate;
    }

    public String getSystemChangeDate() {
        return systemChangeDate;
    }

    public void setSystemChangeDate(String systemChangeDate) {
        this.systemChangeDate = systemChangeDate;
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

    public long getSchedValidity() {
        return schedValidity;
    }

    /**
     * Stores into schedValidity, which getSchedValidity then returns unchanged.
     */
    public void setSchedValidityHr(long schedValidityHr) {
        this.schedValidity = schedValidityHr;
    }

    public String getSchedRef() {
        return schedRef;
    }

    public void setSchedRef(String schedRef) {
        this.schedRef = schedRef;
    }

    public long getGenTime() {
        return genTime;
    }

    public void setGenTime(long genTime) {
        this.genTime = genTime;
    }

    public Long getAgentId() {
        return agentId;
    }

    public void setAgentId(Long agentId) {
        this.agentId = agentId;
    }

    /**
     * Returns null until setUpdateTime is called, unlike the primitive genTime, which reads as 0.
     */
    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * May return null because schId is a Long field.
     */
    public Long getSchId() {
        return schId;
    }

    public void setSchId(Long schId) {
        this.schId = schId;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public ArrayList getUniqueKey() {
        return null;
    }

    @Override
    public String getPrimaryKey() {
        return null;
    }

    @Override
    public String getSaveSql() {
        return null;
    }

    @Override
    public String getUpdateSql() {
        return null;
    }

    @Override
    public String getSelectSql(Long syncTime) {
        return null;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setFinding(String finding) {
        this.finding = finding;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getFinding() {
        return finding;
    }

    public String getReason() {
        return reason;
    }
}

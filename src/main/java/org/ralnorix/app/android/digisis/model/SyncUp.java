/*
 * Plain holder for a sync_up row. It ties one row of one table (by tblId or tableName, and rowId
 * or primaryKey) to create, update, sync and completion times, a try count, a state, a reference
 * number and an action flag. There is no logic; every member is a field, a getter or a setter.
 */
package org.ralnorix.app.android.digisis.model;

public class SyncUp {

    public static final String NAME = "sync_up";

    private long syncId;

    private long tblId;

    private long rowId;

    /**
     * The times are plain longs with no unit fixed in this class; each starts at 0 on a new
     * instance.
     */
    private long createTime;

    private long lastUpdateTime;

    private long syncTime;

    private long completeTime;

    /**
     * The only boxed field, so it can be null while every other numeric field defaults to 0;
     * reading it into a long without a check throws on null.
     */
    private Long state;

    /**
     * Counter stored as set; nothing in this class increments it.
     */
    private long noOfTry;

    private String refNo;

    private String tableName;

    private String primaryKey;

    /**
     * Free-form String; the class accepts any value.
     */
    private String actionFlag;

    public long getSyncId() {
        return syncId;
    }

    public void setSyncId(long syncId) {
        this.syncId = syncId;
    }

    public long getTblId() {
        return tblId;
    }

    public void setTblId(long tblId) {
        this.tblId = tblId;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public Long getState() {
        return state;
    }

    public void setState(Long state) {
        this.state = state;
    }

    public long getNoOfTry() {
        return noOfTry;
    }

    public void setNoOfTry(long noOfTry) {
        this.noOfTry = noOfTry;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setActionFlag(String actionFlag) {
        this.actionFlag = actionFlag;
    }

    public String getActionFlag() {
        return actionFlag;
    }
}

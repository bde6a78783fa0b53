/*
 * Describes one table that takes part in syncing: its id, name, a one-character sync type,
 * priority, primary key column, version reference and table type, with a JSONArray slot for row
 * data. Equality and hashing depend on tblId alone. Instances with the same tblId therefore count
 * as one in sets and maps, whatever their other fields hold.
 */
package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;

import org.json.JSONArray;

public class SyncRefTable implements Serializable{

    private static final long serialVersionUID = 1L;
    public static String NAME="sync_ref_table";
    private Long tblId;
    private String tblName;
    private Character syncType;
    private Integer syncPriority;
    private String primaryKey;
    /**
     * Row payload as an org.json JSONArray; the setter stores the reference it is given.
     */
    private JSONArray data;
    private String versionRef;
    private String tblType;
    


    public SyncRefTable() {
        
    }

    /**
     * Creates an instance carrying only the id, which is enough for equals and hashCode lookups.
     */
    public SyncRefTable(Long tblId) {
        this.tblId = tblId;
    }

    public SyncRefTable(Long tblId, String tblName, Character syncType) {
        this.tblId = tblId;
        this.tblName = tblName;
        this.syncType = syncType;
    }

    public Long getTblId() {
        return tblId;
    }

    public void setTblId(Long tblId) {
        this.tblId = tblId;
    }

    public String getTblName() {
        return tblName;
    }

    public void setTblName(String tblName) {
        this.tblName = tblName;
    }

    public Character getSyncType() {
        return syncType;
    }

    public void setSyncType(Character syncType) {
        this.syncType = syncType;
    }
 
    public Integer getSyncPriority() {
        return syncPriority;
    }

    public void setSyncPriority(Integer syncPriority) {
        this.syncPriority = syncPriority;
    }
    
    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }
    
    public void setData(JSONArray data) {
        this.data = data;
    }

    public JSONArray getData() {
        return data;
    }

    public void setVersionRef(String versionRef) {
        this.versionRef = versionRef;
    }

    public String getVersionRef() {
        return versionRef;
    }

    @Override
    public int hashCode() {
        // Built from tblId only, matching equals; a null tblId hashes to 0. Changing tblId after
        // the object is put in a HashSet or HashMap hides it from later lookups.
        int hash = 0;
        hash += (tblId != null ? tblId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // instanceof is false both for null and for other types, so both cases return false here.
        if (!(object instanceof SyncRefTable)) {
            return false;
        }
        SyncRefTable other = (SyncRefTable) object;
        // Fails only when the ids differ; two instances whose tblId are both null are equal.
        if ((this.tblId == null && other.tblId != null) || (this.tblId != null && !this.tblId.equals(other.tblId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "org.ralnorix.digisis.model.SyncRefTable[ tblId=" + tblId + " ]";
    }

    public void setTblType(String tblType) {
        this.tblType = tblType;
    }

    public String getTblType() {
        return tblType;
    }
    
}

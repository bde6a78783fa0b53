/*
 * Plain bean for one agent record: a numeric id, a code, a device IMEI string, the owning school
 * id and a creation date kept as text. It has no behaviour beyond its getters and setters.
 */
package org.ralnorix.app.android.digisis.model;

public class Agent {
    private long agentId;
    private String agentCode;
    private String imei;
    private long schId;
    /**
     * Stored as an unparsed String, so its format and validation rest with whoever sets it.
     */
    private String createDate;

    public long getAgentId() {
        return agentId;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public long getSchId() {
        return schId;
    }

    public void setSchId(long schId) {
        this.schId = schId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}

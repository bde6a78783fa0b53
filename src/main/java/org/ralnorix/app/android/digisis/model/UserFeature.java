/*
 * Links a user to a feature with a last-update date and the id of the assigning user, plus a
 * static builder of SQL text.
 */
package org.ralnorix.app.android.digisis.model;

import java.util.Date;

public class UserFeature {
    public static final String NAME = "user_feature";

    private Integer userId;

    private Integer featureId;

    private Date lastUpdatedDate;

    private Integer assignedBy;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getFeatureId() {
        return featureId;
    }

    public void setFeatureId(Integer featureId) {
        this.featureId = featureId;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public Integer getAssignedBy() {
        return assignedBy;
    }

    public void setAssignedBy(Integer assignedBy) {
        this.assignedBy = assignedBy;
    }

    /**
     * The inner join keeps only user_feature rows whose feature is in system_feature with
     * MODULE_ID 2. SELECT * returns the columns of both tables, so FEATURE_ID appears twice in
     * each row.
     */
    public static String getSyncSql(long versionNo) {
        return " SELECT " +
                " * " +
                "FROM user_feature u join system_feature f on u.\"FEATURE_ID\"=f.\"FEATURE_ID\" and f.\"MODULE_ID\"=2 ";
    }
}

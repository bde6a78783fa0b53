/*
 * Model for the enum_absence_reason_labels lookup table. Its single column ABSENCE_REASON serves
 * as the primary key, the only unique-key column and the only column that getSelectSql reads.
 */
package org.ralnorix.app.android.digisis.model;

import java.util.ArrayList;

public class EnumAbsenceReasonLabels extends org.ralnorix.app.android.digisis.model.Model {

    public static final String NAME = "enum_absence_reason_labels";
    private String absenceReason;
    private int versionNo;

    public String getAbsenceReason() {
        return absenceReason;
    }

    public void setAbsenceReason(String absenceReason) {
        this.absenceReason = absenceReason;
    }

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public ArrayList getUniqueKey() {
        // Returns a new one-element list on each call. The column name is written out here rather
        // than taken from getPrimaryKey, so renaming the column means editing both methods.
        ArrayList<String> uKey = new ArrayList();
        uKey.add("ABSENCE_REASON");
        return uKey;
    }

    @Override
    public String getPrimaryKey() {
        return "ABSENCE_REASON";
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
    public String getSelectSql(Long schoolId) {
        // Yields "SELECT ABSENCE_REASON FROM enum_absence_reason_labels" for any schoolId.
        return "SELECT " + getPrimaryKey() + " FROM " + getName();
    }
}

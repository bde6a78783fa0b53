/*
 * Model for the enum_occupation_labels lookup table, keyed and queried by the single column
 * OCCUPATION_LABEL.
 */
package org.ralnorix.app.android.digisis.model;

import java.util.ArrayList;

public class EnumOccupationLabels extends org.ralnorix.app.android.digisis.model.Model {
	
	public static final String NAME = "enum_occupation_labels";
	private String occupationLabel;
	private int versionNo;

	public String getOccupationLabel() {
		return occupationLabel;
	}

	public void setOccupationLabel(String occupationLabel) {
		this.occupationLabel = occupationLabel;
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
		// Each call returns a new list holding only OCCUPATION_LABEL. The literal is kept apart
		// from getPrimaryKey, so the two must be changed together.
		ArrayList<String> uKey = new ArrayList();
		uKey.add("OCCUPATION_LABEL");
		return uKey;
	}

	@Override
	public String getPrimaryKey() {
		return "OCCUPATION_LABEL";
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
        // Builds "SELECT OCCUPATION_LABEL FROM enum_occupation_labels", the same text whatever
        // schoolId is passed.
        return "SELECT "+getPrimaryKey()+" FROM "+getName();
    }
}

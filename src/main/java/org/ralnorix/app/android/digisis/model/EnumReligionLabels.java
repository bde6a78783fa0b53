/*
 * Model for the enum_religion_labels lookup table. RELIGION_NAME is its primary key, its sole
 * unique-key column and the column it selects.
 */
package org.ralnorix.app.android.digisis.model;

import java.util.ArrayList;

public class EnumReligionLabels extends Model {

	public static final String NAME = "enum_religion_labels";
	private String religionName;
	private int versionNo;

	public String getReligionName() {
		return religionName;
	}

	public void setReligionName(String religionName) {
		this.religionName = religionName;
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
		// Each call returns a new single-entry list. The literal repeats the value of
		// getPrimaryKey instead of calling it.
		ArrayList<String> uKey = new ArrayList();
		uKey.add("RELIGION_NAME");
		return uKey;
	}

	@Override
	public String getPrimaryKey() {
		return "RELIGION_NAME";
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
        // Produces "SELECT RELIGION_NAME FROM enum_religion_labels" for every schoolId.
        return "SELECT "+getPrimaryKey()+" FROM "+getName();
    }
}

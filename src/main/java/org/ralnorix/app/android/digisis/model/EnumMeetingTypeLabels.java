package org.ralnorix.app.android.digisis.model;

import java.util.ArrayList;

/**
 * Lookup table of meeting type labels. The label text is the primary key, so each meeting type appears once.
 */
public class EnumMeetingTypeLabels extends Model {

	public static final String NAME = "enum_meeting_type_labels";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public ArrayList getUniqueKey() {
		ArrayList<String> uKey = new ArrayList();
		// The unique key is the primary key column.
		uKey.add("MEETING_TYPE");
		return uKey;
	}

	@Override
	public String getPrimaryKey() {
		return "MEETING_TYPE";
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
        // Returns every label; the result is the same for any schoolId.
        return "SELECT "+getPrimaryKey()+" FROM "+getName();
    }
}

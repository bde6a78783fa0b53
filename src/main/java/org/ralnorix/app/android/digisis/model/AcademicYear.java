/*
 * Holds one academic_year row (year id, school id and running flag) and, through the Model
 * contract, supplies the table name, the key columns and an incremental sync query.
 */
package org.ralnorix.app.android.digisis.model;

import java.util.ArrayList;

public class AcademicYear extends org.ralnorix.app.android.digisis.model.Model {

    public static final String NAME = "academic_year";
    private Long schYearId;
    private int yearId;
    private Integer schId;
    private boolean runningState;

    public Long getSchYearId() {
        return schYearId;
    }

    public void setSchYearId(Long schYearId) {
        this.schYearId = schYearId;
    }

    public int getYearId() {
        return yearId;
    }

    public void setYearId(int yearId) {
        this.yearId = yearId;
    }

    public Integer getSchId() {
        return schId;
    }

    public void setSchId(Integer schId) {
        this.schId = schId;
    }

    public boolean isRunningState() {
        return runningState;
    }

    public void setRunningState(boolean runningState) {
        this.runningState = runningState;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public ArrayList getUniqueKey() {
        // Built by calling getPrimaryKey, so the unique key is always the single column
        // sch_year_id and follows any change to the primary key.
        ArrayList<String> keys = new ArrayList();
        keys.add(getPrimaryKey());
        return keys;
    }

    @Override
    public String getPrimaryKey() {
        return "sch_year_id";
    }

    @Override
    public String getSaveSql() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getUpdateSql() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getSyncSql(long schoolId, String lastRef) {
    	
        // Selects the given school's rows whose version_no is above lastRef, ordered by
        // sch_year_id, and casts running_state to an integer. lastRef is pasted in as text, so
        // schoolId 7 and lastRef "120" give "... where sch_id=7 and version_no > 120 order by
        // sch_year_id".
        return " select sch_year_id, year_id,sch_id,"
                + "cast(running_state as integer) running_state "
                + " from academic_year where sch_id="+schoolId+" and version_no > "+lastRef+" order by "+getPrimaryKey();
    }

	@Override
	public String getSelectSql(Long schoolId) {
		return null;
	}
}

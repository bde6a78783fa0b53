/*
 * Holds one student_monthly_fee_info row: the student, class, section, year, month and school a
 * fee belongs to, its amount, agent, paid flag and paid date, and generation, update, state and
 * version values. getSyncSql builds SQL text that fetches a school's rows newer than a given
 * generation time. None of the setters check their input.
 */
package org.ralnorix.app.android.digisis.model;

public class StudentMonthlyFee {

    public static final String NAME = "student_monthly_fee_info";

    private long monthlyFeesId;
    private long schId;
    private long yearId;
    private long stdId;
    private long classId;
    private long sectionId;
    private long monthId;
    /**
     * Whole units held in an int, so no fractional amount can be stored.
     */
    private int amountInTaka;
    private int agentId;

    /**
     * Paid status held as an int rather than a boolean; its value is whatever the caller sets, and
     * 0 on a new instance.
     */
    private int isPaid;

    /**
     * Boxed, so unlike the primitive ids these two can be null; unboxing a null into a long throws
     * NullPointerException.
     */
    private Long genTime;
    private Long updateTime;
    private int state;
    private long versionNo;
    /**
     * Date kept as text, with no format enforced here.
     */
    private String paidDate;

    public long getMonthlyFeesId() {
        return monthlyFeesId;
    }

    public void setMonthlyFeesId(long monthlyFeesId) {
        this.monthlyFeesId = monthlyFeesId;
    }

    public int getAgentId() {
        return agentId;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    public long getSchId() {
        return schId;
    }

    public void setSchId(long schId) {
        this.schId = schId;
    }

    public long getYearId() {
        return yearId;
    }

    public void setYearId(long yearId) {
        this.yearId = yearId;
    }

    public long getStdId() {
        return stdId;
    }

    public void setStdId(long stdId) {
        this.stdId = stdId;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }
    public long getMonthId() {
        return monthId;
    }

    public void setMonthId(long monthId) {
        this.monthId = monthId;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(int isPaid) {
        this.isPaid = isPaid;
    }

    public Long getGenTime() {
        return genTime;
    }

    public void setGenTime(Long genTime) {
        this.genTime = genTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(long versionNo) {
        this.versionNo = versionNo;
    }

    public int getAmountInTaka() {
        return amountInTaka;
    }

    public void setAmountInTaka(int amountInTaka) {
        this.amountInTaka = amountInTaka;
    }

    /**
     * Fetches fee rows for schoolId generated strictly after versionNo; schoolId 2 and versionNo
     * 1700 give "SCH_ID=2 and GEN_TIME >1700". Rows are chosen by GEN_TIME alone, so a row whose
     * GEN_TIME is at or below the passed value is not returned.
     */
    public static String getSyncSql(long schoolId, long versionNo){
        return " SELECT *  FROM student_monthly_fee_info where SCH_ID="+schoolId+" and GEN_TIME >"+versionNo;
    }

    public String getPaidDate() {
        return paidDate;
    }

    public void setPaidDate(String paidDate) {
        this.paidDate = paidDate;
    }
}

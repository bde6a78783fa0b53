/*
 * Holds one user's account row as a serializable bean and builds the SQL text used to fetch user
 * rows. getSyncSql selects every user linked as a teacher to a given school, and getUserInfoSql
 * finds the row matching a login. isNewUser and isDifferentUser both read the stored login id, so
 * userLoginId must be set before either is called.
 */
package org.ralnorix.app.android.digisis.model;

import java.io.Serializable;
import java.util.Date;

public class UserInfo implements Serializable {
    /**
     * Same text as the table name used in the SQL builders below.
     */
    public static final String NAME="user_info";
    private long userId;
    private Integer locationId;
    private String userLoginId;
    private String userPass;
    private String userName;
    private String gender;
    private Date passForgetReqDate;
    private String emailAddrs;
    private String mobileNo;
    private String assignedMobileImei;
    private String profileImage;
    private int versionNo;
    private boolean state;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }

    public String getUserLoginId() {
        return userLoginId;
    }

    public void setUserLoginId(String userLoginId) {
        this.userLoginId = userLoginId;
    }

    public String getUserPass() {
        return userPass;
    }

    public void setUserPass(String userPass) {
        this.userPass = userPass;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Date getPassForgetReqDate() {
        return passForgetReqDate;
    }

    public void setPassForgetReqDate(Date passForgetReqDate) {
        this.passForgetReqDate = passForgetReqDate;
    }

    public String getEmailAddrs() {
        return emailAddrs;
    }

    public void setEmailAddrs(String emailAddrs) {
        this.emailAddrs = emailAddrs;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getAssignedMobileImei() {
        return assignedMobileImei;
    }

    public void setAssignedMobileImei(String assignedMobileImei) {
        this.assignedMobileImei = assignedMobileImei;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "userId=" + userId +
                ", locationId=" + locationId +
                ", userLoginId=" + userLoginId +
                ", userPass=" + userPass +
                ", userName=" + userName +
                ", gender=" + gender +
                ", passForgetReqDate=" + passForgetReqDate +
                ", emailAddrs=" + emailAddrs +
                ", mobileNo=" + mobileNo +
                ", assignedMobileImei=" + assignedMobileImei +
                ", profileImage=" + profileImage +
                ", versionNo=" + versionNo +
                ", state=" + state +
                '}';
    }

    public static String getSyncSql(long schoolId, long versionNo){
        // Joins on the USER_ID column and filters school_teacher by SCH_ID. schoolId is a long, so
        // it is written as plain digits; for example, 42 gives t."SCH_ID"=42.
        return " SELECT  u.* FROM user_info u join school_teacher t on u.\"USER_ID\"=t.\"USER_ID\" and t.\"SCH_ID\"="+schoolId;
    }

    public static String getUserInfoSql(String loginId, String password) {
        // The stored login id is passed through md5 on the database side, with ||'' turning the
        // column into text first. The result is compared with loginId case-insensitively, so
        // callers pass the hex digest of the login id rather than the id itself, in either letter
        // case. The password is compared with USER_PASS in the same case-insensitive way, and both
        // values go through escapeSql first.
        String sql = " SELECT \"USER_ID\", \"GROUP_ID\", \"LOCATION_ID\", \"USER_LOGIN_ID\", \"USER_PASS\", " +
                "       \"USER_NAME\", \"GENDER\", \"PASS_FORGET_REQ_DATE\", \"EMAIL_ADDRS\", " +
                "       \"MOBILE_NO\", \"ASSIGNED_MOBILE_IMEI\", \"PROFILE_IMAGE\" ,\"VERSION_NO\" , " +
                "       \"STATE\"   FROM user_info where upper(md5(\"USER_LOGIN_ID\"||''))=upper('" + escapeSql(loginId) + "') AND upper(\"USER_PASS\")=upper('" + escapeSql(password) + "')";
        return sql;
    }

    // Doubles single quotes so a value cannot end the SQL string literal early
    private static String escapeSql(String value) {
        // A null value stays null, and the string concatenation in getUserInfoSql then writes the
        // word null between the quotes. Example: O'Neil becomes O''Neil.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Returns true when the login id is empty or only whitespace, such as "  ". A null login id
     * makes trim() throw NullPointerException.
     */
    public boolean isNewUser(){
        return userLoginId.trim().isEmpty();
    }

    /**
     * Compares the argument against userLoginId exactly, with letter case counted, and returns
     * true on any mismatch. A null argument therefore returns true, while a null stored login id
     * throws NullPointerException.
     */
    public boolean isDifferentUser(String userId){
        if(!this.userLoginId.equals(userId)){
            return true;
        }
        return false;
    }
}

/*
 * Holds one app version record as a mutable bean in which each setter stores its value unchanged
 * and each getter returns it, with no checks, so null text and any number are accepted. A new
 * object has 0 in every long field and null in every text field until a setter runs. It does not
 * implement Serializable, so unlike AcademicYearInfo it cannot be carried inside a serialized
 * object.
 */
package org.ralnorix.app.android.digisis.model;

/**
 * Plain model of one row of app_version_history. notification holds UPDATE_NOTIFICATION;
 * installFlag moves through "RECEIVED", "OPENED" and "INSTALLED". releaseDate is in milliseconds.
 */
public class AppVersionHistory {

    /**
     * Stays 0 until setVersionId is called, and nothing here tells an unset id from a real 0.
     */
    private long versionId;
    private String versionName;
    /**
     * Kept apart from versionName; neither is derived from the other, so callers must set both.
     */
    private long versionNumber;
    private String versionDesc;
    private String appName;
    private String langCode;
    private String appPath;
    /**
     * A long, while installDate and openDate are plain text, and no setter converts between the
     * two forms.
     */
    private long releaseDate;
    private String updateDesc;
    private String notification;
    /**
     * Free text; the setter does not check the value against the known states, so any string,
     * including null, is stored as given.
     */
    private String installFlag;
    private String installDate;
    private String openDate;
    private String appPathLocal;
    /**
     * A number rather than a boolean, so any long value is kept as is.
     */
    private long sendFlag;

    public long getVersionId() {
        return versionId;
    }

    public void setVersionId(long versionId) {
        this.versionId = versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(long versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public long getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(long releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getInstallFlag() {
        return installFlag;
    }

    public void setInstallFlag(String installFlag) {
        this.installFlag = installFlag;
    }

    public String getInstallDate() {
        return installDate;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getAppPathLocal() {
        return appPathLocal;
    }

    public void setAppPathLocal(String appPathLocal) {
        this.appPathLocal = appPathLocal;
    }

    public long getSendFlag() {
        return sendFlag;
    }

    public void setSendFlag(long sendFlag) {
        this.sendFlag = sendFlag;
    }
}

package org.ralnorix.app.android.digisis;

import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.Agent;
import org.ralnorix.app.android.digisis.model.School;

/**
 * The Class AppSettings.
 */
public class AppSettings {

    /**
     * The default language.
     */
    public final static String DEFAULT_LANGUAGE = "en";

    /**
     * The host address.
     */
    private String hostAddress;

    /**
     * The alternate host address.
     */
    private String alternateHostAddress;

    /**
     * The language.
     */
    private String language;

    /**
     * The is gps start on app start.
     */
    private boolean isGPSStartOnAppStart;

    /**
     * The screen brightness.
     */
    private int screenBrightness;

    /**
     * The auto sync interval.
     */
    private int autoSyncInterval;

    /**
     * The auto sync start time.
     */
    private String autoSyncStartTime;

    /**
     * The auto sync end time.
     */
    private String autoSyncEndTime;

    /**
     * The app configration.
     */
    private String appConfigration;

    /**
     * The user code.
     */
    private String userCode;

    /**
     * Null until setModuleId is called; this class applies no default and no check.
     */
    private String moduleId;

    /**
     * Null until setModuleName is called; it is stored separately from moduleId, so setting one
     * never updates the other.
     */
    private String moduleName;

    /**
     * The password.
     */
    private String password;

    /**
     * The user id.
     */
    private long userId;

    /**
     * The agent.
     */
    private Agent agent;

    /**
     * The use network provided time.
     */
    private boolean useNetworkProvidedTime;

    /**
     * The logged in {@link School}.
     */
    private School school;

    /**
     * The running academic year info.
     */
    private AcademicYearInfo runningAcademicYearInfo;

    /**
     * Gets the host address.
     *
     * @return the host address
     */
    public String getHostAddress() {
        // Returns null until setHostAddress runs. This getter never falls back to
        // alternateHostAddress; any switch between the two is the caller's job.
        return hostAddress;
    }

    /**
     * Sets the host address.
     *
     * @param hostAddress the new host address
     */
    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    /**
     * Gets the alternate host address.
     *
     * @return the alternate host address
     */
    public String getAlternateHostAddress() {
        // Null until set; it is kept independently of hostAddress and can hold the same text.
        return alternateHostAddress;
    }

    /**
     * Sets the alternate host address.
     *
     * @param alternateHostAddress the new alternate host address
     */
    public void setAlternateHostAddress(String alternateHostAddress) {
        this.alternateHostAddress = alternateHostAddress;
    }

    /**
     * Gets the language.
     *
     * @return the language
     */
    public String getLanguage() {
        // Null until setLanguage is called. DEFAULT_LANGUAGE is not applied here, so callers that
        // need a language must handle null themselves.
        return language;
    }

    /**
     * Sets the language.
     *
     * @param language the new language
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Checks if is GPS start on app start.
     *
     * @return true, if is GPS start on app start
     */
    public boolean isGPSStartOnAppStart() {
        return isGPSStartOnAppStart;
    }

    /**
     * Sets the GPS start on app start.
     *
     * @param isGPSStartOnAppStart the new GPS start on app start
     */
    public void setGPSStartOnAppStart(boolean isGPSStartOnAppStart) {
        this.isGPSStartOnAppStart = isGPSStartOnAppStart;
    }

    /**
     * Gets the screen brightness.
     *
     * @return the screen brightness
     */
    public int getScreenBrightness() {
        // Returns whatever int was last set, or 0 if never set; no range is enforced here.
        return screenBrightness;
    }

    /**
     * Sets the screen brightness.
     *
     * @param screenBrightness the new screen brightness
     */
    public void setScreenBrightness(int screenBrightness) {
        // Stored as given, including negative or out-of-range values.
        this.screenBrightness = screenBrightness;
    }

    /**
     * Gets the auto sync interval.
     *
     * @return the auto sync interval
     */
    public int getAutoSyncInterval() {
        // 0 until set. This class fixes no unit, and 0 is not treated specially here.
        return autoSyncInterval;
    }

    /**
     * Sets the auto sync interval.
     *
     * @param autoSyncInterval the new auto sync interval
     */
    public void setAutoSyncInterval(int autoSyncInterval) {
        this.autoSyncInterval = autoSyncInterval;
    }

    /**
     * Gets the auto sync start time.
     *
     * @return the auto sync start time
     */
    public String getAutoSyncStartTime() {
        // Kept as raw text. It is never parsed, and never compared with autoSyncEndTime, so an end
        // earlier than the start is not caught here.
        return autoSyncStartTime;
    }

    /**
     * Sets the auto sync start time.
     *
     * @param autoSyncStartTime the new auto sync start time
     */
    public void setAutoSyncStartTime(String autoSyncStartTime) {
        this.autoSyncStartTime = autoSyncStartTime;
    }

    /**
     * Gets the auto sync end time.
     *
     * @return the auto sync end time
     */
    public String getAutoSyncEndTime() {
        return autoSyncEndTime;
    }

    /**
     * Sets the auto sync end time.
     *
     * @param autoSyncEndTime the new auto sync end time
     */
    public void setAutoSyncEndTime(String autoSyncEndTime) {
        this.autoSyncEndTime = autoSyncEndTime;
    }

    /**
     * Gets the app configration.
     *
     * @return the app configration
     */
    public String getAppConfigration() {
        // Raw configuration text, returned exactly as stored; nothing here parses or validates it.
        return appConfigration;
    }

    /**
     * Sets the app configration.
     *
     * @param appConfigration the new app configration
     */
    public void setAppConfigration(String appConfigration) {
        this.appConfigration = appConfigration;
    }

    /**
     * Sets the user code.
     *
     * @param userCode the new user code
     */
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * Gets the user code.
     *
     * @return the user code
     */
    public String getUserCode() {
        return userCode;
    }

    /**
     * Sets the password.
     *
     * @param password the new password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Gets the password.
     *
     * @return the password
     */
    public String getPassword() {
        // Returns the stored text unchanged, or null if never set.
        return password;
    }

    /**
     * Sets the user id.
     *
     * @param userId the new user id
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Gets the user id.
     *
     * @return the user id
     */
    public long getUserId() {
        // 0 until setUserId is called, so 0 cannot tell "no user" apart from a real id of 0.
        return userId;
    }

    /**
     * Sets the agent.
     *
     * @param agent the new agent
     */
    public void setAgent(Agent agent) {
        this.agent = agent;
    }

    /**
     * Gets the agent.
     *
     * @return the agent
     */
    public Agent getAgent() {
        // Returns the same Agent instance that was stored, so changes made through it are seen by
        // every later caller.
        return agent;
    }

    /**
     * Sets the use network provided time.
     *
     * @param useNetworkProvidedTime the new use network provided time
     */
    public void setUseNetworkProvidedTime(boolean useNetworkProvidedTime) {
        this.useNetworkProvidedTime = useNetworkProvidedTime;
    }

    /**
     * Checks if is use network provided time.
     *
     * @return true, if is use network provided time
     */
    public boolean isUseNetworkProvidedTime() {
        return useNetworkProvidedTime;
    }

    /**
     * Sets the school.
     *
     * @param school the new school
     */
    public void setSchool(School school) {
        this.school = school;
    }

    /**
     * Sets the running academic year info.
     *
     * @param academicYearInfo the new running academic year info
     */
    public void setRunningAcademicYearInfo(AcademicYearInfo academicYearInfo) {
        this.runningAcademicYearInfo = academicYearInfo;
    }

    /**
     * Gets the running academic year info.
     *
     * @return the running academic year info
     */
    public AcademicYearInfo getRunningAcademicYearInfo() {
        // Returns the stored reference itself; null until setRunningAcademicYearInfo is called.
        return runningAcademicYearInfo;
    }

    /**
     * Gets the school.
     *
     * @return the school
     */
    public School getSchool() {
        // Returns the stored School reference, or null before setSchool; no copy is made.
        return school;
    }

    /**
     * Set ModuleId
     *
     * @param moduleId the new module id
     */
    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Get ModuleId
     *
     * @return the module id
     */
    public String getModuleId() {
        // Same value that setModuleId stored, including null.
        return this.moduleId;
    }

    /**
     * Set ModuleName
     *
     * @param moduleName the new module name
     */
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Get Module Name
     *
     * @return the module name
     */
    public String getModuleName() {
        return this.moduleName;
    }
}

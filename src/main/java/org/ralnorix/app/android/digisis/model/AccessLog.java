package org.ralnorix.app.android.digisis.model;

/**
 * Plain model of one login record: who logged in, to which module, when, and its state. Only
 * DBManager.loginAccessLog reads it.
 */
public class AccessLog {

    private long loginTime;
    private long state;
    private long userId;
    private long moduleId;

    public long getLoginTime() {
        return loginTime;
    }

    public long getState() {
        return state;
    }

    public long getUserId() {
        return userId;
    }

    public long getModuleId() {
        return moduleId;
    }
}

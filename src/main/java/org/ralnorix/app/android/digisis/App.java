package org.ralnorix.app.android.digisis;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ralnorix.app.android.digisis.activity.SyncUpActivity;
import org.ralnorix.app.android.digisis.database.DBManager;
import org.ralnorix.app.android.digisis.exception.AppException;
import org.ralnorix.app.android.digisis.exception.ExceptionCode;
import org.ralnorix.app.android.digisis.model.Agent;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.model.UserInfo;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: one instance per process, holding the database, the settings read from the
 * default shared preferences, the logged-in user, and the app's data folders.
 */
public class App extends Application {

    private static final String TAG = "App";

    /**
     * Field of an APP_CONFIGURATIONS item that holds its key; "caption" is the text shown and
     * "value" the value.
     */
    private static final String CONFIG_ITEM_KEY = "key";

    /**
     * The configuration group and keys of the fee entry window, with the values used while the
     * server has sent none: the current month's fees can be entered up to this day of the month
     * (31: the whole month), and this many months are open (1: the current month).
     */
    private static final String CONFIG_GROUP_MONTHLY_FEES = "Monthly_Fees";
    private static final String CONFIG_ENABLED_DAY_RANGE = "enabled_day_range";
    private static final String CONFIG_ENABLED_MONTH_RANGE = "enabled_month_range";
    private static final String DEFAULT_ENABLED_DAY_RANGE = "31";
    private static final String DEFAULT_ENABLED_MONTH_RANGE = "1";

    private static App instance;

    private DBManager dbManager;
    private AppSettings appSettings;
    private UserInfo userInfo;

    /**
     * Activities created and not yet destroyed, oldest first.
     */
    private final List<Activity> liveActivities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                liveActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                liveActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Makes sure the data folders, the database and the settings exist: whatever is null is
     * created (the database is copied from the app's asset on first use), and the agent, school
     * and running academic year are taken from the database while the settings lack them.
     * Returns false when the folders or the database cannot be made.
     */
    public static boolean loadApplicationData(Context context) {
        App app = getInstance();
        if (app == null)
            return false;

        if (app.getDBManager() == null) {
            if (!app.createAppFolders())
                return false;
            DBManager dbManager = new DBManager(app);
            if (!dbManager.initializeDatabase()) {
                Log.e(TAG, "Database could not be opened in " + app.getAppDataDir());
                return false;
            }
            app.setDBManager(dbManager);
        }

        if (app.getAppSettings() == null)
            app.readAppSettings(context);
        else
            app.loadAgentData(app.getAppSettings());
        return true;
    }

    /**
     * Reads the settings again from the preferences and the database, e.g. after new data came
     * from the server.
     */
    public static void reloadApplicationData(Context context) {
        App app = getInstance();
        if (app == null)
            return;
        app.setAppSettings(null);
        loadApplicationData(context);
    }

    /**
     * Builds a new AppSettings from the default shared preferences (the keys Settings, Login and
     * the data download write) and from the agent, school and running academic year in the
     * database.
     */
    public void readAppSettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        AppSettings settings = new AppSettings();

        settings.setHostAddress(prefs.getString(KEY.MAIN_SERVER, null));
        settings.setAlternateHostAddress(prefs.getString(KEY.ALTERNATIVE_SERVER, null));
        settings.setUseNetworkProvidedTime(prefs.getBoolean(KEY.USE_NETWORK_PROVIDED_TIME, false));
        settings.setGPSStartOnAppStart(prefs.getBoolean(KEY.GPS_START, false));
        settings.setAutoSyncInterval(Utility.parseInt(prefs.getString(KEY.AUTO_SYNC, "0")));
        settings.setAutoSyncStartTime(prefs.getString(KEY.AUTO_SYNC_START_TIME, null));
        settings.setAutoSyncEndTime(prefs.getString(KEY.AUTO_SYNC_END_TIME, null));
        // "[]" as Alarm and AlarmReceiver read it, so callers can always parse it as an array.
        settings.setAppConfigration(prefs.getString(KEY.APP_CONFIGURATIONS, "[]"));

        settings.setUserCode(prefs.getString(KEY.USER_CODE, null));
        settings.setPassword(prefs.getString(KEY.PASSWORD, null));
        settings.setUserId(prefs.getLong(KEY.USER_ID, 0));
        settings.setModuleId(prefs.getString(KEY.MODULE_ID, null));

        loadAgentData(settings);
        this.appSettings = settings;
    }

    /**
     * Fills the agent, school and running academic year of the settings from the database where
     * they are still null.
     */
    private void loadAgentData(AppSettings settings) {
        if (dbManager == null)
            return;
        try {
            if (settings.getAgent() == null)
                settings.setAgent(dbManager.getAgent());
            if (settings.getSchool() == null)
                settings.setSchool(dbManager.getSchool());
            if (settings.getRunningAcademicYearInfo() == null) {
                Agent agent = settings.getAgent();
                School school = settings.getSchool();
                if (agent != null)
                    settings.setRunningAcademicYearInfo(dbManager.getAcademicYearInfoRunning(agent.getSchId()));
                else if (school != null)
                    settings.setRunningAcademicYearInfo(dbManager.getAcademicYearInfoRunning(school.getSchId()));
            }
        } catch (Exception e) {
            Log.e(TAG, "Agent data could not be read", e);
        }
    }

    /**
     * Creates the data folder and its temp and apk folders. False when the data folder is not
     * there afterwards.
     */
    private boolean createAppFolders() {
        new File(getTampPath()).mkdirs();
        new File(getAPKDir()).mkdirs();
        File dataDir = new File(getAppDataDir());
        if (!dataDir.isDirectory()) {
            Log.e(TAG, "Data folder could not be created: " + dataDir);
            return false;
        }
        return true;
    }

    public DBManager getDBManager() {
        return dbManager;
    }

    public void setDBManager(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /* ------------------------------------------------------------------ folders */

    /**
     * The app's data folder, without a trailing separator: the folder named in Constants (the
     * _DEVS one for debug builds) on the shared external storage.
     */
    public String getAppDataDir() {
        String folderName = new File(BuildConfig.DEBUG ? Constants.DIGISIS_APP_FOLDER_PATH_DEVS : Constants.DIGISIS_APP_FOLDER_PATH).getName();
        return new File(Environment.getExternalStorageDirectory(), folderName).getAbsolutePath();
    }

    /**
     * Folder for downloaded app updates.
     */
    public String getAPKDir() {
        return getAppDataDir() + "/apk";
    }

    /**
     * Folder for temporary files, such as the photo just taken.
     */
    public String getTampPath() {
        String path = getAppDataDir() + "/temp";
        new File(path).mkdirs();
        return path;
    }

    /**
     * Folder of the student photos of one school, admission year and class, ending in a
     * separator: appDataDir/schCode/year/classCode/. It is created if missing.
     */
    public String getStudentImageDir(String schCode, String year, String classCode) {
        String path = getAppDataDir() + "/" + schCode + "/" + year + "/" + classCode + "/";
        new File(path).mkdirs();
        return path;
    }

    /**
     * Folder of a school's other photos (visits, meetings) of one month, ending in a separator:
     * appDataDir/schCode/other/yyyy_MM/. It is created if missing.
     */
    public String getSchoolOtherImageDir(String schCode, String yearMonth) {
        String path = getAppDataDir() + "/" + schCode + "/other/" + yearMonth + "/";
        new File(path).mkdirs();
        return path;
    }

    /* ------------------------------------------------------------------ configuration */

    /**
     * The value of one item of the APP_CONFIGURATIONS array: the group whose "name" is group,
     * then its item whose key field is key.
     *
     * @throws AppException APP_CONFIG_NOT_FOUND when there is no such group or item
     */
    public String getAppConfigValue(JSONArray configurations, String group, String key) throws AppException {
        if (configurations != null) {
            for (int i = 0; i < configurations.length(); i++) {
                JSONObject configGroup = configurations.optJSONObject(i);
                if (configGroup == null || !group.equals(configGroup.optString("name")))
                    continue;
                JSONArray items = configGroup.optJSONArray("items");
                if (items == null)
                    continue;
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.optJSONObject(j);
                    if (item != null && key.equals(item.optString(CONFIG_ITEM_KEY)) && item.has("value"))
                        return item.optString("value");
                }
            }
        }
        throw new AppException(ExceptionCode.APP_CONFIG_NOT_FOUND, "No app configuration " + group + "/" + key);
    }

    /**
     * Last day of the month up to which the current month's fees can be entered, from the app
     * configurations, else 31.
     */
    public String getEnabledDayRange() {
        return getStoredConfigValue(CONFIG_ENABLED_DAY_RANGE, DEFAULT_ENABLED_DAY_RANGE);
    }

    /**
     * Number of months open for fee entry, from the app configurations, else 1.
     */
    public String getEnabledMonthRange() {
        return getStoredConfigValue(CONFIG_ENABLED_MONTH_RANGE, DEFAULT_ENABLED_MONTH_RANGE);
    }

    /**
     * A Monthly_Fees value of the configurations stored in the preferences; defaultValue when
     * there is none or it is not a number.
     */
    private String getStoredConfigValue(String key, String defaultValue) {
        try {
            String configurations = PreferenceManager.getDefaultSharedPreferences(this).getString(KEY.APP_CONFIGURATIONS, "[]");
            String value = getAppConfigValue(new JSONArray(configurations), CONFIG_GROUP_MONTHLY_FEES, key).trim();
            Integer.parseInt(value);
            return value;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The strings of a JSON array text, e.g. a sys_text caption ["a","b"].
     */
    public List<String> JSONArrayToList(String jsonArrayText) throws JSONException {
        JSONArray array = new JSONArray(jsonArrayText);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /* ------------------------------------------------------------------ running activities */

    /**
     * True when more than one of the app's activities is alive, i.e. another screen besides the
     * calling one.
     */
    public boolean isActivityRunning() {
        return liveActivities.size() > 1;
    }

    /**
     * True when one of the app's activities other than the given one is alive.
     */
    public boolean isActivityRunning(Context context) {
        for (Activity activity : liveActivities) {
            if (activity != context)
                return true;
        }
        return false;
    }

    /**
     * True while the sync screen is alive.
     */
    public boolean isSyncActivityRunning(Context context) {
        for (Activity activity : liveActivities) {
            if (activity instanceof SyncUpActivity)
                return true;
        }
        return false;
    }
}

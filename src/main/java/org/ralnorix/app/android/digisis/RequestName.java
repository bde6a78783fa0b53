/*
 * Holds the string constants used as request names. The class has no state and no methods, only
 * public static final String fields, so other code reads the values directly without creating an
 * instance.
 */
package org.ralnorix.app.android.digisis;

/**
 * The Class RequestName
 */
public class RequestName {
    public static final String SAVE_MY_DATA = "SAVE_MY_DATA";

    public static final String FILE_UPLOAD = "FILE_UPLOAD";


    public static final String PW_CHANGE = "PW_CHANGE";


    public static final String LOGIN = "LOGIN";

    /**
     * The Constant: App Config Data
     */
    public static final String APP_CONFIG_DATA = "APP_CONFIG_DATA";

    public static final String AGENT_VERIFICATION = "AGENT_VERIFICATION ";

    public static final String GET_FILE = "GET_FILE";

    public static final String MY_DATA = "MY_DATA";

    public static final String SAVE_IMAGE = "SAVE_IMAGE";

    public static final String APP_VERSION_HISTORY = "APP_VERSION_HISTORY";

    public static final String UPDATE_APP_VERSION_HISTORY = "APP_VERSION_HISTORY";


}

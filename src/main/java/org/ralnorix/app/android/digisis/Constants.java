package org.ralnorix.app.android.digisis;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * <p>Dedicated for
 * <ul>
 * <li>Server url, probable folder name creation
 * <li>Date, Time, DateTime format
 * <li>Dimension
 * <li>other defined(constant) value
 * </ul>
 */
@SuppressLint("SimpleDateFormat")
public class Constants {


    /**
     * The server address.
     */
    public static final String DIGISIS_SERVER_ADDRESS = "http://p2.server.example/";
    /**
     * The leading dot makes the folder hidden in most file listings. This live path and the DEVS
     * path below must stay different so their data never mixes.
     */
    public static final String DIGISIS_APP_FOLDER_PATH = "/sdcard/.digisis.android.datalive";
    public static final String DIGISIS_APP_FOLDER_PATH_DEVS = "/sdcard/.digisis.android.datadevs";

    /**
     * The crypto key.
     */
    public static final String CRYPTO_KEY = "CRYPTO_KEY_PLACEHOLDER";

    public static final String T_1 = "T_1";

    public static final String T_2 = "jE9dsPZPneM=";

    /**
     * The connection time out.
     */
    public static final int CONNECTION_TIME_OUT = 15000;

    /**
     * The distance.
     */
    public static final float DISTANCE = 20.0f;


    /**
     * Cache Clean for Clean Home
     */
    public static final String CLEAN_HOME = "Clean Home";

    /**
     * Cache Clean for Clean School
     */
    public static final String CLEAN_SCHOOL = "Clean School";


    /* TYPE Indicator Prefix */
    /**
     * The audio_ prefix.
     */
    public static final String AUDIO_PATH = "audio_";

    /**
     * The image path prefix.
     */
    public static final String IMAGE_PATH = "img_";

    /* Request Action Type */
    /**
     * Request code for capturing photo from camera.
     */
    public static final int REQUEST_CODE_CAPTURE_PHOTO = 1;

    /**
     * @description: Value for request action type of record video.
     */
    public static final int REQUEST_CODE_RECORD_VIDEO = 2;

    /**
     * Value for request action type of open Gallery.
     */
    public static final int REQUEST_CODE_OPEN_GALLERY = 4;

    /**
     * @description: Value for request action type of record audio.
     */
    public static final int REQUEST_CODE_RECORD_AUDIO = 3;


    /**
     * The format of date as "dd-MM-yyyy".
     */
    public static SimpleDateFormat DATE_FORMAT_DD_MM_YYYY = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

    /**
     * The format of date as "dd-MM-yy".
     */
    public static SimpleDateFormat DATE_FORMAT_DD_MM_YY = new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH);


    /**
     * The format of date Time as "yyyy-MM-dd HH:mm:ss"
     */
    public static SimpleDateFormat DATE_FORMAT_YYYY_MM_DD_HH_MM_SS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The format of date Time as "yyyy-MM-dd HH:mm:ss.SSS"
     */
    public static SimpleDateFormat DATE_FORMAT_YYYY_MM_DD_HH_MM_SS_SSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * The format of time as "HH:mm:ss.SSS"
     */
    public static SimpleDateFormat TIME_FORMAT_HH_MM_SS_SSS = new SimpleDateFormat("HH:mm:ss.SSS");

    /**
     * The format of time as "HH:mm:ss"
     */
    public static SimpleDateFormat TIME_FORMAT_HH_MM_SS = new SimpleDateFormat("HH:mm:ss");

    /**
     * Locale.ENGLISH fixes ASCII digits, so the text is always four year digits, then two month
     * and two day digits, joined by hyphens, whatever the device locale.
     */
    public static SimpleDateFormat DATE_FORMAT_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * The GET_ENABLED_DAY, how many day can be used
     */
    public static final int GET_ENABLED_DAY = Integer.parseInt(App.getInstance().getEnabledDayRange());

    /**
     * Like GET_ENABLED_DAY, this is read from App when the class initialises. App.getInstance()
     * must be ready before any non-literal field here is first touched. Non-numeric text makes
     * parseInt throw, which fails class initialisation.
     */
    public static final int GET_ENABLED_MONTH_LIMIT = Integer.parseInt(App.getInstance().getEnabledMonthRange());

    public static final int VALIDATION_RANGE = 0;
}

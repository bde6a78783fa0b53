package org.ralnorix.app.android.digisis;

/**
 * The Class RequestType
 */
public class RequestType {
    /*Configration File data Request*/
    public static final String CONFIGRATION = "CONFIGRATION";

    /*USER GATE Request type*/
    public static final String USER_GATE = "USER_GATE";

    /*Transaction Request type*/
    public static final String TRANSACTION = "TRANSACTION";

    /*STOCK INVENTORY Request*/
    public static final String STOCK_INVENTORY = "STOCK_INVENTORY";

    /**
     * The literal, spelled as it stands, is the value; editing its text changes what matches.
     */
    public static final String FCM_SCHDULE = "FCM_SCHDULE";

    public static final String FCM_REPORT_SERVICE = "FCM_REPORT_SERVICE";
}

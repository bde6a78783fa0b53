package org.ralnorix.app.android.digisis.utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Text formatting helpers.
 */
public class TextUtility {

    /**
     * Writes a number in plain digits, never in exponent form, with at most six decimals, e.g.
     * 23.8103321 gives "23.810332" and 90.0 gives "90".
     */
    public static String getStringFromLongNumber(double number) {
        DecimalFormat format = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        return format.format(number);
    }
}

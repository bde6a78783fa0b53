package org.ralnorix.app.android.digisis.utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON getters that never throw: a missing key, a JSON null or an unreadable value gives the
 * empty answer of its type.
 */
public class JsonParser {

    /**
     * The text under key, or null.
     */
    public static String getString(JSONObject data, String key) {
        try {
            if (data == null || !data.has(key) || data.isNull(key))
                return null;
            return data.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The number under key, or 0.
     */
    public static long getLong(JSONObject data, String key) {
        try {
            if (data == null || !data.has(key) || data.isNull(key))
                return 0;
            return data.getLong(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * The object under key, or null.
     */
    public static JSONObject getJSONObject(JSONObject data, String key) {
        try {
            if (data == null || !data.has(key) || data.isNull(key))
                return null;
            return data.getJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
    }
}

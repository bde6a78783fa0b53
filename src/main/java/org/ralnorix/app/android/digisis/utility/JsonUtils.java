/*
 * Wraps org.json access so callers get a fallback value instead of handling JSONException: reads
 * give trimmed text or null or empty, and writes report success as a boolean.
 */
package org.ralnorix.app.android.digisis.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * An absent key, a JSON null and any JSONException all give null; otherwise the text value is
     * trimmed.
     */
    public static String getString(JSONObject data,String column)
    {
        try {
            if(!data.has(column))
                return null;
            if(!data.isNull(column))
            {
                return data.getString(column).trim();
            }
            else{
                return null;
            }
        } catch (JSONException e) {
            return null;
        }

    }
    /**
     * Same checks as getString, but each miss gives an empty string, so callers need no null
     * check.
     */
    public static String getStringNullAllow(JSONObject data,String column)
    {
        try {
            if(!data.has(column))
                return "";
            if(!data.isNull(column))
            {
                return data.getString(column).trim();
            }
            else{
                return "";
            }
        } catch (JSONException e) {
            return "";
        }

    }

    public static boolean set(JSONObject data,String column,String value)
    {
        try {
            data.put(column,value);
            return true;
        } catch (JSONException e) {
           return false;
        }
    }
    /**
     * Catches every Exception, so a bad index or a non-object element gives null.
     */
    public static JSONObject getJsonObject(JSONArray data,int position)
    {
        try {
            return data.getJSONObject(position);
        } catch (Exception e) {
            return null;
        }
    }

}

package org.ralnorix.app.android.digisis.communication;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.ralnorix.app.android.digisis.utility.JsonParser;

/**
 * One reply of the gateway. The fields are kept as text so the object can travel in a Bundle;
 * getDataJson and getParamJson parse the data and param objects.
 */
public class Response implements Serializable {

    private static final long serialVersionUID = 1L;

    private String responseName;
    private String responseCode;
    private String errorCode;
    private String errorDesc;
    private String data;
    private String param;
    /**
     * Null when the reply has no isFull.
     */
    private String isFull;

    /**
     * Parsed copies: kept from the reply, or made on first use after deserialising.
     */
    private transient JSONObject dataJson;
    private transient JSONObject paramJson;

    /**
     * Reads the reply envelope. A missing text field stays null; data and param must be objects
     * when present.
     */
    static Response fromJson(JSONObject reply) throws JSONException {
        Response response = new Response();
        response.responseName = JsonParser.getString(reply, "responseName");
        response.responseCode = JsonParser.getString(reply, "responseCode");
        response.errorCode = JsonParser.getString(reply, "errorCode");
        response.errorDesc = JsonParser.getString(reply, "errorDesc");
        if (reply.has("data") && !reply.isNull("data")) {
            response.dataJson = reply.getJSONObject("data");
            response.data = response.dataJson.toString();
        }
        if (reply.has("param") && !reply.isNull("param")) {
            response.paramJson = reply.getJSONObject("param");
            response.param = response.paramJson.toString();
        }
        response.isFull = JsonParser.getString(reply, "isFull");
        return response;
    }

    public String getResponseName() {
        return responseName;
    }

    /**
     * "00" is a failure; any other code is a success.
     */
    public String getResponseCode() {
        return responseCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    /**
     * The data object of the reply, or null when the reply has none.
     */
    public JSONObject getDataJson() {
        if (dataJson == null && data != null) {
            try {
                dataJson = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dataJson;
    }

    /**
     * The param object of the reply, or null when the reply has none.
     */
    public JSONObject getParamJson() {
        if (paramJson == null && param != null) {
            try {
                paramJson = new JSONObject(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return paramJson;
    }

    /**
     * Null when the reply has no isFull, else Boolean.TRUE or Boolean.FALSE, so callers may
     * compare with ==.
     */
    public Boolean getIsFull() {
        if (isFull == null)
            return null;
        return Boolean.valueOf(isFull);
    }
}

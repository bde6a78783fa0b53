package org.ralnorix.app.android.digisis.communication;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppSettings;
import org.ralnorix.app.android.digisis.Constants;
import org.ralnorix.app.android.digisis.KEY;
import org.ralnorix.app.android.digisis.exception.AppException;
import org.ralnorix.app.android.digisis.exception.ExceptionCode;
import org.ralnorix.app.android.digisis.model.Agent;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the gateway. send() posts it as one JSON object and reads the reply into a
 * {@link Response}. The device, agent and user identity are added at send time.
 */
public class Request {

    /**
     * Key of the file content (Base64) in the request, next to the file name under "name".
     */
    private static final String FILE_DATA = "FILE_DATA";

    private String requestType;
    private String requestName;
    private Integer isNewUser;
    private String userCode;
    private String password;
    private JSONObject data = new JSONObject();
    private JSONObject param = new JSONObject();
    private File file;
    private Context context;

    public Request(String requestType, String requestName) {
        this.requestType = requestType;
        this.requestName = requestName;
    }

    public Request(String requestType, String requestName, Integer isNewUser) {
        this(requestType, requestName);
        this.isNewUser = isNewUser;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getRequestName() {
        return requestName;
    }

    /**
     * The data object sent with the request; callers put into it directly.
     */
    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * The param object sent with the request; callers put into it directly.
     */
    public JSONObject getParam() {
        return param;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The file is read and sent, Base64 encoded, at each send.
     */
    public void setFile(File file) {
        this.file = file;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Posts the request to url and returns the reply. Failures come as AppException:
     * refused connection CONNECT_EXCEPTION, timeout CONNECT_TIMEOUT_EXCEPTION, unknown or
     * unreachable host HTTP_HOST_CONNECT_EXCEPTION, status other than 200 HTTP_STATUS, a bad
     * address or a reply that is not the JSON envelope CLIENT_PROTOCOL_EXCEPTION, any other
     * input/output failure IO_EXCEPTION.
     */
    public Response send(String url) throws AppException {
        byte[] body;
        try {
            body = toJson().toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new AppException(ExceptionCode.CLIENT_PROTOCOL_EXCEPTION, "Request could not be built: " + e.getMessage(), e);
        } catch (IOException e) {
            throw new AppException(ExceptionCode.IO_EXCEPTION, "File could not be read: " + e.getMessage(), e);
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            connection.setReadTimeout(Constants.CONNECTION_TIME_OUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);

            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new AppException(ExceptionCode.HTTP_STATUS, "HTTP status " + status + " from " + url);
            }

            String reply = new String(readAll(connection.getInputStream()), "UTF-8");
            try {
                return Response.fromJson(new JSONObject(reply));
            } catch (JSONException e) {
                throw new AppException(ExceptionCode.CLIENT_PROTOCOL_EXCEPTION, "Unreadable reply from " + url, e);
            }
        } catch (ConnectException e) {
            throw new AppException(ExceptionCode.CONNECT_EXCEPTION, "Connection refused: " + url, e);
        } catch (SocketTimeoutException e) {
            throw new AppException(ExceptionCode.CONNECT_TIMEOUT_EXCEPTION, "Connection timed out: " + url, e);
        } catch (UnknownHostException e) {
            throw new AppException(ExceptionCode.HTTP_HOST_CONNECT_EXCEPTION, "Unknown host: " + url, e);
        } catch (NoRouteToHostException e) {
            throw new AppException(ExceptionCode.HTTP_HOST_CONNECT_EXCEPTION, "No route to host: " + url, e);
        } catch (MalformedURLException e) {
            throw new AppException(ExceptionCode.CLIENT_PROTOCOL_EXCEPTION, "Invalid address: " + url, e);
        } catch (IOException e) {
            throw new AppException(ExceptionCode.IO_EXCEPTION, e.getMessage() + ": " + url, e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * The request object: type, name, time, the user fields that were set, the device id, the
     * stored agent and user, param and data, and the file when one is set.
     */
    private JSONObject toJson() throws JSONException, IOException {
        JSONObject json = new JSONObject();
        json.put(KEY.REQUEST_TYPE, requestType);
        json.put(KEY.REQUEST_NAME, requestName);
        json.put(KEY.REQUEST_TIME, System.currentTimeMillis());

        if (userCode != null)
            json.put(KEY.USER_CODE, userCode);
        if (password != null)
            json.put(KEY.PASSWORD, password);
        if (isNewUser != null)
            json.put(KEY.IS_NEW_USER, isNewUser.intValue());

        Context ctx = context != null ? context : App.getInstance();
        if (ctx != null)
            json.put(KEY.IMEI, Utility.getIMEInumber(ctx));

        AppSettings appSettings = App.getInstance() != null ? App.getInstance().getAppSettings() : null;
        if (appSettings != null) {
            Agent agent = appSettings.getAgent();
            if (agent != null) {
                json.put(KEY.AGENT_ID, agent.getAgentId());
                json.put(KEY.AGENT_CODE, agent.getAgentCode());
                json.put(KEY.SCH_ID, agent.getSchId());
            }
            if (appSettings.getUserId() != 0)
                json.put(KEY.USER_ID, appSettings.getUserId());
        }

        json.put(KEY.PARAM, param != null ? param : new JSONObject());
        json.put(KEY.DATA, data != null ? data : new JSONObject());

        if (file != null) {
            json.put(KEY.NAME, file.getName());
            json.put(FILE_DATA, Base64.encodeToString(readAll(new FileInputStream(file)), Base64.NO_WRAP));
        }
        return json;
    }

    /**
     * Reads the whole stream and closes it.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int length;
        try {
            while ((length = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, length);
            }
        } finally {
            in.close();
        }
        return buffer.toByteArray();
    }
}

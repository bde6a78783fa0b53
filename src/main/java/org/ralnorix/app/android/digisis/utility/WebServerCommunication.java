package org.ralnorix.app.android.digisis.utility;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.conn.HttpHostConnectException;
import org.ralnorix.app.android.digisis.Constants;

/**
 * Plain HTTP checks of the gateway.
 */
public class WebServerCommunication {

    /**
     * Sends a GET to url and returns the HTTP status; 200 means the gateway is running.
     * A refused connection is thrown as HttpHostConnectException, other failures as they come
     * (e.g. SocketTimeoutException).
     */
    public static int checkGateway(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            connection.setReadTimeout(Constants.CONNECTION_TIME_OUT);
            connection.setRequestMethod("GET");
            return connection.getResponseCode();
        } catch (ConnectException e) {
            URL address = connection.getURL();
            throw new HttpHostConnectException(new HttpHost(address.getHost(), address.getPort(), address.getProtocol()), e);
        } finally {
            connection.disconnect();
        }
    }
}

package org.ralnorix.app.android.digisis.utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ralnorix.app.android.digisis.Constants;

/**
 * Plain HTTP checks of the gateway.
 */
public class WebServerCommunication {

    /**
     * Sends a GET to url and returns the HTTP status; 200 means the gateway is running.
     * Connection failures are thrown as they come (e.g. SocketTimeoutException, ConnectException).
     */
    public static int checkGateway(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            connection.setReadTimeout(Constants.CONNECTION_TIME_OUT);
            connection.setRequestMethod("GET");
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}

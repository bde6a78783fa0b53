/*
 * Fetches one URL on the app's single background thread and saves the body into the folder given
 * at construction. doInBackground returns the saved file's absolute path, or null on any failure.
 * onPostExecute passes that value to the listener, and onBackgroundError passes null. The listener
 * is read only when the result arrives on the main thread, so if none is set by then, the result
 * is dropped.
 */
package org.ralnorix.app.android.digisis.communication;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ralnorix.app.android.digisis.Constants;
import org.ralnorix.app.android.digisis.OnDownloadFileCompleteListener;
import org.ralnorix.app.android.digisis.async.AsyncTask;

/**
 * Downloads one URL into a file in the background, then gives the file path to the listener on
 * the main thread, or null when the download failed.
 */
public class DownloadFileTask extends AsyncTask<Void, Integer, String> {

    private String url;
    private String outPath;
    private OnDownloadFileCompleteListener onDownloadFileCompleteListener;

    /**
     * @param outPath the folder to write into; the file keeps the last part of the URL path as its
     *                name
     */
    public DownloadFileTask(Context context, String url, String outPath) {
        this.url = url;
        this.outPath = outPath;
    }

    public void setOnDownloadFileCompleteListener(OnDownloadFileCompleteListener onDownloadFileCompleteListener) {
        this.onDownloadFileCompleteListener = onDownloadFileCompleteListener;
    }

    @Override
    protected String doInBackground(Void params) {
        HttpURLConnection connection = null;
        File outFile = null;
        try {
            String name = Uri.parse(url).getLastPathSegment();
            outFile = new File(outPath, name == null || name.length() == 0 ? "download" : name);
            outFile.getParentFile().mkdirs();

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            connection.setReadTimeout(Constants.CONNECTION_TIME_OUT);
            // Any status other than 200 returns null before the output file is opened, so no file
            // is written for it.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("DownloadFileTask", "HTTP status " + connection.getResponseCode() + " for " + url);
                return null;
            }

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(outFile);
            // The copy moves up to 8192 bytes at a time. The finally block closes both streams
            // even when a read or write fails, and that failure then reaches the catch below.
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
                in.close();
            }
            return outFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is not left behind as if it were complete.
            if (outFile != null && outFile.isFile())
                outFile.delete();
            return null;
        } finally {
            // The connection is released on every path: success, a bad status or an exception.
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String filePath) {
        super.onPostExecute(filePath);
        if (onDownloadFileCompleteListener != null) {
            onDownloadFileCompleteListener.OnDownloadFileCompleteListener(filePath);
        }
    }

    @Override
    protected void onBackgroundError(Exception e) {
        if (onDownloadFileCompleteListener != null) {
            onDownloadFileCompleteListener.OnDownloadFileCompleteListener(null);
        }
    }
}

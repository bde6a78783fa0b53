/*
 * Runs one gateway request off the main thread and reports its outcome to a listener as a Message.
 * It also offers a static routine that downloads missing vault images into the app data directory.
 * A task is built with a Request and, optionally, a progress dialog that can't be canceled.
 * onPreExecute shows the dialog, doInBackground sends to the primary host and retries once on the
 * alternate host after a connection-type failure, and onPostExecute closes the dialog and hands
 * the bundle to the listener. The task and the static download share the same two-host retry and
 * the canonical-path check.
 */
package org.ralnorix.app.android.digisis.communication;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.async.AsyncTask;
import org.ralnorix.app.android.digisis.exception.AppException;
import org.ralnorix.app.android.digisis.exception.ExceptionCode;
import org.ralnorix.app.android.digisis.model.ImageVault;
import org.ralnorix.app.android.digisis.utility.FileOperaion;
import org.json.JSONException;

public class CommiunicationTask extends AsyncTask<Void, Integer, Void> {
    private Context context;
    private Request request;
    private OnCompleteListener completeListener;
    /**
     * Both public constructors replace this message and bundle, so these initial instances survive
     * only on the private constructor.
     */
    Message message = Message.obtain();
    /**
     * The bundle collects the result: NAME, REQUEST_TYPE and REQUEST_NAME at construction, then
     * DATA0 on success or ERROR_MSG on final failure.
     */
    Bundle bundle = new Bundle();

    /**
     * Null unless the four-argument constructor ran, so each dialog call checks for null first.
     */
    private ProgressDialog dialog;

    private CommiunicationTask(Context context) {}

    public CommiunicationTask(Context context, Request request) {
        this.context = context;
        this.request = request;
        // The request receives the context here, before doInBackground sends it.
        this.request.setContext(context);
        message = Message.obtain();
        bundle = new Bundle();
        bundle.putString("NAME", "COMMUNICATION_TASK");
        bundle.putSerializable("REQUEST_TYPE", request.getRequestType());
        bundle.putSerializable("REQUEST_NAME", request.getRequestName());
    }

    /**
     * Title and message each accept either an Integer string resource id or String text; any other
     * type, including null, leaves that part of the dialog unset.
     */
    public CommiunicationTask(Context context,
                              Request request,
                              Object dilogTitle,
                              Object dilogMessage) {

        this.context = context;
        this.request = request;
        this.request.setContext(context);
        message = Message.obtain();
        bundle = new Bundle();
        bundle.putString("NAME", "COMMUNICATION_TASK");
        dialog = new ProgressDialog(context);
        bundle.putSerializable("REQUEST_TYPE", request.getRequestType());
        bundle.putSerializable("REQUEST_NAME", request.getRequestName());
        if (dilogTitle instanceof Integer)
            dialog.setTitle((int) dilogTitle);
        else if (dilogTitle instanceof String)
            dialog.setTitle((String) dilogTitle);

        if (dilogMessage instanceof Integer)
            dialog.setMessage(context.getResources().getString((int) dilogMessage));
        else if (dilogMessage instanceof String)
            dialog.setMessage((String) dilogMessage);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (dialog != null) {
            dialog.show();
            // Cancelation is turned off so the user can't dismiss the dialog while the request
            // runs; only dialogClose closes it after completion.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected Void doInBackground(Void params) {
        // The endpoint is the configured host plus a fixed gateway path; the loop runs while index
        // is 1, and both success and a final failure end it by incrementing once.
        String dirUrl = App.getInstance().getAppSettings().getHostAddress() + "/DigiSIS-Gateway/api";
        boolean usePrimaryDir = true;
        int index = 1;
        while (index < 2) {
            try {
                Response response = request.send(dirUrl);
                // The response is stored under DATA0 as returned, even if it is null.
                bundle.putSerializable("DATA0", response);
                index++;
            } catch (AppException e) {
                e.printStackTrace();
                // On a connection failure, retry once against the alternate host
                if (usePrimaryDir && (
                        e.getCode() == ExceptionCode.HTTP_HOST_CONNECT_EXCEPTION ||
                                e.getCode() == ExceptionCode.CLIENT_PROTOCOL_EXCEPTION ||
                                e.getCode() == ExceptionCode.CONNECT_TIMEOUT_EXCEPTION ||
                                e.getCode() == ExceptionCode.CONNECT_EXCEPTION ||
                                e.getCode() == ExceptionCode.CLIENT_PROTOCOL_EXCEPTION ||
                                e.getCode() == ExceptionCode.HTTP_STATUS) &&
                        App.getInstance().getAppSettings().getAlternateHostAddress() != null) {
                    // Switching hosts leaves index at 1 and clears usePrimaryDir, so continue
                    // repeats the send once against the alternate URL. Example: a connect timeout
                    // on the primary and then HTTP_STATUS on the alternate give two sends and set
                    // ERROR_MSG.
                    dirUrl = App.getInstance().getAppSettings().getAlternateHostAddress() + "/DigiSIS-Gateway/api";
                    usePrimaryDir = false;
                    continue;
                } else {
                    // Other error codes, a missing alternate host, or any failure after switching
                    // end the loop with the error text as ERROR_MSG and no DATA0.
                    bundle.putSerializable("ERROR_MSG", e.getMessage());
                    index++;
                }
            }
        }


        // Results travel in the bundle, not in the return value.
        return null;
    }

    /**
     * Dismisses only a dialog that is showing, so it does nothing when no dialog was built.
     */
    private void dialogClose() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
        dialogClose();
        // The bundle is attached only on completion, so the listener sees every key written in
        // doInBackground.
        message.setData(bundle);
        if (completeListener != null) {
            completeListener.onComplete(message);
        }
    }

    @Override
    protected void onBackgroundError(Exception e) {

    }

    public void setCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * Each send is made inline on the calling thread and blocks until it returns; a null list does
     * nothing.
     */
    public static void downloadImageVaults(Context context,ArrayList<ImageVault> imageVaults) {

        if (imageVaults == null)
            return;
        int index = 0;
        while (index < imageVaults.size()) {
            ImageVault imageVault = imageVaults.get(index);

            // Entries with a null or empty path are skipped, files already on disk are not fetched
            // again, and paths that resolve outside the data directory are never written.
            if (imageVault.getImagePath() != null && !imageVault.getImagePath().equalsIgnoreCase("")) {
                String appDataDir = App.getInstance().getAppDataDir();
                String toFile = appDataDir + imageVault.getImagePath();
                File file = new File(toFile);
                if (isWithinDataDir(appDataDir, toFile) && !file.exists()) {
                    Request request = new Request("USER_GATE", "GET_FILE");

                    try {
                        // A JSON failure here is only logged, and the request is still sent.
                        request.getData().put("FILE_DATA", "image://" + imageVault.getImagePath());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String dirUrl = App.getInstance().getAppSettings().getHostAddress() + "/DigiSIS-Gateway/api";
                    boolean usePrimaryDir = true;
                    int i = 1;
                    while (i < 2) {
                        try {
                            Response response = request.send(dirUrl);
                            // The FILE_DATA string is passed to writeImageToFile as base64; a null
                            // response or a missing key writes nothing, and either way the attempt
                            // counts as finished.
                            if (response != null) {
                                try {
                                    String stringBase64 = response.getDataJson().getString("FILE_DATA");
                                    FileOperaion.writeImageToFile(toFile, stringBase64);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            i++;
                        } catch (AppException e) {
                            e.printStackTrace();
                            // On a connection failure, retry once against the alternate host
                            if (usePrimaryDir && (
                                    e.getCode() == ExceptionCode.HTTP_HOST_CONNECT_EXCEPTION ||
                                            e.getCode() == ExceptionCode.CLIENT_PROTOCOL_EXCEPTION ||
                                            e.getCode() == ExceptionCode.CONNECT_TIMEOUT_EXCEPTION ||
                                            e.getCode() == ExceptionCode.CONNECT_EXCEPTION ||
                                            e.getCode() == ExceptionCode.CLIENT_PROTOCOL_EXCEPTION ||
                                            e.getCode() == ExceptionCode.HTTP_STATUS) &&
                                    App.getInstance().getAppSettings().getAlternateHostAddress() != null) {
                                // Same two-host retry as doInBackground, per image: at most two
                                // sends per file, and a final failure is logged before moving to
                                // the next image.
                                dirUrl = App.getInstance().getAppSettings().getAlternateHostAddress() + "/DigiSIS-Gateway/api";
                                usePrimaryDir = false;
                                continue;
                            } else {
                                Log.e("IMAGE DOWNLOAD ERROR ", e.getMessage());
                                i++;
                            }
                        }
                    }
                }
            }
            index++;
        }

    }

    /**
     * Resolves both paths canonically and checks that the file's path starts with the base.
     * Example: base /data/app/ and file /data/app/../etc/x resolve to /data/app/ and /data/etc/x,
     * giving false. The base's trailing separator is restored because canonicalization drops it,
     * and any IOException counts as outside.
     */
    private static boolean isWithinDataDir(String baseDir, String filePath) {
        try {
            String base = String.valueOf(baseDir);
            String canonicalBase = new File(base).getCanonicalPath();
            if (base.endsWith(File.separator) && !canonicalBase.endsWith(File.separator))
                canonicalBase += File.separator;
            return new File(filePath).getCanonicalPath().startsWith(canonicalBase);
        } catch (IOException e) {
            return false;
        }
    }
}

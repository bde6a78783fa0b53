/*
 * Uploads each image listed in a JSON array to the gateway, one request per image, and reports the
 * outcome to a listener as a Message. Construction matches the communication task, with an
 * optional progress dialog that can't be canceled, shown in onPreExecute and closed in
 * onPostExecute. For each entry whose image_path names an existing file inside the app data
 * directory, doInBackground reuses the single Request, replacing its image_vault data and file
 * before each send. Reference numbers that come back are written to sync-up records in the local
 * database. A connection-type failure on the primary host restarts the whole pass against the
 * alternate host.
 */
package org.ralnorix.app.android.digisis.communication;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.async.AsyncTask;
import org.ralnorix.app.android.digisis.exception.AppException;
import org.ralnorix.app.android.digisis.exception.ExceptionCode;
import org.ralnorix.app.android.digisis.model.SyncUp;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadTask extends AsyncTask<Void, Integer, Void> {
    private Context context;
    private Request request;
    private OnCompleteListener completeListener;
    Message message = Message.obtain();
    Bundle bundle = new Bundle();

    private ProgressDialog dialog;
    /**
     * Entries are JSON objects; only those with an image_path key are uploaded, and the rest are
     * skipped.
     */
    JSONArray imageVaults;
    private ImageUploadTask(Context context) {
    }

    public ImageUploadTask(Context context,
                           Request request,
                           JSONArray imageVaults) {
        this.context = context;
        this.request = request;
        this.request.setContext(context);
        message = Message.obtain();
        bundle = new Bundle();
        bundle.putString("NAME", "IMAGE_UPLOAD_TASK");
        bundle.putSerializable("REQUEST_TYPE", request.getRequestType());
        this.imageVaults = imageVaults;
        bundle.putSerializable("REQUEST_NAME", request.getRequestName());
    }

    /**
     * Title and message each accept an Integer resource id or String text; any other type leaves
     * that part unset.
     */
    public ImageUploadTask(Context context,
                           Request request,
                           JSONArray imageVaults,
                           Object dilogTitle,
                           Object dilogMessage) {

        this.context = context;
        this.request = request;
        this.request.setContext(context);
        message = Message.obtain();
        bundle = new Bundle();
        bundle.putString("NAME", "IMAGE_UPLOAD_TASK");
        dialog = new ProgressDialog(context);
        bundle.putSerializable("REQUEST_TYPE", request.getRequestType());
        bundle.putSerializable("REQUEST_NAME", request.getRequestName());
        this.imageVaults = imageVaults;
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
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected Void doInBackground(Void params) {
        String dirUrl = App.getInstance().getAppSettings().getHostAddress() + "/DigiSIS-Gateway/api";
        boolean usePrimaryDir = true;
        // The outer loop runs while index is 1, and the inner loop walks the array from its first
        // entry on every outer pass, so a host switch resends entries already sent.
        int index = 1;
        while (index < 2) {
            int jIndex = 0;
            while (true) {
                // Reaching the end of the array, at once if it is empty, ends both loops without
                // setting ERROR_MSG.
                if (jIndex >= imageVaults.length()) {
                    index++;
                    break;
                }
                try {
                    JSONObject imageVault = imageVaults.getJSONObject(jIndex);

                    // Each send carries a one-element array, so every request holds exactly one
                    // vault.
                    JSONArray imageVaultSingel = new JSONArray();
                    imageVaultSingel.put(imageVault);
                    if (imageVault.has("image_path")) {
                        String appDataDir = App.getInstance().getAppDataDir();
                        String imagePath = appDataDir + imageVault.getString("image_path");
                        File file = new File(imagePath);
                        // Entries that resolve outside the data directory or point to missing
                        // files are skipped without setting an error.
                        if (!isWithinDataDir(appDataDir, imagePath) || !file.exists()) {
                            jIndex++;
                            continue;
                        }

                        // The same request object is reused, so image_vault and the file are
                        // overwritten for each entry.
                        request.getData().put("image_vault", imageVaultSingel);
                        request.setFile(file);
                        Response response = request.send(dirUrl);
                        // For any code other than "00", each key of the param JSON is parsed as a
                        // sync-up id and its value taken as that record's reference number. The
                        // record is set to state 1, and the table row with that row id gets the
                        // reference number as its key. A failure on one key is logged and the
                        // remaining keys still run.
                        if (!response.getResponseCode().equalsIgnoreCase("00")) {
                            Iterator<String> syncUpsKeys = response.getParamJson().keys();
                            while (syncUpsKeys.hasNext()) {
                                try {
                                    String id = syncUpsKeys.next();
                                    String refNo = response.getParamJson().getString(id);
                                    SyncUp syncUp = App.getInstance().getDBManager().getSyncUp(Long.parseLong(id));
                                    syncUp.setRefNo(refNo);
                                    syncUp.setState(1L);
                                    App.getInstance().getDBManager().updateSyncUp(syncUp);
                                    try {
                                        // Caught on its own so the sync-up update just saved
                                        // stands even if the table key update fails.
                                        App.getInstance().getDBManager().updateTableKey(syncUp.getTableName(), syncUp.getPrimaryKey(), syncUp.getRowId() + "", refNo);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            jIndex++;
                        } else {
                            // A "00" code records the error code and description; each such entry
                            // overwrites ERROR_MSG, so only the last one reaches the listener.
                            bundle.putSerializable("ERROR_MSG", response.getErrorCode() + " " + response.getErrorDesc());
                            jIndex++;
                        }
                    } else {
                        jIndex++;
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    // On a connection failure, restart the upload against the alternate host
                    if (usePrimaryDir && (
                            e.getCode() == ExceptionCode.HTTP_HOST_CONNECT_EXCEPTION ||
                                    e.getCode() == ExceptionCode.CLIENT_PROTOCOL_EXCEPTION ||
                                    e.getCode() == ExceptionCode.CONNECT_TIMEOUT_EXCEPTION ||
                                    e.getCode() == ExceptionCode.CONNECT_EXCEPTION ||
                                    e.getCode() == ExceptionCode.CLIENT_PROTOCOL_EXCEPTION ||
                                    e.getCode() == ExceptionCode.HTTP_STATUS) &&
                            App.getInstance().getAppSettings().getAlternateHostAddress() != null) {
                        // break leaves index at 1, so the outer loop restarts at the first entry
                        // with the alternate URL; any later failure goes to the else branch.
                        dirUrl = App.getInstance().getAppSettings().getAlternateHostAddress() + "/DigiSIS-Gateway/api";
                        usePrimaryDir = false;
                        break;
                    } else {
                        // Any other AppException, or one after switching, stops the whole upload,
                        // and the remaining entries are not sent.
                        bundle.putSerializable("ERROR_MSG", e.getMessage());
                        index++;
                        break;
                    }

                } catch (JSONException e) {
                    // A malformed entry ends the upload with a fixed message instead of skipping
                    // just that entry.
                    bundle.putSerializable("ERROR_MSG", "JSON EXCEPTION ");
                    index++;
                    break;
                }
            }
        }


        return null;

    }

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
        // The listener receives NAME, REQUEST_TYPE, REQUEST_NAME and possibly ERROR_MSG; no
        // response data is added to the bundle.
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
     * Same canonical prefix check as the communication task: both paths are resolved, the base
     * gets back its trailing separator if it had one, and an IOException counts as outside.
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

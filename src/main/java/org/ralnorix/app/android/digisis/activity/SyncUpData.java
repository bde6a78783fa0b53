/*
 * Uploads local changes table by table as a chain of asynchronous tasks. Calling start runs
 * GET_SYNC_UPS, and its reply starts the chain. Each step fetches one "U" reference table's data
 * with GET_TABLE_DATA. The image_vault table is then sent through ImageUploadTask, and every other
 * table goes out as a SAVE_MY_DATA CommiunicationTask. Every task reports back to onComplete,
 * which uses the message NAME to decide the next step and moves on through startDataSync. When the
 * shared table iterator runs out, completeListener receives a null message, so setCompleteListener
 * must be called before start. A failed service task shows a toast and ends the chain without
 * notifying that listener.
 */
package org.ralnorix.app.android.digisis.activity;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppToast;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.communication.CommiunicationTask;
import org.ralnorix.app.android.digisis.communication.ImageUploadTask;
import org.ralnorix.app.android.digisis.communication.Request;
import org.ralnorix.app.android.digisis.communication.Response;
import org.ralnorix.app.android.digisis.model.SyncRefTable;
import org.ralnorix.app.android.digisis.model.SyncUp;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncUpData implements OnCompleteListener {

    Context context;
    OnCompleteListener completeListener;
    /**
     * Created once in the constructor and consumed one table per step; nothing resets it, so each
     * instance can run only one pass.
     */
    Iterator<SyncRefTable> refTables = null;

    ArrayList<SyncUp> syncUps = new ArrayList<>();
    /**
     * When true, toasts are shown and tasks get a progress dialog title; when false, uploads run
     * without UI messages.
     */
    boolean isFromActivity;

    public SyncUpData(Context context, boolean isFromActivity) {
        refTables = App.getInstance().getDBManager().getSyncRefTables("U").iterator();
        this.isFromActivity = isFromActivity;
        this.context = context;
    }

    public void start() {
        ServiceTask tsk = new ServiceTask(context, ServiceType.GET_SYNC_UPS);
        tsk.setParam(0L);
        tsk.setCompleteListener(this);
        tsk.execute();
    }

    private void startDataSync() {
        // Only one table is handled per call; each task's callback calls back here, so tasks never
        // overlap.
        if (refTables.hasNext()) {
            ServiceTask tsk = new ServiceTask(context, ServiceType.GET_TABLE_DATA);
            tsk.setParam(refTables.next());
            tsk.setCompleteListener(this);
            tsk.execute();
        } else {
            // The null message marks the end; a missing listener throws NullPointerException here.
            completeListener.onComplete(null);
        }
    }

    @Override
    public void onComplete(Message message) {
        // NAME tells which kind of task sent the message; a message without it throws
        // NullPointerException on equals.
        if (message.getData().getString("NAME").equals("COMMUNICATION_TASK")) {
            // An upload error is shown and the chain moves on to the next table, as after a "00"
            // reply.
            if (message.getData().containsKey("ERROR_MSG")) {
                String errorMsg = (String) message.getData().getSerializable("ERROR_MSG");
                if (isFromActivity) {
                    AppToast.show(context, "Uploading error", R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
                }
                startDataSync();
            } else {
                Response response = (Response) message.getData().getSerializable("DATA0");
                // Only SAVE_MY_DATA replies are applied; any other reply name just advances to the
                // next table.
                if (response.getResponseName().equals("SAVE_MY_DATA")) {
                    // Code "00" is handled as a server error, shown as the error code and
                    // description joined by a dash.
                    if (response.getResponseCode().equalsIgnoreCase("00")) {
                        if (isFromActivity) {
                            AppToast.show(context, response.getErrorCode() + "-" + response.getErrorDesc(), R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
                        }
                    } else {
                        // response params map each sync id to the server reference number
                        JSONObject params = response.getParamJson();
                        // Each key is a local sync id mapped to a server reference; for
                        // {"15":"R9"}, record 15 gets refNo R9 and state 1, and its source row's
                        // key column is set to R9.
                        Iterator<String> syncIds = params.keys();
                        while (syncIds.hasNext()) {
                            // The try is per key, so a non-numeric id or a missing record skips
                            // only that entry.
                            try {
                                String syncId = syncIds.next();
                                String refNo = params.getString(syncId);
                                SyncUp syncUp = App.getInstance().getDBManager().getSyncUp(Long.parseLong(syncId));
                                syncUp.setRefNo(refNo);
                                syncUp.setState(1L);
                                App.getInstance().getDBManager().updateSyncUp(syncUp);
                                App.getInstance().getDBManager().updateTableKey(syncUp.getTableName(), syncUp.getPrimaryKey(), "" + syncUp.getRowId(), refNo);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                // The chain moves on whatever the reply held.
                startDataSync();
            }
        } else if (message.getData().getString("NAME").equals("SERVICE_TASK")) {
            // No startDataSync here, so the chain stops and completeListener is not called.
            if (message.getData().containsKey("ERROR_MSG")) {
                String errorMsg = (String) message.getData().getSerializable("ERROR_MSG");
                if (isFromActivity) {
                    AppToast.show(context, errorMsg, R.drawable.error, R.drawable.toast_red, Toast.LENGTH_SHORT);
                }
            } else {
                ServiceType serviceType = (ServiceType) message.getData().getSerializable("SERVICE_TYPE");
                if (serviceType == ServiceType.GET_SYNC_UPS) {
                    syncUps = (ArrayList<SyncUp>) message.getData().getSerializable("DATA0");
                    // After the list arrives, the first table step starts.
                    startDataSync();
                } else if (serviceType == ServiceType.GET_TABLE_DATA) {
                    SyncRefTable refTable = (SyncRefTable) message.getData().getSerializable("DATA0");
                    if (refTable.getTblName().equals("image_vault")) {
                        // An empty table moves on to the next one without any network call.
                        if (refTable.getData().length() > 0) {
                            Request request = new Request("USER_GATE", "SAVE_IMAGE");
                            ImageUploadTask imageUploadTask;
                            if (isFromActivity) {
                                // The title adds the table name with underscores shown as spaces,
                                // so "image_vault" shows as "[image vault]".
                                imageUploadTask = new ImageUploadTask(context, request, refTable.getData(), context.getString(R.string.title_sync_up) + "[" + refTable.getTblName().replace("_", " ") + "]", R.string.msg_please_wait);
                            } else {
                                imageUploadTask = new ImageUploadTask(context, request, refTable.getData());
                            }
                            imageUploadTask.setCompleteListener(this);
                            imageUploadTask.execute();
                        } else {
                            startDataSync();
                        }
                    } else {
                        if (refTable.getData().length() > 0) {
                            Request request = new Request("USER_GATE", "SAVE_MY_DATA");
                            try {
                                // The rows are keyed by table name; if the put fails, the error is
                                // logged and the request is still sent.
                                request.getData().put(refTable.getTblName(), refTable.getData());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CommiunicationTask commiunicationTask;
                            if (isFromActivity) {
                                commiunicationTask = new CommiunicationTask(context, request, context.getString(R.string.title_sync_up) + "[" + refTable.getTblName().replace("_", " ") + "]", R.string.msg_please_wait);
                            } else {
                                commiunicationTask = new CommiunicationTask(context, request);
                            }
                            commiunicationTask.setCompleteListener(this);
                            commiunicationTask.execute();
                        } else {
                            startDataSync();
                        }
                    }
                }
            }
        } else if (message.getData().getString("NAME").equals("IMAGE_UPLOAD_TASK")) {
            // The image upload result is not inspected; the chain always advances.
            startDataSync();
        }
    }

    public void setCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }
}

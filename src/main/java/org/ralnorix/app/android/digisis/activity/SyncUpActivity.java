/*
 * Lists pending upload records and lets the user send them to the server. Each resume rebuilds the
 * list through a GET_SYNC_UPS ServiceTask, and its result comes back in onComplete, which installs
 * a new adapter. The sync button checks connectivity and asks for confirmation. It then runs a
 * SyncUpData chain whose completion reloads the list. Back and Close both go through the same yes
 * or no dialog before finishing.
 */
package org.ralnorix.app.android.digisis.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.adapter.SyncUpAdapter;
import org.ralnorix.app.android.digisis.customview.DialogView;
import org.ralnorix.app.android.digisis.listener.OnDialogButtonClick;
import org.ralnorix.app.android.digisis.model.SyncRefTable;
import org.ralnorix.app.android.digisis.model.SyncUp;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.ralnorix.app.android.digisis.utility.SystemUtility;

public class SyncUpActivity extends AppCompatActivity implements View.OnClickListener, OnCompleteListener {

    ListView lvSyncUp;
    Button btnClose;
    Button btnSyncUp;

    SyncUpAdapter adapter;
    ArrayList<SyncUp> syncUps;

    /**
     * Rebuilt from the "U" reference tables on every resume.
     */
    Iterator<SyncRefTable> refTables = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sync_up);

        App.loadApplicationData(this);

        lvSyncUp = (ListView) findViewById(R.id.lvSyncUp);
        btnClose = (Button) findViewById(R.id.btnClose);
        btnClose.setOnClickListener(this);
        btnSyncUp = (Button) findViewById(R.id.btnSyncUp);
        btnSyncUp.setOnClickListener(this);

        ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this, getString(R.string.title_sync_up));
        ActivityUtils.hideInput(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is reset on each resume, so returning from settings or from a sync always shows
        // fresh data.
        syncUps = new ArrayList<>();
        refTables = App.getInstance().getDBManager().getSyncRefTables("U").iterator();
        // State 0 is the same parameter used when reloading after a sync.
        showList(0);

        // When automatic time is off, the date and time settings open; coming back triggers
        // onResume again, which reloads and re-checks.
        if (!SystemUtility.isAutoTimeEnabled(this)) {
            SystemUtility.openDateTimeSettingsActivity(this);
        }
    }

    private void showList(long state) {
        ServiceTask tsk = new ServiceTask(this, ServiceType.GET_SYNC_UPS, R.string.retrieving_data, R.string.msg_please_wait);
        tsk.setParam(state);
        tsk.setCompleteListener(this);
        tsk.execute();
    }

    @Override
    public void onBackPressed() {
        // Back never closes directly; it goes through the confirmation dialog.
        showCancelDilog();
    }

    private void showCancelDilog() {
        HashMap<Integer, Object> buttonMap = new HashMap<>();
        // button ids: 1 = yes, 2 = no
        buttonMap.put(2, R.string.common_no);
        // The map keys become the dialog button view ids; only id 1 finishes the activity, and any
        // other id is ignored in the listener.
        buttonMap.put(1, R.string.common_yes);
        DialogView exitDialog = DialogView.getInstance().setProperties(this, R.string.system_message, R.string.form_close_confirmation, Color.BLACK, R.drawable.information, buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
            @Override
            public void onDialogButtonClick(View v) {
                switch (v.getId()) {
                    case 1:
                        SyncUpActivity.this.finish();
                        break;
                }
            }
        });
        exitDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                showCancelDilog();
                break;
            case R.id.btnSyncUp:
                try {
                    // When offline, the internet settings open instead of syncing; any exception
                    // from these checks ends in a retry toast.
                    if (!SystemUtility.isConnectedToInternet(this)) {
                        SystemUtility.openInternetSettingsActivity(this);
                    } else {
                        dataSyncConformation();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(this, "Please try again", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void dataSyncConformation() {
        HashMap<Integer, Object> buttonMap = new HashMap<>();
        buttonMap.put(1, R.string.common_yes);
        buttonMap.put(2, R.string.common_no);
        DialogView exitDialog = DialogView.getInstance().setProperties(this, R.string.system_message, "Do you want to sync data? ",
                R.drawable.information, buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
            @Override
            public void onDialogButtonClick(View v) {
                switch (v.getId()) {
                    case 1:

                        // Passing true makes the sync show toasts and titled progress dialogs.
                        SyncUpData syncUpData = new SyncUpData(SyncUpActivity.this, true);
                        syncUpData.setCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Message message) {
                                // The chain ends by passing a null message, which is ignored here;
                                // the list is reloaded to show the updated states.
                                showList(0);
                            }
                        });
                        syncUpData.start();
                        break;
                }
            }
        });
        exitDialog.show();
    }


    @Override
    public void onComplete(Message message) {
        // Any task error shows only the generic retrieve-error dialog and leaves the current list
        // in place.
        if (message.getData().containsKey("ERROR_MSG")) {
            String errorMsg = (String) message.getData().getSerializable("ERROR_MSG");
            DialogView.getInstance().show(this, getString(R.string.msg_retrieve_error), R.drawable.error, Color.RED);
        } else {
            ServiceType serviceType = (ServiceType) message.getData().getSerializable("SERVICE_TYPE");

            // Only GET_SYNC_UPS results are handled; DATA0 is cast unchecked to a list of SyncUp
            // and replaces the adapter.
            if (serviceType == ServiceType.GET_SYNC_UPS) {
                syncUps = (ArrayList<SyncUp>) message.getData().getSerializable("DATA0");

                adapter = new SyncUpAdapter(this, syncUps);
                lvSyncUp.setAdapter(adapter);
                lvSyncUp.refreshDrawableState();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Closes any dialog held by the shared DialogView instance before the activity goes away.
        DialogView.getInstance().closeDialog();
        super.onDestroy();
    }
}

/*
 * Shows pages of menu buttons read from the local database and lets the user walk down and back up
 * the menu tree, opening a feature activity when an entry is linked to one. A stack of visited
 * menus tracks the path, and its top is the page shown and its title. The options menu, also
 * opened as a popup from the profile image, handles data download, logout, device id, auto sync
 * and leave-for-today checkout. Data download sends per-table version references, saves each reply
 * through a service task, and repeats until a full response arrives, then rebuilds the menus.
 */
package org.ralnorix.app.android.digisis.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.broadcustreceiver.Alarm;
import org.ralnorix.app.android.digisis.broadcustreceiver.AutoSyncService;
import org.ralnorix.app.android.digisis.communication.CommiunicationTask;
import org.ralnorix.app.android.digisis.communication.Request;
import org.ralnorix.app.android.digisis.communication.Response;
import org.ralnorix.app.android.digisis.customview.DialogView;
import org.ralnorix.app.android.digisis.customview.MenuButton;
import org.ralnorix.app.android.digisis.listener.OnDialogButtonClick;
import org.ralnorix.app.android.digisis.model.SyncRefTable;
import org.ralnorix.app.android.digisis.model.SystemFeature;
import org.ralnorix.app.android.digisis.model.SystemSubmenu;
import org.ralnorix.app.android.digisis.model.UserInfo;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.ralnorix.app.android.digisis.utility.SystemUtility;
import org.ralnorix.app.android.digisis.utility.Utility;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, OnCompleteListener {
    /**
     * Container that holds the menu buttons of the current page.
     */
    LinearLayout contanier, llHead;
    Animation slideDown;
    /**
     * Holds the menus from Home down to the page on screen. Back navigation never pops the bottom
     * entry.
     */
    Stack<SystemSubmenu> menuPath;
    TextView tvUserName, tvVersion;
    SystemSubmenu menu = null;
    Toolbar toolBar;
    ImageView ivProifle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        contanier = findViewById(R.id.manu_contanier);
        toolBar = (Toolbar) findViewById(R.id.toolBar);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        llHead = (LinearLayout) findViewById(R.id.llHead);
        ivProifle = (ImageView) findViewById(R.id.ivProifle);
        setSupportActionBar(toolBar);
        // Tapping the profile image opens the options menu as a popup.
        ivProifle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });

        // The user name and version are set inside a try block, so a missing user only logs a
        // trace and leaves both labels as laid out.
        App.loadApplicationData(MainActivity.this);
        try {
            UserInfo userInfo = App.getInstance().getUserInfo();
            tvUserName.setText("" + userInfo.getUserName());
            tvVersion.setText("V: " + Utility.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        menuPath = new Stack<>();
        // Menu id 0 is the root, and its children form the first page.
        nextMenus(menu = new SystemSubmenu(0, "Home", 0));
    }

    /**
     * Shows the children of the given menu and pushes that menu onto the path only when a list
     * comes back. A null list leaves both the screen and the stack unchanged. If the lookup
     * throws, the root menus are shown instead, while the given menu is still pushed and used as
     * the title.
     */
    private void nextMenus(SystemSubmenu menu) {
        try {
            if (menu == null) {
                menu = new SystemSubmenu(0, "Home", 0);
            }
            ArrayList<SystemSubmenu> menus = App.getInstance().getDBManager().getMenus(menu.getSubMenuId());
            if (menus != null) {
                ActivityUtils.setActionBarTitle(this, menu.getSubMenuName());
                menuPath.push(menu);
                showMenu(menus);
            }
        } catch (Exception e) {
            if (menu == null) {
                menu = new SystemSubmenu(0, "Home", 0);
            }
            ArrayList<SystemSubmenu> menus = App.getInstance().getDBManager().getMenus(0);
            if (menus != null) {
                ActivityUtils.setActionBarTitle(this, menu.getSubMenuName());
                menuPath.push(menu);
                showMenu(menus);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every time the screen resumes, it restarts the auto sync alarm and, when automatic time
        // is off, sends the user to the date and time settings.
        Alarm.startAutosync(this);
        if (!SystemUtility.isAutoTimeEnabled(this))
            SystemUtility.openDateTimeSettingsActivity(this);
        try {
            UserInfo userInfo = App.getInstance().getUserInfo();
            tvUserName.setText("" + userInfo.getUserName());
            tvVersion.setText("V: " + Utility.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showMenu(ArrayList<SystemSubmenu> menus) {
        if (menus != null) {
            // All buttons on a page share one animation instance, and the old buttons are removed
            // before the new page is added.
            slideDown = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_down);
            contanier.removeAllViews();
            for (SystemSubmenu menu : menus) {
                MenuButton button = new MenuButton(this, menu);
                // The submenu is stored as the tag so that onClick can recover it.
                button.setTag(menu);
                button.setOnClickListener(this);
                button.setAnimation(slideDown);
                contanier.addView(button);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof MenuButton) {
            SystemSubmenu menu = (SystemSubmenu) v.getTag();
            // An entry that has a feature for this user and submenu opens that feature. An entry
            // without one is treated as a submenu, and its children are shown.
            SystemFeature systemFeature = App.getInstance().getDBManager().getSystemFeature(App.getInstance().getAppSettings().getUserId(), menu.getSubMenuId());
            if (systemFeature != null) {
                try {
                    Class activity = null;
                    // The activity is found by name as <package name>.activity.<controller name>.
                    // For example, package "org.ralnorix.app.android.digisis" and controller
                    // "ExamRoutineActivity" resolve to that class. An unknown name only logs a
                    // stack trace.
                    activity = Class.forName(this.getApplicationContext().getPackageName() + ".activity." + systemFeature.getControllerName());
                    Intent i = new Intent(this, activity);
                    i.putExtra("name", "" + menu.getSubMenuName());
                    // CLEAR_TOP finishes the activities above an existing instance of the target
                    // in the task instead of stacking another copy.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(i);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                nextMenus(menu);
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // When only Home is on the stack, nothing happens and the default back action is never
            // called, so back does not leave this screen. For a path of Home (id 0) then A (id 4,
            // parent 0), back pops A, loads the children of 0 and titles the page Home.
            if (menuPath.size() > 1) {
                SystemSubmenu menu = menuPath.pop();
                previousMenus(menu);
            }
        } catch (Exception e) {
            SystemSubmenu menu = new SystemSubmenu(0, "Home", 0);
            previousMenus(menu);
        }
    }

    /**
     * Shows the children of the popped menu's parent. The pop and push below only read the new top
     * for the title, so the stack stays as the caller's pop left it. If the lookup fails, the root
     * menus are shown instead.
     */
    private void previousMenus(SystemSubmenu menu) {
        ArrayList<SystemSubmenu> menus;
        try {
            menus = App.getInstance().getDBManager().getMenus(menu.getParentMenuId());
        } catch (Exception e) {
            menus = App.getInstance().getDBManager().getMenus(0);
        }
        if (menus != null) {
            SystemSubmenu menuParent = menuPath.pop();
            ActivityUtils.setActionBarTitle(this, menuParent.getSubMenuName());
            menuPath.push(menuParent);
            showMenu(menus);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that break go on to the default handler, while device id and auto sync return true
        // at once. The profile popup routes its clicks here too.
        switch (item.getItemId()) {
            case R.id.menu_update_data:
                if (SystemUtility.isConnectedToInternet(this)) {
                    // The type string tells the shared Yes handler whether to download data or log
                    // out.
                    showTowButtonDilog(this.getResources().getString(R.string.retrieve_data_confirmation),
                            R.drawable.information, "DATA_RET");
                } else {
                    SystemUtility.openInternetSettingsActivity(this);
                }
                break;
            case R.id.logout:
                showTowButtonDilog(this.getResources().getString(R.string.exit_confirmation),
                        R.drawable.warning, "LOGOUT");
                break;
            case R.id.menu_device:
                Utility.showDeviceIDDialog(this);
                return true;
            case R.id.menu_auto_sync:
                Intent startServiceIntent = new Intent(this, AutoSyncService.class);
                this.startService(startServiceIntent);
                return true;
            case R.id.leaveForToday:
                showTowButtonDilogLeave(this.getResources().getString(R.string.exit_confirmation_leave));
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showTowButtonDilog(String msg, int imageId, String type) {
        HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
        // The map keys become the button view ids, so id 1 is Yes and id 2 is No in the click
        // handler.
        buttonMap.put(1, R.string.common_yes);
        buttonMap.put(2, R.string.common_no);
        DialogView exitDialog = DialogView.getInstance().setProperties(this, R.string.system_message, msg, R.drawable.warning, buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
            @Override
            public void onDialogButtonClick(View view) {
                switch (view.getId()) {
                    case 1:
                        // DATA_RET starts the download and LOGOUT closes this activity. No does
                        // nothing.
                        if (type.equals("DATA_RET")) {
                            getMyDataFromServer();
                        } else if (type.equals("LOGOUT")) {
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        exitDialog.show();
    }

    private void showTowButtonDilogLeave(String msg) {
        HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
        buttonMap.put(1, R.string.common_yes);
        buttonMap.put(2, R.string.common_no);
        DialogView exitDialog = DialogView.getInstance().setProperties(this, R.string.system_message, msg, R.drawable.warning, buttonMap);
        exitDialog.setOnDialogButtonClick(view -> {
            switch (view.getId()) {
                case 1:
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    String tday = Utility.getDateTimeFromMillisecond(Calendar.getInstance().getTimeInMillis(), sdf);
                    long currentDatetimeMili = Calendar.getInstance().getTimeInMillis();
                    // The checkout time is the current moment to the millisecond, written as
                    // year-month-day hours:minutes:seconds.millis. It is stored for the school and
                    // user from the app settings before the activity closes.
                    String currentDateTimeMiliStr = Utility.getDateTimeFromMillisecond(currentDatetimeMili, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
                    App.getInstance().getDBManager().attendanceCheckOut(App.getInstance().getAppSettings().getSchool().getSchId(), App.getInstance().getAppSettings().getUserId(), currentDateTimeMiliStr);
                    finish();
                    break;
                default:
                    break;
            }
        });
        exitDialog.show();
    }

    public void getMyDataFromServer() {
        // The screen is kept on during the download, which repeats in onComplete until a full
        // response arrives.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        App.loadApplicationData(this);
        Request request = new Request("USER_GATE", "MY_DATA");
        try {
            // Each sync table of type D adds its version reference under its table name. If
            // reading the tables fails, the request is still sent with whatever entries were
            // already added.
            ArrayList<SyncRefTable> refTables = App.getInstance().getDBManager().getSyncRefTables("D");
            for (SyncRefTable refTable : refTables) {
                request.getParam().put(refTable.getTblName(), refTable.getVersionRef());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The task reports back through onComplete on this activity.
        CommiunicationTask commiunicationTask = new CommiunicationTask(this, request, R.string.retrieving_data, R.string.msg_please_wait);
        commiunicationTask.setCompleteListener(this);
        commiunicationTask.execute();
    }

    @Override
    public void onComplete(Message msg) {
        // Any transport error is shown as a generic network error dialog rather than the message
        // itself.
        if (msg.getData().containsKey("ERROR_MSG")) {
            String errorMsg = (String) msg.getData().getSerializable("ERROR_MSG");
            DialogView.getInstance().show(this, getResources().getString(R.string.msg_network_error), R.drawable.error, Color.RED);
        } else {
            final Response response = (Response) msg.getData().getSerializable("DATA0");
            // A response code of 00 is shown as an error dialog with the response's error code and
            // description. Any other code is passed to a MYDATA service task to be saved.
            if (response.getResponseCode().equalsIgnoreCase("00")) {
                DialogView.getInstance().show(this, response.getErrorCode() + "-" + response.getErrorDesc(), R.drawable.error, Color.RED);
            } else {
                ServiceTask tsk = new ServiceTask(this, ServiceType.MYDATA, R.string.msg_saving_data, R.string.msg_please_wait);
                tsk.setParam(response);
                tsk.setCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Message msg) {
                        if (msg.getData().containsKey("ERROR_MSG")) {
                            String errorMsg = (String) msg.getData().getSerializable("ERROR_MSG");
                            DialogView.getInstance().show(MainActivity.this, getResources().getString(R.string.msg_save_error), R.drawable.error, Color.RED);
                        } else {
                            // A response marked not full starts another request, so data arrives
                            // over several rounds until one is not marked FALSE. Only that last
                            // round reaches the success branch.
                            if (response.getIsFull() == Boolean.FALSE) {
                                getMyDataFromServer();
                            } else {
                                DialogView.getInstance().show(MainActivity.this, getResources().getString(R.string.msg_retrieve_success), R.drawable.information, Color.BLACK);
                                // After the last round, application data is reloaded and the path
                                // is reset, so the menu tree is rebuilt from Home with the new
                                // data. The auto sync alarm is then restarted.
                                App.reloadApplicationData(MainActivity.this);
                                menuPath = new Stack<>();
                                SystemSubmenu menu = new SystemSubmenu(0, "Home", 0);
                                nextMenus(menu);

                                Alarm.startAutosync(MainActivity.this);
                            }
                        }
                    }
                });
                tsk.execute();
            }
        }
    }

    private void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main, popup.getMenu());
        Utility.setForceShowIcon(popup);
        popup.show();

        // Popup items go through the same handler as the options menu, so both menus act the same
        // way.
        popup.setOnMenuItemClickListener(this::onOptionsItemSelected);
    }

    @Override
    protected void onDestroy() {
        // The shared dialog is closed before the activity is destroyed so that it is not left open
        // on this activity's window.
        DialogView.getInstance().closeDialog();
        super.onDestroy();
    }
}

/*
 * Runs the login screen, which has three paths. The login button checks the typed user code and
 * password against the local database and may record a teacher attendance check-in. The "log in"
 * menu item authenticates against the server and, when no agent is stored yet, registers the agent
 * and school from the reply. Other menu items check for a newer APK and install it, or open
 * settings behind a PIN dialog. All paths share the App singleton's settings and database manager
 * and the default SharedPreferences. A local login only proceeds once a server login has put an
 * Agent into AppSettings.
 */
package org.ralnorix.app.android.digisis.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.content.FileProvider;

import java.io.File;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppToast;
import org.ralnorix.app.android.digisis.Constants;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.OnDownloadFileCompleteListener;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.broadcustreceiver.Alarm;
import org.ralnorix.app.android.digisis.communication.CommiunicationTask;
import org.ralnorix.app.android.digisis.communication.DownloadFileTask;
import org.ralnorix.app.android.digisis.communication.Request;
import org.ralnorix.app.android.digisis.communication.Response;
import org.ralnorix.app.android.digisis.customview.DialogView;
import org.ralnorix.app.android.digisis.listener.OnDialogButtonClick;
import org.ralnorix.app.android.digisis.model.Agent;
import org.ralnorix.app.android.digisis.model.AppVersionHistory;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.model.TeacherAttendanceCutoffTime;
import org.ralnorix.app.android.digisis.model.UserInfo;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.ralnorix.app.android.digisis.utility.JsonParser;
import org.ralnorix.app.android.digisis.utility.SystemUtility;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

	EditText etUserCode,etPassword;
	TextView tvSchoolName;
	String userCode;
    String password;
    SharedPreferences prefs;
    int time;
    /**
     * Holds the version record found by showAppVersionNotification, so the banner's click listener
     * can pass it to the install prompt.
     */
    AppVersionHistory appVersionHistory = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
				
		// Kept in a field because readSavedData reads it; it must be set before that call.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
				
		etUserCode = (EditText) findViewById(R.id.et_user_id);
		etPassword= (EditText) findViewById(R.id.et_password);
        tvSchoolName = (TextView) findViewById(R.id.tvSchoolName);

		etUserCode.requestFocus();

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText("Version: " + Utility.getVersionName(this));
        
		// Must run after the views are looked up, because it writes into etUserCode and
		// tvSchoolName.
		readSavedData();
		
		Button btnLogIn = (Button) findViewById(R.id.btn_log_in);
		btnLogIn.setOnClickListener(this);

        ActivityUtils.setActionBarColor(this,getResources().getColor( R.color.app_primary_color));

        ActivityUtils.hideInput(this);
    }

	private void readSavedData() {
		
		// Restores the user code that saveDataToLocalStorage stored under "userCode"; on first
		// start the field is empty.
		etUserCode.setText(prefs.getString("userCode", ""));
		prefs.getLong("userId",0);
        // Any exception from the database lookup is swallowed, leaving the school label with its
        // layout text.
        try
        {
            School school = App.getInstance().getDBManager().getSchool();
            if(school!=null)
            tvSchoolName.setText(school.getSchName());
        }
        catch (Exception ex)
        {

        }
	}

	/**
	 * Saves the credentials to SharedPreferences and copies them into AppSettings, so both stores
	 * hold the same user after a login.
	 */
	private void saveDataToLocalStorage(String userIdCode,String  password,long userId){
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("userCode",  userIdCode);
		editor.putString("pw", password);
		editor.putLong("userId",userId);
		// commit() writes synchronously, so the values are on disk before MainActivity is started.
		editor.commit();

		App.getInstance().getAppSettings().setUserId(userId);
		App.getInstance().getAppSettings().setUserCode(userIdCode);
		App.getInstance().getAppSettings().setPassword(password);
	}

	/**
	 * Compares the stored version record with the installed version code. Example: installed code
	 * 12 and record 13 shows the banner. A record of 12 flagged "OPENED" means the APK downloaded
	 * by the install prompt is now running, so it is marked "INSTALLED" with a timestamp.
	 */
	private void showAppVersionNotification() {
		final TextView txtNoticicatuion = (TextView) findViewById(R.id.txt_notification);
		// Hidden first, so the banner only stays visible when a newer version is found below.
		txtNoticicatuion.setVisibility(View.GONE);
				appVersionHistory = App.getInstance().getDBManager().getVersionHistory( Utility.getAppVersionCode(this));
        if (appVersionHistory != null && appVersionHistory.getVersionNumber() > Utility.getAppVersionCode(this)) {
			txtNoticicatuion.setVisibility(View.VISIBLE);
			txtNoticicatuion.setTag(appVersionHistory);
			txtNoticicatuion.setText(appVersionHistory.getNotification());

			txtNoticicatuion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showInstallConfirmationPrompt(appVersionHistory);

				}
			});
		} else if (appVersionHistory != null && appVersionHistory.getVersionNumber() == Utility.getAppVersionCode(this)) {
			if (appVersionHistory.getInstallFlag().equalsIgnoreCase("OPENED")) {
				appVersionHistory.setInstallFlag("INSTALLED");
				appVersionHistory.setInstallDate(Utility.getDateTimeFromMillisecond(Calendar.getInstance().getTimeInMillis(), Constants.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS_SSS));
				App.getInstance().getDBManager().updateAppVersionHistory(appVersionHistory);
			}
		}
	}

	/**
	 * Yes and No map to dialog button ids 1 and 2, and only id 1 is handled. It first reuses an
	 * APK already downloaded, and otherwise downloads a fresh one when there is a connection.
	 */
	private void showInstallConfirmationPrompt(final AppVersionHistory appVersionHistory) {

		HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
		buttonMap.put(1, R.string.common_yes);
		buttonMap.put(2, R.string.common_no);

		DialogView exitDialog = DialogView.getInstance().setProperties(this, R.string.system_message, appVersionHistory.getUpdateDesc(), R.drawable.information, buttonMap);
		exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {

			@Override
			public void onDialogButtonClick(View view) {
				int id = view.getId();
				switch (id) {
					case 1:
						// Reuses the local file only if the record is flagged "OPENED", has a
						// stored path, and the file still exists; any other case falls to a new
						// download.
						if (appVersionHistory.getInstallFlag() !=null && appVersionHistory.getInstallFlag().equals("OPENED")
								&& appVersionHistory.getAppPathLocal() != null && new File(appVersionHistory.getAppPathLocal()).exists()) {
							File apk = new File(appVersionHistory.getAppPathLocal());
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							// File URIs are only allowed up to API 23; newer versions need the FileProvider
							if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
								i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							} else {
								// The FileProvider authority is the package name plus ".provider",
								// which must match the provider declared for the app. The
								// read-permission flag lets the installer open the content URI.
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Uri apkURI =  FileProvider.getUriForFile(
										getApplicationContext(),
										getApplicationContext()
												.getPackageName() + ".provider",
										apk);
								i.setDataAndType(apkURI, "application/vnd.android.package-archive");
								i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							}
							startActivity(i);
							// Closes the login screen so the installer takes the foreground.
							finish();
						} else {
							if (SystemUtility.isConnectedToInternet(LoginActivity.this)) {
								String outpath = App.getInstance().getAPKDir();
								DownloadFileTask downloadFileTask = new DownloadFileTask(LoginActivity.this, appVersionHistory.getAppPath(), outpath);
								downloadFileTask.setOnDownloadFileCompleteListener(new OnDownloadFileCompleteListener() {
									@Override
									public void OnDownloadFileCompleteListener(String filePath) {
										// A null path means the download produced no file, so the
										// record is left unchanged.
										if (filePath == null) {
											return;
										}
										// Flagging "OPENED" with the local path lets a later
										// prompt reuse the file, and lets
										// showAppVersionNotification mark it "INSTALLED" once this
										// version runs.
										appVersionHistory.setInstallFlag("OPENED");
										appVersionHistory.setAppPathLocal(filePath);
										appVersionHistory.setOpenDate(Utility.getDateTimeFromMillisecond(Calendar.getInstance().getTimeInMillis(), Constants.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS_SSS));
										App.getInstance().getDBManager().updateAppVersionHistory(appVersionHistory);

										File apk = new File(filePath);
										Intent i = new Intent();
										i.setAction(Intent.ACTION_VIEW);
										if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
											i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
										} else {
											i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TOP);
											Uri apkURI =  FileProvider.getUriForFile(
													getApplicationContext(),
													getApplicationContext()
															.getPackageName() + ".provider",
													apk);
											i.setDataAndType(apkURI, "application/vnd.android.package-archive");
											i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
										}
										startActivity(i);
										finish();
									}
								});
								downloadFileTask.execute();
							} else {
								// With no connection the user is sent to the network settings
								// instead of downloading.
								SystemUtility.openInternetSettingsActivity(LoginActivity.this);
							}
						}
						break;
				}
			}
		});
		exitDialog.showWebView();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			
		// Local login needs a verified agent in AppSettings. One is stored by
		// startServerAuthenticationUpdated after the first server login.
		case R.id.btn_log_in:
			// Exceptions from the login flow are only printed, so a failure leaves the user on
			// this screen.
			try{
			if(App.getInstance().getAppSettings().getAgent()!=null)
			  tryLogin();
			else
				AppToast.show(this, getString(R.string.agent_not_verified_msg));
		}
		catch (Exception e){
		e.printStackTrace();

		}
			break;
		}
		
	}
	
	/**
	 * Checks the credentials against the local database. If today's attendance is not yet
	 * recorded, it decides from the school's time window whether to check the teacher in, then
	 * opens MainActivity directly or after a message.
	 */
	private void tryLogin() {
		String userCode = etUserCode.getText().toString().trim();
		// Lowercased for the lookup; the password is used exactly as typed here, while the server
		// paths trim it.
		String userIdCode = userCode.toLowerCase();
		String password = etPassword.getText().toString();
        // -1 stays only if no agent is set. onClick only calls this method when an agent exists.
        long schId = -1;
		if(App.getInstance().getAppSettings().getAgent()!=null)
			schId = App.getInstance().getAppSettings().getAgent().getSchId();

		if (isDataValid(userIdCode,password)){
            UserInfo userInfo = App.getInstance().getDBManager().getUserInfo( userIdCode, password,schId);
            App.getInstance().setUserInfo(userInfo);
            String currentDateTimeMiliStr = "", currentDateStr = "";

            // A null result covers a wrong user code, a wrong password, or a user of another
            // school.
            if (userInfo == null) {
                DialogView.getInstance().show(this, R.string.login_failed,R.drawable.error, Color.RED);
                return;
            }
            School school = App.getInstance().getDBManager().getSchool();
            long currentDatetimeMili = Calendar.getInstance().getTimeInMillis();

            try
            {
                currentDateTimeMiliStr = Utility.getDateTimeFromMillisecond(currentDatetimeMili, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"));
                // The date string is the per-day key for isAttendent. If formatting throws, both
                // strings stay empty.
                currentDateStr = Utility.getDateTimeFromMillisecond(currentDatetimeMili, new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH));

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Attendance is handled only when a school is stored and no attendance exists for this
            // user on today's date. Otherwise the user goes straight in.
            if(school!=null&&!App.getInstance().getDBManager().isAttendent(school.getSchId(),userInfo.getUserId(),currentDateStr))
            {
                // The window works like this: before the eligible start or after the eligible end
                // gives a warning and no check-in. Between them there is a check-in, which counts
                // as late past the cutoff.
                TeacherAttendanceCutoffTime cutoffTime = App.getInstance().getDBManager().getTeacherAttendanceCutoffTime(school.getSchId());
                Time currentTime = Utility.getTime(Calendar.getInstance().getTime());

                // Compares the millisecond values from getTime on both sides. Example: an end of
                // 10:00 and a current time of 10:15 gives the "eligible time ended" warning.
                if(currentTime.getTime()> cutoffTime.getAttendanceEligibleEndTime().getTime())
                {
                   String msg = getString(R.string.login_eligible_time_end_msg)+" "+cutoffTime.getAttendanceEligibleEndTime().toString()+". "+getString(R.string.login_attendance_warning);

                    showAttendanceMessageAndOpenMainActivity(userInfo,msg,R.color.app_devider_color,R.drawable.warning);
                }
                else  if(currentTime.getTime()< cutoffTime.getAttendanceEligibleStartTime().getTime())
                {
                    String msg = getString(R.string.login_eligible_time_start_msg)+" "+cutoffTime.getAttendanceEligibleStartTime().toString()+". "+getString(R.string.login_attendance_warning);
                    showAttendanceMessageAndOpenMainActivity(userInfo,msg,Color.RED,R.drawable.warning);

                }
                else
                {
                    // Both stay null for an on-time check-in, which attendanceCheckIn receives as
                    // no delay and no late flag.
                    Long attDelay =null;
                    Long lateAtt =null;

                    if(currentTime.getTime()> cutoffTime.getAttendanceCutoffTime().getTime()) {

                        // Delay in milliseconds past the cutoff. Example: a cutoff of 08:00 and a
                        // time of 08:30 give 1,800,000 with lateAtt 1.
                        attDelay = currentTime.getTime() - cutoffTime.getAttendanceCutoffTime().getTime();
                        lateAtt=1l; //status 1 means late attendance
                    }

                    // If the check-in is not stored, the user still enters MainActivity but sees
                    // no attendance message.
                    boolean status = App.getInstance().getDBManager().attendanceCheckIn(school.getSchId(), userInfo.getUserId(), currentDateTimeMiliStr,lateAtt,attDelay);

                    String msg;
                    if (lateAtt!=null&&lateAtt==1&&status) {
                        msg = getString(R.string.teacher_late_attendance_msg)+" "+currentTime.toString();
                        showAttendanceMessageAndOpenMainActivity(userInfo, msg, Color.rgb(255, 193, 7), R.drawable.warning);
                    }
                    else if (status) {
                        msg = getString(R.string.teacher_attendance_logged_msg)+" "+currentTime.toString();
                        showAttendanceMessageAndOpenMainActivity(userInfo, msg, Color.BLACK, R.drawable.information);
                    }
                    else
                        openMainActivity(userInfo);

                }

            }
            else {
                openMainActivity(userInfo);
            }


		}
				
	}

    /**
     * Saves the login and starts MainActivity with CLEAR_TOP. This activity is not finished here.
     */
    private void openMainActivity(UserInfo userInfo) {
        App.getInstance().setUserInfo(userInfo);
        saveDataToLocalStorage(userInfo.getUserLoginId(),userInfo.getUserPass(),userInfo.getUserId());

        Intent i = new Intent(this, MainActivity.class);
	    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Checks the user code first, so only the first empty field gets the error dialog and the
     * focus.
     */
    private boolean isDataValid(String userName,String password) {
		
		if (userName.equalsIgnoreCase("")){
			DialogView.getInstance().show(this, R.string.empty_user_id, R.drawable.error, Color.RED);
			etUserCode.requestFocus();
			return false;
		}
		
		if (password.equalsIgnoreCase("")){
			DialogView.getInstance().show(this, R.string.empty_password, R.drawable.error, Color.RED);
			etPassword.requestFocus();
			return false;
		}
			
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		// MenuBuilder is the support library's internal menu class; setting this makes menu icons
		// show in the overflow.
		if(menu instanceof MenuBuilder){
	        MenuBuilder m = (MenuBuilder) menu;
	        //noinspection RestrictedApi
            m.setOptionalIconsVisible(true);
	    }
		MenuItem itemToHide = menu.findItem(R.id.menu_help);
		// Help is shown only on Lollipop and later.
		if (itemToHide != null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				itemToHide.setVisible(true);
			}else{
				itemToHide.setVisible(false);
			}

		}
		return true;

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
    	
	    switch (item.getItemId()) {
		    case R.id.menu_log_in:

				// Server login needs AppSettings with at least one of the two host addresses set.
				if (App.getInstance().getAppSettings() == null || (App.getInstance().getAppSettings().getHostAddress() == null && App.getInstance().getAppSettings().getAlternateHostAddress() == null)) {
					DialogView.getInstance().show(LoginActivity.this, getString(R.string.set_server_address), R.drawable.error, Color.RED);
				} else {
					String userCode = etUserCode.getText().toString().trim();
					String userIdCode = userCode.toLowerCase();
					String password = etPassword.getText().toString();

					if (isDataValid(userIdCode, password)) {
						// With an agent already stored, a plain server login runs. Otherwise the
						// registering variant runs with isNewUser 1, which also stores agent,
						// school and configuration.
						if(App.getInstance().getAppSettings().getAgent()!=null)
							startServerAuthentication();
						else
							startServerAuthenticationUpdated(1);
					}
				}
				break;
		    case R.id.menu_settings:
		    	showAdminLoginDialog();
		    	break;
		    case R.id.menu_about:
		    	Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
		    	intent.putExtra("WEB_URL", "file:///android_asset/html/about.html");
				startActivity(intent);
		    	break;
		    case R.id.menu_device:
		    	Utility.showDeviceIDDialog(this);
		    	break;
		    case R.id.menu_help:
		    	Intent helpintent = new Intent(LoginActivity.this, HelpActivity.class);
		    	helpintent.putExtra("WEB_URL", "file:///android_asset/html/about.html");
				startActivity(helpintent);
		    	break;
				
		    // Asks the server for a forced version record. A network error, a "00" response code,
		    // or an unparsable record all fall back to the locally stored record, and the install
		    // prompt appears only if that record is newer.
		    case R.id.menu_update:
				if(App.getInstance().getAppSettings().getAgent()!=null){
					if (SystemUtility.isConnectedToInternet(LoginActivity.this)) {
						try {
							Request request = new Request("USER_GATE", "APP_VERSION_HISTORY");
							request.getParam().put("VERSION_NO", Utility.getAppVersionCode(LoginActivity.this));
							request.getParam().put("TYPE", "FORCE");

							CommiunicationTask commiunicationTask = new CommiunicationTask(LoginActivity.this, request);
							commiunicationTask.setCompleteListener(new OnCompleteListener() {
								@Override
								public void onComplete(Message msg) {
									boolean isError = false;
									if (msg.getData().containsKey("ERROR_MSG")) {
										isError = true;
									} else {
										Response response = (Response) msg.getData().getSerializable(
												"DATA" + "0");
										if (response.getResponseCode().equalsIgnoreCase("00")) {
											isError = true;
										} else {
											AppVersionHistory vh = Utility.parseAppVersionHistoryJSON(response.getDataJson());
											if (vh != null) {
												// The received record is saved first, so a later
												// prompt or banner can find it locally.
												App.getInstance().getDBManager().saveAppVersionHistoryOnReceived(vh);
												showInstallConfirmationPrompt(vh);
											} else {
												isError = true;
											}
										}
									}
									if (isError) {
										AppVersionHistory avs = App.getInstance().getDBManager().getVersionHistory( Utility.getAppVersionCode(LoginActivity.this));
										if (avs != null && avs.getVersionNumber() > Utility.getAppVersionCode(LoginActivity.this)) {
											showInstallConfirmationPrompt(avs);
										} else {
											DialogView.getInstance().show(LoginActivity.this, getResources().getString(R.string.msg_no_app_update_available), R.drawable.information, Color.BLACK);
										}
									}
								}
							});
							commiunicationTask.execute();
						}catch (Exception e){

						}
					}else{
						SystemUtility.openInternetSettingsActivity(LoginActivity.this);
					}
				}
				else
					AppToast.show(this, getString(R.string.agent_not_verified_msg));

				// Only the update item returns here; the other items break and reach the
				// superclass call.
				return true;
				 				
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Opens settings after a PIN check. The expected PIN is recomputed from today's date on each
	 * press, and permitted devices skip the PIN.
	 */
	private void showAdminLoginDialog(){
	
		final String deviceIMEI=Utility.getIMEInumber(this);	

				
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		View view = View.inflate(this, R.layout.admin_login_dialog_layout, null);	
		builder.setView(view);
		
		
		final EditText etSecurityPin = (EditText) view.findViewById(R.id.et_security_pin);
		
		// Close button listener
		Button btnClose = (Button) view.findViewById(R.id.btn_cancel);
        btnClose.setText(R.string.common_cancel);
		
		final AlertDialog dialog = builder.create();	
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();				
			}
		});
		
		//Login button listener
		Button btnLogin = (Button) view.findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String userEnteredSecurityPin=etSecurityPin.getText().toString();
				// PIN is the shifted day of week plus the day of month, zero-padded to two digits
				Calendar calender = Calendar.getInstance();
				// Calendar.DAY_OF_WEEK runs 1 to 7, so adding 1 makes Saturday 8, which wraps to
				// 1. Example: Saturday the 5th gives 1 + 5 = 6, and the PIN is "06".
				int dayOfWeek = calender.get(Calendar.DAY_OF_WEEK)+1;
				if(dayOfWeek==8)
					dayOfWeek=1;	
				int dayOfMonth = calender.get(Calendar.DAY_OF_MONTH);
				String lastTwoDigit=deviceIMEI.substring(Math.max(deviceIMEI.length() - 2, 0));
				int daySum=dayOfWeek+dayOfMonth;
				String pass;
				if(daySum<10)
					pass= "0"+daySum;
				else
					pass=daySum+"";
				
				String securityPin=pass;
				// Either a matching PIN or a device id accepted by Utility.isIMEIPermitted opens
				// the settings screen.
				if(userEnteredSecurityPin.equals(securityPin)||Utility.isIMEIPermitted(deviceIMEI)){
					dialog.dismiss();
					startActivity(new Intent(LoginActivity.this, SettingsPreferenceActivity.class));
				}else
					AppToast.show(LoginActivity.this, "Wrong security PIN");
			}
		});
		
		dialog.setCancelable(false);
		dialog.show();		
	}
	
	/**
	 * Shows the device id in a dialog that only closes with its OK button.
	 */
	private void showDeviceIdDialog(){		
	
		final String deviceIMEI=Utility.getIMEInumber(this);		
				
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		View view = View.inflate(this, R.layout.view_device_id_dialog_layout, null);	
		builder.setView(view);
		
		EditText et_device_wifi_mac_address = (EditText) view.findViewById(R.id.et_device_wifi_mac_address);
		et_device_wifi_mac_address.setText(deviceIMEI);
		
		// Ok button listener
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setText(R.string.common_ok);
		
		final AlertDialog dialog = builder.create();	
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();				
			}
		});
		
				
		dialog.setCancelable(false);
		dialog.show();		
	}

	/**
	 * Logs in against the server with the typed credentials and stores the returned module id. It
	 * then builds a UserInfo from the reply and opens MainActivity. It does not touch the agent or
	 * school.
	 */
	private void startServerAuthentication(){
				
		if(!SystemUtility.isConnectedToInternet(this)){
			SystemUtility.openInternetSettingsActivity(this);
		}else{
			
		
			final String userCode = etUserCode.getText().toString().trim();
			final String userIdCode = userCode.toLowerCase();
			// The password is trimmed here, unlike in tryLogin.
			final String password = etPassword.getText().toString().trim();

			Request request = new Request("USER_GATE", "LOGIN");
			
			request.setUserCode(userIdCode);
			request.setPassword(password);

			CommiunicationTask commiunicationTask = new CommiunicationTask(this, request, R.string.text_try_login, R.string.msg_please_wait);
			commiunicationTask.setCompleteListener(new OnCompleteListener() {		
				@Override
				public void onComplete(Message msg) {
					// The transport's error text is read but not shown; the user sees a generic
					// network error.
					if(msg.getData().containsKey("ERROR_MSG")){
						String info=(String) msg.getData().getSerializable("ERROR_MSG");
				    	DialogView.getInstance().show(
				    			LoginActivity.this,
				    			getResources().getString(R.string.msg_network_error),
				    			R.drawable.error, Color.RED);
					}else{									
						
						Response response= (Response)msg.getData().getSerializable("DATA" + "0");									
						// A response code of "00" is shown to the user as an error code and
						// description.
						if(response.getResponseCode().equalsIgnoreCase("00")){
							DialogView.getInstance().show(
									LoginActivity.this, response.getErrorCode()+"-"+response.getErrorDesc(),
									R.drawable.error,
									Color.RED);	
						
						}else{
							try {
								
								String moduleId=response.getDataJson().getString("module_id");
								
								App.getInstance().getAppSettings().setModuleId(moduleId);
								
								SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
								editor.putString("module_id", moduleId);
								editor.commit();
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// A JSONException here, such as a missing module_id, skips opening
							// MainActivity.
							try {
								long userId=0;
								String userName="";
								String moduleId=response.getDataJson().getString("module_id");
								
								App.getInstance().getAppSettings().setModuleId(moduleId);
								
								SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
								editor.putString("module_id", moduleId);
								editor.commit();
								
								try{
									// Two places are tried in turn. A top-level USER_ID replaces
									// the one from USER_DATA, and if neither exists userId stays
									// 0.
									userId=response.getDataJson().getJSONObject("USER_DATA").getLong("USER_ID");
									
								}catch(Exception e){							
									e.printStackTrace();
								}
								
								try{
									userId=response.getDataJson().getLong("USER_ID");
									
								}catch(Exception e){							
									e.printStackTrace();
								}
								
								try{
									userName=response.getDataJson().getString("USER_NAME");
									
								}catch(Exception e){							
									e.printStackTrace();
								}
		
								
								UserInfo userInfo = new UserInfo(); 
								userInfo.setUserId(userId);
								// Stores the trimmed user code in its typed case, while the
								// request sent the lowercased form.
								userInfo.setUserLoginId(userCode);
								userInfo.setUserPass(password);	
								userInfo.setUserName(userName);	
								
								openMainActivity(userInfo);	
									

							} catch (JSONException e) {
								e.printStackTrace();
							}							
							
							
						}
					
					}								
					}
				});		
				commiunicationTask.execute();			
				}
			}

    /**
     * Used for the first server login on a device without an agent. It builds Agent and School
     * from the reply, stores credentials and module data, then loads the full configuration before
     * opening MainActivity.
     */
    private void startServerAuthenticationUpdated(Integer isNewUser){

        if(!SystemUtility.isConnectedToInternet(this)){
            SystemUtility.openInternetSettingsActivity(this);
        }else{
            final String userCode = etUserCode.getText().toString().trim();
            final String userIdCode = userCode.toLowerCase();
            final String password = etPassword.getText().toString().trim();

            // isNewUser is passed into the request; the caller passes 1.
            Request request = new Request("USER_GATE","LOGIN", isNewUser);

            request.setUserCode(userIdCode);
            request.setPassword(password);

            CommiunicationTask commiunicationTask = new CommiunicationTask(this, request, R.string.text_try_login, R.string.msg_please_wait);
            commiunicationTask.setCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Message msg) {
                    if(msg.getData().containsKey("ERROR_MSG")){
                        String info=(String) msg.getData().getSerializable("ERROR_MSG");
                        DialogView.getInstance().show(
                                LoginActivity.this,
                                getResources().getString(R.string.msg_network_error),
                                R.drawable.error, Color.RED);
                    }else{

                        Response response= (Response)msg.getData().getSerializable("DATA" + "0");
                        if(response.getResponseCode().equalsIgnoreCase("00")){
                            DialogView.getInstance().show(
                                    LoginActivity.this, response.getErrorCode()+"-"+response.getErrorDesc(),
                                    R.drawable.error,
                                    Color.RED);

                        }else{
                            try {

                                // These required fields are read with throwing getters, so any
                                // missing one aborts the block and MainActivity is not opened.
                                String moduleId=response.getDataJson().getString("module_id");
                                String moduleName=response.getDataJson().getString("module_name");
                                String agentCode=response.getDataJson().getString("agentCode");
                                long agentId=response.getDataJson().getLong("agentId");
                                long schId=response.getDataJson().getLong("schId");
                                App.getInstance().getAppSettings().setModuleId(moduleId);
                                App.getInstance().getAppSettings().setModuleName(moduleName);

                                // Temporary School and Agent built from the reply fields.
                                // loadAppConfigarationData later replaces them with the rows
                                // stored in the database.
                                School school=new School();
                                school.setSchId(schId);
                                App.getInstance().getAppSettings().setSchool(school);

                                Agent agent=new Agent();
                                agent.setAgentId(agentId);
                                agent.setAgentCode(agentCode);
                                agent.setSchId(schId);
                                agent.setImei(Utility.getIMEInumber(LoginActivity.this));
                                App.getInstance().getAppSettings().setAgent(agent);

                                long uid=response.getDataJson().getJSONObject("USER_DATA").getLong("USER_ID");

                                App.getInstance().getAppSettings().setUserCode(userCode);
                                App.getInstance().getAppSettings().setPassword(password);
                                App.getInstance().getAppSettings().setUserId(uid);

                                uid=response.getDataJson().getJSONObject("USER_DATA").getLong("USER_ID");
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
                                editor.putString("module_id", moduleId);

                                // The old device id comes from the first element of the "agent"
                                // array; if it is missing, only this key is skipped.
                                try {
                                    JSONArray agentJsonArrayy= response.getDataJson().getJSONArray("agent");
                                    JSONObject deviceIdJsonObject = agentJsonArrayy.getJSONObject(0);
                                    String oldDeviceId = JsonParser.getString(deviceIdJsonObject, "device_identity_number");

                                    editor.putString("OLD_DEVICE_ID", oldDeviceId);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }


                                // The module id and any old device id are committed together.
                                editor.commit();

                                String userName="";
                                try{
                                    userName = response.getDataJson().getJSONObject("USER_DATA").getString("USER_NAME");

                                }catch(Exception e){
                                    e.printStackTrace();
                                }

                                UserInfo userInfo = new UserInfo();
                                userInfo.setUserId(uid);
                                userInfo.setUserLoginId(userCode);
                                userInfo.setUserPass(password);
                                userInfo.setUserName(userName);
                                userInfo.setAssignedMobileImei(Utility.getIMEInumber(LoginActivity.this));

                                // Must run before openMainActivity, so the database and
                                // AppSettings hold the new agent and school when MainActivity
                                // starts.
                                loadAppConfigarationData(response);
                                openMainActivity(userInfo);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            });
            commiunicationTask.execute();
        }
    }

    /**
     * MainActivity opens only when OK (button id 1) is pressed. Dismissing the dialog another way
     * leaves the user on this screen.
     */
    private void showAttendanceMessageAndOpenMainActivity(final UserInfo userInfo, String message, int color , int messageIcon) {
        HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
        buttonMap.put(1, R.string.common_ok);

        DialogView exitDialog = DialogView.getInstance().setProperties(this, R.string.system_message, message,color, messageIcon, buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {

            @Override
            public void onDialogButtonClick(View view) {
                int id = view.getId();
                switch (id) {
                    case 1:
                        openMainActivity(userInfo);
                        break;
                }
            }
        });
        exitDialog.show();
    }

    /**
     * Saves the reply's configuration, starts auto-sync, and replaces the agent and school tables
     * from the reply. If the agent's school changed, it rebuilds the whole local database first.
     */
    private void loadAppConfigarationData(Response response){
        try {
            // Failures in saving the configuration or starting the alarm are only printed, and the
            // table refresh still runs.
            try {
                new ServiceTask(this, ServiceType.MYDATA).saveAppConfigaration(response);

                Alarm.startAutosync(this);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Column lists are read before any delete, so updateTable can match reply fields to
            // the table's columns.
            ArrayList<String> agentcollist = App.getInstance().getDBManager().getTableColumns("agent");
            ArrayList<String> schoolcollist = App.getInstance().getDBManager().getTableColumns("school");

            // The previous agent is captured before its table is cleared, so its school id can be
            // compared with the new one.
            Agent perAgent = App.getInstance().getDBManager().getAgent();
            App.getInstance().getDBManager().deleteTableData("agent");
            App.getInstance().getDBManager().updateTable("agent", "C", response, agentcollist);
            App.getInstance().getDBManager().updateTable("school", "C", response, schoolcollist);

            Agent newAgent = App.getInstance().getDBManager().getAgent();
            // A different school means the local database must be rebuilt
            if (perAgent != null && newAgent != null && perAgent.getSchId() != newAgent.getSchId()) {
                // After the database is deleted, the singleton's manager and settings are cleared
                // and reloaded. The two tables are then refilled using the column lists read from
                // the old database.
                App.getInstance().getDBManager().deleteDb();
                App.getInstance().setDBManager(null);
                App.getInstance().setAppSettings(null);
                App.loadApplicationData(this);
                App.getInstance().getDBManager().updateTable("agent", "C", response, agentcollist);
                App.getInstance().getDBManager().updateTable("school", "C", response, schoolcollist);
            }


            // newAgent was read before any rebuild; the school is read again from the current
            // manager.
            App.getInstance().getAppSettings().setAgent(newAgent);

            App.getInstance().getAppSettings().setSchool(App.getInstance().getDBManager().getSchool());

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

	@Override
	protected void onDestroy() {

		// The dialog is a singleton, so it is closed here rather than left tied to a destroyed
		// activity.
		DialogView.getInstance().closeDialog();
		super.onDestroy();
	}
}

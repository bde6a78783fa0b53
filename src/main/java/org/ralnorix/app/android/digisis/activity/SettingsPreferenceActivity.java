/*
 * Builds a settings screen in code. A "General" category holds the server addresses, agent
 * verification, school, a network-time checkbox, local data removal, database upload and the
 * device ID, and further categories are read from a JSON app configuration string. Gateway
 * addresses are edited in a dialog, and each can be probed in the background by CheckUrlTask.
 * Saving writes them to the app settings and to the default shared preferences through the shared
 * editor field. Agent verification and database upload send Requests through CommiunicationTask
 * and act in completion listeners that update the local database and the preference summaries.
 * onBackPressed compares the host values captured in onCreate with the saved ones, and a changed
 * non-empty address clears the stored "pw" value.
 */
package org.ralnorix.app.android.digisis.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.MyPreferenceCategory;
import org.ralnorix.app.android.digisis.OnCompleteListener;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.TimePreference;
import org.ralnorix.app.android.digisis.async.AsyncTask;
import org.ralnorix.app.android.digisis.broadcustreceiver.Alarm;
import org.ralnorix.app.android.digisis.communication.CommiunicationTask;
import org.ralnorix.app.android.digisis.communication.Request;
import org.ralnorix.app.android.digisis.communication.Response;
import org.ralnorix.app.android.digisis.customview.DialogView;
import org.ralnorix.app.android.digisis.listener.OnDialogButtonClick;
import org.ralnorix.app.android.digisis.model.Agent;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.service.ServiceTask;
import org.ralnorix.app.android.digisis.service.ServiceType;
import org.ralnorix.app.android.digisis.utility.SystemUtility;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.ralnorix.app.android.digisis.utility.WebServerCommunication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPreferenceActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
	
	/**
	 * Editor for the default shared preferences, created in onCreate and used by the gateway save
	 * button and by onBackPressed, so both rely on onCreate having run first.
	 */
	SharedPreferences.Editor editor;
	/**
	 * prevHost and prevAlterHost keep the addresses as loaded at creation and never change
	 * afterwards; curHost and curAlterHost start equal to them and are overwritten on each save,
	 * which lets onBackPressed detect a change made during this visit.
	 */
	String prevHost, prevAlterHost, curHost, curAlterHost;
	/**
	 * Progress dialog opened by checkURL and dismissed by CheckUrlTask.onPostExecute; starting a
	 * second check replaces the reference.
	 */
	ProgressDialog dlog;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // Runs before the hierarchy is built, because createPreferenceHierarchy and the field
        // setup below read host, agent, school and configuration values from
        // App.getInstance().getAppSettings().
        App.loadApplicationData(this);
        
        setContentView(R.layout.settings_preference_activity);
        
        setPreferenceScreen(createPreferenceHierarchy());
        getListView().setCacheColorHint(Color.TRANSPARENT);
        setTheme(R.style.BlackText);
        getListView().setBackgroundColor(Color.WHITE);
        
        // The editor is only used from click handlers and onBackPressed, which run after onCreate
        // returns, so creating it after the hierarchy is enough.
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		
        prevHost = App.getInstance().getAppSettings().getHostAddress();
        prevAlterHost = App.getInstance().getAppSettings().getAlternateHostAddress();
        
        curHost = App.getInstance().getAppSettings().getHostAddress();
        curAlterHost = App.getInstance().getAppSettings().getAlternateHostAddress();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onDestroy() {
    	
    	// Closes whatever dialog the shared DialogView instance holds; the handlers in this class
    	// set it up with this activity as its context.
    	DialogView.getInstance().closeDialog();
    	super.onDestroy();
    	App.loadApplicationData(this);
    }
    
    /**
     * This method is used to validate the entered gateway URL.
     * @param url
     */
    private void checkURL(final String url){
		
		String validateURL = url + "/DigiSIS-Gateway";
		
		// Connectivity is checked first; without a connection the system network settings are
		// opened and no validation or request happens.
		if(SystemUtility.isConnectedToInternet(this)) {
			
			if (validateURL.equalsIgnoreCase("")) {
				// Entered value is not valid for URL
				showOneButtonDialog(R.string.system_message,
									getString(R.string.msg_validate_url), 
									Color.RED, 
									R.string.common_close, 
									R.drawable.error);
				
			} else if(!URLUtil.isValidUrl(validateURL)){
				// Entered value is not valid for URL
				showOneButtonDialog(R.string.system_message,
									getString(R.string.msg_validate_url2), 
									Color.RED, 
									R.string.common_close, 
									R.drawable.error);
				
			} else {
				dlog = ProgressDialog.show(SettingsPreferenceActivity.this, getString(R.string.msg_check_server), getString(R.string.msg_please_wait));
				new CheckUrlTask(validateURL).execute();
			}
		} else {
			// Open internet setting activity to make internet on
			SystemUtility.openInternetSettingsActivity(this);
		}
		
	}
    
    /**
	 * This method is used to show one button Dialog
	 * 
	 * @param titleID
	 * @param msg: Message to be shown
	 * @param msgColor: Color of the message
	 * @param buttonTextId: Button text resource id
	 * @param imageId
	 */
	private void showOneButtonDialog(int titleID, String msg, int msgColor, int buttonTextId, int imageId) {
		
		// Key 1 carries the single button's label; the confirm handlers in this class test the
		// same key 1 through view.getId().
		HashMap<Integer, Object> hmap = new HashMap<Integer, Object>();
		hmap.put(1, buttonTextId);
		DialogView dialogView = DialogView.getInstance().setProperties(this, titleID, msg, msgColor, imageId, hmap);
		dialogView.show();
		
	}
	
	/**
	 * Creates the root screen, the "General" category and its entries with their click listeners,
	 * then adds one category per named object in the stored JSON configuration. The click
	 * listeners capture the agentCode, school and serverAddress preferences so they can refresh
	 * those summaries later without rebuilding the screen.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		
		// general category
		MyPreferenceCategory generalCat = new MyPreferenceCategory(this);
		generalCat.setTitle("General");
		root.addPreference(generalCat);
		
		// Server Address
		final PreferenceScreen serverAddress = getPreferenceManager().createPreferenceScreen(this);
		serverAddress.setTitle(getString(R.string.msg_server_address));
		final String hostAddr = App.getInstance().getAppSettings().getHostAddress();
		final String alternateAddr = App.getInstance().getAppSettings().getAlternateHostAddress();
		if(hostAddr != null && hostAddr.length() > 0 && alternateAddr != null && alternateAddr.length() > 0){
			serverAddress.setSummary(""+ hostAddr + "\n" + alternateAddr);
		}else if (hostAddr != null && hostAddr.length() > 0) {
			serverAddress.setSummary(""+ hostAddr);
		}else if (alternateAddr != null && alternateAddr.length() > 0) {
			serverAddress.setSummary(""+ alternateAddr);
		} else {
			serverAddress.setSummary(getString(R.string.msg_server_error4));
		}
		
		serverAddress.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				

				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsPreferenceActivity.this);
				builder.setCancelable(false);
				
				final View view = View.inflate(SettingsPreferenceActivity.this, R.layout.app_gateway_dialog_layout, null);
				
				builder.setView(view);
				final AlertDialog dialog = builder.create();
				
				final EditText etUrl1 = (EditText) view.findViewById(R.id.et_url_1);
				final EditText etUrl2 = (EditText) view.findViewById(R.id.et_url_2);
				
				// Reloads app data before filling the fields, so the dialog shows the stored
				// addresses rather than text typed earlier and not saved.
				App.loadApplicationData(SettingsPreferenceActivity.this);
				etUrl1.setText(App.getInstance().getAppSettings().getHostAddress());
				etUrl2.setText(App.getInstance().getAppSettings().getAlternateHostAddress());
				
				Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				
				Button btnSave = (Button) view.findViewById(R.id.btn_save);
				btnSave.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {

						final String hostAddr 		= etUrl1.getText().toString().trim();
						final String alternateAddr = etUrl2.getText().toString().trim();
						
						// Inputs are trimmed; an address of only spaces counts as empty in this
						// choice and is saved as "".
						if(hostAddr != null && hostAddr.length() > 0 && alternateAddr != null && alternateAddr.length() > 0){
							serverAddress.setSummary(""+ hostAddr + "\n" + alternateAddr);
						}else if (hostAddr != null && hostAddr.length() > 0) {
							serverAddress.setSummary(""+ hostAddr);
						}else if (alternateAddr != null && alternateAddr.length() > 0) {
							serverAddress.setSummary(""+ alternateAddr);
						} else {
							serverAddress.setSummary(getString(R.string.msg_server_error4));
						}
						
						// Saving has no validation step; checking is a separate action on the
						// Check buttons. Each address is written to the in-memory settings, to the
						// preference keys "MAIN_SERVER" and "ALTERNATIVE_SERVER", and to the cur
						// fields that onBackPressed compares.
						App.getInstance().getAppSettings().setHostAddress(hostAddr);
						App.getInstance().getAppSettings().setAlternateHostAddress(alternateAddr);
						editor.putString("MAIN_SERVER", hostAddr);
						editor.putString("ALTERNATIVE_SERVER", alternateAddr);
						
						curHost = hostAddr;
						curAlterHost = alternateAddr;
						
						// commit writes synchronously, so the values are stored before the dialog
						// closes.
						editor.commit();
						dialog.dismiss();
					}
				});
				
				// Each Check button validates the current text of its own field, even when that
				// text has not been saved.
				Button btnCheckUrl1 = (Button) view.findViewById(R.id.btn_check_url_1);
				btnCheckUrl1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						checkURL(etUrl1.getText().toString().trim());
					}
				});
				
				Button btnCheckUrl2 = (Button) view.findViewById(R.id.btn_check_url_2);
				btnCheckUrl2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						checkURL(etUrl2.getText().toString().trim());
					}
				});
				
				dialog.setCancelable(false);
				dialog.show();
				
				// Returning false does not mark the click as handled, so the default preference
				// click processing still runs.
				return false;
			}
		});
		generalCat.addPreference(serverAddress);

		// Agent Code
			final PreferenceScreen agentCode = getPreferenceManager().createPreferenceScreen(this);
			agentCode.setTitle(getString(R.string.msg_agent_code));
			if (App.getInstance().getAppSettings().getAgent() == null)
				agentCode.setSummary(getString(R.string.msg_not_verified));
			else
				agentCode.setSummary( App.getInstance().getAppSettings().getAgent().getAgentCode());
			generalCat.addPreference(agentCode);
		
			final PreferenceScreen school = getPreferenceManager().createPreferenceScreen(this);
			school.setTitle(getString(R.string.text_school));
			if (App.getInstance().getAppSettings().getSchool() == null)
				school.setSummary(getString(R.string.msg_agent_school_warning));
			else
				school.setSummary(App.getInstance().getAppSettings().getSchool().getSchName());
			generalCat.addPreference(school);
		
		agentCode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// Key 1 is Yes and key 2 is No; the listener below acts only on id 1, so No
				// triggers nothing here.
				HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
				buttonMap.put(1, R.string.common_yes);
				buttonMap.put(2, R.string.common_no);
				DialogView exitDialog = DialogView.getInstance()
						.setProperties(SettingsPreferenceActivity.this, R.string.system_message, getString(R.string.confirmation_verify_agent),
								R.drawable.information, buttonMap);
				exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
					
					@Override
					public void onDialogButtonClick(View view) {
						switch (view.getId()) {
						case 1:
							if (!SystemUtility.isConnectedToInternet(SettingsPreferenceActivity.this)) {
								SystemUtility
										.openInternetSettingsActivity(SettingsPreferenceActivity.this);							
							} else {
								// Verification goes to the "USER_GATE" gate. The task shows a
								// progress message, and the listener receives either an
								// "ERROR_MSG" entry or a Response under "DATA0".
								final Request request = new Request("USER_GATE","AGENT_VERIFICATION ");
								
								final CommiunicationTask commiunicationTask = new CommiunicationTask(SettingsPreferenceActivity.this, request,getString(R.string.text_agent_verfication),R.string.msg_please_wait);
								commiunicationTask.setCompleteListener(new OnCompleteListener() {

								@Override
								public void onComplete(Message msg) {
									// On a transport error only the generic network error text is
									// shown, not the details.
									if (msg.getData().containsKey("ERROR_MSG")) {
										String details = (String) msg
												.getData().getSerializable("ERROR_MSG");
										DialogView.getInstance().show(
												SettingsPreferenceActivity.this,getResources().getString(R.string.msg_network_error),
												R.drawable.error, Color.RED);
									} else {
										Response response = (Response) msg
												.getData().getSerializable(
														"DATA0");
										// A response code of "00" takes the failure branch, which
										// shows "errorCode-errorDesc". Error code "0006"
										// additionally clears the local agent table before the
										// message appears.
										if (response
												.getResponseCode()
												.equalsIgnoreCase(
														"00")) {
											if (response.getErrorCode().equals("0006")) {
												App.getInstance().getDBManager().deleteTableData("agent");
											}
											DialogView.getInstance().show(
													SettingsPreferenceActivity.this,
													response.getErrorCode()
															+ "-"
															+ response.getErrorDesc(),
													R.drawable.error,
													Color.RED);
										} else {

											try {	
												try {
													// Saving the configuration and starting autosync
													// have their own try block, so a failure there is
													// logged and the agent and school tables are still
													// updated.
													new ServiceTask(SettingsPreferenceActivity.this,ServiceType.MYDATA).saveAppConfigaration(response);
													Alarm.startAutosync(SettingsPreferenceActivity.this);
												} catch (Exception e) {
													e.printStackTrace();
												}
											
												ArrayList<String> agentColumns = App.getInstance().getDBManager().getTableColumns("agent");
												ArrayList<String> schoolColumns = App.getInstance().getDBManager().getTableColumns("school");
												
												// The previous agent is read before the agent table
												// is cleared and refilled, so its school id can be
												// compared with the new one afterwards.
												Agent perAgent = App.getInstance().getDBManager().getAgent();
												App.getInstance().getDBManager().deleteTableData("agent");
												
												App.getInstance().getDBManager().updateTable("agent", "C", response, agentColumns);
												App.getInstance().getDBManager().updateTable("school", "C", response, schoolColumns);
												
												Agent newAgent = App.getInstance().getDBManager().getAgent();

												// A different school for the agent means the existing local data is dropped
												if(perAgent != null && newAgent != null && perAgent.getSchId() != newAgent.getSchId())
												{
													// When the school changed, the whole database and
													// the settings are dropped and reloaded. The
													// response is then inserted again, because the rows
													// written just above were lost with the deleted
													// database.
													App.getInstance().getDBManager().deleteDb();
													App.getInstance().setDBManager(null);
													App.getInstance().setAppSettings(null);
													App.getInstance();
													App.loadApplicationData(SettingsPreferenceActivity.this);
													
													//Insert the server return data local sqlite database
													App.getInstance().getDBManager().updateTable("agent", "C", response, agentColumns);
													App.getInstance().getDBManager().updateTable("school", "C", response, schoolColumns);
												}
												
												// newAgent was read before any database reset, so it
												// reflects the first insert. The school is read from
												// whichever database is current after the optional
												// reset.
												App.getInstance().getAppSettings().setAgent(newAgent);
												App.getInstance().getAppSettings().setSchool(App.getInstance().getDBManager().getSchool());
												
												// Summaries are updated in place, so the screen
												// shows the verification result without being
												// rebuilt.
												if (App.getInstance().getAppSettings().getAgent() == null)
													agentCode.setSummary(getString(R.string.msg_not_verified));
												else
													agentCode.setSummary( App.getInstance().getAppSettings().getAgent().getAgentCode());
												
												if (App.getInstance().getAppSettings().getSchool() == null)
													school.setSummary(getString(R.string.msg_agent_school_warning));
												else
													school.setSummary(App.getInstance().getAppSettings().getSchool().getSchName());
											} catch (JSONException e) {
												e.printStackTrace();
											}													
										}
									}									
								}
								});
								commiunicationTask.execute();
							}							
							break;
						}
					}
				});
				exitDialog.show();
				return false;
			}
		});
		
		CheckBoxPreference useNetworkprovidedTimePref = new CheckBoxPreference(this);
		useNetworkprovidedTimePref.setTitle(getString(R.string.text_network_time));
		useNetworkprovidedTimePref.setSummary(getString(R.string.text_network_time2));
		// Both the default and the checked state come from the app settings. The key ties the
		// checkbox to the USE_NETWORK_PROVIDED_TIME branch of onPreferenceChange, which copies
		// changes back to the settings.
		useNetworkprovidedTimePref.setDefaultValue(App.getInstance().getAppSettings().isUseNetworkProvidedTime());
		useNetworkprovidedTimePref.setChecked(App.getInstance().getAppSettings().isUseNetworkProvidedTime());
		useNetworkprovidedTimePref.setKey("USE_NETWORK_PROVIDED_TIME");
		useNetworkprovidedTimePref.setOnPreferenceChangeListener(this);
		generalCat.addPreference(useNetworkprovidedTimePref);
		
		
		// Remove Local Data
		PreferenceScreen removeLocalData = getPreferenceManager().createPreferenceScreen(this);
		removeLocalData.setTitle("Remove Local Data");
		removeLocalData.setSummary("Click here to remove your local data.");
		removeLocalData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
				buttonMap.put(1, R.string.common_yes);
				buttonMap.put(2, R.string.common_no);
				DialogView exitDialog = DialogView.getInstance()
						.setProperties(SettingsPreferenceActivity.this, R.string.system_message, getString(R.string.confirmation_remove_local_data),
								R.drawable.information, buttonMap);
				exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
					
					@Override
					public void onDialogButtonClick(View view) {
						switch (view.getId()) {
						case 1:
							// Order matters here. The database is deleted and the manager and
							// settings references are cleared before reloading, and the activity
							// then restarts itself with its own intent so the hierarchy is rebuilt
							// from the reloaded state.
							App.getInstance().getDBManager().deleteDb();
							App.getInstance().setDBManager(null);
							App.getInstance().setAppSettings(null);
							App.getInstance();
							App.loadApplicationData(SettingsPreferenceActivity.this);
							finish();
							startActivity(getIntent());
							break;
						}
					}
				});
				exitDialog.show();
				
				return false;
			}
		});
		generalCat.addPreference(removeLocalData);
		
		// Upload Local Database
		PreferenceScreen uploadLocalDatabase = getPreferenceManager().createPreferenceScreen(this);
		uploadLocalDatabase.setTitle(getString(R.string.text_upload_database));
		uploadLocalDatabase.setSummary(getString(R.string.text_upload_database2));
		uploadLocalDatabase.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				HashMap<Integer, Object> buttonMap = new HashMap<Integer, Object>();
				buttonMap.put(1, R.string.common_yes);
				buttonMap.put(2, R.string.common_no);
				DialogView exitDialog = DialogView.getInstance()
						.setProperties(SettingsPreferenceActivity.this, R.string.system_message, "Are you sure, you want to upload local database ?",
								R.drawable.information, buttonMap);
				exitDialog.setOnDialogButtonClick(new OnDialogButtonClick() {
					
					@Override
					public void onDialogButtonClick(View view) {
						switch (view.getId()) {
						case 1:
							// Runs only after the Yes button with id 1; the upload itself shows
							// the progress and result dialogs.
							uploadLocalDatabase();
							break;
						}
					}
				});
				exitDialog.show();
				
				return false;
			}
		});
		generalCat.addPreference(uploadLocalDatabase);
		
		
		// Get Unique ID of Device
		PreferenceScreen deviceUniqueId = getPreferenceManager().createPreferenceScreen(this);
		deviceUniqueId.setTitle(getString(R.string.text_unique_id));
		// When the identifier lookup returns null, a warning text is shown instead; otherwise the
		// method is called a second time for the summary.
		if(Utility.getIMEInumber(this) == null){
			deviceUniqueId.setSummary(getString(R.string.msg_device_unique_id_warning));
		} else {
			deviceUniqueId.setSummary(Utility.getIMEInumber(this));
		}
		generalCat.addPreference(deviceUniqueId);
		
		// The configuration string is expected to be a JSON array of objects with "name" and an
		// "items" array. Each item that has both "caption" and "value" becomes a display-only
		// entry. For example, [{"name":"Sync","items":[{"caption":"Interval","value":"15"}]}] adds
		// a "Sync" category with one entry titled "Interval" and summarised "15".
		if (App.getInstance().getAppSettings().getAppConfigration() != null && !App.getInstance().getAppSettings().getAppConfigration().equals("")) 
		{
			try {
				JSONArray jconfigArr = new JSONArray(App.getInstance().getAppSettings().getAppConfigration());
				for (int index = 0; index < jconfigArr.length(); index++) 
				{
					JSONObject jConfigObj = jconfigArr.getJSONObject(index);
					
					// Objects without "name" are skipped. A JSONException, for instance from a
					// named object with no "items", ends the loop silently, and any categories
					// added before it stay on the screen.
					if (jConfigObj.has("name")) {
						
						MyPreferenceCategory cat = new MyPreferenceCategory(this);
						cat.setTitle(jConfigObj.getString("name"));
						root.addPreference(cat);
						
						JSONArray jItemArr = jConfigObj.getJSONArray("items");
						for (int i = 0; i < jItemArr.length(); i++) {
							JSONObject jItemObj = jItemArr.getJSONObject(i);
							if (jItemObj.has("caption") && jItemObj.has("value")) {
								PreferenceScreen configItem = getPreferenceManager().createPreferenceScreen(this);
								configItem.setTitle(jItemObj.getString("caption"));
								configItem.setSummary(jItemObj.getString("value"));
								cat.addPreference(configItem);
							}
						}
					}
				}
			} catch (JSONException e) {
			}
		}
		return root;
	}

	/**
	 * Returning true lets the preference store the new value. Each branch is chosen by the
	 * preference's type and then by its key, so a preference of a listed type with an unlisted key
	 * only gets the summary handling.
	 */
	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		
		if (pref instanceof TimePreference) {
			String value = newValue.toString();
				
			try {
				// The time summary is reformatted for display; if parsing fails only a log line is
				// written, and the raw value is still stored in the settings below.
				pref.setSummary(Utility.get12HourTimeFormat(value));
			} catch (ParseException e) {
				Log.e("Time Parse", "Time Picker");
			}
			
			if (pref.getKey().equals("AUTO_SYNC_START_TIME")) {
				App.getInstance().getAppSettings().setAutoSyncStartTime(value);
			} else if (pref.getKey().equals("AUTO_SYNC_END_TIME")) {
				App.getInstance().getAppSettings().setAutoSyncEndTime(value);
			}
			
		}
		if (pref instanceof ListPreference) {
			String value = newValue.toString();

			ListPreference listPref = (ListPreference) pref;

			// The summary is the entry label at the index of the chosen value; e.g. when value
			// "30" is the third entry value, entries[2] becomes the summary. The interval is
			// stored as an int parsed from the value string.
			String title = (String) listPref.getEntries()[listPref
					.findIndexOfValue(value)];

			if (pref.getKey().equals("AUTO_SYNC")) {
				App.getInstance().getAppSettings().setAutoSyncInterval(Integer.parseInt(value));
				pref.setSummary(title);
			}
			
		}
		
		if (pref instanceof CheckBoxPreference) {
			
			CheckBoxPreference cbPref = (CheckBoxPreference) pref;
			// A CheckBoxPreference passes its new state as a Boolean, so the cast matches for both
			// keys handled below.
			boolean isChecked = (Boolean) newValue;
			
			if(cbPref.getKey().equalsIgnoreCase("GPS_START")) {
				App.getInstance().getAppSettings().setGPSStartOnAppStart(isChecked);
			}
			
			if(cbPref.getKey().equalsIgnoreCase("USE_NETWORK_PROVIDED_TIME")) {
				App.getInstance().getAppSettings().setUseNetworkProvidedTime(isChecked);
			}
		}

		return true;
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();	
		if (prevHost != null && !prevHost.equalsIgnoreCase("") && !prevHost.equalsIgnoreCase(curHost) || 
			prevAlterHost != null && !prevAlterHost.equalsIgnoreCase("") && !prevAlterHost.equalsIgnoreCase(curAlterHost)) {
			Log.e("Password", "reset");
			// "pw" is set to an empty string in the default preferences, and commit writes it
			// synchronously before finish.
			editor.putString("pw", "");
			editor.commit();
		}
		finish();
	}
	
	
	/**
	 * Uses the app's own AsyncTask type, whose doInBackground takes a single Void. colorId and
	 * imageId are set in the background step and read in onPostExecute to style the result dialog.
	 */
	class CheckUrlTask extends AsyncTask<Void, Void, String> {

		String url;
		int colorId, imageId;
		
		public CheckUrlTask(String url) {
			this.url = url;
		}
		
		@Override
		protected String doInBackground(Void params) {
			int code;
			try {
				code = WebServerCommunication.checkGateway(url);		
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
				colorId = Color.RED;
				imageId = R.drawable.error;
				return (getString(R.string.msg_app_error) + "\n" + e.getMessage());
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				colorId = Color.RED;
				imageId = R.drawable.error;
				return (getString(R.string.msg_server_error3) + "\n" + e.getMessage());
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				colorId = Color.RED;
				imageId = R.drawable.error;
				return (getString(R.string.msg_server_error3) + "\n" + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				colorId = Color.RED;
				imageId = R.drawable.error;
				return (getString(R.string.msg_app_error2) + "\n" + e.getMessage());
			}
			
			
			// A code of 200 gives the black success message. Any other positive code is prefixed
			// to an error text, e.g. 404 gives "404" followed by msg_server_error. Zero or a
			// negative code gives msg_server_error2.
			if (code > 0) {
				if (code == 200) {
					colorId = Color.BLACK;
					imageId = R.drawable.information;
					return getString(R.string.msg_server_run);
				}
				colorId = Color.RED;
				imageId = R.drawable.error;
				return code + getString(R.string.msg_server_error);
			}
			else {
				colorId = Color.RED;
				imageId = R.drawable.error;
				return getString(R.string.msg_server_error2);
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismisses the progress dialog opened by checkURL, then shows the message and style
			// chosen in doInBackground.
			dlog.dismiss();
			showOneButtonDialog(R.string.system_message, result, colorId, R.string.common_close, imageId);
		}

		@Override
		protected void onBackgroundError(Exception e) {

		}
		
		
	}
	
	/*
     * This method is used to push a dump of the local sqlite database to the server
     */
 	private void uploadLocalDatabase() {
 		
 		// When no dump file is produced, the method returns without showing any message.
 		File dbFile = App.getInstance().getDBManager().getDump();
 		if (dbFile == null) {
 			return;
 		}
 		
 		Request request = new Request("USER_GATE", "FILE_UPLOAD");
 		
 		try {
 		
 			// The school code is attached as JSON data only when a school row exists; otherwise
 			// the request carries just the file.
 			School school = App.getInstance().getDBManager().getSchool();			
 			JSONObject jObj = new JSONObject();
 			if (school != null) {
 				jObj.put("sch_code", school.getSchCode());
 				request.setData(jObj);
 	 		}
 		} catch (JSONException e) {
 			e.printStackTrace();
	    }
 		request.setFile(dbFile);
 		
 		// The listener below reads the transport error or the Response the same way as agent
 		// verification does.
 		CommiunicationTask commiunicationTask = new CommiunicationTask(this,request, R.string.retrieving_data,R.string.msg_please_wait);
 		commiunicationTask.setCompleteListener(new OnCompleteListener() {
 			
 			@Override
 			public void onComplete(Message msg) {
 				if(msg.getData().containsKey("ERROR_MSG")) {
 					String details = (String) msg.getData().getSerializable("ERROR_MSG");
 					DialogView
 					.getInstance()
 					.show(SettingsPreferenceActivity.this,
 							getResources()
 									.getString(
 											R.string.msg_network_error),
 							R.drawable.error, Color.RED);
 				
 				} else {
 					Response response = (Response) msg.getData().getSerializable("DATA0");
 					// As with verification, a response code of "00" is treated as failure and
 					// shows "errorCode-errorDesc"; any other code shows a green success message.
 					if (response
 							.getResponseCode()
 							.equalsIgnoreCase(
 									"00")) {
 						// Show error dialog here
 						DialogView
 								.getInstance()
 								.show(SettingsPreferenceActivity.this,
 										response.getErrorCode()
 												+ "-"
 												+ response.getErrorDesc(),
 										R.drawable.error,
 										Color.RED);
 					} else {
 						// Show success dialog here
 						DialogView.getInstance().show(SettingsPreferenceActivity.this, "Successfully Uploaded",
 								R.drawable.information, Color.GREEN);
 					}
 				}
 			}
 		});
 		commiunicationTask.execute();
 		
 	}
	
	
}

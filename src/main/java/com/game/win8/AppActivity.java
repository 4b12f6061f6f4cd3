/*
 * Hosts a Cocos2d-x game on Android and connects it to platform services. onCreate sets up a
 * landscape, immersive full-screen window. It starts the GameChannel, Facebook, billing, database
 * and connectivity helpers, handles deep links and install-referrer data, and schedules a daily
 * local notification. onDestroy shuts the helpers down. The static _Instance, assigned part-way
 * through onCreate, lets the static methods called from native code reach this activity. Results
 * go back to native code through native methods, or through uiMessageHandler, which reposts them
 * onto the GL thread. Settings and referrer data share the SharedPreferences file named by
 * PREFERENCES_NAME.
 */
package com.game.win8;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import bolts.AppLinks;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.hn.HNMarket.R;
import com.hn.framework.PlatformHelper;
import com.hn.market.export.GameChannel;
import com.ixrino.ConnectivityMonitor;
import com.ixrino.InternetConnectivityListener;
import com.onesignal.OneSignal;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class AppActivity extends Cocos2dxActivity implements InternetConnectivityListener, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Assigned in onCreate and not cleared in onDestroy. Most static helpers dereference it
	 * without a null check; only dealSMS and canSendSMS test it. Those helpers must not run before
	 * onCreate has reached the assignment.
	 */
	public static AppActivity _Instance;
	private static final String TAG = "AppActivity";
	private static final String FULL_FEATURES_PREF_NAME = "is_full_features";
	private static final String CURRENT_LANG_PREF_NAME = "current_lang_code";
	/**
	 * Key for the raw install-referrer string. trackInstallReferrer and fetchInstallReferrer write
	 * it; getInferrerUrl reads it, defaulting to an empty string.
	 */
	private static final String INFERRER_URL_PREF_NAME = "INFERRER_URL";
	/**
	 * Key for the install-begin timestamp in seconds, stored as a decimal string by
	 * fetchInstallReferrer.
	 */
	private static final String INSTALL_REF_INSTALL_TIME = "ref_install_time";
	private static final String INSTALL_REF_CLICKED_TIME = "ref_clicked_time";
	/**
	 * Keys for the utm_source and utm_campaign values. These also match the referrer query keys,
	 * so parsing routes those two keys through setUtmSource and setUtmCampaign.
	 */
	private static final String UTM_SOURCE_PREF_NAME = "utm_source";
	private static final String UTM_CAMPAIGN_PREF_NAME = "utm_campaign";
	// Other referrer keys are stored under this prefix, apart from the app's own settings.
	private static final String INSTALL_REF_PARAM_PREFIX = "referrer_";
	/**
	 * Built by checkInstallReferrer or initInstallReferrer. The connection callbacks later read
	 * from it, so it must outlive the call that started the connection.
	 */
	private InstallReferrerClient referrerClient;
	/**
	 * Broadcast to Receiver, created at the end of onCreate. remind needs it already set when it
	 * registers the alarm.
	 */
	protected PendingIntent pendingIntent;
	/**
	 * Value that updatePayResult puts under the "status" extra; it starts at 0.
	 */
	private int status = 0;
	private Handler smsHandler = new Handler();

	//forward results to the Cocos GL thread
	private Handler uiMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Code 10000: the payload goes to GameChannel's response callback. It is copied
				// into a final local first because the Runnable runs later on the GL thread, after
				// this Message has been handled and may be reused.
				case 10000: {
					final Object obj = msg.obj;
					Cocos2dxHelper.runOnGLThread(new Runnable() {
						public void run() {
							GameChannel.getInstance().notifyResponseChannel(obj);
						}
					});
				}
				break;
				
				// Code 1001 comes from updatePayResult. Its payload is an Intent carrying the
				// "status" extra, and it is handed to the pay callback on the GL thread.
				case 1001: {
					final Intent intent = (Intent) msg.obj;
					Cocos2dxHelper.runOnGLThread(new Runnable() {
						public void run() {
							GameChannel.getInstance().notifyPayCB(intent);
						}
					});
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The monitor must be initialised before getInstance. Registering the activity routes
		// connectivity changes to onInternetConnectivityChanged, and onDestroy removes the
		// listener again.
		ConnectivityMonitor.initialize(this);
		mInternetAvailabilityChecker = ConnectivityMonitor.getInstance();
		mInternetAvailabilityChecker.addListener(this);

		//ép chế độ màn hình xoay ngang
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Runs before _Instance is assigned. It uses only this activity, its preferences and the
		// native onDeepLink, never the static helpers that read _Instance.
		firstLaunchTask();
		getAppKeyHash();

		//keep the screen on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//moi cai lien quan toi PAY 
			GameChannel.getInstance().start(this, uiMessageHandler, "YOUR_GOOGLE_PLAY_LICENSE_KEY");

		PlatformHelper.init(this);

		PlatformHelper.getDeviceName();
		PlatformHelper.getOSVersion();

		currentApiVersion = Build.VERSION.SDK_INT;

		// On API 19 and up, the flags also hide the navigation bar. A listener reapplies uiOptions
		// whenever the fullscreen bit is cleared, for example after the user swipes the bars into
		// view. Below 19 the flags are only computed here; onResume and onWindowFocusChanged apply
		// them.
		if(currentApiVersion >= Build.VERSION_CODES.KITKAT){
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
			// Get notified when the user interface visibility changes.
			final View decorView = getWindow().getDecorView();
			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(final int visibility) {
							// A zero result after masking means the status bar is visible again,
							// so the immersive flags are restored.
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
								decorView.setSystemUiVisibility(uiOptions);
							}
						}
					});
		}
		else {
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		//cai nay DEEP DEEP - Start
		try {
			// Any exception from the Facebook SDK setup is only logged, so the deep-link lookups
			// below still run.
			FacebookSdk.setAutoInitEnabled(true);
			FacebookSdk.fullyInitialize();
			Log.i(TAG, "DeepLink Facebook: setAutoInitEnabled DONE");
		}
		catch(Exception e) {
			Log.i(TAG, "DeepLink Facebook: setAutoInitEnabled ERROR");
		}
		
		// Asks Facebook for a deferred app link and answers in a callback. A null result is
		// ignored without logging, and a link without a target URI is only logged.
		AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
			@Override
			public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
				if(appLinkData != null) {
					Uri u = appLinkData.getTargetUri();
					if(u != null) {
						String targetUrl = u.toString();
						Log.i(TAG, "DeepLink Facebook: " + targetUrl);
						onDeepLink(targetUrl);
					}
					else {
						Log.v("DeepLink Facebook", "uri empty");
					}
				}
			}
		});

		// Three independent sources each call onDeepLink: the deferred Facebook link, the AppLinks
		// data in the launch intent, and the raw intent data below. When more than one of them
		// yields a URL, native code receives each of those URLs.
		Uri u = AppLinks.getTargetUrlFromInboundIntent(this, this.getIntent());
		if(u != null) {
			String targetUrl = u.toString();
			Log.i(TAG, "DeepLink AppLinks: " + targetUrl);
			onDeepLink(targetUrl);
		}
		else {
			Log.i(TAG, "DeepLink AppLinks: targetUrl empty");
		}
		
		
		// lấy deep link =))
		Intent intent = this.getIntent();
		if(intent != null) {
			Uri uri = intent.getData();
			if(uri != null) {
				String targetUrl = uri.toString();
				Log.i(TAG, "DeepLink Other: " + targetUrl);
				// Only this source skips empty strings. The other two pass along whatever non-null
				// URI they get.
				if (!"".equals(targetUrl))
				{
					onDeepLink(targetUrl);
				}
			}
			else {
				Log.i(TAG, "DeepLink Other: uri empty");
			}
		}
		//cai nay DEEP DEEP - End

		_Instance = this;

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(getApplication());
		
		FBLogin.initialize(this);
		
		DBHelper.initialize(this);

		GPSBillingHelper.initialize(
			this,
			"YOUR_GOOGLE_PLAY_LICENSE_KEY"
		);

		//cai nay dung chung LOCAL NOTIFICATION
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app is showing, on each creation of the activity.
		notificationManager.cancelAll();
		Intent notificationIntent = new Intent(this, Receiver.class);
		// Request code 0 with flags 0 gives an equal PendingIntent on every launch. The alarm set
		// in remind therefore replaces the previous one instead of adding another, and the daily
		// reminder restarts from one day after the latest launch.
		pendingIntent = PendingIntent.getBroadcast(AppActivity.getContext(),
			0, notificationIntent, 0);
		remind();
	}

	/**
	 * SDK level, and the visibility flags computed in onCreate. onResume, onWindowFocusChanged and
	 * dispatchTouchEvent reapply these flags.
	 */
	int currentApiVersion;
	int uiOptions;

	/**
	 * On every touch-down, if the status bar has become visible, the immersive flags and their
	 * listener are put back. The event is always passed on to super, so the game still receives
	 * the touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			final View decorView = this.getWindow().getDecorView();
			if((this.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
				decorView.setSystemUiVisibility(uiOptions);
				decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
							decorView.setSystemUiVisibility(uiOptions);
						}
					}
				});
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		GameChannel.getInstance().onResume(this);

		currentApiVersion = Build.VERSION.SDK_INT;
		// Visibility flags can be reset while the activity is in the background, so they are
		// reapplied on every resume.
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);

		// Activate facebook app
		AppEventsLogger.activateApp(getApplication());
	}
	
	@Override
	protected void onPause()
	{
		// GameChannel is paused before super.onPause. onResume uses the opposite order, resuming
		// it after super.
		GameChannel.getInstance().onPause(this);
		super.onPause();

		// Deactivate facebook app
		AppEventsLogger.deactivateApp(this);
	}
	
	/**
	 * Every result is forwarded to all three handlers. None of them is chosen by requestCode here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		GameChannel.getInstance().onActivityResult(requestCode, resultCode, data);
		FBLogin.onActivityResult(requestCode, resultCode, data);
		GPSBillingHelper.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// GameChannel and the connectivity listener are released before super.onDestroy; the three
		// helper singletons are shut down after it.
		GameChannel.getInstance().onDestroy();

		mInternetAvailabilityChecker.removeListener(this);

		super.onDestroy();
		
		FBLogin.shutdown();
		
		DBHelper.shutdown();
		
		GPSBillingHelper.shutdown();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		GameChannel.getInstance().onCallStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GameChannel.getInstance().onCallStop();
	}

	/**
	 * Regaining focus, for example after a dialog or the SMS composer closes, reapplies the
	 * immersive flags.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is ever shown.
		return false;
	}

	//////////////////////////////////////IMEI//////////////////////////////////////////////////////////////////////////////
	public static void callGetIMEI(){
	}
	public native static void onGetIMEIResult(String str);
	//////////////////////////////////////IMEI//////////////////////////////////////////////////////////////////////////////

	//////////////////////////////////////SMS//////////////////////////////////////////////////////////////////////////////
	public static void dealSMS(String szNum, String szText)
	{
		if(canSendSMS() && _Instance != null)
		{
			_Instance.sendSMSPopup(szNum, szText);
		}
	}
	
    public native static void onDealSMSResult(int value);
	/**
	 * Maps success to 1 and failure to -1 before reporting to native code; the result is never 0.
	 */
	public void onSmsSendEvent(boolean isSuccess)
	{		
		int nret = 0;
		
		if(isSuccess)
			nret = 1;
		else
			nret = -1;
		
		onDealSMSResult(nret);
	}
	/**
	 * True if either the GSM or the CDMA telephony feature is present. False when no activity
	 * instance exists yet.
	 */
	public static boolean canSendSMS()
	{
		if(_Instance != null)
		{
			PackageManager pm = _Instance.getPackageManager();
			return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) || pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);
		}
        else
            return false;
	}	
	//////////////////////////////////////SMS//////////////////////////////////////////////////////////////////////////////
	
	//////////////////////////////////////Local Notification//////////////////////////////////////////////////////////////////////////////
	public void remind(){
		// The first alarm fires one day from now at the current time of day, then once a day.
		Calendar calendar= Calendar.getInstance();
		
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		
		// Reads _Instance, which onCreate assigns before calling remind.
		AlarmManager am = (AlarmManager)_Instance.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires on wall-clock time and wakes the device. The alarm then repeats at
		// INTERVAL_DAY, one day.
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}
	//////////////////////////////////////Local Notification//////////////////////////////////////////////////////////////////////////////

	public static native void onDeepLink(String value);
	
	/**
	 * Only opens a prefilled composer; the user still has to send the message. startActivity
	 * throws ActivityNotFoundException if no app handles the smsto: URI.
	 */
	public void sendSMSPopup(String szNum, String szMsg)
	{
		  Log.i("sendSMSPopup", "Send: " + szNum + " Content: " + szMsg);
		  
		  Uri uri = Uri.parse("smsto:" + szNum); 
		  
		  Intent it = new Intent(Intent.ACTION_SENDTO, uri); 
		  it.putExtra("sms_body", szMsg); 
		  it.putExtra("exit_on_sent", true);
		  
		  startActivity(it);
	}

	/**
	 * Returns false unless the SIM is ready and reports a two-letter ISO code. The list is split
	 * on commas without trimming. With "VN,th", a SIM code of "vn" matches the lower-case form of
	 * "VN". With "VN, th", the second entry is " th" and can never match.
	 */
	public static boolean isAllowCountry(String str) {
		Log.i(TAG, "isAllowCountry: " + str);
		TelephonyManager tm = (TelephonyManager)_Instance.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        if (simState != TelephonyManager.SIM_STATE_READY)
        	return false;
        
        String simCountry = tm.getSimCountryIso();
        if (simCountry != null && simCountry.length() == 2) 
        {
            Log.i("AppActiviy", "simCountry " + simCountry);
           // SIM country code is available 
           String allowedCountriesList[] = str.split(",");
			for(int i = 0; i < allowedCountriesList.length; ++i){
				// Both case forms are tried because the list's case may differ from the SIM
				// code's. A mixed-case SIM code such as "Vn" matches neither form.
				final String countryUpper = allowedCountriesList[i].toUpperCase();
				final String countryLower = allowedCountriesList[i].toLowerCase();
				
				Log.i("AppActiviy", "isAllowCountry [[ Country Upper: " + countryUpper + " | Lower: " + countryLower);
				if(simCountry.equals(countryUpper) || simCountry.equals(countryLower))
				{
					return true;
				}
			}
        }
        return false;
	}
	
	/**
	 * Like isAllowCountry with a fixed list: true only for a ready SIM whose code is exactly "vn"
	 * or "VN".
	 */
	public static boolean isPhoneInVietNam() {
		
		TelephonyManager tm = (TelephonyManager)_Instance.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        if (simState != TelephonyManager.SIM_STATE_READY)
        	return false;
        
        String simCountry = tm.getSimCountryIso();
        if (simCountry != null && simCountry.length() > 0) 
        {
            Log.i("AppActiviy", "simCountry " + simCountry);
           // SIM country code is available 
			return simCountry.equals("VN") ||  simCountry.equals("vn") ;
        }
        return false;
	}

	/**
	 * Returns the SIM's ISO code as reported, without changing its case, or an empty string when
	 * the SIM is not ready or gives no code.
	 */
	public static String getSimCountry()
    {
        TelephonyManager tm = (TelephonyManager)_Instance.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        if (simState != TelephonyManager.SIM_STATE_READY)
        	return "";
        
        String simCountry = tm.getSimCountryIso();
        if (simCountry != null && simCountry.length() > 0) 
        {
            Log.i("AppActiviy", "getSimCountry simCountry " + simCountry);
           // SIM country code is available 
			return simCountry;
        }
        return "";
    }

	/**
	 * Callable from any thread; the share request always runs on the GL thread.
	 */
	public static void sharedFacebookLink(final String link) {
		
		Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            	GameChannel.getInstance().sharedLinkFacebook(link);
            }
        });
	}
	
	/**
	 * True if either of the two listed package names is installed.
	 */
	public static boolean isFacebookInstalled() {
		return isPackageInstalled("com.facebook.katana") || isPackageInstalled("com.facebook.lite");  
	}
	
	public static boolean isFacebookMessengerInstalled() {
		return isPackageInstalled("com.facebook.orca") || isPackageInstalled("com.facebook.mlite");  
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, and that exception is the
	 * "not installed" answer. Flags 0 ask for no extra package data.
	 */
	public static boolean isPackageInstalled(String packagename) {
		
		Log.v("HELPER", "isPackageInstalled -> " + packagename);
		
	    PackageManager pm = _Instance.getApplicationContext().getPackageManager();
	    
	    if(pm != null) {
			
			try
			{
			    pm.getPackageInfo(packagename, 0);
			    
			    Log.v("HELPER", "isPackageInstalled -> INSTALLED");
			    
			    return true;
			}
			catch (PackageManager.NameNotFoundException e)
			{
			    Log.v("HELPER", "isPackageInstalled -> NOT INSTALLED");
			    
			    return false;
			}	
	    }
		
		return false;
	}
	
	public native static void onPermissionsResult(boolean bResult);
	public native static void onPhonePermissionsResult(boolean bResult);

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Both permission requests use request code 1, so the permission name, not the code,
		// decides which callback gets the result.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first permission in the result is looked at. A grant for storage or phone
		// reports true to that one callback only.
		if(grantResults!= null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			Log.v("Permission","Permission: "+permissions[0]+ "was "+ grantResults[0]);
			if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0]))
			{
				onPermissionsResult(true);
				return;
			}
			else if(Manifest.permission.CALL_PHONE.equals(permissions[0]))
			{
				onPhonePermissionsResult(true);
				return;
			}
		}

		// When the first permission is denied, the result is empty, or a different permission was
		// granted, both callbacks receive false, whichever permission was asked for.
		onPermissionsResult(false);
		onPhonePermissionsResult(false);
	}

	public static boolean isHaveWriteExternalStorage(){
		// Below API 23 permissions are granted at install time, so the method reports true without
		// checking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if(_Instance.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

				return false;
			}else{
				Log.v("Permission","Permission is granted");
				return true;
			}

		}
		else{
			Log.v("Permission","Permission is granted");
			return true;
		}

	}

	/**
	 * Shows the system dialog. The answer arrives later in onRequestPermissionsResult, which
	 * reports it through onPermissionsResult. Exceptions are logged, and then no answer comes
	 * back.
	 */
	public static void requestWriteExternalStorage(){
		Log.v("Permission","Permission is revoked");
		try{
			ActivityCompat.requestPermissions(_Instance,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
		}
		catch (Exception e)
		{
			Log.e(TAG, "requestWriteExternalStorage ERROR: " + e.getMessage());
		}

	}

	public static boolean isHavePhonePermission(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(_Instance.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED){

				return false;
			}else{
				Log.v("Permission","Permission is granted");
				return true;
			}

		}
		else{
			Log.v("Permission","Permission is granted");
			return true;
		}

	}

	/**
	 * Like requestWriteExternalStorage, but for CALL_PHONE, and without a try block. Its answer
	 * arrives through onPhonePermissionsResult.
	 */
	public static void requestPhonePermission(){
		Log.v("Permission","Permission is revoked");
		ActivityCompat.requestPermissions(_Instance,new String[]{Manifest.permission.CALL_PHONE},1);


	}


	/**
	 * Callable from any thread; the clipboard is written on the UI thread. "clipboard" is only the
	 * clip's label; the text is the content.
	 */
	public static void copyTextToClipboard(final String text) {
		_Instance.runOnUiThread(new Runnable(){
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) _Instance.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("clipboard", text);
				clipboard.setPrimaryClip(clip);
			}
		});


	}
	
	/**
	 * File name for all app settings used here, plus keys for the first-run flag and for a stored
	 * deep link.
	 */
	public static final String PREFERENCES_NAME = "com.win8.casino.free";
	public static final String PREFERENCES_FIRST_TIME = "com.win8.casino.free.firsttime";
	public static final String PREFERENCES_DEEP_LINK = "com.win8.casino.free.deeplink";

	/**
	 * Stored through getPreferences, the activity's own preferences file, not the PREFERENCES_NAME
	 * file. Once true, checkInstallReferrer does nothing on later launches.
	 */
	private final String PREF_KEY_CHECKED_INSTALL_REF = "checked_install_referrer";
	/**
	 * One worker thread, so referrer checks queued from repeated onCreate calls run one after
	 * another.
	 */
	private final Executor backgroundExecutor = Executors.newSingleThreadExecutor();


	/**
	 * On the first run only, replays a stored, non-empty deep link to native code, then writes the
	 * flag so later launches skip it. The install-referrer check is called on every launch and
	 * decides on its own whether to do anything.
	 */
	private void firstLaunchTask() {
		SharedPreferences preferences = getApplicationContext().getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		boolean firstTime = preferences.getBoolean(PREFERENCES_FIRST_TIME, true);
		// Check first time
		if (firstTime) {
			// Read the deep link
			if (preferences.contains(PREFERENCES_DEEP_LINK)) {
				String deepLink = preferences.getString(PREFERENCES_DEEP_LINK, "");
				if (!"".equals(deepLink))
				{
					onDeepLink(deepLink);
				}

			}
			edit.putBoolean(PREFERENCES_FIRST_TIME, false);
			edit.apply();
		}

		checkInstallReferrer();
	}

	protected CallbackManager callbackManager;

	
	private AccessToken accessToken;

	/**
	 * Upper-cases the first letter of each word and leaves every other character as it is. Null or
	 * empty input is returned unchanged. A digit does not use up the pending capital: "a 1b"
	 * becomes "A 1B", since '1' is copied and 'b' is still the first letter of the word.
	 */
	private static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] arr = s.toCharArray();
		boolean capitalizeNext = true;

		String phrase = "";
		for (char c : arr) {
			if (capitalizeNext && Character.isLetter(c)) {
				phrase += Character.toUpperCase(c);
				capitalizeNext = false;
				continue;
			} else if (Character.isWhitespace(c)) {
				capitalizeNext = true;
			}
			phrase += c;
		}

		return phrase;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	/**
	 * Returns true if any common emulator marker appears in the build fingerprint, model,
	 * manufacturer, brand and device, or product.
	 */
	public static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE
				.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT);
	}


	/**
	 * Returns the user-visible Android release string, or an empty string if reading it throws.
	 */
	public static String getMobileOSVersion() {
		String os = "";
		try{
			os = Build.VERSION.RELEASE;
		}
		catch (Exception e) {

		}

		Log.i(TAG, "Device OS version: " + os);
		return os;
	}


	/**
	 * The case-sensitive prefix test avoids repeating the maker's name. Manufacturer "acme" with
	 * model "acme x1" returns "Acme X1". With model "X1" it returns "Acme X1", built as the
	 * capitalised maker plus the model unchanged.
	 */
	public static String getMobileModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			String modelDetail = capitalize(model);
			Log.i(TAG, "Device Model: " + modelDetail);
			return modelDetail;
		}

		String modelDetail = capitalize(manufacturer) + " " + model;
		Log.i(TAG, "Device Model: " + modelDetail);
		return modelDetail;
	}

	public static String getAdUserId() {
		return "";
	}

	/**
	 * Logs a Base64 SHA digest of each signing certificate. Base64.DEFAULT adds a trailing newline.
	 * Any failure is swallowed.
	 */
	private void getAppKeyHash() {
		PackageInfo info;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				Log.e("Hash key", "Hash key= " + keyHash);
			}
		} catch (Exception e) {
		}
	}

	public void trackEvent() {
	}

	/**
	 * Reads through the application context, so it works without an activity instance. Returns
	 * "en" until setCurrentLanguage has stored a value.
	 */
	public static String getCurrentLanguage() {
		SharedPreferences pref = AppApplication.getContext().getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		String current_lang = pref.getString(CURRENT_LANG_PREF_NAME, "en");
		Log.i(TAG, "getCurrentLanguage: " + current_lang);
		System.out.println("AppActivity.getCurrentLanguage: " + current_lang);
		return current_lang;
	}

	public static void setCurrentLanguage(String lang) {
		Log.i(TAG, "setCurrentLanguage: " + lang);
		SharedPreferences pref = AppApplication.getContext().getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(CURRENT_LANG_PREF_NAME, lang);
		// commit writes synchronously, so a read that follows immediately sees the new value.
		edit.commit();
	}

	public static boolean getIsFullFeatures() {
		SharedPreferences pref = AppApplication.getContext().getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		// Defaults to false until setIsFullFeatures has stored a value.
		boolean is_full_features = pref.getBoolean(FULL_FEATURES_PREF_NAME, false);
		Log.i(TAG, "getIsFullFeatures: " + is_full_features);
		System.out.println("AppActivity -> getIsFullFeatures: " + is_full_features);
		return is_full_features;
	}

	public static void setIsFullFeatures(boolean is_full) {
		Log.i(TAG, "setIsFullFeatures: " + is_full);
		SharedPreferences pref = AppApplication.getContext().getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(FULL_FEATURES_PREF_NAME, is_full);
		edit.commit();
	}

	/**
	 * Exceptions and null IDs both give an empty string, so callers never receive null.
	 */
	public static String getOneSignalUserId()
	{
		String result = "";
		try
		{
			result = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
			System.out.println("AppActivity.getOneSignalUserId success");
		}
		catch (Exception e) {
			System.out.println("AppActivity.getOneSignalUserId exception : " + e.getMessage());
		}

		if(result == null)
		{
			result = "";
		}

		Log.i("getOneSignalUserId", result);
		return result;
	}

	/**
	 * Same fallback as getOneSignalUserId: an empty string on an exception or a null token.
	 */
	public static String getPushToken()
	{
		String pushToken = "";
		try
		{
			pushToken = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getPushToken();
			System.out.println("AppActivity.getPushToken pushToken success");
		}
		catch (Exception e) {
			System.out.println("AppActivity.getPushToken pushToken exception : " + e.getMessage());
		}

		if(pushToken == null)
		{
			pushToken = "";
		}

		Log.i("getPushToken", "PushToken : " + pushToken);
		return pushToken;
	}

	/**
	 * Exceptions from OneSignal are printed and not rethrown, so callers get no failure signal.
	 */
	public static void setOneSignalExternalUserId(String value)
	{
		try
		{
			OneSignal.setExternalUserId(value);
			System.out.println("AppActivity.setOneSignalExternalUserId success with user id : " + value);
		}
		catch (Exception e) {
			System.out.println("AppActivity.setOneSignalExternalUserId exception " + e.getMessage());
		}
	}

	public static void removeOneSignalExternalUserId()
	{
		try
		{
			OneSignal.removeExternalUserId();
			System.out.println("AppActivity.removeOneSignalExternalUserId success");
		}
		catch (Exception e) {
			System.out.println("AppActivity.removeOneSignalExternalUserId exception " + e.getMessage());
		}
	}

	/**
	 * Starts as true, so a first report of "connected" is not forwarded. Native code hears about
	 * changes only: a disconnect, then each change after that.
	 */
	private boolean isCurrConnected = true;
	private ConnectivityMonitor mInternetAvailabilityChecker;

	@Override
	public void onInternetConnectivityChanged(boolean isConnected) {
		if (isCurrConnected != isConnected)
		{
			isCurrConnected = isConnected;
			Log.e("native InternetChanged", isConnected ? "TRUE" : "FALSE");
			PlatformHelper.nativeInternetChanged(isConnected);
		}
	}

	/**
	 * Returns the raw referrer string saved by the referrer parsing, or an empty string before any
	 * has been saved.
	 */
	public static String getInferrerUrl() {
		SharedPreferences pref = AppApplication.getContext().getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		String inferrer_url = pref.getString(INFERRER_URL_PREF_NAME, "");
		Log.i(TAG, "getInferrerUrl: " + inferrer_url);
		System.out.println("AppActivity.getInferrerUrl : " + inferrer_url);
		return inferrer_url;
	}

	public static String getUtmSource() {
		SharedPreferences pref = AppApplication.getContext().getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		String utm_source = pref.getString(UTM_SOURCE_PREF_NAME, "");
		Log.i(TAG, "getUtmSource: " + utm_source);
		System.out.println("AppActivity.getUtmSource : " + utm_source);
		return utm_source;
	}

	public static void setUtmSource(final String utm_source) {
		Log.i(TAG, "setUtmSource: " + utm_source);
		// Null or empty values are ignored, so an empty referrer parameter never erases a value
		// already stored.
		if(utm_source == null || utm_source.isEmpty()){
			return;
		}
		SharedPreferences pref = AppApplication.getContext().getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(UTM_SOURCE_PREF_NAME, utm_source);
		edit.commit();

	}

	public  static String getUtmCampaign()
	{
		SharedPreferences pref = AppApplication.getContext().getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		String utm_campaign = pref.getString(UTM_CAMPAIGN_PREF_NAME, "");
		Log.i(TAG, "getUtmCampaign: " + utm_campaign);
		System.out.println("AppActivity.getUtmCampaign : " + utm_campaign);
		return utm_campaign;
	}

	/**
	 * Same empty-value guard as setUtmSource, for the campaign key.
	 */
	public static void setUtmCampaign(final String utm_campaign) {
		Log.i(TAG, "setUtmCampaign: " + utm_campaign);
		if(utm_campaign == null || utm_campaign.isEmpty()){
			return;
		}
		SharedPreferences pref = AppApplication.getContext().getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(UTM_CAMPAIGN_PREF_NAME, utm_campaign);
		edit.commit();

	}

	/**
	 * Only logs a failed Google API connection; no retry is made here.
	 */
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.v("GG-API", "onConnectionFailed");
	}

	/**
	 * Looks only at the interface named "wlan0" (any case). Returns an empty string if that
	 * interface is absent, has no hardware address, or enumeration throws.
	 */
	public static String getWifiMacAddress() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}

				StringBuilder builder = new StringBuilder();
				for (byte b : macBytes) {
					// Hex digits are not zero-padded. Bytes 0x0A and 0x1B become "a:1b", and after
					// the colons are removed the result is "a1b", so the returned length varies.
					builder.append(Integer.toHexString(b & 0xFF) + ":");
				}

				if (builder.length() > 0) {
					builder.deleteCharAt(builder.length() - 1);
				}

				String macAddress = builder.toString();
				String shortMacAddress = macAddress.replace(":", "");

				Log.i(TAG, "GET MAC SUCCESS: " + macAddress);
				Log.i(TAG, "GET MAC SUCCESS (sort): " + shortMacAddress);

				return shortMacAddress;
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "Get MAC ERROR: " + ex.getMessage());
		}
		return "";
	}

	/**
	 * Prefers the Wi-Fi address when the active network is connected Wi-Fi. Otherwise it uses the
	 * mobile lookup, which returns an empty string unless the active network is mobile.
	 */
	public static String getLocalIpAddress() {
		if (_Instance.isWifiAvailable()) {
			return _Instance.getWifiIPLocalAddress();
		}
		return _Instance.getMobileIPLocalAddress();
	}

	public String getMobileIPLocalAddress() {
		ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the active network's type is checked. The scan covers every interface and returns
		// the first non-loopback IPv4 address it finds, in enumeration order.
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			try {
				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
				while (interfaces.hasMoreElements()) {
					Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
					while (addresses.hasMoreElements()) {
						InetAddress address = addresses.nextElement();
						// first IPv4 address that is not loopback
						if (!address.isLoopbackAddress() && !(address instanceof Inet6Address)) {
							return address.getHostAddress();
						}
					}
				}
			}
			catch (SocketException e) {
				Log.e(TAG, "getMobileIPLocalAddress FAILED: " + e.getMessage());
			}
		}
		return "";
	}

	public String getWifiIPLocalAddress() {
		try {
			WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
		}
		catch (Exception e) {
			Log.e(TAG, "getWifiIPLocalAddress FAILED: " + e.getMessage());
			return "";
		}
	}

	/**
	 * True only for an active network that is both connected and of Wi-Fi type. Any exception
	 * gives false.
	 */
	public boolean isWifiAvailable() {
		boolean available = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
				available = true;
			}
		}
		catch (Exception e) {
			Log.e(TAG, "isWifiAvailable FAILED: " + e.getMessage());
		}
		return available;
	}

	/**
	 * Callable from any thread; the short toast is shown on the UI thread using the application
	 * context.
	 */
	public static void showToastInView(final String msg){
		_Instance.runOnUiThread(new Runnable(){
			public void run() {
				Toast.makeText(_Instance.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Skips everything once the done flag is set. Otherwise it builds a new client and starts the
	 * connection from the background executor. The result comes back through the listener
	 * registered in getInstallReferrerFromClient.
	 */
	void checkInstallReferrer() {
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		boolean checked = pref.getBoolean(PREF_KEY_CHECKED_INSTALL_REF, false);
		if (!checked)
		{
			referrerClient = InstallReferrerClient.newBuilder(this).build();
			backgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					getInstallReferrerFromClient(referrerClient);
				}
			});
		}
	}

	/**
	 * Can be called from any thread. The Intent goes through uiMessageHandler as code 1001 and
	 * reaches notifyPayCB on the GL thread.
	 */
	public void updatePayResult() {
		final Intent data = new Intent();
		data.putExtra("status", status);

		Message msg = new Message();
		msg.what = 1001;						//mã kết quả từ app trả về cho Cocos
		msg.obj = data;
		uiMessageHandler.sendMessage(msg);
	}

	/**
	 * A second referrer path. It reads and saves the data when the connection succeeds, but it
	 * does not set the done flag that checkInstallReferrer uses.
	 */
	private void initInstallReferrer() {
		Log.i(TAG, "initInstallReferrer");
		referrerClient = InstallReferrerClient.newBuilder(this).build();
		referrerClient.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				switch (responseCode) {
					case InstallReferrerClient.InstallReferrerResponse.OK:
						fetchInstallReferrer();
						break;
					case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
						Log.i(TAG, "onInstallReferrerSetupFinished -> SERVICE_UNAVAILABLE");
						break;
					case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
						Log.i(TAG, "onInstallReferrerSetupFinished -> FEATURE_NOT_SUPPORTED");
						break;
				}
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {
				Log.i(TAG, "onInstallReferrerServiceDisconnected");
			}
		});
	}

	private void fetchInstallReferrer() {
		Log.i(TAG, "fetchInstallReferrer");
		ReferrerDetails response = null;
		try {
			// A RemoteException leaves response null, and then nothing is saved.
			response = referrerClient.getInstallReferrer();
		} catch (RemoteException e) {
			Log.i(TAG, "fetchInstallReferrer -> ERROR");
			e.printStackTrace();
		}

		if (response != null) {
			String referrerUrl = response.getInstallReferrer();
			long appInstallTime = response.getInstallBeginTimestampSeconds();
			long referrerClickTime = response.getReferrerClickTimestampSeconds();
			boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

			Log.i(TAG, "fetchInstallReferrer -> referrerUrl: " + referrerUrl);
			Log.i(TAG, "fetchInstallReferrer -> appInstallTime: " + appInstallTime);
			Log.i(TAG, "fetchInstallReferrer -> referrerClickTime: " + referrerClickTime);
			Log.i(TAG, "fetchInstallReferrer -> instantExperienceLaunched: " + instantExperienceLaunched);

			SharedPreferences pref = AppApplication.getContext().getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString(INFERRER_URL_PREF_NAME, referrerUrl);
			// Both timestamps are stored as decimal strings of seconds, not as longs.
			edit.putString(INSTALL_REF_INSTALL_TIME, String.valueOf(appInstallTime));
			edit.putString(INSTALL_REF_CLICKED_TIME, String.valueOf(referrerClickTime));

			// Parsing works as in trackInstallReferrer: utm_source and utm_campaign go through
			// their setters and every other key is stored under INSTALL_REF_PARAM_PREFIX.
			String[] params = referrerUrl.split("&");
			for (String param : params) {
				String[] keyvalue = param.split("=");
				if (keyvalue.length >= 2) {
					String key = keyvalue[0];
					String value = keyvalue[1];
					Log.i(TAG, key + ": " + value);

					if (UTM_SOURCE_PREF_NAME.equals(key)) {
						setUtmSource(value);
					} else if (UTM_CAMPAIGN_PREF_NAME.equals(key)) {
						setUtmCampaign(value);
					} else {
						edit.putString(INSTALL_REF_PARAM_PREFIX + key, value);
					}
				}
			}
			edit.apply();
			edit.commit();

			Log.i(TAG, "fetchInstallReferrer -> SAVED");
		}
	}

	/**
	 * The done flag is set only after a successful read. After FEATURE_NOT_SUPPORTED or
	 * SERVICE_UNAVAILABLE the flag stays unset, so the next launch tries again.
	 */
	void getInstallReferrerFromClient(final InstallReferrerClient referrerClient) {
		referrerClient.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				switch (responseCode) {
					case InstallReferrerClient.InstallReferrerResponse.OK:
						// Connection established.
						ReferrerDetails response = null;
						try {
							response = referrerClient.getInstallReferrer();
						} catch (RemoteException e) {
							e.printStackTrace();
							// Returns before the done flag is set, so a failed read is retried on
							// the next launch; this connection is ended first.
							referrerClient.endConnection();
							return;
						}
						// On OK the response is non-null here, because the only failure path above
						// has already returned.
						String referrerUrl = response.getInstallReferrer();
						long appInstallTime = response.getInstallBeginTimestampSeconds();
						long referrerClickTime = response.getReferrerClickTimestampSeconds();
						boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

						Log.i(TAG, "getInstallReferrerFromClient -> referrerUrl: " + referrerUrl);
						Log.i(TAG, "getInstallReferrerFromClient -> appInstallTime: " + appInstallTime);
						Log.i(TAG, "getInstallReferrerFromClient -> referrerClickTime: " + referrerClickTime);
						Log.i(TAG, "getInstallReferrerFromClient -> instantExperienceLaunched: " + instantExperienceLaunched);

						// trackInstallReferrer only posts its work to the main thread. The done
						// flag below is committed before the referrer data itself is written.
						trackInstallReferrer(referrerUrl);

						// Only check this once.
						getPreferences(MODE_PRIVATE).edit()
								.putBoolean(PREF_KEY_CHECKED_INSTALL_REF, true).commit();

						// End the connection
						referrerClient.endConnection();
						break;
					case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
						// API not available on the current Play Store app.
						Log.i(TAG, "onInstallReferrerSetupFinished -> FEATURE_NOT_SUPPORTED");
						break;
					case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
						// Connection couldn't be established.
						Log.i(TAG, "onInstallReferrerSetupFinished -> SERVICE_UNAVAILABLE");
						break;
				}
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {
				Log.i(TAG, "onInstallReferrerServiceDisconnected");
			}
		});
	}

	private void trackInstallReferrer(String referrerUrl) {
		// Posting to the main looper makes the preference writes and the receiver call run on the
		// main thread, whatever thread delivered the referrer callback.
		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
            @Override
            public void run() {
					//REGION SAVE PARAM INSTALL REFERRER URL TO SHARE PREFERENCES
					Log.i(TAG, "trackInstallReferrer -> referrerUrl: " + referrerUrl);
					SharedPreferences pref = AppApplication.getContext().getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
					SharedPreferences.Editor edit = pref.edit();
					edit.putString(INFERRER_URL_PREF_NAME, referrerUrl);

					// Splits "a=1&b=2" into pairs and keeps only the text between the first and
					// second '='. Values are not URL-decoded, and a key without '=' is skipped.
					// For "utm_source=x&utm_campaign=y&gclid=z", x and y go through the setters
					// and gclid=z is stored under "referrer_gclid".
					String[] params = referrerUrl.split("&");
					for (String param : params) {
						String[] keyvalue = param.split("=");
						if (keyvalue.length >= 2) {
							String key = keyvalue[0];
							String value = keyvalue[1];
							Log.i(TAG, "trackInstallReferrer -> " + key + ": " + value);

							if (UTM_SOURCE_PREF_NAME.equals(key)) {
								setUtmSource(value);
							} else if (UTM_CAMPAIGN_PREF_NAME.equals(key)) {
								setUtmCampaign(value);
							} else {
								edit.putString(INSTALL_REF_PARAM_PREFIX + key, value);
							}
						}
					}
					edit.apply();
					edit.commit();

					Log.i(TAG, "trackInstallReferrer -> SAVED");

					// Builds the INSTALL_REFERRER intent by hand and calls onReceive directly. The
					// analytics receiver gets the campaign string without a real broadcast.
					CampaignTrackingReceiver receiver=new CampaignTrackingReceiver();
					Intent intent=new Intent("com.android.vending.INSTALL_REFERRER");
					intent.putExtra("referrer", referrerUrl);
					receiver.onReceive(getApplicationContext(), intent);
            }
        });
	}

	private void trackInstallReferrerforGTM(String referrerUrl) {

		Handler handler = new Handler(getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	/**
	 * Does nothing unless track_facebook is true. The event is then logged and forwarded to
	 * GameChannel later, on the GL thread.
	 */
	public static void trackingEventIAP(final String eventName, final String productName, final String productId, final String strCurrency, final float value, final int quantity, boolean ads_appsflyers_fb, boolean track_facebook)
	{
		if(track_facebook)
		{
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {

					Log.i("AppActivity-IAP-FB", "EventName: " + eventName + " | ProductName: " + productName + " | ProductId: " + productId + " | Price: " + value + " | Quantity: " + quantity + " | Currency: " + strCurrency);
					GameChannel.getInstance().trackingPurchaseIAP(eventName, productName, value, strCurrency, quantity, productId);
				}
			});
		}
	}

	/**
	 * Same pattern as trackingEventIAP: the event is forwarded on the GL thread only when
	 * track_facebook is true.
	 */
	public static void trackingEventOneParam(final String eventName, final String paramName, final String paramStringVal, final float paramFloatVal, final float extraFloatVal, boolean ads_appsflyers_fb, boolean track_facebook) {
		if (track_facebook) {
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Log.i("AppActivity-FB", "EventName: " + eventName + " | ParamName: " + paramName + " | paramStringVal: " + paramStringVal + " | paramFloatVal: " + paramFloatVal);
					GameChannel.getInstance().trackingEventOneParam(eventName, paramName, paramStringVal, paramFloatVal, extraFloatVal);
				}
			});
		}
	}

	public static void trackingEventTwoParam(final String eventName, final String firstParamName, final String secondParamName, final String firstParamStringVal, final float firstParamFloatVal, final float secondParamFloatVal, boolean ads_appsflyers_fb, boolean track_facebook) {
		if (track_facebook) {
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Log.i("AppActivity-FB", "EventName: " + eventName + " | ParamName: " + firstParamName + " | paramStringVal: " + firstParamStringVal + " | paramFloatVal: " + firstParamFloatVal);
					GameChannel.getInstance().trackingEventTwoParam(eventName, firstParamName, secondParamName, firstParamStringVal, firstParamFloatVal, secondParamFloatVal);
				}
			});
		}
	}

	/**
	 * Forwards the event name, currency and amount on the GL thread when track_facebook is true.
	 * valueToSum appears only in the log line.
	 */
	public static void trackingEventPurchaseDeposit(final String eventName, final String strCurrency, final float amount, final float valueToSum, boolean ads_appsflyers_fb, boolean track_facebook) {
		if (track_facebook) {
			Cocos2dxHelper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Log.i("AppActivity-Deposit-FB", "EventName: " + eventName + " | Amount: " + amount + " | Currency: " + strCurrency + " | valueToSum" + valueToSum);
					GameChannel.getInstance().trackingPurchaseDeposit(eventName, strCurrency, amount);
				}
			});
		}
	}

	/**
	 * Empties the stored record of received push notifications. Any exception is printed and
	 * swallowed.
	 */
	public static void oneSignalClearDataPushReceived()
	{
		try
		{
			PortalFileUtils.clearDataOnFile(PortalFileUtils.PORTAL_PUSH_RECEIVED_STORAGE_FILENAME, AppApplication.getContext());
			System.out.println("AppActivity.oneSignalClearDataPushReceived done");
		}
		catch (Exception e) {
			System.out.println("AppActivity.oneSignalClearDataPushReceived exception : " + e.toString());
		}
	}

	public static void oneSignalClearDataPushOpened()
	{
		try
		{
			PortalFileUtils.clearDataOnFile(PortalFileUtils.PORTAL_PUSH_OPENED_STORAGE_FILENAME, AppApplication.getContext());
			System.out.println("AppActivity.oneSignalClearDataPushOpened done");
		}
		catch (Exception e) {
			System.out.println("AppActivity.oneSignalClearDataPushOpened exception : " + e.toString());
		}
	}

	/**
	 * Returns the file's contents, or an empty string if reading throws. The push-opened variant
	 * below works the same way.
	 */
	public static String oneSignalGetDataPushReceived()
	{
		String result = "";

		try
		{
			result = PortalFileUtils.readFromFile(PortalFileUtils.PORTAL_PUSH_RECEIVED_STORAGE_FILENAME, AppApplication.getContext());
			System.out.println("AppActivity.oneSignalGetDataPushReceived read file done : " + result);
		}
		catch (Exception e) {
			System.out.println("AppActivity.oneSignalGetDataPushReceived exception : " + e.toString());
		}

		return result;
	}

	public static String oneSignalGetDataPushOpened()
	{
		String result = "";

		try
		{
			result = PortalFileUtils.readFromFile(PortalFileUtils.PORTAL_PUSH_OPENED_STORAGE_FILENAME, AppApplication.getContext());
			System.out.println("AppActivity.oneSignalGetDataPushOpened read file done : " + result);
		}
		catch (Exception e) {
			System.out.println("AppActivity.oneSignalGetDataPushOpened exception : " + e.toString());
		}

		return result;
	}

	/**
	 * Tries the store app's market: scheme first. If no activity can handle it, it falls back to
	 * the web store page for the same package.
	 */
	public void rateApp()
	{
		try
		{
			Intent rateIntent = rateIntentForUrl("market://details");
			startActivity(rateIntent);
		}
		catch (ActivityNotFoundException e)
		{
			Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
			startActivity(rateIntent);
		}
	}

	private Intent rateIntentForUrl(String url)
	{
		// The package name is appended as the id query parameter of the given base URL.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
		// NO_HISTORY drops the store page from the back stack once the user leaves it.
		// NEW_DOCUMENT together with MULTIPLE_TASK opens it in a separate task.
		int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
		intent.addFlags(flags);
		return intent;
	}

	/**
	 * Static entry for native code. It needs _Instance and uses the activity's rating flow.
	 */
	public static void rate(){
		Log.v("rate", "rateApp");
		AppActivity._Instance.rateApp();
	}

	/**
	 * Asks the launcher, through the install-shortcut broadcast, to add a home-screen icon that
	 * reopens this activity. The "duplicate" extra set to false asks it not to add a second copy.
	 */
	private void shortcutIcon() {
		Intent shortIconIntent = new Intent(getApplicationContext(), AppActivity.class);
		shortIconIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortIconIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent finalIntent = new Intent();
		finalIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortIconIntent);
		finalIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getResources().getString(R.string.app_name));
		finalIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(getApplicationContext(), com.win8.casino.free.R.drawable.icon));
		finalIntent.putExtra("duplicate", false);

		finalIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(finalIntent);
	}

	/**
	 * Takes the last path segment of the page URL and opens it through the messaging web prefix.
	 * String.split drops trailing empty strings, so "a/b/mygame/" still yields "mygame". An input
	 * without '/' is used whole.
	 */
	public static void showMessageFB(final String pageUrl) {
		_Instance.runOnUiThread(new Runnable() {
			public void run() {
				String segments[] = pageUrl.split("/");

				String pageName = segments[segments.length - 1];

				Log.i(TAG, " showMessageFB My app: " + pageName);

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.me/" + pageName) );
				_Instance.startActivity(intent);
			}
		});
	}
}

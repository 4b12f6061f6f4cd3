package com.hn.market.export;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hn.market.base.ResponseArgs;

import java.lang.reflect.Method;

/**
 * Runs the game's channel requests on GameChannel, this app's one channel, and answers the game
 * through the UI handler with message 10000.
 */
public class ChannelExport {
	private static final String TAG = "ChannelExport";
	private static ChannelExport instance;
	private Activity activity;
	private Handler uiMessageHandler;

	public static ChannelExport getInstance() {
		if (instance == null) {
			instance = new ChannelExport();
		}
		return instance;
	}

	/**
	 * Must run before requestChannel(), which sends through uiMessageHandler and throws
	 * NullPointerException while it is unset.
	 */
	public void start(Activity activity, Handler uiMessageHandler) {
		this.activity = activity;
		this.uiMessageHandler = uiMessageHandler;
	}

	public void onResume(Activity activity) {
		this.activity = activity;
	}

	public void onPause(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only the activity is dropped; the handler is kept, so requests made after this still send
	 * their answer.
	 */
	public void onDestroy() {
		activity = null;
	}

	/**
	 * Runs the GameChannel action named partnerName, with args when it takes one String. Returns
	 * its result, or "" when it returns nothing or there is no such action.
	 */
	public String requestChannel(String provider, String partnerName, String callback, String args) {
		String result = "";
		try {
			Object value = null;
			// The one-String overload is tried first. The no-argument one is tried only when that
			// overload does not exist, and then args is unused.
			Method action = find(partnerName, String.class);
			if (action != null) {
				value = action.invoke(GameChannel.getInstance(), args);
			} else if ((action = find(partnerName)) != null) {
				value = action.invoke(GameChannel.getInstance());
			}
			if (value != null) {
				result = String.valueOf(value);
			}
		} catch (Exception e) {
			Log.e(TAG, "requestChannel " + partnerName + " ERROR: " + e);
		}
		// Sent whether or not an action ran, so every request yields exactly one message 10000.
		Message msg = new Message();
		msg.what = 10000;
		msg.obj = new ResponseArgs(callback, result);
		uiMessageHandler.sendMessage(msg);
		return result;
	}

	private static Method find(String name, Class<?>... parameterTypes) {
		try {
			// getMethod sees public methods only, inherited ones included, so non-public
			// GameChannel methods cannot be reached by name.
			return GameChannel.class.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
}

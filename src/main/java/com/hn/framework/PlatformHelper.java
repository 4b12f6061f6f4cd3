package com.hn.framework;

import android.app.Activity;
import android.os.Build;

/**
 * The game's view of the platform: the running activity, device facts, the app's storage paths,
 * and the calls into the game's native side.
 */
public class PlatformHelper {
	// Request code of the gallery pick; apart from billing's 999, the pay result's 1001 and
	// Facebook's own codes.
	public static final int RESULT_LOAD_IMAGE = 2001;

	/**
	 * Set by init(). getPathStorage() and getPathAvatar() throw NullPointerException if they run
	 * before it.
	 */
	private static Activity sActivity;

	public static void init(Activity activity) {
		sActivity = activity;
	}

	public static String getDeviceName() {
		// Manufacturer and model joined by one space, e.g. "X" and "Y1" give "X Y1".
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getPathStorage() {
		return sActivity.getFilesDir().getAbsolutePath();
	}

	public static String getPathAvatar() {
		// A fixed name in the app's files dir, so every caller of this path reads and writes the
		// same file.
		return getPathStorage() + "/avatar.png";
	}

	/**
	 * The native methods below resolve only once the game's native library is loaded. Calling one
	 * earlier throws UnsatisfiedLinkError.
	 */
	public static native void nativeInternetChanged(boolean isConnected);

	public static native void nativeUploadAvatar(String path);

	public static native void nativeUploadAvatarOpenId(String path);

	public static native void nativeSharedFBSuccess(int result);

	public static native void nativeInviteRequestSucceed(String recipients);

	public static native void receiveInvatableFriendsFB(String json);

	public static native void nativeVerifyToken(String orderId, String packageName, String productId,
			String token, String purchaseTime, String guid);

	public static native void onReceivePushNotification(String pushId, String data);
}

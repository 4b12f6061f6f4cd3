/*
 * Shadows the native methods of AppActivity, PlatformHelper, FBLogin, GPSBillingHelper and
 * GameChannel so that calls land in one list instead of a native library. Tests read that list
 * through of, or through the names helper in BillingTest. The list is static and survives from
 * test to test unless it is cleared, which AppTest does before each test.
 */
package com.win8.casino.free;

import com.game.win8.AppActivity;
import com.game.win8.FBLogin;
import com.game.win8.GPSBillingHelper;
import com.hn.framework.PlatformHelper;
import com.hn.market.export.GameChannel;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Records each call that reaches the game's native side, as "name(arg, ...)". */
public class Natives {
	/**
	 * Holds every recorded call in the order the calls happened.
	 */
	public static final List<String> calls = new ArrayList<String>();

	/**
	 * Formats each call as its name and arguments; for example record("nativeLogout", "1001",
	 * "tok-1001") adds "nativeLogout(1001, tok-1001)". A null argument shows as "null", and no
	 * arguments gives "name()". Each call is also printed to the test output.
	 */
	static void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			call.append(i == 0 ? "" : ", ").append(args[i]);
		}
		call.append(')');
		calls.add(call.toString());
		System.out.println("native " + call);
	}

	/** The recorded calls of that name, as their argument lists. */
	public static List<String> of(String name) {
		// Matching on the name plus "(" keeps "nativeLogin" from picking up "nativeLoginSuccess".
		// Stripping the name and parentheses leaves "" for a call with no arguments, so such calls
		// are counted by size.
		List<String> found = new ArrayList<String>();
		for (String call : calls) {
			if (call.startsWith(name + "(")) {
				found.add(call.substring(name.length() + 1, call.length() - 1));
			}
		}
		return found;
	}

	/**
	 * Extends ShadowActivity so that shadowOf on an AppActivity still offers the activity shadow's
	 * methods used by the tests.
	 */
	@Implements(AppActivity.class)
	public static class AppActivityNatives extends ShadowActivity {
		@Implementation protected static void onGetIMEIResult(String s) { record("onGetIMEIResult", s); }
		@Implementation protected static void onDealSMSResult(int v) { record("onDealSMSResult", v); }
		@Implementation protected static void onDeepLink(String v) { record("onDeepLink", v); }
		@Implementation protected static void onPermissionsResult(boolean b) { record("onPermissionsResult", b); }
		@Implementation protected static void onPhonePermissionsResult(boolean b) { record("onPhonePermissionsResult", b); }
	}

	@Implements(PlatformHelper.class)
	public static class PlatformHelperNatives {
		@Implementation protected static void nativeInternetChanged(boolean b) { record("nativeInternetChanged", b); }
		@Implementation protected static void nativeUploadAvatar(String p) { record("nativeUploadAvatar", p); }
		@Implementation protected static void nativeUploadAvatarOpenId(String p) { record("nativeUploadAvatarOpenId", p); }
		@Implementation protected static void nativeSharedFBSuccess(int r) { record("nativeSharedFBSuccess", r); }
		@Implementation protected static void nativeInviteRequestSucceed(String r) { record("nativeInviteRequestSucceed", r); }
		@Implementation protected static void receiveInvatableFriendsFB(String j) { record("receiveInvatableFriendsFB", j); }
		/**
		 * All six purchase arguments are joined into one string, which is what BillingTest and
		 * FacebookTest match against.
		 */
		@Implementation protected static void nativeVerifyToken(String a, String b, String c, String d, String e, String f) { record("nativeVerifyToken", a, b, c, d, e, f); }
		@Implementation protected static void onReceivePushNotification(String id, String data) { record("onReceivePushNotification", id, data); }
	}

	@Implements(FBLogin.class)
	public static class FBLoginNatives {
		@Implementation protected static void nativeAvatarDownloaded(String u, String p) { record("nativeAvatarDownloaded", u, p); }
		@Implementation protected static void nativeLoginCancel() { record("nativeLoginCancel"); }
		@Implementation protected static void nativeLoginError(String m) { record("nativeLoginError", m); }
		@Implementation protected static void nativeLoginSuccess(String id, String t, String n, String e) { record("nativeLoginSuccess", id, t, n, e); }
		@Implementation protected static void nativeLogout(String id, String t) { record("nativeLogout", id, t); }
	}

	@Implements(GPSBillingHelper.class)
	public static class GPSBillingHelperNatives {
		@Implementation protected static void nativeNotifyPurchaseFailed() { record("nativeNotifyPurchaseFailed"); }
		@Implementation protected static void nativeNotifyPurchaseQueued(String a, String b, String c, String d, String e, String f) { record("nativeNotifyPurchaseQueued", a, b, c, d, e, f); }
		@Implementation protected static void nativeNotifyPurchaseVerify(String a, String b, String c, String d, String e, String f) { record("nativeNotifyPurchaseVerify", a, b, c, d, e, f); }
	}

	@Implements(GameChannel.class)
	public static class GameChannelNatives {
		/**
		 * These two are instance methods, unlike the others; each records its call and returns ""
		 * to the caller.
		 */
		@Implementation protected String payCB(String token, boolean success, String data) { record("payCB", token, success, data); return ""; }
		@Implementation protected String responseChannel(String callBack, String args) { record("responseChannel", callBack, args); return ""; }
	}
}

/*
 * Drives the Facebook features of FBLogin, AppActivity, GameChannel and AppAnalyzer end to end.
 * FacebookGraph answers the Graph requests and Natives records what reaches the game. Login, share
 * and invite flows are completed by handing a FacebookActivity result back to the activity that
 * started it. Event tracking is checked through the SDK's debug log, and the avatar flow writes a
 * real PNG and follows the gallery pick result.
 */
package com.win8.casino.free;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.internal.NativeProtocol;
import com.game.win8.AppActivity;
import com.game.win8.AppAnalyzer;
import com.game.win8.FBLogin;
import com.hn.framework.PlatformHelper;
import com.hn.market.export.GameChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Facebook login, share and invites, deferred links, event tracking, AppsFlyer, the avatar. */
public class FacebookTest extends AppTest {
	/**
	 * Builds a token whose string is "tok-" plus the user id, so user 1001 gets "tok-1001", which
	 * is what the game later receives; it carries three granted permissions.
	 */
	private static AccessToken token(String userId) {
		return new AccessToken("tok-" + userId, FacebookSdk.getApplicationId(), userId, asList("public_profile", "email", "user_friends"),
				null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
	}

	/** What Facebook's login page hands back: the started request's token result. */
	private static Intent loginResult(Intent started, AccessToken token) throws Exception {
		// The result must be built from the same request object that the started intent carries in
		// this bundle extra.
		Object request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
		// The result factory is reached by reflection and setAccessible, so a rename inside the
		// SDK shows up here as a reflection exception.
		Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
				.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
		tokenResult.setAccessible(true);
		// Puts the result under the extra key that the login fragment reads back.
		return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
	}

	private Intent startedForResult(String className) {
		// Takes the next activity started for result off the shadow's queue and fails unless it is
		// the expected class.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(className, started.getComponent().getClassName());
		return started;
	}

	/**
	 * Sets the Graph user before logging in, so the "me" request made after login is answered with
	 * that user.
	 */
	private void login(JSONObject user) throws Exception {
		FacebookGraph.user = user;
		FBLogin.login(new String[] {"public_profile", "email"});
		Intent started = startedForResult(FacebookActivity.class.getName());
		// A user without "id" gets a token for user "0".
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, loginResult(started, token(user.optString("id", "0"))));
		idle();
	}

	@Test
	public void loginReachesTheGame() throws Exception {
		launch();
		login(new JSONObject().put("id", "1001").put("name", "Lan").put("email", "lan@example.com"));
		// The game receives id, token, name and email in that order.
		assertEquals(asList("1001, tok-1001, Lan, lan@example.com"), Natives.of("nativeLoginSuccess"));
		assertTrue(FBLogin.isLoggedIn());
		assertEquals(asList("1001", "tok-1001", "Lan", "lan@example.com"),
				asList(FBLogin.getUserId(), FBLogin.getUserToken(), FBLogin.getUserName(), FBLogin.getUserEmail()));
		// The avatar URL and the local file path are both derived from the user id.
		assertEquals("https://graph.facebook.com/1001/picture?type=large", FBLogin.getAvatarUrl("1001"));
		assertEquals(PlatformHelper.getPathStorage() + "/fb_1001.png", FBLogin.getAvatarFilePath("1001"));
		FBLogin.logout();
		assertEquals(asList("1001, tok-1001"), Natives.of("nativeLogout"));
		assertFalse(FBLogin.isLoggedIn());

		FBLogin.login(new String[] {"public_profile"});
		// A cancelled result is reported as a cancel.
		shadowOf(activity).receiveResult(startedForResult(FacebookActivity.class.getName()), Activity.RESULT_CANCELED, null);
		FBLogin.login(new String[] {"public_profile"});
		// RESULT_OK with no data is reported as an error carrying the message asserted below, not
		// as a cancel.
		shadowOf(activity).receiveResult(startedForResult(FacebookActivity.class.getName()), Activity.RESULT_OK, null);
		assertEquals(1, Natives.of("nativeLoginCancel").size());
		assertEquals(asList("Unexpected call to LoginManager.onActivityResult"), Natives.of("nativeLoginError"));
	}

	@Test
	public void loginReplyWithoutEmailOrId() throws Exception {
		launch();
		login(new JSONObject().put("id", "1002").put("name", "Minh"));
		// The "me" reply lacks an id, so login fails with "No value for id", the message
		// JSONObject gives for a missing key.
		login(new JSONObject().put("name", "Nobody"));
		// With failure set, the next "me" request fails and the game receives the network message.
		FacebookGraph.failure = "Unable to resolve host";
		login(new JSONObject().put("id", "1003"));
		// A missing email reaches the game as an empty string; only the first of the three logins
		// succeeds.
		assertEquals(asList("1002, tok-1002, Minh, "), Natives.of("nativeLoginSuccess"));
		assertEquals(asList("No value for id", "Unable to resolve host"), Natives.of("nativeLoginError"));
	}

	@Test
	public void gameChannelFacebook() throws Exception {
		launch();
		GameChannel channel = GameChannel.getInstance();
		assertFalse(channel.isFacebookLoggedIn());
		// With no login, the token is an empty string.
		assertEquals("", channel.callGetFbToken());
		channel.callLoginFacebook();
		startedForResult(FacebookActivity.class.getName());
		// Each friend is stored as a JSON string, so the reply below holds escaped strings inside
		// the data array.
		FacebookGraph.user = new JSONObject().put("friends", new JSONArray().put("{\"id\":\"f1\"}").put("{\"id\":\"f2\"}").put("{\"id\":\"f3\"}"));
		// Setting the current token directly is enough for the channel to count as logged in.
		AccessToken.setCurrentAccessToken(token("1001"));
		assertTrue(channel.isFacebookLoggedIn());
		assertEquals("tok-1001", channel.callGetFbToken());
		// A limit of 2 returns the first two of the three friends.
		channel.inviteFriend(2, "");
		idle();
		assertEquals(asList("{\"data\":[\"{\\\"id\\\":\\\"f1\\\"}\",\"{\\\"id\\\":\\\"f2\\\"}\"]}"), Natives.of("receiveInvatableFriendsFB"));
		channel.callLogoutFb();
		assertFalse(channel.isFacebookLoggedIn());
		channel.inviteFriend(2, "");
		// After logout, inviting starts the Facebook login activity instead of fetching friends.
		startedForResult(FacebookActivity.class.getName());
	}

	/**
	 * Wraps the results or the error as the SDK's protocol result for that request and delivers
	 * it.
	 */
	private void answer(Intent started, int resultCode, Bundle results, FacebookException error) {
		shadowOf(activity).receiveResult(started, resultCode, NativeProtocol.createProtocolResultIntent(started, results, error));
		idle();
	}

	@Test
	public void shareAndInviteResultsReachTheGame() {
		launch();
		Bundle posted = new Bundle();
		posted.putString("postId", "1001_7");
		// Success, cancel and error are delivered in that order; they reach the game as 1, 0 and
		// -1.
		AppActivity.sharedFacebookLink("https://win8.example/table/7");
		answer(startedForResult(FacebookActivity.class.getName()), Activity.RESULT_OK, posted, null);
		AppActivity.sharedFacebookLink("https://win8.example/table/7");
		answer(startedForResult(FacebookActivity.class.getName()), Activity.RESULT_CANCELED, null, new FacebookOperationCanceledException());
		AppActivity.sharedFacebookLink("https://win8.example/table/7");
		answer(startedForResult(FacebookActivity.class.getName()), Activity.RESULT_OK, null, new FacebookException("offline"));
		assertEquals(asList("1", "0", "-1"), Natives.of("nativeSharedFBSuccess"));

		Bundle sent = new Bundle();
		sent.putString("request", "r1");
		sent.putString("to[0]", "u1");
		// The recipients under to[0] and to[1] reach the game joined by a comma as "u1,u2".
		sent.putString("to[1]", "u2");
		GameChannel.getInstance().sendInviteRequest("Play with me", "");
		answer(startedForResult(FacebookActivity.class.getName()), Activity.RESULT_OK, sent, null);
		assertEquals(asList("u1,u2"), Natives.of("nativeInviteRequestSucceed"));
	}

	@Test
	public void deferredAppLinkReachesTheGame() throws Exception {
		FacebookGraph.deferredLink = "win8casino://deferred/9";
		launch();
		// Polls up to 500 times with 10 ms sleeps, about 5 seconds, because the deferred-link
		// fetch runs off the main thread; each round idles the main looper so that any posted
		// request can run.
		for (int i = 0; i < 500 && Natives.of("onDeepLink").isEmpty(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(asList("win8casino://deferred/9"), Natives.of("onDeepLink"));
	}

	/** The app events that reach AppEventsLogger, as its debug log shows them. */
	private static List<String> appEvents() {
		// Keeps the "Created app event" lines except the SDK's own fb_mobile events, but adds
		// fb_mobile_purchase lines back with a "purchase " prefix.
		List<String> events = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
			if (item.msg.startsWith("Created app event") && !item.msg.contains("\"_eventName\":\"fb_mobile")) {
				events.add(item.msg);
			} else if (item.msg.contains("\"_eventName\":\"fb_mobile_purchase\"")) {
				events.add("purchase " + item.msg);
			}
		}
		return events;
	}

	private static void watchAppEvents() {
		// Debug mode plus APP_EVENTS logging makes the SDK log each event it creates; clearing the
		// log drops anything logged during startup.
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		ShadowLog.clear();
	}

	@Test
	public void eventsReachAppEventsLogger() {
		launch();
		watchAppEvents();
		AppActivity.trackingEventIAP("iap_buy", "Gold pack", "gold_1", "USD", 0.99f, 1, false, true);
		AppActivity.trackingEventTwoParam("spin", "game", "bet", "slot", 100f, 0f, false, true);
		AppActivity.trackingEventPurchaseDeposit("deposit", "VND", 50000f, 0f, false, true);
		// With the last flag false, this event must not reach the logger at all, as the "hidden"
		// check below shows.
		AppActivity.trackingEventOneParam("hidden", "p", "v", 0f, 0f, false, false);
		Bundle params = new Bundle();
		params.putString("game", "slot");
		AppAnalyzer.trackingEvent("win", params);
		AppAnalyzer.trackingPurchase("9.99", "EUR", new Bundle());
		idle();
		String all = appEvents().toString();
		assertTrue(all, all.contains("purchase") && all.contains("\"fb_currency\":\"USD\"") && all.contains("\"_eventName\":\"iap_buy\""));
		assertTrue(all, all.contains("\"_eventName\":\"spin\"") && all.contains("\"bet\":\"100.0\""));
		assertTrue(all, all.contains("\"fb_currency\":\"VND\"") && all.contains("\"_eventName\":\"deposit\""));
		assertTrue(all, all.contains("\"_eventName\":\"win\"") && all.contains("\"fb_currency\":\"EUR\""));
		assertFalse(all, all.contains("hidden"));
		// The custom "win" event is also logged under the GoogleAnalytics tag as an event hit with
		// action "win".
		assertTrue(PlatformTest.logged("GoogleAnalytics", "&t=event") && PlatformTest.logged("GoogleAnalytics", "&ea=win"));
	}

	@Test
	public void oneParamEventBranches() {
		launch();
		watchAppEvents();
		// A non-empty string becomes the parameter's value, and a non-zero sum adds _valueToSum 2.
		AppActivity.trackingEventOneParam("a", "item", "gold", 7f, 2f, false, true);
		// With an empty string, the float stands in formatted as "3.0", and a zero sum adds no
		// _valueToSum.
		AppActivity.trackingEventOneParam("b", "item", "", 3f, 0f, false, true);
		// An empty string with a zero float drops the parameter, while the sum 4 is still kept.
		AppActivity.trackingEventOneParam("c", "item", "", 0f, 4f, false, true);
		idle();
		List<String> events = appEvents();
		assertTrue(events.get(0).contains("\"item\":\"gold\"") && events.get(0).contains("\"_valueToSum\":2"));
		assertTrue(events.get(1).contains("\"item\":\"3.0\"") && !events.get(1).contains("_valueToSum"));
		assertTrue(!events.get(2).contains("item") && events.get(2).contains("\"_valueToSum\":4"));
	}

	@Test
	public void analyzerValueToSum() {
		launch();
		watchAppEvents();
		Bundle paid = new Bundle();
		paid.putDouble("valueToSum", 5);
		// A valueToSum entry in the bundle becomes the event's _valueToSum and is removed from the
		// parameters.
		AppAnalyzer.trackingEvent("paid", paid);
		Bundle free = new Bundle();
		free.putDouble("valueToSum", 0);
		// A zero valueToSum is dropped altogether.
		AppAnalyzer.trackingEvent("free", free);
		List<String> events = appEvents();
		assertTrue(events.get(0).contains("\"_valueToSum\":5") && !events.get(0).contains("\"valueToSum\""));
		assertTrue(!events.get(1).contains("valueToSum"));
	}

	@Test
	public void appsFlyer() {
		launch();
		// Launching already logs a tracking send, pause logs onPause, and initialising with a key
		// logs that key.
		assertTrue(PlatformTest.logged("AppsFlyerLib", "sendTracking"));
		controller.pause();
		assertTrue(PlatformTest.logged("AppsFlyerLib", "onPause"));
		controller.resume();
		GameChannel.getInstance().callInitAppFlyer("devkey");
		assertTrue(PlatformTest.logged("AppsFlyerLib", "init: devkey"));
	}

	@Test
	public void galleryAvatarIsCroppedAndUploaded() throws Exception {
		launch();
		File picked = new File(app.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		// The picked image is 300 by 200, so the square 120 by 120 result checked below shows it
		// was cropped and scaled.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		GameChannel.getInstance().callLoadAvatarImage();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick result carries the file's URI, and the upload is reported with the avatar path
		// before any idle.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(asList(PlatformHelper.getPathAvatar()), Natives.of("nativeUploadAvatar"));
		Bitmap avatar = BitmapFactory.decodeFile(PlatformHelper.getPathAvatar());
		assertEquals(asList(120, 120), asList(avatar.getWidth(), avatar.getHeight()));
	}
}

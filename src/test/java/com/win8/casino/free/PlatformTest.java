/*
 * Drives the launched activity and AppActivity's static bridge methods under Robolectric, then
 * checks what reached the game's native side and Android's services. Each test first sets up
 * device state through shadows and preferences: stored links, installed packages, SIM,
 * permissions, network, Build fields. It then launches or calls a bridge method, and runs idle so
 * posted main-thread work completes before asserting. Native calls are read back from Natives, by
 * name with Natives.of or as the ordered log Natives.calls. Where a result depends on work that a
 * single idle does not finish, tests poll in bounded sleep-and-idle loops.
 */
package com.win8.casino.free;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.game.win8.AlarmService;
import com.game.win8.AppActivity;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.hn.market.export.GameChannel;
import com.ixrino.ConnectivityMonitor;
import com.ixrino.InternetConnectivityListener;

import java.lang.ref.Reference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Device and platform. */
public class PlatformTest extends AppTest {
	/**
	 * Mode 0 is private mode, on the same file AppActivity uses, so tests can seed stored links
	 * and read the referrer keys the app writes there.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences(AppActivity.PREFERENCES_NAME, 0);
	}

	/**
	 * An explicit VIEW intent aimed at AppActivity; an empty string gives empty data, which the
	 * second deep-link test uses to show empty data is not forwarded.
	 */
	private Intent view(String data) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(data)).setClass(app, AppActivity.class);
	}

	@Test
	public void deepLinksReachTheGame() {
		prefs().edit().putString(AppActivity.PREFERENCES_DEEP_LINK, "win8casino://stored").commit();
		Bundle appLink = new Bundle();
		// al_applink_data is a Bundle extra whose target_url is forwarded as its own link, between
		// the stored link and the intent data.
		appLink.putString("target_url", "win8casino://applink");
		launch(view("win8casino://data").putExtra("al_applink_data", appLink));
		assertEquals(asList("win8casino://stored", "win8casino://applink", "win8casino://data"), Natives.of("onDeepLink"));
	}

	@Test
	public void storedLinkOnlyOnFirstLaunchAndEmptyDataIgnored() {
		prefs().edit().putString(AppActivity.PREFERENCES_DEEP_LINK, "win8casino://stored").commit();
		launch(view(""));
		// The first activity is fully torn down before relaunching, so the second launch is a new
		// activity over the same preferences.
		controller.pause().stop().destroy();
		launch(view(""));
		// Two launches give one call: the stored link is forwarded on the first launch only, and
		// empty data adds no call on either.
		assertEquals(asList("win8casino://stored"), Natives.of("onDeepLink"));
	}

	/**
	 * Static so the anonymous binder below can report back to the test; reset by the one test that
	 * reads it.
	 */
	static int referrerAsks;

	/** The Play Store, as the real referrer client finds and binds it. */
	private void playStoreWithReferrer(final String referrer) {
		// The store package must exist for the referrer client's lookup of it to succeed.
		install("com.android.vending", 80837300);
		ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
		ResolveInfo resolved = new ResolveInfo();
		resolved.serviceInfo = new ServiceInfo();
		resolved.serviceInfo.packageName = service.getPackageName();
		resolved.serviceInfo.name = service.getClassName();
		// Registering this ResolveInfo for the bind intent makes a service query for that intent
		// find exactly this component.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service), resolved);
		// Robolectric hands this binder to whoever binds the component, so each referrer query
		// lands in a() below.
		shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
			// Returns the same referrer on every call and counts the call, so a repeated fetch
			// would show up in referrerAsks.
			public Bundle a(Bundle request) {
				referrerAsks++;
				Bundle details = new Bundle();
				details.putString("install_referrer", referrer);
				details.putLong("install_begin_timestamp_seconds", 1700000000L);
				return details;
			}
		});
	}

	@Test
	public void installReferrerIsStoredOnce() throws Exception {
		// The counter is static and outlives earlier tests, hence the reset.
		referrerAsks = 0;
		// Worked cases: k=v=w is stored as referrer_k = v, cut at the second =, and flag, which
		// has no =, does not appear as a plain key.
		String referrer = "utm_source=fb&utm_campaign=summer&k=v=w&flag&" + AppActivity.PREFERENCES_FIRST_TIME + "=no";
		playStoreWithReferrer(referrer);
		launch();
		// Up to 500 passes, about five seconds, until the referrer arrives; each pass runs idle so
		// callbacks the referrer client posts to the main thread execute.
		for (int i = 0; i < 500 && AppActivity.getInferrerUrl().isEmpty(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(referrer, AppActivity.getInferrerUrl());
		assertEquals("fb", AppActivity.getUtmSource());
		assertEquals("summer", AppActivity.getUtmCampaign());
		assertEquals("v", prefs().getString("referrer_k", null));
		assertFalse(prefs().contains("flag"));
		// The referrer is also handed to the analytics campaign receiver, which logs it under the
		// GoogleAnalytics tag.
		assertTrue(logged("GoogleAnalytics", "campaign referrer utm_source=fb"));
		// A second launch must not query the service again; after a fixed 200 ms wait the count is
		// still 1.
		controller.pause().stop().destroy();
		launch();
		Thread.sleep(200);
		idle();
		assertEquals(1, referrerAsks);
	}

	@Test
	public void referrerBroadcastIsStored() {
		// The extra is URL-encoded; decoded it reads utm_source=fb&utm_campaign=a=b&gclid=42&x, so
		// the campaign is a, cut at the second =, gclid is not stored as a plain key, and the
		// saved referrer URL stays encoded.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source%3Dfb%26utm_campaign%3Da%3Db%26gclid%3D42%26x"));
		idle();
		assertEquals("fb", AppActivity.getUtmSource());
		assertEquals("a", AppActivity.getUtmCampaign());
		assertFalse(prefs().contains("gclid"));
		assertEquals("utm_source%3Dfb%26utm_campaign%3Da%3Db%26gclid%3D42%26x", AppActivity.getInferrerUrl());
	}

	@Test
	public void dailyReminderPostsNotification() throws Exception {
		launch();
		// The reminder is the next scheduled alarm; its trigger must be at least a day ahead, less
		// one minute of slack for time spent launching.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + AlarmManager.INTERVAL_DAY - 60000);
		// Firing the PendingIntent only records a service start, so the test builds and starts
		// AlarmService itself.
		alarm.operation.send();
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
		// The reminder is posted with notification id 0.
		Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
		assertEquals("Win8 Casino", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	/**
	 * The network is reported available in both cases and connected only when asked; the broadcast
	 * plus idle lets registered receivers react.
	 */
	private void network(boolean connected) {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	@Test
	public void connectivityChangesReachTheGameOnce() throws Exception {
		launch();
		final List<Boolean> once = new ArrayList<Boolean>();
		// Removes itself inside its first callback, so the list proves exactly one call, with
		// false, even after the later disconnect.
		InternetConnectivityListener leaving = new InternetConnectivityListener() {
			public void onInternetConnectivityChanged(boolean connected) {
				once.add(connected);
				ConnectivityMonitor.getInstance().removeListener(this);
			}
		};
		ConnectivityMonitor.getInstance().addListener(leaving);
		// ProxySelector is global to the JVM, so the old default is kept and restored in finally
		// for the other tests.
		ProxySelector direct = ProxySelector.getDefault();
		// A network that takes the probe's connection and never answers: no internet.
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Port 0 let the system pick a free port; the selector now sends each proxied
			// connection to that socket.
			ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(stalled.getInetAddress(), stalled.getLocalPort())));
			network(true);
			// Up to 2000 passes, about twenty seconds, for the probe to give up and report.
			for (int i = 0; i < 2000 && Natives.of("nativeInternetChanged").isEmpty(); i++) {
				Thread.sleep(10);
				idle();
			}
		} finally {
			ProxySelector.setDefault(direct);
		}
		assertEquals(asList("false"), Natives.of("nativeInternetChanged"));
		// Going from no internet to a disconnected network is no change, so the game gets no
		// second call.
		network(false);
		assertEquals(asList("false"), Natives.of("nativeInternetChanged"));
		assertEquals(asList(false), once);
		Reference.reachabilityFence(leaving); // listeners are held weakly
	}

	@Test
	public void smsOpensComposerWithTelephonyAndReportsResult() {
		launch();
		ShadowActivity shadow = shadowOf(activity);
		// Without the telephony feature dealSMS starts nothing; with it, a SENDTO intent to smsto:
		// plus the number carries the text in sms_body.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		AppActivity.dealSMS("8077", "NAP 100");
		assertNull(shadow.getNextStartedActivity());
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		AppActivity.dealSMS("8077", "NAP 100");
		Intent sms = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:8077", sms.getDataString());
		assertEquals("NAP 100", sms.getStringExtra("sms_body"));
		// A sent message reports 1 and a failed one reports -1.
		activity.onSmsSendEvent(true);
		activity.onSmsSendEvent(false);
		assertEquals(asList("1", "-1"), Natives.of("onDealSMSResult"));
	}

	/**
	 * Both values are read from the shadowed TelephonyManager, so changes apply without
	 * relaunching.
	 */
	private void sim(int state, String country) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(state);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso(country);
	}

	@Test
	public void simCountry() {
		launch();
		sim(TelephonyManager.SIM_STATE_READY, "vn");
		assertTrue(AppActivity.isAllowCountry("TH,VN"));
		assertTrue(AppActivity.isPhoneInVietNam());
		assertEquals("vn", AppActivity.getSimCountry());
		// With no SIM the country is empty and every country check fails, even one naming VN.
		sim(TelephonyManager.SIM_STATE_ABSENT, "vn");
		assertFalse(AppActivity.isAllowCountry("VN"));
		assertFalse(AppActivity.isPhoneInVietNam());
		assertEquals("", AppActivity.getSimCountry());
	}

	@Test
	public void allowedCountryListMatching() {
		launch();
		sim(TelephonyManager.SIM_STATE_READY, "th");
		assertTrue(AppActivity.isAllowCountry("vn,th"));
		assertTrue(AppActivity.isAllowCountry("VN,TH"));
		// Case is ignored but spaces are not: a space after the comma keeps TH from matching.
		assertFalse(AppActivity.isAllowCountry("VN, TH"));
	}

	@Test
	public void installedApps() {
		launch();
		// Installs made after launch are seen at once, so the checks query the package manager on
		// each call.
		assertFalse(AppActivity.isFacebookInstalled());
		assertFalse(AppActivity.isPackageInstalled("com.facebook.lite"));
		install("com.facebook.lite", 1);
		install("com.facebook.mlite", 1);
		assertTrue(AppActivity.isFacebookInstalled());
		// The lite package alone makes isFacebookInstalled true and mlite alone makes the
		// messenger check true; orca stays absent.
		assertTrue(AppActivity.isFacebookMessengerInstalled());
		assertFalse(AppActivity.isPackageInstalled("com.facebook.orca"));
	}

	/**
	 * Registers a bare PackageInfo with Robolectric's package manager; only name and version code
	 * are set.
	 */
	private void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void permissions() {
		launch();
		// Permissions start denied; granting through the shadow makes the check pass without a
		// dialog.
		assertFalse(AppActivity.isHaveWriteExternalStorage());
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(AppActivity.isHaveWriteExternalStorage());
		assertFalse(AppActivity.isHavePhonePermission());
		AppActivity.requestPhonePermission();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// The phone request uses request code 1, the code the result-branch test feeds back.
		assertEquals(1, request.requestCode);
		assertEquals(asList(Manifest.permission.CALL_PHONE), asList(request.requestedPermissions));
		AppActivity.requestWriteExternalStorage();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void permissionResultBranches() {
		launch();
		activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
		activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE}, new int[] {0});
		activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE}, new int[] {-1});
		activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {0});
		// Four results yield these six calls; Natives.calls is the full ordered log, so any extra
		// or reordered native call fails the check.
		assertEquals(asList("onPermissionsResult(true)", "onPhonePermissionsResult(true)",
				"onPermissionsResult(false)", "onPhonePermissionsResult(false)",
				"onPermissionsResult(false)", "onPhonePermissionsResult(false)"), Natives.calls);
	}

	@Test
	public void clipboard() {
		launch();
		AppActivity.copyTextToClipboard("GIFT-42");
		// The copied text is the first item of the primary clip.
		assertEquals("GIFT-42", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void deviceInfo() throws Exception {
		// With this fingerprint set before launch, isEmulator reports true.
		ShadowBuild.setFingerprint("generic/sdk/x");
		PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		// Reinstalling the app's own package with one signature whose hex 0102 is bytes 1 and 2
		// makes the logged hash predictable.
		self.signatures = new Signature[] {new Signature("0102")};
		shadowOf(app.getPackageManager()).installPackage(self);
		launch();
		assertTrue(AppActivity.isEmulator());
		assertEquals(Build.VERSION.RELEASE, AppActivity.getMobileOSVersion());
		// With no advertising id the result is an empty string, not null.
		assertEquals("", AppActivity.getAdUserId());
		assertTrue(AppActivity.getWifiMacAddress().matches("[0-9a-f]*"));
		// Expected value: SHA-1 over bytes 1 and 2, Base64-encoded with flags 0, matched as a
		// substring of the Hash key log line.
		String hash = new String(Base64.encode(MessageDigest.getInstance("SHA").digest(new byte[] {1, 2}), 0));
		assertTrue(logged("Hash key", "Hash key= " + hash));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {10, 0, 0, 5}));
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		network(true);
		assertEquals("10.0.0.5", AppActivity.getLocalIpAddress());
	}

	/**
	 * The capitalised manufacturer is prefixed unless the model already starts with it,
	 * case-sensitively: samsung with SM-G960F gives Samsung SM-G960F, Google pixel 9a becomes
	 * Google Pixel 9A with no prefix, and google pixel fails the match, so it is prefixed and
	 * keeps its case.
	 */
	@Test
	public void mobileModelIsCapitalised() {
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setModel("SM-G960F");
		assertEquals("Samsung SM-G960F", AppActivity.getMobileModel());
		ShadowBuild.setManufacturer("Google");
		ShadowBuild.setModel("Google pixel 9a");
		assertEquals("Google Pixel 9A", AppActivity.getMobileModel());
		ShadowBuild.setModel("google pixel");
		assertEquals("Google google pixel", AppActivity.getMobileModel());
	}

	@Test
	public void settings() {
		// Defaults hold without launching, language en and full features off, and the static
		// setters change what later reads return.
		assertEquals("en", AppActivity.getCurrentLanguage());
		AppActivity.setCurrentLanguage("vi");
		assertEquals("vi", AppActivity.getCurrentLanguage());
		assertFalse(AppActivity.getIsFullFeatures());
		AppActivity.setIsFullFeatures(true);
		assertTrue(AppActivity.getIsFullFeatures());
	}

	@Test
	public void storeAndMessengerPages() {
		launch();
		ShadowActivity shadow = shadowOf(activity);
		// rate first opens the market details link for the app's id.
		AppActivity.rate();
		assertEquals("market://details?id=com.win8.casino.free", shadow.getNextStartedActivity().getDataString());
		String web = "https://play.google.com/store/apps/details?id=com.win8.casino.free";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		// checkActivities makes startActivity throw for intents nothing resolves; only the web URL
		// resolves, so rate falls back to the store's web page.
		shadowOf(app).checkActivities(true);
		AppActivity.rate();
		assertEquals(web, shadow.getNextStartedActivity().getDataString());
		shadowOf(app).checkActivities(false);
		// The page name win8page is taken from the page URL and opened as an m.me link.
		AppActivity.showMessageFB("https://www.facebook.com/win8page");
		assertEquals("http://m.me/win8page", shadow.getNextStartedActivity().getDataString());
		// Without the main client installed, sendFbMessage opens that client's store page; once it
		// is installed, it opens the page through the client's facewebmodal link.
		GameChannel.getInstance().sendFbMessage("win8page");
		assertEquals("https://play.google.com/store/apps/details?id=com.facebook.katana", shadow.getNextStartedActivity().getDataString());
		install("com.facebook.katana", 3002850);
		GameChannel.getInstance().sendFbMessage("win8page");
		assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/win8page", shadow.getNextStartedActivity().getDataString());
	}

	@Test
	public void toast() {
		launch();
		AppActivity.showToastInView("Welcome");
		assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payResultReachesTheGame() {
		launch();
		// updatePayResult alone reports status 0 with a null token and false; of the two results
		// with request code 1001, status 1 reports true with its identifier and status 2 reports
		// false.
		activity.updatePayResult();
		GameChannel.getInstance().onActivityResult(1001, -1, new Intent().putExtra("status", 1).putExtra("identifier", "tok-1"));
		GameChannel.getInstance().onActivityResult(1001, -1, new Intent().putExtra("status", 2).putExtra("identifier", "tok-2"));
		idle();
		assertEquals(asList("null, false, {\"status\":0}", "tok-1, true, {\"status\":1}", "tok-2, false, {\"status\":2}"), Natives.of("payCB"));
	}

	@Test
	public void channelRequestsAnswerTheGame() {
		launch();
		// requestChannel answers at once and also posts the answer to responseChannel with the
		// callback name; an unknown action gives an empty string both ways.
		assertEquals("false", GameChannel.requestChannel("hn", "isFacebookLoggedIn", "onLoggedIn", ""));
		assertEquals("", GameChannel.requestChannel("hn", "callInitAppFlyer", "onInit", "devkey"));
		assertEquals("", GameChannel.requestChannel("hn", "noSuchAction", "onNone", "x"));
		idle();
		// callInitAppFlyer passes its argument on as the key the attribution library logs at init.
		assertEquals(asList("onLoggedIn, false", "onInit, ", "onNone, "), Natives.of("responseChannel"));
		assertTrue(logged("AppsFlyerLib", "init: devkey"));
	}

	/**
	 * A substring match over every log item under tag, so extra text around the app's message does
	 * not matter.
	 */
	static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}
}

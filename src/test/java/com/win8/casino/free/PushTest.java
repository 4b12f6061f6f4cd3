/*
 * Exercises the app's push handling by calling the handlers it gave OneSignal, read out of
 * OneSignal's static init builder by reflection, and by starting the notification extender service
 * with a hand-built payload. Received and opened pushes are checked through the native calls they
 * cause and through the text AppActivity keeps, one id|json line per stored push. The extender
 * tests read back the posted notification to see which language was chosen from per-language title
 * and body maps.
 */
package com.win8.casino.free;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.game.win8.AppActivity;
import com.game.win8.MyNotificationExtender;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** OneSignal ids and the app's push handlers, as OneSignal calls them. */
public class PushTest extends AppTest {
	/** The handler AppApplication gave OneSignal's builder. */
	private static <T> T handler(String name) {
		// Reads the named field of the builder held in OneSignal's static mInitBuilder; the cast
		// to T is unchecked, so a wrong field type fails only at the caller's assignment.
		return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(OneSignal.class, "mInitBuilder"), name);
	}

	private static OSNotification push(String id, String data) throws Exception {
		OSNotification notification = new OSNotification();
		notification.payload = new OSNotificationPayload();
		notification.payload.notificationID = id;
		// Null data leaves additionalData null, which the received handler reports as {} and
		// leaves out of the stored text.
		notification.payload.additionalData = data == null ? null : new JSONObject(data);
		return notification;
	}

	@Test
	public void oneSignalIdsAreNeverNull() {
		launch();
		assertEquals("", AppActivity.getOneSignalUserId());
		assertEquals("", AppActivity.getPushToken());
		AppActivity.setOneSignalExternalUserId("player-7");
		AppActivity.removeOneSignalExternalUserId();
	}

	@Test
	public void receivedPushesAreStoredAndReported() throws Exception {
		OneSignal.NotificationReceivedHandler received = handler("mNotificationReceivedHandler");
		received.notificationReceived(push("n1", "{\"utm_source\":\"push\",\"utm_campaign\":\"tet\"}"));
		received.notificationReceived(push("n2", "{\"k\":1}"));
		received.notificationReceived(push("n3", null));
		// Only n1 carries utm keys; the later pushes leave the values it set in place.
		assertEquals("push", AppActivity.getUtmSource());
		assertEquals("tet", AppActivity.getUtmCampaign());
		assertEquals(asList("n1, {\"utm_source\":\"push\",\"utm_campaign\":\"tet\"}", "n2, {\"k\":1}", "n3, {}"),
				Natives.of("onReceivePushNotification"));
		// n3 had no data, so it is reported to the game but absent here; each stored entry is id,
		// a bar, the JSON and a newline.
		assertEquals("n1|{\"utm_source\":\"push\",\"utm_campaign\":\"tet\"}\nn2|{\"k\":1}\n", AppActivity.oneSignalGetDataPushReceived());
		AppActivity.oneSignalClearDataPushReceived();
		assertEquals("", AppActivity.oneSignalGetDataPushReceived());
	}

	@Test
	public void openedPushStartsTheAppAndIsStored() throws Exception {
		OSNotificationOpenResult opened = new OSNotificationOpenResult();
		// A push whose data has openURL relaunches AppActivity with that URL as an extra.
		opened.notification = push("n4", "{\"openURL\":\"https://win8.example/promo\"}");
		opened.action = new OSNotificationAction();
		opened.action.type = OSNotificationAction.ActionType.Opened;
		OneSignal.NotificationOpenedHandler handler = handler("mNotificationOpenedHandler");
		handler.notificationOpened(opened);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("https://win8.example/promo", started.getStringExtra("openURL"));
		// The stored JSON is JSONObject text, which escapes each slash as a backslash and slash,
		// unlike the input.
		assertEquals("n4|{\"openURL\":\"https:\\/\\/win8.example\\/promo\"}\n", AppActivity.oneSignalGetDataPushOpened());
		AppActivity.oneSignalClearDataPushOpened();
		assertEquals("", AppActivity.oneSignalGetDataPushOpened());
	}

	static int pushes; // OneSignal drops a push whose id it has seen

	/** Starts the extender as OneSignal does and returns the posted notification's title and text. */
	private List<String> show(String title, String body) throws Exception {
		// custom.i carries the push id; the counter gives each call a new one.
		JSONObject payload = new JSONObject().put("title", title).put("alert", body)
				.put("custom", new JSONObject().put("i", "push-" + (++pushes)).toString());
		Intent intent = new Intent("com.onesignal.NotificationExtender").putExtra("json_payload", payload.toString());
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// Notifications already posted are removed from each read, so exactly one new notification
		// must appear.
		List<Notification> before = shadowOf(manager).getAllNotifications();
		Robolectric.buildService(MyNotificationExtender.class, intent).create().startCommand(0, 1);
		List<Notification> posted = new ArrayList<Notification>();
		// Up to 500 passes, about five seconds, for the extender to post.
		for (int i = 0; i < 500 && posted.isEmpty(); i++) {
			Thread.sleep(10);
			idle();
			posted = shadowOf(manager).getAllNotifications(); // in id order, not posting order
			posted.removeAll(before);
		}
		assertEquals(1, posted.size());
		return asList(String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)),
				String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	@Test
	public void pushIsShownInTheUsersLanguage() throws Exception {
		AppActivity.setCurrentLanguage("vi");
		// Title and alert are JSON maps keyed by language code; with the app language vi, the vi
		// entries are chosen.
		assertEquals(asList("Chào", "Nạp 100"), show("{\"en\":\"Hello\",\"vi\":\"Chào\"}", "{\"en\":\"Top up 100\",\"vi\":\"Nạp 100\"}"));
	}

	@Test
	public void pushLanguageFallsBackToDeviceThenEnglish() throws Exception {
		Locale device = Locale.getDefault();
		try {
			Locale.setDefault(new Locale("th"));
			AppActivity.setCurrentLanguage("fr");
			// fr is in neither map, so the device locale th gives the title, and the body, which
			// lacks th, falls back to en; plain strings, not JSON, are shown unchanged.
			assertEquals(asList("Sawasdee", "Hello"), show("{\"en\":\"Hi\",\"th\":\"Sawasdee\"}", "{\"en\":\"Hello\"}"));
			assertEquals(asList("Plain title", "Plain body"), show("Plain title", "Plain body"));
			assertEquals("Hello", show(null, "{\"en\":\"Hello\"}").get(1)); // no title
		} finally {
			Locale.setDefault(device);
		}
	}
}

/*
 * Launches AppActivity through its full setup and checks what startup leaves behind: landscape
 * orientation, the keep-screen-on window flag, GameChannel holding the activity, a repeating
 * wake-up alarm and a registered connectivity receiver. It then drives the activity through pause,
 * stop and destroy and checks that the receiver is gone. The test runs on AppTestRunner but does
 * not extend AppTest, so none of AppTest's per-test resets apply here.
 */
package com.win8.casino.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.game.win8.AppActivity;
import com.hn.market.export.GameChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

/** The app starts and stops through its real classes. */
@RunWith(AppTestRunner.class)
public class AppStartTest {
	@Test
	public void startsAndStops() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity activity = controller.get();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(activity, GameChannel.activity);
		// The alarm manager's shadow yields the next scheduled alarm; if nothing was scheduled
		// this is null and the next line fails with a NullPointerException rather than an
		// assertion message.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertNotNull(connectivityReceiver());

		controller.pause().stop().destroy();
		// Destroying the activity must unregister the receiver, so the scan below finds nothing.
		assertEquals(null, connectivityReceiver());
	}

	/**
	 * Scans every receiver registered on the application's shadow and returns the first whose
	 * filter lists the connectivity-change action, or null when none does.
	 */
	static BroadcastReceiver connectivityReceiver() {
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.getIntentFilter().hasAction("android.net.conn.CONNECTIVITY_CHANGE")) {
				return wrapper.getBroadcastReceiver();
			}
		}
		return null;
	}
}

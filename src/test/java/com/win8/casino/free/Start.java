package com.win8.casino.free;

import android.content.Intent;
import android.net.Uri;

import com.game.win8.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric (README): AppApplication and AppActivity from the manifest,
 * with -Ddeeplink=URI as the launch intent's data, through create, start, resume, pause, stop and
 * destroy. Prints the app's log and each call that reaches the game's native side.
 */
@RunWith(AppTestRunner.class)
public class Start {
	@Test
	public void start() {
		// Prints what was logged before streaming began, then streams the rest live.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item);
		}
		ShadowLog.stream = System.out;
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class);
		String deepLink = System.getProperty("deeplink", "");
		if (!deepLink.isEmpty()) {
			launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(deepLink));
		}
		// setup() runs create, start, post-create, resume and visible before the teardown.
		Robolectric.buildActivity(AppActivity.class, launch).setup().pause().stop().destroy();
		System.out.println("native calls: " + Natives.calls);
	}
}

package com.win8.casino.free;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.game.win8.AppActivity;
import com.ixrino.ConnectivityMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** A fresh app for each test: natives cleared, the activity launched on demand and destroyed after. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
	protected Application app;
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;

	@Before
	public void fresh() {
		app = RuntimeEnvironment.getApplication();
		// Granted at install, as a device grants a manifest's normal permissions.
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK);
		// Google Play services are not on this host: their advertising-id service does not bind.
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		// Natives and FacebookGraph keep static state, so each test starts with no recorded calls,
		// no user, no deferred link and no failure.
		Natives.calls.clear();
		FacebookGraph.user = null;
		FacebookGraph.deferredLink = null;
		FacebookGraph.failure = null;
		// One process holds one Application; each test here has a new one.
		ReflectionHelpers.setStaticField(ConnectivityMonitor.class, "instance", null);
	}

	@After
	public void destroy() {
		// Null when the test never launched. A launched activity is torn down so its registrations
		// do not carry into the next test.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	protected AppActivity launch(Intent intent) {
		controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
		activity = controller.get();
		// Runs what the launch posted to the main looper, so the test sees its effects.
		idle();
		return activity;
	}

	protected AppActivity launch() {
		return launch(new Intent(app, AppActivity.class));
	}

	protected static void idle() {
		// Runs the tasks due now on the main looper. Delayed posts stay queued until the clock
		// reaches them.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

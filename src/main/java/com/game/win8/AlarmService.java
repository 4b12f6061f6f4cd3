/*
 * Builds and posts one notification each time the service is started, then stops itself; it cannot
 * be bound and does no other work. Tapping the notification opens AppActivity on top of its parent
 * stack, and the notification clears itself once tapped.
 */
package com.game.win8;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.hn.HNMarket.R;

import java.util.Random;

public class AlarmService extends Service {
	private NotificationManager mManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is used only through start
		// requests.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		String[] contents = {
				"",
				""
		};
		Random random = new Random();
		// nextInt(length) gives an index from 0 to length-1, so with the two entries here it is 0
		// or 1.
		int index = random.nextInt(contents.length);
		builder.setSmallIcon(com.win8.casino.free.R.drawable.icon)
				.setContentTitle(getText(R.string.app_name))
				.setContentText(contents[index])
				.setAutoCancel(true);
		// The test is strictly greater than Lollipop, so API 21 itself gets no accent color; only
		// API 22 and up do.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(Color.parseColor("#5f7d88"));
		}
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(soundUri);
		Intent resultIntent = new Intent(AlarmService.this, AppActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(AlarmService.this);
		stackBuilder.addParentStack(AppActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = builder.build();
		// The fixed id 0 means each new notification replaces the previous one instead of stacking
		// beside it.
		manager.notify(0, notification);
		// The service stops only if startId is the latest start request, so a newer pending start
		// keeps it alive. START_NOT_STICKY keeps the system from restarting it after it is killed.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

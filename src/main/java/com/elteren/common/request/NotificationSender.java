package com.elteren.common.request;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.elteren.common.remotemanagement.PairCallback;

import java.util.Random;

/**
 * Helper class for sending notifications
 */
public class NotificationSender implements PairCallback {

	private final transient Context context;
	private final transient Random random;
	private static final String CHANNEL_ID = "sdk_notifications";

	public NotificationSender(Context context) {

		this.context = context;
		random = new Random();
	}

	/*
	 * (non-Javadoc)
	 * @see com.elteren.common.remotemanagement.PairCallback#onPairReceived(java.lang.String, java.lang.String)
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onPairReceived(String title, String message) {

		// Notification.Builder.build() exists from API level 16, and @TargetApi does not check the
		// device's level at run time. The small icon is the one McbpHceService uses (0x7f020008).
		Notification.Builder builder = new Notification.Builder(context)
		.setSmallIcon(2130837512)
		.setContentTitle(title)
		.setContentText(message);

		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		// From Android 8 a notification is shown only on a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					"Notifications", NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(CHANNEL_ID);
		}

		// A fresh random ID per call, so a new message normally posts alongside earlier ones
		// instead of replacing them.
		int notificationId = random.nextInt(); // For unique notification IDs.
		notificationManager.notify(notificationId, builder.build());
	}
}

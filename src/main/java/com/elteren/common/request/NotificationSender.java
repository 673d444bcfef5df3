package com.elteren.common.request;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.elteren.common.remotemanagement.PairCallback;

import java.util.Random;

/**
 * Helper class for sending notifications
 */
public class NotificationSender implements PairCallback {

	private final transient Context context;
	private final transient Random random;

	public NotificationSender(Context context) {

		this.context = context;
		random = new Random();
	}

	/*
	 * (non-Javadoc)
	 * @see com.elteren.common.remotemanagement.PairCallback#onPairReceived(java.lang.String, java.lang.String)
	 */
	@TargetApi(16)
	@Override
	public void onPairReceived(String title, String message) {

		// Only a title and text are set on the notification. Notification.Builder.build() exists
		// from API level 16, and @TargetApi does not check the device's level at run time.
		Notification.Builder builder = new Notification.Builder(context)
		.setContentTitle(title)
		.setContentText(message);

		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);

		// A fresh random ID per call, so a new message normally posts alongside earlier ones
		// instead of replacing them.
		int notificationId = random.nextInt(); // For unique notification IDs.
		notificationManager.notify(notificationId, builder.build());
	}
}

/*
 * Turns a RemoteMessage into a system notification and later carries out its click behaviour.
 * showNotification builds a NotificationCompat notification whose tap fires the PendingIntent from
 * NotificationClickHelper. It picks big-picture or big-text style depending on whether a large
 * image was loaded. performClick opens the first main-action URI that some app can handle, or the
 * app's launch activity when none can. Both methods take the context from AppContext, which the
 * constructor initialises.
 */
package com.nornera.android.engagement.private_;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.DeviceInfo;
import com.nornera.android.core.util.IntentUtils;

public class NotificationPresenter {

	private final NotificationClickHelper intentFactory;

	public NotificationPresenter(Context context, NotificationClickHelper helper) {
		AppContext.init(context);
		this.intentFactory = helper;
	}

	protected void showNotification(RemoteMessage message, NotificationIcons notificationIcons, int smallIcon, int notificationId) {

		PendingIntent clickPendingIntent = intentFactory.createClickPendingIntent(message);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AppContext.get());
		// Auto-cancel removes the notification once it is tapped, so it does not linger after its
		// click intent fires.
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setContentIntent(clickPendingIntent);
		notificationBuilder.setContentTitle(message.getContent().getTitle());
		notificationBuilder.setContentText(message.getContent().getMessage());
		notificationBuilder.setSmallIcon(smallIcon);
		// The icon, when present, becomes the collapsed large icon; the large image alone decides
		// the expanded style below.
		if(notificationIcons.getIcon() != null) {
			notificationBuilder.setLargeIcon(notificationIcons.getIcon());
		}
		if (notificationIcons.getLargeIcon() != null) {
			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(notificationBuilder);
			bigPictureStyle.bigPicture(notificationIcons.getLargeIcon());
			bigPictureStyle.setSummaryText(message.getContent().getMessage());
			bigPictureStyle.setBigContentTitle(message.getContent().getTitle());
		} else {
			NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
			bigStyle.bigText(message.getContent().getMessage());
		}
		Notification notification = notificationBuilder.build();

		// Sound and vibration defaults are added after build, on top of whatever the builder set.
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		final NotificationManager notificationManager = (NotificationManager) AppContext.get().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Every notification uses the same tag, so the id alone decides replacement. An id of 0 is
		// swapped for one fixed id: two messages shown with id 0 replace each other, while ids 5
		// and 6 both stay.
		notificationManager.notify("com.nornera.android.engagement.NotificationTag",
				notificationId == 0 ? 88332244 : notificationId, notification);
	}

	/**
	 * Returns true only when an action URI was opened; false means the launch activity was started
	 * instead.
	 */
	protected boolean performClick(RemoteMessage message) {
		Logger.logInfo("Performing click action");
		boolean actionIntentMatched = false;
		// URIs are tried in list order and the first one DeviceInfo reports as handleable wins.
		// For example, with [a, b] and only b handleable, a is logged and skipped and b is opened.
		for (String actionUri : message.getActions().getMainAction()) {
			if (DeviceInfo.canHandleUri(AppContext.get(), actionUri)) {
				Intent actionIntent = IntentUtils.createViewIntent(AppContext.get(), actionUri);
				AppContext.get().startActivity(actionIntent);
				actionIntentMatched = true;
				break;
			} else {
				Logger.logInfo("No response found to handle the uri: " + actionUri);
			}
		}

		if (actionIntentMatched == false) {
			// An empty action list and a list with no handleable URI both end here; they differ
			// only in the log line.
			if (!message.getActions().getMainAction().isEmpty()) {
				Logger.logInfo("No response to handle any of the actions: " + message.getActions() +
						". Launching application main Activity");
			} else {
				Logger.logInfo("Launching application main Activity");
			}
			Intent mainActivityIntent = IntentUtils.createLaunchIntent(AppContext.get());
			AppContext.get().startActivity(mainActivityIntent);
		}

		return actionIntentMatched;
	}

}

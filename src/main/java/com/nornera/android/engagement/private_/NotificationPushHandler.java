/*
 * Implements PushHandler by combining the presenter, image loader, push controller, API client and
 * analytics tracker built in EngagementComponentImpl. showNotification loads the message's images
 * asynchronously, then shows the notification and passes the callback on to the controller's
 * unregisterPush. handleOpen records the click, sends the engaged URLs and performs the click
 * action. Instances come only from the Builder, which checks every collaborator.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.DataCallback;
import com.nornera.android.core.data.CoreException;
import com.nornera.android.core.data.WrappedException;
import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ValidationUtils;

/**
 * For internal use only
 */
public class NotificationPushHandler implements PushHandler {

	/**
	 * The tag is built from the PushHandler interface, not from this class.
	 */
	private static final String logTag = LogTags.buildTagForClass(PushHandler.class);

	private final NotificationPresenter presenter;
	private final NotificationImageLoader resourcesLoader;
	private final PushController controller;
	private final ErrorReportSink errorNotifier;
	private final EngagementApi requests;
	private final EngageEventSink analytics;

	private NotificationPushHandler(Builder builder) {
		presenter = builder.presenter;
		resourcesLoader = builder.resourcesLoader;
		controller = builder.controller;
		errorNotifier = builder.errorNotifier;
		requests = builder.requests;
		analytics = builder.analytics;
	}

	@Override
	public void showNotification(final RemoteMessage message, final int smallIcon, final int notificationId, final DataCallback<Void> callback) {
		resourcesLoader.loadImages(message.getContent(), new NotificationImageLoader.ImageLoadCallback() {
			@Override
			public void onLoaded(NotificationIcons icons) {
				// The notification is shown before unregisterPush runs. The caller's callback goes
				// to the controller, so any result after this point is reported from there.
				presenter.showNotification(message, icons, smallIcon, notificationId);
				controller.unregisterPush(message, callback);
			}

			@Override
			public void onError(CoreException exception) {
				Logger.logError("Failed to load Push resources", exception);
				// Every load error is logged and passed to the callback, but only a
				// WrappedException also goes to the error sink.
				if (exception instanceof WrappedException) {
					errorNotifier.notifyError(logTag, exception, EngageModules.mainModule);
				}
				// Callbacks may be null, as when the receiver opens a click, so each call on them
				// is guarded.
				if (callback != null) {
					callback.onError(exception);
				}
			}
		});
	}

	@Override
	public boolean handleOpen(RemoteMessage message, final DataCallback<Void> callback) {
		// The click is tracked synchronously, before the engaged-URL request starts.
		analytics.trackClicked(message);
		// This request's outcome reaches only the callback; it never changes the value handleOpen
		// returns.
		requests.sendEngagedUrls(message.getTrackers().getEngagedUrls(), new DataCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				Logger.logInfo("Push engagement registered successfully");
				if (callback != null) {
					callback.onSuccess(result);
				}
			}

			@Override
			public void onError(CoreException exception) {
				Logger.logError("Failed to register push engagement", exception);
				if (callback != null) {
					callback.onError(exception);
				}
			}
		});
		// Runs right after the request is started, without waiting for it; the result is whether a
		// main-action URI was opened.
		return presenter.performClick(message);
	}

	public static class Builder {

		private NotificationPresenter presenter;
		private NotificationImageLoader resourcesLoader;
		private PushController controller;
		private ErrorReportSink errorNotifier;
		private EngagementApi requests;
		private EngageEventSink analytics;

		public Builder withPresenter(NotificationPresenter presenter) {
			this.presenter = presenter;
			return this;
		}

		public Builder withResourcesLoader(NotificationImageLoader resourcesLoader) {
			this.resourcesLoader = resourcesLoader;
			return this;
		}

		public Builder withController(PushController pushController) {
			this.controller = pushController;
			return this;
		}

		public Builder withErrorNotifier(ErrorReportSink errorNotifier) {
			this.errorNotifier = errorNotifier;
			return this;
		}

		public Builder withRequests(EngagementApi requests) {
			this.requests = requests;
			return this;
		}

		public Builder withAnalytics(EngageEventSink analytics) {
			this.analytics = analytics;
			return this;
		}

		/**
		 * Every collaborator passes ValidationUtils.checkNotNull before construction, and the
		 * methods above use each field without checking it again.
		 */
		public NotificationPushHandler build() {
			ValidationUtils.checkNotNull(presenter, "Notification Presenter");
			ValidationUtils.checkNotNull(resourcesLoader, "Notification Resources Loader");
			ValidationUtils.checkNotNull(controller, "Push Controller");
			ValidationUtils.checkNotNull(errorNotifier, "Error notifier");
			ValidationUtils.checkNotNull(requests, "Request Api");
			ValidationUtils.checkNotNull(analytics, "Analytics Manager");
			return new NotificationPushHandler(this);
		}

	}

}

/*
 * Downloads a push notification's icon and, when present, its large image, collecting them into
 * NotificationIcons. A countdown set to the number of downloads fires once all of them succeed,
 * reports the elapsed time as a resource request event and passes the built icons to the callback.
 * The first failure cancels every started download and reports the error once. After a failure the
 * countdown never reaches zero, so no success callback or timing event follows.
 */
package com.nornera.android.engagement.private_;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.nornera.android.core.data.DataCallback;
import com.nornera.android.core.data.CoreException;
import com.nornera.android.core.data.TaskCanceller;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.CountDownCallback;
import com.nornera.android.core.util.ValidationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NotificationImageLoader {
  private static final String logTag = LogTags.buildTagForClass(NotificationImageLoader.class);

  private EngagementApi imageLoader;
  private EngageEventSink eventListener;

  public NotificationImageLoader(EngagementApi imageLoader,
                                 EngageEventSink engageEventSink) {
    this.imageLoader = imageLoader;
    this.eventListener = engageEventSink;
  }

  public void loadImages(final RemoteMessage.Content content,
                         final ImageLoadCallback callback) {

    // elapsedRealtime is monotonic, so the measured duration is unaffected by wall-clock changes.
    final long startTime = SystemClock.elapsedRealtime();

    final NotificationIcons.NotificationIconsBuilder iconsBuilder = new NotificationIcons.NotificationIconsBuilder();
    final AtomicBoolean failed = new AtomicBoolean(false);

    final CountDownCallback countDown = new CountDownCallback() {
      @Override
      protected void onFinished() {
        long duration = SystemClock.elapsedRealtime() - startTime;
        eventListener.trackResourceRequest(duration);

        if (callback != null) {
          callback.onLoaded(iconsBuilder.build());
        }
      }
    };

    // Cancellers are collected so that a failure can stop the other download; null entries are
    // skipped when cancelling.
    final List<TaskCanceller> tasks = new ArrayList<TaskCanceller>();

    // Example: with an empty image URL the count is 1 and only the icon download runs; otherwise
    // it is 2, one per download.
    countDown.setCount((ValidationUtils.isEmpty(content.getImageUrl()) ? 1 : 2));

    tasks.add(imageLoader.downloadIcon(content.getIconUrl(),
        new DataCallback<Bitmap>() {

          @Override
          public void onSuccess(Bitmap object) {
            iconsBuilder.setIcon(object);
            countDown.countDown();
          }

          @Override
          public void onError(CoreException ex) {
            // A failure does not count down; it goes to notifyFailure, which acts only once across
            // both downloads.
            notifyFailure(callback, ex, failed, tasks);
          }

        }));

    if (!ValidationUtils.isEmpty(content.getImageUrl())) {
      tasks.add(imageLoader.downloadIcon(content.getImageUrl(),
          new DataCallback<Bitmap>() {

            @Override
            public void onSuccess(Bitmap object) {
              iconsBuilder.setLargeIcon(object);
              countDown.countDown();
            }

            @Override
            public void onError(CoreException ex) {
              notifyFailure(callback, ex, failed, tasks);
            }

          }));
    }

  }

  private void notifyFailure(ImageLoadCallback callback,
                             CoreException ex,
                             AtomicBoolean failed,
                             List<TaskCanceller> tasks) {
    // compareAndSet lets only the first failing download cancel the tasks and call onError, even
    // if both downloads fail on different threads.
    if (failed.compareAndSet(false, true)) {
      // On first failure: cancel all tasks and notify callback

      for (TaskCanceller task : tasks) {
        if (task != null) {
          task.cancel();
        }
      }

      if (callback != null) {
        callback.onError(ex);
      }

    }

  }

  public interface ImageLoadCallback {
    void onLoaded(NotificationIcons notificationIcons);

    void onError(CoreException e);

  }

}

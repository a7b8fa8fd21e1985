package com.nornera.android.engagement.private_;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicInteger;

import com.nornera.android.core.AppContext;

/**
 * A helper class to handle notification click actions. The click intent is sent as a broadcast
 * to the client receiver class.
 */
public class NotificationClickHelper
{
  private final Class<? extends BroadcastReceiver> receiverClass;

  private static final AtomicInteger requestCodes = new AtomicInteger((int) System.currentTimeMillis());

  public NotificationClickHelper(Class<? extends BroadcastReceiver> clientReceiver)
  {
    receiverClass = clientReceiver;
  }

  /**
   * Creates a {@link PendingIntent} for a push message associated with it, using the client's class
   * receiver set as {@link #receiverClass} as the intent target.
   *
   * @param pushMessage the push message used to create the intent
   * @return the click {@link PendingIntent}
   */
  public PendingIntent createClickPendingIntent(RemoteMessage pushMessage)
  {
    Intent clickIntent = new Intent(AppContext.get(), receiverClass);
    clickIntent.setAction("com.android.nornera.ads.notification_click");
    clickIntent.putExtra("com.android.nornera.ads.notification_click_extra", pushMessage);
    // A distinct request code per click intent keeps each notification's pending intent and message
    // separate from the others.
    return PendingIntent.getBroadcast(
      AppContext.get(),
      requestCodes.getAndIncrement(),
      clickIntent,
      PendingIntent.FLAG_CANCEL_CURRENT);
  }

  /**
   * @param clickIntent an intent
   * @return the push message, if one is present in the intent, otherwise null
   */
  public static RemoteMessage extractPushMessage(Intent clickIntent)
  {
    // Returns null when the extra is absent, so callers must handle a non-click intent.
    if (clickIntent.hasExtra("com.android.nornera.ads.notification_click_extra"))
    {
      return (RemoteMessage) clickIntent.getSerializableExtra("com.android.nornera.ads.notification_click_extra");
    }
    return null;
  }
}

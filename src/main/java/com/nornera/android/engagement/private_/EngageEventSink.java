/*
 * Declares the engagement events callers can report (device registration, scheduler triggers,
 * resource load times and push notification states), plus start, on top of request-metric
 * callbacks.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.RequestMetricsListener;

public interface EngageEventSink extends RequestMetricsListener {

  void start();

  void trackDeviceRegistered(String pushProvider);

  void trackSchedulerTriggered(String actionTriggered,
                               long triggeringHour);

  void trackResourceRequest(long duration);

  void trackReceived(RemoteMessage message);

  void trackPresented(RemoteMessage message);

  void trackClicked(RemoteMessage message);

}

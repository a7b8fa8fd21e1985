package com.nornera.android.engagement.private_;

import java.util.Map;

/**
 * <p>Simple interface for handling tracking operations</p>
 */
public interface EventTracker
{
  /**
   * Send an event
   * @param eventName The event name
   * @param customProperties Custom properties in the form <key, value>
   */
  void trackEvent(String eventName, Map<String, String> customProperties);

  /**
   * Re-arms the background task that enables event flushing. Any earlier task is cancelled first.
   */
  void scheduleFlush();
}

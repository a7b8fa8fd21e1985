package com.nornera.android.core.data;

public interface Schedulable
{

  /**
   * Stops the scheduled work.
   */
  void stop();

  /**
   * Starts or schedules the work.
   */
  void start();
}

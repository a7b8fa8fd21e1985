package com.nornera.android.core.data;

/**
 * Called after each periodic reload attempt.
 */
public interface ReloadListener
{
  /**
   * Called after a successful reload.
   */
  void onComplete();

  /**
   * Called when a reload or its scheduling fails.
   */
  void onError(Throwable throwable);
}

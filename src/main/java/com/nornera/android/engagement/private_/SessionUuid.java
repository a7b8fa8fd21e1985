/*
 * Loading the class fixes one random UUID string and switches BackoffTask into low-power mode.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.util.BackoffTask;

import java.util.UUID;

public final class SessionUuid {

  public static final String uuid = UUID.randomUUID().toString();

  static {
    BackoffTask.setLowPowerMode(true);
  }

}

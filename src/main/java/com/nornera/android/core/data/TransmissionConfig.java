package com.nornera.android.core.data;

import java.util.concurrent.TimeUnit;

/**
 * Upload settings from the server; defaults hold until JSON overrides them.
 */
public class TransmissionConfig extends JsonModel
{

  /**
   * Seven days in milliseconds, 604800000.
   */
  public static final long DEFAULT_UPLOAD_INTERVAL = TimeUnit.DAYS.toMillis(7);

  /*
   * The time from an upload to the next one
   */
  @JsonField(key = "inter_upload")
  long interUploadInterval;

  /*
   * Flag indicating if the installed packages should be uploaded or not
   */
  @JsonField(key = "inst_pkgs_enabled")
  boolean instPkgsEnabled;

  public TransmissionConfig()
  {
    resetDefaults();
  }

  public long getInterUploadInterval()
  {
    return interUploadInterval;
  }

  public boolean isInstPkgsEnabled()
  {
    return instPkgsEnabled;
  }

  public void resetDefaults()
  {
    interUploadInterval = DEFAULT_UPLOAD_INTERVAL;
    instPkgsEnabled = false;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || TransmissionConfig.class != o.getClass()) return false;

    TransmissionConfig that = (TransmissionConfig) o;

    if (interUploadInterval != that.interUploadInterval) return false;
    return instPkgsEnabled == that.instPkgsEnabled;

  }

  @Override
  public int hashCode()
  {
    // Mixes the 64-bit interval the same way Long.hashCode does, before adding the flag.
    int result = (int) (interUploadInterval ^ (interUploadInterval >>> 32));
    result = 31 * result + (instPkgsEnabled ? 1 : 0);
    return result;
  }
}

package com.nornera.android.core.data;

/**
 * Server-driven data controller limits; the JSON keys map only the annotated fields, while the
 * service, database and controller id are set in code.
 */
public class DataControllerConfig extends JsonModel
{

  // Transfer limit on WWAN networks
  @JsonField(key = "max_transf_3g")
  private int limitWwanSize;
  // Interval between tentative transmissions, in milliseconds
  @JsonField(key = "tt_interval")
  private long tentativeTransmissionsInterval;
  // Amount of space in bytes that we need as minimum to be available on the device
  @JsonField(key = "min_space_req")
  private long minFreeSpace;
  // Maximum memory size
  @JsonField(key = "max_mem_size")
  private int maxMemorySize;
  // Max size of a file
  @JsonField(key = "max_file_size")
  private long maxFileSize; // in bytes
  // Max number of rows we can save on the database
  @JsonField(key = "max_db_rows")
  private int maxDbRows;
  // Enabled or disabled flag
  @JsonField(key = "enabled")
  public boolean enabled;
  // Server timestamp
  @JsonField(key = "server_ts")
  private long serverTimestamp;
  // Request signing enabled flag
  @JsonField(key = "se")
  private boolean requestSigningEnabled;

  // Request options
  private RequestOptions service;
  private String databaseName;
  private int databaseVersion;
  private String dataControllerId;

  public DataControllerConfig()
  {
    // Defaults apply before any JSON is parsed, so keys missing from the server payload keep these
    // values.
    resetDefaults();
  }

  public void resetDefaults()
  {
    // The unit is not shown here; the value equals 30 times 1024.
    this.limitWwanSize = 30720;
    this.tentativeTransmissionsInterval = 86400000; // 1 Day
    this.minFreeSpace = 10485760; // 10 MB
    this.maxMemorySize = 10;
    this.maxFileSize = 1048576; // 1 MB
    this.maxDbRows = 500;
    this.enabled = true;
    // 0 marks that no server timestamp has been received.
    this.serverTimestamp = 0;
    this.requestSigningEnabled = false;
  }

  public int getLimitWwanSize()
  {
    return limitWwanSize;
  }

  public long getTentativeTransmissionsInterval()
  {
    return tentativeTransmissionsInterval;
  }

  public long getMaxFileSize()
  {
    return maxFileSize;
  }

  public int getMaxDbRows()
  {
    return maxDbRows;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public RequestOptions getService()
  {
    return service;
  }

  public long getServerTimestamp()
  {
    return serverTimestamp;
  }

  public String getDatabaseName()
  {
    return databaseName;
  }

  public int getDatabaseVersion()
  {
    return databaseVersion;
  }

  public String getDataControllerId()
  {
    return dataControllerId;
  }

  public boolean isRequestSigningEnabled()
  {
    return requestSigningEnabled;
  }

  public void setDataControllerId(String dataControllerId)
  {
    this.dataControllerId = dataControllerId;
  }

  public void setService(RequestOptions requestOptions)
  {
    this.service = requestOptions;
  }

  public void setDatabaseName(String databaseName)
  {
    this.databaseName = databaseName;
  }

  public void setDatabaseVersion(int databaseVersion)
  {
    this.databaseVersion = databaseVersion;
  }

  /**
   * Compares every field, including the ones set in code; keep this in sync with hashCode when
   * adding fields.
   */
  @Override public boolean equals(Object o)
  {
    if (this == o) { return true; }
    // Matching on the exact class means subclasses are never equal to this class.
    if (o == null || DataControllerConfig.class != o.getClass()) { return false; }

    DataControllerConfig that = (DataControllerConfig) o;

    if (limitWwanSize != that.limitWwanSize) { return false; }
    if (tentativeTransmissionsInterval != that.tentativeTransmissionsInterval) { return false; }
    if (minFreeSpace != that.minFreeSpace) { return false; }
    if (maxMemorySize != that.maxMemorySize) { return false; }
    if (maxFileSize != that.maxFileSize) { return false; }
    if (maxDbRows != that.maxDbRows) { return false; }
    if (enabled != that.enabled) { return false; }
    if (databaseVersion != that.databaseVersion) { return false; }
    if (service != null ? !service.equals(that.service) : that.service != null) { return false; }
    if (databaseName != null ? !databaseName.equals(that.databaseName) : that.databaseName != null)
    {
      return false;
    }
    if (serverTimestamp != that.serverTimestamp) { return false; }
    if (requestSigningEnabled != that.requestSigningEnabled) { return false; }
    return dataControllerId != null ?
        dataControllerId.equals(that.dataControllerId) :
        that.dataControllerId == null;
  }

  @Override public int hashCode()
  {
    int result = limitWwanSize;
    // Folds the 64-bit value into 32 bits by XOR of its high and low halves, the same way
    // Long.hashCode does.
    result = 31 * result + (int) (tentativeTransmissionsInterval ^ (tentativeTransmissionsInterval
        >>> 32));
    result = 31 * result + (int) (minFreeSpace ^ (minFreeSpace >>> 32));
    result = 31 * result + maxMemorySize;
    result = 31 * result + (int) (maxFileSize ^ (maxFileSize >>> 32));
    result = 31 * result + maxDbRows;
    result = 31 * result + (enabled ? 1 : 0);
    result = 31 * result + (int) (serverTimestamp ^ (serverTimestamp >>> 32));
    result = 31 * result + (service != null ? service.hashCode() : 0);
    result = 31 * result + (databaseName != null ? databaseName.hashCode() : 0);
    result = 31 * result + databaseVersion;
    result = 31 * result + (dataControllerId != null ? dataControllerId.hashCode() : 0);
    result = 31 * result + (requestSigningEnabled ? 1 : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "DataControllerConfig{"
        + "mLimitWWANSize="
        + limitWwanSize
        + ", mTentativeTransmissionsInterval="
        + tentativeTransmissionsInterval
        + ", mMinimumFreeSpaceRequired="
        + minFreeSpace
        + ", mMaxMemorySize="
        + maxMemorySize
        + ", mMaxFileSize="
        + maxFileSize
        + ", mMaxDatabaseRows="
        + maxDbRows
        + ", mEnabled="
        + enabled
        + ", mServerTimestamp="
        + serverTimestamp
        + ", mService="
        + service
        + ", mDatabaseName='"
        + databaseName
        + '\''
        + ", mDatabaseVersion="
        + databaseVersion
        + ", mDataControllerId='"
        + dataControllerId
        + '\''
        + ", requestSigningEnabled='"
        + requestSigningEnabled
        + '\''
        + '}';
  }
}

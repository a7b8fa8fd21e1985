/*
 * Stores events in a SQLite table named events, one row per value map, with the map serialized
 * into a blob next to its event id and timestamp. All database access goes through
 * DatabaseManager, which acquires the helper and then releases it. open trims the oldest rows when
 * the row count or file size is over its limits, getEntries reads every row grouped by event id
 * and records when it did so, and close then deletes rows older than that time. insert returns a
 * small code saying whether the row was stored and whether the limits are now reached. The store
 * is also the DatabaseCallback that creates or rebuilds the table.
 */
package com.nornera.android.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import com.nornera.android.core.log.LogTags;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

/**
 * Storage for events
 */
public class EventStore implements StorageBackend, DatabaseCallback

{
  static
  {
    LogTags.buildTagForClass(EventStore.class);
  }

  /**
   * Starts at Long.MIN_VALUE, so a close() before any getEntries() deletes no rows.
   */
  long lastCleanupTime;
  /**
   * Supplies the time that getEntries records as the cutoff for close.
   */
  private TimeProvider timeSource;
  /**
   * Row limit: insert reports reaching it, and open trims when the count is above it.
   */
  private int maxEventCount;
  /**
   * Size limit in the units of DatabaseHelper.getDatabaseSize, used the same way as the row limit.
   */
  private long maxDatabaseSize;
  private ResultCallback callback;
  public DatabaseManager dbManager;

  /**
   * Instantiates an event store
   *
   * @param dbManager the database helper instance to be used
   * @param maxEvents maximum events to be stored (storing more will trigger cleanup events)
   * @param maxSize   maximum storage size to be used (storing more will trigger cleanup events)
   */
  public EventStore(DatabaseManager dbManager, int maxEvents, long maxSize, TimeProvider timeSource)
  {
    this(dbManager, maxEvents, maxSize, timeSource, null);
  }

  /**
   * Instantiates an event store
   *
   * @param dbManager      the database helper instance to be used
   * @param maxEvents      maximum events to be stored (storing more will trigger cleanup events)
   * @param maxSize        maximum storage size to be used (storing more will trigger cleanup events)
   * @param timeSource     the time source to be used on timestamps
   * @param resultCallback callback for result of open
   */
  public EventStore(DatabaseManager dbManager, int maxEvents, long maxSize, TimeProvider timeSource, ResultCallback resultCallback)
  {
    this.dbManager = dbManager;
    // Registers this store so the helper's create, upgrade and downgrade calls reach the table
    // handlers below.
    this.dbManager.addListener(this);
    this.maxEventCount = maxEvents;
    this.maxDatabaseSize = maxSize;
    this.callback = resultCallback;
    this.lastCleanupTime = Long.MIN_VALUE;
    this.timeSource = timeSource;
  }

  /**
   * Deletes rows whose timestamp is earlier than lastCleanupTime, the moment of the last
   * successful getEntries read.
   */
  private void deleteOldEvents()
  {
    DatabaseHelper database = dbManager.getDatabase();
    if (database != null)
    {
      database.execSql(buildDeleteQuery(lastCleanupTime));
    }
    dbManager.releaseDatabase();
  }

  /**
   * Returns -1 when no helper is available or counting throws; since -1 is below any non-negative
   * limit, insert then treats the row limit as not reached.
   */
  private long countEvents()
  {
    try
    {
      DatabaseHelper database = dbManager.getDatabase();
      if (database == null)
      {
        return -1;
      }
      long count = database.countEntries("events");
      dbManager.releaseDatabase();
      return count;
    }
    catch (Throwable e)
    {
      dbManager.reportError(e);
    }
    return -1;
  }

  /**
   * Returns null when no helper is available; the caller must close the cursor.
   */
  private Cursor queryEvents()
  {
    DatabaseHelper database = dbManager.getDatabase();
    if (database == null)
    {
      return null;
    }
    Cursor cursor = database.query("events");
    dbManager.releaseDatabase();
    return cursor;
  }

  // 1: stored within limits, 2: stored but limits reached, 3: not stored
  @Override
  public synchronized int insert(int key, Map<String, Serializable> value)
  {
    StorageEntry entry = new StorageEntry();
    // Rows are stamped with wall-clock milliseconds taken at insert time.
    entry.add(System.currentTimeMillis(), value);
    if (!insertAll(key, entry))
    {
      return 3;
    }

    // Limits are checked after the insert, so 2 means the new row is stored but count or size has
    // reached a limit; e.g. maxEvents 100 with 100 rows after the insert gives 2.
    if (countEvents() < maxEventCount && getDatabaseSize() < maxDatabaseSize)
    {
      return 1;
    }

    return 2;
  }

  @Override
  public synchronized void close()
  {
    // Failures go to the manager's error handler instead of being thrown.
    try
    {
      deleteOldEvents();
    }
    catch (Throwable e)
    {
      dbManager.reportError(e);
    }
  }

  @Override
  public synchronized SparseArray<StorageEntry> getEntries()
  {
    SparseArray<StorageEntry> result = null;
    Cursor cursor = null;

    try
    {

      // Any failure turns the result into null, while a missing cursor leaves an empty array.
      result = new SparseArray<>();
      cursor = queryEvents();
      if (cursor != null)
      {
        int idColumn = cursor.getColumnIndex("event_id");
        int timestampColumn = cursor.getColumnIndex("timestamp");
        int valuesColumn = cursor.getColumnIndex("event_values");

        while (cursor.moveToNext())
        {
          int eventId = cursor.getInt(idColumn);
          long timestamp = cursor.getLong(timestampColumn);
          byte[] serialized = cursor.getBlob(valuesColumn);
          // Rows that share an event id are gathered into one StorageEntry, each row adding its
          // timestamp and value map.
          StorageEntry entry = result.get(eventId);

          if (entry == null)
          {
            entry = new StorageEntry();
            result.put(eventId, entry);
          }

          // Unchecked cast: the blob is read back as the map written by buildValues.
          Map<String, Serializable> current = (Map<String, Serializable>) ObjectSerializer.deserialize(serialized);
          entry.add(timestamp, current);
        }
      }

      // The cutoff moves only when the table was actually queried and every row was read, so after
      // a failed acquire or a read error close deletes nothing new.
      if (cursor != null)
      {
        lastCleanupTime = timeSource.getTime();
      }
    }
    catch (Throwable e)
    {
      dbManager.reportError(e);
      result = null;
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }

    return result;
  }

  long getDatabaseSize()
  {
    // Returns -1 on failure, as countEvents does, so insert then treats the size limit as not
    // reached.
    try
    {
      DatabaseHelper database = dbManager.getDatabase();
      if (database == null)
      {
        return -1;
      }

      long size = database.getDatabaseSize();
      dbManager.releaseDatabase();
      return size;
    }
    catch (Throwable e)
    {
      dbManager.reportError(e);
    }

    return -1;
  }

  @Override
  public synchronized void onCreate(DatabaseHelper db)
  {
    try
    {
      // _id gives each row its own key, event_id groups rows for getEntries, and timestamp orders
      // rows for trimming and sets the cutoff deletes.
      String sql = "CREATE TABLE events(_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, " +
          "event_id INTEGER NOT NULL, event_values BLOB); ";

      db.execSql(sql);
    }
    catch (Throwable e)
    {
      dbManager.reportError(e);
    }
  }

  @Override
  public synchronized void onDowngrade(DatabaseHelper db, int oldVersion, int newVersion)
  {
    // Any version change, up or down, drops and recreates the table, so stored events are lost.
    recreateTable(db);
  }

  @Override
  public synchronized void onUpgrade(DatabaseHelper db, int oldVersion, int newVersion)
  {
    recreateTable(db);
  }

  @Override
  public synchronized void open()
  {
    final int DELETE_FRACTION = 2;
    StorageInfo.StorageInfoBuilder storageInfoBuilder = new StorageInfo.StorageInfoBuilder();
    // The type set here is reported unless the trim throws, in which case it becomes 5.
    storageInfoBuilder.setType(2);

    if (callback != null)
    {
      // Count and size before any trim are read only when a callback will receive them.
      fillDbInfo(storageInfoBuilder);
    }

    try
    {
      DatabaseHelper db = dbManager.getDatabase();
      if (db == null)
      {
        return;
      }

      long entryCount = db.countEntries("events");
      long size = db.getDatabaseSize();
      // Going over either limit triggers trimming, even if only the file size is over.
      if (entryCount > maxEventCount || size > maxDatabaseSize)
      {
        // Deletes the larger of (rows minus half the row limit) and half the rows; e.g. limit 100
        // with 250 rows gives max(200, 125) = 200 deleted, leaving 50, and 120 rows gives max(70,
        // 60) = 70 deleted, again leaving 50.
        String trimQuery = buildTrimQuery(Math.max(entryCount - (maxEventCount / DELETE_FRACTION), (entryCount / DELETE_FRACTION)));
        db.execSql(trimQuery);
      }
      dbManager.releaseDatabase();

    }
    catch (Throwable e)
    {
      if (callback != null)
      {
        storageInfoBuilder.setType(5);
      }
      dbManager.reportError(e);
    }
    finally
    {
      // The callback gets a result even after a failure or the early return, with after-stats read
      // again by fillStats.
      if (callback != null)
      {
        fillStats(storageInfoBuilder);
        callback.onResult(storageInfoBuilder.build());
      }
    }

  }

  String buildDeleteQuery(long upTo)
  {
    // Strict less-than keeps rows stamped exactly at the cutoff.
    return "DELETE FROM events WHERE timestamp < " + Long.toString(upTo) + ";";
  }

  private ContentValues buildValues(int key, Map<String, Serializable> value, long timestamp) throws IOException
  {
    ContentValues values = new ContentValues();
    values.put("event_id", key);
    values.put("timestamp", timestamp);
    values.put("event_values", ObjectSerializer.serialize(value));
    return values;
  }

  private void recreateTable(DatabaseHelper db)
  {
    try
    {
      db.execSql("DROP TABLE IF EXISTS events");
      onCreate(db);
    }
    catch (Throwable e)
    {
      dbManager.reportError(e);
    }
  }

  private boolean insertAll(int key, StorageEntry entry)
  {
    // Tries every value even after a failure; the result is true only if all inserts succeeded.
    boolean success = true;
    for (Map<String, Serializable> value : entry.getValues())
    {
      long timestamp = entry.getTimestamp(value);
      success &= insertEvent(key, value, timestamp);
    }

    return success;
  }

  private boolean insertEvent(int key, Map<String, Serializable> value, long timestamp)
  {
    try
    {
      DatabaseHelper database = dbManager.getDatabase();
      if (database == null)
      {
        return false;
      }
      long id = database.insert("events", buildValues(key, value, timestamp));
      dbManager.releaseDatabase();
      // A positive row id counts as stored; anything else makes insert return 3.
      return id > 0;
    }
    catch (Throwable e)
    {
      dbManager.reportError(e);
    }
    return false;
  }

  private void fillDbInfo(StorageInfo.StorageInfoBuilder storageInfoBuilder)
  {
    // Errors here are ignored, so missing before-stats never stop open from trimming.
    try
    {
      DatabaseHelper dbHelper = dbManager.getDatabase();
      if (dbHelper == null)
      {
        return;
      }
      storageInfoBuilder.setContext(dbHelper.getDatabaseName());
      storageInfoBuilder.setStorageVersion(dbHelper.getVersion());
      storageInfoBuilder.setEntriesBefore(dbHelper.countEntries("events"));
      storageInfoBuilder.setSizeBefore(dbHelper.getDatabaseSize());
      dbManager.releaseDatabase();
    }
    catch (Throwable e)
    {

    }

  }

  private void fillStats(StorageInfo.StorageInfoBuilder storageInfoBuilder)
  {

    // As with fillDbInfo, errors are ignored and the after-fields are simply left unset.
    try
    {
      DatabaseHelper dbHelper = dbManager.getDatabase();
      if (dbHelper == null)
      {
        return;
      }
      storageInfoBuilder.setEntriesAfter(dbHelper.countEntries("events"));
      storageInfoBuilder.setSizeAfter(dbHelper.getDatabaseSize());
      dbManager.releaseDatabase();
    }
    catch (Throwable e)
    {

    }

  }

  String buildTrimQuery(long deleteCount)
  {
    // Picks the deleteCount oldest rows by timestamp through ROWID, which in SQLite is the same as
    // the INTEGER PRIMARY KEY column _id.
    String subQuery = "SELECT ROWID FROM events ORDER BY timestamp ASC LIMIT " + deleteCount;
    return String.format("DELETE FROM %s WHERE ROWID IN (" + subQuery + ");",
        "events", "event_id");
  }

  /**
   * Receives the StorageInfo that open builds, only when one was passed to the constructor.
   */
  public interface ResultCallback
  {
    void onResult(StorageInfo result);
  }
}

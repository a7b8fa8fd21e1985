/*
 * Stores geofence specs as rows of one database table, each row tagged with the name of the
 * listener that inserted it, and reads them back as GeofenceSpec objects. Every operation gets the
 * database through openDatabase and calls releaseDatabase in a finally block. Failures go to the
 * manager's reportError instead of being thrown, so reads fall back to an empty collection or
 * null. Lookups and deletes build IN ('...') clauses from values passed through escapeSqlValues.
 * onCreate builds the schema, and any upgrade or downgrade drops and rebuilds it.
 */
package com.nornera.android.location.private_;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.nornera.android.core.data.DatabaseCallback;
import com.nornera.android.core.data.DatabaseHelper;
import com.nornera.android.core.data.DatabaseManager;
import com.nornera.android.core.util.ContextFactory;
import com.nornera.android.core.util.ServiceRegistry;
import com.nornera.android.core.util.ValidationUtils;
import com.nornera.android.location.geofencing.GeofenceIdUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GeofenceDatabase
    implements DatabaseCallback
{

  /**
   * Column names shared by onCreate, toContentValues, readGeofences and the query methods, so a
   * name must match in all of them.
   */
  private static final String TABLE_GEOFENCE = "inloco_geofences";
  private static final String _ID = "_id";
  private static final String KEY_GEOFENCE_ID = "geofence_id";
  private static final String KEY_LATITUDE = "latitude";
  private static final String KEY_LONGITUDE = "longitude";
  private static final String KEY_RADIUS = "radius";
  private static final String KEY_EXPIRATION_DATE = "expiration_date";
  private static final String KEY_TRANSITION_TYPES = "transition_types";
  private static final String KEY_INITIAL_TRIGGER = "initial_trigger";
  private static final String KEY_MONITORED_TRANSITION = "monitored_transition";
  private static final String KEY_LOITERING_DELAY = "loitering_delay";
  private static final String KEY_RESP_DELAY = "resp_delay";
  private static final String KEY_LISTENER_NAME = "listener_name";

  /**
   * The database helper.
   */
  DatabaseManager databaseHelper;

  /**
   * Uses the fixed default database name and schema version 1; the package constructor lets tests
   * or other callers pick another name and version.
   */
  GeofenceDatabase(Context context, Thread.UncaughtExceptionHandler exceptionHandler)
  {
    this(context, "nornera_byyuif", 1, exceptionHandler);
  }

  /* package */ GeofenceDatabase(Context context,
                                 String databaseName,
                                 int databaseVersion,
                                 Thread.UncaughtExceptionHandler exceptionHandler)
  {
    databaseHelper = new DatabaseManager(context, databaseName, null, databaseVersion, exceptionHandler);
    // Registers this object with the manager as its DatabaseCallback, so the manager can call the
    // onCreate, onUpgrade and onDowngrade hooks below.
    databaseHelper.addListener(this);
  }

  /**
   * All specs go in one transaction, so a failure partway leaves none of them inserted. The
   * transaction is ended and the database released even if an exception is thrown.
   */
  public void insertGeofences(Collection<GeofenceSpec> requests, String listener)
  {
    try
    {
      DatabaseHelper database = openDatabase();

      database.beginTransaction();

      try
      {
        for (GeofenceSpec request : requests)
        {
          ContentValues values = toContentValues(request);
          // toContentValues leaves out the listener column, so it is filled here with the same
          // listener for every spec in the batch.
          values.put(KEY_LISTENER_NAME, listener);
          database.insert(TABLE_GEOFENCE, values);
        }

        database.setTransactionSuccessful();
      }
      finally
      {
        database.endTransaction();
      }
    }
    catch (Throwable e)
    {
      // The error is only reported, so the caller gets no signal that nothing was inserted.
      databaseHelper.reportError(e);
    }
    finally
    {
      // Pairs with the getDatabase call in openDatabase and runs even when openDatabase itself
      // threw.
      databaseHelper.releaseDatabase();
    }
  }

  /**
   * Runs one getListenerName query per id and groups ids by the listener found; ids with no stored
   * row are dropped. Example: ids a, b, c where a and c were stored for listener L1 and b is
   * unknown gives {L1: [a, c]}. A repeated id is added to its list twice.
   */
  protected Map<String, Collection<String>> groupListenersByGeofence(Collection<String> geofenceIds)
  {
    Map<String, Collection<String>> listeners = new HashMap<>();
    for (String geofenceId : geofenceIds)
    {
      String listenerName = getListenerName(geofenceId);
      if (listenerName != null)
      {
        if (!listeners.containsKey(listenerName))
        {
          listeners.put(listenerName, new ArrayList<String>());
        }
        listeners.get(listenerName).add(geofenceId);
      }
    }
    return listeners;
  }

  /**
   * Returns one spec per matching row, so an id stored twice yields two specs; empty when nothing
   * matches or on error.
   */
  public Collection<GeofenceSpec> findGeofencesByIds(Collection<String> ids)
  {
    return queryGeofences(KEY_GEOFENCE_ID, ids);
  }

  public Collection<GeofenceSpec> findGeofencesByListener(String listenerId)
  {
    return queryGeofences(KEY_LISTENER_NAME, Collections.singletonList(listenerId));
  }

  /**
   * Callers must follow this with databaseHelper.releaseDatabase(). The assert only runs when
   * assertions are enabled, so the checkNotNull call is the check that applies in normal runs.
   */
  protected DatabaseHelper openDatabase()
  {
    DatabaseHelper database = databaseHelper.getDatabase();
    assert (database != null);
    ValidationUtils.checkNotNull(database.getDatabase(), "InLocoGeofence Database");
    return database;
  }

  @Override
  public void onCreate(DatabaseHelper database)
  {
    try
    {
      // geofence_id has no unique constraint, so the same id can be stored in several rows.
      database.execSql("CREATE TABLE " + TABLE_GEOFENCE +
              '(' +
              _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
              KEY_GEOFENCE_ID + " TEXT, " +
              KEY_LATITUDE + " REAL, " +
              KEY_LONGITUDE + " REAL, " +
              KEY_RADIUS + " REAL, " +
              KEY_EXPIRATION_DATE + " INTEGER, " +
              KEY_TRANSITION_TYPES + " INTEGER, " +
              KEY_INITIAL_TRIGGER + " INTEGER, " +
              KEY_MONITORED_TRANSITION + " INTEGER, " +
              KEY_LOITERING_DELAY + " INTEGER, " +
              KEY_RESP_DELAY + " INTEGER," +
              KEY_LISTENER_NAME + " TEXT);");
    }
    catch (Throwable e)
    {
      databaseHelper.reportError(e);
    }
  }

  @Override
  public void onDowngrade(DatabaseHelper database, int oldVersion, int newVersion)
  {
    try
    {
      // Stored geofences are not migrated; the table comes back empty.
      database.execSql("DROP TABLE IF EXISTS " + TABLE_GEOFENCE);
      onCreate(database);
    }
    catch (Throwable e)
    {
      databaseHelper.reportError(e);
    }
  }

  @Override
  public void onUpgrade(DatabaseHelper database, int oldVersion, int newVersion)
  {
    try
    {
      // Handles an upgrade the same way as onDowngrade: drop the table and recreate it empty.
      database.execSql("DROP TABLE IF EXISTS " + TABLE_GEOFENCE);
      onCreate(database);
    }
    catch (Throwable e)
    {
      databaseHelper.reportError(e);
    }
  }

  protected void removeGeofences(Collection<GeofenceSpec> requests)
  {
    try
    {
      DatabaseHelper database = openDatabase();

      database.beginTransaction();

      try
      {
        // Generate the where clause
        String IN = String.format("%s IN ('%s');", KEY_GEOFENCE_ID,
                TextUtils.join("', '", escapeSqlValues(GeofenceIdUtils.getSpecIds(requests))));

        // Execute the delete statement
        database.execSql(String.format("DELETE FROM %s WHERE %s", TABLE_GEOFENCE, IN));

        database.setTransactionSuccessful();
      }
      finally
      {
        database.endTransaction();
      }
    }
    catch (Throwable e)
    {
      databaseHelper.reportError(e);
    }
    finally
    {
      databaseHelper.releaseDatabase();
    }
  }

  /* package */ Collection<GeofenceSpec> getAllGeofences()
  {
    Cursor cursor = null;
    Collection<GeofenceSpec> results = null;

    try
    {
      cursor = openDatabase().query(TABLE_GEOFENCE);
      // readGeofences calls moveToFirst itself, so an empty table simply yields an empty list.
      results = readGeofences(cursor);
    }
    catch (Throwable e)
    {
      databaseHelper.reportError(e);
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }

      databaseHelper.releaseDatabase();
    }

    // results is still null only if the query or the read threw.
    if (results == null)
    {
      results = new ArrayList<>();
    }

    return results;
  }

  /**
   * Reads only the first row the cursor returns, so an id stored under several listeners yields
   * just one of them; null when no row matches or on error.
   */
  public String getListenerName(String geofenceId)
  {
    Cursor cursor = null;
    String listener = null;

    try
    {
      // Query the database
      cursor = openDatabase().rawQuery(String.format("SELECT * FROM %s WHERE %s IN ('%s');",
              TABLE_GEOFENCE,
              KEY_GEOFENCE_ID,
              TextUtils.join("', '", escapeSqlValues(Collections.singletonList(geofenceId)))));

      if (cursor.moveToFirst())
      {
        listener = cursor.getString(cursor.getColumnIndex(KEY_LISTENER_NAME));
      }
    }
    catch (Throwable e)
    {
      databaseHelper.reportError(e);
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      databaseHelper.releaseDatabase();
    }

    return listener;
  }

  private Collection<GeofenceSpec> queryGeofences(String column, Collection<?> values)
  {
    Cursor cursor = null;
    Collection<GeofenceSpec> results = null;

    try
    {
      // Both callers pass one of the column constants as column; only the values come from outside
      // and are escaped before being joined into ('v1', 'v2').
      cursor = openDatabase().rawQuery(String.format("SELECT * FROM %s WHERE %s IN ('%s');",
              TABLE_GEOFENCE,
              column,
              TextUtils.join("', '", escapeSqlValues(values))));

      if (cursor.moveToFirst())
      {
        // Only reached when the cursor has rows, so results stays null for zero matches and is
        // replaced by an empty list below.
        results = readGeofences(cursor);
      }
    }
    catch (Throwable e)
    {
      databaseHelper.reportError(e);
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      databaseHelper.releaseDatabase();
    }

    if (results == null)
    {
      results = new ArrayList<>();
    }

    return results;
  }

  // Doubles single quotes so that the values can be placed inside SQL string literals
  private static Collection<String> escapeSqlValues(Collection<?> values)
  {
    Collection<String> escaped = new ArrayList<>();
    for (Object value : values)
    {
      // Example: it's becomes it''s. String.valueOf turns a null element into the text null.
      escaped.add(String.valueOf(value).replace("'", "''"));
    }
    return escaped;
  }

  /**
   * Column indexes are looked up once from the first row and reused for every row. The listener
   * column is not read, so the returned specs carry no listener.
   */
  private static Collection<GeofenceSpec> readGeofences(Cursor cursor)
  {
    Collection<GeofenceSpec> geofences = new ArrayList<>();
    int requestIndex;
    int latitudeIndex;
    int longitudeIndex;
    int radiusIndex;
    int expirationIndex;
    int transitionsIndex;
    int initialTriggerIndex;
    int monitoredTransitionIndex;
    int loiteringDelayIndex;
    int respDelayIndex;

    if (cursor.moveToFirst())
    {
      requestIndex = cursor.getColumnIndex(KEY_GEOFENCE_ID);
      latitudeIndex = cursor.getColumnIndex(KEY_LATITUDE);
      longitudeIndex = cursor.getColumnIndex(KEY_LONGITUDE);
      radiusIndex = cursor.getColumnIndex(KEY_RADIUS);
      expirationIndex = cursor.getColumnIndex(KEY_EXPIRATION_DATE);
      transitionsIndex = cursor.getColumnIndex(KEY_TRANSITION_TYPES);
      initialTriggerIndex = cursor.getColumnIndex(KEY_INITIAL_TRIGGER);
      monitoredTransitionIndex = cursor.getColumnIndex(KEY_MONITORED_TRANSITION);
      loiteringDelayIndex = cursor.getColumnIndex(KEY_LOITERING_DELAY);
      respDelayIndex = cursor.getColumnIndex(KEY_RESP_DELAY);

      do
      {
        GeofenceSpec.GeofenceSpecBuilder builder = GeofenceSpec.builder();

        builder.withRequestId(cursor.getString(requestIndex));
        builder.withLatitude(cursor.getDouble(latitudeIndex));
        builder.withLongitude(cursor.getDouble(longitudeIndex));
        builder.withRadius(cursor.getDouble(radiusIndex));
        builder.withExpirationTime(cursor.getLong(expirationIndex));
        builder.withTransitionTypes(cursor.getInt(transitionsIndex));
        builder.withInitialTriggers(cursor.getInt(initialTriggerIndex));
        // monitored_transition holds notificationResponsiveness and resp_delay holds dwellDelay;
        // toContentValues writes them the same way, so the two mappings must change together.
        builder.withNotificationResponsiveness(cursor.getInt(monitoredTransitionIndex));
        builder.withLoiteringDelay(cursor.getInt(loiteringDelayIndex));
        builder.withDwellDelay(cursor.getInt(respDelayIndex));

        GeofenceSpec geofence = builder.build();

        geofences.add(geofence);
      }
      while (cursor.moveToNext());
    }

    return geofences;
  }

  /**
   * Inverse of readGeofences for the spec fields. Callers add the listener column themselves, as
   * insertGeofences does.
   */
  static ContentValues toContentValues(GeofenceSpec request)
  {
    ContentValues values = new ContentValues();

    values.put(KEY_GEOFENCE_ID, request.getRequestId());
    values.put(KEY_LATITUDE, request.getLatitude());
    values.put(KEY_LONGITUDE, request.getLongitude());
    values.put(KEY_RADIUS, request.getRadius());
    values.put(KEY_EXPIRATION_DATE, request.getExpirationTime());
    values.put(KEY_TRANSITION_TYPES, request.getTransitionTypes());
    values.put(KEY_INITIAL_TRIGGER, request.getInitialTriggers());
    values.put(KEY_MONITORED_TRANSITION, request.getNotificationResponsiveness());
    values.put(KEY_LOITERING_DELAY, request.getLoiteringDelay());
    values.put(KEY_RESP_DELAY, request.getDwellDelay());

    return values;
  }

  public static GeofenceDatabase getInstance(Context context, Thread.UncaughtExceptionHandler exceptionHandler)
  {
    // A ContextFactory registered in ServiceRegistry under this class decides what is returned.
    // Without one, every call builds a new instance with the default database name and version.
    ContextFactory factory = (ContextFactory) ServiceRegistry.get(GeofenceDatabase.class);

    if (factory == null)
    {
      return new GeofenceDatabase(context, exceptionHandler);
    }
    else
    {
      return (GeofenceDatabase) factory.create(context, exceptionHandler);
    }
  }

}

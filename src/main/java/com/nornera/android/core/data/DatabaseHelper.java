/*
 * Wraps SQLiteOpenHelper around one stored SQLiteDatabase reference and routes queries, inserts
 * and SQL execution through SQLiteInstrumentation. Calling open() lets the platform create,
 * upgrade or downgrade the schema as needed. Each of those hooks stores the database first and
 * then hands this helper to the registered DatabaseCallback, so callback code can use the helper's
 * own query and execSql methods. Until a database is stored, the query, insert, exec and
 * transaction methods return null or -1, or do nothing.
 */
package com.nornera.android.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.io.File;

@Instrumented
public class DatabaseHelper extends SQLiteOpenHelper
{

  /**
   * Set by open() or by any lifecycle hook. It stays set after closeDatabase(), which is why
   * isOpen() also asks the database itself.
   */
  private SQLiteDatabase database;
  private DatabaseCallback callback;
  /**
   * Schema version given to the platform helper, kept so callers can read it back.
   */
  private final int version;

  DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
  {
    super(context, name, factory, version);
    this.version = version;
  }

  public int getVersion()
  {
    return version;
  }

  /**
   * Must be set before open(), because the hooks fire inside getWritableDatabase() and skip a null
   * callback.
   */
  void setCallback(DatabaseCallback callback)
  {
    this.callback = callback;
  }

  Cursor rawQuery(String sql, String[] selectionArgs)
  {
    // The field is declared SQLiteDatabase, so any non-null value passes the instanceof test and
    // the call goes through SQLiteInstrumentation.rawQuery. With no database stored the result is
    // null.
    return database != null ?
        (!(database instanceof SQLiteDatabase)
            ? database.rawQuery(sql, selectionArgs)
            : SQLiteInstrumentation.rawQuery(database, sql, selectionArgs)) :
        null;
  }

  public Cursor rawQuery(String sql)
  {
    return rawQuery(sql, null);
  }

  public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                      String groupBy, String having, String orderBy, String limit)
  {
    // Same null guard and instrumentation routing as rawQuery. A null limit means no LIMIT clause.
    return database != null ?
        (!(database instanceof SQLiteDatabase)
            ? database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)
            : SQLiteInstrumentation.query(database, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)) :
        null;
  }

  public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                      String groupBy, String having, String orderBy)
  {
    return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
  }

  public Cursor query(String table)
  {
    return query(table, null, null, null, null, null, null, null);
  }

  public void execSql(String sql)
  {
    if (database != null)
    {
      if(!(database instanceof SQLiteDatabase)) database.execSQL(sql);
      else SQLiteInstrumentation.execSQL(database, sql);
    }
  }

  public long insert(String table, ContentValues values)
  {
    // Passes a null nullColumnHack to the platform insert, which returns -1 on failure. -1 is also
    // returned when no database is stored.
    return database != null ?
        (!(database instanceof SQLiteDatabase)
            ? database.insert(table, null, values)
            : SQLiteInstrumentation.insert(database, table, null, values)) :
        -1;
  }

  public long countEntries(String table)
  {
    // Relies on a database already stored by open() or a lifecycle hook.
    return DatabaseUtils.queryNumEntries(database, table);
  }

  @Override
  public String getDatabaseName()
  {
    return super.getDatabaseName();
  }

  public long getDatabaseSize()
  {
    // Size in bytes of the database file on disk, read from the stored database's path.
    // File.length() gives 0 for a missing file.
    return new File(database.getPath()).length();
  }

  /**
   * Called when the database is created for the first time.
   *
   * @param db The database.
   */
  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // Stored before the callback runs, so the callback can call execSql and query on this helper
    // while the schema is being created.
    this.database = db;

    if (callback != null)
    {
      callback.onCreate(this);
    }
  }

  /**
   * Called when the database needs to be downgraded.
   */
  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    this.database = db;

    if (callback != null)
    {
      callback.onDowngrade(this, oldVersion, newVersion);
    }
  }

  /**
   * Called when the database needs to be upgraded.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    this.database = db;

    if (callback != null)
    {
      callback.onUpgrade(this, oldVersion, newVersion);
    }
  }

  public DatabaseHelper open()
  {
    // getWritableDatabase() may run onCreate, onUpgrade or onDowngrade before it returns, and
    // those hooks store the same database.
    database = getWritableDatabase();
    return this;
  }

  public SQLiteDatabase getDatabase()
  {
    return database;
  }

  /**
   * Callers pair beginTransaction, setTransactionSuccessful and endTransaction as on
   * SQLiteDatabase, where endTransaction commits only if the transaction was marked successful.
   */
  public void beginTransaction()
  {
    if (database != null)
    {
      database.beginTransaction();
    }
  }

  public void setTransactionSuccessful()
  {
    if (database != null)
    {
      database.setTransactionSuccessful();
    }
  }

  public void endTransaction()
  {
    if (database != null)
    {
      database.endTransaction();
    }
  }

  public boolean isOpen()
  {
    return database != null && database.isOpen();
  }

  /**
   * Closes the database but keeps the reference, so a later open() is needed to query again;
   * isOpen() reports false until then.
   */
  public void closeDatabase()
  {
    if (database != null)
    {
      database.close();
    }
  }
}

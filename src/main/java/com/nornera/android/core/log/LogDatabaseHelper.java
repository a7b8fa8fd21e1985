package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.data.DatabaseCallback;
import com.nornera.android.core.data.DatabaseHelper;
import com.nornera.android.core.data.DatabaseManager;

import java.text.SimpleDateFormat;

/**
 * Database callback for a single entries table. Upgrade and downgrade both drop and recreate it,
 * so stored entries never survive a version change.
 */
public class LogDatabaseHelper implements DatabaseCallback {

    private static final String TAG = LogTags.buildTagForClass(LogDatabaseHelper.class);

    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss.SSS");

    private DatabaseManager database;

    private void reportError(Throwable t) {
        if (database != null) {
            database.reportError(t);
        } else {
            Log.e(TAG, "Database error", t);
        }
    }

    /**
     * Every ...AndStore method in LogTags ends here, so none of them writes to the entries table.
     */
    public static void saveLogEntry(Context context, String message) {
        // Log entries are not persisted.
    }

    @Override
    public synchronized void onCreate(DatabaseHelper db) {
        try {
            db.execSql("CREATE TABLE entries(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "date INTEGER, " +
                    "message TEXT);");
        } catch (Throwable t) {
            reportError(t);
        }
    }

    @Override
    public synchronized void onDowngrade(DatabaseHelper db, int oldVersion, int newVersion) {
        try {
            // The table is dropped first because onCreate's CREATE TABLE has no IF NOT EXISTS and
            // would fail on an existing table.
            db.execSql("DROP TABLE IF EXISTS entries");
            onCreate(db);
        } catch (Throwable t) {
            reportError(t);
        }
    }

    @Override
    public synchronized void onUpgrade(DatabaseHelper db, final int oldVersion, final int newVersion) {
        try {
            db.execSql("DROP TABLE IF EXISTS entries");
            onCreate(db);
        } catch (Throwable t) {
            reportError(t);
        }

    }
}

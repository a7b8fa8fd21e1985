/*
 * Hooks that a DatabaseHelper calls when the schema is created, upgraded or downgraded, passing
 * the helper itself.
 */
package com.nornera.android.core.data;

public interface DatabaseCallback
{

  void onCreate(DatabaseHelper helper);

  void onDowngrade(DatabaseHelper helper, int oldVersion, int newVersion);

  void onUpgrade(DatabaseHelper helper, int oldVersion, int newVersion);
}

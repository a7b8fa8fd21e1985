/*
 * Turns stored entries, keyed by int, into one body to send.
 */
package com.nornera.android.core.data;

import android.util.SparseArray;

import java.io.IOException;

public interface RecordSerializer
{
    NetworkResponse serialize(SparseArray<StorageEntry> entries) throws IOException;
}

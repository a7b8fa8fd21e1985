/*
 * NetworkRequestManager implements it to pass each request's metrics to its NetworkClient.
 */
package com.nornera.android.core.data;

import android.content.Context;

/**
 * Runs one-time setup using the context and request metrics.
 */
public interface RequestMetricsListener
{
    void initialize(Context context, RequestMetrics metrics);
}

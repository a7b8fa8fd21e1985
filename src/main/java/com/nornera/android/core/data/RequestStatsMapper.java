/*
 * Turns one request's RequestMetrics into a map of serializable values keyed by string. The
 * timestamp is always put; every other figure is put only when its getter returns non-null, so
 * consumers must treat a missing key as an absent figure.
 */
package com.nornera.android.core.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The figures of one request as event values; absent figures are left out.
 */
public final class RequestStatsMapper
{
    private RequestStatsMapper()
    {
    }

    /**
     * Skips null values, so a missing figure leaves its key out instead of mapping it to null. It
     * has package access so that StorageStatsMapper can reuse the same rule.
     */
    static void putIfPresent(Map<String, Serializable> map, String key, Serializable value)
    {
        if (value != null)
        {
            map.put(key, value);
        }
    }

    public static Map<String, Serializable> toMap(RequestMetrics metrics)
    {
        // A new HashMap on every call, so each caller owns the map it gets back.
        Map<String, Serializable> map = new HashMap<>();
        // Put without the null check, so the timestamp key is present in every map.
        map.put("timestamp", metrics.getTimestamp());
        putIfPresent(map, "duration", metrics.getDuration());
        putIfPresent(map, "request_size", metrics.getRequestSize());
        putIfPresent(map, "request_url", metrics.getRequestUrl());
        putIfPresent(map, "response_size", metrics.getResponseBodyLength());
        putIfPresent(map, "response_content_type", metrics.getResponseContentType());
        putIfPresent(map, "response_compressed", metrics.isResponseCompressed());
        putIfPresent(map, "error_msg", metrics.getErrorMessage());
        putIfPresent(map, "network_type", metrics.getNetworkType());
        putIfPresent(map, "network_subtype", metrics.getNetworkSubtype());
        return map;
    }
}

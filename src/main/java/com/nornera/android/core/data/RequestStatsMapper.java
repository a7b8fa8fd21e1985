package com.nornera.android.core.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Flattens the recorded parts of a request's metrics into an analytics event map.
 */
public final class RequestStatsMapper
{
    public static Map<String, Serializable> toMap(RequestMetrics metrics)
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put("timestamp", metrics.getTimestamp());
        putIfSet(map, "duration", metrics.getDuration());
        putIfSet(map, "request_size", metrics.getRequestSize());
        putIfSet(map, "request_url", metrics.getRequestUrl());
        putIfSet(map, "response_body_length", metrics.getResponseBodyLength());
        putIfSet(map, "error_message", metrics.getErrorMessage());
        putIfSet(map, "response_compressed", metrics.isResponseCompressed());
        putIfSet(map, "network_type", metrics.getNetworkType());
        putIfSet(map, "network_subtype", metrics.getNetworkSubtype());
        putIfSet(map, "response_content_type", metrics.getResponseContentType());
        return map;
    }

    private static void putIfSet(Map<String, Serializable> map, String key, Serializable value)
    {
        if (value != null)
        {
            map.put(key, value);
        }
    }
}

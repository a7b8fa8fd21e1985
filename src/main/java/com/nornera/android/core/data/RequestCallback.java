/*
 * Filters are consulted in the order added, and the first that accepts the tag decides; the
 * copy-on-write list lets filters be added while parse runs.
 */
package com.nornera.android.core.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns a server's error body, {"tag": ..., "message": ...}, into a CoreException. A tag that a
 * filter accepts has its message checked by that filter.
 */
public class RequestCallback
{
    private final List<LogFilter> filters = new CopyOnWriteArrayList<>();

    public void addFilter(LogFilter filter)
    {
        filters.add(filter);
    }

    /**
     * Returns null for a body without a message.
     */
    public CoreException parse(JSONObject json) throws JSONException
    {
        if (!json.has("message"))
        {
            return null;
        }
        String message = json.getString("message");
        String tag = json.optString("tag", "");
        for (LogFilter filter : filters)
        {
            if (filter.accepts(tag))
            {
                try
                {
                    filter.validate(message);
                }
                catch (CoreException e)
                {
                    return e;
                }
                // For tag "quota" and message "limit", an accepting filter whose validate passes
                // gives a CoreException reading "quota: limit"; a failing validate has its own
                // exception returned, not thrown.
                return new CoreException(tag + ": " + message);
            }
        }
        return new CoreException(message);
    }
}

/*
 * Turns raw bytes into a JSONObject, decoding them as UTF-8 text first.
 */
package com.nornera.android.core.util;

import com.nornera.android.core.log.LogTags;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public final class JsonUtils
{

    private static final String TAG = LogTags.buildTagForClass(JsonUtils.class);

    private JsonUtils()
    {

    }

    /**
     * @param json the json as a byte array
     * @return a {@link org.json.JSONObject} representation
     */
    public static JSONObject toJsonObject(byte[] json)
            throws JSONException, UnsupportedEncodingException
    {
        // Built through JSONObjectInstrumentation.init instead of the JSONObject constructor,
        // matching the @Instrumented class. Naming the charset keeps the decoding independent of
        // the platform default.
        return JSONObjectInstrumentation.init(new String(json, "UTF-8"));
    }

}

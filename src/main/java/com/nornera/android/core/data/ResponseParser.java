/*
 * Turns raw response bytes into a value of type T. JSON_PARSER is a shared ready-made parser that
 * builds a JSONObject through JsonUtils.toJsonObject.
 */
package com.nornera.android.core.data;

import com.nornera.android.core.util.JsonUtils;

import org.json.JSONObject;

public interface ResponseParser<T>
{
    ResponseParser<JSONObject> JSON_PARSER = new ResponseParser<JSONObject>()
    {
        @Override
        public JSONObject parse(byte[] data) throws Exception
        {
            return JsonUtils.toJsonObject(data);
        }
    };

    T parse(byte[] data) throws Exception;

}

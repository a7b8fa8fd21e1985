/*
 * Builds a JSON object with a single "timestamp" key: the passed DateUtils' current date,
 * formatted as ISO 8601 by DateUtils.formatIso8601.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.DateUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TimestampJson {

    public static JSONObject toJson(DateUtils timestamp) throws JSONException {
        final JSONObject result = new JSONObject();
        result.putOpt("timestamp", formatDate(timestamp.currentDate()));
        return result;
    }

    private static String formatDate(Date date) {
        return DateUtils.formatIso8601(date);
    }

}

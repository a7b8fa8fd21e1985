/*
 * Serialises a DevicePushConfig by handing it straight to IdentityJson; it adds no fields.
 */
package com.nornera.android.engagement.private_;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For internal use only
 */
public class TrackersJson {

    public static JSONObject toJson(DevicePushConfig devicePushConfig) throws JSONException {
        return IdentityJson.toJson(devicePushConfig);
    }

}

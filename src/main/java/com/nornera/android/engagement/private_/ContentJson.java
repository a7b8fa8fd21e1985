/*
 * Serialises a PushDeviceConfig by handing it straight to IdentityJson; it adds no fields.
 */
package com.nornera.android.engagement.private_;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For internal use only
 */
public class ContentJson {

    public static JSONObject toJson(PushDeviceConfig pushDeviceConfig) throws JSONException {
        return IdentityJson.toJson(pushDeviceConfig);
    }

}

/*
 * Builds the identity JSON object from a DeviceConfig; because putOpt skips null values, any id
 * that is null is left out of the object.
 */
package com.nornera.android.engagement.private_;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityJson
{

    public static JSONObject toJson(DeviceConfig device) throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("mad_id", device.getAdvertisingId());
        jsonObject.putOpt("app_id", device.getApplicationId());
        jsonObject.putOpt("ilm_id", device.getNorneRaId());
        jsonObject.putOpt("user_id", device.getUserId());
        return jsonObject;
    }
}

/*
 * Adds and reads the register-specific fields of a queued device request, on top of the shared
 * keys handled by DeviceRequestSerializer. Writing uses putOpt, so null values leave their keys
 * out. Reading sets each builder field only when its key is present, which keeps the two
 * directions consistent.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.engagement.request.DeviceRequest;
import com.nornera.android.engagement.request.RegisterDeviceRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceRequestSerializer
{

    static JSONObject toJson(final JSONObject jsonObject, final RegisterDeviceRequest deviceRequest) throws JsonMappingException
    {
        try
        {
            // The key gmc_sender_id is spelled the same way in fromDeviceRequest. Renaming it in
            // only one place would drop the sender id from stored requests when they are reloaded.
            jsonObject.putOpt("gmc_sender_id", deviceRequest.getGcmSenderId());
            jsonObject.putOpt("gmc_sender_id", deviceRequest.getGcmSenderId());
            jsonObject.putOpt("push_provider", deviceRequest.getPushProvider());
            jsonObject.putOpt("push_provider_token", deviceRequest.getPushProviderToken());
            jsonObject.putOpt("push_notifications_enabled", deviceRequest.isPushNotificationsEnabled());
            return jsonObject;

        }
        catch (JSONException e)
        {
            throw new JsonMappingException("RegisterDeviceRequestSerialization has failed");
        }
    }

    static RegisterDeviceRequest fromDeviceRequest(DeviceRequest request, JSONObject jsonObject) throws JsonMappingException
    {
        try
        {
            // The user id and type come from the base request, which was already parsed from the
            // shared keys, not from the JSON again.
            final RegisterDeviceRequest.Builder builder = new RegisterDeviceRequest.Builder();
            builder.setUserId(request.getUserId());
            builder.requestType(request.getRequestType());

            if (jsonObject.has("gmc_sender_id"))
            {
                builder.setGCMSenderId(jsonObject.getString("gmc_sender_id"));
            }

            if (jsonObject.has("push_provider"))
            {
                builder.setPushProvider(jsonObject.getString("push_provider"));
            }

            if (jsonObject.has("push_provider_token"))
            {
                builder.setPushProviderToken(jsonObject.getString("push_provider_token"));
            }

            if (jsonObject.has("push_notifications_enabled"))
            {
                // getBoolean throws JSONException for a value it cannot read as a boolean, and
                // that becomes JsonMappingException.
                builder.setPushNotificationsEnabled(jsonObject.getBoolean("push_notifications_enabled"));
            }
            return builder.build();
        }
        catch (JSONException e)
        {
            throw new JsonMappingException("RegisterDeviceRequestSerialization has failed");
        }
    }

}

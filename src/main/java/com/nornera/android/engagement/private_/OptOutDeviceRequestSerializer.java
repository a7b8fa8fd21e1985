/*
 * Handles opt-out requests, which carry nothing beyond the shared request_type and user_id keys.
 * toJson returns its input untouched, and fromDeviceRequest copies those two values from the
 * already parsed base request, ignoring the JSON object.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.engagement.request.DeviceRequest;
import com.nornera.android.engagement.request.OptOutDeviceRequest;

import org.json.JSONObject;

public class OptOutDeviceRequestSerializer
{

    static JSONObject toJson(final JSONObject jsonObject, final OptOutDeviceRequest deviceRequest)
            throws JsonMappingException
    {
        return jsonObject;
    }

    static OptOutDeviceRequest fromDeviceRequest(DeviceRequest request, JSONObject jsonObject)
            throws JsonMappingException
    {
        final OptOutDeviceRequest.Builder builder = new OptOutDeviceRequest.Builder();
        builder.setUserId(request.getUserId());
        builder.requestType(request.getRequestType());
        return builder.build();
    }

}

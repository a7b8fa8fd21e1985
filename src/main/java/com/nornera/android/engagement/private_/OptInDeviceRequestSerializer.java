/*
 * Opt-in requests add no JSON fields of their own. toJson therefore returns the object unchanged,
 * and reading rebuilds the request from the base request's user id and type alone.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.engagement.request.DeviceRequest;
import com.nornera.android.engagement.request.OptInDeviceRequest;

import org.json.JSONObject;

public class OptInDeviceRequestSerializer
{

    static JSONObject toJson(final JSONObject jsonObject, final OptInDeviceRequest deviceRequest) throws JsonMappingException
    {
        return jsonObject;
    }

    static OptInDeviceRequest fromDeviceRequest(DeviceRequest request, JSONObject jsonObject)
            throws JsonMappingException
    {
        final OptInDeviceRequest.Builder builder = new OptInDeviceRequest.Builder();
        builder.setUserId(request.getUserId());
        builder.requestType(request.getRequestType());
        return builder.build();
    }

}

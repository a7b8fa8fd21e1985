/*
 * Converts queued device requests to and from JSON. Writing puts the shared request_type and
 * user_id keys into one object, then hands it, by request type, to the register, opt-out or opt-in
 * serializer to add that type's fields. Reading parses the shared keys into a base DeviceRequest
 * and passes it, with the raw object, to the matching serializer, which builds the typed request.
 * Any JSONException is rethrown as JsonMappingException.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.engagement.request.DeviceRequest;
import com.nornera.android.engagement.request.OptInDeviceRequest;
import com.nornera.android.engagement.request.OptOutDeviceRequest;
import com.nornera.android.engagement.request.RegisterDeviceRequest;
import com.nornera.android.engagement.request.RequestType;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class DeviceRequestSerializer
{

    static JSONObject toJson(DeviceRequest deviceRequest)
            throws JsonMappingException
    {
        JSONObject jsonObject = new JSONObject();

        try
        {
            jsonObject.putOpt("request_type", deviceRequest.getRequestType().toString());
            // putOpt skips null values, so a request without a user id produces no user_id key,
            // which fromJson treats as optional.
            jsonObject.putOpt("user_id", deviceRequest.getUserId());
            // A type with no case here, such as UNKNOWN, falls out of the switch and is returned
            // with only the two shared keys.
            switch (deviceRequest.getRequestType())
            {
                case REGISTER:
                    return RegisterDeviceRequestSerializer
                            .toJson(jsonObject, (RegisterDeviceRequest)deviceRequest);

                case OPT_OUT:
                    return OptOutDeviceRequestSerializer
                            .toJson(jsonObject, (OptOutDeviceRequest)deviceRequest);

                case OPT_IN:
                    return OptInDeviceRequestSerializer
                            .toJson(jsonObject, (OptInDeviceRequest)deviceRequest);
            }
        }
        catch (JSONException e)
        {
            throw new JsonMappingException("DeviceRequestSerialization has failed");
        }

        return jsonObject;
    }


    public static String toJsonString(DeviceRequest deviceRequest)
            throws JsonMappingException
    {
        return JSONObjectInstrumentation.toString(toJson(deviceRequest));
    }

    static DeviceRequest fromJson(JSONObject jsonObject)
            throws JsonMappingException
    {
        try
        {
            final DeviceRequest.Builder abstractBuilder = new DeviceRequest.Builder();

            // user_id is optional, but request_type is required. getString throws when it is
            // missing, and that becomes a JsonMappingException.
            if (jsonObject.has("user_id"))
            {
                abstractBuilder.setUserId(jsonObject.getString("user_id"));
            }

            String requestType = jsonObject.getString("request_type");
            // Only these three lowercase strings map to typed requests. Any other value yields a
            // plain DeviceRequest of type UNKNOWN rather than an error.
            switch (requestType)
            {
                case "register":
                    abstractBuilder.requestType(RequestType.REGISTER);
                    return RegisterDeviceRequestSerializer
                            .fromDeviceRequest(abstractBuilder.build(), jsonObject);

                case "opt_in":
                    abstractBuilder.requestType(RequestType.OPT_IN);
                    return OptInDeviceRequestSerializer
                            .fromDeviceRequest(abstractBuilder.build(), jsonObject);

                case "opt_out":
                    abstractBuilder.requestType(RequestType.OPT_OUT);
                    return OptOutDeviceRequestSerializer
                            .fromDeviceRequest(abstractBuilder.build(), jsonObject);
                default:
                    abstractBuilder.requestType(RequestType.UNKNOWN);
                    return abstractBuilder.build();
            }
        }
        catch (JSONException e)
        {
            throw new JsonMappingException("DeviceRequestSerialization has failed");
        }
    }

    public static DeviceRequest fromJsonString(String jsonString)
            throws JsonMappingException
    {
        try
        {
            // Malformed text throws JSONException while parsing, and it is rethrown here as
            // JsonMappingException; fromJson converts its own errors itself.
            return fromJson(JSONObjectInstrumentation.init(jsonString));
        }
        catch (JSONException e)
        {
            throw new JsonMappingException("DeviceRequestSerialization has failed");
        }
    }

}

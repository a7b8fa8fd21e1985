/*
 * Adds registration fields to IdentityJson's output for a RegisterDeviceConfig, with "platform"
 * always set to "gcm".
 */
package com.nornera.android.engagement.private_;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For internal use only
 */
public class RegistrationJson {

    public static JSONObject toJson(RegisterDeviceConfig registerDevice) throws JSONException {
        final JSONObject result = IdentityJson.toJson(registerDevice);
        result.putOpt("platform", "gcm");
        // putOpt skips a null value, so a missing token or provider leaves its key out rather than
        // writing a JSON null.
        result.putOpt("platform_token", registerDevice.getGcmToken());
        result.putOpt("provider", registerDevice.getPushProvider());
        result.putOpt("provider_token", registerDevice.getPushProviderToken());
        result.putOpt("push_notifications_enabled", registerDevice.isPushNotificationsEnabled());
        return result;
    }

}

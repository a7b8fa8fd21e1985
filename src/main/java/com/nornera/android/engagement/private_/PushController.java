/*
 * Declares the push registration operations, which DeviceRequestHandler implements in
 * EngagementComponentImpl. The receiver calls recoverRegistration on the recovery alarm and
 * catches any JsonMappingException it throws. NotificationPushHandler calls unregisterPush after
 * showing a notification. All operations except recoverRegistration report through a DataCallback.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.DataCallback;
import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.engagement.request.OptInDeviceRequest;
import com.nornera.android.engagement.request.OptOutDeviceRequest;
import com.nornera.android.engagement.request.RegisterDeviceRequest;

/**
 * For internal use only
 */
public interface PushController {

    void recoverRegistration() throws JsonMappingException;

    void registerPush(RemoteMessage message, DataCallback<Void> callback);

    void optIn(OptInDeviceRequest request, DataCallback<Void> callback, boolean firstOptIn);

    void optOut(OptOutDeviceRequest request, DataCallback<Void> callback, boolean delaySend);

    void registerDevice(RegisterDeviceRequest request, DataCallback<Void> callback, boolean delaySend);

    void unregisterPush(RemoteMessage message, DataCallback<Void> callback);

}

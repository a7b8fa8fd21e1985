/*
 * Single-method listener that receives the RegisterDeviceResult of a device registration.
 */
package com.nornera.android.engagement.request;

import com.nornera.android.engagement.RegisterDeviceResult;

/**
 * Hears the result of a device registration.
 */
public interface RegisterDeviceCallback
{
    void onDeviceRegisterCallback(RegisterDeviceResult result);
}

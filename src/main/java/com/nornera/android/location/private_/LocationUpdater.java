/*
 * Contract of the location engine as the host drives it: starting, refreshing, the receiver and
 * the permission prompt.
 */
package com.nornera.android.location.private_;

import android.app.Activity;

public interface LocationUpdater
{
    /**
     * Starts the location engine and asks for a first localization.
     */
    void start();

    void refreshLocalization();

    void startLocationReceiver();

    void requestLocationPermission(Activity activity, boolean forceRequest);
}

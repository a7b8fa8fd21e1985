package com.nornera.android.core.permissions;

import java.util.HashMap;

/**
 * The interface defining methods that needs to be implemented by the object that receives callbacks
 * with the results of a specific Permission Request.
 */
public interface PermissionCallback {

    /**
     * The method that will be invoked when the request for permissions has completed.
     * The method will receive a {@link HashMap} where the keys are the requested permissions, and
     * the values are {@link PermissionState} objects representing the state of that
     * permission in the system.
     *
     * @param results the list of permissions requested, and their state, when the request has completed.
     */
    void onPermissionRequestCompleted(HashMap<String, PermissionState> results);
}

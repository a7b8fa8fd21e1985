package com.nornera.android.core.permissions;

import android.content.Context;

/**
 * The instance that will be responsible for managing PermissionRequests.
 */
public interface PermissionRequester {

    /**
     * Sends an asynchronous request for the given permissions to be granted.
     *
     * @param context        the permission requester context
     * @param permissions    the permissions to request
     * @param askAllowed     if the permission was denied, but not denied forever, ask for permissions anyway
     * @param callback       the callback to receive the results of this request
     */
    void requestPermissions(Context context, String[] permissions, boolean askAllowed, PermissionCallback callback);

    /**
     * The method that will receive the results of the request permissions and notify all
     * the subscribed instances waiting for each permission that was requested.
     *
     * @param permissions  the list of permissions that were requested
     * @param granted      the corresponding statuses for their status in the system
     * @param rationale    the rationale
     */
    void onPermissionsResult(String[] permissions, boolean[] granted, boolean[] rationale);

}

package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.DataCallback;

/**
 * For internal use only
 */
public interface PushHandler {

    void showNotification(RemoteMessage message, int smallIcon, int notificationId, DataCallback<Void> callback);

    /**
     *
     * @return returns whether there was a handler for the intent
     */
    boolean handleOpen(RemoteMessage message, DataCallback<Void> callback);
}

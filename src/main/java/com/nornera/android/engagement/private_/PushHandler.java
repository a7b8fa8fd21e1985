package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.Callback2;

/**
 * For internal use only
 */
public interface PushHandler {

    void showNotification(RemoteMessage message, int smallIcon, int notificationId, Callback2<Void> callback);

    /**
     *
     * @return returns whether there was a handler for the intent
     */
    boolean handleOpen(RemoteMessage message, Callback2<Void> callback);
}

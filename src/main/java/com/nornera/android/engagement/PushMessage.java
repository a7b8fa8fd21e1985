package com.nornera.android.engagement;

import com.nornera.android.engagement.private_.RemoteMessage;

/**
 * The class of a received InLoco push message
 */
public class PushMessage extends RemoteMessage {

    /**
     * @param message Instance of a RemoteMessage used internally
     */
    protected PushMessage(RemoteMessage message) {
        // The content, actions and trackers of the given message are reused, so both objects refer
        // to the same parts.
        super(message.getContent(), message.getActions(), message.getTrackers());
    }

    /**
     * @return Title payload of the received message
     */
    public String getTitle() {
        // Throws if the content is null.
        return super.getContent().getTitle();
    }

    /**
     * @return Body payload of the received message
     */
    public String getMessage() {
        return super.getContent().getMessage();
    }

}

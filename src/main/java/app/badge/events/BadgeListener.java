/*
 * Callbacks that deliver Bundle payloads for badges and for task success or failure.
 */
package app.badge.events;

import android.os.Bundle;

public interface BadgeListener {

    void onBadgeReceived(Bundle data);
    void onTaskFailedReceived(Bundle data);
    void onTaskSucceededReceived(Bundle data);

}

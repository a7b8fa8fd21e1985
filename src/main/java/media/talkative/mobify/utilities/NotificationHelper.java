/*
 * Posts a notification whose tap opens the given intent on top of its declared parent activities.
 * The id is both the PendingIntent request code and the notification id, so reusing an id replaces
 * the shown notification and updates the pending intent's extras.
 */
package media.talkative.mobify.utilities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import media.talkative.mobify.R;

public class NotificationHelper {

    private static PendingIntent buildPendingIntent(Context context, Intent targetIntent, int id) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // The back-stack lookup uses the intent's component, so the intent should name an explicit
        // activity.
        stackBuilder.addParentStack(targetIntent.getComponent());
        stackBuilder.addNextIntent(targetIntent);

        return stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void showNotification(Context context, Intent targetIntent, String title, String content, int id) {
        PendingIntent pendingIntent = buildPendingIntent(context, targetIntent, id);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);

        notificationBuilder.setSmallIcon(R.drawable.ic_notification_white);

        notificationBuilder.setColor(context.getResources().getColor(R.color.colorNotification));

        // Re-posting under the same id updates the notification silently instead of alerting
        // again.
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(content);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setAutoCancel(true);

        NotificationManagerCompat.from(context).notify(id, notificationBuilder.build());
    }
}

/*
 * Turns incoming Firebase data messages into in-app events or system notifications, and inherits
 * the token upload from MyFirebaseInstanceIDService. Messages without a title are ignored. The
 * action field picks a branch. Ranking, contact, task, post and rumor messages parse object_id and
 * notification_id into a bundle that opens the matching detail screen. Badge and task-result
 * messages need a login and an organization id, and go to EventDispatcher when it has push
 * listeners, otherwise to a notification opening MainActivity. Any other action gets a plain
 * notification. showNotification holds the channel, pending intent and alert setup shared by every
 * branch.
 */
package media.talkative.mobify.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.events.EventDispatcher;

import media.talkative.mobify.R;
import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.activities.PublishDetailActivity;
import media.talkative.mobify.activities.RumorDetailActivity;
import media.talkative.mobify.activities.TaskDetailActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.views.contact_us.ChatActivity;
import media.talkative.mobify.views.ranking.RankingActivity;

public class MyFirebaseMessagingService extends MyFirebaseInstanceIDService {

    /**
     * The channel name equals its id. The notification id serves as both the PendingIntent request
     * code and the notify id. A later message with the same notification_id therefore replaces the
     * shown notification, and FLAG_UPDATE_CURRENT swaps in its extras. A null id maps to 0, so
     * badge, task-result and custom notifications all share id 0 and replace one another.
     */
    private void showNotification(String channelId, String title, Long notificationId, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 onward, and the channel is registered
        // again on each call before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Only the custom branch passes null; it opens MainActivity, clearing the activities above
        // it.
        if (intent == null) {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // intValue keeps only the low 32 bits. For example, id 4294967297 becomes request code 1.
        int requestCode = notificationId != null ? notificationId.intValue() : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title is used both as the content text and as the expanded big text. No content
        // title is set, and the app name appears as the subtext.
        NotificationCompat.Builder notificationBuilder
                = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher_white)
                .setColor(getResources().getColor(R.color.colorNotification))
                .setOnlyAlertOnce(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                .setContentText((CharSequence) title)
                .setAutoCancel(true)
                .setSubText(getResources().getString(R.string.app_name))
                .setOngoing(false)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);

        // Without a NotificationManager nothing is shown and no error is raised.
        if (notificationManager != null) {
            notificationManager.notify(requestCode, notificationBuilder.build());
        }
    }

    /**
     * Puts the value under the key when it is a valid number; otherwise the key is left unset.
     */
    private static void putLongIfValid(Bundle bundle, String key, String value) {
        // Long.valueOf throws NumberFormatException for null, empty, non-numeric or out-of-range
        // text, so a missing key is skipped too. For example, "25" stores 25L, while "12a" or an
        // absent value stores nothing.
        try {
            bundle.putLong(key, Long.valueOf(value));
        } catch (NumberFormatException ignored) {
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // A message without a title is dropped whatever its action.
        if (remoteMessage.getData().get("title") != null) {

            String action = remoteMessage.getData().get("action");
            String title = remoteMessage.getData().get("title");

            // The ranking, contact, task, post and rumor branches need numeric object_id and
            // notification_id strings. No try block surrounds these parses, unlike the badge and
            // task-result branches.
            if ("new_ranking".equals(action) || "end_ranking".equals(action)) {
                Long rankingId = Long.valueOf(remoteMessage.getData().get("object_id"));
                // notification_id goes into the bundle and is also the notification id, so a
                // repeat of it replaces the shown notification.
                Long notificationId = Long.valueOf(remoteMessage.getData().get("notification_id"));

                Bundle bundle = new Bundle();
                bundle.putLong("ranking_id", rankingId);
                bundle.putLong("notification_id", notificationId);
                bundle.putBoolean("from_notification", true);

                // Both ranking actions share one channel and one screen; the bundle carries
                // ranking_id.
                showNotification("Ranking", title, notificationId,
                        new Intent(getApplicationContext(), RankingActivity.class)
                                .putExtras(bundle)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else if ("new_contact".equals(action)) {
                Long contactId = Long.valueOf(remoteMessage.getData().get("object_id"));
                Long notificationId = Long.valueOf(remoteMessage.getData().get("notification_id"));

                Bundle bundle = new Bundle();
                bundle.putLong("contact_id", contactId);
                bundle.putLong("notification_id", notificationId);
                bundle.putBoolean("from_notification", true);

                Intent intent = new Intent(getApplicationContext(), ChatActivity.class)
                        .putExtras(bundle)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // When EventDispatcher reports an active bundle for this contact id, the message
                // is delivered in-app and no notification is posted.
                if (EventDispatcher.getInstance().hasActiveBundle(contactId)) {
                    EventDispatcher.getInstance().notifyBundleReceived(bundle);
                } else {
                    showNotification("Contact", title, notificationId, intent);
                }
            } else if ("new_task".equals(action)) {
                Long taskId = Long.valueOf(remoteMessage.getData().get("object_id"));
                Long notificationId = Long.valueOf(remoteMessage.getData().get("notification_id"));

                Bundle bundle = new Bundle();
                bundle.putLong("task_id", taskId);
                bundle.putLong("notification_id", notificationId);
                bundle.putBoolean("from_notification", true);

                showNotification("Task", title, notificationId,
                        new Intent(getApplicationContext(), TaskDetailActivity.class)
                                .putExtras(bundle)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else if ("new_post".equals(action)) {
                Long publishId = Long.valueOf(remoteMessage.getData().get("object_id"));
                Long notificationId = Long.valueOf(remoteMessage.getData().get("notification_id"));

                Bundle bundle = new Bundle();
                bundle.putLong("publish_id", publishId);
                bundle.putLong("notification_id", notificationId);
                bundle.putBoolean("from_notification", true);

                showNotification("Post", title, notificationId,
                        new Intent(getApplicationContext(), PublishDetailActivity.class)
                                .putExtras(bundle)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else if ("new_rumor".equals(action)) {
                Long rumorId = Long.valueOf(remoteMessage.getData().get("object_id"));
                Long notificationId = Long.valueOf(remoteMessage.getData().get("notification_id"));

                Bundle bundle = new Bundle();
                bundle.putLong("rumor_id", rumorId);
                bundle.putLong("notification_id", notificationId);
                bundle.putBoolean("from_notification", true);

                showNotification("Rumor", title, notificationId,
                        new Intent(getApplicationContext(), RumorDetailActivity.class)
                                .putExtras(bundle)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else if ("new_badge".equals(action)) {
                // Badge events are dropped when no login is held; the branches above do not check
                // the login.
                if (MobifyApplication.getInstance().getLogin(false) == null) {
                    return;
                }

                Long organizationId = null;
                try {
                    // The catch covers a missing or non-numeric organization. Either leaves
                    // organizationId null, and the message is then dropped.
                    organizationId = Long.valueOf(remoteMessage.getData().get("organization"));
                } catch (Exception ignored) {
                }

                if (organizationId == null) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putLong("organization_id", organizationId);
                // String fields are copied as they arrive, and a missing one is stored as null.
                // The payload key image is stored under image_url.
                bundle.putString("badge", remoteMessage.getData().get("badge"));
                bundle.putString("name", remoteMessage.getData().get("name"));
                bundle.putString("level", remoteMessage.getData().get("level"));
                bundle.putString("actions", remoteMessage.getData().get("actions"));
                bundle.putString("image_url", remoteMessage.getData().get("image"));
                bundle.putBoolean("from_notification", true);

                // FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK makes the tapped
                // notification start MainActivity as the only activity of a fresh task.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class)
                        .putExtras(bundle)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // With push listeners registered, the badge is delivered in-app with no
                // notification. Otherwise a notification with id 0 is posted.
                if (EventDispatcher.getInstance().hasPushListeners()) {
                    EventDispatcher.getInstance().notifyBadgeReceived(bundle);
                } else {
                    showNotification("Badge", title, null, intent);
                }
            } else if ("task_succeeded".equals(action)) {
                if (MobifyApplication.getInstance().getLogin(false) == null) {
                    return;
                }

                Long organizationId = null, objectId = null;
                try {
                    // If organization fails to parse, object_id is not parsed at all. Either
                    // failure leaves a null and returns below.
                    organizationId = Long.valueOf(remoteMessage.getData().get("organization"));
                    objectId = Long.valueOf(remoteMessage.getData().get("object_id"));
                } catch (Exception ignored) {
                }

                if (organizationId == null || objectId == null) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putLong("organization_id", organizationId);
                // The object id is stored under task_succeeded_id here and under task_failed_id in
                // the failed branch.
                bundle.putLong("task_succeeded_id", objectId);
                bundle.putString("task_title", remoteMessage.getData().get("task_title"));
                bundle.putString("task_status", remoteMessage.getData().get("task_status"));
                bundle.putString("task_channel", remoteMessage.getData().get("task_channel"));
                bundle.putString("task_type", remoteMessage.getData().get("task_type"));
                bundle.putString("task_wololo_points", remoteMessage.getData().get("task_wololo_points"));
                bundle.putString("total_points", remoteMessage.getData().get("total_points"));
                bundle.putString("ranking_points", remoteMessage.getData().get("ranking_points"));
                bundle.putString("ranking_title", remoteMessage.getData().get("ranking_title"));
                // Unlike the ids above, bonus, bonus_percent and children_count are optional; a
                // missing or non-numeric value leaves its key unset in the bundle.
                putLongIfValid(bundle, "task_bonus", remoteMessage.getData().get("bonus"));
                putLongIfValid(bundle, "task_bonus_percent", remoteMessage.getData().get("bonus_percent"));
                bundle.putString("mode", remoteMessage.getData().get("mode"));
                // Only the exact lowercase string "true" sets the flag. "True", "1" or a missing
                // value give false.
                bundle.putBoolean("me_create_thunderclap_wololo", "true".equals(remoteMessage.getData().get("me_create_thunderclap_wololo")));
                putLongIfValid(bundle, "children_count", remoteMessage.getData().get("children_count"));
                bundle.putString("task_wololo_reward", remoteMessage.getData().get("task_wololo_reward"));
                bundle.putBoolean("from_notification", true);

                Intent intent = new Intent(getApplicationContext(), MainActivity.class)
                        .putExtras(bundle)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (EventDispatcher.getInstance().hasPushListeners()) {
                    EventDispatcher.getInstance().notifyTaskSucceeded(bundle);
                } else {
                    // This branch shares the Task channel with new_task, but uses id 0, whereas
                    // new_task uses its own notification_id.
                    showNotification("Task", title, null, intent);
                }
            } else if ("task_failed".equals(action)) {
                if (MobifyApplication.getInstance().getLogin(false) == null) {
                    return;
                }

                Long organizationId = null, objectId = null;
                try {
                    organizationId = Long.valueOf(remoteMessage.getData().get("organization"));
                    objectId = Long.valueOf(remoteMessage.getData().get("object_id"));
                } catch (Exception ignored) {
                }

                if (organizationId == null || objectId == null) {
                    return;
                }

                // Same checks and fields as task_succeeded, except the id key. This bundle carries
                // no bonus, mode, thunderclap flag, children_count or reward.
                Bundle bundle = new Bundle();
                bundle.putLong("organization_id", organizationId);
                bundle.putLong("task_failed_id", objectId);
                bundle.putString("task_title", remoteMessage.getData().get("task_title"));
                bundle.putString("task_status", remoteMessage.getData().get("task_status"));
                bundle.putString("task_channel", remoteMessage.getData().get("task_channel"));
                bundle.putString("task_type", remoteMessage.getData().get("task_type"));
                bundle.putString("task_wololo_points", remoteMessage.getData().get("task_wololo_points"));
                bundle.putString("total_points", remoteMessage.getData().get("total_points"));
                bundle.putString("ranking_points", remoteMessage.getData().get("ranking_points"));
                bundle.putString("ranking_title", remoteMessage.getData().get("ranking_title"));
                bundle.putBoolean("from_notification", true);

                Intent intent = new Intent(getApplicationContext(), MainActivity.class)
                        .putExtras(bundle)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (EventDispatcher.getInstance().hasPushListeners()) {
                    EventDispatcher.getInstance().notifyTaskFailed(bundle);
                } else {
                    showNotification("Task", title, null, intent);
                }
            } else {
                // An unknown or missing action gives a notification with id 0 on the Custom
                // channel. It opens MainActivity with no extras.
                showNotification("Custom", title, null, null);
            }

        }
    }

}

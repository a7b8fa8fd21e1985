/*
 * Tests MyFirebaseMessagingService the way Firebase calls it: onNewToken with a token and
 * onMessageReceived with RemoteMessages built from data pairs. A local Backend runs for each test,
 * and More.db reads its stored JSON to check what the app sent. The notification tray, and the
 * intents saved in each notification's PendingIntent, show which screen a push opens and with
 * which extras. Tests that log in call More.logIn before pushing, because several actions depend
 * on a session.
 */
package media.talkative.mobify.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import app.badge.events.BadgeListener;
import app.events.EventDispatcher;
import app.profile.events.PushHandler;
import backend.Backend;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import java.util.List;
import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.views.More;
import media.talkative.mobify.views.Screens;
import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.activities.PublishDetailActivity;
import media.talkative.mobify.activities.RumorDetailActivity;
import media.talkative.mobify.activities.TaskDetailActivity;
import media.talkative.mobify.views.contact_us.ChatActivity;
import media.talkative.mobify.views.ranking.RankingActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Firebase hands the app's messaging service a token and RemoteMessages, as the host does. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Backend backend;
    private MyFirebaseMessagingService service;

    @Before
    public void start() throws Exception {
        // The backend starts before the service is created, so anything the service sends at
        // creation has somewhere to go.
        backend = Screens.start();
        // Robolectric runs the service's onCreate, and the same instance takes every call in the
        // test.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void stop() {
        // Stops the backend after every test, including failed ones, since this runs as @After.
        backend.stop();
    }

    private com.google.gson.JsonObject account() {
        // The first stored account; after More.logIn it is the logged-in one.
        return More.db(backend, "accounts").get(0).getAsJsonObject();
    }

    /**
     * Takes alternating keys and values; an odd number of strings throws an
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static RemoteMessage message(String... pairs) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addData(pairs[i], pairs[i + 1]);
        }
        return builder.build();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The tray keeps no order; a notification is found by its id. */
    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    private static Intent opened(Notification notification) {
        // The intent the notification's PendingIntent would start, read from its shadow without
        // sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aNewTokenIsRegisteredForTheLoggedInAccount() throws Exception {
        // Delivered with no session; only the token delivered after logIn is expected on the
        // account.
        service.onNewToken("token-before-login");
        More.logIn();
        service.onNewToken("fcm-token-1");
        // Polls until the account has an "_endpoint" object, which holds the registered token and
        // the device type.
        Screens.waitFor(() -> account().has("_endpoint"));
        assertEquals("fcm-token-1", account().getAsJsonObject("_endpoint").get("token").getAsString());
        assertEquals("android", account().getAsJsonObject("_endpoint").get("type").getAsString());
    }

    @Test
    public void aTokenDeliveredBeforeSignInIsRegisteredWhenMainOpens() throws Exception {
        // As on a device, Firebase delivers the token at the first start and keeps it in its store.
        Context app = RuntimeEnvironment.getApplication();
        // The package's versionCode is stored with the token, together with a current timestamp,
        // so that Firebase's store holds an entry as it would after a first start.
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|" + FirebaseApp.getInstance().getOptions().getGcmSenderId() + "|*",
                new org.json.JSONObject().put("token", "fcm-token-0").put("appVersion", version).put("timestamp", System.currentTimeMillis()).toString()).commit();
        service.onNewToken("fcm-token-0");
        More.logIn();
        // Setting up MainActivity after login is what registers the stored token here; no
        // onNewToken call follows the login.
        Robolectric.buildActivity(MainActivity.class).setup();
        Screens.waitFor(() -> account().has("_endpoint"));
        assertEquals("fcm-token-0", account().getAsJsonObject("_endpoint").get("token").getAsString());
        assertEquals("1.0", account().getAsJsonObject("_endpoint").get("app_version").getAsString());
    }

    @Test
    public void aRankingPushOpensTheRankingWhichAcknowledgesTheView() throws Exception {
        // A new ranking: the rankings were never loaded on the device.
        More.logIn();
        // Both ids arrive as strings in the data and come out as long extras on the intent.
        service.onMessageReceived(message("title", "A new ranking", "action", "new_ranking", "object_id", "51", "notification_id", "901"));

        Notification notification = notifications().get(0);
        Intent intent = opened(notification);
        assertEquals(RankingActivity.class.getName(), intent.getComponent().getClassName());
        // object_id 51 becomes the extra "ranking_id", and the title becomes the notification's
        // text.
        assertEquals(51L, intent.getLongExtra("ranking_id", 0));
        assertEquals("A new ranking", notification.extras.getString(Notification.EXTRA_TEXT));

        RankingActivity activity = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
        // Waits for the container fragment, and checks that the activity did not finish on
        // opening.
        Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        assertFalse(activity.isFinishing());
        // Opening the ranking acknowledges the push by its notification_id, so "901" is recorded
        // as viewed.
        Screens.waitFor(() -> account().has("_viewed"));
        assertEquals("901", account().getAsJsonArray("_viewed").get(0).getAsString());
    }

    @Test
    public void eachActionOpensItsScreenWithItsIds() {
        // Each row gives the action, the activity it should open, and the extra that carries
        // object_id.
        String[][] cases = {
                {"new_contact", ChatActivity.class.getName(), "contact_id"},
                {"new_task", TaskDetailActivity.class.getName(), "task_id"},
                {"new_post", PublishDetailActivity.class.getName(), "publish_id"},
                {"new_rumor", RumorDetailActivity.class.getName(), "rumor_id"},
                {"end_ranking", RankingActivity.class.getName(), "ranking_id"}};
        for (int i = 0; i < cases.length; i++) {
            // For i = 2: action "new_post", object_id "12" and notification_id "102" give a
            // notification with id 102 that opens PublishDetailActivity with publish_id 12.
            service.onMessageReceived(message("title", "t" + i, "action", cases[i][0], "object_id", String.valueOf(10 + i), "notification_id", String.valueOf(100 + i)));
            // Looked up by id, since getAllNotifications keeps no order.
            Intent intent = opened(notification(100 + i));
            assertEquals(cases[i][1], intent.getComponent().getClassName());
            assertEquals(10L + i, intent.getLongExtra(cases[i][2], 0));
            assertEquals(100L + i, intent.getLongExtra("notification_id", 0));
            assertTrue(intent.getBooleanExtra("from_notification", false));
        }
        // An unknown action with no ids opens MainActivity under notification id 0.
        service.onMessageReceived(message("title", "Hello", "action", "something_else"));
        assertEquals(MainActivity.class.getName(), opened(notification(0)).getComponent().getClassName());
        // This message has no title, and the count of cases.length + 1 = 6 shows that it posts no
        // notification.
        service.onMessageReceived(message("action", "new_task", "object_id", "1", "notification_id", "2"));
        assertEquals(cases.length + 1, notifications().size());
    }

    @Test
    public void aContactPushForTheOpenChatGoesToItInsteadOfTheTray() {
        // A one-element array, so the anonymous handler can store the bundle it receives.
        Bundle[] heard = {null};
        PushHandler chat = new PushHandler() {
            // Claims only contact 7, which is the object_id of the push below.
            @Override public boolean handleId(long id) { return id == 7L; }
            @Override public void handleBundle(Bundle bundle) { heard[0] = bundle; }
        };
        EventDispatcher.getInstance().addBundleListener(chat);
        try {
            service.onMessageReceived(message("title", "Reply", "action", "new_contact", "object_id", "7", "notification_id", "70"));
        } finally {
            // Removed in finally, so the handler does not stay in the dispatcher if
            // onMessageReceived throws.
            EventDispatcher.getInstance().removeBundleListener(chat);
        }
        // The bundle reached the chat with contact_id 7, and the tray stays empty.
        assertEquals(7L, heard[0].getLong("contact_id"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void aContactPushOnFirebasesThreadRefreshesTheOpenChat() throws Exception {
        More.logIn();
        okhttp3.MultipartBody form = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("description", "The bin is full").build();
        // Creates the contact through the app's own API, so the backend holds one contact with its
        // first message and returns the id used in both pushes.
        String id = String.valueOf(MobifyApplication.getInstance().getCenturionInterface().sendContact(MobifyApplication.getInstance().getLogin().getToken(), "1", form).execute().body().getmId());
        service.onMessageReceived(message("title", "Reply", "action", "new_contact", "object_id", id, "notification_id", "70"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened(notification(70))).setup().get();
        RecyclerView messages = chat.findViewById(R.id.list);
        // The opened chat shows that first message before the reply is added.
        Screens.waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1);

        // The organization answers, and Firebase delivers the push on its own thread.
        com.google.gson.JsonObject reply = com.google.gson.JsonParser.parseString("{\"id\": 900, \"description\": \"Emptied\", \"created_at\": \"2020-05-02T10:00:00Z\", \"owner\": {\"id\": 99, \"name\": \"Green Street\"}}").getAsJsonObject();
        // The reply is added directly to the backend's stored message list, so only a reload from
        // the backend can show it.
        More.db(backend, "contacts").get(0).getAsJsonObject().getAsJsonArray("contactmessage_set").add(reply);
        // Runs onMessageReceived off the main thread and joins it, so the refresh has been posted
        // before the looper runs.
        Thread firebase = new Thread(() -> service.onMessageReceived(message("title", "Reply", "action", "new_contact", "object_id", id, "notification_id", "71")));
        firebase.start();
        firebase.join();
        // Two messages mean the chat reloaded from the backend; no notification 71 means the push
        // went to the chat instead of the tray.
        Screens.waitFor(() -> messages.getAdapter().getItemCount() == 2);
        assertNull(notification(71));
    }

    @Test
    public void aTaskSucceededPushWithoutItsBonusFieldsReachesTheOpenScreen() throws Exception {
        More.logIn();
        Bundle[] heard = {null};
        // Only onTaskSucceededReceived records anything; the other two callbacks are left empty.
        BadgeListener screen = new BadgeListener() {
            @Override public void onBadgeReceived(Bundle data) { }
            @Override public void onTaskFailedReceived(Bundle data) { }
            @Override public void onTaskSucceededReceived(Bundle data) { heard[0] = data; }
        };
        EventDispatcher.getInstance().addPushListener(screen);
        try {
            // This message lacks the bonus fields; object_id 5 reaches the screen as
            // "task_succeeded_id".
            service.onMessageReceived(message("title", "Done", "action", "task_succeeded", "organization", "1", "object_id", "5"));
        } finally {
            EventDispatcher.getInstance().removePushListener(screen);
        }
        assertEquals(5L, heard[0].getLong("task_succeeded_id"));
    }

    @Test
    public void badgeAndTaskResultsNeedALoginAndAnOrganization() throws Exception {
        // Sent with no session, and it posts nothing.
        service.onMessageReceived(message("title", "Badge", "action", "new_badge", "organization", "1"));
        assertTrue(notifications().isEmpty());
        More.logIn();
        // An organization that is not a number posts nothing, and neither does this task_failed
        // message.
        service.onMessageReceived(message("title", "Badge", "action", "new_badge", "organization", "x"));
        service.onMessageReceived(message("title", "Failed", "action", "task_failed", "organization", "1"));
        assertTrue(notifications().isEmpty());
        // With a session, organization 1, and "badge" and "name" present, a notification opens
        // MainActivity with organization_id 1 and name "Gold".
        service.onMessageReceived(message("title", "Badge", "action", "new_badge", "organization", "1", "badge", "gold-1", "name", "Gold"));
        Intent intent = opened(notifications().get(0));
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("organization_id", 0));
        assertEquals("Gold", intent.getStringExtra("name"));
        assertNull(intent.getStringExtra("task_title"));
    }
}

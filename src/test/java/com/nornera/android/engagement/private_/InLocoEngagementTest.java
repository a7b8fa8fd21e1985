package com.nornera.android.engagement.private_;

import static com.nornera.android.location.LocationSdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornera.android.core.NorneRaActivity;
import com.nornera.android.core.data.HmacDigest;
import com.nornera.android.core.data.KeyProvider;
import com.nornera.android.core.data.PreferencesManager;
import com.nornera.android.core.permissions.PermissionState;
import com.nornera.android.core.permissions.PermissionsFragment;
import com.nornera.android.engagement.InLocoEngagement;
import com.nornera.android.engagement.InLocoEngagementOptions;
import com.nornera.android.engagement.PushMessage;
import com.nornera.android.engagement.RegisterDeviceResult;
import com.nornera.android.engagement.request.AmazonDeviceRegisterRequest;
import com.nornera.android.engagement.request.DeviceRequest;
import com.nornera.android.engagement.request.FirebaseDeviceRegisterRequest;
import com.nornera.android.engagement.request.OptInDeviceRequest;
import com.nornera.android.engagement.request.RegisterDeviceRequest;
import com.nornera.android.engagement.request.UnregisterDeviceRequest;
import com.nornera.android.engagement.request.WebhookDeviceRegisterRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

import sdkserver.SdkServer;

/**
 * Each public call of InLocoEngagement, as MobifyApplication starts the SDK, against the SDK server's
 * stand-in. The SDK keeps its modules in static state, so the tests share one server and one SDK; the
 * config gives them a sandbox of their own, in which the setting is made before any SDK class loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "sdkserver")
public class InLocoEngagementTest
{
    private static final String APP_ID = "mobify-app-1";
    /** Events are uploaded every half second instead of once a day. */
    private static final String EVENTS_CONFIG = "{'tt_interval': 500}";
    private static final SdkServer server = startServer();
    private static boolean previousSession;

    private Application app;

    /** Starts the stand-in before any SDK class reads the setting; its config turns request signing on. */
    private static SdkServer startServer()
    {
        try
        {
            SdkServer started = SdkServer.start(0);
            JsonObject config = JsonParser.parseString(
                    "{'engage_analytics_config': {'se': true}, 'engage_events_config': " + EVENTS_CONFIG + "}").getAsJsonObject();
            started.setConfig(config);
            System.setProperty("com.nornera.android.server", started.url());
            return started;
        }
        catch (IOException e)
        {
            throw new AssertionError(e);
        }
    }

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        // The device requests send the carrier's name as the advertising id, which opt-in and opt-out require
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Vivo");
        InLocoEngagementOptions.reset(app);
        if (!previousSession)
        {
            // A previous start of the app stored the events config that the server served then; the
            // event queue is built from the stored config.
            previousSession = true;
            EngageSdkConfig stored = new EngageSdkConfig(app);
            stored.getEventsConfig().parseFromJSON(new JSONObject(EVENTS_CONFIG));
            stored.save(app);
        }
        PreferencesManager.getInstance(app).getStore("com.nornera.android.engagement.core.data.local.DeviceRegistry").clear();
        init(APP_ID);
    }

    /** As MobifyApplication starts the SDK. */
    private void init(String appId)
    {
        InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(app);
        options.setApplicationId(appId);
        options.setLogEnabled(true);
        InLocoEngagement.init(app, options);
    }

    private static JsonObject body(SdkServer.Request request)
    {
        return JsonParser.parseString(request.body).getAsJsonObject();
    }

    private static SdkServer.Request last(String path)
    {
        List<SdkServer.Request> requests = server.requests(path);
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    private RegisterDeviceResult register(RegisterDeviceRequest request)
    {
        final AtomicReference<RegisterDeviceResult> result = new AtomicReference<>();
        InLocoEngagement.registerDeviceForPushServices(app, request, result::set);
        await("the registration's result", () -> result.get() != null);
        return result.get();
    }

    /** The device as the stand-in keeps it, named by the ids of the last registration. */
    private static JsonObject registeredDevice()
    {
        JsonObject sent = body(last("/push/register"));
        return server.device(sent.get("app_id").getAsString(), sent.get("ilm_id").getAsString());
    }

    private String pushPayload(String title) throws Exception
    {
        String images = server.url() + "/images/" + title;
        server.putFile("/images/" + title + "/icon-44.png", png());
        server.putFile("/images/" + title + "/image-512.png", png());
        JSONObject content = new JSONObject().put("title", title).put("message", "Up to 50% off")
                .put("icon_url", images + "/icon-{width}.png").put("image_url", images + "/image-{width}.png");
        JSONObject trackers = new JSONObject()
                .put("received_urls", new JSONArray().put(server.url() + "/trackers/" + title + "/received"))
                .put("impression_urls", new JSONArray().put(server.url() + "/trackers/" + title + "/impression"))
                .put("engaged_urls", new JSONArray().put(server.url() + "/trackers/" + title + "/engaged"));
        return new JSONObject().put("content", content).put("trackers", trackers)
                .put("actions", new JSONObject().put("main_action", new JSONArray())).toString();
    }

    private static byte[] png()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    @Test
    public void initFetchesTheConfigForTheAppId()
    {
        await("the config fetch", () -> last("/v3/engage_config") != null);
        assertEquals(APP_ID, body(last("/v3/engage_config")).get("app_id").getAsString());
        assertEquals(APP_ID, EngagementServiceLocator.getStorage().getAuthenticationId().getAppId());
        await("the served config to be stored", () -> new EngageSdkConfig(app).getAnalyticsConfig().isRequestSigningEnabled());
    }

    // The permission is asked in the SDK's activity, and the answer reaches the callback
    @Test
    public void requestPermissionsAsksAndReportsTheResult()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<HashMap<String, PermissionState>> result = new AtomicReference<>();
        InLocoEngagement.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, true, result::set);
        final AtomicReference<Intent> asking = new AtomicReference<>();
        await("the SDK's activity", () -> asking.updateAndGet(started -> started != null ? started : shadowOf(app).getNextStartedActivity()) != null);

        Activity sdkActivity = Robolectric.buildActivity(NorneRaActivity.class, asking.get()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PushFragment fragment = (PushFragment) sdkActivity.getFragmentManager().findFragmentById(android.R.id.content);
        fragment.onRequestPermissionsResult(PermissionsFragment.requestCode, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        await("the permission result", () -> result.get() != null);
        assertTrue(result.get().get(Manifest.permission.ACCESS_FINE_LOCATION).getGranted());
    }

    @Test
    public void trackEventUploadsTheEventInABatch()
    {
        InLocoEngagement.trackEvent(app, "purchase", Collections.singletonMap("item", "book"));
        await("the event upload", () -> server.records("/tracking/event").toString().contains("\"purchase\""));
        for (int i = 0; i < server.records("/tracking/event").size(); i++)
        {
            JsonObject record = server.records("/tracking/event").get(i).getAsJsonObject();
            if (record.get("event_name").getAsString().equals("purchase"))
            {
                assertEquals(APP_ID, record.get("app_id").getAsString());
                assertEquals("book", record.getAsJsonObject("custom_properties").get("item").getAsString());
                assertFalse("the carrier is no advertising id", record.toString().contains("Vivo"));
            }
        }
    }

    @Test
    public void registersTheDeviceWithEachPushProvider()
    {
        assertFalse(InLocoEngagement.isDeviceRegistered());

        assertTrue(register(new FirebaseDeviceRegisterRequest.Builder().setFirebaseToken("fcm-token").setUserId("ana").build()).isSuccess());
        assertEquals("FIREBASE", registeredDevice().get("provider").getAsString());
        assertEquals("fcm-token", registeredDevice().get("provider_token").getAsString());
        assertEquals("ana", registeredDevice().get("user_id").getAsString());
        // the registered state is saved after the callback has run
        await("the registered state", () -> InLocoEngagement.isDeviceRegistered());

        assertTrue(register(new AmazonDeviceRegisterRequest.Builder().setAmazonResourceNameEndpoint("arn:sns:1").build()).isSuccess());
        assertEquals("AMAZON_SNS", registeredDevice().get("provider").getAsString());
        assertEquals("arn:sns:1", registeredDevice().get("provider_token").getAsString());

        assertTrue(register(new WebhookDeviceRegisterRequest.Builder().setUserId("bia").build()).isSuccess());
        assertEquals("WEBHOOK", registeredDevice().get("provider").getAsString());
        assertEquals("bia", registeredDevice().get("user_id").getAsString());
    }

    @Test
    public void optInAndOptOutChangeTheDevicesState()
    {
        assertTrue(register(new FirebaseDeviceRegisterRequest.Builder().setFirebaseToken("fcm-token").build()).isSuccess());
        assertTrue(registeredDevice().get("opted_in").getAsBoolean());

        InLocoEngagement.optOutOfPushNotifications(app);
        await("the opt-out", () -> !registeredDevice().get("opted_in").getAsBoolean());

        InLocoEngagement.optInForPushNotifications(app);
        await("the opt-in", () -> registeredDevice().get("opted_in").getAsBoolean());

        InLocoEngagement.unregisterDeviceForPushServices(app, new UnregisterDeviceRequest.Builder().setUserId("caio").build());
        await("the unregistration", () -> !registeredDevice().get("opted_in").getAsBoolean());
        assertEquals("caio", registeredDevice().get("user_id").getAsString());
    }

    // A queued request that fails again stays queued when a later one succeeds
    @Test
    public void aQueuedRequestThatFailsAgainStaysWhenALaterOneSucceeds()
    {
        // with no carrier's name the opt-in has no advertising id, which it requires
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName(null);
        InLocoEngagement.optInForPushNotifications(app);
        await("the queued opt-in", () -> queued().size() == 1);

        assertTrue(register(new FirebaseDeviceRegisterRequest.Builder().setFirebaseToken("fcm-token").build()).isSuccess());
        await("the registered state", () -> InLocoEngagement.isDeviceRegistered());
        assertEquals(1, queued().size());
        assertTrue(queued().peek() instanceof OptInDeviceRequest);
    }

    private Queue<DeviceRequest> queued()
    {
        try
        {
            return new PreferencesDeviceRequestStore(app).getDeviceRequests();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aDecodedMessageIsPresentedAndItsClickTracked() throws Exception
    {
        PushMessage message = InLocoEngagement.decodeReceivedMessage(app, pushPayload("sale"));
        assertEquals("sale", message.getTitle());
        assertEquals("Up to 50% off", message.getMessage());
        await("the received tracker", () -> last("/trackers/sale/received") != null);

        InLocoEngagement.presentNotification(app, message, android.R.drawable.ic_dialog_info, 7);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("the notification", () -> shadowOf(manager).getNotification("com.nornera.android.engagement.NotificationTag", 7) != null);
        Notification notification = shadowOf(manager).getNotification("com.nornera.android.engagement.NotificationTag", 7);
        assertEquals(android.R.drawable.ic_dialog_info, notification.getSmallIcon().getResId());
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(last("/images/sale/icon-44.png"));
        await("the impression tracker", () -> last("/trackers/sale/impression") != null);

        notification.contentIntent.send();
        await("the engaged tracker", () -> last("/trackers/sale/engaged") != null);
    }

    @Test
    public void decodesTheDataMapOfAPush() throws Exception
    {
        PushMessage message = InLocoEngagement.decodeReceivedMessage(app, Collections.singletonMap("in_loco_data", pushPayload("news")));
        assertEquals("news", message.getTitle());
        await("the received tracker", () -> last("/trackers/news/received") != null);
        assertNull(InLocoEngagement.decodeReceivedMessage(app, Collections.singletonMap("other", "{}")));
    }

    // The retry queue after a refused connection, resent by the recovery alarm
    @Test
    public void aRefusedRegistrationIsQueuedAndResentByTheRecoveryAlarm() throws Exception
    {
        server.stop();
        RegisterDeviceResult refused;
        try
        {
            refused = register(new FirebaseDeviceRegisterRequest.Builder().setFirebaseToken("queued-token").build());
        }
        finally
        {
            server.restart();
        }
        assertFalse(refused.isSuccess());
        assertFalse(InLocoEngagement.isDeviceRegistered());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm recovery = alarms.getNextScheduledAlarm();
        assertNotNull(recovery);
        recovery.operation.send();
        await("the resent registration", () -> InLocoEngagement.isDeviceRegistered());
        assertEquals("queued-token", registeredDevice().get("provider_token").getAsString());
    }

    // Every request is signed by HmacRequestSigner once the served config turns signing on
    @Test
    public void requestsAreSignedOverBodyAndDate() throws Exception
    {
        await("the served config to be stored", () -> new EngageSdkConfig(app).getAnalyticsConfig().isRequestSigningEnabled());
        assertTrue(register(new FirebaseDeviceRegisterRequest.Builder().setFirebaseToken("signed-token").build()).isSuccess());

        SdkServer.Request request = last("/push/register");
        String signature = request.headers.getFirst(constant("getSignatureHeaderName"));
        String date = request.headers.getFirst(constant("getDateHeaderName"));
        assertNotNull(signature);
        HmacDigest digest = new HmacDigest(KeyProvider.getKey().getBytes());
        digest.update(request.body.getBytes());
        digest.update(date.getBytes());
        assertTrue(signature.endsWith("=" + Base64.encodeToString(digest.digest(), Base64.NO_PADDING | Base64.NO_WRAP)));
    }

    private static String constant(String getter) throws Exception
    {
        Method method = Class.forName("com.nornera.android.core.data.StringConstants").getDeclaredMethod(getter);
        method.setAccessible(true);
        return (String) method.invoke(null);
    }

    // An empty app id disables the SDK: nothing is registered
    @Test
    public void anEmptyAppIdDisablesTheSdk()
    {
        int registrations = server.requests("/push/register").size();
        init("");
        try
        {
            assertFalse(EngageModules.sdkModule.isInitialized());
            assertFalse(register(new FirebaseDeviceRegisterRequest.Builder().setFirebaseToken("no-app").build()).isSuccess());
            assertEquals(registrations, server.requests("/push/register").size());
        }
        finally
        {
            EngageModules.sdkModule.enable();
        }
    }
}

/*
 * Robolectric shadows that make the location SDK's geofencing calls work on the JVM by holding the
 * geofencing state in memory. Availability reports Play services as installed or missing.
 * ClientBuilder records the connection callbacks it is given, and build() returns a Client that
 * shares that same list. Client marks itself connected and calls those callbacks only when
 * blockingConnect runs. GeofencingApi is reached through the one shadow of
 * LocationServices.GeofencingApi, so the SDK's calls and a test's requestIds() and cross() read
 * and write the same map and PendingIntent, guarded by that shadow's monitor.
 */
package media.talkative.mobify.base;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for Google Play services' app (com.google.android.gms), which is a host program of the
 * device and not on this host: Robolectric shadows of the Play services members that the location
 * SDK's geofencing calls, installed by src/test/resources/robolectric.properties. Play services is
 * there, the GoogleApiClient connects at once, the geofencing API keeps the geofences and the
 * PendingIntent it is given, and a crossing fills that PendingIntent with Play services' extras.
 */
public final class PlayServicesShadows {
    private PlayServicesShadows() {
    }

    @Implements(GoogleApiAvailability.class)
    public static class Availability {
        /** A test leaves the stand-in out as a device without Play services' app. */
        public static boolean installed = true;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Reads the static flag on every call, so a test must set it before the code under
            // test checks availability.
            return installed ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
        }
    }

    @Implements(GoogleApiClient.Builder.class)
    public static class ClientBuilder {
        /**
         * The real builder, returned from the shadowed method so that chained builder calls still
         * go to it.
         */
        @RealObject private GoogleApiClient.Builder builder;
        /**
         * Passed to the Client as this same list, not a copy, so a callback added after build() is
         * still called on connect.
         */
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

        @Implementation
        protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks listener) {
            callbacks.add(listener);
            return builder;
        }

        @Implementation
        protected GoogleApiClient build() {
            // Always builds a Client, whatever else was configured on the real builder.
            return new Client(callbacks);
        }
    }

    /** Play services' client whose members all throw (its internal zaag), with the members the SDK calls. */
    static class Client extends com.google.android.gms.common.api.internal.zaag {
        private final List<GoogleApiClient.ConnectionCallbacks> callbacks;
        /**
         * False until blockingConnect runs and false again after disconnect; nothing else changes
         * it.
         */
        private boolean connected;

        Client(List<GoogleApiClient.ConnectionCallbacks> callbacks) {
            super("not in the stand-in");
            this.callbacks = callbacks;
        }

        @Override
        public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
            connected = true;
            for (GoogleApiClient.ConnectionCallbacks callback : callbacks) {
                callback.onConnected(new Bundle());
            }
            return new ConnectionResult(ConnectionResult.SUCCESS);
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // Always false, so a caller never waits on a connection in progress.
            return false;
        }

        @Override
        public void disconnect() {
            // Calls no callbacks, and a later blockingConnect can connect again.
            connected = false;
        }
    }

    /** The implementation behind LocationServices.GeofencingApi. */
    @Implements(className = "com.google.android.gms.internal.location.zzaf")
    public static class GeofencingApi {
        /**
         * Keyed by request id, so adding an id a second time replaces its geofence but keeps its
         * first position in the iteration order.
         */
        private final Map<String, Geofence> geofences = new LinkedHashMap<>();
        /**
         * Only the intent from the latest addGeofences is kept, and every crossing is sent to it.
         */
        private PendingIntent pendingIntent;

        @Implementation
        protected synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
            for (Geofence geofence : request.getGeofences()) {
                geofences.put(geofence.getRequestId(), geofence);
            }
            pendingIntent = intent;
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        protected synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent intent) {
            // Clears every geofence whatever intent is passed, and keeps the stored PendingIntent.
            geofences.clear();
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Implementation
        protected synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
            // Ids that are not held are ignored.
            geofences.keySet().removeAll(requestIds);
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        private static GeofencingApi get() {
            // Shadow.extract on the single LocationServices.GeofencingApi object, so every caller
            // gets the shadow that holds the shared state.
            return Shadow.extract(LocationServices.GeofencingApi);
        }

        /** The request ids of the geofences Play services holds. */
        public static Set<String> requestIds() {
            synchronized (get()) {
                // A copy taken under the lock, so later adds or removes do not change the set
                // already returned.
                return new HashSet<>(get().geofences.keySet());
            }
        }

        /** The device crosses a held geofence: Play services fills the PendingIntent it was given. */
        public static void cross(String requestId, int transition, Location location) throws PendingIntent.CanceledException {
            // Needs a requestId that is still held and an earlier addGeofences; otherwise the map
            // or pendingIntent is null and this method throws.
            GeofencingApi api = get();
            Parcel parcel = Parcel.obtain();
            synchronized (api) {
                ((Parcelable) api.geofences.get(requestId)).writeToParcel(parcel, 0);
            }
            ArrayList<byte[]> geofenceList = new ArrayList<>();
            // The geofence is sent as its marshalled Parcel bytes in a one-element list, and the
            // Parcel is recycled once those bytes are copied out.
            geofenceList.add(parcel.marshall());
            parcel.recycle();
            // Fills the stored PendingIntent through the application context with result code 0,
            // so the SDK's receiver gets the transition, the geofence list and the location.
            api.pendingIntent.send(RuntimeEnvironment.getApplication(), 0, new Intent()
                    .putExtra("com.google.android.location.intent.extra.transition", transition)
                    .putExtra("com.google.android.location.intent.extra.geofence_list", geofenceList)
                    .putExtra("com.google.android.location.intent.extra.triggering_location", location));
        }
    }
}

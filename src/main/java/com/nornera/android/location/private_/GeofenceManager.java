/*
 * Registers and removes geofences with the Play services Geofencing API in response to
 * GeofenceEvents published on the event bus. start() checks whether geofencing is enabled, builds
 * the GoogleApiClient and connects it with a blocking call, then subscribes to GeofenceEvent.
 * Event type 1 goes to addGeofences and type 2 to removeGeofences. An add groups specs by
 * transition types and sends one request per group, all to the same PendingIntent. The caller's
 * callback gets a single GeofenceUpdate or LocationError, delivered back on this component through
 * eventBus.execute.
 */
package com.nornera.android.location.private_;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.CollectionUtils;
import com.nornera.android.core.util.ServiceRegistry;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationContext;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationEventListener;
import com.nornera.android.location.LocationResultCallback;
import com.nornera.android.location.geofencing.GeofenceIntents;
import com.nornera.android.location.geofencing.GeofenceIdUtils;
import com.nornera.android.location.geofencing.GeofencingAvailability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GeofenceManager
      extends LocationComponent
{

  private static final String TAG = LogTags.buildTagForClass(GeofenceManager.class);

  /**
   * Longest time ensureConnected blocks the calling thread waiting for a connection: 20 s, which
   * is 20000 ms.
   */
  private static final long CONNECT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(20);

  /**
   * Given with every add request, and used to remove all geofences at once when no specific
   * collection is passed.
   */
  private final PendingIntent pendingIntent;

  private LocationEventListener<GeofenceEvent> eventCallback;

  private GoogleApiClient client;

  /**
   * Set only in start(). When it is false the client is never built, and eventCallback drops every
   * GeofenceEvent.
   */
  private boolean isEnabled;

  /**
   * Package-private, so outside callers go through create(). AppContext is initialised before it
   * is read to obtain the pending intent.
   */
  GeofenceManager(Context context, LocationContext parent)
  {
    super(parent);
    AppContext.init(context);
    pendingIntent = GeofenceIntents.getPendingIntent(AppContext.get());

    eventCallback = new LocationEventListener<GeofenceEvent>(this)
    {
      @Override
      public void onEvent(GeofenceEvent event)
      {
        if (isEnabled)
        {
          switch (event.getType())
          {

            case 1:
              addGeofences(event.getGeofences(), event.getCallback());
              break;
            case 2:
              removeGeofences(event.getGeofences(), event.getCallback());
              break;
          }
        }
      }
    };
  }

  /**
   * Blocks for up to CONNECT_TIMEOUT_MILLIS when not connected, then re-reads the connection state
   * instead of using blockingConnect's result. Relies on connectClient having built the client.
   */
  private boolean ensureConnected()
  {
    if (!isConnected())
    {
      client.blockingConnect(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }
    return isConnected();
  }

  /**
   * Tolerates a null client, so stop() works even when start() never built one.
   */
  private void disconnectClient()
  {
    if (client != null && (client.isConnected() || client.isConnecting()))
    {
      client.disconnect();
    }
  }

  /**
   * Builds the client but does not connect it; ensureConnected does that. The listeners are empty,
   * so connection state is only seen by polling isConnected.
   */
  private void connectClient()
  {
    GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener()
    {
      @Override
      public void onConnectionFailed(ConnectionResult result)
      {

      }
    };

    GoogleApiClient.ConnectionCallbacks connectionCallbackListener = new GoogleApiClient.ConnectionCallbacks()
    {
      @Override
      public void onConnected(Bundle bundle)
      {

      }

      @Override
      public void onConnectionSuspended(int i)
      {

      }
    };
    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(AppContext.get());
    builder.addConnectionCallbacks(connectionCallbackListener);
    builder.addOnConnectionFailedListener(connectionFailedListener);
    builder.addApi(LocationServices.API);
    client = builder.build();
  }

  @Override
  public void stop()
  {
    disconnectClient();
    // Unsubscribes before release() so that no further add or remove events reach a component
    // being torn down.
    eventBus.unregister(GeofenceEvent.class, eventCallback);
    release();
  }

  @Override
  public void update()
  {
  }

  @Override
  public void onReset()
  {
    // A null collection means remove everything registered through pendingIntent. A null callback
    // means no result is published.
    removeGeofences((LocationResultCallback) null);
  }

  @Override
  public void start()
  {
    super.start();
    // The component registers, and eventCallback is subscribed even when geofencing is disabled.
    // Its isEnabled check then discards the events.
    eventBus.register(this);

    isEnabled = GeofencingAvailability.isEnabled(AppContext.get());

    if (isEnabled)
    {
      connectClient();
      ensureConnected();
    }
    eventBus.register(GeofenceEvent.class, eventCallback);
  }

  /**
   * If ServiceRegistry holds a GeofenceModule under this class, that module supplies the instance.
   * Otherwise the package constructor is used.
   */
  public static GeofenceManager create(Context context, LocationContext parent)
  {
    GeofenceModule module = (GeofenceModule) ServiceRegistry.get(GeofenceManager.class);
    if (module == null)
    {
      return new GeofenceManager(context, parent);
    }
    else
    {
      return (GeofenceManager) module.create(context, parent);
    }
  }

  public void removeGeofences(LocationResultCallback<GeofenceUpdate> callback)
  {
    removeGeofences(null, callback);
  }

  /**
   * A null collection removes all fences via pendingIntent, and an empty one does nothing without
   * notifying. If the client cannot connect, or no call is produced, the method returns silently.
   * Otherwise the status is handed to notifyRemoveResult on this component.
   */
  public void removeGeofences(Collection<GeofenceSpec> geofences,
                              LocationResultCallback<GeofenceUpdate> callback)
  {
    // Abort if geofencing isn't allowed
    if (!GeofencingAvailability.isAllowed(AppContext.get()))
    {
      // Unlike in addGeofences, a null callback is allowed here; onReset() passes one.
      if (callback != null)
      {
        eventBus.publishTo(LocationError.withCode(6),
            Collections.singletonList(callback));
      }
      return;
    }

    // Nothing to remove for an empty collection
    if (geofences != null && geofences.isEmpty())
    {
      return;
    }

    if (ensureConnected())
    {
      PendingResult<Status> result = createRemoveCall(geofences);
      if (result != null)
      {
        result.setResultCallback(new ResultCallback()
        {
          @Override
          public void onResult(Result callbackResult)
          {
            onStatus((Status) callbackResult);
          }

          public void onStatus(final Status status)
          {
            eventBus.execute(GeofenceManager.this, new Runnable()
            {
              @Override
              public void run()
              {
                // For a remove-all the geofences value is null, so the resulting GeofenceUpdate
                // carries null.
                notifyRemoveResult(geofences, callback, status.isSuccess());
              }
            });
          }
        });
      }
    }
  }

  /**
   * Reports error code 6 when geofencing is not allowed. If the connection fails it returns
   * silently. An empty collection builds no requests, so the callback is never notified.
   */
  private void addGeofences(Collection<GeofenceSpec> geofences, LocationResultCallback<GeofenceUpdate> callback)
  {
    // Abort if geofencing isn't allowed
    if (!GeofencingAvailability.isAllowed(AppContext.get()))
    {
      eventBus.publishTo(LocationError.withCode(6),
          Collections.singletonList(callback));
      return;
    }

    // check client connection
    if (!ensureConnected())
    {
      return;
    }

    // Example: specs A and B with transition types 1 and C with types 3 yield two calls, [A,B] and
    // [C].
    Collection<PendingResult<Status>> results = buildStatusCalls(geofences);
    if (!results.isEmpty())
    {
      awaitStatusCalls(geofences, callback, results);
    }
  }

  /**
   * Removes by request id when specs are given, otherwise by the shared pendingIntent.
   */
  private PendingResult<Status> createRemoveCall(Collection<GeofenceSpec> geofences)
  {
    if (geofences != null)
    {
      return LocationServices.GeofencingApi.removeGeofences(client,
          GeofenceIdUtils.getSpecIds(geofences));
    }
    else
    {
      return LocationServices.GeofencingApi.removeGeofences(client, pendingIntent);
    }
  }

  /**
   * Uses each spec's transition-types value as a SparseArray key, and the same key later becomes
   * the request's initial trigger. Groups are visited in SparseArray key order.
   */
  private Collection<PendingResult<Status>> buildStatusCalls(Collection<GeofenceSpec> geofences)
  {
    List<PendingResult<Status>> completable = new ArrayList<>();
    SparseArray<List<Geofence>> transitionsMap = new SparseArray<>();
    for (GeofenceSpec fence : geofences)
    {
      CollectionUtils.addToSparseList(transitionsMap, fence.getTransitionTypes(),
                                       buildGeofence(fence));
    }

    for (int i = 0; i < transitionsMap.size(); i++)
    {
      int key = transitionsMap.keyAt(i);
      PendingResult<Status> statusCall = addGeofencesRequest(transitionsMap.get(key), key);
      // addGeofencesRequest returns null for an empty list, and such calls are dropped here.
      CollectionUtils.addIfNotNull(completable, statusCall);
    }
    return completable;
  }

  /**
   * Reports once for the whole batch: on the first failure, or when every call has succeeded.
   */
  private void awaitStatusCalls(final Collection<GeofenceSpec> geofences,
                                final LocationResultCallback<GeofenceUpdate> callback,
                                Collection<PendingResult<Status>> completable)
  {
    // Counter kept in an array so the callbacks can update it
    final int[] remaining = {completable.size()};
    for (PendingResult<Status> statusCall : completable)
    {
      statusCall.setResultCallback(new ResultCallback()
      {
        @Override
        public void onResult(Result callbackResult)
        {
          onStatus((Status) callbackResult);
        }

        public void onStatus(final Status status)
        {
          eventBus.execute(GeofenceManager.this, new Runnable()
          {
            @Override
            public void run()
            {
              // Trace with 3 calls answering success, failure, success: 3→2 nothing; 2→1, failure,
              // set to 0 and report failure; 0→-1, ignored. With three successes the third call
              // reaches 0 and reports success. The counter changes only inside eventBus.execute
              // runnables.
              if (--remaining[0] >= 0)
              {
                if (!status.isSuccess())
                {
                  remaining[0] = 0;
                  notifyAddResult(geofences, callback, status.isSuccess());
                }
                else if (remaining[0] == 0)
                {
                  notifyAddResult(geofences, callback, status.isSuccess());
                }
              }
            }
          });
        }
      });
    }
  }

  /**
   * A null callback means nothing is published. On success the update has type 1 and carries the
   * full original collection, not just one group.
   */
  private void notifyAddResult(Collection<GeofenceSpec> fences, LocationResultCallback<GeofenceUpdate> callback,
                               boolean success)
  {
    if (callback == null)
    {
      return;
    }

    if (success)
    {
      eventBus.publishTo(new GeofenceUpdate(1, fences),
                          Collections.singletonList(callback));
    }
    else
    {
      eventBus.publishTo(LocationError.requestFailed(), Collections.singletonList(callback));
    }
  }

  /**
   * Same as notifyAddResult but publishes an update of type 2.
   */
  final void notifyRemoveResult(Collection<GeofenceSpec> geofences, LocationResultCallback<GeofenceUpdate> callback,
                                boolean success)
  {
    if (callback == null)
    {
      return;
    }

    if (success)
    {
      eventBus.publishTo(new GeofenceUpdate(2, geofences),
                          Collections.singletonList(callback));
    }
    else
    {
      eventBus.publishTo(LocationError.requestFailed(), Collections.singletonList(callback));
    }
  }

  /**
   * Protected, so subclasses can redefine what connected means. It dereferences client.
   */
  protected boolean isConnected()
  {
    return client.isConnected();
  }

  /**
   * The transition-types key from buildStatusCalls is used as the initial trigger.
   */
  private PendingResult<Status> addGeofencesRequest(List<Geofence> geofences, int initialTrigger)
  {
    if (geofences.size() > 0)
    {
      GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
      builder.addGeofences(geofences);
      builder.setInitialTrigger(initialTrigger);
      GeofencingRequest request = builder.build();

      return LocationServices.GeofencingApi.addGeofences(client, request, pendingIntent);
    }
    return null;
  }

  /**
   * Maps a spec onto a Play services Geofence. The circular region is set only when latitude,
   * longitude and radius are all present, with the radius narrowed to float.
   */
  private Geofence buildGeofence(GeofenceSpec geofenceSpec)
  {
    Geofence.Builder builder = new Geofence.Builder();
    builder.setRequestId(geofenceSpec.getRequestId());

    if (geofenceSpec.getLoiteringDelay() != null)
    {
      builder.setLoiteringDelay(geofenceSpec.getLoiteringDelay());
    }

    if (geofenceSpec.getLatitude() != null && geofenceSpec.getLongitude() != null
        && geofenceSpec.getRadius() != null)
    {
      builder.setCircularRegion(geofenceSpec.getLatitude(), geofenceSpec.getLongitude(),
                geofenceSpec.getRadius().floatValue());
    }
    builder.setTransitionTypes(geofenceSpec.getTransitionTypes());
    if (geofenceSpec.getExpirationTime() != null)
    {
      // The spec holds an absolute SystemClock.elapsedRealtime time, converted here to the time
      // remaining. Example: expiration 500000 at elapsedRealtime 200000 gives a duration of 300000
      // ms.
      builder.setExpirationDuration(geofenceSpec.getExpirationTime() - SystemClock.elapsedRealtime());
    }
    if (geofenceSpec.getDwellDelay() != null)
    {
      builder.setNotificationResponsiveness(geofenceSpec.getDwellDelay());
    }
    return builder.build();
  }

  /**
   * Reads the geofencing event carried by an Intent.
   *
   * @param intent the received intent
   * @return the geofencing event read from the intent
   */
  public static GeofencingEvent getGeofencingEvent(Intent intent)
  {
    return GeofencingEvent.fromIntent(intent);
  }
}

package com.nornera.android.location.private_;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.location.GeofencingEvent;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.ServiceRegistry;
import com.nornera.android.location.BroadcastEvent;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationContext;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationEventListener;
import com.nornera.android.location.OperationCallback;
import com.nornera.android.location.geofencing.GeofenceIdUtils;
import com.nornera.android.location.geofencing.GeofencingAvailability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps geofences in GeofenceDatabase, posts add and remove requests as GeofenceEvent on the event
 * bus, and sends triggered transitions on to registered listeners.
 */
public class GeofenceRegistry
    extends LocationComponent
{

  private static final String TAG = LogTags.buildTagForClass(GeofenceRegistry.class);
  /**
   * Set only in start. Until then, and when geofencing is not supported, every bus event is
   * ignored.
   */
  private boolean enabled;
  private LocationEventListener<BroadcastEvent> transitionListener;
  private LocationEventListener<GeofenceOperation> operationListener;
  private Collection<OperationCallback<GeofenceTransitionEvent>> resultListeners;
  GeofenceDatabase database;

  protected GeofenceRegistry(Context context,
                             LocationContext locationContext)
  {
    super(locationContext);

    AppContext.init(context);
    database = GeofenceDatabase.getInstance(AppContext.get(), this);
    resultListeners = new ArrayList<>();

    // Initializing listeners
    transitionListener = new LocationEventListener<BroadcastEvent>(this)
    {
      @Override
      public void onEvent(BroadcastEvent message)
      {
        if (enabled)
        {
          handleBroadcast(message.getAction(), message.getExtras());
        }
      }
    };

    operationListener = new LocationEventListener<GeofenceOperation>(this)
    {
      @Override
      public void onEvent(GeofenceOperation event)
      {
        if (enabled)
        {
          switch (event.getType())
          {
          // Type 1 adds geofences. Type 2 removes them, either all of the event callback owner's
          // geofences or the listed ones.
          case 1:
            addGeofences(event.getGeofences(), event.getResultCallback(), event.getEventCallback());
            break;
          case 2:
            if (event.getEventCallback() != null)
            {
              removeGeofencesForListener(event.getResultCallback(), event.getEventCallback());
            }
            else
            {
              removeGeofences(event.getGeofences(), event.getResultCallback());
            }
            break;
          }
        }
      }
    };
  }

  /**
   * Removes every stored geofence without notifying any callback. Rows leave the database only
   * after the remove event succeeds.
   */
  private void restoreGeofences()
  {
    // Removes every stored geofence without notifying any callback
    removeGeofences(database.getAllGeofences(), null);
  }

  @Override
  public void stop()
  {
    resultListeners.clear();

    eventBus.unregister(BroadcastEvent.class, transitionListener);
    eventBus.unregister(GeofenceOperation.class, operationListener);

    release();
  }

  @Override
  public void onReset()
  {
    restoreGeofences();
  }

  boolean isGeofencingSupported()
  {
    return GeofencingAvailability.isEnabled(AppContext.get());
  }

  private void notifyGeofencesAdded(Collection<GeofenceSpec> geofences,
                                    OperationCallback<GeofenceResult> task)
  {
    if (task != null)
    {
      GeofenceResult result = new GeofenceResult(1, geofences);
      eventBus.publishTo(result, Collections.singletonList(task));
    }
  }

  /**
   * The rows are deleted only on success. On error the caller gets geofencingUnavailable and the
   * rows stay stored.
   */
  private GeofenceEvent createRemoveTask(final Collection<GeofenceSpec> geofences,
                                         final OperationCallback<GeofenceResult> callback)
  {
    OperationCallback<GeofenceUpdate> updateTask = new OperationCallback<GeofenceUpdate>(this)
    {
      @Override
      public void onSuccess(GeofenceUpdate event)
      {
        notifyGeofencesRemoved(geofences, callback);
      }

      @Override
      public void onError(LocationError error)
      {
        dispatchRemoveResult(callback);
      }
    };

    return new GeofenceEvent(2,
            geofences,
            updateTask);
  }

  @Override
  public void start()
  {
    super.start();

    eventBus.register(this);
    eventBus.register(BroadcastEvent.class, transitionListener);
    eventBus.register(GeofenceOperation.class, operationListener);

    enabled = isGeofencingSupported();
  }

  @Override
  public void update()
  {
    // Not implemented.
  }

  private void notifyGeofencesRemoved(Collection<GeofenceSpec> geofences,
                                      OperationCallback<GeofenceResult> callback)
  {
    if (callback != null)
    {
      GeofenceResult result = new GeofenceResult(2, geofences);
      eventBus.publishTo(result, Collections.singletonList(callback));
    }

    if (geofences != null)
    {
      database.removeGeofences(geofences);
    }
  }

  /**
   * Rows are inserted before the add event is posted. If the add fails, they are deleted again
   * through rollbackAddedGeofences. eventCallback must not be null, because its owner class names
   * the rows. It is added to resultListeners even when geofences is null, and it is never
   * de-duplicated.
   */
  protected void addGeofences(final Collection<GeofenceSpec> geofences,
                              final OperationCallback<GeofenceResult> resultCallback,
                              final OperationCallback<GeofenceTransitionEvent> eventCallback)
  {
    if (isGeofencingActive())
    {
      if (geofences != null)
      {
        database.insertGeofences(geofences, eventCallback.getOwner().getClass().getName());
        OperationCallback<GeofenceUpdate> callback =
                new OperationCallback<GeofenceUpdate>(this)
                {
                  @Override
                  public void onSuccess(GeofenceUpdate event)
                  {
                    notifyGeofencesAdded(geofences, resultCallback);
                  }

                  @Override
                  public void onError(LocationError error)
                  {
                    rollbackAddedGeofences(geofences, resultCallback);
                  }
                };

        GeofenceEvent task = new GeofenceEvent(1, geofences, callback);

        eventBus.post(task);
      }

      resultListeners.add(eventCallback);
    }
    else
    {
      // When geofencing is inactive, the caller gets an error and any stored rows with these ids
      // are deleted.
      rollbackAddedGeofences(geofences, resultCallback);
    }
  }

  private void rollbackAddedGeofences(Collection<GeofenceSpec> geofences, OperationCallback<GeofenceResult> task)
  {
    if (task != null)
    {
      eventBus.publishTo(LocationError.geofencingUnavailable(), Collections.singletonList(task));
    }
    if (geofences != null)
    {
      database.removeGeofences(geofences);
    }
  }

  void removeGeofences(Collection<GeofenceSpec> geofences, OperationCallback<GeofenceResult> task)
  {
    GeofenceEvent job = createRemoveTask(geofences, task);
    eventBus.post(job);
  }

  void removeGeofencesForListener(OperationCallback<GeofenceResult> task,
                                  OperationCallback<GeofenceTransitionEvent> event)
  {
    GeofenceEvent removeTask = createRemoveTask(database.findGeofencesByListener(event.getOwner().getClass().getName()), task);
    eventBus.post(removeTask);
  }

  /**
   * Each listener gets only the triggered geofences stored under its owner class name. A broadcast
   * with every triggered geofence is then posted to all subscribers.
   */
  void handleGeofenceResult(GeofencingEvent event)
  {
    List<String> ids = GeofenceIdUtils.getGeofenceIds(event.getTriggeringGeofences());
    Map<String, Collection<String>> eventListeners = database.groupListenersByGeofence(ids);
    GeofenceTransitionEvent responseEvent;

    for (OperationCallback<GeofenceTransitionEvent> listener : resultListeners)
    {
      Collection<String> ids2Notify = eventListeners.get(listener.getOwner().getClass().getName());

      if (ids2Notify != null)
      {
        responseEvent = new GeofenceTransitionEvent(event.getTriggeringLocation(), event.getGeofenceTransition(), database.findGeofencesByIds(ids2Notify));
        eventBus.publishTo(responseEvent, Collections.singletonList(listener));
      }
    }

    responseEvent = new GeofenceTransitionEvent(event.getTriggeringLocation(), event.getGeofenceTransition(), database.findGeofencesByIds(ids));
    eventBus.post(responseEvent);
  }

  private void dispatchRemoveResult(OperationCallback<GeofenceResult> callback)
  {
    if (callback != null)
    {
      eventBus.publishTo(LocationError.geofencingUnavailable(), Collections.singletonList(callback));
    }
  }

  private void handleBroadcast(String action, Bundle extras)
  {
    switch (action)
    {
    // Only this action is handled, and all others are ignored. Events that carry an error are
    // dropped silently.
    case "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW":
      Intent intent = new Intent(action);
      intent.putExtras(extras);
      GeofencingEvent geofencingEvent = GeofenceManager.getGeofencingEvent(intent);
      if (geofencingEvent.hasError())
      {
        return;
      }
      handleGeofenceResult(geofencingEvent);
      break;
    }
  }

  boolean isGeofencingActive()
  {
    return GeofencingAvailability.isAllowed(AppContext.get());
  }

  /**
   * A GeofenceModule registered in ServiceRegistry overrides the default construction.
   */
  public static GeofenceRegistry getInstance(Context context, LocationContext locationContext)
  {
    GeofenceModule factory = (GeofenceModule) ServiceRegistry.get(GeofenceRegistry.class);

    if (factory == null)
    {
      return new GeofenceRegistry(context, locationContext);
    }
    else
    {
      return (GeofenceRegistry) factory.create(context, locationContext);
    }
  }

}

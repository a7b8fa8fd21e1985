/*
 * Schedules alarms and registers a geofence around the latest position after a visit-detection
 * state change, adapting both the alarm delay and the geofence radius to recent activity.
 * StateTransition events drive it: state 2 leads to a geofence at the current GPS fix or to a
 * fresh location request, and states 1 and 3 clear geofences and schedule the next alarm. Alarm
 * actions delivered as ActionEvents record timestamps in a queue, clear all state, or flag a
 * recheck. The timestamp queue is persisted as a comma-separated string across stop and restart of
 * monitoring.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.location.Location;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.TaskInfo;
import com.nornera.android.core.data.TaskScheduler;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.CancellableTask;
import com.nornera.android.location.ActionEvent;
import com.nornera.android.location.EventCallback;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationContext;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.ResultCallback;
import com.nornera.android.location.geofencing.ActionDescriptions;
import com.nornera.android.location.geofencing.GeofencingAvailability;

import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * This class implements the alarm scheduling and geofencing.
 */
public class VisitsPredictor extends LocationComponent
{


    private static final String TAG = LogTags.buildTagForClass(VisitsPredictor.class);

    private static long DEFAULT_DELAY_MS = TimeUnit.SECONDS.toMillis(30);

    static final long SHORT_INTERVAL_MS = TimeUnit.MINUTES.toMillis(30);

    static final long LONG_INTERVAL_MS = TimeUnit.HOURS.toMillis(4);

    static final long DAY_INTERVAL_MS = TimeUnit.HOURS.toMillis(24);

    VisitPreferences storage;

    JitteredAlarmDelay predictor;

    /**
     * Min-heap of alarm timestamps in wall-clock milliseconds, with the oldest at the head; its
     * size drives computeNextDelay, and entries older than the max delay are pruned. The
     * constructor argument is only an initial capacity, so the queue can grow beyond it, and a
     * configured size below 1 makes PriorityQueue throw IllegalArgumentException.
     */
    Queue<Long> visitTimestamps;

    GeofenceTracker geofenceTracker;

    ResultCallback<GeofenceResult> resultListener;

    EventCallback<GeofenceTransitionEvent> eventListener;

    LocationCallback locationListener;
    /**
     * hasPendingVisit is set by a type 2 geofence transition and isPendingRecheck by the recheck
     * action; while either is set, computeRadius doubles the radius, and startGeofence,
     * tryGeofence or clearState clear them.
     */
    boolean hasPendingVisit;
    boolean isPendingRecheck;
    private ConfigProvider config;
    private EventCallback<ActionEvent> visitListener;

    private EventCallback<StateTransition> transitionListener;

    private TaskScheduler scheduler;

    private final CancellableTask rescheduleCallback = new CancellableTask()
    {
        @Override
        public void execute()
        {
            // Retries startMonitoring once after the 30 second delay, and only if configuration
            // now reports enabled.
            if (VisitsPredictor.this.isEnabled()) VisitsPredictor.this.startMonitoring();
        }
    };

    public VisitsPredictor(Context context, LocationContext locationContext)
    {
        super(locationContext);

        AppContext.init(context); // init context
        this.config = LocationSdkAccessor.getLocationDataProvider();
        this.storage = new VisitPreferences(AppContext.get());
        // getTimeWindows is read only here, when the predictor is built.
        this.predictor = new JitteredAlarmDelay(getTimeWindows());
        this.visitTimestamps = new PriorityQueue<>(getMaxQueueSize());
        this.geofenceTracker = new GeofenceTracker(AppContext.get());
        this.resultListener = new ResultCallback<GeofenceResult>(this)
        {
            @Override
            public void onResult(GeofenceResult result)
            {
            }

            @Override
            public void onError(LocationError error)
            {
                // A failed geofence request falls back to reset, which reschedules the code 5
                // alarm from the predictor's delay.
                VisitsPredictor.this.reset();
            }
        };

        this.eventListener = new EventCallback<GeofenceTransitionEvent>(this)
        {
            @Override
            public void onEvent(GeofenceTransitionEvent event)
            {
                VisitsPredictor.this.onEvent(event);
            }
        };
        this.locationListener = new LocationCallback(this)
        {
            @Override
            public void onLocation(Location location, boolean fromCache)
            {
                VisitsPredictor.this.onLocation(location);
            }

            @Override
            public void onError(LocationError error)
            {
                VisitsPredictor.this.reset();
            }
        };
        this.visitListener = new EventCallback<ActionEvent>(this)
        {
            @Override
            public void onEvent(ActionEvent event)
            {
                VisitsPredictor.this.onAction(event.getAction());
            }
        };
        this.transitionListener = new EventCallback<StateTransition>(this)
        {
            @Override
            public void onEvent(StateTransition event)
            {
                VisitsPredictor.this.onTransition(event);
            }
        };
        this.scheduler = LocationSdkAccessor.getCoreConfig();
    }

    private int getMaxQueueSize()
    {
        LocationConfig ctx = this.config.getVmConfig();
        // With no config loaded, each getter here returns a fixed default, such as 10 for the
        // queue size, 6 for the sample threshold and 0 for the skip count.
        return ctx != null ? ctx.getCacheSize() : 10;
    }

    private int getSampleThreshold()
    {
        LocationConfig ctx = this.config.getVmConfig();
        return ctx != null ? ctx.getExponentialThreshold() : 6;
    }

    private int getSkipCount()
    {
        LocationConfig ctx = this.config.getVmConfig();
        return ctx != null ? ctx.getTransitBackoff() : 0;
    }

    private boolean isFallbackEnabled()
    {
        LocationConfig ctx = this.config.getVmConfig();
        return ctx != null ? ctx.isProximityAlertEnabled() : false;
    }

    private List<MeaningfulTime> getTimeWindows()
    {
        LocationConfig ctx = this.config.getVmConfig();
        return ctx != null ? ctx.getMeaningfulTimesList() : LocationConfig.DEFAULT_MEANINGFUL_TIMES;
    }

    private void requestLocation()
    {
        eventBus.post(LocationRequest.forPredictor(locationListener));
    }

    private void startMonitoring()
    {
        eventBus.register(ActionEvent.class, visitListener);
        eventBus.register(StateTransition.class, transitionListener);

        // The code 6 alarm repeats every four hours, and its action clears all state when it
        // reaches onAction.
        scheduleAlarm("com.nornera.android.TZFJN0TP8SSVZ739B3I5",
                LONG_INTERVAL_MS,
                LONG_INTERVAL_MS,
                6
        );
        // emitRequest posts a type 1 operation with only the event callback and no geofence list,
        // unlike startGeofence; restoreQueue then reloads the timestamps persisted by stop.
        emitRequest();
        restoreQueue();
    }

    private void emitRequest()
    {
        GeofenceOperation operation = new GeofenceOperation
                .GeofenceOperationBuilder()
                .setType(1)
                .setEventCallback(eventListener)
                .build();
        eventBus.post(operation);
    }

    private boolean isEnabled()
    {
        LocationConfig ctx = this.config.getVmConfig();
        return (ctx != null && ctx.isEnabled());
    }

    /**
     * Drops the timestamp queue, cancels the code 5 alarm and clears the stored sleep time and
     * queue, then reschedules code 5 with the predictor's delay; unlike clearState, it keeps the
     * saved radius, the pending flags and the tracked geofences.
     */
    private void reset()
    {
        // clear state
        this.visitTimestamps = new PriorityQueue<>(getMaxQueueSize());
        scheduler.cancel(5);
        this.storage.clearLastSleepTime();
        this.storage.clearAlarmQueue();
        // restart
        scheduleEvent(computeInterval());
    }

    private long computeNextDelay()
    {
        long delay;
        // first check queue.
        // 1) if exceed size, wait for next avail place
        int size = visitTimestamps.size();
        // When the queue is full, the delay is the time until the oldest timestamp leaves the max
        // delay window. Example: a max delay of 4 hours and an oldest entry 1 hour old give 3
        // hours, which is then clamped.
        if (size >= getMaxQueueSize())
        {
            delay = visitTimestamps.peek() + getMaxDelay() - System.currentTimeMillis();
        }
        else
        {
            long lastDelay = this.storage.getLastSleepTime();
            if (size >= getSampleThreshold()) // 2) if threshold is reached then step up delay by
                // factor 2x
            {
                // At or above the sample threshold, 6 by default, the previous delay doubles, for
                // example from 20 minutes to 40, until the clamp below caps it at the max delay.
                delay = lastDelay * 2;
            }
            else // 3) restore to default
            {
                delay = computeDelay(size);
            }
        }

        // Every branch is clamped to the range from min delay to max delay and then saved, so the
        // next doubling starts from the clamped value.
        delay = Math.max(Math.min(getMaxDelay(), delay), getMinDelay());
        this.storage.saveLastSleepTime(delay);

        return delay;
    }

    private float computeRadius()
    {
        float radius;

        // check if a prediction was set.
        if (hasPendingVisit || isPendingRecheck)
        {
            // increase the search space
            float currentRadius = this.storage.getLastRadiusSize();
            // While a visit or recheck is pending, the radius doubles from the last saved size and
            // is capped at the max; with the defaults 500 and 4000 it goes 1000, 2000, 4000, 4000
            // after a saved 500, and a saved size of 0 or less restarts at the minimum.
            radius = currentRadius > 0 ? currentRadius * 2 : getMinAccuracy();
            radius = Math.min(getMaxAccuracy(), radius);
        }
        else
        {
            radius = getMinAccuracy();
        }
        this.storage.saveLastRadiusSize(radius);
        return radius;
    }

    int getMinAccuracy()
    {
        LocationConfig ctx = this.config.getVmConfig();
        return ctx != null ? ctx.getGeofenceDefaultRadius() : 500;
    }

    int getMaxAccuracy()
    {
        LocationConfig ctx = this.config.getVmConfig();
        return ctx != null ? ctx.getGeofenceMaxRadius() : 4000;
    }

    long getMinDelay()
    {
        LocationConfig ctx = this.config.getVmConfig();
        return ctx != null ? ctx.getDefaultSleepLatency() : LocationConfig.DEFAULT_SLEEP_LATENCY;
    }

    long getMaxDelay()
    {
        LocationConfig ctx = this.config.getVmConfig();
        return ctx != null ? ctx.getMaxSleepLatency() : LocationConfig.MAX_SLEEP_LATENCY;
    }

    private long computeInterval()
    {
        long estimatedDelay = predictor.getNextDelay();
        // The predictor's estimate is clamped into the same min-to-max delay range that
        // computeNextDelay uses.
        return Math.min(getMaxDelay(), Math.max(getMinDelay(), estimatedDelay));
    }

    private void persistQueue()
    {
        // Stores the entries joined by commas, such as 1000,2000, with the trailing comma removed;
        // PriorityQueue iteration is not in sorted order, but restoreQueue adds each value back
        // into a heap.
        if (!visitTimestamps.isEmpty())
        {
            StringBuilder sb = new StringBuilder();
            for (Long value : visitTimestamps)
            {
                sb.append(value).append(",");
            }
            sb.deleteCharAt(sb.lastIndexOf(","));
            String data = sb.toString();
            storage.saveAlarmQueue(data);
        }
        else
        {
            // An empty queue is stored as an empty string, which the length check in restoreQueue
            // skips.
            storage.saveAlarmQueue("");
        }
    }

    private void restoreQueue()
    {
        this.visitTimestamps = new PriorityQueue<>(getMaxQueueSize());
        // Each non-empty token must be a decimal long; any other text makes Long.valueOf throw
        // NumberFormatException.
        String[] data = storage.getAlarmQueue().split(",");
        for (String value : data)
        {
            if (value.length() != 0)
            {
                this.visitTimestamps.add(Long.valueOf(value));
            }
        }
    }

    private void pruneQueue()
    {
        // Because the head is always the oldest timestamp, pruning stops at the first entry still
        // inside the max delay window.
        while (!visitTimestamps.isEmpty())
        {
            long head = visitTimestamps.peek();
            if (isExpired(head))
            {
                visitTimestamps.poll(); // remove
            }
            else
            {
                break;
            }
        }
    }

    /**
     * Full wipe used for the code 6 alarm action and boot completion: unlike reset, it also clears
     * the pending flags, the saved radius and the tracked geofences, posts the stop operation, and
     * schedules no new alarm.
     */
    private void clearState()
    {
        this.hasPendingVisit = false;
        this.isPendingRecheck = false;
        this.visitTimestamps = new PriorityQueue<>(getMaxQueueSize());
        this.scheduler.cancel(5);
        this.storage.clearLastSleepTime();
        this.storage.clearAlarmQueue();
        this.storage.clearLastRadiusSize();
        this.geofenceTracker.clear();
        emitStopRequest();
    }

    private void emitStopRequest()
    {
        GeofenceOperation operation = new GeofenceOperation
                .GeofenceOperationBuilder()
                .setType(2)
                .setEventCallback(eventListener)
                .build();
        eventBus.post(operation);
    }

    @Override
    public void stop()
    {
        this.rescheduleCallback.cancel();
        // The queue is persisted before unregistering so that restoreQueue in the next
        // startMonitoring sees the timestamps gathered in this run.
        persistQueue();
        eventBus.unregister(ActionEvent.class, visitListener);
        eventBus.unregister(StateTransition.class, transitionListener);
        release();
    }

    @Override
    public void onReset()
    {
        // stop the schedules and drop the registered geofences
        this.scheduler.cancel(5);
        // Cancels both alarm codes, 5 from scheduleEvent and 6 from start and startMonitoring,
        // without touching the stored queue or sleep time.
        this.scheduler.cancel(6);
        this.geofenceTracker.clear();
        emitStopRequest();
    }

    @Override
    public void resume()
    {
        super.resume();
        if (this.isEnabled())
        {
            startMonitoring();
        }
        else
        {
            eventBus.schedule(this, rescheduleCallback, DEFAULT_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void start()
    {
        // When disabled, only the daily code 6 alarm is set; when enabled, start does nothing and
        // startMonitoring runs from resume.
        if (!isEnabled())
        {
            scheduleAlarm("com.nornera.android.TZFJN0TP8SSVZ739B3I5",
                    DAY_INTERVAL_MS,
                    DAY_INTERVAL_MS,
                    6);
        }
    }

    private void onTransition(StateTransition event)
    {
        int state = event.getState();
        switch (state)
        {
            // State 2 places the geofence at the GPS fix when there is one; a GPS scan without a
            // fix resets the timer, and no GPS scan at all requests a location, whose answer
            // reaches onCoordinates or reset through onLocation.
            case 2:
                OutdoorFingerprint fingerprint = event.getCurrentFingerprint();
                if (fingerprint.getGpsScan() != null)
                {
                    GeofenceInfo coordinates =
                            fingerprint.getGpsScan().getGpsFix();
                    if (coordinates != null)
                    {
                        onCoordinates(coordinates.getLatitude(), coordinates.getLongitude());
                    }
                    else
                    {
                        reset();
                    }
                }
                else
                {
                    // no gps fix, request a location
                    requestLocation();
                }
                break;
            case 1:
            case 3:
                // States 1 and 3 drop any geofence and schedule the next code 5 alarm with the
                // adaptive delay from computeNextDelay.
                geofenceTracker.clear();
                emitStopRequest();
                scheduleEvent(computeNextDelay());
                break;
        }
    }


    private boolean tryGeofence(double lat, double lng)
    {
        // computeRadius runs before the recheck flag is cleared, so a pending recheck still
        // doubles this radius.
        float radius = computeRadius();
        isPendingRecheck = false;
        geofenceTracker.clear();
        reset();
        return geofenceTracker.register(lat, lng, radius);
    }

    private void startGeofence(double lat, double lng)
    {
        // Same ordering for the pending visit flag; reset then reschedules the code 5 alarm before
        // the single new geofence is posted as a type 1 operation with both callbacks.
        float radius = computeRadius();
        hasPendingVisit = false;
        emitStopRequest();
        reset();
        GeofenceSpec geofenceSpec = buildGeofence(lat, lng, radius);
        GeofenceOperation operation = new GeofenceOperation
                .GeofenceOperationBuilder()
                .setType(1)
                .setResultCallback(resultListener)
                .setEventCallback(eventListener)
                .setGeofences(Collections.singletonList(geofenceSpec))
                .build();
        eventBus.post(operation);
    }

    private boolean isExpired(long starts)
    {
        // A timestamp expires once it is older than the max delay; with a 4 hour max, that is any
        // entry more than 4 hours before now.
        return starts < System.currentTimeMillis() - getMaxDelay();
    }

    void onEvent(GeofenceTransitionEvent event)
    {
        if (event != null && event.getTransitionType() == 2)
        {
            // A type 2 transition only sets the flag; the larger radius takes effect at the next
            // computeRadius call.
            hasPendingVisit = true;
        }
    }

    private void onLocation(Location location)
    {
        if (location != null)
        {
            onCoordinates(location.getLatitude(), location.getLongitude());
        }
        else
        {
            reset();
        }
    }

    private void addTimestamp(long now)
    {
        // Pruning before adding keeps expired entries from counting toward the queue size, and the
        // queue is persisted on every addition.
        pruneQueue();
        visitTimestamps.add(now);
        persistQueue();
    }

    void onAction(String action)
    {
        if (action != null)
        {
            switch (action)
            {
                // The action scheduled by scheduleEvent records a timestamp, the code 6 alarm
                // action and boot completion wipe state, and the remaining action flags a recheck;
                // unknown actions are ignored.
                case "com.nornera.android.YX7U1M9MF8KLAKRJMY7A":
                    addTimestamp(System.currentTimeMillis());
                    break;
                case "com.nornera.android.TZFJN0TP8SSVZ739B3I5":
                case "android.intent.action.BOOT_COMPLETED":
                    clearState();
                    break;
                case "com.nornera.android.QM7IBLWF3JWKRO7PWOZB":
                    isPendingRecheck = true;
                    break;
            }
        }
    }

    boolean isLocationAvailable()
    {
        return GeofencingAvailability.isEnabled(AppContext.get());
    }

    private void onCoordinates(double lat, double lng)
    {
        // If geofencing is available, a geofence is posted on the event bus; otherwise, with the
        // proximity fallback enabled, it is registered through geofenceTracker, and reset runs
        // when that returns false or when no fallback is enabled.
        if (isLocationAvailable())
        {
            startGeofence(lat, lng);
        }
        else if (isFallbackEnabled())
        {
            if (!tryGeofence(lat, lng))
            {
                reset();
            }
        }
        else
        {
            reset();
        }
    }

    /**
     * Computes the delay for the given queue size: the minimum delay when no skip count is
     * configured, otherwise the minimum delay plus one minimum delay per entry after the first.
     *
     * @param size size of the queue
     * @return the delay in milliseconds
     */
    private long computeDelay(int size)
    {
        // Example: with a nonzero skip count and a min delay of 10 minutes, size 3 gives 10 + 2 ×
        // 10 = 30 minutes, while sizes 0 and 1 both give 10.
        int count = size > 0 ? size - 1 : 0;
        return getSkipCount() == 0 ? getMinDelay() : getMinDelay() + count * getMinDelay();
    }

    private GeofenceSpec buildGeofence(double lat, double lng, float radius)
    {
        // The request id is fixed, so every geofence built here shares it; the expiration of -1
        // and the transition, trigger and responsiveness codes are passed as given.
        return GeofenceSpec.builder()
                .withRequestId("visits_predictor_geofence_id")
                .withLatitude(lat)
                .withLongitude(lng)
                .withRadius(radius)
                .withExpirationTime(-1L)
                .withTransitionTypes(2)
                .withInitialTriggers(2)
                .withNotificationResponsiveness(2)
                .build();
    }

    private void scheduleEvent(long delay)
    {
        // Code 5 is the alarm that reset, clearState and onReset cancel; the adaptive delay is
        // passed as its latency and 30 minutes as its interval.
        scheduleAlarm("com.nornera.android.YX7U1M9MF8KLAKRJMY7A",
                SHORT_INTERVAL_MS,
                delay,
                5
        );
    }


    private void scheduleAlarm(String action, long interval, long delay, int code)
    {
        TaskInfo.Builder builder = new TaskInfo.Builder();
        builder.setAlarmCode(code);
        builder.setAction(action);
        builder.setDescription(ActionDescriptions.describe(action));
        builder.setInterval(interval);
        builder.setLatency(delay);
        builder.setAlarmReceivingClass(LocationReceiver.class);
        TaskInfo task = builder.build();
        scheduler.schedule(task);
    }
}

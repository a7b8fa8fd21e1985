/*
 * Combines a wifi access-point snapshot and a GPS location snapshot into one fingerprint per
 * cycle, compares it with the last stored fingerprint and a history of earlier ones, and posts
 * state transitions and visit or exit reports on the event bus. A cycle posts visit and location
 * requests. Each result or error callback stores its snapshot or marks its side failed, asks for
 * the other side if that side is still missing, and schedules evaluateState a single time once
 * both sides have answered. evaluateState persists the new fingerprint, and reset clears the
 * per-cycle fields. When configuration reports the component disabled, registration and tracking
 * are retried once after 30 seconds.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.CancellableTask;
import com.nornera.android.location.EventCallback;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationContext;
import com.nornera.android.location.LocationError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Orchestrates location visits predictions based on signals coming from the support providers
 * as well as a list of thresholds and validation conditions.
 */
public class VisitDetector extends LocationComponent
{

    private static final String TAG = LogTags.buildTagForClass(VisitDetector.class);

    private static final long DEFAULT_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);

    /**
     * Holds the last fingerprint, last state code, last visit fingerprint and visit id across
     * cycles; every evaluateState run reads the last fingerprint and state from it and writes a
     * new fingerprint back.
     */
    protected VisitPreferences stateStore;

    protected VisitCallback visitListener;

    protected LocationCallback locationListener;

    private ConfigProvider config;

    private TriggerListener triggerListener;

    /**
     * Set when a request is posted and cleared by the matching result callback or by reset; the
     * callbacks check these flags so a second request for the same side is not posted while one is
     * outstanding.
     */
    boolean visitRequestPending;

    boolean locationRequestPending;

    protected FingerprintHistory tracker;

    /**
     * Per-cycle snapshots that stay null until the matching callback accepts a result; reset
     * clears them after each evaluation.
     */
    private VisitSnapshot currentVisit;

    private LocationSnapshot currentLocation;

    /**
     * Marks that a side answered with an error, so the cycle can still be evaluated with only the
     * other snapshot.
     */
    private boolean visitFailed;

    private boolean locationFailed;

    /**
     * Guards scheduleUpdate so evaluateState is queued at most once per cycle; reset clears it.
     */
    private boolean updateScheduled;

    private FingerprintMatcher<LocationSnapshot> locationThresholds;

    private FingerprintMatcher<VisitSnapshot> visitThresholds;

    // retries registering the listeners once the component is enabled
    private final CancellableTask registerCallback = new CancellableTask()
    {
        @Override
        public void execute()
        {
            if (VisitDetector.this.isEnabled())
            {
                VisitDetector.this.registerListeners();
            }
        }
    };

    // retries starting the tracking once the component is enabled
    private final CancellableTask requestCallback = new CancellableTask()
    {
        @Override
        public void execute()
        {
            if (VisitDetector.this.isEnabled())
            {
                VisitDetector.this.startTracking();
            }
        }
    };

    public VisitDetector(Context context, LocationContext locationContext)
    {
        super(locationContext);
        // AppContext must be initialised before VisitPreferences is built from AppContext.get().
        AppContext.init(context); // init context
        this.config = LocationSdkAccessor.getLocationDataProvider();
        this.stateStore = new VisitPreferences(AppContext.get());
        this.visitListener = new VisitCallbackImpl();
        this.locationListener = new LocationCallbackImpl();
        this.triggerListener = new TriggerListener();
        // initStores must run before FingerprintHistory is built, because the history receives
        // visitThresholds, which is null until initStores sets it.
        this.initStores();
        this.tracker = new FingerprintHistory(context, stateStore, this.visitThresholds);
    }

    private void evaluateState()
    {
        OutdoorFingerprint previous = this.stateStore.getLastFingerprint();
        Integer lastState = this.stateStore.getState();
        long now = SystemClock.elapsedRealtime();
        OutdoorFingerprint next = new OutdoorFingerprint(this.currentVisit, this.currentLocation
                , now);

        // inHistory holds the boolean from replaceMatching; when it is false and a visit is
        // emitted below, next is added to the history.
        boolean inHistory = this.tracker.replaceMatching(next);

        // With no stored fingerprint, a history hit emits a visit with no previous fingerprint,
        // and anything else publishes state 1.
        if (previous == null)
        {
            if (inHistory)
            {
                emitVisit(lastState, next, null);
            }
            else
            {
                publishState(1, next, null);
            }
        }
        else
        {
            // A history hit or a true result from hasChanged goes straight to emitVisit; the
            // wifi-then-GPS comparison is consulted only when neither holds.
            if (inHistory || hasChanged(previous, next))
            {
                emitVisit(lastState, next, previous);
                if (!inHistory)
                {
                    this.tracker.add(next);
                }
            }
            else
            {
                // Score 0 publishes state 3, score 1 emits a visit and records next in history,
                // and score 2 publishes state 1 and, if the stored state was 2, an exit for the
                // last visit; any other score publishes nothing.
                int comparedState = compareStates(previous, next);

                switch (comparedState)
                {
                    case 0:
                        publishState(3, next, previous);
                        break;
                    case 1:
                        emitVisit(lastState, next, previous);
                        this.tracker.add(next);
                        break;
                    case 2:
                        publishState(1, next, previous);
                        if (lastState == 2)
                        {
                            publishVisitEvent("exit",
                                    this.stateStore.getLastVisitFingerprint(), next, previous,
                                    this.stateStore.getLastVisitId());
                        }
                        break;
                }
            }
        }
        // persist the latest fingerprint so the next cycle can compare against it

        this.stateStore.saveLastFingerprint(next); // do this every time

        // reset runs last so the snapshots and the pending, failure and scheduling flags start
        // fresh for the next cycle's callbacks.
        reset();
    }

    private void reset()
    {
        currentVisit = null;
        currentLocation = null;
        visitRequestPending = false;
        locationRequestPending = false;
        visitFailed = false;
        locationFailed = false;
        updateScheduled = false;
    }

    private void requestVisits()
    {
        eventBus.post(VisitRequest.create(visitListener));
        // The pending flag is set after posting; onVisit clears it, while the error callback
        // leaves it set and marks visitFailed instead.
        visitRequestPending = true;
    }

    private void requestLocations()
    {
        eventBus.post(LocationRequest.forDetector(locationListener));
        locationRequestPending = true;
    }

    private void scheduleUpdate()
    {
        if (!updateScheduled)
        {
            eventBus.execute(this, new Runnable()
            {
                @Override
                public void run()
                {
                    evaluateState();
                }
            });
            updateScheduled = true;
        }
    }

    private boolean isEnabled()
    {
        // A missing config counts as disabled, which sends start and resume to their delayed retry
        // paths.
        LocationConfig ctx = this.config.getVmConfig();
        return (ctx != null && ctx.isEnabled());
    }

    private long getThreshold()
    {
        LocationConfig ctx = this.config.getVmConfig();
        // Falls back to LocationConfig.DEFAULT_RELEVANT_TIME when no config is loaded; the same
        // threshold bounds both the state time window and the snapshot staleness checks in
        // shouldUpdateVisit and shouldUpdateLocation.
        return ctx != null ? ctx.getRelevantTime() : LocationConfig.DEFAULT_RELEVANT_TIME;
    }

    private void registerListeners()
    {
        eventBus.register(VisitEvent.class, visitListener);
        eventBus.register(ScanEvent.class, locationListener);
        eventBus.register(GeofenceTransitionEvent.class, triggerListener);
    }

    private void startTracking()
    {
        // The history is loaded before the first requests are posted, so the evaluation triggered
        // by their callbacks sees the stored fingerprints.
        this.tracker.load();
        requestVisits();
        requestLocations();
    }

    @Override
    public void start()
    {
        if (isEnabled())
        {
            startTracking();
        }
        else
        {
            // Unlike resume, start registers no listeners; this retry only restarts tracking.
            eventBus.schedule(this, requestCallback, DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void stop()
    {
        // Cancelling both retry tasks first keeps a queued retry from posting requests or
        // registering listeners again after they are removed below.
        this.requestCallback.cancel();
        this.registerCallback.cancel();
        eventBus.unregister(VisitEvent.class, visitListener);
        eventBus.unregister(ScanEvent.class, locationListener);
        eventBus.unregister(GeofenceTransitionEvent.class, triggerListener);
        this.release();
    }

    @Override
    public void resume()
    {
        super.resume();
        if (this.isEnabled())
        {
            registerListeners();
        }
        else
        {
            eventBus.schedule(this, registerCallback, DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onReset()
    {

    }

    private void initStores()
    {
        // Wifi matching uses a scorer built with 0.15 plus a connected-wifi predicate, and GPS
        // matching uses a distance scorer built with 200 and no predicates; both matchers feed
        // compareStates, hasChanged and the shouldUpdate checks.
        WifiScanScorer wifiScorer = new WifiScanScorer(0.15f);
        ConnectedWifiPredicate wifiPredicate = new ConnectedWifiPredicate();
        GpsDistanceScorer gpsScorer = new GpsDistanceScorer(200f);

        this.visitThresholds = new FingerprintMatcher<>(Collections.singletonList(wifiScorer),
                Collections.singletonList(wifiPredicate));
        this.locationThresholds = new FingerprintMatcher<>(Collections.singletonList(gpsScorer),
                Collections.emptyList());
    }

    private boolean isTimeWindowExceeded(OutdoorFingerprint next, OutdoorFingerprint previous)
    {
        long delta = next.getElapsedTimestamp() - previous.getElapsedTimestamp();
        // A non-positive delta also counts as exceeded, because SystemClock.elapsedRealtime
        // restarts at boot and a fingerprint stored before a reboot can carry the larger
        // timestamp. Example: with a threshold of 600000, timestamps 1000 and 700000 give 699000,
        // which exceeds it.
        return (delta <= 0 || delta >= getThreshold());
    }

    /**
     * Compare two states based on predefined rules and/or thresholds.
     *
     * @param previous previously recorded state
     * @param next new state
     * @return the wifi comparison result, or the gps comparison result when the wifi one is 0
     */
    private int compareStates(OutdoorFingerprint previous, OutdoorFingerprint next)
    {
        if (previous == null) // invalid input, bail early
        {
            return 0;
        }

        // Example: a wifi score of 0 and a GPS score of 2 collapse to 2, while a wifi score of 1
        // wins over any GPS score.
        int wifiState = this.visitThresholds.score(previous.getWifiScan(), next.getWifiScan());
        int gpsState = this.locationThresholds.score(previous.getGpsScan(), next.getGpsScan());
        // collapse signal composition
        return wifiState != 0 ? wifiState : gpsState;
    }

    private void onVisit(VisitEvent event)
    {
        // A null access-point list stores nothing, but the pending flag below is still cleared, so
        // a later onLocation may post a fresh visit request.
        Collection<NetworkScanResult> accessPoints = event.getAccessPoints();
        if (accessPoints != null)
        {
            Collection<AccessPointMeasure> aps =
                    AccessPointMeasure.fromAccessPoints(accessPoints);
            VisitSnapshot next = new VisitSnapshot(aps, event.getConnectionInfo(), event.getElapsedTime());
            // A snapshot rejected by shouldUpdateVisit is dropped without requesting locations or
            // scheduling an update.
            if (shouldUpdateVisit(next))
            {
                this.currentVisit = next;
                // Evaluation needs the location side settled: a location snapshot or a location
                // failure lets the update run, and otherwise locations are requested unless a
                // request is already out.
                if ((this.currentLocation != null || locationFailed))
                {
                    scheduleUpdate();
                }
                else if (!locationRequestPending)
                {
                    requestLocations();
                }
            }
        }
        visitRequestPending = false;
    }

    private void onLocation(Location location)
    {
        if (location != null)
        {
            LocationSnapshot next = LocationSnapshot.fromLocation(location);
            if (shouldUpdateLocation(next))
            {
                this.currentLocation = next;
                // Mirror of onVisit: evaluation waits for a visit snapshot or a visit failure and
                // requests visits when none is pending.
                if (this.currentVisit == null && !visitFailed)
                {
                    if (!visitRequestPending) requestVisits();
                }
                else
                {
                    scheduleUpdate();
                }
            }
        }
        locationRequestPending = false;
    }

    private void emitVisit(Integer lastState, OutdoorFingerprint next,
                           OutdoorFingerprint previous)
    {
        // set transition state
        if (previous == null || isTimeWindowExceeded(next, previous))
        {
            // State 2 is published only for the first fingerprint or once the time window since
            // previous is exceeded; inside the window emitVisit does nothing at all.
            publishState(2, next, previous);
            //determines if there's a visit. Triggers visit event if true
            if (lastState == 1
                    || ((lastState == 3 || lastState == 2) &&
                    compareStates(this.stateStore.getLastVisitFingerprint(), next) != 1))
            {
                // A new visit starts when the stored state was 1, or when it was 3 or 2 and the
                // last visit fingerprint does not score 1 against next; when the stored state was
                // 2, the old visit's exit is posted first.
                if (lastState == 2)
                {
                    publishVisitEvent("exit",
                            this.stateStore.getLastVisitFingerprint(), next, previous,
                            this.stateStore.getLastVisitId());
                }

                // Order matters: the exit above must read the old visit fingerprint and id before
                // these saves replace them.
                this.stateStore.saveLastVisitFingerprint(next);

                // Each visit gets a fresh random UUID, which a later exit report reuses through
                // getLastVisitId.
                String visitId = UUID.randomUUID().toString();
                this.stateStore.saveLastVisitId(visitId);

                //send the VisitReport
                publishVisitEvent("visit", null, next, previous, visitId);
            }
        }
    }

    /**
     * Check if at least one measure changed.
     *
     * @param previous previous measured signals
     * @param next current measure signals
     * @return true if there is new information coming from the scan measures
     */
    private boolean hasChanged(OutdoorFingerprint previous, OutdoorFingerprint next)
    {
        // Returns true when either matcher's matches call returns true for its wifi or GPS pair.
        boolean wifiChanged = this.visitThresholds.matches(previous.getWifiScan(), next.getWifiScan());
        boolean gpsChanged = this.locationThresholds.matches(previous.getGpsScan(), next.getGpsScan());

        return (wifiChanged || gpsChanged);
    }

    /**
     * Post a new state into the events queue.
     *
     * @param state new state
     * @param next current measurement
     * @param last previous measurement
     */
    private void publishState(int state, OutdoorFingerprint next, OutdoorFingerprint last)
    {
        // The state is saved as well as posted, so the next evaluateState reads it back as
        // lastState.
        this.stateStore.saveState(state);
        this.eventBus.post(new StateTransition(state, next, last));
    }

    /**
     * Post a new visit event into the events queue.
     *
     * @param type visit type, either "visit" or "exit"
     * @param arrival fingerprint of the last visit, if any
     * @param current current measurement
     * @param previous previous measurement, if any
     * @param visitId identifier of the visit
     */
    private void publishVisitEvent(String type, OutdoorFingerprint arrival,
                                   OutdoorFingerprint current, OutdoorFingerprint previous,
                                   String visitId)
    {
        List<VisitSnapshot> visits = new ArrayList<VisitSnapshot>();
        List<LocationSnapshot> coordinates = new ArrayList<LocationSnapshot>();

        // Entries are appended in the order arrival, previous, current, and any null scan is
        // skipped; for example, an exit where all three fingerprints have both scans yields three
        // wifi and three GPS entries.
        if (arrival != null)
        {
            collectEntries(arrival, visits, coordinates);
        }

        if (previous != null)
        {
            collectEntries(previous, visits, coordinates);
        }

        // the minimum required
        collectEntries(current, visits, coordinates);

        // gpsReported reflects only the current fingerprint, even when arrival or previous
        // contributed coordinates.
        boolean gpsReported = current.getGpsScan() != null;

        VisitReport event = new VisitReport(visits, coordinates, type, gpsReported, visitId);
        this.eventBus.post(event);
    }

    private void collectEntries(
            OutdoorFingerprint source,
            List<VisitSnapshot> vs, List<LocationSnapshot> cs)
    {
        // append entries to an existing list

        addIfNotNull(vs, source.getWifiScan());
        addIfNotNull(cs, source.getGpsScan());
    }

    private <T> void addIfNotNull(List<T> list, T o)
    {
        if (o != null) list.add(o);
    }

    private boolean shouldUpdateVisit(VisitSnapshot next)
    {
        OutdoorFingerprint last = this.stateStore.getLastFingerprint();
        // A visit snapshot is accepted when nothing is stored yet, when it is at least the
        // relevance threshold newer than the stored wifi scan, or when it does not score 1 against
        // that scan; a recent snapshot that scores 1 is dropped as a repeat.
        return (
                last == null || last.getWifiScan() == null // base condition
                        || next.getTimestamp() - last.getWifiScan().getTimestamp() >= getThreshold()
                        || (visitThresholds.score(last.getWifiScan(), next) != 1)
        );
    }

    private boolean shouldUpdateLocation(LocationSnapshot next)
    {
        OutdoorFingerprint last = this.stateStore.getLastFingerprint();
        // Same rule for GPS, scored with locationThresholds against the stored GPS scan.
        return (
                last == null || last.getGpsScan() == null // base condition
                        || next.getTimestamp() - last.getGpsScan().getTimestamp() >= getThreshold()
                        || (locationThresholds.score(last.getGpsScan(), next) != 1)
        );
    }

    private class VisitCallbackImpl extends VisitCallback
    {
        VisitCallbackImpl()
        {
            super(VisitDetector.this);
        }

        @Override
        public void onResult(VisitEvent event)
        {
            VisitDetector.this.onVisit(event);
        }

        @Override
        public void onError(LocationError error)
        {
            // An error settles the visit side for this cycle: if a location or a location failure
            // is already in, evaluation is scheduled with what exists, and otherwise locations are
            // requested.
            visitFailed = true;
            if (currentLocation == null && !locationFailed)
            {
                if (!locationRequestPending) requestLocations();
            }
            else
            {
                scheduleUpdate();
            }
        }
    }

    /**
     * Callback wrapper.
     */
    private class LocationCallbackImpl extends LocationCallback
    {
        LocationCallbackImpl()
        {
            super(VisitDetector.this);
        }

        @Override
        public void onLocation(Location location, boolean fromCache)
        {
            VisitDetector.this.onLocation(location);
        }

        @Override
        public void onError(LocationError error)
        {
            // Same as the visit error path with the sides swapped; if both sides fail,
            // evaluateState builds a fingerprint with both snapshots null.
            locationFailed = true;
            if (currentVisit == null && !visitFailed)
            {
                if (!visitRequestPending) requestVisits();
            }
            else
            {
                scheduleUpdate();
            }
        }
    }

    /**
     * Callback wrapper for geofence trigger events.
     */
    private class TriggerListener extends EventCallback<GeofenceTransitionEvent>
    {
        TriggerListener()
        {
            super(VisitDetector.this);
        }

        @Override
        public void onEvent(GeofenceTransitionEvent event)
        {
            // Geofence transition locations go through the normal location path, so they can feed
            // or start a cycle like a requested location and also clear locationRequestPending; a
            // null location is ignored.
            VisitDetector.this.onLocation(event.getLocation());
        }
    }
}

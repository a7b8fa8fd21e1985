/*
 * Builds the six location components once and brings them up on a shared LocationContext. start is
 * synchronized and guarded by the components list, so later calls return at once. Each component
 * is registered, started and resumed in list order on the calling thread.
 */
package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.core.data.RequestSigner;
import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.location.private_.ActiveLocationProvider;
import com.nornera.android.location.private_.BatteryMonitor;
import com.nornera.android.location.private_.ConnectivityTracker;
import com.nornera.android.location.private_.VisitDetector;
import com.nornera.android.location.private_.VisitsPredictor;
import com.nornera.android.location.private_.WifiScanner;

import java.util.Arrays;
import java.util.List;

public class LocationProviderImpl implements LocationProvider
{
    private final Context context;
    private final LocationContext locationContext = new LocationContext();
    private List<LocationComponent> components;

    public LocationProviderImpl(Context context, RequestSigner signer, ErrorReportSink logger)
    {
        // Keeps the application context, so the engine does not hold an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public LocationContext getLocationContext()
    {
        return locationContext;
    }

    /**
     * The components start in turn on the caller's thread, and run on their own threads from then on.
     * The providers come first, so that the detector's and predictor's first requests find them.
     */
    @Override
    public synchronized void start()
    {
        if (components != null)
        {
            return;
        }
        // Assigning the list before the loop is what marks the engine as started for later calls.
        components = Arrays.asList(ActiveLocationProvider.create(context, locationContext),
                new WifiScanner(context, locationContext), new BatteryMonitor(context, locationContext),
                new ConnectivityTracker(context, locationContext), new VisitDetector(context, locationContext),
                new VisitsPredictor(context, locationContext));
        for (LocationComponent component : components)
        {
            // Creates the component's worker thread before start. start registers it again, which
            // threadFor turns into a no-op.
            locationContext.register(component);
            component.start();
            component.resume();
        }
    }
}

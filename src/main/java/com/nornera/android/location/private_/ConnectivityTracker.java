/*
 * Follows connectivity broadcasts and turns the active network into NetworkConnectionEvent values,
 * and reports visible GSM, LTE and WCDMA cells as CellInfoEvent values. start fetches the
 * ConnectivityManager and registers the receiver on the handler of this tracker's event bus
 * thread. Each broadcast is queued on the event bus, built into an event and passed to
 * handleEvent. handleEvent timestamps the event, keeps it as lastEvent, posts it and forwards it
 * to the location cache. resume, suspend and stop register, unregister and release around this
 * flow; getActiveNetworkInfo returns null until start has run.
 */
package com.nornera.android.location.private_;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.profile.DeviceInfo;
import com.nornera.android.core.util.ValidationUtils;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationContext;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class ConnectivityTracker
        extends LocationComponent
{

    private static final String TAG = LogTags.buildTagForClass(ConnectivityTracker.class);
    ConnectivityReceiver receiver;
    private ConnectivityManager connectivityManager;
    /**
     * Guards unregisterConnectivityReceiver so unregistering twice, or before registering, does
     * nothing.
     */
    private boolean receiverRegistered;
    /**
     * Filled from the location cache; it receives both network connection events and cell
     * collections.
     */
    private GeofenceHandler eventReporter;
    private ConnectionInfoProvider connectionInfoProvider;
    /**
     * Most recent event passed on by handleEvent; used to skip an equal event and, on loss of
     * connectivity, to name the type that dropped.
     */
    private NetworkConnectionEvent lastEvent;

    public ConnectivityTracker( Context context, LocationContext locationContext)
    {
        super(locationContext);
        // Initializes AppContext here because later calls use AppContext.get() rather than the
        // passed context.
        AppContext.init(context);
        this.receiver = new ConnectivityReceiver();
        this.eventReporter = LocationSdkAccessor.getLocationCache();
        this.connectionInfoProvider = LocationSdkAccessor.getWifiController();
    }

    class ConnectivityReceiver
            extends BroadcastReceiver
    {
        public ConnectivityReceiver()
        {
        }

        @Override
        public void onReceive(Context context, final Intent intent)
        {
            // The broadcast is not handled inline: the work is queued through the event bus for
            // this tracker, so lastEvent is read and written from the work that bus runs.
            eventBus.execute(ConnectivityTracker.this, new Runnable()
            {

                @Override
                public void run()
                {
                    // A null intent yields no event at all.
                    if (intent == null)
                        return;
                    NetworkInfo activeNetworkInfo = getActiveNetworkInfo();
                    NetworkConnectionEvent event = null;
                    // An active network is always described directly; without one, an event is
                    // built only when the broadcast's "noConnectivity" extra is true, otherwise
                    // nothing is posted.
                    if (activeNetworkInfo != null)
                        event = buildEvent(activeNetworkInfo);
                    else if (intent.getBooleanExtra("noConnectivity", false))
                        event = buildNoConnectivityEvent();
                    if (event != null)
                        handleEvent(event);
                }
            });
        }
    }

    private void registerConnectivityReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The fourth argument delivers onReceive on the handler of the event bus thread assigned
        // to this tracker.
        AppContext.get().registerReceiver(
                this.receiver, filter, "",
                this.eventBus.threadFor(this).getHandler());
        this.receiverRegistered = true;
    }

    private void unregisterConnectivityReceiver()
    {
        if (this.receiverRegistered)
        {
            AppContext.get().unregisterReceiver(this.receiver);
            this.receiverRegistered = false;
        }
    }

    /**
     * State starts at 5 (unknown) and type at the default 1 (none). Example: if lastEvent was
     * Wi-Fi (type 2), the result is type 2, state 7. With no lastEvent, or a lastEvent of type 1,
     * the result is type 1, state 5.
     */
    private NetworkConnectionEvent buildNoConnectivityEvent()
    {
        int connectionState = 5;
        // A fresh NetworkConnectionEvent has type 1, so this starts from the "none" type.
        int connectionType =  new NetworkConnectionEvent().getConnectionType();
        int lastConnectionType = 1;
        if (this.lastEvent != null)
            lastConnectionType = this.lastEvent.getConnectionType();
        // reports the last known connection type as disconnected
        if ((connectionType == 1) &&
                (lastConnectionType != 1))
        {
            connectionType = lastConnectionType;
            connectionState = 7;
        }
        return NetworkConnectionEvent.createEvent(connectionType, connectionState);
    }

    /**
     * Sends cells only when isSdkSupported holds and at least one valid cell was found. Any
     * exception thrown while collecting or posting is caught and dropped, so resume and stop go on
     * to their next steps.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void dispatchCellInfo()
    {
        try
        {
            if (isSdkSupported())
            {
                Collection<MobileNetworkInfo> cellInfo = collectCellInfo();
                if ((cellInfo != null) && (!cellInfo.isEmpty()))
                {
                    CellInfoEvent event = new CellInfoEvent(cellInfo);
                    handleCellEvent(event);
                }
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Returns true when either coarse or fine location permission is granted; both must be missing
     * for false.
     */
    private boolean hasLocationPermission()
    {
        if ((!ValidationUtils.hasPermission(AppContext.get(), "android.permission.ACCESS_COARSE_LOCATION")) && (!ValidationUtils.hasPermission(AppContext.get(), "android.permission.ACCESS_FINE_LOCATION")))
        {
            return false;
        }
        return true;
    }

    /**
     * Order: make sure broadcasts arrive, report cells, then post the current network state. With
     * no active network, buildEvent(null) gives type 1 and state 5.
     */
    @Override
    public void resume()
    {
        if (!this.receiverRegistered)
            registerConnectivityReceiver();
        dispatchCellInfo();
        handleEvent(buildEvent(getActiveNetworkInfo()));
    }

    /**
     * Cells are reported once more before the receiver is removed, and release() from
     * LocationComponent runs last.
     */
    @Override
    public void stop()
    {
        dispatchCellInfo();
        unregisterConnectivityReceiver();
        release();
    }

    /**
     * Only stops broadcasts; lastEvent and connectivityManager are kept, so a later resume
     * compares against the state seen before suspending.
     */
    @Override
    public void suspend()
    {
        unregisterConnectivityReceiver();
    }

    /**
     * Cell infos are kept in a HashSet, so duplicates by equality are dropped. Any cell type other
     * than GSM, LTE or WCDMA is skipped.
     */
    @SuppressLint( {"NewApi", "MissingPermission"})
    protected Collection<MobileNetworkInfo> collectCellInfo()
            throws Exception
    {
        Collection<MobileNetworkInfo> cellInfo = new HashSet();
        TelephonyManager telephonyManager = (TelephonyManager) AppContext.get()
                .getSystemService("phone");
        if (telephonyManager != null)
        {
            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            // Reused across iterations; each matching branch assigns it before the validity check,
            // and unmatched types skip to the next cell.
            MobileNetworkInfo mobileNetworkInfo = null;
            for (CellInfo info : cellInfoList)
            {
                if ((info instanceof CellInfoGsm))
                    mobileNetworkInfo = new MobileNetworkInfo((CellInfoGsm) info);
                else if ((info instanceof CellInfoLte))
                    mobileNetworkInfo = new MobileNetworkInfo((CellInfoLte) info);
                else if ((info instanceof CellInfoWcdma))
                    mobileNetworkInfo = new MobileNetworkInfo((CellInfoWcdma) info);
                else
                    continue;
                // Only entries that report themselves valid are kept.
                if (mobileNetworkInfo.isValid())
                    cellInfo.add(mobileNetworkInfo);
            }
        }
        return cellInfo;
    }

    /**
     * False below API level 17 (JELLY_BEAN_MR1), the level where getAllCellInfo was added, and
     * false when no location permission is granted.
     */
    @SuppressLint("ObsoleteSdkInt")
    protected boolean isSdkSupported()
    {
        boolean result = true;
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) || (!hasLocationPermission()))
            result = false;
        return result;
    }

    @Override
    public void start()
    {
        // The parent start runs before the manager is fetched and the receiver is registered.
        super.start();
        this.connectivityManager = ((ConnectivityManager) AppContext.get()
                .getSystemService("connectivity"));
        registerConnectivityReceiver();
    }

    protected NetworkInfo getActiveNetworkInfo()
    {
        NetworkInfo activeNetworkInfo = null;
        if (this.connectivityManager != null)
            activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo;
    }

    /**
     * Wi-Fi (type 2) adds the BSSID and link speed from the connection info provider, or null and
     * 0 if it has none. Mobile (type 3) adds the subtype name and the operator list. Any other
     * type, including 1 for a null networkInfo, carries only type and state; for example Bluetooth
     * gives createEvent(4, state).
     */
    private NetworkConnectionEvent buildEvent(NetworkInfo networkInfo)
    {
        int connectionType = NetworkConnectionEvent.parseConnectionType(networkInfo);
        int connectionState = NetworkConnectionEvent.parseConnectionState(networkInfo);
        NetworkConnectionEvent networkEvent = null;
        Context context = AppContext.get();
        if (connectionType == 2)
        {
            String identifier = null;
            int linkSpeed = 0;
            WifiConnectionInfo connection = this.connectionInfoProvider.getConnectionInfo();
            if (connection != null)
            {
                identifier = connection.getBssid();
                linkSpeed = connection.getLinkSpeed();
            }
            networkEvent = NetworkConnectionEvent.createWifiEvent(connectionState, identifier, linkSpeed);
        } else if (connectionType == 3)
        {
            networkEvent = NetworkConnectionEvent.createMobileEvent(
                    connectionState, networkInfo.getSubtypeName(),
                    DeviceInfo.getNetworkOperators(
                            (TelephonyManager) context.getSystemService(
                                    Context.TELEPHONY_SERVICE)));
        } else
        {
            networkEvent = NetworkConnectionEvent.createEvent(connectionType, connectionState);
        }
        return networkEvent;
    }

    private void handleEvent(NetworkConnectionEvent event)
    {
        // Skips null events and events for which equals(lastEvent) holds. Otherwise lastEvent is
        // updated before the event is posted and forwarded.
        if ((event != null) && (!event.equals(this.lastEvent)))
        {
            event.setTimestamp(LocationSdkAccessor.getCoreStorage().getTime());
            this.lastEvent = event;
            eventBus.post(event);
            this.eventReporter.handleNetworkConnection(event);
        }
    }

    /**
     * Unlike network events, cell events are not compared with earlier ones; each non-null event
     * is posted and its cells are forwarded.
     */
    private void handleCellEvent(CellInfoEvent event)
    {
        if (event != null)
        {
            eventBus.post(event);
            this.eventReporter.handleMobileNetworks(event.getCellInfos());
        }
    }
}

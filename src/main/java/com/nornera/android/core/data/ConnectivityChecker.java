/*
 * Asks ConnectivityManager for the active network; a missing service and no active network both
 * read as offline. The instance method applies the static check to the stored Context.
 */
package com.nornera.android.core.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online, and on which kind of network.
 */
public class ConnectivityChecker
{
    private final Context context;

    public ConnectivityChecker(Context context)
    {
        this.context = context;
    }

    public boolean isConnected()
    {
        return isConnected(context);
    }

    public static NetworkInfo getNetworkInfo(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    public static boolean isConnected(Context context)
    {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isOnWifi(Context context)
    {
        NetworkInfo info = getNetworkInfo(context);
        // Only a connected Wi-Fi network counts; mobile data or Ethernet gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void checkConnection(Context context) throws NetworkUnavailableException
    {
        // Lets callers fail fast with a CoreException subtype instead of checking a boolean.
        if (!isConnected(context))
        {
            throw new NetworkUnavailableException();
        }
    }
}

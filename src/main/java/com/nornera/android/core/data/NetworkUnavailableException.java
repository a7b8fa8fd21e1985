/*
 * Always carries the fixed no-connection message; ConnectivityChecker.checkConnection throws it.
 */
package com.nornera.android.core.data;

public class NetworkUnavailableException extends CoreException
{
    public NetworkUnavailableException()
    {
        super("No network connection available");
    }
}

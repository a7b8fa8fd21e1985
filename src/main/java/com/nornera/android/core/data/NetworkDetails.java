/*
 * Records the active network's type, and for mobile connections its subtype, as strings read from
 * a NetworkInfo when the object is constructed.
 */
package com.nornera.android.core.data;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkDetails
{
    private final String type;

    private final String subtype;

    public NetworkDetails(NetworkInfo info)
    {
        String networkType = null;
        String networkSubtype = null;

        // A null NetworkInfo, or one that is neither connected nor connecting, leaves both values
        // null.
        if(info != null && info.isConnectedOrConnecting())
        {
            networkType = String.valueOf(info.getType());
            // Only mobile networks record a subtype; a Wi-Fi connection, for example, gives a type
            // but a null subtype.
            if(info.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                networkSubtype = String.valueOf(info.getSubtype());
            }
        }

        type = networkType;
        subtype = networkSubtype;
    }

    public String getType()
    {
        return type;
    }

    public String getSubtype()
    {
        return subtype;
    }
}

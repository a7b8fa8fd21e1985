/*
 * Describes one network state as a numeric type code and state code, with Wi-Fi or mobile details
 * and a timestamp that is set later through setTimestamp. The parse methods map an Android
 * NetworkInfo to these codes, and three factories build Wi-Fi, mobile or plain events.
 * ConnectivityTracker uses the same codes directly (1, 5, 7) when connectivity is lost. equals and
 * hashCode cover every field, timestamp included. toMap turns the event into string keys for
 * reporting, and toString uses readable names.
 */
package com.nornera.android.location.private_;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornera.android.core.util.ValidationUtils;
import com.nornera.android.location.LocationEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkConnectionEvent
        implements LocationEvent
{
    // connection types: 1 none, 2 wifi, 3 mobile, 4 bluetooth
    private int connectionType;
    // connection states: 5 unknown, 6 connected, 7 disconnected
    private int connectionState;
    /**
     * ConnectivityTracker fills this with the BSSID; toMap writes it under the "ssid" key.
     */
    private String identifier; // in case of WiFi
    private int linkSpeed; // in case of WiFi
    private List<String> networkOperators; // in case of a mobile connection
    private String subtype; // in case of a mobile connection
    private long timestamp;

    /**
     * Defaults are type 1 (none) and state 5 (unknown); the factories overwrite these.
     */
    public NetworkConnectionEvent()
    {
        this.connectionType = 1;
        this.connectionState = 5;
    }

    public static NetworkConnectionEvent createWifiEvent(int connectionState, String identifier, int linkSpeed)
    {
        NetworkConnectionEvent event = new NetworkConnectionEvent();
        event.connectionType = 2;
        event.connectionState = connectionState;
        event.identifier = identifier;
        event.linkSpeed = linkSpeed;
        return event;
    }

    /**
     * A null networkInfo, and any type other than Wi-Fi, mobile or Bluetooth (for example
     * ethernet), maps to 1 (none).
     */
    static int parseConnectionType(NetworkInfo networkInfo)
    {
        if (networkInfo == null)
            return 1;

        int connectionType = networkInfo.getType();
        if (connectionType == ConnectivityManager.TYPE_WIFI)
            return 2;
        if (connectionType == ConnectivityManager.TYPE_MOBILE)
            return 3;
        if (connectionType == ConnectivityManager.TYPE_BLUETOOTH)
            return 4;
        return 1;
    }

    /**
     * Only CONNECTED and DISCONNECTED map to 6 and 7; CONNECTING, SUSPENDED and the rest fall back
     * to 5 (unknown), as does null.
     */
    static int parseConnectionState(NetworkInfo networkInfo)
    {
        if (networkInfo == null)
            return 5;

        NetworkInfo.State networkState = networkInfo.getState();
        if (networkState == NetworkInfo.State.CONNECTED)
            return 6;
        if (networkState == NetworkInfo.State.DISCONNECTED)
            return 7;
        return 5;
    }

    /**
     * Any state code other than 5 or 6 is named DISCONNECTED.
     */
    private String getConnectionStateName()
    {
        String result;
        if (this.connectionState == 5)
        {
            result = "UNKNOWN";
        } else if (this.connectionState == 6)
        {
            result = "CONNECTED";
        } else
        {
            result = "DISCONNECTED";
        }
        return result;
    }

    /**
     * Any type code other than 1, 2 or 3 is named BLUETOOTH.
     */
    private String getConnectionTypeName()
    {
        String result;
        if (this.connectionType == 1)
        {
            result = "NONE";
        } else if (this.connectionType == 2)
        {
            result = "WIFI";
        } else if (this.connectionType == 3)
        {
            result = "MOBILE";
        } else
        {
            result = "BLUETOOTH";
        }
        return result;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetworkConnectionEvent that = (NetworkConnectionEvent) o;

        if (connectionType != that.connectionType) return false;
        if (connectionState != that.connectionState) return false;
        if (linkSpeed != that.linkSpeed) return false;
        // Timestamp takes part in equality, so two events that match in every other field but
        // carry different timestamps are not equal.
        if (timestamp != that.timestamp) return false;
        if (identifier != null ? !identifier.equals(that.identifier) : that.identifier != null)
            return false;
        if (networkOperators != null ? !networkOperators.equals(that.networkOperators) : that.networkOperators != null)
            return false;
        return subtype != null ? subtype.equals(that.subtype) : that.subtype == null;
    }

    @Override
    public int hashCode()
    {
        int result = connectionType;
        result = 31 * result + connectionState;
        result = 31 * result + (identifier != null ? identifier.hashCode() : 0);
        result = 31 * result + linkSpeed;
        result = 31 * result + (networkOperators != null ? networkOperators.hashCode() : 0);
        result = 31 * result + (subtype != null ? subtype.hashCode() : 0);
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    /**
     * linkSpeed and timestamp are left out of the text.
     */
    @Override
    public String toString()
    {
        return "NetworkConnectionEvent{" +
                "connectionType=" + getConnectionTypeName() +
                ", connectionState=" + getConnectionStateName() +
                (identifier != null ? ", identifier=" + identifier : "") +
                (networkOperators != null ? ", networkOperators=" + networkOperators : "") +
                (subtype != null ? ", subtype=" + subtype : "") +
                '}';
    }

    /**
     * Package-private; ConnectivityTracker reads it to carry the last type into a disconnected
     * event.
     */
    int getConnectionType()
    {
        return connectionType;
    }

    public static NetworkConnectionEvent createMobileEvent(int connectionState, String subtype, List<String> networks)
    {
        NetworkConnectionEvent event = new NetworkConnectionEvent();
        event.connectionType = 3;
        event.connectionState = connectionState;
        event.subtype = subtype;
        // Keeps the caller's list reference as given.
        event.networkOperators = networks;
        return event;
    }

    public static NetworkConnectionEvent createEvent(int connectionType, int connectionState)
    {
        NetworkConnectionEvent event = new NetworkConnectionEvent();
        event.connectionType = connectionType;
        event.connectionState = connectionState;
        return event;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * Link speed is written only when positive, and identifier, subtype and operators only when
     * non-empty; the operator list is copied into an ArrayList. A type outside 1–4 or a state
     * outside 5–7 leaves that key out, and the timestamp is never written. Example: connected
     * Wi-Fi at speed 72 gives link_speed=72, ssid, connection_type=wifi and
     * connection_state=connected.
     */
    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> result = new HashMap();
        if (this.linkSpeed > 0)
            result.put("link_speed", Integer.valueOf(this.linkSpeed));
        if (!ValidationUtils.isEmpty(this.identifier))
            result.put("ssid", this.identifier);
        if (!ValidationUtils.isEmpty(this.subtype))
            result.put("subtype", this.subtype);
        if (!ValidationUtils.isEmpty(this.networkOperators))
            result.put("network_operator_list", new ArrayList<>(this.networkOperators));


        switch (this.connectionType)
        {
            case 1:
                result.put("connection_type", "no_connection");
                break;
            case 2:
                result.put("connection_type", "wifi");
                break;
            case 3:
                result.put("connection_type", "mobile");
                break;
            case 4:
                result.put("connection_type", "bluetooth");
        }


        switch (this.connectionState)
        {
            case 5:
                result.put("connection_state", "unknown");
                break;
            case 6:
                result.put("connection_state", "connected");
                break;
            case 7:
                result.put("connection_state", "disconnected");
        }

        return result;
    }
}

/*
 * Holds the connected network's BSSID, this device's Wi-Fi MAC address and the link speed.
 * WifiScanner uses the BSSID to mark which scan result is connected, and WifiInfoSerializer uses
 * the MAC address and link speed. Equality and hashing cover all three fields.
 */
package com.nornera.android.location.private_;

public class WifiConnectionInfo
{
    private String bssid;

    private String macAddress;

    /**
     * Link speed as reported by WifiInfo, in Mbps.
     */
    private int linkSpeed;

    public WifiConnectionInfo(String bssid, String macAddress, int linkSpeed)
    {
        this.bssid = bssid;
        this.macAddress = macAddress;
        this.linkSpeed = linkSpeed;
    }

    public String getBssid()
    {
        return bssid;
    }

    public String getMacAddress()
    {
        return macAddress;
    }

    public int getLinkSpeed()
    {
        return linkSpeed;
    }

    /**
     * Either string may be null; nulls compare equal to each other.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WifiConnectionInfo that = (WifiConnectionInfo) o;

        if (linkSpeed != that.linkSpeed) return false;
        if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null) return false;
        return macAddress != null ? macAddress.equals(that.macAddress) : that.macAddress == null;
    }

    @Override
    public int hashCode()
    {
        int result = bssid != null ? bssid.hashCode() : 0;
        result = 31 * result + (macAddress != null ? macAddress.hashCode() : 0);
        result = 31 * result + linkSpeed;
        return result;
    }

    @Override
    public String toString()
    {
        // The text is labelled WifiInfo, not WifiConnectionInfo.
        final StringBuilder sb = new StringBuilder("WifiInfo{");
        sb.append("bssid='").append(bssid).append('\'');
        sb.append(", macAddress='").append(macAddress).append('\'');
        sb.append(", linkSpeed=").append(linkSpeed);
        sb.append('}');
        return sb.toString();
    }
}

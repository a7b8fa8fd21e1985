/*
 * Snapshot of one cell's identity and signal strength, built from a GSM, LTE or WCDMA cell info
 * object, with the type constructors tagging it 1, 2 or 3. Fields are set only by constructors and
 * have no setters. equals and hashCode cover all six fields, so instances behave as values in sets
 * and maps. isValid rejects cells whose identifiers are unavailable or out of range.
 */
package com.nornera.android.location.private_;

import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;

public class MobileNetworkInfo
{
    private int networkType;
    private int cellId;
    private int areaCode;
    private int signalStrength;
    private int mcc;
    private int mnc;

    /**
     * Leaves every field at 0, which isValid rejects because both the cell id and the area code
     * are 0.
     */
    public MobileNetworkInfo() { }

    public int getNetworkType()
    {
        return networkType;
    }

    public int getCellId()
    {
        return cellId;
    }

    public int getAreaCode()
    {
        return areaCode;
    }

    public int getSignalStrength()
    {
        return signalStrength;
    }

    public int getMcc()
    {
        return mcc;
    }

    public int getMnc()
    {
        return mnc;
    }

    /**
     * Integer.MAX_VALUE is the value Android cell identity getters use for "unavailable", so it is
     * rejected together with 0, and MCC and MNC must lie in 1 to 999. Example: cell id 12345, area
     * 678, mcc 724, mnc 5 is valid, while mnc 0 or mcc 1000 makes it invalid. Network type and
     * signal strength are not checked.
     */
    public boolean isValid()
    {
        return cellId != Integer.MAX_VALUE
                && cellId != 0
                && areaCode != Integer.MAX_VALUE
                && areaCode != 0
                && mcc > 0
                && mcc <= 999
                && mnc > 0
                && mnc <= 999;
    }

    /**
     * Requires the exact same class, so a subclass instance is never equal. Signal strength takes
     * part, so the same cell seen at a different dBm is a different value.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || MobileNetworkInfo.class != o.getClass()) return false;

        MobileNetworkInfo that = (MobileNetworkInfo) o;

        if (cellId != that.cellId) return false;
        if (areaCode != that.areaCode) return false;
        if (signalStrength != that.signalStrength) return false;
        if (mnc != that.mnc) return false;
        if (mcc != that.mcc) return false;
        return networkType == that.networkType;
    }

    /**
     * Combines the same six fields as equals with the usual multiplier of 31, so equal objects
     * hash equally. Integer overflow simply wraps.
     */
    @Override
    public int hashCode()
    {
        int result = networkType;
        result = 31 * result + cellId;
        result = 31 * result + areaCode;
        result = 31 * result + signalStrength;
        result = 31 * result + mnc;
        result = 31 * result + mcc;
        return result;
    }

    @Override
    public String toString()
    {
        return "MobileNetworkInfo{" +
                "networkType='" + networkType + "\'" +
                ", cellId='" + cellId + "\'" +
                ", areaCode='" + areaCode + "\'" +
                ", signalStrength=" + signalStrength +
                ", mnc=" + mnc +
                ", mnn=" + mcc +
                '}';
    }

    /**
     * Type 1 marks GSM. The cell id is the CID and the area code is the LAC.
     */
    public MobileNetworkInfo(CellInfoGsm cellInfoGsm)
    {
        CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
        CellSignalStrengthGsm cellSignalStrengthGsm = cellInfoGsm.getCellSignalStrength();

        networkType = 1;
        cellId = cellIdentityGsm.getCid();
        areaCode = cellIdentityGsm.getLac();
        signalStrength = cellSignalStrengthGsm.getDbm();
        mcc = cellIdentityGsm.getMcc();
        mnc = cellIdentityGsm.getMnc();
    }

    /**
     * Type 2 marks LTE. The cell id comes from getCi and the area code from getTac.
     */
    public MobileNetworkInfo(CellInfoLte cellInfoLte)
    {
        CellIdentityLte cellIdentityWcdma = cellInfoLte.getCellIdentity();
        CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();

        networkType = 2;
        cellId = cellIdentityWcdma.getCi();
        areaCode = cellIdentityWcdma.getTac();
        signalStrength = cellSignalStrengthLte.getDbm();
        mcc = cellIdentityWcdma.getMcc();
        mnc = cellIdentityWcdma.getMnc();
    }

    /**
     * Type 3 marks WCDMA and reads the same CID and LAC fields as the GSM constructor.
     */
    public MobileNetworkInfo(CellInfoWcdma cellInfoWcdma)
    {
        CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
        CellSignalStrengthWcdma cellSignalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();

        networkType = 3;
        cellId = cellIdentityWcdma.getCid();
        areaCode = cellIdentityWcdma.getLac();
        signalStrength = cellSignalStrengthWcdma.getDbm();
        mcc = cellIdentityWcdma.getMcc();
        mnc = cellIdentityWcdma.getMnc();
    }

}

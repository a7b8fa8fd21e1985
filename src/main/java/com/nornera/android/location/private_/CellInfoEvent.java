/*
 * Carries a collection of mobile network cell readings as a location event; the constructor keeps
 * the given collection reference and the getter returns that same reference.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEvent;

import java.util.Collection;

public class CellInfoEvent implements LocationEvent
{
    private Collection<MobileNetworkInfo> cellInfos;

    public CellInfoEvent(Collection<MobileNetworkInfo> cellInfos)
    {
        this.cellInfos = cellInfos;
    }

    public Collection<MobileNetworkInfo> getCellInfos()
    {
        return cellInfos;
    }
}

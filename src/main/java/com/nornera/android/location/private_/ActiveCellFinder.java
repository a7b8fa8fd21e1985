package com.nornera.android.location.private_;

import java.util.Collection;

public final class ActiveCellFinder
{
    private ActiveCellFinder()
    {
    }

    /**
     * The access point with the highest level, or null for none.
     */
    public static AccessPointMeasure findStrongest(Collection<AccessPointMeasure> measures)
    {
        AccessPointMeasure strongest = null;
        for (AccessPointMeasure measure : measures)
        {
            if (strongest == null || measure.getLevel() > strongest.getLevel())
            {
                strongest = measure;
            }
        }
        return strongest;
    }
}

package com.nornera.android.location.private_;

import com.nornera.android.core.data.JsonModel;

/**
 * Time of day model.
 */
public class TimeOfDayRecord extends JsonModel
{

    @JsonModel.JsonField(key = "hour")
    private int hour;

    @JsonModel.JsonField(key = "minute")
    private int minute;

    /**
     * Convert the model into a domain representation.
     *
     * @return the domain representation of the model data
     */
    public MeaningfulTime toTimeOfDay()
    {
        return new MeaningfulTime(hour, minute);
    }
}

/*
 * Maps alarm action strings to readable labels. Two known actions get fixed labels, and any other
 * action gets "[Location] " put in front of it.
 */
package com.nornera.android.location.geofencing;

/**
 * Describes the location alarms' actions, for the alarms' descriptions.
 */
public final class ActionDescriptions
{
    private ActionDescriptions()
    {
    }

    public static String describe(String action)
    {
        // A switch on a String throws NullPointerException when the action is null.
        switch (action)
        {
            case "com.nornera.android.YX7U1M9MF8KLAKRJMY7A":
                return "[Visits Prediction]";
            case "com.nornera.android.TZFJN0TP8SSVZ739B3I5":
                return "[Visits Prediction Reset]";
            default:
                return "[Location] " + action;
        }
    }
}

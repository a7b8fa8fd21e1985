/*
 * Immutable bus event that carries only the action string of a received broadcast or alarm.
 */
package com.nornera.android.location;

/**
 * An alarm or system broadcast that LocationReceiver received.
 */
public class ActionEvent implements LocationEvent
{
    private final String action;

    public ActionEvent(String action)
    {
        this.action = action;
    }

    public String getAction()
    {
        return action;
    }
}

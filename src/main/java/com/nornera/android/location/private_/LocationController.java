/*
 * One start entry point; LocationControllerImpl is the implementation shown.
 */
package com.nornera.android.location.private_;

public interface LocationController
{
    void start();
}

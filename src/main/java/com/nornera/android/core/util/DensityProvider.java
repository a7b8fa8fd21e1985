/*
 * Supplies a display density scale factor as a float.
 */
package com.nornera.android.core.util;

public interface DensityProvider
{

    float getDensity();

}

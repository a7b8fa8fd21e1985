package com.nornera.android.core.data;

/**
 * Marker Interface for SDK Components
 */
public interface Component
{

}

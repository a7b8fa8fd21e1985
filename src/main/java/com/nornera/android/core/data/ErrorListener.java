/*
 * A single callback taking any Throwable, checked or unchecked.
 */
package com.nornera.android.core.data;

public interface ErrorListener
{
    void onError(Throwable t);
}

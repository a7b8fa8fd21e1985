/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.nornera.android.core.util;

public interface Marker
{

}

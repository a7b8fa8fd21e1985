/*
 * Declares no methods; MemoryCache implements it as a type tag.
 */
package com.nornera.android.core.util;

public interface Cache
{

}

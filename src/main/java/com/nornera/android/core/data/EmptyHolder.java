/*
 * A class with no fields or methods.
 */
package com.nornera.android.core.data;

public class EmptyHolder
{
}

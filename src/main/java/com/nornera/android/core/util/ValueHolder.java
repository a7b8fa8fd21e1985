/*
 * A mutable box for one value, null until setValue is called.
 */
package com.nornera.android.core.util;

public class ValueHolder< T >
{
	private T value;

	public T getValue()
	{
		return value;
	}

	public void setValue( T value )
	{
		this.value = value;
	}
}

/*
 * Immutable apart from the array, which is kept and returned as the same reference, so changing it
 * after construction changes what getData returns. The two-argument constructor sets modifier to
 * 0.
 */
package com.nornera.android.core.data;

/**
 * A body to send: its bytes, its type (1 and 2 are JSON) and a modifier (101 adds the encoding
 * headers).
 */
public class NetworkResponse
{
    private final byte[] data;
    private final int type;
    private final int modifier;

    public NetworkResponse(byte[] data, int type)
    {
        this(data, type, 0);
    }

    public NetworkResponse(byte[] data, int type, int modifier)
    {
        this.data = data;
        this.type = type;
        this.modifier = modifier;
    }

    public byte[] getData()
    {
        return data;
    }

    public int getType()
    {
        return type;
    }

    public int getModifier()
    {
        return modifier;
    }
}

/*
 * Carries a response body with its recorded length and a compressed flag. The length is stored
 * separately from the array and not derived from it. The no-argument form leaves data null, length
 * 0 and compressed false.
 */
package com.nornera.android.core.data;

public class ResponseData
{
    private byte[] data;
    private int length;
    private boolean compressed;

    public ResponseData() 
    {
    }

    public byte[] getData()
    {
        return data;
    }

    public int getLength()
    {
        return length;
    }

    public boolean isCompressed()
    {
        return compressed;
    }

    /**
     * The only way to set the compressed flag; the setters change only data and length.
     */
    public ResponseData(byte[] data, int length, boolean compressed)
    {
        this.data = data;
        this.length = length;
        this.compressed = compressed;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    public void setLength(int length)
    {
        this.length = length;
    }
}

package com.nornera.android.core.util;

import android.util.Base64;

import java.util.Collection;

public final class Base64Utils
{

    /**
     * @param value the string to be encoded
     * @return the base 64 encoded value
     */
    public static String encode(String value)
    {
        // Default charset on both encode and decode, so round trips match only on the same
        // platform charset.
        return encodeBytes(value.getBytes());
    }

    private static String encodeBytes(byte[] value)
    {
        // NO_WRAP leaves out line breaks, so long values stay on one line.
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }

    /**
     * @param value the string encoded in base 64 to be decoded
     * @return the decoded value
     */
    public static String decode(byte[] value)
    {
        return new String(Base64.decode(value, Base64.NO_WRAP));
    }

    /**
     * @param value the string encoded in base 64 to be decoded
     * @return the decoded value
     */
    public static String decode(String value)
    {
        return decode(value.getBytes());
    }

    /**
     * Encodes a collection of values into a new collection
     * @param input the values to be encoded
     * @param output the new collection, this must be a different collection
     * than the input one, as it is cleared before being filled
     * @param <T> the type of the input and output collections
     */
    public static <T extends Collection<String>> void encodeAll(T input, T output)
    {
        // If output is the same object as input, clearing it first leaves it empty.
        output.clear();

        for (String s : input)
        {
            output.add(encode(s));
        }
    }

    /**
     * Decodes a collection of base64 encoded values into a new collection
     * @param input the collection of base64 encoded values
     * @param output the new collection, this must be a different collection
     * than the input one, as it is cleared before being filled
     * @param <T> the type of the input and output collections
     */
    public static <T extends Collection<String>> void decodeAll(T input, T output)
    {
        output.clear();

        for (String s : input)
        {
            output.add(decode(s));
        }
    }

}

/*
 * serialize copies the map into a HashMap, so the stream always holds a HashMap whatever map type
 * came in; deserialize returns it as Object for the caller to cast.
 */
package com.nornera.android.core.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Java serialization of an event's values.
 */
public final class ObjectSerializer
{
    private ObjectSerializer()
    {
    }

    public static byte[] serialize(Map<String, Serializable> values) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try
        {
            out.writeObject(new HashMap<>(values));
        }
        finally
        {
            // Closing flushes the object stream into the byte buffer before it is read; a value
            // that is not serializable at runtime fails with an IOException.
            out.close();
        }
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException
    {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try
        {
            return in.readObject();
        }
        finally
        {
            in.close();
        }
    }
}

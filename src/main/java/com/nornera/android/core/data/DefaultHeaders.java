/*
 * Builds a fresh header map on every call, so a caller may add to one without touching another,
 * and gzips a request body in memory.
 */
package com.nornera.android.core.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class DefaultHeaders
{
    private DefaultHeaders()
    {
    }

    public static HashMap<String, String> getDefaultHeaders()
    {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        return headers;
    }

    /**
     * HttpRequestTask gzips the body of a request that carries these headers.
     */
    public static Map<String, String> getEncodingHeaders()
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Encoding", "gzip");
        return headers;
    }

    public static byte[] gzip(byte[] data) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        try
        {
            gzip.write(data);
        }
        finally
        {
            // Closing writes the gzip trailer, so the bytes are read only after close; an empty
            // input still yields a short valid stream.
            gzip.close();
        }
        return bytes.toByteArray();
    }
}

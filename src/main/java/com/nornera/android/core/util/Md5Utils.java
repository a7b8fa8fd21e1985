package com.nornera.android.core.util;

import android.util.Log;

import com.nornera.android.core.DebugConfig;

import java.security.MessageDigest;

public final class Md5Utils
{

    private static final String TAG = "d0";

    /**
     * Returns the md5 hash of the specified string.
     *
     * @param key String to be converted
     * @return the md5 hash of the supplied string or <code>null</code> if the
     * supplied string is <code>null</code> or if an exception has
     * occurred
     */
    public static String md5(String key)
    {
        if (key == null)
        {
            return null;
        }

        try
        {
            // key.getBytes() uses the platform default charset, so the hash depends on it for
            // non-ASCII input.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            byte[] hash = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aHash : hash)
            {
                // Two digits a byte: 0x0A becomes "0a", so the result is always 32 characters.
                hexString.append(String.format("%02x", 0xFF & aHash));
            }
            return hexString.toString();
        }
        catch (Exception e)
        {
            if (DebugConfig.isLogEnabled())
            {
                Log.e(TAG, "Exception on closing MD5 input stream", e);
            }
            return null;
        }
    }
}

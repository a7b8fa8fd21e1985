/*
 * Bytes from successive update calls are MACed together under the key given once. digest returns
 * the 32-byte result and resets the Mac, so the same object can start a new message.
 */
package com.nornera.android.core.data;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 over the bytes given to update.
 */
public class HmacDigest
{
    private final Mac mac;

    public HmacDigest(byte[] key) throws GeneralSecurityException
    {
        mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
    }

    public void update(byte[] data)
    {
        mac.update(data);
    }

    public byte[] digest()
    {
        return mac.doFinal();
    }
}

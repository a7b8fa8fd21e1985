/*
 * Returns the signing key that HmacRequestSigner uses, read from StringConstants.
 */
package com.nornera.android.core.data;

public class KeyProvider
{

    public static String getKey()
    {
        return StringConstants.getSigningKey();
    }

}

/*
 * Signs outgoing request bodies by digesting the body together with a formatted date, then adds a
 * signature header and a date header to the request. Signing stays off until setEnabled(true) is
 * called. Any failure while signing switches it back off and reports the error to the given
 * listener, so later requests go out unsigned.
 */
package com.nornera.android.core.data;

import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HmacRequestSigner implements RequestSigner
{
    /**
     * Key version written into every signature header; it is shared by all instances.
     */
    private static int keyVersion = 1;
    private TimeProvider clock;
    private boolean enabled;

    public HmacRequestSigner(TimeProvider clock)
    {
        this.clock = clock;
        this.enabled = false;
    }

    /**
     * Formats the clock's current time in GMT with a US locale, so the header does not depend on
     * the device's language or time zone.
     */
    private String formatDate()
    {
        SimpleDateFormat formattedDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        formattedDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formattedDate.format(new Date(clock.getTime()));
    }

    @Override
    public void sign(RequestBuilder request, ErrorListener errorListener)
    {
        if(!enabled)
        {
            return;
        }

        if(request != null)
        {
            try
            {
                // Requests without a body are left unsigned and get no date header.
                if(request.getBody() != null)
                {
                    String digestSignature;
                    HmacDigest digest = new HmacDigest(KeyProvider.getKey().getBytes());

                    // The signed date and the date header must be the same value
                    String date = formatDate();
                    digest.update(request.getBody());
                    digest.update(date.getBytes());

                    // Encoded without padding or line breaks so that the value fits on a single
                    // header line.
                    digestSignature = Base64.encodeToString(digest.digest(), Base64.NO_PADDING | Base64.NO_WRAP);
                    request.addHeader(StringConstants.getSignatureHeaderName(), buildSignatureHeader(digestSignature));
                    request.addHeader(StringConstants.getDateHeaderName(), date);
                }
            }
            catch(Throwable t)
            {
                enabled = false;
                if(null != errorListener)
                {
                    errorListener.onError(t);
                }
            }

        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Builds "<key version label>=1, <signature label>=<signature>" from the labels in
     * StringConstants.
     */
    private String buildSignatureHeader(String signature)
    {
        return StringConstants.getKeyVersionLabel()
                + "=" + keyVersion
                + ", " + StringConstants.getSignatureLabel() + "="
                + signature;
    }
}

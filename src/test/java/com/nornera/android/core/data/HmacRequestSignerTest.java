/*
 * Sends one request through HttpRequestor with an HmacRequestSigner that reads a fixed clock. It
 * then recomputes the expected signature header from the body that LocalServer received and the
 * Date header. The second test checks that no signature is added while the signer is disabled or
 * when the body is null.
 */
package com.nornera.android.core.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpRequestor has each request signed: an HMAC-SHA256 of the body and then the date it sends. */
@RunWith(RobolectricTestRunner.class)
public class HmacRequestSignerTest {

    /**
     * A clock frozen at the given time: setTime is ignored and adjusted times come back unchanged,
     * in UTC.
     */
    static TimeProvider clockAt(final long time) {
        return new TimeProvider() {
            @Override public long getTime() { return time; }
            @Override public void setTime(long t) { }
            @Override public long getAdjustedTime(long t) { return t; }
            @Override public String getTimeZoneId() { return "UTC"; }
        };
    }

    private static LocalServer.Received send(RequestSigner signer, byte[] body) throws Exception {
        try (LocalServer server = new LocalServer()) {
            HttpRequestor requestor = new HttpRequestor.HttpRequestorBuilder()
                    .setContext(RuntimeEnvironment.getApplication())
                    .setClient(new RequestCallback())
                    .setSigner(signer)
                    .build();
            // A one-slot array lets the anonymous callback hand back the answer. It is read right
            // after send returns, so send must have already delivered the answer by then.
            final byte[][] answer = new byte[1][];
            requestor.send(new NetworkResponse(body, 1), new RequestOptions(1, server.url()), new DataCallback<byte[]>() {
                @Override public void onSuccess(byte[] data) { answer[0] = data; }
                @Override public void onError(CoreException error) { throw new AssertionError(error); }
            });
            assertEquals("answer 1", new String(answer[0], "UTF-8"));
            return server.take();
        }
    }

    @Test
    public void signatureCoversBodyThenDate() throws Exception {
        HmacRequestSigner signer = new HmacRequestSigner(clockAt(1700000000000L));
        signer.setEnabled(true);
        byte[] body = "{\"records\":[]}".getBytes("UTF-8");

        LocalServer.Received request = send(signer, body);

        // The body reaches the server unchanged. The signature is only added as a header.
        assertArrayEquals(body, request.body);
        String date = request.headers.getFirst(StringConstants.getDateHeaderName());
        // The Date header is the fixed clock time written as an HTTP date in GMT, so the same date
        // is always signed.
        assertEquals("Tue, 14 Nov 2023 22:13:20 GMT", date);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(KeyProvider.getKey().getBytes(), "HmacSHA256"));
        // The body goes into the MAC before the date. Swapping the two updates gives a different
        // signature.
        mac.update(body);
        mac.update(date.getBytes());
        // Base64 without padding or line breaks, as the header carries it.
        String signature = Base64.encodeToString(mac.doFinal(), Base64.NO_PADDING | Base64.NO_WRAP);
        // The header holds a key version of 1 and the signature, each under its label, separated
        // by ", ".
        assertEquals(StringConstants.getKeyVersionLabel() + "=1, " + StringConstants.getSignatureLabel() + "=" + signature,
                request.headers.getFirst(StringConstants.getSignatureHeaderName()));
    }

    @Test
    public void disabledSignerOrEmptyBodyLeavesRequestUnsigned() throws Exception {
        HmacRequestSigner signer = new HmacRequestSigner(clockAt(0));
        // A new signer starts disabled, and the request goes out with no signature header.
        assertNull(send(signer, "{}".getBytes("UTF-8")).headers.getFirst(StringConstants.getSignatureHeaderName()));

        signer.setEnabled(true);
        RequestBuilder request = new RequestBuilder(RuntimeEnvironment.getApplication(), "http://127.0.0.1/");
        // Even when enabled, a null body makes sign add no header at all.
        signer.sign(request, null);
        assertEquals(0, request.getHeaders().size());
    }
}

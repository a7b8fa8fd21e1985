package com.nornera.android.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A request with a cache policy is answered from the cache while the entry is young, and fetched again once it is older. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTaskCacheTest {

    private static final long MAX_AGE = 60_000;

    private static String get(final String url, final CachePolicy policy) throws Exception {
        byte[] data = RequestExecutor.execute(new ApiCall<byte[]>(new RequestCallback()) {
            @Override public RequestBuilder createRequest() {
                return new RequestBuilder(RuntimeEnvironment.getApplication(), url).setCacheConfig(policy);
            }
            @Override public void reportMetrics(RequestMetrics metrics) { }
            @Override public byte[] parseResponse(byte[] body) { return body; }
        });
        return new String(data, "UTF-8");
    }

    @Test
    public void cachedAnswerIsServedWithinMaxAgeAndRefetchedAfter() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "http");
        CacheStorage storage = new CacheStorage(folder, MAX_AGE);
        CachePolicy policy = new CachePolicy(CachePolicy.Mode.DEFAULT, storage, "config");
        try (LocalServer server = new LocalServer()) {
            assertEquals("answer 1", get(server.url(), policy));
            assertNotNull(server.take());
            // The entry's file is named by the key's whole MD5, leading zeros kept.
            assertTrue(new File(folder, "2245023265ae4cf87d02c8b6ba991139").exists());

            assertEquals("answer 1", get(server.url(), policy));
            assertEquals(0, server.received.size());

            storage.getFile("config").setLastModified(System.currentTimeMillis() - MAX_AGE - 1000);
            assertEquals("answer 2", get(server.url(), policy));
            assertNotNull(server.take());
        }
    }

    @Test
    public void errorStatusIsNotCached() throws Exception {
        CacheStorage storage = new CacheStorage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "http"), MAX_AGE);
        CachePolicy policy = new CachePolicy(CachePolicy.Mode.DEFAULT, storage, "failing");
        try (LocalServer server = new LocalServer(500)) {
            try {
                get(server.url(), policy);
                throw new AssertionError("a 500 must fail");
            } catch (UrlException expected) {
            }
            assertEquals("answer 2", get(server.url(), policy));
            assertEquals(2, server.received.size());
        }
    }
}

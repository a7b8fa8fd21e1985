/*
 * Builds a DataController for each test over its own EventStore, in a database file named after
 * the id, with a JSON serializer and an HttpRequestor aimed at a LocalServer. queue waits until
 * sendEvent reports the event stored. storedEvents counts the stored events from a worker thread,
 * and awaitEmptyStore polls that count. The three tests check a batch upload, that closing the
 * store keeps its events, and that a failed upload is sent again on the next run.
 */
package com.nornera.android.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stored events go up in one batch on the controller's periodic run and leave the store once the server took them; a failed upload waits for the next run. */
@RunWith(RobolectricTestRunner.class)
public class DataControllerTest {

    private EventStore store;

    private DataController controller(String id, String url) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataControllerConfig config = new DataControllerConfig();
        config.parseFromJSON(new JSONObject("{\"tt_interval\": 150}"));
        config.setService(new RequestOptions(1, url));
        config.setDataControllerId(id);
        // Any error the store or controller reports makes the test fail instead of being logged.
        Thread.UncaughtExceptionHandler handler = (thread, error) -> { throw new AssertionError(error); };
        // Kept in a field so storedEvents can read the same store, with the row and file limits
        // the config sets.
        store = new EventStore(new DatabaseManager(context, id + ".db", null, 1, handler),
                config.getMaxDbRows(), config.getMaxFileSize(), new SystemTimeProvider(context));
        return new DataController.DataControllerBuilder()
                .setContext(context)
                .setConfig(config)
                .setStorage(store)
                .setSerializer(new JsonRecordSerializer())
                .setRequestor(new HttpRequestor.HttpRequestorBuilder().setContext(context).setClient(new RequestCallback()).build())
                .setExceptionHandler(handler)
                .build();
    }

    private static void queue(DataController controller, String name) throws InterruptedException {
        final CountDownLatch queued = new CountDownLatch(1);
        controller.sendEvent(1, Collections.<String, Serializable>singletonMap("name", name), false, new DataCallback<byte[]>() {
            @Override public void onSuccess(byte[] data) { queued.countDown(); }
            @Override public void onError(CoreException error) { }
        });
        // Returns only after the event reached the store. Waits at most 10 seconds.
        assertTrue(queued.await(10, TimeUnit.SECONDS));
    }

    /** The store refuses the main thread, so it is read from another one. */
    private int storedEvents() throws Exception {
        FutureTask<Integer> count = new FutureTask<>(new Callable<Integer>() {
            @Override public Integer call() {
                SparseArray<StorageEntry> entries = store.getEntries();
                // Counts the values of the first entry only, and 0 when the store has no entries.
                return entries.size() == 0 ? 0 : entries.valueAt(0).getValues().size();
            }
        });
        new Thread(count).start();
        // Waits up to 10 seconds for the worker thread's count.
        return count.get(10, TimeUnit.SECONDS);
    }

    private void awaitEmptyStore() throws Exception {
        // Polls every 50 ms, up to 100 times, about 5 seconds in all, then asserts the store is
        // empty. Removal follows the server's answer, so it can lag the upload.
        for (int i = 0; i < 100 && storedEvents() > 0; i++) Thread.sleep(50);
        assertEquals(0, storedEvents());
    }

    private static JSONArray records(LocalServer.Received upload) throws Exception {
        assertNotNull(upload);
        return new JSONObject(new String(upload.body, "UTF-8")).getJSONArray("records");
    }

    @Test
    public void storedEventsAreUploadedInOneBatchAndRemoved() throws Exception {
        try (LocalServer server = new LocalServer()) {
            DataController controller = controller("batch", server.url());
            queue(controller, "first");
            queue(controller, "second");
            // Nothing goes up before the controller is enabled, and both events stay stored.
            assertEquals(0, server.received.size());
            assertEquals(2, storedEvents());

            // Enabling starts the periodic runs. Disabling right after the first upload keeps a
            // second run from sending again during the asserts.
            controller.setEnabled(true);
            JSONArray records = records(server.take());
            controller.setEnabled(false);

            // One upload holds both events, in the order they were queued.
            assertEquals(2, records.length());
            assertEquals("first", records.getJSONObject(0).getString("name"));
            assertEquals("second", records.getJSONObject(1).getString("name"));
            awaitEmptyStore();
        }
    }

    @Test
    public void closingBeforeAnyReadKeepsTheStoredEvents() throws Exception {
        // The controller is never enabled, so nothing is sent to this address.
        DataController controller = controller("close", "http://127.0.0.1:9/");
        queue(controller, "kept");

        // Closed from another thread, because the store refuses the main thread.
        Thread closing = new Thread(store::close);
        closing.start();
        closing.join();

        assertEquals(1, storedEvents());
    }

    @Test
    public void failedUploadKeepsTheEventsAndRetriesOnTheNextRun() throws Exception {
        try (LocalServer server = new LocalServer(500)) {
            DataController controller = controller("retry", server.url());
            queue(controller, "kept");

            controller.setEnabled(true);
            // The first upload fails. The next run sends the same records again, and once that one
            // is taken the store empties.
            JSONArray failed = records(server.take());
            JSONArray retried = records(server.take());
            controller.setEnabled(false);

            assertEquals(failed.toString(), retried.toString());
            awaitEmptyStore();
        }
    }
}

/*
 * Runs AlertSync against the backend that Screens.start brings up, and checks both the data events
 * it fires and what it stores. sync() empties the event record, arms a fresh latch that
 * onDataSaved releases, starts the sync and waits for the save. The test syncs while logged out,
 * then after logging in, then again after changing an alert locally. This shows that the displayed
 * flag set on the device is kept across a resync.
 */
package app.api.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.events.EventDispatcher;
import backend.Backend;
import com.orm.SugarRecord;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import media.talkative.mobify.models.AccountAlert;
import media.talkative.mobify.views.Screens;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import screens.ScreenListener;

@RunWith(RobolectricTestRunner.class)
public class AlertSyncTest {
    /**
     * Every data event in the order the EventDispatcher delivered it.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Renewed by each sync() call, because a latch counts down only once.
     */
    private CountDownLatch saved;
    private final ScreenListener listener = new ScreenListener() {
        @Override public void onDataCleared() { heard.add("cleared"); }
        @Override public void onDataChanged() { heard.add("changed"); }
        @Override public void onDataSaved() { heard.add("saved"); saved.countDown(); }
        @Override public void onDataLoaded() { heard.add("loaded"); }
    };
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Screens.start();
        EventDispatcher.getInstance().addDataListener(listener);
    }

    @After
    public void stop() {
        EventDispatcher.getInstance().removeDataListener(listener);
        backend.stop();
    }

    private List<String> sync() throws InterruptedException {
        heard.clear();
        saved = new CountDownLatch(1);
        AlertSync.Companion.getInstance().sync();
        // Waits on the save event because it is the last one a sync fires in both cases below.
        Screens.waitFor(() -> saved.getCount() == 0);
        return heard;
    }

    @Test
    public void storesTheAlertsItFetchedAndKeepsTheirDisplayedFlag() throws Exception {
        // Logged out, a sync clears, reports a load and saves, but stores no alerts.
        assertEquals(List.of("cleared", "loaded", "saved"), sync());
        assertTrue(SugarRecord.listAll(AccountAlert.class).isEmpty());

        Screens.logIn();
        // Logged in, the sync reports a change instead of a load, and alert 61 is stored, not yet
        // displayed.
        assertEquals(List.of("cleared", "changed", "saved"), sync());
        AccountAlert alert = SugarRecord.findById(AccountAlert.class, 61L);
        assertFalse(alert.getDisplayed());
        alert.setDisplayed(true);
        alert.save();

        // The fetched copy of alert 61 does not overwrite the displayed flag that was saved
        // locally.
        sync();
        assertTrue(SugarRecord.findById(AccountAlert.class, 61L).getDisplayed());
    }
}

/*
 * Tests CheckDelayedTasksService against DelayedTask rows saved through Sugar. Each test saves
 * tasks due before or after now, creates the service, and runs the main looper until the table and
 * the notification tray match what is expected.
 */
package media.talkative.mobify.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.orm.SugarRecord;
import java.util.Calendar;
import java.util.List;
import media.talkative.mobify.views.More;
import media.talkative.mobify.views.Screens;
import media.talkative.mobify.activities.LoginRegisterActivity;
import media.talkative.mobify.models.DelayedTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reminder sweep: due tasks are dropped, and one notification opens the launcher when any asked for it. */
@RunWith(RobolectricTestRunner.class)
public class DelayedTasksTest {

    /**
     * Saves a task due addHours hours from now, so a negative value gives a task that is already
     * due.
     */
    private static DelayedTask delayed(long taskId, int addHours, boolean notify) {
        DelayedTask task = new DelayedTask();
        task.setTaskId(taskId);
        Calendar when = Calendar.getInstance();
        when.add(Calendar.HOUR_OF_DAY, addHours);
        task.setDateTime(when);
        task.setNotification(notify);
        task.save();
        return task;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void dueRemindersAreDroppedAndOneNotificationOpensTheLauncher() throws Exception {
        // Two tasks are due (2 h and 1 h ago) and only the first asked for a notification; the
        // third is 5 h ahead.
        delayed(1, -2, true);
        delayed(2, -1, false);
        delayed(3, 5, true);
        boolean startedByTheApp = false;
        // Drains the application's queue of started services and looks for the app's own start of
        // CheckDelayedTasksService among them.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            startedByTheApp |= i.getComponent() != null && i.getComponent().getClassName().equals(CheckDelayedTasksService.class.getName());
        }
        assertTrue(startedByTheApp);
        // Creating the service starts the sweep, whose result is seen only later, hence the
        // waitFor below.
        Robolectric.buildService(CheckDelayedTasksService.class).create();
        // Expects both due tasks gone and only task 3 left, with one notification even though one
        // of the two due tasks asked for none.
        Screens.waitFor(() -> SugarRecord.count(DelayedTask.class) == 1 && shadowOf(notifications()).size() == 1);

        List<DelayedTask> left = SugarRecord.listAll(DelayedTask.class);
        assertEquals(3L, (long) left.get(0).getTaskId());
        assertEquals(LoginRegisterActivity.class.getName(),
                shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dueRemindersThatAskedForNoneNotifyNothing() throws Exception {
        delayed(2, -1, false);
        Robolectric.buildService(CheckDelayedTasksService.class).create();
        Screens.waitFor(() -> SugarRecord.count(DelayedTask.class) == 0);
        // The wait ends as soon as the table is empty, so this short pause gives a late
        // notification time to show up before checking that there is none.
        Thread.sleep(100);
        assertEquals(0, shadowOf(notifications()).size());
    }
}

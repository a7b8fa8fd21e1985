/*
 * Runs one cleanup pass over stored DelayedTask records each time the service is created. Every
 * task whose date and time is now or already past is deleted. If any deleted task had its
 * notification flag set, one notification is posted that opens the login/register screen. The
 * service then stops itself.
 */
package media.talkative.mobify.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.orm.SugarRecord;

import java.util.Calendar;
import java.util.List;

import media.talkative.mobify.R;
import media.talkative.mobify.activities.LoginRegisterActivity;
import media.talkative.mobify.models.DelayedTask;
import media.talkative.mobify.utilities.NotificationHelper;

public class CheckDelayedTasksService extends Service implements Runnable {

    @Override
    public void onCreate() {
        super.onCreate();

        // The service is its own Runnable, so the database scan and deletions happen off the main
        // thread. onCreate starts one thread for each creation of the service.
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        Log.i("Talkative", "CheckDelayedTasksService : run()");

        boolean notification = false;

        try {
            List<DelayedTask> delayedTasks = SugarRecord.listAll(DelayedTask.class);

            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTimeInMillis(System.currentTimeMillis());

            if (!delayedTasks.isEmpty()) {
                for (DelayedTask delayedTask : delayedTasks) {
                    // A task due exactly now is also removed, because equality is checked as well
                    // as after. Several due tasks with notifications set still produce only one
                    // notification, since only a boolean is kept.
                    if (calendarNow.after(delayedTask.getDateTime()) || calendarNow.equals(delayedTask.getDateTime())) {
                        if (delayedTask.getNotification()) {
                            notification = true;
                        }
                        delayedTask.delete();
                    }
                }
            }

        } catch (Exception e) {
            // A failure while reading or deleting is only printed. Tasks deleted before it stay
            // deleted, and a notification already flagged is still shown.
            e.printStackTrace();
        }

        if (notification) {
            Intent intent = new Intent(this, LoginRegisterActivity.class);

            NotificationHelper.showNotification(
                    this,
                    intent,
                    getString(R.string.notification_title),
                    getString(R.string.notification_content),
                    1);
        }

        // The service stops on both the success and the failure path.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

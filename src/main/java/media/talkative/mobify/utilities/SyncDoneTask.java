/*
 * Reads the logged-in account off the main thread and then, back on the main thread, fires the
 * task and account update events through EventDispatcher.
 */
package media.talkative.mobify.utilities;

import android.os.AsyncTask;

import app.events.EventDispatcher;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.Login;

/**
 * End of the chain after a task's answer was credited (organizations, then account, then this):
 * reads the synced account back from the database, then tells the screens that the task and the
 * account are updated, so they show the result.
 */
class SyncDoneTask extends AsyncTask<Void, Void, Account> {

    private final SyncDoneCallback callback;

    SyncDoneTask(SyncDoneCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Account doInBackground(Void... params) {
        Login login = MobifyApplication.getInstance().getLogin();
        // With no login the account is null, and the account event is still sent, carrying null.
        return login != null ? login.getAccount() : null;
    }

    @Override
    protected void onPostExecute(Account account) {
        // The task event is sent first and carries the task held by the callback chain that
        // started the sync.
        EventDispatcher.getInstance().notifyTaskUpdated(callback.syncCallback.requestCallback.task);
        EventDispatcher.getInstance().notifyAccountUpdated(account, false);
    }
}

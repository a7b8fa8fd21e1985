package media.talkative.mobify.utilities;

import android.annotation.SuppressLint;

import app.api.sync.AccountManager;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

/**
 * Last step of the sync chain started by TaskRequestCallback.onSuccess: organizations, then
 * account, then this.
 */
@Instrumented
class SyncDoneCallback implements AccountManager.ActionCallback {

    final SyncCallback syncCallback;

    SyncDoneCallback(SyncCallback syncCallback) {
        this.syncCallback = syncCallback;
    }

    @Override
    public void onSuccess() {
        // Not used
    }

    @Override
    public void onError(String errorMessage) {
        // Not used
    }

    /**
     * Only the finish event matters, so the follow-up runs whether the sync succeeded or failed.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onFinished() {
        // Runs the follow-up work in the background once the account sync is done
        AsyncTaskInstrumentation.execute(new SyncDoneTask(this), new Void[0]);
    }

    @Override
    public void onStart() {
        // Not used
    }
}

/*
 * When organization loading finishes, syncs the account for the wrapped request's task and passes
 * itself to a SyncDoneCallback, which runs SyncDoneTask once that sync finishes.
 */
package media.talkative.mobify.utilities;

import app.api.sync.AccountManager;
import app.api.sync.OrganizationController;

class SyncCallback implements OrganizationController.OrganizationsLoadedListener {

    final TaskActionHelper.TaskRequestCallback requestCallback;

    SyncCallback(TaskActionHelper.TaskRequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    @Override
    public void onDone() {
        AccountManager.getInstance().syncAccount(requestCallback.task, new SyncDoneCallback(this));
    }
}

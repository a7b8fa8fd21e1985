/*
 * Callbacks for a task list: session sync, loaded tasks or a failed load, retry, item clicks and
 * refresh state.
 */
package app.task.events;

import java.util.List;

import media.talkative.mobify.models.Task;

public interface TaskListListener {

    void onSessionSynced();
    void onTasksLoaded(List<Task> tasks);
    void onLoadFailed();
    void onRetryClicked();
    void onTaskClicked(Task task);
    void onRefreshingChanged(boolean isRefreshing);

}

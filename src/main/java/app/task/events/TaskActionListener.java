/*
 * Callbacks for task status, selection, sync, deletion and field changes, each carrying the
 * affected task.
 */
package app.task.events;

import media.talkative.mobify.models.Task;

public interface TaskActionListener {

    void onTaskStatusChanged(String type, Task task);
    void onTaskSelected(Task task);
    void onTaskSynced(Task task);
    void onTaskDeleted(Task task);
    void onTaskFieldChanged(String field, Task task);

}

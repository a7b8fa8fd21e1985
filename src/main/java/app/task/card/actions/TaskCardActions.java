/*
 * Operations a task card calls on its host: submitting answers as string maps, showing messages,
 * requesting an image through a b_2 callback, and controlling list and loading state. It also
 * covers per-task actions, opening URLs and registering login result callbacks.
 */
package app.task.card.actions;

import d.j.a.l.b_2;

import java.util.Map;

import media.talkative.mobify.models.Task;
import media.talkative.mobify.utilities.SocialLoginManager;

public interface TaskCardActions {

    void sendAnswer(Task task, Map<String, String> answer);
    void showMessage(String message);
    void loadImage(b_2 callback);

    void clearTasks();
    void showEmpty();
    void showLoading();
    void hideLoading();

    void deleteTask(Task task);
    void editTask(Task task);
    void reportTask(Task task);
    void shareTask(Task task);

    void setTaskChecked(Task task, boolean checked);
    void openUrl(String url);
    void refresh();
    void setResultCallback(Task task, SocialLoginManager.LoginCallback callback);

}

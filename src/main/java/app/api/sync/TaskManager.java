/*
 * Loads, refetches, confirms or cancels, and submits actions on tasks. Results reach the UI
 * through EventDispatcher events, or through a TaskRequestCallback for submissions. loadTasks and
 * retryTask start with notifySessionRefreshed and end every path with notifySessionEnded.
 * submitTask starts with notifyTaskFlagsReset and ends every path with notifyTaskFlagsCleared.
 * When the hasRestrictOrganization resource is true, tasks belonging to any organization other
 * than restrictedOrganizationId are kept from the listeners.
 */
package app.api.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.events.EventDispatcher;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.utilities.TaskActionHelper;

import okhttp3.MultipartBody;

import retrofit2.Call;

/**
 * Lazily created singleton with no state beyond the instance.
 */
public class TaskManager {
    private static TaskManager instance;

    private TaskManager() {

    }

    public static synchronized TaskManager getInstance() {
        if (instance == null)
            instance = new TaskManager();

        return instance;
    }

    /**
     * Refetches a single task, always announcing the session as a refresh. A task that passes the
     * organization check is announced as added. A task filtered out, an error or a missing login
     * is announced only as synced, and every path then ends the session.
     */
    public void retryTask(final long taskId) {

        EventDispatcher.getInstance().notifySessionRefreshed(true);
        final Login login = MobifyApplication.getInstance().getLogin();

        if (login != null) {

            final Call<Task> call = MobifyApplication.getInstance().getCenturionInterface().getTask(login.getToken(), taskId);
            // The start time is taken before execAsync so that logRequest receives it along with
            // the request URL.
            final long initialTimestamp = System.currentTimeMillis();
            new Executor<Task>().execAsync(call, new APICallbackImpl<Task>() {
                @Override
                public void onSuccess(Task obj) {
                    logRequest(call.request().url().toString(), initialTimestamp);
                    if (MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRestrictOrganization)) {
                        // The comparison uses equals on the task's organization, so a null
                        // organization throws NullPointerException here.
                        if (obj.getOrganization().equals((long) MobifyApplication.getInstance().getResources().getInteger(R.integer.restrictedOrganizationId))) {
                            EventDispatcher.getInstance().notifyTaskAdded(obj);
                        } else {
                            EventDispatcher.getInstance().notifySessionSynced();
                        }

                    } else {
                        EventDispatcher.getInstance().notifyTaskAdded(obj);
                    }

                    EventDispatcher.getInstance().notifySessionEnded();
                }

                @Override
                public void onError(String s) {
                    EventDispatcher.getInstance().notifySessionSynced();
                    EventDispatcher.getInstance().notifySessionEnded();
                }
            });
        } else {
            EventDispatcher.getInstance().notifySessionSynced();
            EventDispatcher.getInstance().notifySessionEnded();
        }

    }

    /**
     * Loads all tasks for the current login and passes the refresh flag through to the session
     * event. On error or with no login, listeners get notifyDownloadsFinished instead of a task
     * list.
     */
    public void loadTasks(boolean refresh) {

        EventDispatcher.getInstance().notifySessionRefreshed(refresh);
        final Login login = MobifyApplication.getInstance().getLogin();

        if (login != null) {

            final Call<List<Task>> call = MobifyApplication.getInstance().getCenturionInterface().getTasks(login.getToken());
            final long initialTimestamp = System.currentTimeMillis();
            new Executor<List<Task>>().execAsync(call, new APICallbackImpl<List<Task>>() {
                @Override
                public void onSuccess(List<Task> obj) {
                    logRequest(call.request().url().toString(), initialTimestamp);
                    if (MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRestrictOrganization)) {
                        List<Task> tasks = new ArrayList<>();
                        for (Task task : obj) {
                            // For example, with organizations [3, 7, 7] and a restricted id of 7,
                            // the two tasks from organization 7 are passed on.
                            if (task.getOrganization().equals((long) MobifyApplication.getInstance().getResources().getInteger(R.integer.restrictedOrganizationId))) {
                                tasks.add(task);
                            }
                        }
                        EventDispatcher.getInstance().notifyTasksLoaded(tasks);

                    } else {
                        EventDispatcher.getInstance().notifyTasksLoaded(obj);
                    }
                    EventDispatcher.getInstance().notifySessionEnded();
                }

                @Override
                public void onError(String s) {
                    EventDispatcher.getInstance().notifyDownloadsFinished();
                    EventDispatcher.getInstance().notifySessionEnded();
                }
            });
        } else {
            EventDispatcher.getInstance().notifyDownloadsFinished();
            EventDispatcher.getInstance().notifySessionEnded();
        }

    }

    /**
     * Sends either cancelTask or confirmTask for the task, depending on isCancelled. Success is
     * reported with notifyTaskFlagRemoved, while failure or a missing login is reported with
     * notifyTaskFlagChanged.
     */
    public void submitTask(final Task task, final boolean isCancelled) {
        EventDispatcher.getInstance().notifyTaskFlagsReset();

        Login login = MobifyApplication.getInstance().getLogin();

        if (login != null) {

            Call<Task> call;

            if (isCancelled) {
                call = MobifyApplication.getInstance().getCenturionInterface().cancelTask(login.getToken(), task.getId());
            } else {
                call = MobifyApplication.getInstance().getCenturionInterface().confirmTask(login.getToken(), task.getId());
            }

            new Executor<Task>().execAsync(call, new APICallbackImpl<Task>() {
                @Override
                public void onSuccess(Task obj) {

                    // A null response skips the copy. Otherwise the two thunderclap fields are
                    // written onto the caller's own task object.
                    if (obj != null) {
                        task.setMeCreateThunderclapWololo(obj.isMeCreateThunderclapWololo());
                        task.setThunderclapGoalPercent(obj.getThunderclapGoalPercent());
                    }

                    EventDispatcher.getInstance().notifyTaskFlagRemoved(task, isCancelled);
                    EventDispatcher.getInstance().notifyTaskFlagsCleared();

                }

                @Override
                public void onError(String s) {

                    EventDispatcher.getInstance().notifyTaskFlagChanged(task, isCancelled);
                    EventDispatcher.getInstance().notifyTaskFlagsCleared();

                }
            });
        } else {
            EventDispatcher.getInstance().notifyTaskFlagChanged(task, isCancelled);
            EventDispatcher.getInstance().notifyTaskFlagsCleared();
        }

    }

    /**
     * Submits the file without answers. sendTaskRequest picks the request type.
     */
    public void submitTaskFile(final Task task, final MultipartBody.Part fileData, final TaskActionHelper.TaskRequestCallback callback) {
        sendTaskRequest(task, null, fileData, callback);
    }

    /**
     * Submits the answers without a file. An empty map falls through to the plain request.
     */
    public void submitTaskData(final Task task, final Map<String, String> answers, final TaskActionHelper.TaskRequestCallback callback) {
        sendTaskRequest(task, answers, null, callback);
    }

    /**
     * onStart fires before the check, so a null task or missing login still goes through onStart
     * before onError. Non-empty answers take priority over fileData: if both are given, the data
     * request is sent and the file is ignored. An empty answers map with no file sends the plain
     * createWololo request.
     */
    private void sendTaskRequest(final Task task, final Map<String, String> answers, final MultipartBody.Part fileData, final TaskActionHelper.TaskRequestCallback callback) {
        callback.onStart();

        Login login = MobifyApplication.getInstance().getLogin();

        if (login != null && task != null) {

            Call<Task> call;

            if (answers != null && !answers.isEmpty()) {

                JsonObject extraFields = new JsonObject();

                // Each answer becomes a string property of one flat JSON object.
                for (String key : answers.keySet()) {
                    extraFields.addProperty(key, answers.get(key));
                }

                call = MobifyApplication.getInstance().getCenturionInterface().createWololoWithData(login.getToken(), task.getId(), extraFields);

            } else if (fileData != null) {
                // An empty field map is sent alongside the file part.
                HashMap<String, Object> data = new HashMap<>();
                call = MobifyApplication.getInstance().getCenturionInterface().createWololoWithFile(login.getToken(), task.getId(), data, fileData);
            } else {
                call = MobifyApplication.getInstance().getCenturionInterface().createWololo(login.getToken(), task.getId());
            }

            final long initialTimestamp = System.currentTimeMillis();

            // The URL is read before the call runs, so the success handler can log it without
            // touching the call again.
            final String url = call.request().url().toString();
            new Executor<Task>().execAsync(call, new APICallbackImpl<Task>() {

                @Override
                public void onSuccess(Task obj) {
                    // The task is updated from the response before the caller's onSuccess runs.
                    task.processWololoCreateSuccess(obj);

                    logRequest(url, initialTimestamp);
                    callback.onSuccess();
                }

                @Override
                public void onError(String s) {
                    callback.onError();
                }

                // An invalid channel token clears that channel's logged flag, which saveLogin sets
                // to true. It then ends with finishWithMessage rather than onSuccess or onError.
                // An unlisted channel leaves the preferences unchanged, and a null channel throws
                // from the string switch.
                @Override
                public void onOAuthTokenInvalidError(String s) {

                    // The channel's login is no longer valid
                    SharedPreferences prefs = MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);
                    switch (task.getChannel()) {
                        case "facebook":
                            prefs.edit().putBoolean("fb_logged", false).apply();
                            break;

                        case "twitter":
                            prefs.edit().putBoolean("twitter_logged", false).apply();
                            break;

                        case "instagram":
                            prefs.edit().putBoolean("insta_logged", false).apply();
                            break;

                        case "linkedin":
                            prefs.edit().putBoolean("li_logged", false).apply();
                            break;
                    }

                    // The message passed on is the answers' "message" entry, or null for file and
                    // plain submissions.
                    callback.finishWithMessage(answers != null ? answers.get("message") : null);
                }
            });

        } else {
            // The request is never sent when there is no login or no task.
            callback.onError();
        }
    }

    private void logRequest(String url, long initialTimestamp) {
        // Request timing is not reported
    }

}

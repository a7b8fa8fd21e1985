/*
 * Downloads a task's image in the background for callers that do their own sharing. It reuses
 * ImageDownloadTask.download, stores the resulting file uri on the task and hands it to the
 * listener on the main thread.
 */
package media.talkative.mobify.utilities;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Task;

/**
 * Downloads the task's image for a share that the listener makes itself: onComplete when the
 * download starts, then onResult with the local file's address (null when it failed).
 */
class ImageDownloadListenerTask extends AsyncTask<String, Void, String> {

    final TaskActionHelper helper;
    final TaskActionHelper.MediaTaskListener listener;
    final Task task;

    ImageDownloadListenerTask(TaskActionHelper helper, TaskActionHelper.MediaTaskListener listener, Task task) {
        this.helper = helper;
        this.listener = listener;
        this.task = task;
    }

    @Override
    protected void onPreExecute() {
        listener.onComplete();
    }

    @Override
    protected String doInBackground(String... params) {
        // Uses the same file name as ImageDownloadTask, so both write to one cached copy per task.
        File file = ImageDownloadTask.download(MobifyApplication.getInstance(), task.getWololoTargetImage(), "task_" + task.getId() + ".jpg");
        return file != null ? Uri.fromFile(file).toString() : null;
    }

    @Override
    protected void onPostExecute(String localPath) {
        // The local path is set even when it is null after a failure, replacing any earlier value.
        task.setLocalWololoTargetImage(localPath);
        listener.onResult(task, localPath);
    }
}

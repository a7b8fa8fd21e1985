/*
 * Reuses ImageDownloadTask's spinner, error and share steps, and changes only which url is fetched
 * and how the file is recorded.
 */
package media.talkative.mobify.utilities;

import android.net.Uri;

import java.io.File;

import media.talkative.mobify.base.BaseActivity;
import media.talkative.mobify.models.Task;

/**
 * Downloads the task's movie, then shares it on the task's channel app with the request code.
 */
class MovieDownloadTask extends ImageDownloadTask {

    MovieDownloadTask(TaskActionHelper helper, BaseActivity activity, Task task, int requestCode) {
        super(helper, activity, task, requestCode);
    }

    @Override
    protected File doInBackground(String... params) {
        return download(activity, task.getWololoTargetMovie(), "task_" + task.getId() + ".mp4");
    }

    @Override
    String keep(File file) {
        task.setLocalWololoTargetMovie(Uri.fromFile(file).toString());
        // This type is set on the share intent, so the channel's app receives the file as a video.
        return "video/*";
    }
}

/*
 * Same listener flow as for images, except that the file fetched and recorded is the task's movie.
 */
package media.talkative.mobify.utilities;

import android.net.Uri;

import java.io.File;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Task;

/**
 * Downloads the task's movie for a share that the listener makes itself.
 */
class MovieDownloadListenerTask extends ImageDownloadListenerTask {

    MovieDownloadListenerTask(TaskActionHelper helper, TaskActionHelper.MediaTaskListener listener, Task task) {
        super(helper, listener, task);
    }

    @Override
    protected String doInBackground(String... params) {
        // Saved as task_<id>.mp4 next to the image's .jpg in the cache folder, so the two
        // downloads never overwrite each other.
        File file = ImageDownloadTask.download(MobifyApplication.getInstance(), task.getWololoTargetMovie(), "task_" + task.getId() + ".mp4");
        return file != null ? Uri.fromFile(file).toString() : null;
    }

    @Override
    protected void onPostExecute(String localPath) {
        // Records the movie field instead of the image field. The listener still receives the
        // path, or null on failure.
        task.setLocalWololoTargetMovie(localPath);
        listener.onResult(task, localPath);
    }
}

/*
 * Runs the share flow for a task's image. It shows the spinner, downloads on a background thread,
 * hides the spinner, records the local file, and sends the file to the channel's app through
 * startActivityForResult. keep is the step a subclass overrides to record a different field and
 * MIME type, which is how MovieDownloadTask reuses the whole flow. download and share are static,
 * so the listener tasks reuse them without an instance.
 */
package media.talkative.mobify.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseActivity;
import media.talkative.mobify.models.Task;

/**
 * Downloads the task's image, then shares it on the task's channel app with the request code,
 * whose result TaskActionHelper.handleActivityResult completes.
 */
class ImageDownloadTask extends AsyncTask<String, Void, File> {

    final TaskActionHelper helper;
    final BaseActivity activity;
    final Task task;
    final int requestCode;

    ImageDownloadTask(TaskActionHelper helper, BaseActivity activity, Task task, int requestCode) {
        this.helper = helper;
        this.activity = activity;
        this.task = task;
        this.requestCode = requestCode;
    }

    /** Saves the file at url in the app's cache folder; null when it can't be fetched. */
    static File download(Context context, String url, String name) {
        // getExternalCacheDir is null when external storage is unavailable, and the internal cache
        // is used in that case.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File file = new File(dir, name);
        // try-with-resources closes both streams on success and on failure. A null or malformed
        // url throws inside the block and yields null.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return file;
        } catch (Exception e) {
            // Every exception, from the network or the disk, becomes null. The callers here then
            // either show an error or pass the null on.
            return null;
        }
    }

    /** Shares the downloaded file on the channel's app, or says that the app is not installed. */
    static void share(TaskActionHelper helper, BaseActivity activity, Task task, File file, String type, int requestCode) {
        // The authority has to match the FileProvider the app declares, and the file has to lie in
        // a path that provider exposes; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(type)
                .setPackage(ShareUtils.getAppPackage(task.getChannel()))
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TEXT, task.getWololoTargetMessage())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // resolveActivity returns null when no installed app accepts the intent, and that is the
        // case where the not-installed message is shown.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.showError(activity.getString(helper.getNotInstalledMessageId(task.getChannel())));
        }
    }

    @Override
    protected void onPreExecute() {
        activity.showLoadingSpinner();
    }

    @Override
    protected File doInBackground(String... params) {
        return download(activity, task.getWololoTargetImage(), "task_" + task.getId() + ".jpg");
    }

    @Override
    protected void onPostExecute(File file) {
        activity.hideLoadingSpinner();
        if (file == null) {
            activity.showError(activity.getString(R.string.generic_error));
            return;
        }
        // keep runs before share's body, so the task already holds its local path when the share
        // starts.
        share(helper, activity, task, file, keep(file), requestCode);
    }

    /** Records the downloaded file on the task and returns the type it is shared as. */
    String keep(File file) {
        task.setLocalWololoTargetImage(Uri.fromFile(file).toString());
        // Uses a broad image type, since the download keeps whatever format the url serves under
        // the .jpg name.
        return "image/*";
    }
}

/*
 * Wraps the stored URI string in an ACTION_VIEW intent on AsyncTask's worker thread and returns
 * what DeepLinkHandler.INSTANCE.handleIntent reports; the class does nothing with that result
 * afterwards.
 */
package app.api.sync;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Opens a deep link, given as its URI, through DeepLinkHandler off the main thread.
 */
public class BackgroundTask extends AsyncTask<Void, Void, Boolean>
{
    private final String deepLinkUri;

    public BackgroundTask(String deepLinkUri)
    {
        this.deepLinkUri = deepLinkUri;
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        return DeepLinkHandler.INSTANCE.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUri)));
    }
}

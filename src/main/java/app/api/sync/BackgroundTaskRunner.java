/*
 * Lazily created singleton that hands a deep link URI to a new BackgroundTask and starts it off
 * the calling thread through the instrumentation helper's execute.
 */
package app.api.sync;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class BackgroundTaskRunner
{
    private static BackgroundTaskRunner instance;

    private BackgroundTaskRunner()
    {

    }

    public static synchronized BackgroundTaskRunner getInstance()
    {
        if(instance == null)
            instance = new BackgroundTaskRunner();

        return instance;
    }

    public void runInBackground(String deepLinkUri)
    {
        // A fresh task is built on each call because an AsyncTask instance can be executed only
        // once; it receives no run arguments, only the URI given to its constructor.
        AsyncTaskInstrumentation.execute(new BackgroundTask(deepLinkUri), new Void[0]);
    }
}

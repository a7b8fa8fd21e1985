/*
 * Builds intents that launch this app or view a URL. Each adds FLAG_ACTIVITY_NEW_TASK when the
 * context is not an Activity, since starting an activity from any other kind of context needs a
 * new task.
 */
package com.nornera.android.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentUtils
{

    public static Intent createLaunchIntent(Context context)
    {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        if (!(context instanceof Activity)) launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return launchIntent;
    }

    public static Intent createViewIntent(Context context, String url)
    {
        Intent notifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        if (!(context instanceof Activity)) notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return notifyIntent;
    }

}

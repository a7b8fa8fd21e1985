/*
 * Exposes the SDK log tag and reads whether the InLoco options for a context mark a development
 * environment.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.location.InLocoOptions;

public class EnvironmentUtils
{
    public static final String SDK_TAG = LogTags.TAG_NAME;

    public static boolean isDevelopmentEnvironment(Context context)
    {
        return InLocoOptions.getInstance(context).isDevelopmentEnvironment();
    }
}

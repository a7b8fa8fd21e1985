/*
 * Keeps one process-wide AppIdSetting stored under a fixed preferences name. getStorage creates it
 * lazily with a double-checked lock, initStorage re-creates it and writes the app id, and
 * setStorage swaps in another instance.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.data.AppIdSetting;

public class SdkStorageHolder
{

    private static final String STORAGE_NAME = "com.nornera.android.location.SdkStorage";

    private static AppIdSetting sharedStorage;

    public static AppIdSetting getStorage(Context context)
    {
        if (sharedStorage == null)
        {
            synchronized (SdkStorageHolder.class)
            {
                if (sharedStorage == null)
                    sharedStorage = AppIdSetting.AppIdSettingFactory.create(context, STORAGE_NAME);
            }
        }
        return sharedStorage;
    }

    public static String getLocationAppId(Context context)
    {
        String locationAppId = getStorage(context).getAppId();
        // A missing app id is returned as an empty string rather than null.
        return locationAppId == null ? "" : locationAppId;
    }

    public static void setStorage(AppIdSetting storage)
    {
        synchronized (SdkStorageHolder.class)
        {
            sharedStorage = storage;
        }
    }

    /**
     * Always creates a new instance, replacing any earlier one, before storing the given app id.
     */
    public static void initStorage(Context context, String appId)
    {
        synchronized (SdkStorageHolder.class)
        {
            sharedStorage = AppIdSetting.AppIdSettingFactory.create(context, STORAGE_NAME);
            sharedStorage.setAppId(context, appId);
        }
    }
}

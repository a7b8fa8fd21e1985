/*
 * Static helpers that read device details: build constants captured when the class loads, carrier
 * and network names from TelephonyManager, Wi-Fi state, the default locale, and a per-install id
 * kept in preferences. The telephony helpers return null, or an empty list, when the service is
 * missing, so callers must handle absent values. The id is created once and then read back on
 * every later call.
 */
package com.nornera.android.core.profile;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nornera.android.core.data.ConnectivityChecker;
import com.nornera.android.core.data.PreferencesManager;
import com.nornera.android.core.util.IntentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The device's build, network and carrier details, and the SDK's id for its user.
 */
public final class DeviceInfo
{
    /**
     * Read from Build once, when the class loads, and held as constants from then on.
     */
    public static final Integer OS_VERSION = Build.VERSION.SDK_INT;
    public static final String MANUFACTURER = Build.MANUFACTURER;
    public static final String MODEL = Build.MODEL;
    public static final String DEVICE_TYPE = Build.DEVICE;

    private static final String STORE_NAME = "com.nornera.android.core.profile.DeviceInfo";
    private static final String KEY_USER_ID = "sdk_user_id";

    private DeviceInfo()
    {
    }

    private static TelephonyManager telephony(Context context)
    {
        // getSystemService can return null, and every caller here checks for it.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getNetworkName(Context context)
    {
        TelephonyManager manager = telephony(context);
        // Null when there is no telephony service, otherwise whatever name the manager reports.
        return manager != null ? manager.getNetworkOperatorName() : null;
    }

    public static String getCarrier(Context context)
    {
        TelephonyManager manager = telephony(context);
        return manager != null ? manager.getSimOperatorName() : null;
    }

    public static Boolean isWifiConnected(Context context)
    {
        return ConnectivityChecker.isOnWifi(context);
    }

    /**
     * Ignores the context and reports the default locale of the JVM, for example "en_US".
     */
    public static String getLocale(Context context)
    {
        return Locale.getDefault().toString();
    }

    /**
     * Wraps at most one value. The list is empty when the manager is missing or the value is null
     * or empty, so an empty list means the value is unknown.
     */
    private static List<String> listOf(TelephonyManager manager, String value)
    {
        List<String> values = new ArrayList<>();
        if (manager != null && value != null && !value.isEmpty())
        {
            values.add(value);
        }
        return values;
    }

    public static List<String> getSimCountries(TelephonyManager manager)
    {
        // The SIM's country ISO code, as a list of zero or one element.
        return listOf(manager, manager != null ? manager.getSimCountryIso() : null);
    }

    public static List<String> getNetworkCountries(TelephonyManager manager)
    {
        return listOf(manager, manager != null ? manager.getNetworkCountryIso() : null);
    }

    public static List<String> getNetworkOperators(TelephonyManager manager)
    {
        // getNetworkOperator gives the MCC+MNC digits. It is empty before the device registers on
        // a network, which yields an empty list.
        return listOf(manager, manager != null ? manager.getNetworkOperator() : null);
    }

    public static List<String> getSimOperators(TelephonyManager manager)
    {
        return listOf(manager, manager != null ? manager.getSimOperator() : null);
    }

    /**
     * A random id made on first use and kept in preferences.
     */
    public static synchronized String getSdkUserId(Context context)
    {
        PreferencesManager.PreferenceStore store = PreferencesManager.getInstance(context).getStore(STORE_NAME);
        String id = store.getString(KEY_USER_ID, null);
        // The method is synchronized, so two first calls cannot each make and store a different
        // id. Only the first call ever makes one; later calls read the stored id back.
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            store.putString(KEY_USER_ID, id);
            store.commit();
        }
        return id;
    }

    /**
     * Whether an installed activity can view the uri.
     */
    public static boolean canHandleUri(Context context, String uri)
    {
        // resolveActivity returns null when no activity matches the view intent, which gives
        // false.
        return IntentUtils.createViewIntent(context, uri).resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * The SDK has no source of user segments on the device, so none are known.
     */
    public static Set<String> readSegments(Context context)
    {
        // Returns null rather than an empty set, so callers must check for null.
        return null;
    }
}

/*
 * Collects location-related device facts into a request-parameter object and writes them out
 * either as JSON or as a map of serializable values. A factory fills the inherited fields, then
 * calls the static loaders for permissions, Play services info, Wi-Fi state, provider state and
 * the user profile. toJson and toMap write the same sections in the same order but omit different
 * things. The map skips unknown Wi-Fi state, empty connection values and an empty advertising id,
 * and keeps only selected profile fields. The loaders must run before either writer.
 */
package com.nornera.android.location.private_;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.profile.RequestParams;
import com.nornera.android.core.profile.UserProfile;
import com.nornera.android.core.util.PlayServices;
import com.nornera.android.core.util.ValidationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationDeviceInfo extends RequestParams
{
    private static final String TAG = LogTags.buildTagForClass(LocationDeviceInfo.class);
    /**
     * Permissions requested in the app's package info. Stays null until loadPermissions runs.
     */
    private List<String> permissions;
    /**
     * Subset of the requested permissions that ValidationUtils reported as held at collection
     * time.
     */
    private List<String> runtimePermissions;
    private GooglePlayInfo googlePlayInfo;
    private WifiStatus wifiStatus;
    private ProviderState providerState;
    /**
     * Both writers check this for null and add no profile data when it is absent.
     */
    private UserProfile userData;

    /**
     * Reads Wi-Fi data through the accessor's registered controller rather than a context, so
     * without registered components the accessor's fallback answers. Background-scan availability
     * is read regardless of permission, and only the on/off state depends on the Wi-Fi permission
     * check.
     */
    static void loadWifiStatus(LocationDeviceInfo deviceInfo)
    {
        ConnectionInfoProvider connectionInfoProvider = LocationSdkAccessor.getWifiController();
        boolean isBackgroundScanEnabled = connectionInfoProvider.isScanAlwaysAvailable();
        // -1 when the Wi-Fi state can't be read, otherwise 1 (on) or 0 (off)
        int wifiState = -1;
        if (connectionInfoProvider.hasWifiPermission())
        {
            wifiState = connectionInfoProvider.isWifiEnabled() ? 1 : 0;
        }
        deviceInfo.wifiStatus = new WifiStatus(wifiState, isBackgroundScanEnabled);
    }

    /**
     * Appends rather than replaces. A list already present keeps its entries, so a second call
     * duplicates every permission. A missing package or a runtime error is swallowed, leaving the
     * list as it was before the lookup.
     */
    static void loadPermissions(Context context, LocationDeviceInfo deviceInfo)
    {
        if (deviceInfo.permissions == null)
        {
            deviceInfo.permissions = new ArrayList<>();
        }

        try
        {
            // GET_PERMISSIONS is what makes requestedPermissions filled in. The array is null when
            // the manifest declares none, hence the check below.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null)
            {
                Collections.addAll(deviceInfo.permissions, packageInfo.requestedPermissions);
            }
        }
        catch (PackageManager.NameNotFoundException | RuntimeException e)
        {
            // Ignore
        }
    }

    /**
     * Must run after loadPermissions because it filters that list. With no list it leaves an empty
     * one, and it always replaces an earlier result. Example: requested [ACCESS_FINE_LOCATION,
     * INTERNET] with only INTERNET held gives [INTERNET].
     */
    static void loadRuntimePermissions(Context context, LocationDeviceInfo deviceInfo)
    {
        deviceInfo.runtimePermissions = new ArrayList<>();
        if (deviceInfo.permissions != null)
            for (String permission : deviceInfo.permissions)
            {
                if (ValidationUtils.hasPermission(context, permission))
                {
                    deviceInfo.runtimePermissions.add(permission);
                }
            }
    }

    /**
     * Takes one snapshot of four Play services probes and stores the results as returned,
     * including the version code.
     */
    static void loadGooglePlayInfo(Context context, LocationDeviceInfo deviceInfo)
    {
        boolean hasGooglePlayServices = PlayServices.isAvailable(context);
        boolean hasGooglePlayAdsIdLibrary = PlayServices.isAdvertisingIdAvailable(context);
        boolean hasGooglePlayLocationServicesLibrary = PlayServices.isGeofenceAvailable(context);
        int playServicesVersion = PlayServices.getVersionCode(context);

        deviceInfo.googlePlayInfo = new GooglePlayInfo(playServicesVersion, hasGooglePlayAdsIdLibrary, hasGooglePlayLocationServicesLibrary, hasGooglePlayServices);
    }

    static void loadUserData(Context context, LocationDeviceInfo deviceInfo)
    {
        deviceInfo.userData = UserProfile.load(context);
    }

    /**
     * A provider counts as enabled only if the app holds a permission able to use it: GPS needs
     * fine location, and the network provider accepts fine or coarse. Example: coarse only, with
     * both providers switched on, gives gps false and network true. Permission checks go through
     * AppContext.get(), while the location manager comes from the given context.
     */
    static void loadProviderState(Context context, LocationDeviceInfo deviceInfo)
    {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean hasFineLocationPermission = ValidationUtils.hasPermission(AppContext.get(), Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasCoarseLocationPermission = ValidationUtils.hasPermission(AppContext.get(), Manifest.permission.ACCESS_COARSE_LOCATION);

        // The && short-circuits, so isProviderEnabled is not called at all when the permission is
        // missing.
        boolean isGpsProviderEnabled = hasFineLocationPermission && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkProviderEnabled = (hasFineLocationPermission || hasCoarseLocationPermission) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        deviceInfo.providerState = new ProviderState(isGpsProviderEnabled, isNetworkProviderEnabled);
    }

    /**
     * Writes every section into the given object and overwrites keys already present with the same
     * name. A JSONException from any section is rethrown as JsonMappingException, and the sections
     * after the failing one are not written.
     */
    public void toJson(JSONObject resposeJson) throws JsonMappingException
    {
        try
        {
            putTimezone(resposeJson);
            putTimestamp(resposeJson);
            putHour(resposeJson);
            putAppPackageName(resposeJson);
            putSdkInfo(resposeJson);
            putOsInfo(resposeJson);
            putDeviceInfo(resposeJson);
            putAdInfo(resposeJson);
            putCountryAndOperatorLists(resposeJson);
            putConnectionInfo(resposeJson);
            putPermissions(resposeJson);
            putRuntimePermissions(resposeJson);
            putGooglePlayInfo(resposeJson);
            putWifiInfo(resposeJson);
            putProviderInfo(resposeJson);
            putUserProfile(resposeJson);
        }
        catch (JSONException e)
        {
            throw new JsonMappingException(e.getMessage(), e);
        }
    }

    /**
     * Map counterpart of toJson, with the same section order and no checked exception. Like
     * toJson, it dereferences wifiStatus, providerState and googlePlayInfo directly, so their
     * loaders must have run or a NullPointerException follows.
     */
    public void toMap(Map<String, Serializable> response)
    {
        putTimezoneMap(response);
        putTimestampMap(response);
        putHourMap(response);
        putAppPackageNameMap(response);
        putSdkInfoMap(response);
        putOsInfoMap(response);
        putDeviceInfoMap(response);
        putAdInfoMap(response);
        putCountryAndOperatorListsMap(response);
        putConnectionInfoMap(response);
        putPermissionsMap(response);
        putRuntimePermissionsMap(response);
        putGooglePlayInfoMap(response);
        putWifiInfoMap(response);
        putProviderInfoMap(response);
        putUserInfo(response);
    }

    private void putTimezone(JSONObject jsonObject) throws JSONException
    {
        // With org.json, putting a null value removes the key, so a null timeZone leaves "tz" out
        // rather than storing null.
        jsonObject.put("tz", timeZone);
    }

    private void putTimezoneMap(Map<String, Serializable> map)
    {
        map.put("tz", timeZone);
    }

    private void putTimestamp(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("ts", timestamp);
    }

    private void putTimestampMap(Map<String, Serializable> map)
    {
        map.put("ts", timestamp);
    }

    private void putHour(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("hour", sessionId);
    }

    private void putHourMap(Map<String, Serializable> map)
    {
        map.put("hour", sessionId);
    }

    public void putAppPackageName(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("app_package_name", packageName);
    }

    public void putAppPackageNameMap(Map<String, Serializable> map)
    {
        map.put("app_package_name", packageName);
    }

    public void putSdkInfo(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("sdk_version", sdkVersion);
        jsonObject.put("sdk_code", sdkVersionCode);
        jsonObject.put("sdk_code_version", sdkVersionCode);
    }

    public void putSdkInfoMap(Map<String, Serializable> map)
    {
        map.put("sdk_version", sdkVersion);
        map.put("sdk_code", sdkVersionCode);
        map.put("sdk_code_version", sdkVersionCode);
    }

    public void putOsInfo(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("os", platform);
        jsonObject.put("os_version", osVersion);
    }

    /**
     * Stores the OS version as a string, while the JSON writer puts the field as is.
     */
    public void putOsInfoMap(Map<String, Serializable> map)
    {
        map.put("os", platform);
        map.put("os_version", String.valueOf(osVersion));
    }

    public void putDeviceInfo(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("model", manufacturer);
        jsonObject.put("manufacturer", model);
        jsonObject.put("device", deviceType);
        jsonObject.put("density_ratio", screenDensity);
    }

    private void putDeviceInfoMap(Map<String, Serializable> map)
    {
        map.put("model", manufacturer);
        map.put("manufacturer", model);
        map.put("device", deviceType);
        map.put("density_ratio", screenDensity);
    }

    /**
     * putOpt skips only null, so an empty advertising id is still written as google_aid here,
     * whereas the map writer leaves it out.
     */
    public void putAdInfo(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("mad_id", advertisingId);
        jsonObject.putOpt("google_aid", advertisingId);
        jsonObject.putOpt("ad_tracking_enabled", adTrackingEnabled);
        jsonObject.put("ilm_id", locale);
    }

    public void putAdInfoMap(Map<String, Serializable> map)
    {
        map.put("mad_id", advertisingId);
        if (!ValidationUtils.isEmpty(advertisingId))
        {
            map.put("google_aid", advertisingId);
        }
        map.put("ad_tracking_enabled", adTrackingEnabled);
        map.put("ilm_id", locale);
    }

    /**
     * Each list is written only when ValidationUtils.isEmpty says it has content, so an empty list
     * leaves its key absent rather than writing [].
     */
    private void putCountryAndOperatorLists(JSONObject response) throws JSONException
    {
        if (!ValidationUtils.isEmpty(simCountries))
            response.put("sim_country_iso_list", new JSONArray(simCountries));
        if (!ValidationUtils.isEmpty(networkCountries))
            response.put("net_country_iso_list", new JSONArray(networkCountries));
        if (!ValidationUtils.isEmpty(networkOperators))
            response.put("sim_operator_list", new JSONArray(networkOperators));
        if (!ValidationUtils.isEmpty(simOperators))
            response.put("net_operator_list", new JSONArray(simOperators));
    }

    /**
     * Each list is copied into an ArrayList, which is Serializable, so the map holds a snapshot
     * regardless of the field's own list type.
     */
    private void putCountryAndOperatorListsMap(Map<String, Serializable> map)
    {
        if (!ValidationUtils.isEmpty(simCountries))
            map.put("sim_country_iso_list", new ArrayList<>(simCountries));
        if (!ValidationUtils.isEmpty(networkCountries))
            map.put("net_country_iso_list", new ArrayList<>(networkCountries));
        if (!ValidationUtils.isEmpty(networkOperators))
            map.put("sim_operator_list", new ArrayList<>(networkOperators));
        if (!ValidationUtils.isEmpty(simOperators))
            map.put("net_operator_list", new ArrayList<>(simOperators));
    }

    /**
     * putOpt leaves a key out only when its value is null. The map writer also leaves out empty
     * strings.
     */
    private void putConnectionInfo(JSONObject response) throws JSONException
    {
        response.putOpt("con", networkType);
        response.putOpt("mob_con_type", networkSubtype);
    }

    private void putConnectionInfoMap(Map<String, Serializable> map)
    {
        if (!ValidationUtils.isEmpty(networkType))
            map.put("con", networkType);
        if (!ValidationUtils.isEmpty(networkSubtype))
            map.put("mob_con_type", networkSubtype);
    }

    /**
     * Both permission sections are omitted entirely when their list is null or empty.
     */
    private void putPermissions(JSONObject response) throws JSONException
    {
        if (!ValidationUtils.isEmpty(permissions))
        {
            response.put("permissions", new JSONArray(permissions));
        }
    }

    private void putPermissionsMap(Map<String, Serializable> map)
    {
        if (!ValidationUtils.isEmpty(permissions))
        {
            map.put("permissions", new ArrayList<>(permissions));
        }
    }

    private void putRuntimePermissions(JSONObject response) throws JSONException
    {
        if (!ValidationUtils.isEmpty(runtimePermissions))
        {
            response.put("runtime_permissions", new JSONArray(runtimePermissions));
        }
    }

    private void putRuntimePermissionsMap(Map<String, Serializable> map)
    {
        if (!ValidationUtils.isEmpty(runtimePermissions))
        {
            map.put("runtime_permissions", new ArrayList<>(runtimePermissions));
        }
    }

    /**
     * wifi_enabled is false both when Wi-Fi is off and when its state is unknown, because isWifiOn
     * checks for 1 only. Example: state -1 gives wifi_enabled false here, while the map writer
     * drops both keys.
     */
    private void putWifiInfo(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("wifi_enabled", wifiStatus.isWifiOn());
        jsonObject.put("wifi_background_scan_enabled", wifiStatus.isBackgroundScanEnabled());
    }

    private void putWifiInfoMap(Map<String, Serializable> map)
    {
        if (wifiStatus.isWifiStateKnown())
        {
            map.put("wifi_enabled", wifiStatus.isWifiOn());
            map.put("wifi_background_scan_enabled", wifiStatus.isBackgroundScanEnabled());
        }
    }

    /**
     * Both flags are false when the matching permission is missing, so false does not tell "off"
     * apart from "not permitted".
     */
    private void putProviderInfo(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("gps_provider_enabled", providerState.isGpsEnabled());
        jsonObject.put("network_provider_enabled", providerState.isNetworkEnabled());

    }

    private void putProviderInfoMap(Map<String, Serializable> map)
    {
        map.put("gps_provider_enabled", providerState.isGpsEnabled());
        map.put("network_provider_enabled", providerState.isNetworkEnabled());
    }

    /**
     * Reads the package-private fields of GooglePlayInfo directly. googlePlayInfo must already
     * have been set by loadGooglePlayInfo.
     */
    private void putGooglePlayInfo(JSONObject jsonObject) throws JSONException
    {
        jsonObject.put("has_google_play_services", googlePlayInfo.hasGooglePlayServices);
        jsonObject.put("has_google_play_ads", googlePlayInfo.hasGooglePlayAds);
        jsonObject.put("has_google_play_location", googlePlayInfo.hasGooglePlayLocation);
        jsonObject.put("google_play_services_version", googlePlayInfo.playServicesVersion);
    }

    private void putGooglePlayInfoMap(Map<String, Serializable> map)
    {
        map.put("has_google_play_services", googlePlayInfo.hasGooglePlayServices);
        map.put("has_google_play_ads", googlePlayInfo.hasGooglePlayAds);
        map.put("has_google_play_location", googlePlayInfo.hasGooglePlayLocation);
        map.put("google_play_services_version", googlePlayInfo.playServicesVersion);
    }

    /**
     * Merges the profile's JSON into the top level key by key instead of nesting it. Because this
     * runs last, a profile key with the same name as an earlier section overwrites that value.
     */
    private void putUserProfile(JSONObject response) throws JsonMappingException, JSONException
    {
        if (userData != null)
        {
            JSONObject userProfileJson = userData.parseToJSON();
            Iterator<String> keys = userProfileJson.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                response.put(key, userProfileJson.get(key));
            }
        }
    }

    /**
     * Writes only selected profile fields: birthdate in its formatted form, gender unless null or
     * UNDEFINED, and each age only when positive. An age of 0 is therefore treated as unset and
     * omitted.
     */
    private void putUserInfo(Map<String, Serializable> map)
    {
        if (userData != null)
        {
            if (userData.getBirthdate() != null)
            {
                map.put("birthdate", userData.formatBirthdate());
            }

            UserProfile.Gender gender = userData.getGender();
            if (gender != null && gender != UserProfile.Gender.UNDEFINED)
            {
                map.put("gender", gender.getValue());
            }

            if (userData.getMinAge() > 0)
                map.put("min_age", userData.getMinAge());
            if (userData.getMaxAge() > 0)
                map.put("max_age", userData.getMaxAge());
        }
    }

    /**
     * Any state other than -1 counts as known, and only 1 counts as on, so 0 means known and off.
     */
    public static class WifiStatus
    {
        private int state;
        private boolean backgroundScanEnabled;

        WifiStatus(int state, boolean backgroundScanEnabled)
        {
            this.state = state;
            this.backgroundScanEnabled = backgroundScanEnabled;
        }

        public boolean isWifiStateKnown()
        {
            return state != -1;
        }

        public boolean isWifiOn()
        {
            return state == 1;
        }

        public boolean isBackgroundScanEnabled()
        {
            return backgroundScanEnabled;
        }
    }

    /**
     * Holds the two provider flags computed in loadProviderState. They are set only in the
     * constructor.
     */
    public static class ProviderState
    {
        private boolean gpsEnabled;
        private boolean networkEnabled;

        ProviderState(boolean gpsEnabled, boolean networkEnabled)
        {
            this.gpsEnabled = gpsEnabled;
            this.networkEnabled = networkEnabled;
        }

        public boolean isGpsEnabled()
        {
            return gpsEnabled;
        }

        public boolean isNetworkEnabled()
        {
            return networkEnabled;
        }
    }

    /**
     * Fields are package-private so the writers above can read them without getters. They are set
     * once in the constructor.
     */
    public static class GooglePlayInfo
    {
        int playServicesVersion;
        boolean hasGooglePlayAds;
        boolean hasGooglePlayLocation;
        boolean hasGooglePlayServices;

        GooglePlayInfo(int playServicesVersion, boolean hasGooglePlayAds, boolean hasGooglePlayLocation, boolean hasGooglePlayServices)
        {
            this.playServicesVersion = playServicesVersion;
            this.hasGooglePlayAds = hasGooglePlayAds;
            this.hasGooglePlayLocation = hasGooglePlayLocation;
            this.hasGooglePlayServices = hasGooglePlayServices;
        }
    }
}

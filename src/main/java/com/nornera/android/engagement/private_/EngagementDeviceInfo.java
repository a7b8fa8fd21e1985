/*
 * Writes the inherited RequestParams device fields into a JSONObject or a Serializable map under
 * fixed key names. populateJson calls the JSON writers in a set order and turns any JSONException
 * into a JsonMappingException. The map writers serve callers that build Serializable maps.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.core.profile.RequestParams;
import com.nornera.android.core.util.ValidationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngagementDeviceInfo extends RequestParams
{
  public void populateJson(final JSONObject json) throws JsonMappingException
  {
    try
    {
      putTimeZone(json);
      putTimestamp(json);
      putHour(json);
      putAppPackageName(json);
      putSdkVersions(json);
      putOsInfo(json);
      putDeviceModelInfo(json);
      putAdIds(json);
      putOperatorListsJson(json);
      putConnectionInfoJson(json);
    }
    catch (JSONException e)
    {
      // The JSONException is kept as the cause, along with its message.
      throw new JsonMappingException(e.getMessage(), e);
    }
  }

  public void putModelInfo(final Map<String, Serializable> params)
  {
    params.put("model", manufacturer);
    params.put("manufacturer", model);
    params.put("density_ratio", screenDensity);
  }

  public void putDeviceName(final Map<String, Serializable> params)
  {
    params.put("device", deviceType);
  }

  /**
   * Each list is added only when non-empty and is copied into an ArrayList, which is Serializable,
   * so the map does not share the inherited collections.
   */
  public void putOperatorLists(final Map<String, Serializable> params)
  {
    if (!ValidationUtils.isEmpty(simCountries))
    {
      params.put("sim_country_iso_list", new ArrayList<>(simCountries));
    }
    if (!ValidationUtils.isEmpty(networkCountries))
    {
      params.put("net_country_iso_list", new ArrayList<>(networkCountries));
    }
    if (!ValidationUtils.isEmpty(networkOperators))
    {
      params.put("sim_operator_list", new ArrayList<>(networkOperators));
    }
    if (!ValidationUtils.isEmpty(simOperators))
    {
      params.put("net_operator_list", new ArrayList<>(simOperators));
    }
  }

  /**
   * Values that ValidationUtils.isEmpty reports as empty are omitted here, while
   * putConnectionInfoJson, through putOpt, omits only null values.
   */
  public void putConnectionInfo(final Map<String, Serializable> params)
  {
    if (!ValidationUtils.isEmpty(networkType))
    {
      params.put("con", networkType);
    }
    if (!ValidationUtils.isEmpty(networkSubtype))
    {
      params.put("mob_con_type", networkSubtype);
    }
  }

  public void putAppPackageName(JSONObject json) throws JSONException
  {
    json.put("app_package_name", packageName);
  }

  public void putOsInfo(final JSONObject json) throws JSONException
  {
    json.put("os", platform);
    json.put("os_version", osVersion);
  }

  public void putDeviceModelInfo(final JSONObject json) throws JSONException
  {
    json.put("model", manufacturer);
    json.put("manufacturer", model);
    json.put("device", deviceType);
    json.put("density_ratio", screenDensity);
  }

  /**
   * JSONObject.put with a null value removes the key, and putOpt leaves the object unchanged, so
   * with a null advertisingId neither mad_id nor google_aid appears.
   */
  public void putAdIds(final JSONObject json) throws JSONException
  {
    json.put("mad_id", advertisingId);
    json.putOpt("google_aid", advertisingId);
    json.putOpt("ad_tracking_enabled", adTrackingEnabled);
    json.put("ilm_id", locale);
  }

  /**
   * Applies the same non-empty rule as putOperatorLists, but each list becomes a JSONArray built
   * from the collection.
   */
  public void putOperatorListsJson(final JSONObject json) throws JSONException
  {
    if (!ValidationUtils.isEmpty(simCountries))
    {
      json.put("sim_country_iso_list", new JSONArray(simCountries));
    }
    if (!ValidationUtils.isEmpty(networkCountries))
    {
      json.put("net_country_iso_list", new JSONArray(networkCountries));
    }
    if (!ValidationUtils.isEmpty(networkOperators))
    {
      json.put("sim_operator_list", new JSONArray(networkOperators));
    }
    if (!ValidationUtils.isEmpty(simOperators))
    {
      json.put("net_operator_list", new JSONArray(simOperators));
    }
  }

  public void putConnectionInfoJson(final JSONObject json) throws JSONException
  {
    json.putOpt("con", networkType);
    json.putOpt("mob_con_type", networkSubtype);
  }

  public void putTimestamp(final JSONObject json) throws JSONException
  {
    json.put("ts", timestamp);
  }

  public void putTimeZone(final JSONObject json) throws JSONException
  {
    json.put("tz", timeZone);
  }

  public void putSdkVersions(final JSONObject json) throws JSONException
  {
    json.put("sdk_version", sdkVersion);
    json.put("sdk_code_version", sdkVersionCode);
  }

  public void putHour(final JSONObject json) throws JSONException
  {
    json.put("hour", sessionId);
  }

  /**
   * String.valueOf turns the value into text, so a null osVersion is stored as "null" instead of
   * being omitted.
   */
  public void putOsVersion(final Map<String, Serializable> map)
  {
    map.put("os_version", String.valueOf(osVersion));
  }
}

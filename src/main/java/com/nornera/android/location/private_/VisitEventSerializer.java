/*
 * Builds the JSON that is sent for visits. Each VisitReport becomes the JSON of a VisitEventJson,
 * with two extra objects added: user_data, taken from device request parameters, and app_data,
 * taken from the stored app id and the package name. serializeVisits wraps many visits in an array
 * under "visits". Any JSONException is rethrown as JsonMappingException.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.core.profile.RequestParams;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitEventSerializer {

  /**
   * Keeps the collection's order. One visit that fails aborts the whole batch, because the
   * exception leaves the loop.
   */
  public static JSONObject serializeVisits(Context context,
                                           Collection<VisitReport> visits) throws JsonMappingException {
    try {
      JSONArray array = new JSONArray();

      for (VisitReport visit : visits) {
        array.put(serializeVisit(context, visit));
      }

      JSONObject jsonObject = new JSONObject();
      jsonObject.put("visits", array);
      return jsonObject;
    }
    catch (JSONException e) {
      throw new JsonMappingException("VisitEvent Collection server serialization has failed", e);
    }
  }

  /**
   * Creates a new RequestParams from the context on each call, so each serialized visit reads the
   * device values again.
   */
  private static void addUserData(Context context,
                                  JSONObject jsonObject) throws JSONException {
    RequestParams requestParams = LocationDeviceInfoFactory.create(context);

    JSONObject userData = new JSONObject();
    userData.put("mad_id", requestParams.getAdvertisingId());
    userData.put("sdk_code_version", requestParams.getSdkVersionCode());
    userData.put("ilm_id", requestParams.getLocale());
    userData.put("ad_tracking_enabled", requestParams.isAdTrackingEnabled());
    userData.put("os", requestParams.getPlatform());
    userData.put("os_version", requestParams.getOsVersion());
    userData.put("model", requestParams.getModel());
    userData.put("manufacturer", requestParams.getManufacturer());
    // put replaces any existing "user_data" key on the object.
    jsonObject.put("user_data", userData);
  }

  /**
   * The order is: convert the report, serialize it, then add user_data and app_data. Because put
   * overwrites, these two keys always hold the values added here.
   */
  public static JSONObject serializeVisit(Context context,
                                          VisitReport visit) throws JsonMappingException {
    try {
      VisitEventJson visitEventJson = new VisitEventJson(visit);
      JSONObject jsonObject = visitEventJson.parseToJSON();

      addUserData(context, jsonObject);
      addAppData(context, jsonObject);

      return jsonObject;
    }
    catch (JSONException e) {
      throw new JsonMappingException("VisitEvent server serialization has failed", e);
    }

  }

  /**
   * The app id is read through SdkStorageHolder on each call.
   */
  private static void addAppData(Context context,
                                 JSONObject jsonObject) throws JSONException {
    JSONObject appData = new JSONObject();
    appData.put("app_id", SdkStorageHolder.getLocationAppId(context));
    appData.put("package_name", context.getPackageName());
    jsonObject.put("app_data", appData);
  }

}

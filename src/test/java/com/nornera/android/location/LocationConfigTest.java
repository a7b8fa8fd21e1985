/*
 * Checks the config round trip of init. The server is primed with a config that turns vm on, sets
 * relevant_time to 600000 and enables gps_prov. The test expects init to post the app id to
 * /v3/location_config and to store the answer, so that a fresh LocationConfigStore builds it. It
 * also expects the answer's scan config to be applied to the data provider.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonParser;
import com.nornera.android.location.private_.LocationConfigStore;
import com.nornera.android.location.private_.LocationSdkAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sdkserver.SdkServer;

/** Init fetches the location config for the app, stores it and runs on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"sdkserver", "com.nornera.android.location.LocationConfigTest"})
public class LocationConfigTest
{
    private static final SdkServer server = LocationSdk.startServer(
            "{'vm_config': {'vm_enabled': true, 'relevant_time': 600000}, 'scan_config': {'gps_prov_enabled': true}}");

    @Test
    public void initFetchesAndStoresTheLocationConfig() throws Exception
    {
        final Application app = LocationSdk.init("{}");
        // The first request to the path is the one init sent; its JSON body carries the app id.
        LocationSdk.await("the config request", () -> !server.requests("/v3/location_config").isEmpty());
        assertEquals(LocationSdk.APP_ID, JsonParser.parseString(server.requests("/v3/location_config").get(0).body)
                .getAsJsonObject().get("app_id").getAsString());

        // Init itself stored {}, so this waits until the server's answer has been stored in its
        // place.
        LocationSdk.await("the config to be stored", () -> new LocationConfigStore(app).buildConfig().getVmConfig().isEnabled());
        assertEquals(600000, new LocationConfigStore(app).buildConfig().getVmConfig().getRelevantTime());
        assertTrue(LocationSdkAccessor.getLocationDataProvider().getScanConfig().isGpsProviderEnabled());
    }
}

package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.DebugConfig;
import com.nornera.android.core.Initializer;
import com.nornera.android.core.data.CoreComponents;
import com.nornera.android.core.data.PersistentModelPrefs;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ValidationUtils;
import com.nornera.android.location.InLocoOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The modules are built in dependency order. Each one must be declared after the ones it depends
 * on, because static fields initialise from top to bottom.
 */
public class LocationModules
{
    private static final String TAG = LogTags.buildTagForClass(LocationModules.class);

    public static final LocationModule MAIN_MODULE = createMainModule();
    public static final LocationModule CONFIGURABLE_MODELS_MODULE =
            createConfigurableModule(MAIN_MODULE);
    public static final LocationModule ERROR_UPLOAD_MODULE =
            createErrorUploadModule(MAIN_MODULE, CONFIGURABLE_MODELS_MODULE);
    public static final LocationModule ANALYTICS_MODULE =
            createAnalyticsModule(MAIN_MODULE, CONFIGURABLE_MODELS_MODULE);
    public static final LocationModule LOCATION_MODULE =
            createLocationModule(MAIN_MODULE, CONFIGURABLE_MODELS_MODULE, ERROR_UPLOAD_MODULE, ANALYTICS_MODULE);
    public static final LocationModule GEOFENCING_MODULE =
            createGeofencingModule(MAIN_MODULE, LOCATION_MODULE, ERROR_UPLOAD_MODULE);
    public static final LocationModule SDK_MODULE =
            createSdkModule(MAIN_MODULE, CONFIGURABLE_MODELS_MODULE, ERROR_UPLOAD_MODULE,
                    ANALYTICS_MODULE, LOCATION_MODULE, GEOFENCING_MODULE);

    public static final List<LocationModule> ALL_MODULES =
            new ArrayList<LocationModule>(Arrays.asList(MAIN_MODULE, CONFIGURABLE_MODELS_MODULE,
                    ERROR_UPLOAD_MODULE, ANALYTICS_MODULE, LOCATION_MODULE, GEOFENCING_MODULE,
                    SDK_MODULE));

    private static LocationModule createConfigurableModule(LocationModule...
            dependencies)
    {
        return new LocationModule("Location - Configurable Models", dependencies)
        {
            @Override
            protected void onInit(Context context, InLocoOptions commonConfig)
            {
                LocationSdkAccessor.getLocationDataProvider().load(null);
            }
        };
    }

    private static LocationModule createErrorUploadModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Error Upload", dependencies)
        {
            @Override
            protected void onInit(Context context, InLocoOptions commonConfig)
            {
                DebugConfig.Reporters.ErrorUploader.start();
                LocationSdkAccessor.getLogger().flush();
            }
        };
    }

    private static LocationModule createAnalyticsModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Analytics", dependencies)
        {
            @Override
            protected void onInit(Context context, InLocoOptions options)
            {
                LocationSdkAccessor.getLocationCache().start();
            }
        };
    }

    private static LocationModule createLocationModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Location", dependencies)
        {
            @Override
            protected void onInit(Context context, InLocoOptions options)
            {
                if (options.isLocationTrackingEnabled())
                    LocationSdkAccessor.getLocationUpdater().start();
            }
        };
    }

    private static LocationModule createGeofencingModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Geofencing", dependencies)
        {
            @Override
            protected void onInit(Context context, InLocoOptions options)
            {
                if ((ValidationUtils.isNotNull(SdkStorageHolder.getStorage(AppContext.get())))
                        && (options.isLocationTrackingEnabled()))
                {
                    LocationSdkAccessor.getGeofencingManager().start();
                }
            }
        };
    }

    /**
     * With tracking on, this makes sure the updater that the location module started runs.
     */
    private static LocationModule createSdkModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Sdk", dependencies)
        {
            @Override
            protected void onInit(Context context, InLocoOptions options)
            {
                DebugConfig.Reporters.DeviceReporter.start();
                DebugConfig.Reporters.SessionReporter.start();
                if (options.isLocationTrackingEnabled())
                    LocationSdkAccessor.getLocationUpdater().start();
                else
                    Logger.logInfoPersisted(context, "In order to have location updates, enable Background Location Tracking");
                DebugConfig.Reporters.ErrorReporter.start();
            }
        };
    }

    private static Map<String, Serializable> buildInitParams(Context context, InLocoOptions options)
    {
        Map<String,Serializable> extras = new HashMap();
        extras.put("location_app_id", SdkStorageHolder.getLocationAppId(context));
        extras.put("dev", Boolean.valueOf(options.isDevelopmentEnvironment()));
        return extras;
    }

    /**
     * The order matters: context and storage must be set before bootstrap, and the components must
     * be registered before any LocationSdkAccessor getter is used.
     */
    private static LocationModule createMainModule(LocationModule... dependencies)
    {
        return new LocationModule("Location - Main", dependencies)
        {
            @Override
            protected void onSetup(Context context, InLocoOptions options)
            {
                AppContext.init(context);
                DebugConfig.setLogEnabled(options.isLogEnabled());
                Logger.logInfoPersisted(context, "In Loco 3.4.2 is running");
                SdkStorageHolder.initStorage(context, options.getLocationKey());
                PersistentModelPrefs.setSdkVersion(context, 30402);
                SdkBootstrap.prepare(context);
                SdkBootstrap.bootstrap();
                LocationSdkConfig sdkConfig = new LocationConfigStore(context).buildConfig();
                CoreComponents.Builder builder = new CoreComponents.Builder();
                builder.setContext(context);
                builder.setConfig(sdkConfig.getCriticalErrorConfig());
                builder.setExtras(buildInitParams(context, options));
                builder.setPlatformInfo(ErrorReportingFragment.createFactory());
                CoreComponents coreComponents = builder.build();
                LocationComponentsImpl components = new LocationComponentsImpl(context, options,
                        coreComponents);

                LocationSdkAccessor.registerComponents(components);
                LocationSdkAccessor.getLocationController().start();
                // Without credentials the setup still finishes, but SDK_MODULE is reset so that
                // every module reports not ready.
                if (!SdkBootstrap.hasCredentials(AppContext.get()))
                {
                    Logger.logInfo("Error: InLoco.init called without any id or secret");
                    SDK_MODULE.reset();
                    DebugConfig.Reporters.ErrorReporter.stop();
                }
            }

            @Override
            protected void onError(Throwable throwable)
            {
                super.onError(throwable);
                SDK_MODULE.reset();
                DebugConfig.Reporters.ErrorReporter.stop();
            }
        };
    }

    public static class LocationModule
            extends Initializer<InLocoOptions>
    {
        public LocationModule(String name, LocationModule... dependencies)
        {
            super(name, dependencies);
        }

        public void run(Context context)
        {
            super.init(context, InLocoOptions.getInstance(context));
        }

        /**
         * Every module other than SDK_MODULE is ready only when SDK_MODULE is ready too.
         */
        @Override
        public boolean isReady()
        {
            boolean isReady;
            if (equals(LocationModules.SDK_MODULE))
                isReady = super.isReady();
            else
                isReady = (super.isReady()) && (LocationModules.SDK_MODULE.isReady());
            return isReady;
        }

        @Override
        protected void onError(Throwable throwable)
        {
            super.onError(throwable);
            LocationSdkAccessor.getLogger().notifyError(TAG,throwable, LocationModules.SDK_MODULE);
        }
    }
}

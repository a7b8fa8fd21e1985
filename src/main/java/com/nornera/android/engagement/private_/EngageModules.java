/*
 * Defines the six engagement SDK modules as static Initializer instances wired by dependency. Main
 * has no dependencies; Configurable Models and Error Upload depend on Main; Engagement Analytics
 * and Event Tracking depend on Main and Configurable Models; SDK depends on all five. Main builds
 * and installs the components in EngagementServiceLocator, and the other modules' onInitialize
 * methods look services up there and start them. Every module except sdkModule reports initialized
 * only while sdkModule does too, so their state follows sdkModule, which Main disables on failure
 * or on a missing application id.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.DebugConfig;
import com.nornera.android.core.Initializer;
import com.nornera.android.core.data.CoreComponents;
import com.nornera.android.core.data.PersistentModelPrefs;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ValidationUtils;
import com.nornera.android.engagement.InLocoEngagementOptions;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.InLocoPrivate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a list of all {@link EngageModule}s.
 */
public final class EngageModules
{
    private static final String logTag = LogTags.buildTagForClass(EngageModules.class);

    public static class EngageModule
    extends Initializer<InLocoEngagementOptions>
    {
        EngageModule(String name, EngageModule ... dependencies)
        {
            super(name, dependencies);
        }

        @Override
        public boolean isInitialized()
        {
            // sdkModule is judged by its own base state alone, since the combined check would
            // otherwise call itself endlessly.
            if(equals(sdkModule)) {
                return super.isInitialized();
            } else {
                return super.isInitialized() && sdkModule.isInitialized();
            }
        }

        @Override
        protected void onError(Throwable t)
        {
            super.onError(t);
            // The error is also reported through the configuration error reporter, attributed to
            // sdkModule rather than to the failing module.
            EngagementServiceLocator.getConfig().notifyError(logTag, t, sdkModule);
        }
    }

    /**
     * Static fields initialize in textual order, so each module must be declared after its
     * dependencies; moving one earlier would pass null for a dependency.
     */
    public static final EngageModule mainModule = createMainModule();
    public static final EngageModule configurableModelsModule = createConfigurableModelsModule(mainModule);
    public static final EngageModule errorUploadModule = createErrorUploadModule(mainModule);
    public static final EngageModule engagementAnalyticsModule = createEngagementAnalyticsModule(mainModule, configurableModelsModule);
    public static final EngageModule eventTrackingModule = createEventTrackingModule(mainModule, configurableModelsModule);
    public static final EngageModule sdkModule = createSdkModule(mainModule, configurableModelsModule, errorUploadModule, engagementAnalyticsModule, eventTrackingModule);

    public static final List<EngageModule> modules = new ArrayList<EngageModule>(Arrays.asList(mainModule, configurableModelsModule, errorUploadModule, engagementAnalyticsModule,
        eventTrackingModule, sdkModule));

    private static EngageModule createSdkModule(EngageModule ... dependencies)
    {
        return new EngageModule("Engage - SDK", dependencies)
        {
            @Override
            protected void onInitialize(Context context, InLocoEngagementOptions input)
            {
                // The SDK debug module is enabled on every init; location setup runs only when the
                // sessions component reports the location SDK as available.
                DebugConfig.Modules.SDK.enable();
                if(EngagementServiceLocator.getSessions().isLocationSdkAvailable())
                {
                    // Initialise location
                    InLocoOptions locationOptions = InLocoOptions.getInstance(context);
                    // The location options are filled from the engagement options before the
                    // location components are initialized and a localization refresh is requested.
                    locationOptions.setLocationKey(input.getApplicationId());
                    locationOptions.setLocationTrackingEnabled(input.isLocationTrackingEnabled());
                    locationOptions.setGeneralCacheSize(input.getCacheSize());
                    locationOptions.setLogEnabled(input.isLogEnabled());

                    InLocoPrivate.initConfigurableModels(AppContext.get());
                    InLocoPrivate.initLocation(AppContext.get());
                    InLocoPrivate.requestLocalizationRefresh(AppContext.get());
                }
            }
        };
    }

    private static EngageModule createErrorUploadModule(EngageModule ... dependencies)
    {
        return new EngageModule("Engage - Error Upload", dependencies)
        {
            // Flushes errors held by the configuration reporter, then enables debug error upload.
            @Override
            protected void onInitialize(Context context, InLocoEngagementOptions input)
            {
                // Configurable errors
                EngagementServiceLocator.getConfig().flush();

                // Debug config errors
                DebugConfig.Modules.ERROR_UPLOAD.enable();
            }
        };
    }

    private static EngageModule createEngagementAnalyticsModule(EngageModule ... dependencies)
    {
        return new EngageModule("Engage - Engagement Analytics", dependencies)
        {
            @Override
            protected void onInitialize(Context context, InLocoEngagementOptions input)
            {
                // Starts the analytics manager obtained from the service locator.
                EngagementServiceLocator.getAnalyticsManager().start();
            }
        };
    }

    private static EngageModule createEventTrackingModule(EngageModule ... dependencies)
    {
        return new EngageModule("Engage - Event Tracking", dependencies)
        {
            @Override
            protected void onInitialize(Context context, InLocoEngagementOptions input)
            {
                EngagementServiceLocator.getEngagementTracker().scheduleFlush();
            }
        };
    }

    private static EngageModule createConfigurableModelsModule(EngageModule ... dependencies)
    {
        return new EngageModule("Engage - Configurable Models", dependencies)
        {
            @Override
            protected void onInitialize(Context context, InLocoEngagementOptions input)
            {
                EngagementServiceLocator.getErrorNotifier().load(null);
            }
        };
    }

    /**
     * A null application id leaves the map empty, while an empty string is still stored under the
     * key.
     */
    private static Map<String, Serializable> buildOptionsMap(InLocoEngagementOptions options)
    {
        Map<String, Serializable> result = new HashMap<String, Serializable>();

        String id = options.getApplicationId();

        if(id != null) {
            result.put("com.nornera.android.engagement", id);
        }

        return result;
    }

    private static EngageModule createMainModule(EngageModule ... dependencies)
    {
        return new EngageModule("Engage - Main", dependencies)
        {

            // Overrides initialize itself rather than onInitialize and does not call super, so the
            // base class's initialize body is skipped for this module.
            @Override
            public void initialize(Context context, InLocoEngagementOptions input)
            {
                DebugConfig.setLogEnabled(true);
                Logger.logInfoPersisted(context, "Acme Notify 3.4.2 is running");

                // Set the version of the SDK
                PersistentModelPrefs.setSdkVersion(context, 30402);

                EngageSdkConfig sdkSettings = new EngageSdkConfig(context);

                // The core components get the critical error config from a fresh EngageSdkConfig,
                // plus the options map and the platform factory. They are installed in the service
                // locator before anything below reads from it.
                CoreComponents.Builder componentBuilder = new CoreComponents.Builder();
                componentBuilder.setContext(context);
                componentBuilder.setConfig(sdkSettings.getCriticalErrorConfig());
                componentBuilder.setExtras(buildOptionsMap(input));
                componentBuilder.setPlatformInfo(PushFragment.createFactory());

                CoreComponents extras = componentBuilder.build();

                EngagementServiceLocator.install(new EngagementComponentImpl(context, input, extras));

                // A missing id does not stop initialization: the locator is already installed,
                // sdkModule and error upload are disabled, and the id is still saved below.
                if(ValidationUtils.isEmpty(input.getApplicationId())) {
                    Logger.logError("Error: InLocoEngagement.init(...) called without id or secret. You must call " +
                        "InLocoEngagement.init with your credentials before trying to show Ads");
                    sdkModule.disable();
                    DebugConfig.Modules.ERROR_UPLOAD.disable();
                }

                // Store the application id
                EngagementServiceLocator.getStorage().saveAuthenticationId(input.getApplicationId());
            }

            // Any failure in Main disables sdkModule and error upload, the same outcome as a
            // missing application id.
            @Override
            protected void onError(Throwable t)
            {
                super.onError(t);
                sdkModule.disable();
                DebugConfig.Modules.ERROR_UPLOAD.disable();
            }
        };
    }
}

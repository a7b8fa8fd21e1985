/*
 * Gives static access to the services of the EngagementComponent that install registers with
 * DependencyProvider under a fixed key. Each getter resolves the component on every call and asks
 * it for one service. If that chain throws NullPointerException, as it does when resolve yields
 * null, the getter returns a ProxyFactory placeholder for the requested interface instead.
 * getDispatcher and getConfig go one step further, through the component's core ComponentProvider.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.ComponentProvider;
import com.nornera.android.core.data.DependencyProvider;
import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.permissions.PermissionRequester;
import com.nornera.android.core.util.ProxyFactory;

/**
 * For internal use only
 */
public class EngagementServiceLocator {

    /**
     * Handed to ProxyFactory with every fallback placeholder.
     */
    private static final String logTag = LogTags.buildTagForClass(EngagementServiceLocator.class);

    /**
     * Getters resolve the key on each call, so they see whatever component DependencyProvider
     * returns for it at that moment.
     */
    public static void install(EngagementComponent component) {
        DependencyProvider.register("0AKH55ISKD:358S0FANAZ", component);
    }

    /**
     * Reaches the core provider's PermissionRequester; PushFragment forwards permission results
     * through here.
     */
    public static PermissionRequester getDispatcher() {
        try {
            return getCoreComponent().getNetworkStore();
        } catch (NullPointerException e){
            return lookup(PermissionRequester.class);
        }
    }

    /**
     * Same pattern as every component getter below: a NullPointerException anywhere in the lookup
     * chain yields a placeholder instead of propagating.
     */
    public static AuthenticationManager getStorage() {
        try {
            return getComponent().getStorage();
        } catch (NullPointerException e){
            return lookup(AuthenticationManager.class);
        }
    }

    public static ApiValidator getSessions() {
        try {
            return getComponent().getSessions();
        } catch (NullPointerException e){
            return lookup(ApiValidator.class);
        }
    }

    public static EngageConfigProvider getErrorNotifier() {
        try {
            return getComponent().getErrorNotifier();
        } catch (NullPointerException e){
            return lookup(EngageConfigProvider.class);
        }
    }

    public static PushController getPushController() {
        try {
            return getComponent().getPushController();
        } catch (NullPointerException e){
            return lookup(PushController.class);
        }
    }

    public static PushHandler getPushHandler() {
        try {
            return getComponent().getPushHandler();
        } catch (NullPointerException e){
            return lookup(PushHandler.class);
        }
    }

    public static DeviceRequestStore getResourceLoader() {
        try {
            return getComponent().getResourceLoader();
        } catch (NullPointerException e){
            return lookup(DeviceRequestStore.class);
        }
    }

    public static EngageEventSink getAnalyticsManager() {
        try {
            return getComponent().getAnalyticsManager();
        } catch (NullPointerException e){
            return lookup(EngageEventSink.class);
        }
    }

    public static EventTracker getEngagementTracker() {
        try {
            return getComponent().getEngagementTracker();
        } catch (NullPointerException e){
            return lookup(EventTracker.class);
        }
    }

    private static EngagementComponent getComponent() {
        return (EngagementComponent) DependencyProvider.resolve("0AKH55ISKD:358S0FANAZ");
    }

    /**
     * Declares the NullPointerException that its callers catch when no component resolves.
     */
    private static ComponentProvider getCoreComponent() throws NullPointerException {
        return getComponent().getCore();
    }

    /**
     * The receiver and PushFragment report caught failures here; before installation they get a
     * placeholder as well.
     */
    public static ErrorReportSink getConfig() {
        try {
            return getCoreComponent().getEventStore();
        } catch (NullPointerException e){
            return lookup(ErrorReportSink.class);
        }
    }

    /**
     * Builds a placeholder for the interface from ProxyFactory with this class's tag and a message
     * saying the SDK must be initiated first.
     */
    private static <T> T lookup(Class<T> proxyClass) {
        return ProxyFactory.create(proxyClass, logTag, "The SDK must be initiated before calling this method.");
    }

}

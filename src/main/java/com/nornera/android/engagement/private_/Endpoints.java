/*
 * Lists the platform request targets in one place. Each base address passes through
 * RequestOptions.onServer once, when the class loads. The engage-config, analytics and
 * tracking-event options are single shared instances returned to every caller. The register,
 * opt-in and opt-out getters instead build a new POST RequestOptions on each call, from baseUrl
 * plus a path.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.RequestOptions;

public class Endpoints
{

    private static final String baseUrl = RequestOptions.onServer("https://sdk.notify-platform.example/");
    private static final RequestOptions engageConfigUrl = RequestOptions.create(RequestOptions.onServer("https://sdk.ad-platform.example/v3/engage_config"));

    private static final RequestOptions analyticsUrl =
            RequestOptions.create(RequestOptions.onServer("https://sdk-analytics.notify-platform.example/engage/v1"));
    private static final RequestOptions trackingEventUrl = RequestOptions.create(baseUrl + "tracking/event");

    public static RequestOptions getRegisterUrl()
    {
        // A fresh object per call keeps the post() setting, and any change a caller makes, with
        // that one request.
        RequestOptions registerRequestOptions = RequestOptions.create(baseUrl + "push/register");
        registerRequestOptions.post();
        return registerRequestOptions;
    }

    public static RequestOptions getOptInUrl()
    {
        RequestOptions optInRequestOptions = RequestOptions.create(baseUrl + "push/opt-in");
        optInRequestOptions.post();
        return optInRequestOptions;
    }

    public static RequestOptions getOptOutUrl()
    {
        RequestOptions optOutRequestOptions = RequestOptions.create(baseUrl + "push/opt-out");
        optOutRequestOptions.post();
        return optOutRequestOptions;
    }

    public static RequestOptions getEngageConfigUrl()
    {
        return engageConfigUrl;
    }

    public static RequestOptions getAnalyticsUrl()
    {
        return analyticsUrl;
    }

    public static RequestOptions getTrackingEventUrl()
    {
        return trackingEventUrl;
    }

}

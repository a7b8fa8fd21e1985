/*
 * Supplies the request options for the SDK error-reporting server, as a new RequestOptions on each
 * call.
 */
package com.nornera.android.core.data;

public final class ErrorEndpoints
{
    public static RequestOptions errorEndpoint()
    {
        return new RequestOptions(1, RequestOptions.onServer("https://sdk-errors.adsdk.example/v1"));
    }
}

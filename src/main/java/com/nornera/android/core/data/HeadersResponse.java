/*
 * Extends BaseResponse with the response header map and a status message. Both are filled in
 * through setters after construction, and logResponse prints the headers before the base class
 * logs the error or the body.
 */
package com.nornera.android.core.data;

import android.util.Log;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.ValidationUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class HeadersResponse extends BaseResponse
{
    private final static String TAG = LogTags.buildTagForClass(HeadersResponse.class);

    private Map<String, List<String>> headers;

    private String statusMessage;

    public HeadersResponse(ResponseData responseBody) throws IllegalStateException, IOException
    {
        super(responseBody);
    }

    public void setHeaders(Map<String, List<String>> headers)
    {
        this.headers = headers;
    }

    public Map<String, List<String>> getHeaders()
    {
        return headers;
    }

    public void setStatusMessage(String statusMessage)
    {
        this.statusMessage = statusMessage;
    }

    public HeadersResponse(CoreException error)
    {
        super(error);
    }

    @Override
    public void logResponse()
    {
        // Headers are logged only when the map is non-empty. The base logging always runs
        // afterwards, error responses included.
        if(!ValidationUtils.isEmpty(this.getHeaders()))
        {
            Log.d(TAG, "Response headers: " + getHeaders());
        }
        super.logResponse();
    }
}

/*
 * Holds the outcome of one HTTP request: the raw body wrapped in ResponseData, the status code,
 * URL, content type and an optional CoreException. A response is built either from a body,
 * starting at status 200, or from an error, and setters fill in the rest afterwards. isSuccess and
 * isUnauthorized derive their answers from the status and the error together. logResponse writes
 * either the error or a text body to the log.
 */
package com.nornera.android.core.data;

import android.util.Log;

import com.nornera.android.core.log.LogTags;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class BaseResponse
{
    private ResponseData body;

    private int statusCode;

    private String url;

    private String contentType;

    private CoreException error;

    private final static String TAG = LogTags.buildTagForClass(BaseResponse.class);

    /**
     * A null body is replaced by an empty ResponseData so that getBody and getBodyLength can read
     * it without a null check.
     */
    BaseResponse(ResponseData responseBody) throws IllegalStateException, IOException
    {
        body = (responseBody == null ? new ResponseData() : responseBody);

        // The status starts at 200 until setStatusCode overrides it, so a response built from a
        // body alone counts as successful.
        statusCode = 200;

    }

    private boolean hasError() {
        return error != null;
    }

    /**
     * Only JSON and plain-text bodies count as text; the substring match means "application/json;
     * charset=utf-8" matches too.
     */
    private boolean isTextContent() {
        return
                contentType != null &&
                (contentType.contains("application/json") || contentType.contains("text/plain"));
    }

    private String readBodyAsString() throws UnsupportedEncodingException {
        final byte[] data = getBody();
        // A missing body gives an empty string, and the bytes are always decoded as UTF-8 whatever
        // charset the content type names.
        return data == null ? "" : new String(data, "UTF-8");
    }

    public void setError(CoreException error) {
        this.error = error;
    }
    public boolean isSuccess()
    {
        // Needs both no error and a 2xx status: 204 passes, 304 and 404 fail, and any set error
        // fails even with status 200.
        return error == null && (statusCode >= 200 && statusCode <= 299);
    }

    public boolean isUnauthorized()
    {
        return statusCode == 401 || error instanceof UnauthorizedException;
    }

    public byte[] getBody()
    {
        return body.getData();
    }

    public CoreException getError()
    {
        return error;
    }

    public String getUrl()
    {
        return url;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public String getContentType()
    {
        return contentType;
    }

    public int getBodyLength()
    {
        // Reports the length stored in ResponseData, not the array length, and 0 when setBody was
        // given null.
        if (body != null) {
            return body.getLength();
        }
        return 0;
    }

    public boolean isCompressed()
    {
        return body != null && body.isCompressed();
    }

    public void setStatusCode(int status_code)
    {
        this.statusCode = status_code;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public void setBody(ResponseData body)
    {
        this.body = body;
    }

    /**
     * Error responses keep statusCode at 0 and get an empty body, so isSuccess is false and
     * getBodyLength returns 0.
     */
    public BaseResponse(CoreException error)
    {
        this.error = error;
        body = new ResponseData();
    }

    public void logResponse()
    {
        // Errors are logged at warning level and end the logging; the body is not read.
        if ( hasError() ) {
            final String errorDescription = CoreException.describe(getError());
            Log.w(TAG, "Request error: " + errorDescription);
            return;
        }

        // Content types other than JSON and plain text fall through and log nothing.
        if ( isTextContent() ) {
            try {
                final String responseString = readBodyAsString();
                Log.d(TAG, "Response: " + responseString);
            } catch (UnsupportedEncodingException e) {
                // Could not get the string for some reason.
            }
            return;
        }
    }

    /**
     * Empty hook for subclasses to override; nothing in this class calls it.
     */
    public void onBody(String responseString){}
}

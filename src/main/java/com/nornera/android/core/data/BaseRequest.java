/*
 * Common base for HTTP requests that holds the request description and an optional error parser,
 * tracks a simple TaskState, and turns either a failed response or a thrown exception into a
 * CoreException. Subclasses supply getHttpResponse and call buildError with whichever of the two
 * they got. On the response path, an unauthorized status is checked first, then the parser may
 * read a JSON error body, and otherwise the URL and status code are reported.
 */
package com.nornera.android.core.data;

import android.util.Log;

import com.nornera.android.core.log.LogTags;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for requests
 */
@Instrumented
public abstract class BaseRequest
{

  private static final String TAG = LogTags.buildTag(BaseRequest.class.getSimpleName());
  protected final RequestBuilder request;
  /**
   * Starts INACTIVE and cancel() sets CANCELED; nothing in this class sets FINISHED.
   */
  TaskState status;
  private final RequestCallback parser;

  BaseRequest(RequestBuilder request, RequestCallback parser)
  {
    this.request = request;
    this.status = TaskState.INACTIVE;
    this.parser = parser;
  }

  /**
   * Only records the cache key in the cache storage when caching is enabled; no network call is
   * made here.
   */
  public void dispatch()
  {
    if (request.getCacheConfig().isEnabled())
    {
      request.getCacheConfig().getStorage().put(request.getCacheConfig().getKey());
    }
  }

  public abstract BaseResponse getHttpResponse();

  public void cancel()
  {
    status = TaskState.CANCELED;
  }

  public boolean isFinished()
  {
    return status == TaskState.FINISHED;
  }

  public boolean isCanceled()
  {
    return status == TaskState.CANCELED;
  }

  protected void logRequest() throws UnsupportedEncodingException
  {
    Log.d(TAG, "Request " + request.getMethod() + " at " + request.getUrl());
    Log.d(TAG, "Request Headers: " + request.getHeaders());
    // The body size is logged whenever a body exists, and the body text only when it is JSON.
    if (request.getBody() != null) {
      Log.d(TAG, "Request Body: Size: " + request.getBody().length +
          (request.isBodyJson() ? "bytes, Content:  " + request.getBodyAsString() : ""));
    }
  }

  protected CoreException buildError(String url, Throwable e)
  {
    return buildErrorResponse(url, null, e);
  }

  protected CoreException buildError(String url, BaseResponse response)
  {
    return buildErrorResponse(url, response, null);
  }

  private CoreException buildErrorResponse(String url, BaseResponse response, Throwable e)
  {
    // A response takes priority over a throwable; when both are null, the fallback exception at
    // the end is returned.
    if (response != null)
    {
      if (response.isUnauthorized())
      {
        return new UnauthorizedException("Unauthorized: " + response.getStatusCode());
      }

      if (parser != null)
      {
        JSONObject json;
        try
        {
          json = parseJsonBody(response);
          if (json != null)
          {
            // A null result from the parser means the body held no recognised error, so the
            // generic status-code exception below is used.
            CoreException parsed = parser.parse(json);
            if (parsed != null)
            {
              return parsed;
            }
          }
        }
        catch (JSONException | IOException exception)
        {
          // A body that cannot be decoded or is not valid JSON is reported as a UrlException
          // wrapping that failure, with the request URL.
          return new UrlException(exception, url);
        }
      }

      return new UrlException(response.getUrl(), response.getStatusCode(), url);

    }
    else if (e != null)
    {
      CoreException error;

      // Connect and socket timeouts become UrlRequestException, an existing
      // NetworkUnavailableException is returned unchanged, other IOExceptions get the URL in their
      // message, and anything else is wrapped.
      if (e instanceof ConnectTimeoutException
          || e instanceof SocketTimeoutException)
      {

        error = new UrlRequestException(CoreException.describe(e), url, e);
      }
      else if (e instanceof NetworkUnavailableException)
      {
        error = (CoreException) e;
      }
      else if (e instanceof IOException)
      {
        error = new UrlException(CoreException.describe(e) + " at url " + url, e);
      }
      else
      {
        error = new WrappedException(CoreException.describe(e), e);
      }

      return error;
    }

    return new UrlException("An unexpected flow occurred. No HttpResponse nor error was received");
  }

  /**
   * Returns null for an empty body or for a Content-Type without application/json, such as an HTML
   * error page, so no parse is attempted; otherwise the body is decoded as UTF-8.
   */
  private JSONObject parseJsonBody(BaseResponse response) throws IOException, JSONException
  {
    JSONObject json = null;

    if (response.getBody() != null && response.getBody().length != 0)
    {
      String contentType = response.getContentType();
      if (contentType != null && contentType.contains("application/json"))
      {
        byte[] respBody = response.getBody();
        json = JSONObjectInstrumentation.init(new String(respBody, "UTF-8"));
      }
    }

    return json;
  }

  public void onReset()
  {
    // To be overridden by subclasses
  }

}

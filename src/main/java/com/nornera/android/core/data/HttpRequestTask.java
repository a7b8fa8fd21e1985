/*
 * Runs one HTTP request described by a RequestBuilder on HttpURLConnection and turns the result
 * into a HeadersResponse. getHttpResponse first resolves the URL and, for cacheable requests,
 * returns a stored entry without touching the network. Otherwise it opens the connection and sends
 * headers and an optional gzipped body, and readResponse collects headers, content type, status
 * and body. Successful bodies are either read into memory or streamed into a cache file, and
 * in-memory bodies may then be written to cache storage. Cancellation is polled between steps and
 * while reading, and onReset disconnects the connection after every attempt.
 */
package com.nornera.android.core.data;

import android.util.Log;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import com.nornera.android.core.DebugConfig;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Stopwatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

@Instrumented
public class HttpRequestTask extends BaseRequest
{

  private static final String logTag = LogTags.buildTag(HttpRequestTask.class.getSimpleName());

  /**
   * Kept so onReset() can disconnect it; null until getHttpResponse opens it.
   */
  private HttpURLConnection connection;

  public HttpRequestTask(RequestBuilder requestBuilder, RequestCallback callback)
  {
    super(requestBuilder, callback);
  }

  private HeadersResponse readResponse(HttpURLConnection connection)
      throws IOException
  {
    // Starts without a body. readResponseBody fills it once the status is known, because the
    // status decides which stream to read.
    HeadersResponse response = new HeadersResponse((ResponseData) null);

    response.setHeaders(connection.getHeaderFields());

    String contentType = connection.getContentType();

    if (contentType != null)
    {
      // Drops any parameters, so "application/json; charset=utf-8" becomes "application/json".
      String[] parts = contentType.split(";");

      contentType = parts[0];
      contentType = contentType.trim();

      response.setContentType(contentType);
    }

    try
    {
      response.setStatusCode(connection.getResponseCode());
      response.setStatusMessage(connection.getResponseMessage());
    }
    catch (IOException e)
    {
      String message = e.getMessage();

      // HttpURLConnection can fail this way on a 401 that carries no authentication challenge
      // header. Mapping it to 401 Unauthorized lets callers treat it as an ordinary unauthorized
      // response, while any other IOException propagates.
      if (message != null && message.contains("No authentication challenges"))
      {
        response.setStatusCode(401);
        response.setStatusMessage("Unauthorized");
      }
      else
      {
        throw e;
      }
    }

    response.setBody(readResponseBody(response, connection));

    return response;
  }

  private ResponseData readToCache(InputStream stream) throws IOException
  {
    ResponseData body = new ResponseData();

    // The body goes to a temp file first and is committed only after a full read that was not
    // canceled, so an interrupted read never reaches commitTempFile.
    CacheStorage cacheStorage = request.getCacheConfig().getStorage();
    String cacheTag = request.getCacheConfig().getKey();

    File cacheFile = cacheStorage.getTempFile(cacheTag);

    if (cacheFile.exists())
    {
      cacheFile.delete();
    }

    // A leftover temp file is removed first so createNewFile can succeed. If creation still fails,
    // or there is no stream, the task is canceled and an IOException aborts the request.
    if (!cacheFile.createNewFile() || stream == null)
    {
      cancel();
      throw new IOException();
    }

    FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);

    try
    {
      int n;

      byte[] buffer = new byte[4096];

      while (!isCanceled() && -1 != (n = stream.read(buffer)))
      {
        fileOutputStream.write(buffer, 0, n);
        // Length counts the bytes written; for example, reads of 4096 and 100 bytes give 4196.
        body.setLength(body.getLength() + n);
      }

      if (!isCanceled())
      {
        cacheStorage.commitTempFile(cacheTag);
      }
    }
    finally
    {
      // Removes whatever remains at the temp path, including a partial file left after a cancel or
      // a read failure.
      if (cacheFile.exists())
      {
        cacheFile.delete();
      }

      fileOutputStream.close();
      stream.close();
    }

    cacheFile = cacheStorage.getFile(cacheTag);
    cacheStorage.trackFile(cacheFile);
    // The body holds the UTF-8 bytes of the cached file's absolute path, not the file content.
    body.setData(cacheFile.getAbsolutePath().getBytes("UTF-8"));

    return body;
  }

  private HeadersResponse readFromCache() throws IOException
  {
    CachePolicy cachePolicy = request.getCacheConfig();
    CacheStorage cacheStorage = cachePolicy.getStorage();

    // Returns null on a miss, so getHttpResponse goes to the network. With useCache, a hit carries
    // the file path, matching what readToCache produces; otherwise it carries the stored bytes.
    if (cacheStorage.contains(cachePolicy.getKey()))
    {
      byte[] cachedValue;

      if (request.isUseCache())
      {
        String cachedPathFile = cacheStorage.getFilePath(cachePolicy.getKey());
        cachedValue = cachedPathFile.getBytes("UTF-8");
      }
      else
      {
        cachedValue = cacheStorage.read(cachePolicy.getKey());
      }

      if (DebugConfig.isLogEnabled())
      {
        Log.d(logTag, "Request at " + request.getUrl() + " finished with cached value");
      }

      ResponseData body = new ResponseData(cachedValue, 0, true);
      return new HeadersResponse(body);
    }

    return null;
  }

  @Override
  public void onReset()
  {
    super.onReset();

    // Called from getHttpResponse's finally block, so the connection is disconnected after every
    // attempt, including early returns and failures.
    if (connection != null)
    {
      connection.disconnect();
    }
  }

  @Override
  public BaseResponse getHttpResponse()
  {
    HeadersResponse response = null;

    // The label lets a cache hit break out of the try block, still running finally, and skip
    // straight to the status update.
    fetch:
    try
    {
      if (isCanceled())
      {
        // This early return, and the ones below, still run finally but skip the status update at
        // the end.
        return null;
      }

      // Applies the query params before getUrl() is used for the connection, logging and errors.
      request.resolveUrl();

      if (request.isCacheable())
      {
        response = readFromCache();
      }

      // A cached response skips the network request
      if (response != null)
      {
        break fetch;
      }

      String url = request.getUrl();

      ConnectivityChecker.checkConnection(request.getContext());

      String method = request.getMethod();

      connection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(new URL(url).openConnection());
      // Connecting and reading each time out after 15 seconds, and redirects are followed.
      connection.setReadTimeout(15000);
      connection.setConnectTimeout(15000);
      connection.setInstanceFollowRedirects(true);
      connection.setRequestMethod(method);

      for (Map.Entry<String, String> header : request.getHeaders().entrySet())
      {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }

      byte[] body = request.getBody();

      // Write the request body, gzipped when the headers ask for it
      if (body != null)
      {
        // The header map is case-sensitive, so only a "Content-Encoding" key whose value is
        // exactly "gzip" triggers compression.
        boolean isGzip = request.getHeaders().containsKey("Content-Encoding")
            && request.getHeaders().get("Content-Encoding").equals("gzip");

        if (isGzip)
        {
          body = DefaultHeaders.gzip(body);
        }

        // Output must be enabled before getOutputStream. Writing the body before connect() works
        // because getOutputStream connects implicitly.
        connection.setDoOutput(true);
        connection.getOutputStream().write(body);
      }

      if (DebugConfig.isLogEnabled())
      {
        logRequest();
      }

      // Started after the body is written, so the logged time runs from there through reading the
      // response.
      Stopwatch stopwatch = new Stopwatch();

      if (isCanceled())
      {
        return null;
      }

      connection.connect();

      if (isCanceled())
      {
        return null;
      }

      response = readResponse(connection);

      if (isCanceled())
      {
        return null;
      }

      response.setUrl(url);

      if (!response.isSuccess())
      {
        // Error responses keep their body and also get an error built from the URL and the
        // response.
        response.setError(buildError(url, response));
      }
      else if (request.isCacheEnabled() && !request.isUseCache())
      {
        cacheResponse(connection, response.getBody());
      }

      if (DebugConfig.isLogEnabled())
      {
        Log.d(logTag, "Request at " + request.getUrl() + " finished in "
            + stopwatch.getElapsedTime() + " milliseconds.");

        response.logResponse();
      }
    }
    catch (Throwable e)
    {
      // Any Throwable from the steps above becomes a response carrying the error instead of an
      // exception.
      CoreException error = buildError(request.getUrl(), e);
      response = new HeadersResponse(error);
    }
    finally
    {
      onReset();
    }

    // A cancel that arrives even after a successful read discards the response, so the caller gets
    // null.
    if (isCanceled())
    {
      status = TaskState.FINISHED;
      response = null;
    }
    else
    {
      status = TaskState.FINISHED;
    }

    return response;
  }

  private ResponseData readResponseBody(HeadersResponse response, HttpURLConnection connection)
      throws IOException
  {
    InputStream inputStream;

    // getInputStream throws for error status codes, and getErrorStream may return null when the
    // server sent no body.
    if (response.isSuccess())
    {
      inputStream = connection.getInputStream();
    }
    else
    {
      inputStream = connection.getErrorStream();
    }

    // Only successful useCache responses are streamed to a file; everything else, including error
    // bodies, is read into memory.
    return response.isSuccess() && request.isUseCache() ?
        readToCache(inputStream) : readStream(inputStream);
  }

  private ResponseData readStream(InputStream stream) throws IOException
  {
    ResponseData body = new ResponseData();

    // A null stream gives an empty ResponseData rather than an error.
    if (stream != null)
    {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

      try
      {
        int n;

        byte[] buffer = new byte[4096];

        // Cancellation stops the loop early and leaves a partial body.
        while (!isCanceled() && -1 != (n = stream.read(buffer)))
        {
          outputStream.write(buffer, 0, n);
        }

        byte[] responseBody = outputStream.toByteArray();

        body.setData(responseBody);
        body.setLength(responseBody.length);
      }
      finally
      {
        stream.close();
      }
    }

    return body;
  }

  private void cacheResponse(HttpURLConnection connection, byte[] body)
  {
    String headerCacheControl = connection.getHeaderField("Cache-Control");

    if (headerCacheControl != null)
    {
      // Lowercased with a fixed locale so the check ignores case; for example, "Private, No-Store"
      // becomes "private, no-store" and is not cached. A missing header allows caching.
      headerCacheControl = headerCacheControl.toLowerCase(Locale.US);

      if (headerCacheControl.contains("no-cache")
          || headerCacheControl.contains("no-store"))
      {
        return;
      }
    }

    if (DebugConfig.isLogEnabled())
    {
      Log.d(logTag, "Caching response for url " + request.getUrl());
    }

    CachePolicy cachePolicy = request.getCacheConfig();
    CacheStorage cacheStorage = cachePolicy.getStorage();
    // Stored under the policy key, the same key readFromCache looks up next time.
    cacheStorage.write(cachePolicy.getKey(), body);
  }
}

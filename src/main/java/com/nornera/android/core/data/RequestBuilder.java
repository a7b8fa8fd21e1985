/*
 * Mutable description of one request: URL, method, headers, body, query params and cache policy,
 * which HttpRequestTask reads when it runs. Query params stay separate from the base URL until
 * resolveUrl builds the final URL, and after that getUrl returns the built URL instead. Setters
 * that return the builder can be chained.
 */
package com.nornera.android.core.data;

import android.content.Context;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.util.ValidationUtils;

@Instrumented
public class RequestBuilder
{

  private String url;
  private String method;
  private byte[] body;
  private HashMap<String, String> headers;
  private HashMap<String, Object> params;
  private boolean bodyIsJson;
  /**
   * Set only by resolveUrl when params exist; getUrl prefers it over url.
   */
  private String resolvedUrl;
  private CachePolicy cacheConfig;
  private boolean useCache;

  private Context context;

  public RequestBuilder(Context context, String url)
  {
    this(context, new RequestOptions(0, url));
  }

  public RequestBuilder(Context context, RequestOptions requestOptions)
  {
    // A null context fails here, at construction, rather than later when the request runs.
    ValidationUtils.checkNotNull(context, "Context");

    this.context = context;
    headers = new HashMap<>();
    // Every builder starts with the default policy. setCacheConfig(null) makes both isCacheable
    // and isCacheEnabled return false.
    cacheConfig = CachePolicy.getDefault();

    setUrl(requestOptions.getUrl());
    method = requestOptions.getMethod();
  }

  public byte[] getBody()
  {
    return body;
  }

  public String getUrl()
  {
    return resolvedUrl != null ? resolvedUrl : url;
  }

  public String getMethod()
  {
    return method;
  }

  public void resolveUrl() throws UnsupportedEncodingException, JSONException
  {
    if (params != null)
    {
      resolvedUrl = UrlBuilder.buildUrl(url, params);
    }
  }

  public HashMap<String, String> getHeaders()
  {
    return headers;
  }

  public Context getContext()
  {
    return context;
  }

  public CachePolicy getCacheConfig()
  {
    return cacheConfig;
  }

  public RequestBuilder setCacheConfig(CachePolicy cacheConfig)
  {
    this.cacheConfig = cacheConfig;
    return this;
  }

  /**
   * Governs reading from the cache and needs DEFAULT mode plus a storage. isCacheEnabled governs
   * writing and accepts any mode except DISABLED.
   */
  public boolean isCacheable()
  {
    return cacheConfig != null
        && cacheConfig.getMode() == CachePolicy.Mode.DEFAULT
        && cacheConfig.getStorage() != null;
  }

  public boolean isCacheEnabled()
  {
    return cacheConfig != null
        && cacheConfig.getMode() != CachePolicy.Mode.DISABLED;
  }

  public boolean isBodyJson()
  {
    return bodyIsJson;
  }

  public String getBodyAsString() throws UnsupportedEncodingException
  {
    // Expects a body to be set. Decoding is always UTF-8, matching the encoding used by
    // setBody(JSONObject).
    return new String(body, "UTF-8");
  }

  public boolean isUseCache()
  {
    return useCache;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public RequestBuilder setBody(JSONObject jsonObject) throws UnsupportedEncodingException
  {
    String json = jsonObject != null ? JSONObjectInstrumentation.toString(jsonObject) : null;
    body = json != null ? json.getBytes("UTF-8") : null;
    // A null object yields no body but still marks the body as JSON.
    bodyIsJson = true;

    return this;
  }

  public void addHeader(String name, String value)
  {
    // Recreates the map if setHeaders(null) was called earlier.
    if (headers == null)
    {
      headers = new HashMap<>();
    }
    headers.put(name, value);
  }

  public RequestBuilder setBody(byte[] body)
  {
    this.body = body;
    bodyIsJson = false;
    return this;
  }

  public RequestBuilder setHeaders(HashMap<String, String> headers)
  {
    // Keeps the caller's map itself, so later changes to that map show up in the request.
    this.headers = headers;
    return this;
  }

  public RequestBuilder addParam(String key, String value)
  {
    if (params == null)
    {
      params = new HashMap<>();
    }

    // A repeated key replaces the earlier value.
    params.put(key, value);
    return this;
  }
}

/*
 * equals and hashCode cover both method and url, and post changes method, so calling post on an
 * instance already held as a hash key leaves it unfindable.
 */
package com.nornera.android.core.data;

/**
 * The URL of an endpoint and the HTTP method it is called with (0 = GET, 1 = POST).
 */
public class RequestOptions
{
    private int method;
    private final String url;

    public RequestOptions(int method, String url)
    {
        this.method = method;
        this.url = url;
    }

    public static RequestOptions create(String url)
    {
        return new RequestOptions(0, url);
    }

    /**
     * The system property com.nornera.android.server (e.g. http://127.0.0.1:8089, the stand-in in
     * stubs/sdkserver) takes the place of the scheme and host of an SDK endpoint.
     */
    public static String onServer(String url)
    {
        String server = System.getProperty("com.nornera.android.server");
        return server == null ? url : server + url.substring(url.indexOf('/', "https://".length()));
    }

    public void post()
    {
        method = 1;
    }

    public String getUrl()
    {
        return url;
    }

    public String getMethod()
    {
        // Any method value other than 1 reads as GET.
        return method == 1 ? "POST" : "GET";
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof RequestOptions))
        {
            return false;
        }
        RequestOptions other = (RequestOptions) o;
        return method == other.method && (url == null ? other.url == null : url.equals(other.url));
    }

    @Override
    public int hashCode()
    {
        return 31 * method + (url != null ? url.hashCode() : 0);
    }
}

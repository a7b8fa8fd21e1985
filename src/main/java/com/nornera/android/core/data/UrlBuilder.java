/*
 * Appends query parameters to a URL string and encodes each name and value as UTF-8 form data.
 */
package com.nornera.android.core.data;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class UrlBuilder
{
    private UrlBuilder()
    {
    }

    /**
     * Appends the params to the URL's query, each name and value URL-encoded.
     */
    public static String buildUrl(String url, HashMap<String, Object> params)
            throws UnsupportedEncodingException
    {
        StringBuilder builder = new StringBuilder(url);
        // Picks '&' when the URL already has a query. For example, "a?x=1" with {y: 2} gives
        // "a?x=1&y=2", while "a" gives "a?y=2".
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, Object> param : params.entrySet())
        {
            // String.valueOf turns a null value into the text "null". Parameters follow the
            // HashMap's iteration order, so their order in the URL is not fixed.
            builder.append(separator)
                    .append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            // Every parameter after the first is joined with '&'.
            separator = '&';
        }
        return builder.toString();
    }
}

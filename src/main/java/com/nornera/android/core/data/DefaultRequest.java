/*
 * A RequestBuilder that starts out with the default header set from DefaultHeaders.
 */
package com.nornera.android.core.data;

import android.content.Context;

public class DefaultRequest extends RequestBuilder
{

	public DefaultRequest(Context context, RequestOptions options)
	{
		super(context, options);
        this.setHeaders(DefaultHeaders.getDefaultHeaders());
	}


}

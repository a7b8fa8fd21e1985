/*
 * Sends serialized payloads over HTTP through an ApiCall wrapped around the configured
 * RequestCallback client. For each send it builds the request from the payload, adding the body, a
 * content type, optional encoding headers and an optional signature. It then runs the call
 * synchronously through RequestExecutor and hands the raw response bytes to the DataCallback.
 * Metrics from each call go to an optional RequestMetricsListener. Instances come from
 * HttpRequestorBuilder.
 */
package com.nornera.android.core.data;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTags;

import java.util.HashMap;

public class HttpRequestor implements RequestSender<byte[]>
{
    private static final String TAG = LogTags.buildTagForClass(HttpRequestor.class);

    private final RequestCallback client;

    private final RequestMetricsListener listener;

    private final RequestSigner signer;

    private final ErrorListener errorListener;

    /**
     * Initializes the shared AppContext here, because createRequest and reportMetrics read it
     * through AppContext.get.
     */
    public HttpRequestor(HttpRequestorBuilder builder)
    {
        AppContext.init(builder.context);
        client = builder.client;
        listener = builder.listener;
        signer = builder.signer;
        errorListener = builder.errorListener;
    }

    /**
     * Blocks the calling thread until RequestExecutor.execute returns. Only a CoreException
     * becomes callback.onError; any other unchecked exception propagates to the caller of send.
     */
    @Override
    public void send(final NetworkResponse payload, final RequestOptions options, final DataCallback<byte[]> callback)
    {
        ApiCall<byte[]> call = new ApiCall<byte[]>(client)
        {
            @Override
            public void reportMetrics(RequestMetrics metrics)
            {
                if(listener != null)
                {
                    listener.initialize(AppContext.get(), metrics);
                }
            }

            @Override
            public RequestBuilder createRequest() throws Throwable
            {
                RequestBuilder request = new RequestBuilder(AppContext.get(), options);
                request.setBody(payload.getData());
                HashMap<String, String> headers = new HashMap<>();

                // Payload types 1 and 2 get a JSON content type. JsonRecordSerializer produces
                // type 1, so its batches go out as application/json.
                if(payload.getType() == 1 || payload.getType() == 2)
                {
                    headers.put("Content-Type", "application/json");
                }

                // Modifier 101 adds the encoding headers; the serializer's modifier 100 does not.
                if(payload.getModifier() == 101)
                {
                    headers.putAll(DefaultHeaders.getEncodingHeaders());
                }

                request.setHeaders(headers);

                // Signing runs last, after the body and headers are set, because the signer
                // digests the body and adds its headers to this same request.
                if(signer != null && signer.isEnabled())
                {
                    signer.sign(request, errorListener);
                }

                return request;
            }

            // Returns the response bytes unchanged and leaves their interpretation to the
            // callback.
            @Override
            public byte[] parseResponse(byte[] data) throws Throwable
            {
                return data;
            }
        };

        try
        {
            callback.onSuccess(RequestExecutor.execute(call));
        }
        catch(CoreException coreException)
        {
            callback.onError(coreException);
        }
    }

    public static class HttpRequestorBuilder
    {
        private Context context;

        private RequestCallback client;

        private RequestSigner signer;

        private ErrorListener errorListener;

        /**
         * The listener is optional, and build() checks nothing, so the signer and the error
         * listener may be absent too.
         */
        private RequestMetricsListener listener = null;

        public HttpRequestorBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public HttpRequestorBuilder setClient(RequestCallback client)
        {
            this.client = client;
            return this;
        }

        public HttpRequestorBuilder setSigner(RequestSigner signer)
        {
            this.signer = signer;
            return this;
        }

        public HttpRequestorBuilder setListener(RequestMetricsListener listener)
        {
            this.listener = listener;
            return this;
        }

        public HttpRequestorBuilder setErrorListener(ErrorListener errorListener)
        {
            this.errorListener = errorListener;
            return this;
        }

        public HttpRequestor build()
        {
            return new HttpRequestor(this);
        }

    }
}

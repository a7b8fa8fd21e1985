/*
 * Sends engagement data to a server as asynchronous HTTP requests and downloads icon bitmaps,
 * returning a TaskCanceller for each request started. Each request is an anonymous ApiCall or
 * RequestTask that the static dispatcher runs through RequestExecutor. Each one builds its request
 * in createRequest, hands RequestMetrics to reportError, and turns the response bytes into a
 * result in parseResponse. The URL-list methods fan out one task per URL and use a shared counter
 * and error holder to call the caller's callback once, after the last task finishes. AppContext is
 * initialised in the constructor because every createRequest and reportError reads it back through
 * AppContext.get().
 */
package com.nornera.android.engagement.private_;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.ApiCall;
import com.nornera.android.core.data.DataCallback;
import com.nornera.android.core.data.CoreException;
import com.nornera.android.core.data.DateUtils;
import com.nornera.android.core.data.DefaultHeaders;
import com.nornera.android.core.data.ErrorListener;
import com.nornera.android.core.data.ImageException;
import com.nornera.android.core.data.NetworkUnavailableException;
import com.nornera.android.core.data.RequestBuilder;
import com.nornera.android.core.data.RequestCallback;
import com.nornera.android.core.data.RequestExecutor;
import com.nornera.android.core.data.RequestMetrics;
import com.nornera.android.core.data.RequestOptions;
import com.nornera.android.core.data.RequestSigner;
import com.nornera.android.core.data.RequestTask;
import com.nornera.android.core.data.TaskCanceller;
import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.BitmapUtils;
import com.nornera.android.core.util.Threads;
import com.nornera.android.core.util.ValidationUtils;
import com.nornera.android.core.util.ValueHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class EngagementApiClient
        implements EngagementApi
{

    /**
     * The tag is built from the EngagementApi interface rather than this class, and is used only
     * to label the module error handler.
     */
    private final static String logTag = LogTags.buildTagForClass(EngagementApi.class);

    /**
     * One static dispatcher is shared by every request from every instance of this client.
     */
    private static final RequestCallback dispatcher = new RequestCallback();

    private final com.nornera.android.core.data.ConnectivityChecker connectivityChecker;
    /**
     * Serialised by TimestampJson as the body of each URL-list request.
     */
    private final DateUtils deviceInfo;
    /**
     * May be null, since the shorter constructor passes null; applyAuthHeaders checks for this.
     */
    private final RequestSigner requestSigner;
    private final ErrorListener requestLogger;
    private final EngageEventSink errorReporter;

    public EngagementApiClient(Context context, EngageEventSink errorReporter,
                               com.nornera.android.core.data.ConnectivityChecker connectivityChecker,
                               DateUtils deviceInfo,
                               RequestSigner requestSigner,
                               ErrorReportSink errorSender)
    {
        // Must run before any request is created, because createRequest and reportError read the
        // context through AppContext.get() on worker threads.
        AppContext.init(context);
        this.errorReporter = errorReporter;
        this.connectivityChecker = connectivityChecker;
        this.deviceInfo = deviceInfo;
        this.requestSigner = requestSigner;
        // Wraps the error sender for the main engagement module and is handed to the signer on
        // every sign call.
        requestLogger = new ModuleErrorHandler(errorSender, EngageModules.mainModule, logTag);
    }

    public EngagementApiClient(Context context, EngageEventSink errorReporter,
                               com.nornera.android.core.data.ConnectivityChecker connectivityChecker,
                               DateUtils deviceInfo)
    {
        // Passes null for both the signer and the error sender, so requests built by this instance
        // go out unsigned.
        this(context, errorReporter, connectivityChecker, deviceInfo, null, null);
    }

    @Override
    public List<TaskCanceller> sendImpressionUrls(List<String> payload, DataCallback<Void> callback)
    {
        // Impression, engaged and received URLs all take the same fan-out path through
        // sendUrlRequestList; they differ only in which interface method the caller uses.
        return sendUrlRequestList(payload, callback);
    }

    @Override
    public List<TaskCanceller> sendEngagedUrls(List<String> payload, DataCallback<Void> callback)
    {
        return sendUrlRequestList(payload, callback);
    }

    /**
     * Shared by every JSON request; downloadIcon does not call it and uses the default headers
     * instead.
     */
    private static void applyJsonHeaders(RequestBuilder builder)
    {
        builder.addHeader("Content-Type", "application/json");
        builder.addHeader("Accept", "application/vnd.inloco.inlocoengagement-v1+json");
    }

    private void applyAuthHeaders(RequestBuilder requestBuilder)
    {
        // Signing is skipped when there is no signer or when the signer reports itself disabled,
        // and the request is then sent as built.
        if (requestSigner != null && requestSigner.isEnabled())
        {
            requestSigner.sign(requestBuilder, requestLogger);
        }
    }

    @Override
    public TaskCanceller sendRegisterDeviceConfig(final RegisterDeviceConfig payload,
                                                  final DataCallback<Void> callback)
    {
        return TaskCanceller.of(RequestExecutor.executeAsync(new ApiCall<Void>(dispatcher)
                {
                    @Override
                    public RequestBuilder createRequest() throws Throwable
                    {
                        // Posts to the register endpoint with the registration config serialised
                        // by RegistrationJson.
                        RequestBuilder builder = new RequestBuilder(AppContext.get(), Endpoints.getRegisterUrl());
                        applyJsonHeaders(builder);
                        builder.setBody(RegistrationJson.toJson(payload));
                        // Signing comes last, after the URL, headers and body are set, so the
                        // signer receives the finished builder.
                        applyAuthHeaders(builder);
                        return builder;
                    }

                    @Override
                    public void reportMetrics(RequestMetrics metrics) throws Throwable
                    {
                        // Metrics from every request go through reportError.
                        reportError(metrics);
                    }

                    @Override
                    public Void parseResponse(byte[] body) throws Throwable
                    {
                        // The response body is ignored, so a successful register call gives the
                        // callback a null result.
                        return null;
                    }
                },
                callback));
    }

    @Override
    public TaskCanceller sendDeviceConfig(final DevicePushConfig payload, final DataCallback<Void> callback)
    {
        return TaskCanceller.of(RequestExecutor.executeAsync(new ApiCall<Void>(dispatcher)
                                                                         {
                                                                             @Override
                                                                             public RequestBuilder createRequest() throws Throwable
                                                                             {
                                                                                 // Sends to the opt-in endpoint, with the push config
                                                                                 // serialised by TrackersJson.
                                                                                 RequestBuilder requestBuilder = new RequestBuilder(AppContext.get(), Endpoints.getOptInUrl());
                                                                                 applyJsonHeaders(requestBuilder);
                                                                                 requestBuilder.setBody(TrackersJson.toJson(payload));
                                                                                 applyAuthHeaders(requestBuilder);
                                                                                 return requestBuilder;
                                                                             }

                                                                             @Override
                                                                             public void reportMetrics(RequestMetrics metrics) throws Throwable
                                                                             {
                                                                                 reportError(metrics);
                                                                             }

                                                                             @Override
                                                                             public Void parseResponse(final byte[] body) throws Throwable
                                                                             {
                                                                                 return null;
                                                                             }
                                                                         },
                callback));
    }

    @Override
    public TaskCanceller sendDevicePushConfig(final DevicePushConfig payload, final DataCallback<Void> callback)
    {
        return TaskCanceller.of(RequestExecutor.executeAsync(new ApiCall<Void>(dispatcher)
                                                                         {
                                                                             @Override
                                                                             public RequestBuilder createRequest() throws Throwable
                                                                             {
                                                                                 // Uses the same TrackersJson body as
                                                                                 // sendDeviceConfig but sends it to the opt-out
                                                                                 // endpoint.
                                                                                 RequestBuilder builder = new RequestBuilder(AppContext.get(), Endpoints.getOptOutUrl());
                                                                                 applyJsonHeaders(builder);
                                                                                 builder.setBody(TrackersJson.toJson(payload));
                                                                                 applyAuthHeaders(builder);
                                                                                 return builder;
                                                                             }

                                                                             @Override
                                                                             public void reportMetrics(RequestMetrics metrics) throws Throwable
                                                                             {
                                                                                 reportError(metrics);
                                                                             }

                                                                             @Override
                                                                             public Void parseResponse(final byte[] body) throws Throwable
                                                                             {
                                                                                 return null;
                                                                             }
                                                                         },
                callback));
    }

    @Override
    public List<TaskCanceller> sendReceivedUrls(List<String> payload, DataCallback<Void> callback)
    {
        return sendUrlRequestList(payload, callback);
    }

    public List<TaskCanceller> sendUrlRequestList(Collection<String> urlList, final DataCallback<Void> callback)
    {
        // The counter starts at the list size; the callback fires when it reaches zero. An empty
        // list starts no tasks and reports success to the callback on another thread.
        final AtomicInteger tasksLeft = new AtomicInteger(urlList.size());
        // Holds the most recent failure across all tasks; the final callback in onSuccess reads it
        // to decide between success and error.
        final ValueHolder<CoreException> exceptionHolder = new ValueHolder<CoreException>();
        final List<TaskCanceller> tasks = new ArrayList<TaskCanceller>();

        // Connectivity is checked before emptiness, so an empty list on a device with no
        // connection gets NetworkUnavailableException, not success.
        if (!connectivityChecker.isConnected())
        {
            // The error is delivered from a pool thread, so the caller's callback never runs
            // inside this call.
            Threads.runInPool(new Runnable()
            {
                @Override
                public void run()
                {
                    if (callback != null)
                    {
                        callback.onError(new NetworkUnavailableException());
                    }
                }

            });

            // No task is started, so the returned list has nothing to cancel.
            return new ArrayList<TaskCanceller>();
        }

        if (urlList.isEmpty())
        {
            Threads.runInPool(new Runnable()
            {
                @Override
                public void run()
                {
                    if (callback != null)
                    {
                        callback.onSuccess(null);
                    }
                }

            });

            return tasks;
        }

        // The callback is notified once all requests have finished, with an error if any of them failed
        for (final String url : urlList)
        {
            // Each URL gets its own task and its own canceller, so one request can be cancelled
            // without the others.
            tasks.add(TaskCanceller.of(RequestExecutor.executeAsync(new RequestTask<Void>(dispatcher)
                                                          {
                                                              @Override
                                                              public RequestBuilder createRequest() throws Throwable
                                                              {
                                                                  // A null entry in the list fails inside that task's
                                                                  // createRequest, not while the loop runs.
                                                                  ValidationUtils.checkNotNull(url, "Register url");
                                                                  RequestBuilder builder = new RequestBuilder(AppContext.get(), RequestOptions.create(url));
                                                                  applyJsonHeaders(builder);
                                                                  // Every URL receives the same body, built from
                                                                  // deviceInfo.
                                                                  builder.setBody(TimestampJson.toJson(deviceInfo));
                                                                  applyAuthHeaders(builder);
                                                                  return builder;
                                                              }

                                                              @Override
                                                              public void reportMetrics(RequestMetrics metrics)
                                                              {
                                                                  reportError(metrics);
                                                              }

                                                              @Override
                                                              public Void parseResponse(byte[] body) throws Throwable
                                                              {
                                                                  return null;
                                                              }
                                                          },
                    new DataCallback<Void>()
                    {

                        @Override
                        public void onSuccess(Void result)
                        {
                            // The counter and error holder are only touched when a callback
                            // exists, and nothing else reads them.
                            if (callback != null)
                            {
                                // For example, with three URLs where the second fails, the counter
                                // goes 3 to 2 to 1 to 0; when the last success brings it to 0, the
                                // stored error is found and onError is called.
                                if (tasksLeft.decrementAndGet() == 0)
                                {
                                    CoreException returnError = exceptionHolder.getValue();

                                    if (returnError == null)
                                    {
                                        callback.onSuccess(null);
                                    }
                                    else
                                    {
                                        callback.onError(returnError);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(CoreException e)
                        {
                            if (callback != null)
                            {
                                // Stored before the decrement, so a success that finishes last
                                // still sees this failure.
                                exceptionHolder.setValue(e);

                                if (tasksLeft.decrementAndGet() == 0)
                                {
                                    // When the last task to finish is itself a failure, its own
                                    // error is reported, even if an earlier task stored a
                                    // different one.
                                    callback.onError(e);
                                }
                            }
                        }

                    })));
        }

        // Cancellers appear in the order the collection was iterated.
        return tasks;
    }

    @Override
    public TaskCanceller downloadIcon(final String url, final DataCallback<Bitmap> callback)
    {
        return TaskCanceller.of(RequestExecutor.executeAsync(new ApiCall<Bitmap>(dispatcher)
                                                                           {
                                                                               @Override
                                                                               public RequestBuilder createRequest() throws Throwable
                                                                               {
                                                                                   // A null URL fails inside the task rather than at
                                                                                   // the call site.
                                                                                   ValidationUtils.checkNotNull(url, "url");

                                                                                   RequestBuilder builder = new RequestBuilder(AppContext.get(), url);
                                                                                   // Icon requests use the default headers instead of
                                                                                   // the JSON ones, and are still signed when a signer
                                                                                   // is enabled.
                                                                                   builder.setHeaders(DefaultHeaders.getDefaultHeaders());
                                                                                   applyAuthHeaders(builder);
                                                                                   return builder;
                                                                               }

                                                                               @Override
                                                                               public void reportMetrics(RequestMetrics metrics)
                                                                               {
                                                                                   reportError(metrics);
                                                                               }

                                                                               // Bitmap.getByteCount was added at this API level;
                                                                               // the annotation tells lint that this use is
                                                                               // expected.
                                                                               @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
                                                                               @Override
                                                                               public Bitmap parseResponse(byte[] body) throws Throwable
                                                                               {
                                                                                   // A missing body becomes an ImageException instead
                                                                                   // of being passed to the decoder.
                                                                                   if (body == null)
                                                                                   {
                                                                                       throw new ImageException("Null response for image request at url " + url);
                                                                                   }

                                                                                   Bitmap bitmap = BitmapUtils.decodeSampledBitmap(body, null, 0, 0);

                                                                                   // Both a failed decode (null) and an empty bitmap
                                                                                   // are treated as errors, so the callback only ever
                                                                                   // receives a non-empty bitmap.
                                                                                   if (bitmap == null || bitmap.getByteCount() == 0)
                                                                                   {
                                                                                       throw new ImageException("The bitmap could not be decoded for url " + url);
                                                                                   }

                                                                                   return bitmap;
                                                                               }
                                                                           },
                callback));
    }

    private void reportError(RequestMetrics metrics)
    {
        // Passes the application context and the request metrics to the event sink's initialize
        // method.
        errorReporter.initialize(AppContext.get(), metrics);
    }

}

/*
 * Queues events in a StorageBackend and uploads them in batches. sendEvent inserts each event on a
 * pool thread and, depending on the insert result and the immediate flag, triggers sendPending. A
 * PeriodicReloader is started and stopped by setEnabled and receives this controller as its
 * ReloadListener; onComplete flushes pending data while the controller is started. An upload dumps
 * all stored entries, serializes them through the RecordSerializer and hands the bytes to the
 * RequestSender, and the sending flag keeps it to one upload at a time. Storage is closed after a
 * successful upload or when the config is disabled, and it is reopened after a failed upload
 * started from sendEvent.
 */
package com.nornera.android.core.data;

import android.content.Context;
import android.util.SparseArray;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Threads;
import com.nornera.android.core.util.ValidationUtils;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataController implements ReloadListener
{
    public DataControllerConfig config;

    private Context context;

    private Schedulable worker;

    public StorageBackend storage;

    public RequestSender<byte[]> requestor;

    public RecordSerializer serializer;

    /**
     * True while an upload is in flight; compareAndSet in sendPending lets only one caller start a
     * send.
     */
    private AtomicBoolean sending;

    /**
     * Tracks whether the periodic worker is running, so setEnabled starts or stops it only on a
     * real transition.
     */
    private boolean started;

    private Thread.UncaughtExceptionHandler exceptionHandler;

    private static final String TAG = LogTags.buildTagForClass(DataController.class);

    protected DataController(DataController.DataControllerBuilder builder)
    {
        context = builder.context;

        config = builder.config;

        storage = builder.storage;

        serializer = builder.serializer;

        requestor = builder.requestor;

        exceptionHandler = builder.exceptionHandler;

        started = false;

        sending = new AtomicBoolean(false);

        // The worker name joins the controller id with a fixed suffix, so controllers with
        // different ids get distinct workers.
        worker = new PeriodicReloader(builder.context, config.getTentativeTransmissionsInterval(),
                config.getDataControllerId() + "DataController", this);
    }

    /**
     * Runs on the thread pool, and each branch ends in the callback. No connection or a null
     * serialization is an error, an empty storage dump is a success with null, and otherwise the
     * payload is passed to the requestor.
     */
    private void sendStoredData(final DataCallback<byte[]> callback)
    {
        Threads.runInPool(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    if(ConnectivityChecker.isConnected(context))
                    {
                        SparseArray<StorageEntry> oldConfig = storage.getEntries();
                        if(oldConfig != null && oldConfig.size() != 0)
                        {
                            NetworkResponse response = serializer.serialize(oldConfig);
                            if(response != null)
                            {
                                // Payloads over the configured WWAN limit are refused unless the
                                // device is on Wi-Fi. For example, with a 100000-byte limit, a
                                // 150000-byte dump on mobile data fails here without being sent.
                                if(response.getData().length > config.getLimitWwanSize() && !(ConnectivityChecker
                                        .isOnWifi(context)))
                                {
                                    callback.onError(new CoreException(
                                            "Error: Data is too big to be sent through mobile networks, try to " +
                                                    "connect to wifi!"));
                                }
                                else
                                {
                                    requestor.send(response, config.getService(), callback);
                                }
                            }
                            else
                            {
                                callback.onError(new CoreException("Error: Could not process storage dump data!"));
                            }
                        }
                        else
                        {
                            // A null or empty dump counts as success with a null result, and no
                            // request is made.
                            callback.onSuccess(null);
                        }
                    }
                    else
                    {
                        callback.onError(new CoreException("Error: Please check internet connection!"));
                    }

                }
                catch(Throwable t)
                {
                    // Any failure, including one thrown by the serializer or the requestor, goes
                    // to the callback first and then to the uncaught-exception handler.
                    callback.onError(new CoreException(t));
                    handleUncaught(Thread.currentThread(), t);
                }
            }
        });
    }

    /**
     * Starts the worker only when it is stopped, enabled is requested and the config allows it,
     * and stops it when it is running and enabled is false. A disabled config closes storage
     * whatever was requested, so setEnabled(true) with a disabled config leaves the worker stopped
     * and storage closed.
     */
    public void setEnabled(boolean enabled)
    {
        if (!started && enabled && config.isEnabled())
        {
            started = true;
            worker.start();
        }
        else if (started && !enabled)
        {
            started = false;
            worker.stop();
        }

        if(!config.isEnabled())
        {
            storage.close();
        }
    }

    /**
     * Stores an event with no callback and without forcing an upload.
     */
    public void addEvent(int eventType, Map<String, Serializable> data)
    {
        sendEvent(eventType, data, false, null);
    }

    /**
     * Does nothing when the config is disabled. The insert and any upload run on a pool thread, so
     * callbacks arrive off the caller's thread.
     */
    public void sendEvent(final int eventType, final Map<String, Serializable> data, final boolean immediate,
                          final DataCallback<byte[]> callback)
    {
        if(!config.isEnabled())
        {
            return;
        }

        Threads.runInPool(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    int result = storage.insert(eventType, data);

                    // An insert result of 1 on a non-immediate call only stores the event. Any
                    // other result, or an immediate call, also triggers an upload of everything
                    // pending.
                    boolean sendRequest = result == 1 && !immediate;

                    if(!sendRequest)
                    {
                        sendPending(new DataCallback<byte[]>() {
                            @Override
                            public void onSuccess(byte[] result)
                            {
                                if(callback != null)
                                {
                                    callback.onSuccess(result);
                                }
                            }

                            @Override
                            public void onError(CoreException exception)
                            {
                                // A failed upload reopens storage so that it is open for the next
                                // insert.
                                storage.open();

                                if(callback != null)
                                {
                                    callback.onError(exception);
                                }
                            }
                        });
                    }
                }
                catch(Throwable t)
                {
                    // Exceptions go straight to exceptionHandler, which build() checks is set.
                    exceptionHandler.uncaughtException(Thread.currentThread(), t);
                }

                // Non-immediate calls report success once the insert step is done, without waiting
                // for any upload; immediate calls report only through the upload callback.
                if(!immediate && callback != null)
                {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * If an upload is already running, this call returns without sending and the given callback is
     * never invoked. On success, storage is closed before the callback runs. The flag is cleared
     * only after the callback in both cases, so a callback that calls sendPending again is
     * ignored.
     */
    private void sendPending(final DataCallback<byte[]> callback)
    {
        if(sending.compareAndSet(false, true))
        {
            sendStoredData(new DataCallback<byte[]>() {
                @Override
                public void onSuccess(byte[] result)
                {
                    storage.close();
                    callback.onSuccess(result);
                    sending.set(false);
                }

                @Override
                public void onError(CoreException exception)
                {
                    callback.onError(exception);
                    sending.set(false);
                }
            });
        }
    }

    /**
     * While started, flushes pending data with no-op callbacks, then shuts down through
     * setEnabled(false) if the config has been disabled in the meantime.
     */
    @Override
    public void onComplete()
    {
        if(started)
        {
            sendPending(new DataCallback<byte[]>() {
                @Override
                public void onSuccess(byte[] result)
                {
                }

                @Override
                public void onError(CoreException exception)
                {
                }
            });

            if(!config.isEnabled())
            {
                setEnabled(false);
            }
        }

    }

    @Override
    public void onError(Throwable t)
    {
    }

    /**
     * Forwards to the configured exception handler, skipping the call when none is set.
     */
    public void handleUncaught(Thread currentThread, Throwable t)
    {
        if(exceptionHandler != null)
        {
            exceptionHandler.uncaughtException(currentThread, t);
        }
    }

    public static class DataControllerBuilder
    {
        private Context context;

        private DataControllerConfig config;

        private RequestSender<byte[]> requestor;

        private StorageBackend storage;

        private RecordSerializer serializer;

        private Thread.UncaughtExceptionHandler exceptionHandler;

        public DataControllerBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public DataControllerBuilder setConfig(DataControllerConfig config)
        {
            this.config = config;
            return this;
        }

        public DataControllerBuilder setStorage(StorageBackend storage)
        {
            this.storage = storage;
            return this;
        }

        public DataControllerBuilder setSerializer(RecordSerializer serializer)
        {
            this.serializer = serializer;
            return this;
        }

        public DataControllerBuilder setRequestor(RequestSender<byte[]> requestor)
        {
            this.requestor = requestor;
            return this;
        }

        public DataControllerBuilder setExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler)
        {
            this.exceptionHandler = exceptionHandler;
            return this;
        }

        /**
         * The context, the config and its id, and every collaborator are checked with
         * ValidationUtils.checkNotNull before the controller is built.
         */
        public DataController build()
        {
            ValidationUtils.checkNotNull(context, "Context");
            ValidationUtils.checkNotNull(config, "Data Controller Config");
            ValidationUtils.checkNotNull(config.getDataControllerId(), "Id");
            ValidationUtils.checkNotNull(storage, "Storage");
            ValidationUtils.checkNotNull(serializer, "Processor");
            ValidationUtils.checkNotNull(requestor, "Requestor");
            ValidationUtils.checkNotNull(exceptionHandler, "Uncaught Exception Handler");

            return new DataController(this);
        }
    }

}

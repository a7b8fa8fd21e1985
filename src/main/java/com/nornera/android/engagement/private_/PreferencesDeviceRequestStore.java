/*
 * Persists pending device requests and the registration flag in one named preference store.
 * Requests live under device_requests as a queue of JSON strings from DeviceRequestSerializer,
 * kept in insertion order. Every method that changes the queue reads all of it, changes it in
 * memory, writes it back and commits. The store is reopened through the global AppContext on each
 * call, and the constructor initialises that context from the one it is given.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.core.data.PreferencesManager;
import com.nornera.android.engagement.request.DeviceRequest;

import java.util.LinkedList;
import java.util.Queue;

/**
 * {@link DeviceRequestStore} implementation that serializes the objects via {@link PreferencesManager}
 */
public class PreferencesDeviceRequestStore implements DeviceRequestStore
{

    public PreferencesDeviceRequestStore(Context context)
    {
        AppContext.init(context);
    }

    private PreferencesManager.PreferenceStore openPreferences()
    {
        return PreferencesManager.getInstance(AppContext.get())
                .getStore("com.nornera.android.engagement.core.data.local.DeviceRegistry");
    }

    @Override
    public void enqueue(DeviceRequest deviceRequest)
            throws JsonMappingException
    {
        // Serializing before touching preferences means a mapping failure leaves the stored queue
        // unchanged.
        String requestJsonString = DeviceRequestSerializer.toJsonString(deviceRequest);
        // The empty LinkedList default covers the first enqueue, when no queue has been saved yet.
        Queue<String> requestsQueue = openPreferences()
                .getStringQueue("device_requests", new LinkedList<String>());

        requestsQueue.add(requestJsonString);

        PreferencesManager.PreferenceStore preferencesStore = openPreferences();
        preferencesStore.putStringQueue("device_requests", requestsQueue);
        preferencesStore.commit();
    }

    @Override
    public Queue<DeviceRequest> getDeviceRequests()
            throws JsonMappingException
    {
        Queue<DeviceRequest> deviceRequests = new LinkedList<>();
        // Reads without removing anything. A missing queue yields an empty result, and a single
        // entry that fails to decode aborts the whole read with JsonMappingException.
        Queue<String> deviceRequestsStringQueue =
                openPreferences().getStringQueue("device_requests");

        if (deviceRequestsStringQueue != null)
        {
            for (String deviceRequestString : deviceRequestsStringQueue)
            {
                final DeviceRequest deviceRequest = DeviceRequestSerializer
                        .fromJsonString(deviceRequestString);
                deviceRequests.add(deviceRequest);
            }
        }
        return deviceRequests;
    }

    @Override
    public void clear()
    {
        // Removes the register request entry and the queue in two separate commits, and leaves
        // register_device_state as it was.
        PreferencesManager.PreferenceStore requestPreferenceStore = openPreferences();
        requestPreferenceStore.remove("register_device_request");
        requestPreferenceStore.commit();

        PreferencesManager.PreferenceStore preferenceStore = openPreferences();
        preferenceStore.remove("device_requests");
        preferenceStore.commit();
    }

    @Override
    public boolean isRegisterDeviceState()
            throws JsonMappingException
    {
        // Defaults to false when the flag has never been saved.
        return openPreferences().getBoolean("register_device_state", false);
    }

    @Override
    public DeviceRequest poll()
            throws JsonMappingException
    {
        DeviceRequest deviceRequest = null;
        Queue<String> deviceRequestStringQueue =
                openPreferences().getStringQueue("device_requests");
        if (deviceRequestStringQueue != null && !deviceRequestStringQueue.isEmpty())
        {
            // The head is decoded before it is removed, so a decode failure throws while the entry
            // is still stored. With duplicate strings, remove drops the first match, which is this
            // head.
            final String deviceRequestString = deviceRequestStringQueue.iterator().next();
            deviceRequest = DeviceRequestSerializer.fromJsonString(deviceRequestString);
            deviceRequestStringQueue.remove(deviceRequestString);

            PreferencesManager.PreferenceStore preferenceStore = openPreferences();
            preferenceStore.putStringQueue("device_requests",
                    deviceRequestStringQueue);
            preferenceStore.commit();
        }
        // Null when there is no stored queue or the queue is empty.
        return deviceRequest;
    }

    @Override
    public void remove(DeviceRequest deviceRequest)
            throws JsonMappingException
    {
        // Removes the first stored entry equal to the request's JSON, as enqueue stored it.
        Queue<String> deviceRequestStringQueue =
                openPreferences().getStringQueue("device_requests");
        // Nothing is written back when the request is not in the queue.
        if (deviceRequestStringQueue != null
                && deviceRequestStringQueue.remove(DeviceRequestSerializer.toJsonString(deviceRequest)))
        {
            PreferencesManager.PreferenceStore preferenceStore = openPreferences();
            preferenceStore.putStringQueue("device_requests", deviceRequestStringQueue);
            preferenceStore.commit();
        }
    }

    @Override
    public boolean saveRegisterDeviceState(boolean state)
            throws JsonMappingException
    {
        PreferencesManager.PreferenceStore preferenceStore = openPreferences();
        preferenceStore.putBoolean("register_device_state", state);
        // Returns the commit result, so false means the flag may not have been persisted.
        return preferenceStore.commit();
    }
}

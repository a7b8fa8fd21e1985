package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.engagement.request.DeviceRequest;

import java.util.Queue;

/**
 * Serializes the register device so we can retry it later on
 */
public interface DeviceRequestStore
{

    /**
     * Enqueues a deviceRequest to the store
     *
     * @param deviceRequest deviceRequest to be stored
     */
    void enqueue(DeviceRequest deviceRequest)
            throws JsonMappingException;

    /**
     * Obtains the queue of requests ready to be sent
     *
     * @return device requests queue obtained from the store
     */
    Queue<DeviceRequest> getDeviceRequests()
            throws JsonMappingException;

    /**
     * Clears the device requests queue and the stored register device request
     */
    void clear();

    /**
     * Obtains the registration state that was saved in the device.
     *
     * @return the registration state obtained from the store
     */
    boolean isRegisterDeviceState()
            throws JsonMappingException;

    /**
     * Consumes a device request from the store Queue
     *
     * @return a polled device request, or null if the queue is empty
     */
    DeviceRequest poll()
            throws JsonMappingException;

    /**
     * Removes a device request from the store Queue, wherever it stands
     *
     * @param deviceRequest the device request to be removed
     */
    void remove(DeviceRequest deviceRequest)
            throws JsonMappingException;

    /**
     * Save the register device state
     *
     * @param state the state of the register device request
     */
    boolean saveRegisterDeviceState(boolean state)
            throws JsonMappingException;

}

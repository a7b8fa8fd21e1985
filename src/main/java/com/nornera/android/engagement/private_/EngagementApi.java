package com.nornera.android.engagement.private_;

import android.graphics.Bitmap;

import com.nornera.android.core.data.DataCallback;
import com.nornera.android.core.data.TaskCanceller;

import java.util.List;

/**
 * Encapsulates the calls needed to communicate with the platform.
 */
public interface EngagementApi
{
    /**
     * Sends the register device config to the server.
     *
     * @param deviceConfig register device config for this device
     * @param callback reports back the result or error of the send process
     * @return the task canceller to this task
     */
    TaskCanceller sendRegisterDeviceConfig(RegisterDeviceConfig deviceConfig,
                                           DataCallback<Void> callback);

    /**
     * Sends the device config to the server.
     *
     * @param deviceRequest push device config for this device
     * @param callback reports back the result or error of the send process
     * @return the task canceller to this task
     */
    TaskCanceller sendDeviceConfig(DevicePushConfig deviceRequest,
                                   DataCallback<Void> callback);

    /**
     * Sends the device config to the server.
     *
     * @param devicePushConfig device push config for this device
     * @param callback reports back the result or error of the send process
     * @return the task canceller to this task
     */
    TaskCanceller sendDevicePushConfig(DevicePushConfig devicePushConfig,
                                       DataCallback<Void> callback);

    /**
     * Downloads an image from the specified url and returns a bitmap to this image
     *
     * @param url the url to where download icon
     * @param callback reports back the bitmap image or the error of the download process
     * @return the task canceller to this task
     */
    TaskCanceller downloadIcon(String url, DataCallback<Bitmap> callback);

    /**
     * Sends the list of received urls to the network, and the results to the callback
     *
     * @param trackerUrls the list of received urls to be sent
     * @param callback reports back the result or error of the send process
     * @return the list of task cancellers to the requests
     */
    List<TaskCanceller> sendReceivedUrls(List<String> trackerUrls,
                                         DataCallback<Void> callback);

    /**
     * Sends the list of impression urls to the network, and the results to the callback
     *
     * @param trackerUrls the list of impression urls to be sent
     * @param callback reports back the result or error of the send process
     * @return the list of task cancellers to the requests
     */
    List<TaskCanceller> sendImpressionUrls(List<String> trackerUrls,
                                           DataCallback<Void> callback);

    /**
     * Sends the list of engaged urls to the network, and the results to the callback
     *
     * @param trackerUrls the list of engaged urls to be sent
     * @param callback reports back the result or error of the send process
     * @return the list of task cancellers to the requests
     */
    List<TaskCanceller> sendEngagedUrls(List<String> trackerUrls,
                                        DataCallback<Void> callback);
}

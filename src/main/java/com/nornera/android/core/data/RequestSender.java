/*
 * Hands a network response and its request options on to a typed callback.
 */
package com.nornera.android.core.data;

public interface RequestSender<T>
{
    void send(NetworkResponse payload, RequestOptions options, DataCallback<T> callback);
}

/*
 * An API call that also carries a value, a callback and an operation setting, and can apply itself
 * to a request builder.
 */
package com.nornera.android.core.data;

public abstract class StorageOperation<T> extends ApiCall<T>
{
    public abstract void setCallback(RequestCallback callback);

    public abstract AccessTokenSetting getOperation();

    public abstract void setValue(T value);

    public abstract void applyTo(RequestBuilder builder);

    public abstract boolean isRefreshable();
}

/*
 * Receives the result of a data request: either the data or an error.
 */
package com.nornera.android.core.data;

public interface DataCallback<G>
{
    void onSuccess(G data);

    void onError(CoreException networkError);
}

/*
 * Contract for adding signature headers to a request, with a switch that turns signing on or off.
 */
package com.nornera.android.core.data;

public interface RequestSigner
{
    public void sign(RequestBuilder request, ErrorListener errorListener);

    public void setEnabled(boolean enabled);

    public boolean isEnabled();
}

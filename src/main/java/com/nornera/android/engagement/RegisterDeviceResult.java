/*
 * Holds the outcome of a device registration: it is a success exactly when no CoreException is
 * held, which includes the no-argument constructor.
 */
package com.nornera.android.engagement;

import com.nornera.android.core.data.CoreException;

/**
 * For internal use only
 */
public class RegisterDeviceResult {

    public CoreException exception;

    public RegisterDeviceResult(CoreException exception) {
        this.exception = exception;
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public RegisterDeviceResult() {}

}

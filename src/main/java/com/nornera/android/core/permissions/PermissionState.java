package com.nornera.android.core.permissions;

/**
 * The representation of the permission state, for a given permission, in the system.
 */
public class PermissionState {

    /**
     * Both fields are set only in the constructor and have no setters, so a state never changes.
     * Callers replace the entry in the results map instead.
     */
    private boolean granted;

    private boolean rationale;

    /**
     * Constructs a new {@link PermissionState} instance using the given parameters.
     *
     * @param granted   the status
     * @param rationale should show rationale
     */
    public PermissionState(boolean granted, boolean rationale) {
        this.granted = granted;
        this.rationale = rationale;
    }

    /**
     * Returns whether the rationale for a particular permission should be shown.
     */
    public boolean getRationale() {
        return rationale;
    }

    /**
     * Returns the fact that a particular permission has been granted or not to the
     * Android application executing this code.
     */
    public boolean getGranted() {
        return granted;
    }

}

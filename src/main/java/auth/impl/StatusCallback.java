package auth.impl;

import com.google.android.gms.common.api.Status;

/** Callback that gets one parameter of type Status. */
public interface StatusCallback {
    /**
     * Implementations receive the call's outcome as a Status, including failure codes.
     */
    void onStatus(Status status);
}

/*
 * Immutable wrapper around one AppDetails; the getClass call rejects a null argument with a
 * NullPointerException.
 */
package com.weldedor.android.xmediator.core.internal;

public final class AppDetailsHolder {
    public final AppDetails appDetails;

    public AppDetailsHolder(AppDetails appDetails) {
        appDetails.getClass();
        this.appDetails = appDetails;
    }
}

/*
 * Shares one AdResult value for the disabled-app case, whose toString returns app_disabled
 * wherever the result is turned into text.
 */
package com.weldedor.android.xmediator.core.internal;

/**
 * Singleton result returned when the app is disabled (the `app_disabled` toggle).
 */
public final class AppDisabledError extends AdResult {
    public static final AppDisabledError INSTANCE = new AppDisabledError();

    @Override
    public final String toString() {
        return "app_disabled";
    }
}

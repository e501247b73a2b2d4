package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

/**
 * Copies the app key, bundle id and app version from consent data into AppInfo.
 */
public abstract class AppInfoMapper {

    @NotNull
    public static final AppInfo toAppInfo(@NotNull ConsentData consentData) {
        // Throws a NullPointerException on null input.
        consentData.getClass();

        return new AppInfo(
                consentData.appKey,
                consentData.bundleId,
                consentData.appVersion
        );
    }
}

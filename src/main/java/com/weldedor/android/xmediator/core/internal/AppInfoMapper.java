package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

/**
 * Copies the app key, bundle id and app version from the app details into AppInfoDTO.
 */
public abstract class AppInfoMapper {

    @NotNull
    public static final AppInfoDTO toAppInfo(@NotNull AppDetails appDetails) {
        // Throws a NullPointerException on null input.
        appDetails.getClass();

        return new AppInfoDTO(
                appDetails.getAppKey(),
                appDetails.getBundleId(),
                appDetails.getAppVersion()
        );
    }
}

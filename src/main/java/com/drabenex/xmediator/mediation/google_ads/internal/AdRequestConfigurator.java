/*
 * Adjusts the global Google Mobile Ads request configuration from mediation settings. Both methods
 * read the current configuration, change one setting through its builder and write it back, so
 * settings made elsewhere survive each call.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import android.app.Application;

import com.drabenex.xmediator.core.utils.DeviceInformation;
import com.google.android.gms.ads.AgeRestrictedTreatment;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class AdRequestConfigurator {

    /**
     * Replaces the whole test-device list. With testMode true it holds two IDs: the fixed one and
     * this device's ID. With false it is empty, which clears any IDs set by an earlier call.
     */
    public static void setTestDevices(boolean testMode, Application application) {
        RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();

        List<String> devices = new ArrayList<>();

        if (testMode) {
            devices.add("B3EEABB8EE11C2BE770B684D95219ECB");
            devices.add(new DeviceInformation(application).getDeviceId());
        }

        RequestConfiguration config = builder.setTestDeviceIds(devices).build();
        MobileAds.setRequestConfiguration(config);
    }

    public static void setAgeRestriction(Boolean ageRestricted) {
        // A null flag means "not provided" and leaves the configuration untouched; true maps to
        // CHILD, and false maps to UNSPECIFIED.
        if (ageRestricted == null) {
            return;
        }

        RequestConfiguration config = MobileAds.getRequestConfiguration()
                .toBuilder()
                .setAgeRestrictedTreatment(
                        ageRestricted
                                ? AgeRestrictedTreatment.CHILD
                                : AgeRestrictedTreatment.UNSPECIFIED
                )
                .build();
        MobileAds.setRequestConfiguration(config);
    }
}

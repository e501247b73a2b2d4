/*
 * Decides from three feature toggles whether impressions are on for a network and SDK id. A
 * disable toggle for that network overrides either enable toggle.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.Locale;

public abstract class ImpressionToggles {

    public static boolean isImpressionEnabled(XMediatorToggles toggles, String networkName, String sdkId) {
        Locale locale = Locale.ENGLISH;
        String lowercase = LocaleStrings.toLowercase(locale, networkName, locale);
        // Despite its name, isEnabled reads the all-networks key, and the next variable reads the
        // network-specific key. For a lowered name "net" and sdkId "7", the keys are
        // xmediator_all_networks_sdk_7_impression_enabled, xmediator_net_sdk_7_impression_enabled
        // and xmediator_net_sdk_7_impression_disabled.
        boolean isEnabled = toggles.isEnabled$com_weldedor_android_xmediator_core("xmediator_all_networks_sdk_" + sdkId + "_impression_enabled");
        boolean isAllNetworksSpecificSdkImpEnabled = toggles.isEnabled$com_weldedor_android_xmediator_core("xmediator_" + lowercase + "_sdk_" + sdkId + "_impression_enabled");
        boolean isSpecificSdkImpDisabled = toggles.isEnabled$com_weldedor_android_xmediator_core("xmediator_" + lowercase + "_sdk_" + sdkId + "_impression_disabled");
        if ((isEnabled || isAllNetworksSpecificSdkImpEnabled) && !isSpecificSdkImpDisabled) {
            return true;
        }
        return false;
    }
}

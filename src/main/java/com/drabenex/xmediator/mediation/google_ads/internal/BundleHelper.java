/*
 * Writes the AdMob request extras derived from consent into a bundle the caller supplies.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** Puts the user's consent into a request's AdMob extras: non-personalized ads without consent, restricted data processing for "do not sell". */
public abstract class BundleHelper {
    public static void putExtras(Bundle bundle, ConsentState consent, WeakReference<? extends Context> contextRef) {
        // Only explicit values count: a null consent or doNotSell adds nothing, so unknown consent
        // leaves ads personalized.
        if (Boolean.FALSE.equals(consent.hasUserConsent)) {
            bundle.putString("npa", "1");
        }
        if (Boolean.TRUE.equals(consent.doNotSell)) {
            bundle.putInt("rdp", 1);
        }
    }
}

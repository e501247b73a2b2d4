/*
 * Builds the consent extras into a new Bundle on every call and attaches it under the AdMob
 * adapter class. It returns the same builder, so calls can be chained.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.lang.ref.WeakReference;

/** Adds the user's consent to an Ad Manager request as its AdMob network extras (see BundleHelper). */
public abstract class AdRequestHelper {
    public static AdManagerAdRequest.Builder addOptions(AdManagerAdRequest.Builder builder, WeakReference<? extends Context> contextRef, ConsentState consent) {
        // A fresh bundle each time keeps one request's consent out of another's.
        Bundle bundle = new Bundle();
        BundleHelper.putExtras(bundle, consent, contextRef);
        return builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
    }
}

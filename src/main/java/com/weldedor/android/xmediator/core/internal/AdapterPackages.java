/*
 * Keeps a fixed table that groups package-name prefixes under short labels, with one MediaType2
 * per third-party SDK and one for this mediation library itself. Each entry pairs a label with
 * every class-name prefix belonging to that SDK, including the Open Measurement packages that
 * several networks bundle under their own names. One static set backs both accessors, so either
 * accessor gives the caller the same instance.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class AdapterPackages implements AdapterRegistry2 {
    /**
     * Kotlin's setOf keeps insertion order, so iteration visits the labels in the order written
     * here. Prefixes are not disjoint across labels: "com.fyber." under fairbid also covers
     * "com.fyber.inneractive.sdk." and "com.fyber.marketplace." under fyber, so a class name can
     * match more than one entry. The xmediator entry lists this library's own package roots under
     * both company prefixes. When adding a network, give it a new MediaType2 with every package
     * its classes live in, so that no prefix is left unlisted.
     */
    public static final Set<MediaType2> packages = SetsKt.setOf(new MediaType2(
            "applovin",
            SetsKt.setOf("com.applovin.", "com.iab.omid.library.applovin.")),
            new MediaType2("aps",
            SetsKt.setOf("com.amazon.device.ads", "com.amazon.aps.", "com.iab.omid.library.amazon")),
            new MediaType2("facebook",
                    SetsKt.setOf("com.facebook.ads.")),
            new MediaType2("fyber",
                    SetsKt.setOf("com.fyber.inneractive.sdk.",
                            "com.fyber.marketplace.",
                            "com.digitalturbine.ignite.",
                            "com.iab.omid.library.fyber.")),
            new MediaType2("fairbid",
                    SetsKt.setOf("com.fyber.",
                            "com.digitalturbine.onedt.")),
            new MediaType2("moloco",
                    SetsKt.setOf("com.moloco.sdk.")),
            new MediaType2("chartboost",
                    SetsKt.setOf("com.chartboost.sdk.")),
            new MediaType2("adcolony",
                    SetsKt.setOf("com.adcolony.sdk.",
                            "com.iab.omid.library.adcolony.")),
            new MediaType2("google",
                    SetsKt.setOf("com.google.android.gms.ads.",
                            "com.google.android.gms.internal.ads.",
                            "com.google.android.libraries.ads.",
                            "ads_mobile_sdk.",
                            "com.google.android.ump.")),
            new MediaType2("hyprmx",
                    SetsKt.setOf("com.hyprmx.android.",
                            "com.koushikdutta.quack.",
                            "com.iab.omid.library.jungroup.")),
            new MediaType2("tappx",
                    SetsKt.setOf("com.tappx.",
                            "com.iab.omid.library.tappx.")),
            new MediaType2("inmobi",
                    SetsKt.setOf("com.inmobi.",
                            "com.iab.omid.library.inmobi.")),
            new MediaType2("ironsource",
                    SetsKt.setOf("com.ironsource.",
                            "com.unity3d.mediation.",
                            "com.unity3d.ironsourceads.",
                            "com.iab.omid.library.ironsrc.")),
            new MediaType2("mintegral",
                    SetsKt.setOf("com.mbridge.msdk.",
                            "com.iab.omid.library.mmadbridge.")),
            new MediaType2("mobilefuse",
                    SetsKt.setOf("com.mobilefuse.",
                            "com.iab.omid.library.mobilefuse.")),
            new MediaType2("nefta",
                    SetsKt.setOf("com.nefta.sdk.")),
            new MediaType2("ogury",
                    SetsKt.setOf("com.ogury.",
                            "io.presage.",
                            "com.iab.omid.library.ogury")),
            new MediaType2("pangle",
                    SetsKt.setOf("com.bytedance.",
                            "com.bykv.vk.openvk.",
                            "com.apm.insight.",
                            "com.pgl.ssdk.",
                            "com.iab.omid.library.bytedance")),
            new MediaType2("stack",
                    SetsKt.setOf("io.bidmachine.",
                            "com.explorestack.")),
            new MediaType2("unity",
                    SetsKt.setOf("com.unity3d.ads.",
                            "com.unity3d.services.",
                            "com.unity3d.scar.",
                            "gatewayprotocol.",
                            "com.iab.omid.library.unity3d.")),
            new MediaType2("yandex",
                    SetsKt.setOf("com.yandex.mobile.ads.",
                            "com.yandex.ads.",
                            "com.monetization.ads.",
                            "yads.")),
            new MediaType2("vungle",
                    SetsKt.setOf("com.vungle.ads.",
                            "com.iab.omid.library.vungle.")),
            new MediaType2("pollfish",
                    SetsKt.setOf("com.pollfish.")),
            new MediaType2("appharbr",
                    SetsKt.setOf("com.appharbr.",
                            "p.haeg.w.")),
            new MediaType2("appsflyer",
                    SetsKt.setOf("com.appsflyer.")),
            new MediaType2("xmediator",
                    SetsKt.setOf("com.drabenex.xmediator.", "com.drabenex.android.xmediator.", "com.weldedor.android.",
                            "com.weldedor.xmediator.")));

    /** The prefix sets, as the crash classifiers read them. */
    public final Set<MediaType2> getRules() {
        return packages;
    }

    /**
     * Returns the shared static set itself rather than a copy, exactly as getRules does.
     */
    public final Set<MediaType2> getRuleSets() {
        return packages;
    }
}

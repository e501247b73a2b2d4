// Stand-in for the Google Mobile Ads SDK's AdMob adapter class, which requests name as the key of
// their AdMob network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {}

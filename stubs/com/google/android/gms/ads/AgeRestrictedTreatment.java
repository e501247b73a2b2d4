// Stand-in for the Google Mobile Ads SDK (see MobileAds).
package com.google.android.gms.ads;

public enum AgeRestrictedTreatment { UNSPECIFIED, CHILD }

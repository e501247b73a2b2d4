// Stand-in for the AppLovin SDK's privacy settings: the last values given (null: never set).
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    public static volatile Boolean hasUserConsent;
    public static volatile Boolean doNotSell;

    public static void setHasUserConsent(boolean value, Context context) { hasUserConsent = value; }
    public static void setDoNotSell(boolean value, Context context) { doNotSell = value; }
}

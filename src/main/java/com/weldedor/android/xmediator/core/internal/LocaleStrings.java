/*
 * Lowercases text under an explicit target locale, so the result does not follow the device's
 * default locale.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public abstract class LocaleStrings {
    
    @NotNull
    public static String toLowercase(Locale locale, @NotNull String str, Locale targetLocale) {
        String result = str.toLowerCase(targetLocale);
        return result;
    }
}

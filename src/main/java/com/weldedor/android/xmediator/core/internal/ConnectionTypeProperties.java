/*
 * Turns a connection type into a one-entry map. The key is the lower-cased constant label, and the
 * value is the enum constant's name lower-cased.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Locale;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public abstract class ConnectionTypeProperties {
    @NotNull
    public static final Map<String, String> toConnectionProperties(@NotNull ConnectionType connectionKind) {
        NetworkInfoKey networkInfoKey = NetworkInfoKey.CONNECTION_TYPE;
        Locale locale = Locale.US;
        String strLowerCase = LocaleStrings.toLowercase(locale, "CONNECTION_TYPE", locale);
        // Locale.US keeps lower-casing independent of the device's default locale, so the value is
        // stable everywhere.
        String strLowerCase2 = connectionKind.name().toLowerCase(locale);
        strLowerCase2.getClass();
        return MapsKt.mapOf(TuplesKt.to(strLowerCase, strLowerCase2));
    }
}

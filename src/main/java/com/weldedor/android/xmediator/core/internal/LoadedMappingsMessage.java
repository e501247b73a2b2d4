/*
 * Lazy log message that, when invoked, reports the mediation name mappings loaded from the
 * datastore. The map is printed with its default string form, in insertion order.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;

public final class LoadedMappingsMessage implements Function0 {

    @NotNull
    public final LinkedHashMap<String, String> mappings;

    public LoadedMappingsMessage(@NotNull LinkedHashMap<String, String> mappings) {
        this.mappings = mappings;
    }

    @Override
    @NotNull
    public final Object invoke() {
        return "Loaded mediation names mappings from datastore. Content is: " + this.mappings;
    }
}

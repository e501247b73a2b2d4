/*
 * Pairs a media type name with a set of parameters. APPLICATION is a shared instance named
 * application with no parameters.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class MediaType2 {

    public static final MediaType2 APPLICATION = new MediaType2("application", SetsKt.emptySet());
    public final String name;
    public final Set<String> parameters;

    public MediaType2(String str, Set<String> set) {
        this.name = str;
        this.parameters = set;
    }
}

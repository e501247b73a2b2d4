package com.weldedor.android.xmediator.core.internal;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one untyped concurrent map that the whole process shares statically.
 */
public abstract class CacheRegistry {
   public static final ConcurrentHashMap entries = new ConcurrentHashMap<>();
}

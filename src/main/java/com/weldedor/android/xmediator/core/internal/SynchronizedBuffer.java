package com.weldedor.android.xmediator.core.internal;

import java.util.concurrent.locks.ReentrantLock;

import kotlin.collections.ArrayDeque;

import org.jetbrains.annotations.NotNull;

/**
 * Deque and lock are both public, so every caller must hold the lock around any buffer access.
 */
public final class SynchronizedBuffer implements QueueReader, StatsMarker {

    @NotNull
    public final ReentrantLock lock = new ReentrantLock();
    
    @NotNull
    public final ArrayDeque buffer = new ArrayDeque<>(2160);
    
}

/*
 * Bounded, oldest-first buffer of memory samples shared across threads: each of its methods takes
 * the same ReentrantLock, so additions, clearing and reads through them never interleave.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.collections.ArrayDeque;

import org.jetbrains.annotations.NotNull;

public final class SynchronizedBuffer implements QueueReader, StatsMarker {

    @NotNull
    public final ReentrantLock lock = new ReentrantLock();
    
    @NotNull
    public final ArrayDeque<MemorySample> buffer = new ArrayDeque<>(CAPACITY);

    // Six hours of samples at one every 10 s.
    private static final int CAPACITY = 2160;

    /** Appends a sample, dropping the oldest one once the buffer is full. */
    public void addSample(@NotNull MemorySample sample) {
        lock.lock();
        try {
            // At capacity the oldest sample is dropped first, so the size never exceeds 2160; the
            // 2161st addition evicts the first sample.
            if (buffer.size() >= CAPACITY) {
                buffer.removeFirst();
            }
            buffer.addLast(sample);
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        lock.lock();
        try {
            buffer.clear();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public MemorySample latest() {
        lock.lock();
        try {
            // Null when the buffer is empty.
            return buffer.lastOrNull();
        } finally {
            lock.unlock();
        }
    }

    @NotNull
    @Override
    public List<MemorySample> readAll() {
        lock.lock();
        try {
            // A copy taken under the lock, so callers can iterate it while samples keep arriving.
            return new ArrayList<>(buffer);
        } finally {
            lock.unlock();
        }
    }
}

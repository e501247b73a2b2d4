/*
 * Holds one global, volatile HandlerThreadFactory, so a factory set on one thread is seen on
 * others; while the field is null, no factory is installed.
 */
package com.bytedance.sdk.component;

import android.os.HandlerThread;

/**
 * Thread settings of the component library: the factory QueuedWorkScheduler asks for its looper
 * thread (unset, it makes its own).
 */
public class ThreadConfig {

    public static volatile HandlerThreadFactory handlerThreadFactory;

    public interface HandlerThreadFactory {
        /**
         * Returns a started thread, or null to let the caller make one.
         */
        HandlerThread newHandlerThread(String name, int priority);
    }
}

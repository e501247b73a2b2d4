/*
 * Taking the message as a Function0 lets an implementation skip building text for calls it drops.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Level;

import kotlin.jvm.functions.Function0;

/**
 * Destination of level-tagged log calls whose message is built lazily by the block.
 */
public interface LogSink {
    void log(Level level, String tag, Function0 block);
}

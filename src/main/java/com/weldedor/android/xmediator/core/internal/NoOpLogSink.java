/*
 * LogSink that ignores every call and is shared through INSTANCE. The block is never invoked, so
 * no message is built.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Level;

import kotlin.jvm.functions.Function0;

public final class NoOpLogSink implements LogSink {
	public static final NoOpLogSink INSTANCE = new NoOpLogSink();

	@Override
	public final void log(Level level, String message, Function0 block) {
		// Discards every log entry.
	}
}

/*
 * Runs each task at once on the calling thread, and rejects a null task with a
 * NullPointerException.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {

    @Override
    public final void execute(Runnable command) {
        command.getClass();
        command.run();
    }
}

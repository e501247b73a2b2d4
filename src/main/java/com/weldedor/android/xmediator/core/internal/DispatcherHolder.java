package com.weldedor.android.xmediator.core.internal;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Each dispatcher is looked up only on first access of its Lazy. LazyKt.lazy defaults to
 * synchronized initialization, so concurrent first reads get the same instance.
 */
public final class DispatcherHolder {

    public final Lazy main = LazyKt.lazy(DispatcherHolder::main);

    public static final MainCoroutineDispatcher main() {
        return Dispatchers.getMain();
    }

    public final Lazy io = LazyKt.lazy(DispatcherHolder::io);

    public static final CoroutineDispatcher io() {
        return (CoroutineDispatcher) Dispatchers.getIO();
    }

    public final Lazy defaultDispatcher = LazyKt.lazy(DispatcherHolder::defaultDispatcher);

    public static final CoroutineDispatcher defaultDispatcher() {
        return (CoroutineDispatcher) Dispatchers.getDefault();
    }

    /** Session logic driven by the app's lifecycle events: main, where lifecycle observers run. */
    public final Lazy<MainCoroutineDispatcher> commonLogic = LazyKt.lazy(DispatcherHolder::main);

    /** Work on in-memory ad caches: the default pool. */
    public final Lazy<CoroutineDispatcher> dispatcherContext = LazyKt.lazy(DispatcherHolder::defaultDispatcher);

    /** IAF sequences: their fills, promises and shows, on main, where their ads are shown. */
    public final Lazy<MainCoroutineDispatcher> dispatcher = LazyKt.lazy(DispatcherHolder::main);

    /** Work tied to activities and the app's lifecycle (foreground timing, fullscreen detection): main. */
    public final Lazy<MainCoroutineDispatcher> context = LazyKt.lazy(DispatcherHolder::main);
}

/*
 * Bridges a Loadable's load callbacks into a suspended coroutine. The first outcome detaches this
 * listener from the loadable. It then resumes the continuation with either an Either error or a
 * success holding the loadable paired with its load info.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import kotlinx.coroutines.CancellableContinuation;

public final class LoadableContinuationListener implements LoadableListener {
    public final CancellableContinuation continuation;
    public final Loadable loadable;

    public LoadableContinuationListener(Loadable loadable, CancellableContinuation cancellableContinuationImpl) {
        this.loadable = loadable;
        this.continuation = cancellableContinuationImpl;
    }

    @Override // com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
    public final void onFailedToLoad(AdapterLoadError adapterLoadError) {
        adapterLoadError.getClass();
        // The listener is cleared before resuming, so the loadable stops calling back. A second
        // resume of the same continuation would throw IllegalStateException.
        this.loadable.setLoadListener(null);
        // The failure is resumed as a value, not as an exception, so the awaiting code receives an
        // Either error instead of a thrown failure.
        this.continuation.resumeWith(EitherKt.error(adapterLoadError));
    }

    @Override // com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
    public final void onLoaded(AdapterLoadInfo adapterLoadInfo) {
        adapterLoadInfo.getClass();
        this.loadable.setLoadListener(null);
        this.continuation.resumeWith(EitherKt.success(TuplesKt.to(this.loadable, adapterLoadInfo)));
    }

    @Override // com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
    public final void onLoaded(String str) {
        this.loadable.setLoadListener(null);
        // The string-only callback wraps the string in load info with a null second field and an
        // empty map, so both onLoaded paths produce the same pair shape.
        AdapterLoadInfo adapterLoadInfo = new AdapterLoadInfo(str, null, MapsKt.emptyMap());
        this.continuation.resumeWith(EitherKt.success(TuplesKt.to(this.loadable, adapterLoadInfo)));
    }
}

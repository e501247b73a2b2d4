/*
 * Wraps one CompletableDeferred in a public final field, and the constructor rejects a null
 * argument at once.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlinx.coroutines.CompletableDeferred;

public final class DeferredHolder extends AbstractPlaceholder {

    public final CompletableDeferred deferred;

    public DeferredHolder(CompletableDeferred deferred) {
        super();
        deferred.getClass();
        this.deferred = deferred;
    }
}

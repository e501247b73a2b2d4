package com.weldedor.android.xmediator.core.internal;

import kotlin.coroutines.Continuation;

public interface AdTypeFetcher {

    /**
     * Suspending; may return the suspension marker.
     */
    Object handleRequest(LoadRequest request, Continuation continuation);

    void onError(String error);
}

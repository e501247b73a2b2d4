package com.weldedor.android.xmediator.core.internal;

import kotlin.coroutines.Continuation;

public interface RequestFactory {


    /**
     * Suspending lookup for a waterfall request.
     */
    Object find(WaterfallRequest request, Continuation continuation);


    /**
     * Suspending lookup for the next result with the given params.
     */
    Object findNext(AdRequestParams params, Continuation continuation);
}

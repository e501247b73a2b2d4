/*
 * Defines shared show-failure errors. Cache-empty errors exist at both the adapter level and the
 * public level, each with code 100300. A separate show-timeout error uses code 100400.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.ShowError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;

public abstract class ShowErrors {

    public static final AdapterShowError.ShowFailed adapterCacheEmptyError;

    public static final ShowError.ShowFailed cacheEmptyError;
    public static final ShowError.ShowFailed showTimeoutError;

    static {
        // One boxed code is shared so both cache-empty errors carry the same value.
        Integer cacheEmptyCode = Integer.valueOf(100300);
        adapterCacheEmptyError = new AdapterShowError.ShowFailed(cacheEmptyCode, "CACHE_EMPTY");
        cacheEmptyError = new ShowError.ShowFailed(cacheEmptyCode, "CACHE_EMPTY");
        showTimeoutError = new ShowError.ShowFailed(Integer.valueOf(100400), "SHOW_TIMEOUT");
    }
}

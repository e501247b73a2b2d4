/*
 * Exposes a primary loadable and a fallback loadable, alongside config provider access.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;

public interface LoadablePair extends ConfigProvider {
    Loadable getLoadable();
    Loadable getFallback();
}

/*
 * Forwards initialize, close and property lookup to a NetworkProviderService that this class
 * creates itself. Callers get exactly that provider's lifecycle and property map.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import java.util.Map;

public final class DelegatingPropertiesProvider implements PropertiesProvider {
    public final PropertiesProvider delegate = new NetworkProviderService();

    @Override
    public final void initialize(Application application) {
        this.delegate.initialize(application);
    }

    @Override
    public final void close() {
        this.delegate.close();
    }

    @Override
    public final Map getProperties(Priority networkQuery) {
        return this.delegate.getProperties(networkQuery);
    }
}

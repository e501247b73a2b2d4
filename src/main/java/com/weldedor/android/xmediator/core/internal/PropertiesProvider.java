/*
 * Supplies property maps for a given priority level, and can be initialized with the application
 * and later closed.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import java.util.Map;

public interface PropertiesProvider {
    void close();

    Map getProperties(Priority networkQuery);

    void initialize(Application application);
}

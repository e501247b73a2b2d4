package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

/** 
 * Log tag for the ad objects registry.
 */
public abstract class ObjectsRegistryCategory {

    /**
     * Built once, when the class is first loaded.
     */
    public static final String registryTag = Category.constructor_impl("AD-OBJECTS-REGISTRY");
}

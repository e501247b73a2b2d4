/*
 * Abstract type whose subclasses supply their instance information on request.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class WaterfallEntry {
    public abstract InstanceInformation2 getInstanceInformation();
}

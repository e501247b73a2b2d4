/*
 * Every outcome, whatever its kind, exposes the instance's InstanceInformation2.
 */
package com.weldedor.android.xmediator.core.internal

/** What became of one waterfall instance in a load: loaded, failed, or not used. */
internal sealed class LoadResultRaw {
    abstract val information: InstanceInformation2
}

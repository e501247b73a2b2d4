/*
 * Declares an empty interface with no methods to implement.
 */
package com.weldedor.android.xmediator.core.internal;

public interface EmptyContract {
}

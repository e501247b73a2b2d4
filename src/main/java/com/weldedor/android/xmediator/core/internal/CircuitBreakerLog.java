/*
 * Holds the shared logging category tag built from the text CIRCUIT-BREAKER.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class CircuitBreakerLog {
   public static final String TAG = Category.constructor_impl("CIRCUIT-BREAKER");
}

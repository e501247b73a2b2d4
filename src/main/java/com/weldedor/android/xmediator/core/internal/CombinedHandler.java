/*
 * Combines the error handler and show handler contracts into one type.
 */
package com.weldedor.android.xmediator.core.internal;

public interface CombinedHandler extends ErrorHandler, ShowHandler {
}

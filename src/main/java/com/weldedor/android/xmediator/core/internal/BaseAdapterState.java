/*
 * Empty abstract class; subclasses inherit no state or behavior from it.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class BaseAdapterState {
}

/*
 * Empty interface; it declares no methods, so it adds no behavior.
 */
package com.weldedor.android.xmediator.core.internal;

public interface ConfigFactoryHolder {}

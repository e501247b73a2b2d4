/*
 * Empty abstract base class; it declares no fields or methods.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class AbstractPlugin {}

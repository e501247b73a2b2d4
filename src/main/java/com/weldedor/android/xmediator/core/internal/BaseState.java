/*
 * Empty abstract base type that state types extend.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class BaseState {
}

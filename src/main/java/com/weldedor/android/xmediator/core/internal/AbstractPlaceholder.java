/*
 * Declares an empty abstract class with no members, for subclasses to extend.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class AbstractPlaceholder {
}

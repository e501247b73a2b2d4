/*
 * Declares an empty abstract class with no members.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class Helpers {
}

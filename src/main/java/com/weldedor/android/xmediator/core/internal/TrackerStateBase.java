/*
 * Empty abstract base with no members, usable only as a supertype.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class TrackerStateBase {
}

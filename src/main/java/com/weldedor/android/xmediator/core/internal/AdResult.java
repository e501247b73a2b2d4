/*
 * Empty abstract base type for result values; it declares no members.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class AdResult {
}

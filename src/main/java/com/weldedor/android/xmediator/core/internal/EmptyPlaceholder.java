/*
 * A final class with no fields or methods; instances carry no state.
 */
package com.weldedor.android.xmediator.core.internal;

public final class EmptyPlaceholder {
}

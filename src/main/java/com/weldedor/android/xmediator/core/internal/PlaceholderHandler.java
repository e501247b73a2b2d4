/*
 * Declares a final class implementing UuidGenerator with no members of its own.
 */
package com.weldedor.android.xmediator.core.internal;

public final class PlaceholderHandler implements UuidGenerator {
}

/*
 * Final class with no fields or methods; it carries no behaviour.
 */
package com.weldedor.android.xmediator.core.internal;

public final class Placeholder {
}

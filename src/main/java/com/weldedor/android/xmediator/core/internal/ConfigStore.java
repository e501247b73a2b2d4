/*
 * Extends ImpressionSource and adds no members of its own.
 */
package com.weldedor.android.xmediator.core.internal;

public interface ConfigStore extends ImpressionSource {
}

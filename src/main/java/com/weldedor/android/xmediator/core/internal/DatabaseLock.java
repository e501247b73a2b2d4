/*
 * Empty final class with no fields or methods; its instances carry no state.
 */
package com.weldedor.android.xmediator.core.internal;

public final class DatabaseLock {
}

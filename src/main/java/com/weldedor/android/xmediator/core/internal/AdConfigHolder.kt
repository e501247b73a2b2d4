/*
 * Holds the latest config, and update is its only writer.
 */
package com.weldedor.android.xmediator.core.internal

/** The ad repository config of the last init response. */
internal class AdConfigHolder {
    /**
     * Volatile, so a config written by update on one thread is seen by readers on other threads
     * without locking.
     */
    @Volatile
    var config: AdRepositoryConfig? = null
        private set

    /** A null config (an init response without one) clears the previous config. */
    fun update(config: AdRepositoryConfig?) {
        this.config = config
    }
}

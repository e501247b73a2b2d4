/*
 * Declares a start that takes its configuration and a stop that takes none.
 */
package com.weldedor.android.xmediator.core.internal

/** Starts and stops the periodic SDK state emission (SdkState events and ad repository metrics logs). */
internal interface SdkStateEmitterContract {
    fun start(config: SdkStateEmitterConfig)

    fun stop()
}

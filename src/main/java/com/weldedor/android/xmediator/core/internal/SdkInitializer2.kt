/*
 * Declares connectivity access. connectedState is a mutable flow that any holder can observe or
 * set, isConnected gives a plain Boolean, initialize takes the Application, and awaitConnected
 * bounds its wait by a Duration.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import kotlin.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow

/** The device's connectivity as the SDK sees it: the current state, its flow, and a wait for a network. */
interface SdkInitializer2 {
   val connectedState: MutableStateFlow<Boolean>

   val isConnected: Boolean

   fun initialize(application: Application)

   /**
    * Suspends for at most the given timeout (none when null) until the device is connected; true when it is.
    */
   suspend fun awaitConnected(timeout: Duration?): Boolean
}

/*
 * Preferences DataStore edit block that stores value under a key built from prefix and the cache's
 * key suffix; create binds the MutablePreferences to a fresh copy and invokeSuspend writes it.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

/**
 * Suspending lambda that writes a single string preference value.
 */
internal class SaveStringPreferenceLambda(
    private val keyHolder: WaterfallCache,
    private val prefix: String,
    private val value: String,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Continuation<Unit>, Any?> {
    var preferences: MutablePreferences? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<*> {
        // Passes this.value because the create parameter named value is the preferences object,
        // not the string.
        return SaveStringPreferenceLambda(
            keyHolder,
            prefix,
            this.value,
            completion as Continuation<Any?>
        ).also { invoke ->
            invoke.preferences = value as MutablePreferences?
        }
    }

    override fun invoke(value: Any?, continuation: Continuation<Unit>): Any? {
        return (create(value, continuation) as SaveStringPreferenceLambda).invokeSuspend(Unit)
    }

    override fun invokeSuspend(p0: Result<Any?>): Any? {
        // With prefix "p" and cacheKeySuffix "s" the key is "p:s"; checkNotNull fails if no
        // preferences were bound through create.
        checkNotNull(preferences)[stringPreferencesKey("$prefix:${keyHolder.cacheKeySuffix}")] =
            this.value
        return Unit
    }
}

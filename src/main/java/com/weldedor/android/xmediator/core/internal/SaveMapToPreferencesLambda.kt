/*
 * Preferences DataStore edit block: create binds the MutablePreferences being edited to a fresh
 * copy, and invokeSuspend then stores values as one JSON string under the remote-config key, or
 * removes that key when values is null.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.datastore.preferences.core.MutablePreferences
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

/**
 * Suspending lambda that writes remote-config values into the Preferences DataStore.
 */
internal class SaveMapToPreferencesLambda(
    private val values: Map<*, *>?,
    private val keys: RemoteConfigRepository,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Continuation<Unit>, Any?> {
    var preferences: MutablePreferences? = null

    /**
     * Each call builds a new instance with the same values and repository, so one instance can
     * serve several edits without sharing preferences.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<*> =
        SaveMapToPreferencesLambda(
            values,
            keys,
            completion as Continuation<Any?>
        ).also { invoke ->
            invoke.preferences = value as MutablePreferences?
        }

    override fun invoke(value: Any?,
                        continuation: Continuation<Unit>,
    ): Any? {
        return (create(value, continuation) as SaveMapToPreferencesLambda).invokeSuspend(Unit)
    }

    override fun invokeSuspend(p0: Result<Any?>): Any? {
        val mutablePreferences = checkNotNull(preferences)
        val psk = RemoteConfigRepository.remoteConfigKey
        // A null map clears the stored config rather than writing a JSON null.
        if (values == null) {
            mutablePreferences.remove(psk)
        } else {
            mutablePreferences[psk] = keys.gson.toJson(values)
        }
        return Unit
    }
}

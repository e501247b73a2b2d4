/*
 * Shared helpers: text ids for UUIDs, a wrapper that turns a thrown HTTP failure into an Either
 * error and logs a warning, conversion of values into custom-property types, and lookups on a load
 * result's first adapter instance.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.InternalLoadResult
import com.weldedor.android.xmediator.core.internal.LoadSuccess
import java.net.SocketTimeoutException
import java.util.UUID

/** Category of the HTTP plumbing's logs (Java reads it as a String). */
const val NETWORK_CATEGORY: String = "NETWORK"

const val constantValue: String = "default"

val helperLogCategory = Category("HTTP-INTERCEPTORS")

val tag = Category("INIT-REQUEST")

/** The text form of ids made from UUIDs. */
fun UUID.toIdString(): String = toString()

/**
 * Both toIdString forms would compile to the same JVM signature, so this one is renamed, and Java
 * calls it as asString.
 */
@JvmName("asString")
fun toIdString(uuid: UUID): String = uuid.toIdString()

/**
 * Runs an HTTP call and turns any failure into an [HttpError]: a timeout into
 * [HttpError.SocketTimeout], anything else into [HttpError.Unexpected] with its message.
 */
internal suspend fun <T> executeRequest(label: String, block: suspend () -> T): Either<HttpError, T> =
    try {
        // The timeout clause comes before the general Exception clause, which would otherwise
        // catch timeouts as Unexpected.
        block().success()
    } catch (e: SocketTimeoutException) {
        XMediatorLogger.warning(Category(NETWORK_CATEGORY)) { "$label timed out" }
        HttpError.SocketTimeout.error()
    } catch (e: Exception) {
        XMediatorLogger.warning(Category(NETWORK_CATEGORY)) { "$label failed: ${e.message}" }
        // When there is no message the class name is used, so an IOException without a message
        // gives Unexpected("IOException").
        HttpError.Unexpected(e.message ?: e.javaClass.simpleName).error()
    }

/**
 * Brings a value into a type that custom properties hold: the supported types pass as they are,
 * a set keeps its elements as text, anything else becomes its text.
 */
fun toCustomPropertyValue(value: Any?): Any = when (value) {
    is String, is Boolean, is Int, is Long, is Float, is Double -> value
    is Set<*> -> value.mapNotNull { it?.toString() }.toSet()
    // Null becomes the text "null", and a set drops its null elements, so setOf(1, null) gives
    // {"1"}; a List is not a Set, so it becomes its text.
    null -> "null"
    else -> value.toString()
}

/** The name of the network that filled this load, as the network autorefresh toggles name it. */
internal fun InternalLoadResult.networkName(): String? = firstAdapterInstance?.information?.instanceName

/**
 * Returns the property of the same name; networkName reads through it with safe calls, so a
 * missing instance or missing information gives null.
 */
internal fun InternalLoadResult.firstAdapterInstance(): LoadSuccess? = firstAdapterInstance

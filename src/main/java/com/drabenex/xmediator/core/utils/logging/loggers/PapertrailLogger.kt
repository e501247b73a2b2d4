/*
 * Batches log lines and posts them to a remote HTTP endpoint. log hands each message to an actor
 * channel. A coroutine on an IO scope ticks every draftRate milliseconds, asks the actor for the
 * pending lines and, if there are any, joins them with newlines into a plain-text body sent
 * through a Retrofit client. Send failures other than cancellation are swallowed, so the tick loop
 * keeps running.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.weldedor.android.xmediator.core.internal.MessageWrapper
import com.weldedor.android.xmediator.core.internal.ResultActor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit

internal class PapertrailLogger(
    private val host: String,
    private val token: String,
    okHttpClient: OkHttpClient
) {

    private val queue: ResultActor<List<String>>
    private val api: PapertrailApi

    init {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        queue = ResultActor<List<String>>(scope)

        api = Retrofit.Builder()
            .baseUrl(if (host.endsWith("/")) host else "$host/")
            .client(okHttpClient)
            .build()
            .create(PapertrailApi::class.java)

        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            // Publishing errors are ignored
        }
        // A failed send is ignored and the next tick flushes again.
        scope.launch(exceptionHandler) {
            // initialDelayMillis = 0 makes the first flush happen immediately rather than after
            // the first interval.
            ticker(draftRate, initialDelayMillis = 0).consumeEach {
                val logLines = queue.requestAndAwait()
                if (logLines.isNotEmpty()) {
                    try {
                        sendLogs(logLines)
                    } catch (e: Exception) {
                        // Cancellation is rethrown so that cancelling the scope stops the ticker
                        // loop instead of being swallowed like a send error.
                        if (e is CancellationException) throw e
                        // Publishing errors are ignored
                    }
                }
            }
        }
    }

    suspend fun log(message: String) {
        queue.channel.send(MessageWrapper(message))
    }

    private suspend fun sendLogs(logLines: List<String>) {
        api.postLogs(
            endpoint = if (host.endsWith("/")) host.removeSuffix("/") else host,
            token = token,
            body = logLines.joinToString("\n").toRequestBody("text/plain".toMediaType())
        )
    }

    companion object {
        /**
         * Interval in milliseconds at which all queued messages are flushed.
         */
        internal const val draftRate: Long = 5_000L
    }
}

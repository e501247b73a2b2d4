/*
 * Gathers cached error reports from the error store, sends each one through the event hub, and
 * deletes the cache file of every report whose send succeeded. Files that fail to parse as JSON
 * are deleted at once. Reports whose send failed keep their files for a later cleanUp. The hub is
 * flushed last.
 */
package com.weldedor.android.xmediator.core.internal

import java.io.File
import java.io.FileReader
import org.json.JSONException
import org.json.JSONObject

internal class CachedErrorCleaner(
    private val eventHub: EventHub,
) {
    suspend fun cleanUp() {
        val errorStore = eventHub.errorStore
        // Any exception other than JSONException, such as a failure listing or reading files,
        // aborts the whole scan, and no report is sent.
        val reports =
            runCatching {
                val reports = mutableListOf<ErrorReport2>()
                errorStore.loadErrorFiles().forEach { errorFile ->
                    val report =
                        try {
                            FileReader(errorFile).use { reader ->
                                val json = JSONObject(reader.readText())
                                // Converts the clock reading to whole seconds by integer division,
                                // so 1999 becomes 1.
                                val nowInSeconds = errorStore.clock.now() / 1000
                                EventJsonMapper.fromJson(json, nowInSeconds)
                            }
                        } catch (e: JSONException) {
                            // A malformed file is removed so it is not parsed again on the next
                            // run.
                            errorFile.delete()
                            null
                        }

                    report?.let { reports.add(it) }
                }

                reports
            }.getOrElse { emptyList() }

        val savedErrors =
            reports.mapNotNull { error ->
                val sent = eventHub.sendReport(error, async = true)
                // Only reports for which sendReport returned true are kept for deletion.
                if (sent) error else null
            }

        savedErrors.forEach {
            // Each deletion is wrapped on its own, so one failure does not stop the rest.
            runCatching {
                val eventsDirectory =
                    File(errorStore.application.applicationContext.cacheDir, "xmediator-errors")
                if (!eventsDirectory.exists()) eventsDirectory.mkdir()

                val file = File(eventsDirectory, "error-${it.id}.json")
                file.delete()
            }
        }

        // Runs after every send is queued with async = true.
        eventHub.flush()
    }
}

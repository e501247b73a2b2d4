/*
 * Writes error reports as JSON files into a cache subdirectory and lists those files back.
 * saveError runs inside runCatching and discards the result, so a failed mapping or write is not
 * reported to the caller.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import java.io.File
import java.io.FileWriter
import java.util.concurrent.Executors

internal class ErrorReportStore(val application: Application, val clock: SystemClock2) :
    BidderMarker {

    private val executor = Executors.newSingleThreadExecutor()

    override fun saveError(error: ErrorReport2) {
        runCatching {
            val json = EventJsonMapper.toJson(error)
            val dir = File(application.applicationContext.cacheDir, "xmediator-errors")

            if (!dir.exists()) {
                dir.mkdir()
            }

            // One file per report id, and FileWriter without append replaces an earlier file with
            // the same id.
            val file = File(dir, "error-${error.id}.json")

            FileWriter(file).use {
                it.write(json.toString())
            }
        }
    }

    fun loadErrorFiles(): List<File> {
        val dir = File(application.applicationContext.cacheDir, "xmediator-errors")

        if (!dir.exists()) {
            dir.mkdir()
        }

        val filesArray = dir.list() ?: return emptyList()

        // Only names shaped like error-*.json are kept, which matches what saveError writes.
        return filesArray
            .filter { it.startsWith("error-") }
            .filter { it.endsWith(".json") }
            .map { File(dir, it) }
    }
}

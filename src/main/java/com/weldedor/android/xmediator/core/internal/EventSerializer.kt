/*
 * Builds a JSON string for an error report: event fields at the top level, a nested device object
 * from the info source, and an ab_tests array when the event has tests.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import org.json.JSONArray
import org.json.JSONObject

class EventSerializer(
    private val infoSource: StateMarker,
) {

    /**
     * Suspends while device info is collected, then returns the compact string form of the
     * assembled object.
     */
    suspend fun toJson(event: ErrorReport2): String {
        val device = infoSource.collectDeviceInfo()
        val mainObject =
            JSONObject().apply {
                put("id", event.id)
                put("type", event.type)
                put("timestamp", event.timestamp)
                // putOpt skips null values, so absent optional fields are left out rather than
                // written as null.
                putOpt("component", event.component)
                putOpt("message", event.message)
                putOpt("threads_count", event.threadCount)
                // Toggles are read again on every call, so the output reflects their state at
                // serialization time.
                put("toggles", JSONArray(XMediatorToggles.getAll()))

                putOpt("stacktrace", event.stacktrace)
                putOpt("thread", event.threadName)
                // When no device info comes back, the device key is omitted entirely, and each
                // field inside the device object is optional on its own.
                device?.let {
                    val deviceObject =
                        JSONObject().apply {
                            putOpt("make", it.make)
                            putOpt("model", it.model)
                            putOpt("os", it.os)
                            putOpt("osv", it.osv)
                            putOpt("osvr", it.osvr)
                            putOpt("memory_free", it.memoryFree)
                            putOpt("memory_threshold", it.memoryThreshold)
                            putOpt("memory_total", it.memoryTotal)
                            putOpt("web_view_package", it.webViewPackage)
                            putOpt("web_view_version", it.webViewVersion)
                        }
                    putOpt("device", deviceObject)
                }
                // Every test is written with put for all four fields, and an empty list still
                // produces an empty ab_tests array rather than no key.
                event.abTests?.let { tests ->
                    val abTestsArray = JSONArray()
                    tests.forEach { test ->
                        abTestsArray.put(
                            JSONObject().apply {
                                put("id", test.id)
                                put("type", test.type)
                                put("name", test.name)
                                put("group", test.group)
                            },
                        )
                    }
                    putOpt("ab_tests", abTestsArray)
                }
            }
        return mainObject.toString()
    }
}

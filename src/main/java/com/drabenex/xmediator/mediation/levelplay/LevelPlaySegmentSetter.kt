/*
 * Builds a LevelPlay segment from a map of user properties and passes it to LevelPlay only when
 * its data differs from the last segment applied. configure fills a new segment through the typed
 * setters and compares its segmentData with the stored copy. Only when they differ does it set the
 * segment, log, and store the new data.
 */
package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.segment.LevelPlaySegment

internal object LevelPlaySegmentSetter {
    /**
     * Last segmentData passed to LevelPlay. It starts empty, so a first call whose segment yields
     * no data returns early and never sets a segment.
     */
    private var lastAppliedConfig: ArrayList<Pair<String, String>> = ArrayList()

    fun configure(params: Map<String, Any>) {
        val levelPlaySegment = LevelPlaySegment()
        assignSegmentProperties(levelPlaySegment, params)
        val segmentData: ArrayList<Pair<String, String>> = levelPlaySegment.segmentData
        // List equality compares pairs in order, so the same entries in another order count as a
        // change.
        if (segmentData == lastAppliedConfig) {
            // Avoids setting the same segment data
            return
        }
        LevelPlay.setSegment(levelPlaySegment).also {
            (XMediatorLogger::info withTag Category.levelPlay) { "Set segment: $segmentData" }

            val segmentProperties = getMappedSegmentProperties(params)

            // The mapped list counts each param whose value has an accepted type. For example,
            // four such params against three entries in segmentData means the segment kept fewer
            // than were given, and this is only logged.
            if (segmentProperties.size > segmentData.size) {
                (XMediatorLogger::debug withTag Category.levelPlay) { "Segment custom properties are exceeded: $segmentProperties" }
            }

        }
        lastAppliedConfig = segmentData
    }

    private fun assignSegmentProperties(
        levelPlaySegment: LevelPlaySegment,
        params: Map<String, Any>
    ) {
        for ((key, value) in params) {
            // Each setter checks the runtime type and silently drops anything else. Level given as
            // 5L (Long) or iap_total given as 10 (Int) is ignored, and custom keys take only
            // String values.
            when (key) {
                /* Segment reserved classifications */
                SegmentNames.PAYING -> setPaying(levelPlaySegment, value)
                SegmentNames.IAP_TOTAL -> setIapTotal(levelPlaySegment, value)
                SegmentNames.LEVEL -> setLevel(levelPlaySegment, value)
                SegmentNames.SEGMENT_NAME -> setSegmentName(levelPlaySegment, value)

                /* Custom classifications */
                else -> setCustomProperty(levelPlaySegment, key, value)
            }
        }
    }

    private fun setPaying(levelPlaySegment: LevelPlaySegment, value: Any) {
        if (value is Boolean) {
            levelPlaySegment.paying = value
        }
    }

    private fun setLevel(levelPlaySegment: LevelPlaySegment, value: Any) {
        if (value is Int) {
            levelPlaySegment.level = value
        }
    }

    private fun setIapTotal(levelPlaySegment: LevelPlaySegment, value: Any) {
        if (value is Double) {
            levelPlaySegment.iapTotal = value
        }
    }

    private fun setSegmentName(levelPlaySegment: LevelPlaySegment, value: Any) {
        if (value is String) {
            levelPlaySegment.segmentName = value
        }
    }

    private fun setCustomProperty(levelPlaySegment: LevelPlaySegment, key: String, value: Any) {
        if (value is String) {
            levelPlaySegment.setCustom(key, value)
        }
    }

    /**
     * Applies the same type checks as the setters and turns accepted values into strings, for the
     * size check and the log only.
     */
    private fun getMappedSegmentProperties(params: Map<String, Any>): List<Pair<String, String>> =
        params.mapNotNull { (key, value) ->
            when (key) {
                SegmentNames.PAYING -> (value as? Boolean)?.let { key to it.toString() }
                SegmentNames.IAP_TOTAL -> (value as? Double)?.let { key to it.toString() }
                SegmentNames.LEVEL -> (value as? Int)?.let { key to it.toString() }
                SegmentNames.SEGMENT_NAME -> (value as? String)?.let { key to it }
                else -> (value as? String)?.let { key to it }
            }
        }
}

private object SegmentNames {
    const val PAYING = "paying"
    const val IAP_TOTAL = "iap_total"
    const val LEVEL = "level"
    const val SEGMENT_NAME = "segment_name"
}

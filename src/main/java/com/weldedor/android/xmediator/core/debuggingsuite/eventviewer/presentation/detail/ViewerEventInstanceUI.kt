/*
 * Builds the display row for one ad instance's load result. from chooses the mediation and
 * ad-network names by result type. It sets each name's View visibility by whether that name is
 * empty, takes status text and colour from the extension functions, and formats eCPM to two
 * decimals.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.annotation.ColorRes
import com.weldedor.android.xmediator.core.internal.LoadSuccess
import com.weldedor.android.xmediator.core.internal.MediationKey
import com.weldedor.android.xmediator.core.internal.NetworkMapping
import com.weldedor.android.xmediator.core.internal.LoadResultRaw
import java.util.Locale

internal data class ViewerEventInstanceUI(
    val mediationName: String,
    val mediationNameVisibility: Int,
    val adNetworkName: String,
    val adNetworkNameVisibility: Int,
    val imageName: String,
    val statusText: String,
    @ColorRes val statusColor: Int,
    val latencyText: String,
    val ecpm: String,
) {
    companion object {
        fun from(instanceResult: LoadResultRaw, mapping: NetworkMapping): ViewerEventInstanceUI {
            // A LoadSuccess uses its own mapping and mapped sub-network; any other result uses the
            // passed mapping, and gets a network name only for X3M.
            val (mediationName, adNetworkName) = when (instanceResult) {
                is LoadSuccess -> instanceResult.mapping.name.orEmpty() to instanceResult.getMappedSubNetwork()
                else -> mapping.name.orEmpty() to when (instanceResult.information.mediationKey) {
                    MediationKey.X3M -> {
                        val subNetworkName = instanceResult.information.instanceName
                        // Falls back to the raw instance name when networks is null or lacks the
                        // key, e.g. "abc" missing gives "abc".
                        mapping.networks?.get(subNetworkName) ?: subNetworkName
                    }

                    else -> null
                }
            }

            return ViewerEventInstanceUI(
                mediationName = mediationName,
                mediationNameVisibility = if (mediationName.isNotEmpty()) VISIBLE else GONE,
                adNetworkName = adNetworkName.orEmpty(),
                adNetworkNameVisibility = if (adNetworkName.isNullOrEmpty()) GONE else VISIBLE,
                imageName = instanceResult.information.instanceName,
                statusText = instanceResult.toStatusText(),
                statusColor = instanceResult.toStatusColor(),
                latencyText = instanceResult.toString(),
                ecpm = String.format(Locale.ENGLISH, "%3.2f", (instanceResult as? LoadSuccess)?.ecpm ?: instanceResult.information.ecpm),
            )
        }
    }
}

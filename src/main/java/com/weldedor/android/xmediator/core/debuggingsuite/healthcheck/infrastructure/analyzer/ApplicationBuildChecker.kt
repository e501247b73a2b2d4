/*
 * Classifies the running app as a debug or release build from the debuggable flag in its
 * ApplicationInfo.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import android.content.Context
import android.content.pm.ApplicationInfo
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.BuildChecker
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.BuildEnvironment

class ApplicationBuildChecker(private val context: Context) : BuildChecker {
    override fun getEnvironment(): BuildEnvironment {
        // Any nonzero result of the bitwise and means the debuggable flag is set.
        val isDebugBuild = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        return if (isDebugBuild) {
            BuildEnvironment.DEBUG
        } else {
            BuildEnvironment.RELEASE
        }
    }
}

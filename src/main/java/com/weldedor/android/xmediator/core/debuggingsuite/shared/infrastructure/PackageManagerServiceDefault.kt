/*
 * Reads one meta-data value of the running app, looked up through the app's own package name.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import android.content.Context
import android.content.pm.PackageManager
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.PackageManagerService

/** Reads an application meta-data value through the package manager; null when absent. */
internal class PackageManagerServiceDefault : PackageManagerService {
    override fun getAppInfoMetaDataFrom(context: Context, key: String): String? = try {
        // toString turns non-text values into text, so an integer 5 comes back as "5". A missing
        // bundle or key gives null.
        context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get(key)?.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}

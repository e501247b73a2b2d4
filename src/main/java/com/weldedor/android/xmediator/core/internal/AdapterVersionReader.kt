package com.weldedor.android.xmediator.core.internal

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdapterVersionReader {
    private val versions = LinkedHashMap<String, String?>()

    fun loadVersions(context: Context) {
        try {
            val packageName = context.packageName
            val packageManager = context.packageManager
            val appInfo =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getApplicationInfo(
                        packageName,
                        PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()),
                    )
                } else {
                    packageManager.getApplicationInfo(
                        packageName,
                        PackageManager.GET_META_DATA,
                    )
                }

            // Only meta-data keys beginning with a known mediation package prefix are kept. Each
            // value is read as a string, with an empty default when the key holds no string.
            // An app with no meta-data at all has a null bundle and no adapter versions.
            appInfo.metaData?.keySet().orEmpty()
                .filter { key ->
                    MediationPackages.packageNames.any { prefix ->
                        key.startsWith(
                            prefix,
                        )
                    }
                }
                .forEach { key ->
                    versions[key] = appInfo.metaData.getString(key, "")
                }
        } catch (error: PackageManager.NameNotFoundException) {
            XMediatorLogger.error(Category.adapters) { "Failed to get adapter versions: $error" }
        }
    }

    /**
     * This returns the live map, not a copy, so later loads are visible to holders of it.
     */
    fun getVersions(): LinkedHashMap<String, String?> {
        XMediatorLogger.info(Category.adapters) { "Adapter versions: $versions" }
        return versions
    }
}

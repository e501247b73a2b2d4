/*
 * Reports the WebView package name and version as properties once an application has been
 * supplied. Before initialize, or after close, getProperties returns an empty map.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;
import android.content.pm.PackageInfo;

import android.webkit.WebView;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class WebViewInfoProvider implements PropertiesProvider {
    public Application application;

    public static Map<String, String> collectWebViewInfo(Application application) {
        try {
            PackageInfo webViewPackageInfo = WebView.getCurrentWebViewPackage();
            // A missing package, or a missing name or version, becomes "unknown", so both keys are
            // always present on success.
            String packageName = (webViewPackageInfo == null || webViewPackageInfo.packageName == null) ? "unknown" : webViewPackageInfo.packageName;
            String packageVersion = (webViewPackageInfo == null || webViewPackageInfo.versionName == null) ? "unknown" : webViewPackageInfo.versionName;

            NetworkInfoKey connectionType = NetworkInfoKey.CONNECTION_TYPE;
            // Lower-casing with Locale.US keeps the keys such as "web_view_package_name" the same
            // under any default locale.
            String nameKey = "WEB_VIEW_PACKAGE_NAME".toLowerCase(Locale.US);
            Pair<String, String> namePair = TuplesKt.to(nameKey, packageName);
            String versionKey = "WEB_VIEW_PACKAGE_VERSION".toLowerCase(Locale.US);
            return MapsKt.mapOf(
                    namePair,
                    TuplesKt.to(versionKey, packageVersion)
            );
        } catch (Exception e) {
            XMediatorLogger.INSTANCE.warning_brL6HTI(Category.Companion.getDefault_07kVy60(), () -> errorMessage(e));
            return MapsKt.emptyMap();
        }
    }

    @Override
    public final void initialize(Application application) {
        this.application = application;
    }

    @Override
    public final void close() {
        this.application = null;
    }

    @Override
    public final Map<String, String> getProperties(Priority query) {
        Application app = application;
        // The application is read once into a local, so a concurrent close cannot null it between
        // the check and the call.
        return app != null ? collectWebViewInfo(app) : MapsKt.emptyMap();
    }

    public static final String errorMessage(Exception e) {
        return "Error retrieving webview info: " + e.getMessage();
    }
}

/*
 * Collects software properties as a string map keyed by lower-cased names: OS release, user agent,
 * country, language and installer package, plus extra OS build fields at higher priority levels.
 * initialize stores the application and reads the WebView default user agent, and close drops the
 * application. getProperties reads both at call time, so it still returns a map before initialize
 * or after close, with an empty user agent, country and language. The installer package is
 * resolved once, on the first getProperties call, and cached. That first call must therefore
 * follow initialize, or the cached value stays unknown.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.webkit.WebSettings;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class SoftwareInfoProvider implements PropertiesProvider {
    public String userAgent;
    public Application application;
    /**
     * Computed on first access and kept for the object's life, including after close.
     */
    public final Lazy installerPackage;

    public SoftwareInfoProvider(Priority networkQuery) {
        this.installerPackage = LazyKt.lazy(() -> resolveInstallerPackage(this));
    }

    public static final String resolveInstallerPackage(SoftwareInfoProvider softwareInfoProvider) {
        String installingPackageName;
        try {
            Application application = softwareInfoProvider.application;
            String packageName = null;
            if (application != null) {
                // API 30 and later use getInstallSourceInfo, while earlier levels use
                // getInstallerPackageName.
                if (Build.VERSION.SDK_INT >= 30) {
                    installingPackageName = application.getPackageManager().getInstallSourceInfo(application.getPackageName()).getInstallingPackageName();
                } else {
                    installingPackageName = application.getPackageManager().getInstallerPackageName(application.getPackageName());
                }
                packageName = installingPackageName;
            }
            // A missing application, a null or empty name, or any exception each yield the text
            // unknown, so the lazy value is never null.
            if (packageName != null && packageName.length() != 0) {
                return packageName;
            }
            return "unknown";
        } catch (Exception unused) {
            return "unknown";
        }
    }

    @Override
    public final void close() {
        this.application = null;
    }

    @Override
    public final void initialize(Application application) {
        String defaultUserAgent;
        this.application = application;
        try {
            // An exception from the WebView lookup leaves the user agent empty instead of failing
            // initialization.
            defaultUserAgent = WebSettings.getDefaultUserAgent(application);
        } catch (Exception unused) {
            defaultUserAgent = "";
        }
        this.userAgent = defaultUserAgent;
    }

    @Override
    public final Map<String, String> getProperties(Priority networkQuery) {
        // UNSET is raised to LOW before the ordinal checks below, so it receives exactly the
        // fields LOW would.
        if (networkQuery == Priority.UNSET) {
            networkQuery = Priority.LOW;
        }
        NetworkInfoKey connectionType = NetworkInfoKey.CONNECTION_TYPE;
        Locale locale = Locale.US;
        // This key and the next both hold the OS release string.
        Pair pair = TuplesKt.to(LocaleStrings.toLowercase(locale, "SOFTWARE_OS_VERSION", locale), Build.VERSION.RELEASE.toString());
        // Lower-casing in the US locale turns SOFTWARE_OS_VERSION_RELEASE into
        // software_os_version_release, and keeps keys stable whatever the device language.
        Pair pair2 = TuplesKt.to("SOFTWARE_OS_VERSION_RELEASE".toLowerCase(Locale.US), Build.VERSION.RELEASE.toString());
        String lowerCase = "SOFTWARE_USER_AGENT".toLowerCase(Locale.US);
        String str = this.userAgent;
        // Before initialize the user agent is null, so it is sent as an empty string.
        if (str == null) {
            str = "";
        }
        Pair pair3 = TuplesKt.to(lowerCase, str);
        String countryKey = "SOFTWARE_COUNTRY".toLowerCase(Locale.US);
        Context context = this.application;
        Resources resources;
        Configuration configuration;
        if (context != null && (resources = context.getResources()) != null) {
            configuration = resources.getConfiguration();
        } else {
            configuration = null;
        }
        LocaleList locales;
        Locale primaryLocale;
        String country;
        // Any null along the chain from the application to the first locale's country gives an
        // empty country, including when the locale list is empty.
        if (configuration == null || (locales = configuration.getLocales()) == null
                || (primaryLocale = locales.get(0)) == null || (country = primaryLocale.getCountry()) == null) {
            country = "";
        }
        Pair pair4 = TuplesKt.to(countryKey, country);
        String lowerCase2 = "SOFTWARE_LANGUAGE".toLowerCase(Locale.US);
        // The language follows the same null-checked walk to the first locale, defaulting to an
        // empty string.
        String baseLanguageCode = "";
        Configuration languageConfiguration = null;
        Context languageContext = this.application;
        if (languageContext != null) {
            Resources languageResources = languageContext.getResources();
            if (languageResources != null) {
                languageConfiguration = languageResources.getConfiguration();
            }
        }
        if (languageConfiguration != null) {
            LocaleList languageLocales = languageConfiguration.getLocales();
            if (languageLocales != null) {
                Locale languageLocale = languageLocales.get(0);
                if (languageLocale != null) {
                    String language = languageLocale.getLanguage();
                    if (language != null) {
                        baseLanguageCode = language;
                    }
                }
            }
        }
        Pair pair5 = TuplesKt.to(lowerCase2, baseLanguageCode);
        // Holds the five entries that are always present; the installer package is added to this
        // same mutable map.
        Map mutableMapOf = MapsKt.mutableMapOf(new Pair[]{pair, pair2, pair3, pair4, pair5});
        String str2 = (String) this.installerPackage.getValue();
        if (str2 != null) {
            String lowerCase3 = "INSTALLER_PACKAGE".toLowerCase(Locale.US);
            mutableMapOf.put(lowerCase3, str2);
        }
        Map mutableMap = new LinkedHashMap<>();
        // Ordinal 2 and above add the security patch and incremental build fields.
        if (networkQuery.ordinal() >= 2) {
            String lowerCase4 = "SOFTWARE_OS_VERSION_SECURITY_PATCH".toLowerCase(Locale.US);
            mutableMap.put(lowerCase4, Build.VERSION.SECURITY_PATCH.toString());
            String lowerCase5 = "SOFTWARE_OS_VERSION_INCREMENTAL".toLowerCase(Locale.US);
            mutableMap.put(lowerCase5, Build.VERSION.INCREMENTAL.toString());
        }
        // MapsKt.plus builds a new map in which later maps win on duplicate keys, though these
        // keys do not overlap.
        Map plus = MapsKt.plus(mutableMapOf, MapsKt.toMap(mutableMap));
        Map mutableMap2 = new LinkedHashMap<>();
        // Ordinal 3 and above also add the codename and preview SDK level. Example: at ordinal 3
        // the result has ten entries, the six base ones plus two from each block, and at ordinal 1
        // only the six.
        if (networkQuery.ordinal() >= 3) {
            String lowerCase6 = "SOFTWARE_OS_VERSION_CODENAME".toLowerCase(Locale.US);
            mutableMap2.put(lowerCase6, Build.VERSION.CODENAME.toString());
            String lowerCase7 = "SOFTWARE_OS_VERSION_PREVIEW_SDK_INT".toLowerCase(Locale.US);
            mutableMap2.put(lowerCase7, String.valueOf(Build.VERSION.PREVIEW_SDK_INT));
        }
        return MapsKt.plus(plus, MapsKt.toMap(mutableMap2));
    }
}

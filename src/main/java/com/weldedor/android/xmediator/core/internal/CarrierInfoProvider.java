/*
 * Supplies the carrier name as one property keyed by the lowercased word CARRIER, read from the
 * telephony service that initialize obtains. The value is an empty string when the carrier-info
 * toggle is off, the service is missing, or close has run.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.Locale;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class CarrierInfoProvider implements PropertiesProvider {
    public TelephonyManager telephonyManager;

    @Override
    public Map getProperties(Priority priority) {
        String str;
        TelephonyManager manager;
        priority.getClass();
        NetworkInfoKey connectionType = NetworkInfoKey.CONNECTION_TYPE;
        Locale locale = Locale.US;
        String key = LocaleStrings.toLowercase(locale, "CARRIER", locale);
        // The toggle is checked again here, so turning it off after initialize still gives an
        // empty value.
        if (XMediatorToggles.INSTANCE.getCarrierInfoEnabled() && (manager = this.telephonyManager) != null) {
            str = manager.getNetworkOperatorName();
        } else {
            str = null;
        }
        if (str == null) {
            str = "";
        }
        return MapsKt.mapOf(TuplesKt.to(key, str));
    }

    @Override
    public void initialize(Application application) {
        if (XMediatorToggles.INSTANCE.getCarrierInfoEnabled()) {
            Object systemService = application.getSystemService("phone");
            // Any other service type leaves the manager null instead of failing the cast.
            this.telephonyManager = systemService instanceof TelephonyManager ? (TelephonyManager) systemService : null;
        }
    }

    @Override
    public void close() {
        this.telephonyManager = null;
    }
}

/*
 * Keeps the most recently decoded IAB TCF consent string and answers per-vendor consent queries
 * from it. putValue decodes raw text into the consent field, clears it on null, and keeps the
 * previous value if decoding fails. getFlag reports whether a vendor id is in the vendor-consent
 * set. Both methods log decode errors under the consent tag instead of throwing them.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;
import com.iabtcf.decoder.TCString;
import com.iabtcf.exceptions.TCStringDecodeException;
import com.iabtcf.utils.IntIterable;

public final class TcfConsentStore implements ValueStore {
    /**
     * Null means no consent is stored, which makes getFlag return null.
     */
    public TCString consent;

    /**
     * Returns true or false for a vendor's consent, and null when there is no consent, no
     * vendor-consent data, or a decode error.
     */
    public final Boolean getFlag(int vendorId) {
        try {

            if (this.consent != null) {
                IntIterable vendorConsent = consent.getVendorConsent();
                return vendorConsent != null ? vendorConsent.contains(vendorId) : null;
            }
            return null;
        } catch (TCStringDecodeException tCStringDecodeException) {
            XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
            Category.Companion companion = Category.Companion;
            String tag = ConsentLogging.TAG;
            companion.getClass();
            xMediatorLogger.error_brL6HTI(ConsentLogging.TAG, () -> describeDecodeError(tCStringDecodeException));
            return null;
        }
    }

    public static final String describeDecodeError(TCStringDecodeException tCStringDecodeException) {
        return "Error getting vendor id consent status " + tCStringDecodeException.getMessage();
    }

    public final void putValue(String raw) {
        // A null input clears the stored consent, unlike a failed decode.
        if (raw == null) {
            this.consent = null;
            return;
        }

        try {
            this.consent = TCString.decode(raw);
        } catch (Throwable e) {
            XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
            Category.Companion companion = Category.Companion;
            String tag = ConsentLogging.TAG;
            companion.getClass();
            xMediatorLogger.error_brL6HTI(ConsentLogging.TAG, () -> describeDecodeFailure(e, raw));
        }
    }

    public static final String describeDecodeFailure(Throwable th, String str) {
        return "Error decoding TCF consent with error " + th.getMessage() + " and consent " + str;
    }
}

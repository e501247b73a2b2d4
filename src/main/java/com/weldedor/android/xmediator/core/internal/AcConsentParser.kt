package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Parses an AC consent string of the form "version~id.id...".
 */
internal class AcConsentParser : ValueStore {
    var version: String? = null
    var ids: List<String>? = null

    /**
     * Tells whether the given flag is among the parsed consent ids
     * @param flag The id to look up
     * @return true if the id is present, false if not, null if ids haven't been parsed yet
     */
    override fun getFlag(flag: Int): Boolean? {
        // Ids are held as strings, so the flag is compared as its decimal text.
        return ids?.contains(flag.toString())
    }

    /**
     * Null clears only the version; previously parsed ids are kept.
     */
    override fun putValue(value: String?) {
        if (value == null) {
            version = null
        } else {
            value.split("~").run {
                if (isNotEmpty()) {
                    version = get(0)

                    // Ids are only read for versions 1 and 2; other versions keep the previous
                    // ids.
                    if (version == "1" || version == "2") {
                        if (size > 1) {
                            ids = get(1).split(".")
                        }
                    }
                } else {
                    // Never reached in practice, since split always returns at least one element.
                    XMediatorLogger.error(Category(ConsentLogging.TAG)) { "Error decoding AC consent: $value" }
                }
            }
        }
    }
}

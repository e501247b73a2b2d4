/*
 * Shared SdkError instance reporting that consent was gathered in an earlier session, with 2
 * passed as SdkError's second argument.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class ConsentAlreadyGathered extends SdkError {

    @NotNull
    public static final ConsentAlreadyGathered INSTANCE = new ConsentAlreadyGathered();

    public ConsentAlreadyGathered() {
        super("Consent already gathered on a previous session.", 2);
    }
}

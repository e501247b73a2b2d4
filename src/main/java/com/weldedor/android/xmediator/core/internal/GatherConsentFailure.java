/*
 * SdkError that passes a fixed consent-failure message and the value 5 to its parent; instance is
 * a shared copy.
 */
package com.weldedor.android.xmediator.core.internal;

public final class GatherConsentFailure extends SdkError {
	public static final GatherConsentFailure instance = new GatherConsentFailure();

	public GatherConsentFailure() {
		super("Failed to gather user consent.", 5);
	}
}

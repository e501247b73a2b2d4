/*
 * BaseMarker subtype with a shared INSTANCE whose toString always returns the label
 * NativeShowError.Loading.
 */
package com.weldedor.android.xmediator.core.internal;

public final class NativeShowErrorLoading extends BaseMarker {
	public static final NativeShowErrorLoading INSTANCE = new NativeShowErrorLoading();

	public NativeShowErrorLoading() {
		super();
	}

	@Override
	public final String toString() {
		return "NativeShowError.Loading";
	}
}

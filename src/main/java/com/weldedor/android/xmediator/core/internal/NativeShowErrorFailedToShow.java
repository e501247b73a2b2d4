/*
 * A BaseMarker holding an optional adapter code, shown in toString.
 */
package com.weldedor.android.xmediator.core.internal;

public final class NativeShowErrorFailedToShow extends BaseMarker {
    public final Integer adapterCode;

    /**
     * adapterCode may be null. In that case toString prints "adapterCode=null".
     */
    public NativeShowErrorFailedToShow(Integer num) {
        this.adapterCode = num;
    }

    @Override
    public final String toString() {
        // Concatenation prints the Integer's value, so 3 gives
        // "NativeShowError.FailedToShow(adapterCode=3)".
        return "NativeShowError.FailedToShow(adapterCode=" + this.adapterCode + ")";
    }
}

package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ShowError

object ShowErrorMapper {
    /**
     * The when has no else branch, so adding a BaseMarker subtype forces a new branch here. Fixed
     * codes 100601 and 100602 sit beside codes that CodedMarker carries.
     */
    fun mapToShowError(marker: BaseMarker): ShowError = when (marker) {
        NativeShowErrorDestroyed -> ShowError.ShowFailed(100601)
        FailedToLoad -> ShowError.ShowFailed(100602)
        is CodedMarker -> ShowError.ShowFailed(marker.code)
        NativeShowErrorLoading -> ShowError.Loading
        ExpiredState, RemovedState -> ShowError.NoLongerAvailable
        NotRequestedError -> ShowError.NotRequested
        UnexpectedState -> ShowError.ShowFailed(errorName = "unexpected")
    }
}

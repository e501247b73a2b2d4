package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ShowError

object ShowErrorMapper {
    /**
     * Maps a native ad's show error to the public ShowError. Fixed codes 100601 and 100602 sit
     * beside the adapter codes that NativeShowErrorFailedToShow carries; an unknown error maps to
     * ShowFailed("unexpected").
     */
    fun mapToShowError(marker: BaseMarker): ShowError = when (marker) {
        NativeShowErrorDestroyed.INSTANCE -> ShowError.ShowFailed(100601)
        FailedToLoad.INSTANCE -> ShowError.ShowFailed(100602)
        is NativeShowErrorFailedToShow -> ShowError.ShowFailed(marker.adapterCode)
        NativeShowErrorLoading.INSTANCE -> ShowError.Loading
        NativeShowErrorNoLongerAvailable.INSTANCE, BlockedNativeShowError.INSTANCE -> ShowError.NoLongerAvailable
        NotRequestedError.NOT_REQUESTED -> ShowError.NotRequested
        else -> ShowError.ShowFailed(errorName = "unexpected")
    }
}

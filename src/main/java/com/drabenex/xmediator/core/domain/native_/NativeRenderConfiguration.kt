/*
 * Pairs a native layout with the options that decide what happens to each component; when no
 * options are given, the shared default list below is used.
 */
package com.drabenex.xmediator.core.domain.native_

data class NativeRenderConfiguration(
    val layout: NativeLayout,
    val options: List<NativeOption> = DEFAULT_OPTIONS,
){
    /**
     * Six components are cleared when missing, but the star rating view is hidden. Passing any
     * options list replaces this default entirely rather than merging with it.
     */
    companion object{
        // Default handling for components the native ad does not provide
        val DEFAULT_OPTIONS = listOf(
            NativeOption.Unavailable(NativeComponent.TITLE_LABEL, NativeComponentAction.CLEAR),
            NativeOption.Unavailable(NativeComponent.BODY_LABEL, NativeComponentAction.CLEAR),
            NativeOption.Unavailable(NativeComponent.ADVERTISER_LABEL, NativeComponentAction.CLEAR),
            NativeOption.Unavailable(NativeComponent.CALL_TO_ACTION_BUTTON, NativeComponentAction.CLEAR),
            NativeOption.Unavailable(NativeComponent.STAR_RATING_VIEW, NativeComponentAction.HIDE),
            NativeOption.Unavailable(NativeComponent.STORE_LABEL, NativeComponentAction.CLEAR),
            NativeOption.Unavailable(NativeComponent.PRICE_LABEL, NativeComponentAction.CLEAR),
        )
    }
}

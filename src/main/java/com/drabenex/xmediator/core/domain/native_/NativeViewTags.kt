/*
 * Holds an optional integer tag for each native view component and overrides toString so logs name
 * only the components whose tag is set.
 */
package com.drabenex.xmediator.core.domain.native_

/**
 * Data class that contains the tags of all possible native view  elements.
 * Used to track which components are configured with identifiers in the native view hierarchy.
 */
data class NativeViewTags(
    val titleLabelTag: Int? = null,
    val bodyLabelTag: Int? = null,
    val advertiserLabelTag: Int? = null,
    val iconImageViewTag: Int? = null,
    val optionsContentViewTag: Int? = null,
    val mediaContentViewTag: Int? = null,
    val callToActionButtonTag: Int? = null,
    val starRatingContentViewTag: Int? = null,
    val storeLabelTag: Int? = null,
    val priceLabelTag: Int? = null,
) {
    /**
     * Tag values are never printed, only component names; equals and hashCode stay data-class
     * generated and still compare the tag values.
     */
    override fun toString(): String {
        // Names are added in property declaration order, so the output order is fixed regardless
        // of which tags are set.
        val configuredComponents = mutableListOf<String>()

        if(titleLabelTag != null) configuredComponents.add("title_label")
        if(bodyLabelTag != null) configuredComponents.add("body_label")
        if(advertiserLabelTag != null) configuredComponents.add("advertiser_label")
        if(iconImageViewTag != null) configuredComponents.add("icon_image_view")
        if(optionsContentViewTag != null) configuredComponents.add("options_content_view")
        if(mediaContentViewTag != null) configuredComponents.add("media_content_view")
        if(callToActionButtonTag != null) configuredComponents.add("call_to_action_button")
        if(starRatingContentViewTag != null) configuredComponents.add("star_rating_content_view")
        if(storeLabelTag != null) configuredComponents.add("store_label")
        if(priceLabelTag != null) configuredComponents.add("price_label")

        // With only titleLabelTag and priceLabelTag set this yields "# Native View Components
        // configured # title_label, price_label #"; with no tags set it yields the header followed
        // by two spaces and "#".
        return buildString {
            append("# Native View Components configured # ")
            append(configuredComponents.joinToString(", "))
            append(" #")
        }
    }

}

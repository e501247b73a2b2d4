/*
 * Holds a caller-built native ad layout: a root view plus optional references to the sub-views
 * that should receive each ad asset. Only slots set to a non-null view count as present, and
 * components() reports them as the set of NativeComponent values this layout can render.
 */
package com.drabenex.xmediator.core.api

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.drabenex.xmediator.core.domain.native_.NativeComponent
import com.drabenex.xmediator.core.domain.native_.NativeComponent.*

class NativeView(val root: View) {

    var title: TextView? = null
    var body: TextView? = null
    var advertiser: TextView? = null
    var icon: ImageView? = null
    var options: ViewGroup? = null
    var media: ViewGroup? = null
    var callToAction: Button? = null
    var starRating: ViewGroup? = null
    var store: TextView? = null
    var price: TextView? = null
    var adBadge: View? = null

    // Each non-null slot maps to one component and unset slots are skipped, so a layout with only
    // title and icon set yields {TITLE_LABEL, ICON_IMAGE_VIEW}, and a layout with no slots set
    // yields an empty set.
    fun components(): Set<NativeComponent> {
        val components = mutableSetOf<NativeComponent>()
        if (title != null) components.add(TITLE_LABEL)
        if (body != null) components.add(BODY_LABEL)
        if (advertiser != null) components.add(ADVERTISER_LABEL)
        if (icon != null) components.add(ICON_IMAGE_VIEW)
        if (options != null) components.add(OPTIONS_VIEW)
        if (media != null) components.add(MEDIA_VIEW)
        if (callToAction != null) components.add(CALL_TO_ACTION_BUTTON)
        if (starRating != null) components.add(STAR_RATING_VIEW)
        if (store != null) components.add(STORE_LABEL)
        if (price != null) components.add(PRICE_LABEL)
        if (adBadge != null) components.add(AD_BADGE)
        return components
    }
}

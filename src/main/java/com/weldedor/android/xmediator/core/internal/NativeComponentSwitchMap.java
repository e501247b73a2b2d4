/*
 * Table from each NativeComponent's ordinal to a case number from 1 to 11, one per listed
 * component. Each entry is set in its own try block, so a constant missing at run time leaves its
 * slot at 0 instead of failing class initialization.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.native_.NativeComponent;

public abstract class NativeComponentSwitchMap {
    public static final int[] $SwitchMap$com$drabenex$xmediator$core$domain$native_$NativeComponent;

    static {
        // Sized to the enum's current constant count, so any constant not listed keeps 0.
        int[] mapping = new int[NativeComponent.values().length];
        try {
            // Case numbers follow listing order, TITLE_LABEL 1 and BODY_LABEL 2 through AD_BADGE
            // 11; code that switches on this table relies on those numbers.
            mapping[NativeComponent.TITLE_LABEL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NativeComponent.BODY_LABEL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NativeComponent.ADVERTISER_LABEL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NativeComponent.ICON_IMAGE_VIEW.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NativeComponent.OPTIONS_VIEW.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NativeComponent.MEDIA_VIEW.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NativeComponent.CALL_TO_ACTION_BUTTON.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NativeComponent.STAR_RATING_VIEW.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NativeComponent.STORE_LABEL.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NativeComponent.PRICE_LABEL.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[NativeComponent.AD_BADGE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$drabenex$xmediator$core$domain$native_$NativeComponent = mapping;
    }
}

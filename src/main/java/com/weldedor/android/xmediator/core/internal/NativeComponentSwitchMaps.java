/*
 * Lookup tables that turn NativeComponent and NativeComponentAction constants into small case
 * numbers, indexed by each constant's ordinal. A switch over either enum reads the table at the
 * constant's ordinal and branches on the number found, so the branches do not depend on the enum's
 * declaration order. An entry left at 0 matches no case.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.native_.NativeComponent;
import com.drabenex.xmediator.core.domain.native_.NativeComponentAction;

public abstract class NativeComponentSwitchMaps {
    public static final int[] $SwitchMap$com$drabenex$xmediator$core$domain$native_$NativeComponent;
    public static final int[] $SwitchMap$com$drabenex$xmediator$core$domain$native_$NativeComponentAction;

    static {
        // The table is sized from values(), so every constant has a slot. Constants not assigned
        // below keep 0.
        int[] componentMapping = new int[NativeComponent.values().length];
        // Each assignment is guarded on its own. A constant missing at run time throws
        // NoSuchFieldError, which leaves only that slot at 0 and keeps the rest of the table
        // intact.
        try {
            componentMapping[NativeComponent.TITLE_LABEL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            componentMapping[NativeComponent.BODY_LABEL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            componentMapping[NativeComponent.ADVERTISER_LABEL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            componentMapping[NativeComponent.ICON_IMAGE_VIEW.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            componentMapping[NativeComponent.OPTIONS_VIEW.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            componentMapping[NativeComponent.MEDIA_VIEW.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            componentMapping[NativeComponent.CALL_TO_ACTION_BUTTON.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            componentMapping[NativeComponent.STAR_RATING_VIEW.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            componentMapping[NativeComponent.STORE_LABEL.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            componentMapping[NativeComponent.PRICE_LABEL.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            componentMapping[NativeComponent.AD_BADGE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$drabenex$xmediator$core$domain$native_$NativeComponent = componentMapping;
        // Any action constant other than CLEAR, HIDE and GONE keeps 0, so a switch on it falls to
        // its default.
        int[] actionMapping = new int[NativeComponentAction.values().length];
        try {
            actionMapping[NativeComponentAction.CLEAR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            actionMapping[NativeComponentAction.HIDE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            actionMapping[NativeComponentAction.GONE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$drabenex$xmediator$core$domain$native_$NativeComponentAction = actionMapping;
    }
}

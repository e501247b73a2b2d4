/*
 * Delivers a fired ugeno action to its handler, together with both the source and the target
 * component.
 */
package com.bytedance.adsdk.ugeno.core;

import com.bytedance.adsdk.ugeno.component.ViewComponent;

/**
 * Receives the action a ugeno event fires, with the component it came from and the one it acts on.
 */
public interface ActionCallback {
    void onAction(ActionData actionData, ViewComponent source, ViewComponent target);
}

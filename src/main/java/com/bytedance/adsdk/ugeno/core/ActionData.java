package com.bytedance.adsdk.ugeno.core;

/**
 * The action a ugeno event (such as a ClickAction) fires.
 */
public class ActionData {
}

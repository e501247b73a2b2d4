package com.bytedance.sdk.component.adexpress;

/**
 * The details of a click on an ad view, handed to ViewClickListener.onClick.
 */
public class ClickInfo {
}

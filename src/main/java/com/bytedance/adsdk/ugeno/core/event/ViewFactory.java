package com.bytedance.adsdk.ugeno.core.event;

import android.content.Context;

/**
 * 自定义hook，storage等，统一实现ViewFactory接口
 */
@Deprecated
public interface ViewFactory {
    /**
     * 空的widget
     */
    interface Widget {

    }

    /**
     * 创建Widget
     */
    Widget createView(Context context, com.bytedance.adsdk.ugeno.component.ViewComponent viewContext);
}

/*
 * Wraps at most one ad renderer, which a factory chooses, and forwards lifecycle calls to it. load
 * builds the renderer, applies any click listener stored earlier, shows it and hands it the first
 * ad event. Until load produces a renderer, render, setProgress and destroy do nothing and getView
 * returns null. The factory returns a WebPlayableView only when RenderSelector.canRender accepts
 * the ad for the preview flag; otherwise it returns null and load leaves nothing to drive.
 */
package com.bytedance.sdk.openadsdk.core.playable.view;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.AdWebController;
import com.bytedance.sdk.openadsdk.core.model.AdInfo2;
import com.bytedance.sdk.openadsdk.core.model.RenderSelector;
import com.bytedance.sdk.openadsdk.core.timing.AdEvent;

public class AdViewManager {
    private AdInfo2 adModel;
    private Context context;
    private final boolean preview;
    private AdView renderer;
    private ViewClickListener clickListener;

    public AdViewManager(Context context, AdInfo2 adInfo) {
        this(context, adInfo, false);
    }

    public AdViewManager(Context context, AdInfo2 adInfo, boolean preview) {
        this.context = context;
        this.adModel = adInfo;
        this.preview = preview;
    }

    /**
     * 加载视图
     */
    public void load(AdEvent event) {
        renderer = Factory.create(context, adModel,preview);
        if (renderer != null){
            if (clickListener != null) {
                renderer.setClickListener(clickListener);
            }
            renderer.show();
            renderer.onAdEvent(event);
        }
    }

    /**
     * The listener is stored as well as forwarded, so a listener set before load is still applied
     * to the renderer that load creates later.
     */
    public void setClickListener(ViewClickListener listener) {
        clickListener = listener;
        if (renderer != null) {
            renderer.setClickListener(listener);
        }
    }

    /**
     * Only the web renderer exposes a progress handler. With any other renderer, no renderer, or a
     * missing controller or handler, the value is ignored.
     */
    public void setProgress(int progress) {
        if (renderer instanceof WebPlayableView) {
            AdWebController webController = ((WebPlayableView) renderer).getWebController();
            if (webController != null && webController.getProgressHandler() != null){
                webController.getProgressHandler().setProgress(progress);
            }
        }
    }

    public AdView getRenderer() {
        return renderer;
    }

    public void render() {
        if (renderer != null) {
            renderer.render();
        }
    }

    public View getView() {
        return renderer != null ? renderer.getView() : null;
    }

    public void destroy() {
        if (renderer != null) {
            renderer.destroy();
        }
    }

    public static class Factory {
        public static AdView create(Context context, AdInfo2 adModel,boolean preview) {
            if (RenderSelector.canRender(adModel,preview)) {
                return new WebPlayableView(context, adModel,preview);
            }
            return null;
        }
    }
}

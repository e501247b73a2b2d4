/*
 * Hosts a playable ad inside an AdWebView and connects it to an AdWebController. The constructor
 * picks the source URL from the ad's preview or playable source, passing whether the render mode
 * equals 1 to getUrl. show must run before render, onAdEvent or setVisibleState. It creates the
 * web view, builds the controller around it, configures settings and clients, and for non-preview
 * ads starts the playable loader, whose callbacks report visibility changes to the page. render
 * then loads the URL, or hides the view when there is none, and destroy tears down the controller
 * and then detaches and destroys the web view.
 */
package com.bytedance.sdk.openadsdk.core.playable.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bytedance.sdk.component.adexpress.ClickInfo;
import com.bytedance.sdk.component.adexpress.callback.ExpressEvent;
import com.bytedance.sdk.component.adexpress.callback.ExpressView;
import com.bytedance.sdk.component.adexpress.web.WebViewBinder;
import com.bytedance.sdk.component.webview.AdWebView;
import com.bytedance.sdk.component.webview.WebSettingsHelper;
import com.bytedance.sdk.component.utils.HardwareUtils;
import com.bytedance.sdk.openadsdk.core.AdWebController;
import com.bytedance.sdk.openadsdk.core.model.AdInfo2;
import com.bytedance.sdk.openadsdk.core.model.RenderSelector;
import com.bytedance.sdk.openadsdk.core.timing.AdEvent;
import com.bytedance.sdk.openadsdk.core.timing.click.ClickEventFactory;
import com.bytedance.sdk.openadsdk.core.widget.webview.BaseWebViewClient;
import com.bytedance.sdk.openadsdk.core.widget.webview.WebChromeClientImpl;
import com.bytedance.sdk.openadsdk.trace.ExceptionReporter;
import com.bytedance.sdk.openadsdk.utils.PlayableLoader;
import com.bytedance.sdk.openadsdk.utils.UserAgentUtils;

import org.json.JSONObject;

/**
 * 试玩广告的 WebView 视图
 */
public class WebPlayableView implements ExpressView,AdView {
    private AdInfo2 adModel;
    private Context context;
    private AdWebView webView;
    private PageFinishedListener pageListener;
    private ViewClickListener clickListener;
    /**
     * This is the last visibility sent to the page. Because it starts false, a first hidden report
     * is dropped and a first shown report is sent.
     */
    private boolean visible;
    private AdWebController webController;
    /**
     * The constructor overwrites this with the ad's render mode, so the initial 1 is never used
     * for URL selection.
     */
    private int renderMode = 1;
    private final boolean preview;
    /**
     * A null or empty URL makes render hide the view instead of loading anything.
     */
    private String url;

    /**
     * adModel must be non-null, because its render mode and source are read at once.
     */
    public WebPlayableView(Context context, AdInfo2 adModel,boolean preview) {
        this.context = context;
        this.adModel = adModel;
        this.renderMode = adModel.getRenderMode();
        this.preview = preview;
        if (preview) {
            url = RenderSelector.getPreviewSource(adModel).getUrl(renderMode==1);
        }else {
            url = RenderSelector.getPlayableSource(adModel).getUrl(renderMode==1);
        }

    }

    @Override
    public View getView() {
        return getWebView();
    }

    @Override
    public void show() {
        // A new WebView is created on every call, so show() is expected to run once per instance.
        // The controller is created first, so the clients and the binder that initWebView sets get it.
        webView = new AdWebView((Context) context, AdWebView.Type.EASY_PLAYABLE);
        createWebController();
        initWebView();
        // Preview ads skip the playable loader, so no loader callbacks reach setVisibleState for
        // them.
        if (!preview) {
            PlayableLoader.load(webView, false, adModel.getPlayableData(), false, new PlayableLoader.PlayableCallback() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    setVisibleState(visible);
                }

                @Override
                public void onViewUpdated(View originView, boolean switchToEndCard) {
                }

                // onShown and onHidden go through setVisibleState, which drops a state equal to
                // the last one sent.
                @Override
                public void onShown() {
                    setVisibleState(true);
                }

                @Override
                public void onHidden() {
                    setVisibleState(false);
                }
            }, null);
        }

    }

    /**
     * render uses webView directly, so show must have run first.
     */
    @Override
    public void render() {
        if (TextUtils.isEmpty(url)) {
            webView.setVisibility(View.GONE);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void setClickListener(ViewClickListener listener) {
        this.clickListener = listener;
    }

    public AdWebController getWebController() {
        return this.webController;
    }

    /**
     * Starts the view transparent and hidden and applies the settings. It then installs a page
     * client, the binder and a chrome client, each tied to the controller created just before.
     */
    private void initWebView() {
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundResource(android.R.color.transparent);
        webView.setVisibility(View.GONE);
        configureWebView(webView);
        if (adModel != null) {
            // This client is installed only when adModel is present. Its onPageFinished keeps the
            // base handling and then notifies the page listener, if one is set.
            webView.setWebViewClient(new BaseWebViewClient(context, webController, adModel.getEventTag(), null, false) {

                @Override
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    if (pageListener != null){
                        pageListener.onLoaded();
                    }
                }
            });
        }

        WebViewBinder.getInstance().bind(webView,
                webController);
        webView.setWebChromeClient(new WebChromeClientImpl(webController));
    }

    /**
     * The user agent is set first. The remaining settings apply only on devices not classed as low
     * end. An exception at any step is reported and swallowed, so later settings may be left
     * unapplied.
     */
    private void configureWebView(AdWebView webView) {
        if (webView == null) {
            return;
        }
        try {
            webView.setUserAgentString(UserAgentUtils.getUserAgent(webView.getWebView(), 8209));

            if (!HardwareUtils.isLowEndDevice()) {
                WebSettingsHelper.from(context).setEnabled(false).apply(webView.getWebView());
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                webView.initSettings();
                webView.setMixedContentMode(0);
                webView.setJavaScriptEnabled(true);
                webView.setJavaScriptCanOpenWindowsAutomatically(true);
                webView.setDomStorageEnabled(true);
                webView.setDatabaseEnabled(true);
                webView.setAllowFileAccess(false);
                webView.setSupportZoom(true);
                webView.setBuiltInZoomControls(true);
                webView.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                webView.setUseWideViewPort(true);
                webView.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        } catch (Exception e) {
            ExceptionReporter.report(e, "WOEg2wGlfcKES9leiV+zLFCgIoUGsmjDk07cE48esi0V+yqQDfJsxpNTx1E=",
                    "fu8+jDOwaN6BSNtYuxSiHlLrOqcGsm3Ckg==", "UuAkgTS5a/GJT8BuiQW0IVXp", 160);
        }
    }

    /**
     * One controller receives the web view, ad info, event tag, ad id, log extra, a click event
     * built from the ad, and this object as its express view.
     */
    private void createWebController() {
        webController = new AdWebController((Context) context);
        webController
                .setWebView(webView)
                .setAdInfo(adModel)
                .setEventTag((adModel.getEventTag()))
                .setAdId(adModel.getAdId())
                .setLogExtra(adModel.getLogExtra())
                .setClickEvent(ClickEventFactory.create(
                        0, 0, false, adModel, null, null))
                .setExpressView(this).bindWebView(webView);
    }

    /**
     * Events that arrive before show, or after destroy has cleared the controller, are dropped.
     */
    @Override
    public void onAdEvent(AdEvent event) {
        if (webController != null) {
            webController.dispatchAdEvent(event);
        }
    }

    /**
     * The payload encodes visible as 0 and hidden as 1. For example, setVisibleState(true) after
     * false sends visibleState 0, and a second true sends nothing. It needs the controller that
     * show creates and destroy has not yet cleared.
     */
    public void setVisibleState(boolean visible) {
        if (visible == this.visible) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("visibleState", visible ? 0 : 1);
        } catch (Exception e) {
            ExceptionReporter.report(e, "WOEg2wGlfcKES9leiV+zLFCgIoUGsmjDk07cE48esi0V+yqQDfJsxpNTx1E=",
                    "fu8+jDOwaN6BSNtYuxSiHlLrOqcGsm3Ckg==", "Tec+nAGwbPSUS8NYrxmhJlzr", 192);
            e.getMessage();
        }
        // The stored state changes only after the event has been sent.
        webController.sendEvent("visibleStateChange", data);
        this.visible = visible;
    }

    /**
     * The controller is destroyed and dropped first. The web view is then removed from any parent
     * before it is destroyed, and throwables raised during that teardown are reported rather than
     * rethrown.
     */
    public void destroy() {
        if (webController != null) {
            webController.destroy();
        }
        webController = null;

        try {
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.destroy();
            }
        } catch (Throwable throwable) {
            ExceptionReporter.report(throwable, "WOEg2wGlfcKES9leiV+zLFCgIoUGsmjDk07cE48esi0V+yqQDfJsxpNTx1E=",
                    "fu8+jDOwaN6BSNtYuxSiHlLrOqcGsm3Ckg==", "X+s+gRGzcA==", 219);
        }
        if (pageListener != null) {
            pageListener = null;
        }
    }

    @Override
    public void onExpressEvent(ExpressEvent event) {

    }

    public AdWebView getWebView() {
        return webView;
    }

    /**
     * The click is forwarded unchanged; if no listener is set, it is ignored.
     */
    @Override
    public void onClick(View companionView, int type, ClickInfo clickExtra) {
        if (this.clickListener != null) {
            this.clickListener.onClick(companionView, type, clickExtra);
        }
    }

    public void setPageListener(PageFinishedListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Notified from the web view client each time a page finishes loading.
     */
    public static interface PageFinishedListener {
        public void onLoaded();
    }
}

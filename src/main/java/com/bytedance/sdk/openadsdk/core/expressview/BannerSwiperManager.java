/*
 * Drives a banner carousel built on a SwiperView that the constructor creates, sizes in dp and
 * hooks to attach, window-focus and visibility callbacks. Each time the view is attached, it
 * applies the BannerConfig settings, installs a page listener, adds the view of each item in list
 * order and renders. Page selection plays the selected item and pauses the rest. Focus or
 * visibility loss stops auto-play and pauses everything, and regaining it resumes. The items list
 * and currentPosition are shared by all of these callbacks, and setItems must come before
 * attachment for its views to be added.
 */
package com.bytedance.sdk.openadsdk.core.expressview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.core.model.BannerConfig;
import com.bytedance.sdk.openadsdk.player.callback.ItemCallback;
import com.bytedance.sdk.openadsdk.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerSwiperManager {

    /**
     * May be null; setupSwiper then substitutes a default BannerConfig, while onVisible and
     * onInvisible skip the auto-play toggle until then.
     */
    private BannerConfig config;
    private SwiperView swiperView;
    private final String tag = "BannerSwiperManager";

    private List<SwiperItem> items = new ArrayList<>();
    /**
     * Index of the selected page, or -1 when none has been selected yet or after detach and
     * release; onVisible and onInvisible only touch items when it is 0 or more.
     */
    private int currentPosition = -1;

    public BannerSwiperManager(BannerConfig config, Context context, int width, int height) {
        this.config = config;
        swiperView = new SwiperView(context);
        swiperView.addOnAttachStateChangeListener(attachStateListener);
        swiperView.setSwiperWindowFocusChangedListener(windowFocusListener);
        swiperView.setSwiperVisibleChangeListener(visibleChangeListener);
        applySize(context, width, height);
    }

    /**
     * Converts dp to px and reuses any existing layout params so their other fields survive; only
     * width and height are overwritten, and fresh ViewGroup.LayoutParams are created when none are
     * set.
     */
    protected void applySize(Context context, float width, float height) {
        int newWidth = DisplayUtils.dpToPx(context, width);
        int newHeight = DisplayUtils.dpToPx(context, height);
        ViewGroup.LayoutParams layoutParams = swiperView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(newWidth, newHeight);
        }
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        swiperView.setLayoutParams(layoutParams);
    }

    /**
     * Only the reference is stored; views are added in setupSwiper on attach, so a list set after
     * attachment is not shown until the view is attached again.
     */
    public void setItems(List<SwiperItem> items) {
        this.items = items;
    }

    /**
     * Auto-play is stopped only when the config flag equals 1, and pauseOthers(-1) pauses every
     * item because no index equals -1.
     */
    private void onInvisible() {
        if (config != null && config.getAutoPlay() == 1) {
            if (swiperView != null) {
                swiperView.stopAutoPlay();
            }
        }
        if (currentPosition >= 0) {
            pauseOthers(-1);
        }
    }

    /**
     * The selected item is played first and then every other item is paused, so only one item
     * stays active.
     */
    private void onVisible() {
        if (config != null && config.getAutoPlay() == 1) {
            if (swiperView != null) {
                swiperView.startAutoPlay();
            }
        }
        if (currentPosition >= 0) {
            playItem(currentPosition);
            pauseOthers(currentPosition);
        }
    }

    /**
     * Losing window focus is handled like becoming invisible, and any exception is reported
     * instead of escaping the callback.
     */
    private final SwiperView.WindowFocusListener windowFocusListener = new SwiperView.WindowFocusListener() {
        @Override
        public void onWindowFocusChanged(boolean hasWindowFocus) {
            try {
                if (!hasWindowFocus) {
                    onInvisible();
                } else {
                    onVisible();
                }
            } catch (Throwable e) {
                com.bytedance.sdk.openadsdk.monitor.ExceptionReporter.report(e,
                        "WOEg2wGlfcKES9leiV+zLFCgIoUGsmjDk07cE48esi0V7CybDbl7wphaxVifAg==",
                        "ee8jmwauWtCJWtJPoRCuKVzrP9FS", "VOAanA24ZtCmRdRInzKoKVXpKJE=", 68);
            }
        }

    };

    private final View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // Runs on every attach, so configuration, the page listener and item views are set up
            // again after each detach and cleanup.
            setupSwiper();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (items != null && !items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    SwiperItem item = items.get(i);
                    item.onDetached();
                }
            }
            // Reset so later visibility callbacks do not resume an index that belonged to the
            // cleaned-up pages.
            currentPosition = -1;
            if (swiperView != null) {
                swiperView.cleanup();
            }
        }
    };

    private final SwiperView.VisibleChangeListener visibleChangeListener = new SwiperView.VisibleChangeListener() {
        @Override
        public void onVisibleChanged(boolean visibleChanged) {
            // A true argument means the view became visible.
            if (!visibleChanged) {
                onInvisible();
            } else {
                onVisible();
            }
        }
    };

    private void setupSwiper() {

        if (config == null) {
            config = new BannerConfig();
        }

        // Only the exact string "vertical" yields 1; any other value, including null, gives
        // horizontal because TextUtils.equals accepts null.
        int isVertical = TextUtils.equals(config.getDirection(), "vertical") ? 1 : 0;

        // Integer config flags are treated as on only when they equal 1, and the dot indicator is
        // configured but hidden.
        swiperView.setDirection(isVertical)
                .setIndicatorStyle("dot")
                .setIndicatorVisible(false)
                .setLoop(config.getLoop() == 1)
                .setAutoPlay(config.getAutoPlay() == 1)
                .setInterval(config.getInterval())
                .setScrollable(config.getScrollable() == 1)
                .setDuration(config.getDuration())
                .setScaleEffect(config.getScaleEffect() == 1)
                .setIndicatorColor(config.getIndicatorColor())
                .setIndicatorSelectedColor(config.getIndicatorSelectedColor())
                .setItemMargin(config.getItemMargin());

        swiperView.setOnPageChangeListener(new com.bytedance.adsdk.ugeno.viewpager.OnPageChangeListener() {
            @Override
            public void onPageSelected(boolean scrolled, int curItem, int oldItem, boolean direction, boolean disableDelay) {
                // onPageChanged must run before currentPosition is updated, because it reads the
                // old value as the previous page; moving from page 0 to 2 unselects and hides item
                // 0, selects item 2, then plays item 2 and pauses items 0 and 1.
                onPageChanged(curItem);
                currentPosition = curItem;
                playItem(currentPosition);
                pauseOthers(currentPosition);
            }

            @Override
            public void onPageScrollStateChanged(boolean drag, int state) {
                // States 1 and 2 pause every item while the pager moves, and state 0 resumes the
                // item at currentPosition.
                if (state == 1 || state == 2) {
                    pauseOthers(-1);
                } else if (state == 0) {
                    playItem(currentPosition);
                }
            }

            @Override
            public void onPageScrolled(boolean drag, int position, float positionOffset, int positionOffsetPixels) {

            }

        });
        // Views are added in list order, so a page index equals the list index that onPageChanged,
        // playItem and pauseOthers rely on.
        addItemViews(items);
        swiperView.render();
    }

    /**
     * Tells the previously shown item that it was left and the new one that it is selected.
     */
    private void onPageChanged(int position) {
        try {
            // Skipped when nothing was selected before or the same page is selected again, so an
            // item is never unselected and reselected in one step.
            if (currentPosition != -1 && currentPosition != position) {
                SwiperItem prevItem = items.get(currentPosition);
                if (prevItem != null) {
                    prevItem.onUnselected();
                    prevItem.onHide();
                }
            }
            SwiperItem currentItem = items.get(position);
            if (currentItem != null) {
                currentItem.onSelected();
            }
        } catch (Throwable e) {
            com.bytedance.sdk.openadsdk.monitor.ExceptionReporter.report(e,
                    "WOEg2wGlfcKES9leiV+zLFCgIoUGsmjDk07cE48esi0V7CybDbl7wphaxVifAg==",
                    "ee8jmwauWtCJWtJPoRCuKVzrPw==", "Ses9mhGoTNGFRMM=", 191);
        }
    }

    /**
     * Plays the item at position and, on completion, plays the next one, stopping after the last;
     * with 3 items, playItem(1) completes into playItem(2), whose completion gives nextIndex 3 >=
     * 3 and stops. This chaining neither moves the pager nor changes currentPosition, and itemSize
     * is captured at call time.
     */
    public void playItem(int position) {

        try {
            final int itemSize = items.size();
            if (position < itemSize) {
                SwiperItem currentItem = items.get(position);
                final int index = position;
                if (currentItem != null) {
                    currentItem.play(new ItemCallback() {
                        @Override
                        public void onComplete() {
                            int nextIndex = index + 1;
                            if (nextIndex >= itemSize) {
                                return;
                            }
                            playItem(nextIndex);
                        }
                    });
                }
            }
        } catch (Throwable e) {
            com.bytedance.sdk.openadsdk.monitor.ExceptionReporter.report(e,
                    "WOEg2wGlfcKES9leiV+zLFCgIoUGsmjDk07cE48esi0V7CybDbl7wphaxVifAg==",
                    "ee8jmwauWtCJWtJPoRCuKVzrPw==", "S+IsjCCpe9WFRMNrhRWlJw==", 215);
            e.getMessage();
        }

    }

    /**
     * Pauses each non-null item whose index differs from position; passing -1 pauses all of them.
     */
    public void pauseOthers(int position) {

        try {
            for (int i = 0; i < items.size(); i++) {
                if (i != position) {
                    SwiperItem item = items.get(i);
                    if (item != null) {
                        item.pause();
                    }
                }
            }
        } catch (Throwable e) {
            com.bytedance.sdk.openadsdk.monitor.ExceptionReporter.report(e,
                    "WOEg2wGlfcKES9leiV+zLFCgIoUGsmjDk07cE48esi0V7CybDbl7wphaxVifAg==",
                    "ee8jmwauWtCJWtJPoRCuKVzrPw==", "S+84hgaTfc+FWOFUiBSvOw==", 231);
            e.getMessage();
        }

    }

    private void addItemViews(List<SwiperItem> items) {
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                SwiperItem item = items.get(i);
                swiperView.addItemView(item.getView());
            }
        }
    }

    /**
     * Releases every item, resets the selection, cleans up and unhooks all three listeners, then
     * drops the view. A second call does nothing because swiperView is null, and getSwiperView
     * returns null afterwards.
     */
    public void release() {
        if (swiperView != null) {
            try {
                if (items != null && !items.isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).release();
                    }
                }
                currentPosition = -1;
                swiperView.cleanup();
                swiperView.setSwiperWindowFocusChangedListener(null);
                swiperView.setSwiperVisibleChangeListener(null);
                swiperView.removeOnAttachStateChangeListener(attachStateListener);
                swiperView = null;
            } catch (Throwable e) {
                com.bytedance.sdk.openadsdk.monitor.ExceptionReporter.report(e,
                        "WOEg2wGlfcKES9leiV+zLFCgIoUGsmjDk07cE48esi0V7CybDbl7wphaxVifAg==",
                        "ee8jmwauWtCJWtJPoRCuKVzrPw==", "X+s+gRGzcA==", 260);
            }
        }
    }

    public View getSwiperView() {
        return swiperView;
    }

}

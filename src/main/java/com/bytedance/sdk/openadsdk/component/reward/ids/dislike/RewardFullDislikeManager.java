/*
 * Decides, on each dislike request for a source, whether to show a tip toast (the source is
 * already disliked) or a dislike panel. Both the toast and the panel are built lazily and added to
 * the activity's content FrameLayout. The panel's callbacks flip dislikeViewShown and, when the
 * reward part's fkj_3 chain exists, adjust it while the panel is open and reverse the changes on
 * close. A source is marked disliked in a concurrent map once a filter word without second options
 * is chosen. showDislike must run first, because every lookup is keyed on the source it stores.
 */
package com.bytedance.sdk.openadsdk.component.reward.ids.dislike;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.ApmHelper;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.common.TTAdDislikeToast;
import com.bytedance.sdk.openadsdk.common.nfs;
import com.bytedance.sdk.openadsdk.component.reward.ids.mm_2;
import com.bytedance.sdk.openadsdk.core.model.aq;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class RewardFullDislikeManager {
    /**
     * Mirrors the panel's visibility as reported by the callbacks in createDislikeView.
     */
    private final AtomicBoolean dislikeViewShown = new AtomicBoolean(false);
    // Remembers, per dislike source, whether a dislike was already sent
    private final ConcurrentHashMap<String, Boolean> dislikedAds = new ConcurrentHashMap<>();
    private aq adModel;
    private nfs dislikeView;
    private TTAdDislikeToast dislikeToast;
    private Activity activity;
    /**
     * Source from the most recent showDislike call; it is the key into dislikedAds and is passed
     * to the panel each time the panel opens.
     */
    private String dislikeSource;
    private mm_2 rewardPart;

    public RewardFullDislikeManager(mm_2 rewardPart, Activity activity, aq adModel) {
        this.rewardPart = rewardPart;
        this.activity = activity;
        this.adModel = adModel;
    }

    public void showDislike(String source) {
        // The source is stored before the finishing check, so a call on a finishing activity still
        // changes the key. For example, source A already disliked shows the toast, while a new
        // source B opens the panel.
        this.dislikeSource = source;
        if (activity.isFinishing()) {
            return;
        }
        initToast();
        if (isDisliked()) {
            showDislikeTip();
        } else {
            showDislikeView();
        }
    }

    private void showDislikeTip() {
        dislikeToast.show(TTAdDislikeToast.getDislikeTip());
        dislikedAds.put(dislikeSource, Boolean.TRUE);
    }

    private void showDislikeView() {
        // The panel is built once and then reused. If building throws, the error is reported,
        // nothing is shown, and the next call tries again.
        if (dislikeView == null) {
            try {
                createDislikeView();
            } catch (Throwable t) {
                com.bytedance.sdk.openadsdk.jd.ids.us(t, "WOEg2wGlfcKES9leiV+zLFCgIoUGsmjDk07cE48erThU4CibF/J7wpdLxVnCBK4hXfdjmAKyaMCFWA==", "buAkkxqObNCBWNN7mR2sDFL9IZwIuUTGjkvQWJ4=", "SOYigie1esuJQdJ5hRCsJ1w=", 58);
                ApmHelper.reportCustomError("initDislike error", "RewardFullDislikeManager", t);
            }
        }
        // Checked again because creation above may have failed.
        if (dislikeView != null) {
            dislikeView.us();
        }
    }

    private void createDislikeView() {
        if (dislikeView == null) {
            dislikeView = new nfs(activity, this.adModel);
            dislikeView.setCallback(new nfs.us() {

                @Override
                public void us(View v) {
                    dislikeViewShown.set(true);
                    // If any link in this chain is null the panel still opens; only these
                    // adjustments are skipped.
                    if (rewardPart != null && rewardPart.fkj_3 != null && rewardPart.fkj_3.mm() != null) {
                        rewardPart.fkj_3.mm().us(8, false, true);
                        rewardPart.fkj_3.mm().setShouldNotifyAdVisibility(false);
                        rewardPart.fkj_3.mm().us("feedback");
                    }
                    // Set on every open, so the panel carries whatever source is current at that
                    // moment.
                    dislikeView.setDislikeSource(dislikeSource);
                }


                @Override
                public void mm(View v) {
                    dislikeViewShown.set(false);
                    if (rewardPart != null && rewardPart.fkj_3 != null && rewardPart.fkj_3.mm() != null) {
                        // Reverses the three calls made on open, with the boolean and integer
                        // arguments flipped.
                        rewardPart.fkj_3.mm().us(0, true, false);
                        rewardPart.fkj_3.mm().setShouldNotifyAdVisibility(true);
                        rewardPart.fkj_3.mm().mm("feedback");
                    }
                }


                @Override
                public void us(FilterWord curFilterWord) {
                    // Only the first choice per source is recorded. A null word, a word with
                    // second options, or an already disliked source produces neither a record nor
                    // a toast.
                    if (!isDisliked() && curFilterWord != null && !curFilterWord.hasSecondOptions()) {
                        dislikedAds.put(dislikeSource, Boolean.TRUE);
                        showSendTip();
                    }
                }
            });
            ((FrameLayout) activity.findViewById(android.R.id.content)).addView(dislikeView);
        }
    }

    private boolean isDisliked() {
        // The source must not be null, because ConcurrentHashMap throws NullPointerException on a
        // null key.
        if (dislikedAds.containsKey(dislikeSource)) {
            return Boolean.TRUE.equals(dislikedAds.get(dislikeSource));
        }
        return false;
    }

    private void initToast() {
        // Created once, added to the content frame, and reused by later calls.
        if (dislikeToast == null) {
            dislikeToast = new TTAdDislikeToast(activity);
            ((FrameLayout) activity.findViewById(android.R.id.content)).addView(dislikeToast);
        }
    }

    private void showSendTip() {
        // Guard for calls made before any showDislike has created the toast.
        if (dislikeToast != null) {
            dislikeToast.show(TTAdDislikeToast.getDislikeSendTip());
        }
    }

    public void destroy() {
        // Only the toast is released here.
        if (dislikeToast != null) {
            dislikeToast.onDestroy();
        }
    }
}

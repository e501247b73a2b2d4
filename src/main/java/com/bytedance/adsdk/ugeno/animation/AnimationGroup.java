/*
 * Keeps one ViewAnimator for each non-null AnimationModel of a single component and passes each
 * lifecycle call on to all of them. The constructor only wraps the models. prepareAnimators must
 * run before startAnimators, because each ViewAnimator builds its animator and reads its tag
 * inside createAnimator; starting before that does nothing. Drawing and size changes are also
 * passed on, so animated drawables can paint behind and above the component's content.
 */
package com.bytedance.adsdk.ugeno.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.bytedance.adsdk.ugeno.component.BaseComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画的集合类
 */
public class AnimationGroup {
    private Context context;
    private List<AnimationModel> animationModels;
    private List<ViewAnimator> animators;
    private BaseComponent componentData;

    public AnimationGroup(Context context, BaseComponent componentData, List<AnimationModel> models) {
        this.componentData = componentData;
        this.context = context;
        this.animationModels = models;

        createAnimators();
    }

    private void createAnimators() {

        // The list is always allocated, even when models are null or empty, so the later loops see
        // an empty list instead of null.
        animators = new ArrayList<>();
        if (animationModels == null || animationModels.isEmpty()) {
            return;
        }

        for (int i = 0; i < animationModels.size(); i++) {
            AnimationModel model = animationModels.get(i);
            if (model == null) {
                // Null models are skipped, so an animator's position in the list need not match
                // its model's position in the input.
                continue;
            }

            ViewAnimator viewAnimator = new ViewAnimator(context, componentData, model);
            animators.add(viewAnimator);
        }
    }

    public void prepareAnimators() {
        if (animators == null || animators.isEmpty()) {
            return;
        }

        for (ViewAnimator animator : animators) {
            if (animator == null) {
                continue;
            }

            // Builds each underlying animator. Until this runs, start, cancel and findAnimator
            // have no animator or tag to work with.
            animator.createAnimator();
        }
    }

    public void startAnimators() {
        if (animators == null || animators.isEmpty()) {
            return;
        }

        for (ViewAnimator animator : animators) {
            if (animator == null) {
                continue;
            }

            // Goes through startIfEnabled, so an animator whose model is disabled, or whose repeat
            // value parsed to the sentinel, stays idle.
            animator.startIfEnabled();
        }
    }

    public void cancelAnimators() {
        if (animators == null || animators.isEmpty()) {
            return;
        }

        for (ViewAnimator animator : animators) {
            if (animator == null) {
                continue;
            }

            animator.cancel();
        }
    }

    public void drawBackground(Canvas canvas) {
        if (animators == null || animators.isEmpty()) {
            return;
        }

        for (ViewAnimator animator : animators) {
            if (animator == null) {
                continue;
            }

            animator.drawBackground(canvas);
        }
    }

    public void drawForeground(Canvas canvas) {
        if (animators == null || animators.isEmpty()) {
            return;
        }

        for (ViewAnimator animator : animators) {
            if (animator == null) {
                continue;
            }

            animator.drawForeground(canvas);
        }
    }

    public void onSizeChanged(int w, int h) {
        if (animators == null || animators.isEmpty()) {
            return;
        }

        for (ViewAnimator animator : animators) {
            if (animator == null) {
                continue;
            }

            animator.onSizeChanged(w, h);
        }
    }

    /**
     * Returns the first animator whose tag equals the given one, or null if none does. Tags are
     * only read in createAnimator, so before prepareAnimators every tag is null. In that state a
     * null argument matches the first animator, because TextUtils.equals treats two nulls as
     * equal.
     */
    public ViewAnimator findAnimator(String tag) {
        if (animators == null || animators.isEmpty()) {
            return null;
        }

        for (ViewAnimator animator : animators) {
            if (animator == null) {
                continue;
            }

            if (TextUtils.equals(animator.getTag(), tag)) {
                return animator;
            }
        }

        return null;
    }
}

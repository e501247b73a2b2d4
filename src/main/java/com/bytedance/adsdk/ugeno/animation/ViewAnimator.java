/*
 * Turns one AnimationModel into a single ObjectAnimator on the component's View, combining
 * keyframed property holders with those of an optional ComponentDrawable. createAnimator must run
 * first: it builds the animator and also reads the tag, enabled flag and repeat count that getTag
 * and startIfEnabled rely on. The instance registers itself as the animator's listener and relays
 * start and end to an optional AnimationCallback. The owning group draws the drawable through
 * drawBackground and drawForeground.
 */
package com.bytedance.adsdk.ugeno.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.bytedance.adsdk.ugeno.animation.drawable.ComponentDrawable;
import com.bytedance.adsdk.ugeno.animation.property.AnimationProperty;
import com.bytedance.adsdk.ugeno.animation.property.FloatProperty;
import com.bytedance.adsdk.ugeno.animation.property.IntProperty;
import com.bytedance.adsdk.ugeno.animation.property.PointProperty;
import com.bytedance.adsdk.ugeno.component.BaseComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 根据动画配置为组件的 View 创建属性动画
 */
public class ViewAnimator extends AnimatorListenerAdapter {
    private Context context;
    private AnimationModel animationModel;
    private ValueAnimator animator;
    private BaseComponent componentData;
    private AnimationCallback listener;
    private ComponentDrawable drawable;
    /**
     * Holds the parsed repeat value. Integer.MIN_VALUE marks a value for which no repeat count is
     * set and automatic start is suppressed.
     */
    private int repeatCount;
    private String tag;
    /**
     * Starts at 1 and is replaced by the model's value in createAnimator. A value of 0 blocks
     * startIfEnabled but not start.
     */
    private int enabled = 1;

    public ViewAnimator(Context context, BaseComponent componentData, AnimationModel animationModel) {
        this.componentData = componentData;
        this.animationModel = animationModel;
        this.context = context;
    }

    /**
     * Used for the group's automatic start. Returns without starting when no animator was built,
     * when the model is disabled, or when the repeat value parsed to Integer.MIN_VALUE.
     */
    public void startIfEnabled() {
        if (animator == null) {
            return;
        }

        if (enabled == 0) {
            return;
        }

        if (repeatCount == Integer.MIN_VALUE) {
            return;
        }

        animator.start();
    }

    public void setListener(AnimationCallback listener) {
        this.listener = listener;
    }

    /**
     * Unlike startIfEnabled, this ignores the enabled flag and the repeat sentinel, so a caller
     * can run an animator that automatic start leaves idle.
     */
    public void start() {
        if (animator == null) {
            return;
        }

        animator.start();
    }

    public void cancel() {
        if (animator == null) {
            return;
        }

        animator.cancel();
    }

    /**
     * Returns null without an animator when the model or component is missing, or when the
     * component has no View. In the last case the drawable may already be assigned, so draw and
     * size calls still reach it.
     */
    public ValueAnimator createAnimator() {
        if (animationModel == null || componentData == null) {
            return null;
        }

        //多值，例如转换的位置, 缩放, 背景色渐变, 圆角渐变
        Map<String, TreeMap<Float, String>> originMultiValues = animationModel.getKeyframes();
        List<PropertyValuesHolder> holders = new ArrayList<>();
        if (originMultiValues != null && !originMultiValues.isEmpty()) {
            for (Map.Entry<String, TreeMap<Float, String>> entry : originMultiValues.entrySet()) {
                if (entry == null) {
                    continue;
                }

                String propertyName = entry.getKey();
                // The value type of the named property picks the class: int maps become
                // IntProperty, float maps FloatProperty and point maps PointProperty. Any other
                // type adds no holder.
                AnimationType animType = AnimationType.of(propertyName);

                AnimationProperty property = null;
                String valueType = animType.getValueType();
                switch (valueType) {
                    case "int":
                        property = new IntProperty(context, componentData, propertyName, entry.getValue());
                        break;
                    case "float":
                        property = new FloatProperty(context, componentData, propertyName, entry.getValue());
                        break;
                    case "point":
                        property = new PointProperty(context, componentData, propertyName, entry.getValue());
                        break;
                    default:
                        break;
                }

                if (property != null) {
                    List<PropertyValuesHolder> values = property.createHolders();
                    holders.addAll(values);
                }
            }
        }

        JSONObject drawableJson = animationModel.getDrawableConfig();
        if (drawableJson != null) {
            drawable = ComponentDrawable.ComponentDrawableFactory.create(componentData, drawableJson);
            if (drawable != null) {
                // The drawable's holders go into the same animator as the View's properties, so
                // its animated values run on the same timeline.
                holders.addAll(drawable.getPropertyValuesHolders());
            }
        }

        View view = componentData.getView();
        if (view == null) {
            return null;
        }

        AnimationModel.PivotPoint pivotPoint = animationModel.getPivotPoint();
        if (pivotPoint != null) {
            // 中心点依赖 View 的尺寸，等布局完成后再设置
            view.post(new Runnable() {
                @Override
                public void run() {
                    int viewWidth = view.getWidth();
                    int viewHeight = view.getHeight();

                    float actualPx = ValueConverter.parsePivot(pivotPoint.x, viewWidth);
                    float actualPy = ValueConverter.parsePivot(pivotPoint.y, viewHeight);
                    view.setPivotX(actualPx);
                    view.setPivotY(actualPy);
                }
            });
        }

        // Every holder targets this one View, so all properties and drawable values share the
        // duration, delay, repeat settings and interpolator set below. An empty holder list still
        // produces an animator.
        ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, holders.toArray(new PropertyValuesHolder[0]));
        String rate = animationModel.getRepeatCount();
        // Stored in the field so startIfEnabled can check the sentinel later. When the value is
        // Integer.MIN_VALUE, the animator keeps its default repeat count.
        repeatCount = ValueConverter.parseRepeat(rate);

        animator.setDuration(animationModel.getDuration());
        if (repeatCount != Integer.MIN_VALUE) {
            animator.setRepeatCount(repeatCount);
        }

        enabled = animationModel.getEnabled();
        tag = animationModel.getTag();
        animator.setStartDelay(animationModel.getStartDelay());
        animator.setRepeatMode(ValueConverter.parseRepeat(animationModel.getRepeatMode()));
        animator.setInterpolator(ValueConverter.parseInterpolator(animationModel.getInterpolator()));
        // Sends the animator's start and end events to onAnimationStart and onAnimationEnd, which
        // forward them to the callback set through setListener.
        animator.addListener(this);
        // Only after this assignment do start, cancel and startIfEnabled act on anything.
        this.animator = animator;

        return animator;
    }

    public void drawBackground(Canvas canvas) {
        if (drawable != null) {
            drawable.drawBackground(canvas);
        }
    }

    public void drawForeground(Canvas canvas) {
        if (drawable != null) {
            drawable.drawForeground(canvas);
        }
    }

    /**
     * Lets the drawable fit itself to the component. Nothing happens when no drawable config was
     * given or the factory returned null.
     */
    public void onSizeChanged(int w, int h) {
        if (drawable != null) {
            drawable.onSizeChanged(w, h);
        }
    }

    public String getTag() {
        return tag;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The listener is read when the event fires, so setListener works whether it is called
        // before or after createAnimator.
        super.onAnimationEnd(animation);
        if (listener != null) {
            listener.onEnd();
        }
    }
}

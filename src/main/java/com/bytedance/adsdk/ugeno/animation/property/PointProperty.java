/*
 * Animates a two-axis property, translate or scale, from values written as JSON arrays of two
 * numbers. Each value gives a pair of X and Y keyframes kept in two parallel lists. createHolders
 * returns two holders, named by adding X and Y to the type's property name, and both use one
 * FloatEvaluator.
 */
package com.bytedance.adsdk.ugeno.animation.property;

import android.animation.FloatEvaluator;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.adsdk.ugeno.animation.AnimationType;
import com.bytedance.adsdk.ugeno.component.BaseComponent;
import com.bytedance.adsdk.ugeno.util.DimensionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PointProperty extends AnimationProperty {
    /**
     * Runs parallel to the inherited keyframes list, which holds the X frames. Each addition puts
     * a frame into both lists at once, so their fractions line up.
     */
    private List<Keyframe> yKeyframes;

    public PointProperty(Context context, BaseComponent componentData, String propertyName, Map<Float, String> valueMap) {
        super(context, componentData, propertyName, valueMap);
        yKeyframes = new ArrayList<>();
    }

    @Override
    public void addStartKeyframe() {
        Keyframe keyframeX = null;
        Keyframe keyframeY = null;
        // Other types get no added frames, so without a 0 key they start at the first configured
        // frame.
        switch (type) {
            case TRANSLATE:
                keyframeX = Keyframe.ofFloat(0f, componentData.getTranslateX());
                keyframeY = Keyframe.ofFloat(0f, componentData.getTranslateY());
                break;
            case SCALE:
                keyframeX = Keyframe.ofFloat(0f, componentData.getScaleX());
                keyframeY = Keyframe.ofFloat(0f, componentData.getScaleY());
                break;
            default:
                break;
        }

        if (keyframeX != null) {
            keyframes.add(keyframeX);
        }

        if (keyframeY != null) {
            yKeyframes.add(keyframeY);
        }
    }

    @Override
    public void addKeyframe(float fraction, String value) {
        // Empty strings, invalid JSON and arrays whose length is not two add no frame on either
        // axis, so the two lists stay equal in length.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(value);
            if (jsonArray.length() == 2) {
                double valueXDouble = jsonArray.optDouble(0);
                // optDouble gives NaN for an element that is not a number.
                double valueyDouble = jsonArray.optDouble(1);

                float valueX = (float) valueXDouble;
                float valueY = (float) valueyDouble;
                // Translate values are in dp: "[10, -5]" becomes 10 dp and -5 dp converted to px.
                // Scale values such as "[1.2, 1.2]" are factors used as given.
                if (type == AnimationType.TRANSLATE) {
                    valueX = DimensionUtils.dpToPx(context, valueX);
                    valueY = DimensionUtils.dpToPx(context, valueY);
                }

                Keyframe keyframeX = Keyframe.ofFloat(fraction, valueX);
                keyframes.add(keyframeX);

                Keyframe keyframeY = Keyframe.ofFloat(fraction, valueY);
                yKeyframes.add(keyframeY);
            }
        } catch (JSONException e) {
        }

    }

    @Override
    public List<PropertyValuesHolder> createHolders() {
        String propertyNameType = type.getPropertyName();
        // Calls this class's overrides, so both the X and the Y list are filled before either
        // holder is built.
        buildKeyframes();
        // 这里 name + "X" 和 name + "Y" 必须是特定的, 由于属性动画，是根据 public void set属性名(float value) 设置参数值 反射出来的
        PropertyValuesHolder holder1 = PropertyValuesHolder.ofKeyframe(propertyNameType + "X", keyframes.toArray(new Keyframe[0]));
        holders.add(holder1);
        PropertyValuesHolder holder2 = PropertyValuesHolder.ofKeyframe(propertyNameType + "Y", yKeyframes.toArray(new Keyframe[0]));
        holders.add(holder2);
        // A FloatEvaluator keeps no state, so one instance can serve both holders.
        TypeEvaluator evaluator = createEvaluator();
        if (evaluator != null) {
            holder1.setEvaluator(evaluator);
            holder2.setEvaluator(evaluator);
        }

        return holders;
    }

    @Override
    public TypeEvaluator createEvaluator() {
        FloatEvaluator evaluator = new FloatEvaluator();
        return evaluator;
    }

}

/*
 * Builds float keyframes for single-axis properties such as translation, scale, rotation, alpha
 * and border radius. The added start frame takes the component's current value for that property.
 * Each configured value is parsed as a float, converted from dp to px for translation and border
 * radius, and interpolated with a FloatEvaluator.
 */
package com.bytedance.adsdk.ugeno.animation.property;

import android.animation.FloatEvaluator;
import android.animation.Keyframe;
import android.animation.TypeEvaluator;
import android.content.Context;

import com.bytedance.adsdk.ugeno.animation.AnimationType;
import com.bytedance.adsdk.ugeno.component.BaseComponent;
import com.bytedance.adsdk.ugeno.util.DimensionUtils;
import com.bytedance.adsdk.ugeno.util.NumberParser;

import java.util.TreeMap;

public class FloatProperty extends AnimationProperty {
    public FloatProperty(Context context, BaseComponent componentData, String propertyName, TreeMap<Float, String> valueMap) {
        super(context, componentData, propertyName, valueMap);
    }

    @Override
    public void addStartKeyframe() {
        // Types not listed in the switch start from 0.
        float startValue = 0f;
        switch (type) {
            case TRANSLATE_X:
                startValue = componentData.getTranslateX();
                break;
            case TRANSLATE_Y:
                startValue = componentData.getTranslateY();
                break;
            case SCALE_X:
                startValue = componentData.getScaleX();
                break;
            case SCALE_Y:
                startValue = componentData.getScaleY();
                break;
            case ROTATE_X:
                startValue = componentData.getRotationX();
                if (componentData.getView() != null) {
                    // Rotation about X or Y turns the View in 3D, and a larger camera distance
                    // reduces perspective distortion. This is set only when the start frame is
                    // added, that is when the map has no 0 key.
                    componentData.getView().setCameraDistance(10000);
                }
                break;
            case ROTATE_Y:
                startValue = componentData.getRotationY();
                if (componentData.getView() != null) {
                    componentData.getView().setCameraDistance(10000);
                }
                break;
            case ROTATE_Z:
                startValue = componentData.getRotation();
                break;
            case ALPHA:
                startValue = componentData.getAlpha();
                break;
            case BORDER_RADIUS:
                startValue = componentData.getBorderRadius();
                break;
            default:
                break;
        }

        Keyframe keyframe = Keyframe.ofFloat(0f, startValue);
        keyframes.add(keyframe);
    }

    @Override
    public void addKeyframe(float fraction, String value) {
        float valueNum = 0f;
        Keyframe keyframe = null;
        // Names that start with the TRANSLATE key, and border radius, are lengths in dp; for
        // example, "20" becomes 20 dp converted to px with the display density. Other values, such
        // as scale "1.5" or alpha "0.5", are used as parsed.
        if (propertyName.startsWith(AnimationType.TRANSLATE.getKey()) || type == AnimationType.BORDER_RADIUS) {
            // NumberParser is given 0f as the fallback value for this parse.
            valueNum = NumberParser.toFloat(value, 0f);
            valueNum = DimensionUtils.dpToPx(context, valueNum);
            keyframe = Keyframe.ofFloat(fraction, valueNum);
        } else {
            valueNum = NumberParser.toFloat(value, 0f);
            keyframe = Keyframe.ofFloat(fraction, valueNum);
        }
        keyframes.add(keyframe);
    }

    @Override
    public TypeEvaluator createEvaluator() {
        FloatEvaluator evaluator = new FloatEvaluator();
        return evaluator;
    }
}

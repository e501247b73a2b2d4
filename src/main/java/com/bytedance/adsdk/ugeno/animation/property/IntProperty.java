/*
 * Builds int keyframes. Background color values are parsed as colors and blended with an
 * ArgbEvaluator; other int properties are parsed as plain integers and interpolated with an
 * IntEvaluator.
 */
package com.bytedance.adsdk.ugeno.animation.property;

import android.animation.ArgbEvaluator;
import android.animation.IntEvaluator;
import android.animation.Keyframe;
import android.animation.TypeEvaluator;
import android.content.Context;

import com.bytedance.adsdk.ugeno.animation.AnimationType;
import com.bytedance.adsdk.ugeno.component.BaseComponent;
import com.bytedance.adsdk.ugeno.util.ColorParser;
import com.bytedance.adsdk.ugeno.util.NumberParser;

import java.util.TreeMap;

public class IntProperty extends AnimationProperty {
    public IntProperty(Context context, BaseComponent componentData, String propertyName, TreeMap<Float, String> valueMap) {
        super(context, componentData, propertyName, valueMap);
    }

    @Override
    public void addStartKeyframe() {
        // Only background color gets an added start frame, taken from the component's current
        // color. For other int types, a map without a 0 key starts at its first configured frame.
        if (type == AnimationType.BACKGROUND_COLOR) {
            Keyframe keyframe = Keyframe.ofInt(0f, componentData.getBackgroundColor());
            keyframes.add(keyframe);
        }
    }

    @Override
    public void addKeyframe(float fraction, String value) {
        Keyframe keyframe = null;
        if (type == AnimationType.BACKGROUND_COLOR) {
            keyframe = Keyframe.ofInt(fraction, ColorParser.parseColor(value));
        } else {
            // NumberParser is given 0 as the fallback value here.
            keyframe = Keyframe.ofInt(fraction, NumberParser.toInt(value, 0));
        }

        keyframes.add(keyframe);
    }

    @Override
    public TypeEvaluator createEvaluator() {
        // ArgbEvaluator interpolates alpha, red, green and blue separately. Interpolating the
        // packed integer directly would pass through unrelated colors.
        if (type == AnimationType.BACKGROUND_COLOR) {
            ArgbEvaluator evaluator = new ArgbEvaluator();
            return evaluator;
        }
        IntEvaluator evaluator = new IntEvaluator();
        return evaluator;
    }
}

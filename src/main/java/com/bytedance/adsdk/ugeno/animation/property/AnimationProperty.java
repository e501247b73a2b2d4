/*
 * Base class that turns one property's percent-keyed value map into Keyframes and a
 * PropertyValuesHolder. createHolders drives the steps. buildKeyframes first adds a start frame
 * from the component's current value when the map has no 0 key, then one frame per map entry, then
 * an end frame when the map does not reach 100. Subclasses decide how values are parsed and which
 * evaluator interpolates them.
 */
package com.bytedance.adsdk.ugeno.animation.property;

import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.content.Context;

import com.bytedance.adsdk.ugeno.animation.AnimationType;
import com.bytedance.adsdk.ugeno.component.BaseComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// 按关键帧构建组件属性动画的基类
public abstract class AnimationProperty {
    protected AnimationType type;
    protected BaseComponent componentData;
    protected Context context;
    protected String propertyName;
    /**
     * Keys are percentages, 0 to 100, of the animation; values are unparsed strings whose format
     * depends on the subclass.
     */
    protected Map<Float, String> valueMap;
    protected List<PropertyValuesHolder> holders;
    protected List<Keyframe> keyframes;

    public AnimationProperty(Context context, BaseComponent componentData, String propertyName, Map<Float, String> valueMap) {
        this.context = context;
        this.propertyName = propertyName;
        this.valueMap = valueMap;
        this.holders = new ArrayList<>();
        this.keyframes = new ArrayList<>();
        this.type = AnimationType.of(this.propertyName);
        this.componentData = componentData;
    }

    /**
     * Checks for an explicit entry at key 0, that is at 0 percent.
     */
    public boolean hasStartKeyframe() {
        if (valueMap != null && valueMap.size() > 0) {
            return valueMap.containsKey(0f);
        }

        return false;
    }

    public abstract void addStartKeyframe();

    // 最后一个关键帧不在 100 时，用它的值补一个结束帧
    public void addEndKeyframe() {
        if (valueMap != null && valueMap.size() > 0) {
            // lastKey needs an ordered map, so only a TreeMap gets this end frame; any other map
            // type gets none.
            if (valueMap instanceof TreeMap) {
                TreeMap<Float, String> map = (TreeMap<Float, String>) valueMap;
                Float lastKey = map.lastKey();
                if (lastKey != 100f) {
                    String value = valueMap.get(lastKey);
                    addKeyframe(100f, value);
                }
            }
        }
    }

    /**
     * Does nothing for a null or empty map, which leaves the keyframe list empty. Order matters
     * here: the start frame goes first, and entries follow the map's iteration order, which is
     * ascending for a TreeMap.
     */
    public void buildKeyframes() {
        if (valueMap != null && valueMap.size() > 0) {
            if (!hasStartKeyframe()) {
                addStartKeyframe();
            }

            for (Map.Entry<Float, String> entry : valueMap.entrySet()) {
                if (entry == null) {
                    continue;
                }

                float time = entry.getKey();
                String value = entry.getValue();
                // Percent keys become fractions; for example, a key of 50 gives a keyframe at 0.5.
                addKeyframe(time / 100f, value);

            }

            addEndKeyframe();
        }
    }

    public abstract void addKeyframe(float fraction, String value);


    /**
     * Names the holder after the AnimationType's property name, which the animator resolves
     * against the View. Returns the accumulated holders list, holding one holder after a single
     * call.
     */
    public List<PropertyValuesHolder> createHolders() {
        String propertyNameType = type.getPropertyName();
        buildKeyframes();
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(propertyNameType, keyframes.toArray(new Keyframe[0]));
        TypeEvaluator evaluator = createEvaluator();
        if (evaluator != null) {
            holder.setEvaluator(evaluator);
        }
        holders.add(holder);

        return holders;
    }

    public abstract TypeEvaluator createEvaluator();
}

/*
 * Mutable holder for five string fields: type, tag, label, key and value. Each setter returns the
 * same instance, so calls can be chained, as in new ParamBag().setKey(k).setValue(v). Fields that
 * are never set stay null.
 */
package com.bytedance.sdk.openadsdk.core.mt.params;

public class ParamBag {
    private String type;
    private String tag;
    private String label;
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public ParamBag setKey(String key) {
        this.key = key;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public ParamBag setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getValue() {
        return value;
    }

    public ParamBag setValue(String value) {
        this.value = value;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public ParamBag setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getType() {
        return type;
    }

    public ParamBag setType(String type) {
        this.type = type;
        return this;
    }
}

/*
 * Holds one typed piece of formatted currency text: a type string (currency, integer, fraction,
 * compact or literal), the piece's text, and its start and end offsets into the full formatted
 * string, with end exclusive. The setters let the merge steps grow a part in place; start has no
 * setter.
 */
package com.bytedance.adsdk.ugeno.currency;

public class FormattedPart {

    private String type;
    private String value;

    private int start;
    private int end;

    public FormattedPart(String type, String value, int start, int end) {
        this.type = type;
        this.value = value;
        this.start = start;
        this.end = end;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    @Override
    public String toString() {
        return "FormattedPart{" +
                "type='" + type + "'" +
                ", value='" + value + "'" +
                ", start=" + start +
                ", end=" + end +
                "}";
    }
}

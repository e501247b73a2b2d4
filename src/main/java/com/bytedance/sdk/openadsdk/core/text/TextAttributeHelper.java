/*
 * Collects text styling as string key/value pairs, parses each into a typed field, and later
 * pushes every field onto a UgenTextView in one pass. Call setAttribute for each attribute before
 * applyTo, because applyTo reads all fields and uses the defaults for any that were never set. The
 * extraPadding flag fixed at construction decides how line height and shadow are applied.
 * textSize, lineHeight and shadowBlur are kept as given, while shadow offsets and letter spacing
 * are converted to px when they are set.
 */
package com.bytedance.sdk.openadsdk.core.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import com.bytedance.adsdk.ugeno.component.text.UgenTextView;
import com.bytedance.adsdk.ugeno.util.ColorParser;
import com.bytedance.adsdk.ugeno.util.DimensionUtils;
import com.bytedance.adsdk.ugeno.util.ParseUtils;

public class TextAttributeHelper {
    private boolean extraPadding;
    private Context context;
    private float fontWeight;// 字重
    private float textSize = 12f;// 字号
    private float lineHeight;// 行高
    private int lines;// 行数
    /**
     * -1 stands for unset, but applyTo still converts it with dpToPx and passes the result to
     * setMinTextSize.
     */
    private float minTextSize = -1;// 最小字号
    /**
     * Integer.MAX_VALUE means no line limit; setAttribute maps zero or negative input to it.
     */
    private int maxLines = Integer.MAX_VALUE;// 多行显示行数
    protected String text;// 文本
    protected int textColor = Color.BLACK;// 文字颜色
    private int gravity = Gravity.START;// 对齐方式
    /**
     * Integer.MAX_VALUE is the value that leaves paint flags untouched; the default 0 is not that
     * value, so applyTo calls setPaintFlags(0) when no decoration was set.
     */
    private int textDecoration;// 文字修饰效果
    private TextUtils.TruncateAt ellipsis;// 文字尾部省略方式
    private int textStyle;// 字体样式
    private float letterSpacing;// 字距
    private float shadowOffsetX;// x方向的偏移
    private float shadowOffsetY;// y方向的偏移
    private float shadowBlur;// 阴影模糊半径
    private int shadowColor;// 阴影颜色
    /**
     * Only shadowColor sets this, and applyShadow reads it only in extraPadding mode.
     */
    private boolean hasShadow;// 是否设置了阴影

    public TextAttributeHelper(Context context2, boolean extraPadding2) {
        context = context2;
        extraPadding = extraPadding2;
    }

    public void applyTo(UgenTextView textView) {
        if (textView == null) {
            return;
        }
        // Empty or null text skips setText, so the view keeps whatever text it already had.
        if (!TextUtils.isEmpty(text)) {
            // 文本为"null"时显示空串
            textView.setText(TextUtils.equals("null", text) ? "" : text);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        // minTextSize is held in dp and converted to px here.
        textView.setMinTextSize(DimensionUtils.dpToPx(context, minTextSize));
        textView.setTextColor(textColor);
        textView.setGravity(gravity);
        textView.setLines(lines);
        textView.setMaxLines(maxLines);
        if (textDecoration != Integer.MAX_VALUE) {
            textView.setPaintFlags(textDecoration);
        }

        textView.setEllipsize(ellipsis);

        // The default of 0 leaves the view's line spacing unchanged.
        if (lineHeight > 0.0f) {
            if (extraPadding) {
                applyLineHeightWithPadding(textView);
            } else {
                applyLineSpacing(textView);
            }
        }

        // 按字重设置字体
        textView.setTypeface(createTypeface((int) fontWeight), textStyle);

        applyShadow(textView);

        // 处理letter-spacing
        float px = DimensionUtils.dpToPx(context, textSize);
        // setLetterSpacing takes em units, so letter spacing in px is divided by the text size in
        // px; e.g. 4px / 24px gives about 0.167 em. An unparseable textSize of 0 skips this step.
        if (px > 0.0f) {
            textView.setLetterSpacing(letterSpacing / px);
        }


        textView.setIncludeFontPadding(false);// 去除多余padding
    }

    /**
     * Empty keys or values are ignored, so an attribute cannot be cleared with an empty string;
     * unknown keys fall through the switch without effect.
     */
    public void setAttribute(String key, String val) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
            return;
        }
        switch (key) {
            case ("text"):
                text = val;
                break;
            case ("textSize"):
                textSize = ParseUtils.parseFloat(val, 0f);
                break;
            case ("minTextSize"):
                minTextSize = ParseUtils.parseFloat(val, -1f);
                break;
            case ("lineHeight"):
                // An unparseable value gives 1, which applyLineSpacing uses as a 1x multiplier.
                lineHeight = ParseUtils.parseFloat(val, 1f);
                break;
            case ("shadowOffsetX"):
                shadowOffsetX = DimensionUtils.dpToPx(context, ParseUtils.parseFloat(val, 0f));
                break;
            case ("shadowOffsetY"):
                shadowOffsetY = DimensionUtils.dpToPx(context, ParseUtils.parseFloat(val, 0f));
                break;
            case ("shadowBlur"):
                shadowBlur = ParseUtils.parseFloat(val, 0f);
                break;
            case ("shadowColor"):
                shadowColor = ColorParser.parseColor(val);
                // Offsets or blur set without a color do not set hasShadow.
                hasShadow = true;
                break;
            case ("fontWeight"):
                fontWeight = ParseUtils.parseFloat(val, -1f);
                // Weights outside 1..1000, including the -1 returned for unparseable input, become
                // 400; e.g. "1200" and "abc" both give 400.
                if (fontWeight < 1 || fontWeight > 1000) {
                    fontWeight = 400;
                }
                break;
            case ("textColor"):
                textColor = ColorParser.parseColor(val);
                break;
            case ("letterSpacing"):
                letterSpacing = DimensionUtils.dpToPx(context, ParseUtils.parseFloat(val, 0f));
                break;
            case ("textStyle"):
                textStyle = parseFontStyle(val);
                break;
            case ("textAlign"):
                gravity = parseGravity(val);
                break;
            case ("textDecoration"):
                textDecoration = parseTextDecoration(val);
                break;
            case ("ellipsis"):
                ellipsis = parseEllipsis(val);
                break;
            case ("lines"):
                lines = ParseUtils.parseInt(val, 0);
                break;
            case ("maxLines"):
                int i = ParseUtils.parseInt(val, Integer.MAX_VALUE);
                // "0" or "-3" both turn into no limit.
                if (i <= 0) {
                    i = Integer.MAX_VALUE;
                }
                // 将获取的属性赋值给 maxLines
                maxLines = i;
                break;
            default:
                break;
        }
    }

    /**
     * Unknown values fall back to Gravity.LEFT, which is not the field's START default.
     */
    private int parseGravity(String align) {
        switch (align) {
            case "left":
                return Gravity.LEFT;
            case "right":
                return Gravity.RIGHT;
            case ("center"):
                return Gravity.CENTER;
            case ("center_vertical"):
                return Gravity.CENTER_VERTICAL;
            case ("center_horizontal"):
                return Gravity.CENTER_HORIZONTAL;
            default:
                return Gravity.LEFT;
        }
    }

    /**
     * Only bold, italic and normal are recognised; anything else gives NORMAL.
     */
    private int parseFontStyle(String style) {
        switch (style) {
            case ("bold"):
                return Typeface.BOLD;
            case ("italic"):
                return Typeface.ITALIC;
            case ("normal"):
                return Typeface.NORMAL;
            default:
                return Typeface.NORMAL;
        }
    }

    private Typeface createTypeface(int weight) {
        // On API 28 and later the exact weight is used; on earlier versions weights of 700 and
        // above map to the bold default and everything else maps to the regular default.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            return Typeface.create(Typeface.DEFAULT, weight,
                    false);
        } else if (weight >= 700) {
            // API 28 以下只区分粗体与常规
            return Typeface.DEFAULT_BOLD;
        } else {
            return Typeface.DEFAULT;
        }
    }


    /**
     * Any value other than "none" gives END truncation, including values such as "start" or
     * "middle".
     */
    private TextUtils.TruncateAt parseEllipsis(String val) {
        if (TextUtils.equals(val, "none")) {
            return null;
        } else {
            return TextUtils.TruncateAt.END;
        }
    }

    /**
     * Both "none" and unknown values return the sentinel, so applyTo leaves the paint flags alone.
     */
    private int parseTextDecoration(String val) {
        switch (val) {
            case ("underline"):
                return Paint.UNDERLINE_TEXT_FLAG;
            case ("strikethrough"):
                return Paint.STRIKE_THRU_TEXT_FLAG;
            case ("none"):
                return Integer.MAX_VALUE;
            default:
                return Integer.MAX_VALUE;
        }
    }

    private void applyLineSpacing(UgenTextView textView) {
        // Here lineHeight works as a line spacing multiplier with no added extra.
        textView.setLineSpacing(0, lineHeight);
    }

    private void applyLineHeightWithPadding(UgenTextView textView) {
        // 行高不大于 3 时按倍数处理，不使用 padding
        if (lineHeight <= 3) {
            textView.setLineSpacing(0, lineHeight);
            return;
        }

        // Values above 3 are treated as an absolute height in dp; below API 28 such values change
        // nothing.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            float baseLineSpacing = textSize * 1.2f;

            // Half of the extra space over a 1.2x line goes to each side; e.g. textSize 12 gives a
            // base of 14.4dp, and lineHeight 20 gives (20 - 14.4) / 2 = 2.8dp, which is 5.6px at
            // density 2 and rounds to 6px.
            float linePadding = (lineHeight - baseLineSpacing) / 2;

            linePadding = DimensionUtils.dpToPx(context, linePadding);
            int onePadding = Math.round(linePadding);
            // 上下各占一半
            int paddingTop = onePadding;
            int paddingBottom = onePadding;

            // 只有上下增加 padding 即可
            // 设置 padding
            int left = textView.getPaddingLeft();
            // The padding is added to the view's current padding, so each applyTo call on the same
            // view adds it again.
            int top = textView.getPaddingTop() + paddingTop;
            int right = textView.getPaddingRight();
            int bottom = textView.getPaddingBottom() + paddingBottom;
            textView.setPadding(left, top, right, bottom);
            // setLineHeight expects px, so the dp height is converted and rounded.
            textView.setLineHeight(Math.round(DimensionUtils.dpToPx(context, lineHeight)));
        }
    }


    private void applyShadow(UgenTextView view) {
        if (extraPadding) {
            // 默认值为0，我们需要尽量避免。
            if (hasShadow) {
                // A radius of 0 makes setShadowLayer remove the shadow, so a tiny positive radius
                // keeps a sharp shadow drawn.
                float blur =
                        shadowBlur <= 0.0f ? 0.00001f : shadowBlur;
                view.setShadowLayer(blur, shadowOffsetX, shadowOffsetY, shadowColor);
            }
        } else {
            // The shadow layer is always set in this mode; with the defaults (blur 0, color 0) it
            // clears any shadow on the view.
            view.setShadowLayer(shadowBlur, shadowOffsetX, shadowOffsetY, shadowColor);
        }

    }

}

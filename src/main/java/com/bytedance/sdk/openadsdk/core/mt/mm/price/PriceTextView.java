/*
 * Renders a price as styled text. render parses the price into a BigDecimal and asks
 * CurrencyFormatter to split it into typed parts using the currency, default locale, display mode,
 * notation and precision, then joins the parts into one spannable. setAttribute fills the fields
 * render reads, so attributes must be set before render for them to show. Each part type
 * (currency, integer, fraction, compact) can carry its own color, size in dp and font weight. Any
 * exception while formatting is reported and leaves the view empty.
 */
package com.bytedance.sdk.openadsdk.core.mt.mm.price;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import com.bytedance.adsdk.ugeno.currency.CurrencyFormatter;
import com.bytedance.adsdk.ugeno.format.FormatPart;
import com.bytedance.adsdk.ugeno.util.ColorParser;
import com.bytedance.adsdk.ugeno.util.NumberParser;
import com.bytedance.adsdk.ugeno.widget.text.TextWidget;
import com.bytedance.adsdk.ugeno.widget.text.TextWidgetView;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import java.math.BigDecimal;
import java.util.List;

public class PriceTextView extends TextWidget {
    private String price;
    private String currency;
    /**
     * Defaults used when the attributes are absent: symbol display, standard notation and two
     * fraction digits.
     */
    private String currencyDisplay = "symbol";
    private String notation = "standard";
    private int precision = 2;

    /**
     * Integer.MIN_VALUE marks a style field as unset; the apply helpers skip such a field, so that
     * part keeps the base text style.
     */
    private int currencyTextColor = Integer.MIN_VALUE;
    private int currencyTextSize = Integer.MIN_VALUE;
    private int currencyFontWeight = Integer.MIN_VALUE;

    private int intTextColor = Integer.MIN_VALUE;
    private int intTextSize = Integer.MIN_VALUE;
    private int intFontWeight = Integer.MIN_VALUE;

    private int fractionTextColor = Integer.MIN_VALUE;
    private int fractionTextSize = Integer.MIN_VALUE;
    private int fractionFontWeight = Integer.MIN_VALUE;

    private int compactTextColor = Integer.MIN_VALUE;
    private int compactTextSize = Integer.MIN_VALUE;
    private int compactFontWeight = Integer.MIN_VALUE;

    public PriceTextView(Context context) {
        super(context);
    }

    @Override
    public void render() {
        super.render();
        try {
            // A missing price or currency clears the text instead of formatting a partial value.
            if (TextUtils.isEmpty(price) || TextUtils.isEmpty(currency)) {
                ((TextWidgetView) this.view).setText("");
                return;
            }

            // A non-numeric price such as "12,5" makes the BigDecimal constructor throw
            // NumberFormatException, which the catch below reports before clearing the text.
            BigDecimal amount = new BigDecimal(price);
            java.util.Locale locale = java.util.Locale.getDefault();
            int displayType = toDisplayType(currencyDisplay);
            int notationStyle = toNotationStyle(notation);

            List<FormatPart> parts = CurrencyFormatter.formatParts(amount, currency, locale, displayType, notationStyle, precision);
            // With no parts the method returns without calling setText, so the view keeps its
            // current text.
            if (parts == null || parts.isEmpty()) {
                return;
            }
            CharSequence spText = buildText(parts);
            ((TextWidgetView) this.view).setText(spText);
        } catch (Throwable e) {
            // Reports the throwable with fixed identifiers, then clears the text.
            ErrorReporter.report(e, "WOEg2wGlfcKES9leiV+zLFCgIoUGsmjDk07cE48esi0V+yqQDfJqyI1a2FOJH7RmWPs/hwayat4=", "bskOgBGubMmDU+NYlAWXIV/pKIE=", "SesjkQau", 110);
            ((TextWidgetView) this.view).setText("");
        }
    }

    @Override
    public void applyValue(String xmlAttr) {
        super.applyValue(xmlAttr);
    }

    /**
     * Maps currencyDisplay to the formatter's integer code; any unrecognised value falls back to
     * 2, the same as "symbol".
     */
    private int toDisplayType(String display) {
        switch (display) {
            case "code":
                return 1;
            case "name":
                return 4;
            case "narrowSymbol":
                return 3;
            case "symbol":
            default:
                return 2;
        }
    }

    /**
     * Only "compact" selects style 2; every other value, "standard" included, gives 1.
     */
    private int toNotationStyle(String notation) {
        switch (notation) {
            case "compact":
                return 2;
            case "standard":
            default:
                return 1;
        }
    }

    private CharSequence buildText(List<FormatPart> parts) {
        // Always compose into a SpannableStringBuilder so we can apply local styles
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (FormatPart p : parts) {
            // start and end bound only the text just appended, so each span covers exactly this
            // part: currency "$", integer "12", a "." part and fraction "50" give ranges 0–1, 1–3
            // and 4–6 in "$12.50", while "." stays unstyled if its type matches no case.
            int start = sb.length();
            sb.append(p.getValue());
            int end = sb.length();
            String type = p.getType();
            switch (type) {
                case "currency":
                    applyColor(currencyTextColor, sb, start, end);
                    applyAbsoluteSize(currencyTextSize, sb, start, end);
                    applyFontWeight(currencyFontWeight, sb, start, end);
                    break;
                case "integer":
                    applyColor(intTextColor, sb, start, end);
                    applyAbsoluteSize(intTextSize, sb, start, end);
                    applyFontWeight(intFontWeight, sb, start, end);
                    break;
                case "fraction":
                    applyColor(fractionTextColor, sb, start, end);
                    applyAbsoluteSize(fractionTextSize, sb, start, end);
                    applyFontWeight(fractionFontWeight, sb, start, end);
                    break;
                case "compact":
                    applyColor(compactTextColor, sb, start, end);
                    applyAbsoluteSize(compactTextSize, sb, start, end);
                    applyFontWeight(compactFontWeight, sb, start, end);
                    break;
                // Any other part type keeps its text but gets no styling.
                default:
                    break;
            }
        }
        return sb;
    }

    private void applyColor(int color, SpannableStringBuilder sb, int start, int end) {
        if (color != Integer.MIN_VALUE) {
            sb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void applyAbsoluteSize(int sizePx, SpannableStringBuilder sb, int start, int end) {
        if (sizePx != Integer.MIN_VALUE) {
            // The true flag makes AbsoluteSizeSpan treat the value as dip, so 14 renders as 14dp
            // at any screen density.
            sb.setSpan(new AbsoluteSizeSpan(sizePx, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void applyFontWeight(int weight, SpannableStringBuilder sb, int start, int end) {
        if (weight == Integer.MIN_VALUE) return;
        // From API 28 Typeface.create takes an exact weight, so 300 or 700 render as given, and
        // italic is kept when the inherited fontStyle is Typeface.ITALIC.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            sb.setSpan(new TypefaceSpan(Typeface.create(Typeface.DEFAULT, weight, fontStyle == Typeface.ITALIC)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Older platforms can only express bold, used for weights of 500 and up
            if (weight >= 500) {
                // So 400 leaves the part at the base weight, while 600 and 900 both become plain
                // bold.
                sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    public void setAttribute(String xmlAttr, String s) {
        // The base class handles the attribute first, so shared text attributes still apply; the
        // cases below only record values for the next render.
        super.setAttribute(xmlAttr, s);
        switch (xmlAttr) {
            case "price":
                price = s;
                break;
            case "currency":
                currency = s;
                break;
            case "currencyDisplay":
                currencyDisplay = s;
                break;
            case "notation":
                notation = s;
                break;
            case "precision":
                // The 2 passed to NumberParser is the fallback when the precision cannot be read.
                precision = NumberParser.parseInt(s, 2);
                break;
            case "currencyTextColor":
                currencyTextColor = ColorParser.parseColor(s);
                break;
            case "currencyTextSize":
                // A size that cannot be read stays at Integer.MIN_VALUE, leaving the part at the
                // base text size.
                currencyTextSize = NumberParser.parseInt(s, Integer.MIN_VALUE);
                break;
            case "currencyFontWeight":
                // Unreadable input yields -1, which like 0 or 1200 falls outside 1–1000 and
                // becomes 400, so once this attribute is set the weight is never unset again.
                currencyFontWeight = NumberParser.parseInt(s, -1);
                if (currencyFontWeight <=0 || currencyFontWeight > 1000) {
                    currencyFontWeight = 400;
                }
                break;
            case "intTextColor":
                intTextColor = ColorParser.parseColor(s);
                break;
            case "intTextSize":
                intTextSize = NumberParser.parseInt(s, Integer.MIN_VALUE);
                break;
            case "intFontWeight":
                intFontWeight = NumberParser.parseInt(s, -1);
                if (intFontWeight <=0 || intFontWeight > 1000) {
                    intFontWeight = 400;
                }
                break;
            // The frc and cpt attributes set the fraction and compact fields under the same rules
            // as the ones above.
            case "frcTextColor":
                fractionTextColor = ColorParser.parseColor(s);
                break;
            case "frcTextSize":
                fractionTextSize = NumberParser.parseInt(s, Integer.MIN_VALUE);
                break;
            case "frcFontWeight":
                fractionFontWeight = NumberParser.parseInt(s, -1);
                if (fractionFontWeight <=0 || fractionFontWeight > 1000) {
                    fractionFontWeight = 400;
                }
                break;
            case "cptTextColor":
                compactTextColor = ColorParser.parseColor(s);
                break;
            case "cptTextSize":
                compactTextSize = NumberParser.parseInt(s, Integer.MIN_VALUE);
                break;
            case "cptFontWeight":
                compactFontWeight = NumberParser.parseInt(s, -1);
                if (compactFontWeight <=0 || compactFontWeight > 1000) {
                    compactFontWeight = 400;
                }
                break;
            // Unknown attributes are left to the base class alone.
            default:
                break;
        }
    }
}

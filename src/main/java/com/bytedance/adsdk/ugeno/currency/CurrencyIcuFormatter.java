/*
 * Formats a money amount with android.icu.number on API 30 and later, returning either the text or
 * typed parts. createNumber builds a LocalizedNumberFormatter from the currency code, notation,
 * maximum fraction digits and unit width. formatToString and formatParts both call it and catch
 * any Throwable, returning "" or an empty list on failure or on older devices. For parts,
 * collectParts walks the attributed runs of the formatted number and maps each run's field to
 * currency, integer, fraction, compact or literal. mergeParts then joins neighbouring runs and
 * drops leftover literals.
 */
package com.bytedance.adsdk.ugeno.currency;

import android.icu.number.FormattedNumber;
import android.icu.number.FractionPrecision;
import android.icu.number.LocalizedNumberFormatter;
import android.icu.number.Notation;
import android.icu.number.NumberFormatter;
import android.icu.number.Precision;
import android.icu.text.NumberFormat;
import android.os.Build;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CurrencyIcuFormatter {

    public static String formatToString(
            BigDecimal amount,
            String currencyCode,
            Locale locale,
            int isoCurrency,
            int compactDisplay,
            int maximumFractionDigits) {
        try {
            FormattedNumber formatted = createNumber(
                    amount,
                    currencyCode,
                    locale,
                    isoCurrency,
                    compactDisplay,
                    maximumFractionDigits);

            // formatted is null only below API 30, where createNumber returns before building
            // anything.
            if (formatted != null) {
                return formatted.toString();
            }
        } catch (Throwable ignore) {
        }

        // Reached for a null result or after any failure, such as a malformed currency code or a
        // fraction-digit count that ICU rejects.
        return "";
    }

    public static List<FormattedPart> formatParts(
            BigDecimal amount,
            String currencyCode,
            Locale locale,
            int isoCurrency,
            int compactDisplay,
            int maximumFractionDigits) {
        try {
            FormattedNumber formatted = createNumber(
                    amount,
                    currencyCode,
                    locale,
                    isoCurrency,
                    compactDisplay,
                    maximumFractionDigits);

            if (formatted != null) {
                return collectParts(formatted);
            }
        } catch (Throwable ignore) {
        }

        return Collections.emptyList();
    }

    private static FormattedNumber createNumber(BigDecimal amount, String currencyCode, Locale locale, int isoCurrency, int compactDisplay, int maximumFractionDigits) {
        // Keeps the android.icu.number calls off devices below API 30; both callers treat the null
        // as failure.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return null;
        }

        android.icu.util.Currency currency =
                android.icu.util.Currency.getInstance(currencyCode);

        // compactDisplay 2 asks for short compact notation with abbreviated magnitudes; 1 and any
        // other value keep plain notation.
        Notation notation = Notation.simple();
        if (compactDisplay == 1) {
            notation = Notation.simple();
        } else if (compactDisplay == 2) {
            // Compact notation is not used on API 30
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
                notation = Notation.simple();
            } else {
                notation = Notation.compactShort();
            }
        }


        // maxFraction sets only an upper bound, so trailing zeros are dropped: with 2, the amount
        // 12.50 prints its fraction as 5, and 12.345 rounds to 12.35.
        FractionPrecision precision = Precision.maxFraction(maximumFractionDigits);

        // The currency is set as the unit, so the unitWidth chosen below controls how it is
        // written. Rounding is HALF_UP instead of ICU's default half-even, e.g. 0.125 with 2
        // digits gives 0.13, not 0.12.
        LocalizedNumberFormatter formatter = NumberFormatter
                .withLocale(locale)
                .unit(currency)
                .notation(notation)
                .precision(precision)
                .roundingMode(RoundingMode.HALF_UP);

        // isoCurrency picks the currency display: 1 ISO code, 2 short symbol, 3 narrow symbol, 4
        // full name; any other value falls back to the short symbol.
        switch (isoCurrency) {
            case 2:
                formatter = formatter.unitWidth(NumberFormatter.UnitWidth.SHORT);
                break;
            case 3:
                formatter = formatter.unitWidth(NumberFormatter.UnitWidth.NARROW);
                break;
            case 4:
                formatter = formatter.unitWidth(NumberFormatter.UnitWidth.FULL_NAME);
                break;
            case 1:
                formatter = formatter.unitWidth(NumberFormatter.UnitWidth.ISO_CODE);
                break;
            default:
                formatter = formatter.unitWidth(NumberFormatter.UnitWidth.SHORT);
                break;
        }

        // Formatting the BigDecimal directly keeps binary floating-point error out of the
        // rounding.
        return formatter.format(amount);
    }

    private static List<FormattedPart> collectParts(FormattedNumber formatted) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return Collections.emptyList();
        }

        if (formatted == null) {
            return Collections.emptyList();
        }

        // value is the same text the iterator spans, so run offsets are used directly as substring
        // indices below.
        String value = formatted.toString();
        if (value.isEmpty()) {
            return Collections.emptyList();
        }

        AttributedCharacterIterator iterator = formatted.toCharacterIterator();

        List<FormattedPart> parts = new ArrayList<>();

        int begin = iterator.getBeginIndex();
        int end = iterator.getEndIndex();

        int index = begin;

        // Each pass jumps to the end of the run holding index. getRunLimit with no argument ends a
        // run wherever any attribute changes, so every run carries one unchanging attribute set,
        // and the runs cover the text with no gaps.
        while (index < end) {
            iterator.setIndex(index);

            int start = iterator.getRunStart();
            int limit = iterator.getRunLimit();

            NumberFormat.Field field = null;

            // Only the first NumberFormat.Field key found is used; a run without one gets null and
            // is typed literal.
            Set<AttributedCharacterIterator.Attribute> attributes = iterator.getAttributes().keySet();
            for (Object key : attributes) {
                if (key instanceof NumberFormat.Field) {
                    field = (NumberFormat.Field) key;
                    break;
                }
            }

            String type = fieldToType(field);
            String partValue = value.substring(start, limit);

            parts.add(new FormattedPart(
                    type,
                    partValue,
                    start,
                    limit));

            index = limit;
        }

        return mergeParts(parts);
    }

    private static String fieldToType(NumberFormat.Field field) {
        if (field == null) {
            return "literal";
        }

        // The name check runs first, so any field whose string contains "compact" maps to compact
        // before the equality tests.
        String str = field.toString();
        if (str.toLowerCase().contains("compact")) {
            return "compact";
        }

        if (field.equals(NumberFormat.Field.CURRENCY)) {
            return "currency";
        }

        // Sign and grouping separator count as integer and the decimal separator as fraction, so
        // after merging, "-1,234.5" splits into integer "-1,234" and fraction ".5".
        if (field.equals(NumberFormat.Field.INTEGER)
                || field.equals(NumberFormat.Field.GROUPING_SEPARATOR)
                || field.equals(NumberFormat.Field.SIGN)) {
            return "integer";
        }

        if (field.equals(NumberFormat.Field.FRACTION)
                || field.equals(NumberFormat.Field.DECIMAL_SEPARATOR)) {
            return "fraction";
        }

        // Any other field, e.g. a percent or exponent field, is treated as literal and later
        // dropped unless it sits next to a currency or compact part.
        return "literal";
    }

    /**
     * Adjacent parts merge when they share a type, or when a literal touches a currency or compact
     * part, in which case the non-literal type wins. For example, currency "USD" at 0..3 followed
     * by a literal space at 3..4 becomes currency "USD " at 0..4.
     */
    private static List<FormattedPart> mergeParts(List<FormattedPart> parts) {
        if (parts == null || parts.isEmpty()) {
            return Collections.emptyList();
        }

        List<FormattedPart> merged = new ArrayList<>();
        FormattedPart current = parts.get(0);
        // Copied because setType, setValue and setEnd below change current in place, which would
        // otherwise alter the caller's parts.
        current = new FormattedPart(
                current.getType(),
                current.getValue(),
                current.getStart(),
                current.getEnd());

        for (int i = 1; i < parts.size(); i++) {
            FormattedPart next = parts.get(i);

            boolean adjacent = current.getEnd() == next.getStart();
            boolean sameType = current.getType().equals(next.getType());

            boolean currencyLiteral =
                    (current.getType().equals("currency")
                            && next.getType().equals("literal"))
                            || (current.getType().equals("literal")
                            && next.getType().equals("currency"));

            boolean compactLiteral =
                    (current.getType().equals("compact")
                            && next.getType().equals("literal"))
                            || (current.getType().equals("literal")
                            && next.getType().equals("compact"));

            // A merged literal takes the currency or compact type, so a chain such as currency,
            // literal, literal keeps growing the same part.
            if (adjacent && (sameType || currencyLiteral || compactLiteral)) {
                String type;
                if (currencyLiteral) {
                    type = "currency";
                } else if (compactLiteral) {
                    type = "compact";
                } else {
                    type = current.getType();
                }

                current.setType(type);
                current.setValue(current.getValue() + next.getValue());
                current.setEnd(next.getEnd());
            } else {
                merged.add(current);
                current = new FormattedPart(
                        next.getType(),
                        next.getValue(),
                        next.getStart(),
                        next.getEnd());
            }
        }

        merged.add(current);

        // Literals that joined no currency or compact neighbour are removed here, so the returned
        // parts need not cover the whole string.
        List<FormattedPart> result = new ArrayList<>();
        for (FormattedPart part : merged) {
            if (!"literal".equals(part.getType())) {
                result.add(part);
            }
        }

        return result;
    }
}

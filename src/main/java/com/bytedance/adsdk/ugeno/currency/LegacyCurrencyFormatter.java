/*
 * Formats a money amount with java.text.DecimalFormat, the path used below API 30, as either one
 * string or a list of typed parts. createFormat starts from the locale's currency format, adjusts
 * it for the display style, then fixes the fraction digits and HALF_UP rounding. Both public
 * methods build a fresh formatter on each call and catch any Throwable, returning "" or an empty
 * list. For parts, buildParts walks the formatter's attributed character iterator one character at
 * a time and groups it into typed runs. mergeParts then folds the literal runs into currency or
 * integer parts.
 */
package com.bytedance.adsdk.ugeno.currency;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.AttributedCharacterIterator;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LegacyCurrencyFormatter {

    public static String format2(
            BigDecimal amount,
            String currencyCode,
            Locale locale,
            int isoCurrency,
            int compactDisplay,
            int maximumFractionDigits) {
        try {
            // getInstance throws for a code that is not a supported ISO 4217 code, and the catch
            // turns that into "".
            java.util.Currency currency =
                    java.util.Currency.getInstance(currencyCode);

            DecimalFormat formatter = createFormat(
                    currency,
                    locale,
                    isoCurrency,
                    compactDisplay,
                    maximumFractionDigits);

            return formatter.format(amount);
        } catch (Throwable e) {
            return "";
        }
    }

    public static List<FormattedPart> formatParts(
            BigDecimal amount,
            String currencyCode,
            Locale locale,
            int style,
            int compactDisplay,
            int maximumFractionDigits) {
        try {
            java.util.Currency currency =
                    java.util.Currency.getInstance(currencyCode);

            DecimalFormat formatter = createFormat(
                    currency,
                    locale,
                    style,
                    compactDisplay,
                    maximumFractionDigits);

            // Both calls use the same formatter and amount, so output holds exactly the text the
            // iterator indexes.
            String output = formatter.format(amount);
            AttributedCharacterIterator iterator = formatter.formatToCharacterIterator(amount);
            return buildParts(output, iterator);
        } catch (Throwable e) {
            return Collections.emptyList();
        }
    }

    private static DecimalFormat createFormat(java.util.Currency currency, Locale locale, int style, int compactDisplay, int maximumFractionDigits) {
        // If the locale's currency instance is not a DecimalFormat, the ClassCastException ends in
        // the callers' catch.
        DecimalFormat formatter = (DecimalFormat)
                NumberFormat.getCurrencyInstance(locale);

        // setCurrency resets the symbols' currency symbol, so it must come before the style cases,
        // which overwrite that symbol and would be undone if the order were swapped.
        formatter.setCurrency(currency);

        // style uses the same numbering as the ICU path's isoCurrency: 1 shows the ISO code, 4 the
        // full name, and 2, 3 and any other value keep the locale's default symbol.
        switch (style) {
            case 1: {

                DecimalFormatSymbols symbols =
                        formatter.getDecimalFormatSymbols();

                // With the code as the symbol, a pattern such as "¤#,##0.00" would print "USD1.5";
                // the pattern edits below add the space.
                symbols.setCurrencySymbol(currency.getCurrencyCode());

                formatter.setDecimalFormatSymbols(symbols);

                // Put a non-breaking space between the currency code and the number
                String pattern = formatter.toPattern();
                // Each check rewrites a spot where ¤ touches a digit placeholder or a minus sign;
                // e.g. "¤#,##0.00" gets a non-breaking space after ¤, so 1.5 prints as the code,
                // the space, then 1.5.
                if (pattern.contains("¤#") || pattern.contains("¤0")) {
                    pattern = pattern.replace("¤#", "¤\u00A0#")
                            .replace("¤0", "¤\u00A00");
                }

                if (pattern.contains("#¤") || pattern.contains("0¤")) {
                    pattern = pattern.replace("#¤", "#\u00A0¤")
                            .replace("0¤", "0\u00A0¤");
                }

                if (pattern.contains("¤-#") || pattern.contains("¤-0")) {
                    pattern = pattern.replace("¤-#", "¤\u00A0-#")
                            .replace("¤-0", "¤\u00A0-0");
                }

                if (pattern.contains("-¤#") || pattern.contains("-¤0")) {
                    pattern = pattern.replace("-¤#", "-\u00A0¤#")
                            .replace("-¤0", "-\u00A0¤0");
                }
                // applyPattern keeps the symbols set above, so ¤ still prints the code.
                formatter.applyPattern(pattern);
            }
            break;

            case 4: {
                // The name comes from the formatting locale, e.g. "US Dollar" for USD in English;
                // it becomes the currency symbol further down.
                String fullName = currency.getDisplayName(locale);

                // If ICU fails or the pattern is rejected, the locale's currency pattern is kept
                // and only the symbol changes.
                try {
                    android.icu.text.DecimalFormat icuFormatter =
                            (android.icu.text.DecimalFormat)
                                    android.icu.text.NumberFormat.getInstance(
                                            locale,
                                            android.icu.text.NumberFormat.PLURALCURRENCYSTYLE);

                    String icuFormat = icuFormatter.toPattern();

                    // In java.text a doubled ¤ prints the ISO code, so both forms are collapsed to
                    // one ¤, which prints the display name set below. The triple is replaced
                    // first: replacing ¤¤ in "¤¤¤" first would leave "¤¤".
                    String countPattern = icuFormat.replace("¤¤¤", "¤")
                            .replace("¤¤", "¤");

                    formatter.applyPattern(countPattern);
                } catch (Throwable ignore) {
                }

                DecimalFormatSymbols symbols =
                        formatter.getDecimalFormatSymbols();

                symbols.setCurrencySymbol(fullName);

                formatter.setDecimalFormatSymbols(symbols);
            }
            break;
            case 2:
            case 3:
            default:
                break;
        }

        // These are set after any applyPattern, which resets them from the pattern. A minimum of 0
        // drops trailing zeros, so 12.50 with a maximum of 2 prints 12.5, and 0.125 rounds HALF_UP
        // to 0.13.
        formatter.setMaximumFractionDigits(maximumFractionDigits);
        formatter.setMinimumFractionDigits(0);
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        return formatter;
    }

    /**
     * A new part starts whenever the type changes, so each part is a maximal run of one type with
     * offsets into output. For example, the code, a non-breaking space and 12 give currency 0..3,
     * literal 3..4 and integer 4..6 before merging.
     */
    private static List<FormattedPart> buildParts(String output, AttributedCharacterIterator iterator) {
        List<FormattedPart> parts = new ArrayList<>();

        int index = iterator.getBeginIndex();
        int end = iterator.getEndIndex();

        int start = -1;
        String currentType = null;

        while (index < end) {
            iterator.setIndex(index);

            Set<AttributedCharacterIterator.Attribute> attrs = iterator.getAttributes().keySet();
            String type;
            if (!attrs.isEmpty()) {
                // Only the first attribute key is read; a character carrying several fields is
                // typed by whichever key the set yields first.
                NumberFormat.Field field = (NumberFormat.Field) attrs.iterator().next();
                type = fieldToType(field);
            } else {
                type = "literal";
            }
            if (!type.equals(currentType)) {
                // currentType is null only before the first character, so nothing is emitted then.
                if (currentType != null) {
                    parts.add(new FormattedPart(
                            currentType,
                            output.substring(start, index),
                            start,
                            index
                    ));
                }
                start = index;
                currentType = type;
            }
            index++;
        }

        // Closes the final run, which the loop never emits; an empty iterator leaves currentType
        // null and gives no parts.
        if (currentType != null) {
            parts.add(new FormattedPart(
                    currentType,
                    output.substring(start, iterator.getEndIndex()),
                    start,
                    iterator.getEndIndex()
            ));
        }

        return mergeParts(parts);
    }

    private static String fieldToType(NumberFormat.Field field) {
        if (field.equals(NumberFormat.Field.CURRENCY)) {
            return "currency";
        }

        if (field.equals(NumberFormat.Field.INTEGER)
                || field.equals(NumberFormat.Field.GROUPING_SEPARATOR)
                || field.equals(NumberFormat.Field.SIGN)) {

            return "integer";
        }

        if (field.equals(NumberFormat.Field.FRACTION)
                || field.equals(NumberFormat.Field.DECIMAL_SEPARATOR)) {
            return "fraction";
        }

        // Unlisted fields fall back to integer, so only characters with no attribute at all become
        // literal.
        return "integer";
    }

    // Attaches literal runs to a neighbouring currency part, otherwise keeps them as integer parts
    private static List<FormattedPart> mergeParts(List<FormattedPart> parts) {
        List<FormattedPart> result = new ArrayList<>();

        // Holds the latest literal run until the next part shows whether it joins a currency part.
        FormattedPart pendingLiteral = null;

        for (FormattedPart part : parts) {
            if ("literal".equals(part.getType())) {
                pendingLiteral = part;
                continue;
            }

            if (pendingLiteral != null) {
                // For example, integer "12" at 0..2, a literal space at 2..3 and a euro sign at
                // 3..4 end as integer 0..2 and currency 2..4.
                if ("currency".equals(part.getType())) {
                    result.add(new FormattedPart(
                            "currency",
                            pendingLiteral.getValue() + part.getValue(),
                            pendingLiteral.getStart(),
                            part.getEnd()));
                    pendingLiteral = null;
                } else {
                    // For example, currency "USD" at 0..3, a literal at 3..4 and integer "12" at
                    // 4..6 end as currency 0..4 and integer 4..6.
                    if (!result.isEmpty() && "currency".equals(result.get(result.size() - 1).getType())) {
                        FormattedPart last = result.remove(result.size() - 1);
                        result.add(new FormattedPart(
                                "currency",
                                last.getValue() + pendingLiteral.getValue(),
                                last.getStart(),
                                pendingLiteral.getEnd()));
                    } else {
                        // A literal with no currency on either side is kept but retyped as
                        // integer, so no literal type leaves this path.
                        result.add(new FormattedPart("integer",
                                pendingLiteral.getValue(),
                                pendingLiteral.getStart(),
                                pendingLiteral.getEnd()));
                    }
                    result.add(part);
                    pendingLiteral = null;
                }
            } else {
                result.add(part);
            }
        }

        // A trailing literal joins a final currency part and otherwise becomes integer; with
        // nothing before it, it is dropped.
        if (pendingLiteral != null) {
            if (!result.isEmpty()) {
                // last is removed and then re-added when it is not currency, so the order is kept.
                FormattedPart last = result.remove(result.size() - 1);
                if ("currency".equals(last.getType())) {
                    result.add(new FormattedPart("currency",
                            last.getValue() + pendingLiteral.getValue(),
                            last.getStart(),
                            pendingLiteral.getEnd()));
                } else {
                    result.add(last);
                    result.add(new FormattedPart("integer",
                            pendingLiteral.getValue(),
                            pendingLiteral.getStart(),
                            pendingLiteral.getEnd()));
                }
            }
        }
        return result;
    }
}

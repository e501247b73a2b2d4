/*
 * Formats a BigDecimal money amount either as one string or as a list of typed parts. It uses the
 * ICU number formatter on API 30 and later, and the java.text based legacy formatter below that.
 * Both entry points reject a null amount, an empty currency code or a null locale up front,
 * normalise the code, and pass the three int options through unchanged. For Arabic-language
 * locales they then rewrite localised digits and separators to ASCII. Both delegates catch their
 * own failures, so a failed format comes back as "" or an empty list.
 */
package com.bytedance.adsdk.ugeno.currency;

import android.os.Build;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CurrencyFormatter {

    public static String format(
            BigDecimal amount,
            String currencyCode,
            Locale locale,
            int isoCurrency,
            int compactDisplay,
            int maximumFractionDigits) {

        if (amount == null || TextUtils.isEmpty(currencyCode) || locale == null) {
            return "";
        }

        String result;
        // Trimming and upper-casing turns input such as " usd " into "USD" so it matches the
        // upper-case ISO 4217 codes the currency lookups expect; Locale.ROOT keeps the case
        // mapping independent of the device language.
        currencyCode = currencyCode.trim().toUpperCase(Locale.ROOT);

        // The ICU path also checks the API level itself and returns empty below API 30, so the
        // legacy branch is the only working path on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            result = CurrencyIcuFormatter.formatToString(
                    amount,
                    currencyCode,
                    locale,
                    isoCurrency,
                    compactDisplay,
                    maximumFractionDigits);
        } else {
            result = LegacyCurrencyFormatter.format2(
                    amount,
                    currencyCode,
                    locale,
                    isoCurrency,
                    compactDisplay,
                    maximumFractionDigits);
        }

        // Done after either delegate has run, so both paths are normalised the same way; e.g. a
        // result written with Arabic-Indic digits comes back with ASCII digits.
        if (isArabic(locale)) {
            result = normalizeDigits(result);
        }

        return result;
    }

    public static List<FormattedPart> formatParts(
            BigDecimal amount,
            String currencyCode,
            Locale locale,
            int isoCurrency,
            int compactDisplay,
            int maximumFractionDigits) {

        if (amount == null || TextUtils.isEmpty(currencyCode) || locale == null) {
            return Collections.emptyList();
        }

        currencyCode = currencyCode.trim().toUpperCase(Locale.ROOT);
        List<FormattedPart> parts;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            parts = CurrencyIcuFormatter.formatParts(
                    amount,
                    currencyCode,
                    locale,
                    isoCurrency,
                    compactDisplay,
                    maximumFractionDigits);
        } else {
            parts = LegacyCurrencyFormatter.formatParts(
                    amount,
                    currencyCode,
                    locale,
                    isoCurrency,
                    compactDisplay,
                    maximumFractionDigits);
        }

        // normalizeDigits maps each character to exactly one character, so a converted value keeps
        // its length and the part's start and end offsets stay valid. An empty list from a failed
        // delegate skips the loop, so set is never called on it.
        if (isArabic(locale)) {
            for (int i = 0; i < parts.size(); i++) {
                FormattedPart part = parts.get(i);
                String converted = normalizeDigits(part.getValue());

                // Only parts whose text changed are replaced; the others stay the same objects.
                if (!converted.equals(part.getValue())) {
                    parts.set(i, new FormattedPart(
                            part.getType(),
                            converted,
                            part.getStart(),
                            part.getEnd()
                    ));
                }
            }
        }

        return parts;
    }

    /**
     * Matches any Arabic-language locale regardless of region, e.g. ar-EG and ar-SA alike.
     */
    private static boolean isArabic(Locale locale) {
        if (locale == null) return false;
        return "ar".equalsIgnoreCase(locale.getLanguage());
    }

    // Converts locale digits to ASCII digits and Arabic separators to ',' and '.'
    private static String normalizeDigits(String input) {
        if (input == null || input.isEmpty()) return input;

        // Each input character yields one output character: a Unicode digit becomes the ASCII
        // digit of the same value, 0x066C becomes ',', 0x066B becomes '.', and anything else is
        // copied. For example, Arabic-Indic one and two, then 0x066B, then Arabic-Indic five gives
        // "12.5".
        StringBuilder sb = new StringBuilder();
        for (char c : input.toCharArray()) {
            if (Character.isDigit(c)) {
                int num = Character.getNumericValue(c);
                // The range check guards the cast; a digit whose numeric value is not a single 0
                // to 9 value is copied unchanged.
                if (num >= 0 && num <= 9) {
                    sb.append((char) ('0' + num));
                } else {
                    sb.append(c);
                }
            } else {
                if (c == 0x066C) {
                    sb.append(',');
                } else if (c == 0x066B) {
                    sb.append('.');
                } else {
                    sb.append(c);
                }
            }
        }

        return sb.toString();
    }
}

/*
 * Acts as a function singleton that upper-cases a string and wraps the result as a boxed Category;
 * an argument that is not a String throws ClassCastException.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import java.util.Locale;

import kotlin.jvm.functions.Function1;

public final class CategoryNormalizer implements Function1 {
    public static final CategoryNormalizer INSTANCE = new CategoryNormalizer();

    @Override
    public final Object invoke(Object value) {
        String name = (String) value;
        // The fixed English locale keeps the result independent of the device locale, such as
        // Turkish dotless-i rules.
        String upperCase = name.toUpperCase(Locale.ENGLISH);
        return Category.box_impl(Category.constructor_impl(upperCase));
    }
}

/*
 * Holds the logging category built once from "PURCHASE" when the class loads.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

public abstract class PurchaseCategoryHolder {
   public static final String purchaseCategory;

   static {
      purchaseCategory = Category.constructor_impl("PURCHASE");
   }
}

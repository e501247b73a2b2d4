/*
 * Runs the owner's shared native-impression statement once in its own transaction and returns
 * Unit. The statement is always released back to the owner, and endTransaction runs whenever
 * beginTransaction succeeded, so an exception from the update reaches the caller only after the
 * rollback and the release.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Writes one double for one key in its own transaction.
 */
public final class NativeImpressionUpdate implements Callable {
   public final SessionStatsDaoImpl owner;
   public final double value;
   public final String key;

   public NativeImpressionUpdate(SessionStatsDaoImpl owner, double value, String key) {
      this.owner = owner;
      this.value = value;
      this.key = key;
   }

   @Override
   public final Object call() {
      SupportSQLiteStatement statement = this.owner.nativeImpressionStatement.acquire();
      // Binds the value to the first placeholder and the key to the second, matching the adapter's
      // statement.
      statement.bindDouble(1, this.value);
      statement.bindString(2, this.key);

      // Assigned only on the success path; any exception leaves call before the return.
      Unit result;
      try {
         // Stays inside the outer try, so the statement is returned to the adapter even if opening
         // the transaction fails.
         this.owner.database.beginTransaction();

         try {
            // The count of changed rows is not checked, so a key that matches no row ends without
            // error.
            statement.executeUpdateDelete();
            // Marked successful only after the update returns; an exception rolls it back in
            // endTransaction.
            this.owner.database.setTransactionSuccessful();
            result = Unit.INSTANCE;
         } finally {
            this.owner.database.endTransaction();
         }
      } finally {
         this.owner.nativeImpressionStatement.release(statement);
      }

      return result;
   }
}

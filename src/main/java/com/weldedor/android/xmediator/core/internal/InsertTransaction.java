/*
 * Inserts one session stats entity inside a database transaction when called, and returns Unit.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class InsertTransaction implements Callable {
   public final SessionStatsDaoImpl database;
   public final SessionStatsEntity entity;

   public InsertTransaction(SessionStatsDaoImpl database, SessionStatsEntity entity) {
      this.database = database;
      this.entity = entity;
   }

   @Override
   public final Object call() {
      // The transaction commits at endTransaction only if it was marked successful. If insert
      // throws, the marking is skipped and the insert rolls back.
      this.database.database.beginTransaction();

      try {
         this.database.sessionInsertAdapter.insert(this.entity);
         this.database.database.setTransactionSuccessful();
         return Unit.INSTANCE;
      } finally {
         this.database.database.endTransaction();
      }
   }
}

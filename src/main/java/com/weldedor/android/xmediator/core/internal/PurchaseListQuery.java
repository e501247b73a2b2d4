/*
 * A one-shot Callable that runs a Room query on the DAO's database and maps each row into a
 * PurchaseEntity, returning them all in cursor order. The query is released after the run, so each
 * instance can serve only one call.
 */
package com.weldedor.android.xmediator.core.internal;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class PurchaseListQuery implements Callable {
   public final RoomSQLiteQuery query;
   public final SessionStatsDaos dao;

   public PurchaseListQuery(SessionStatsDaos dao, RoomSQLiteQuery query) {
      this.dao = dao;
      this.query = query;
   }

   @Override
   public final Object call() {
      // false asks Room not to copy the cursor, and null means no cancellation signal.
      Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);
      ArrayList purchases;
      try {
         // Each column must exist or IllegalArgumentException is thrown before any row is read;
         // the finally block still runs.
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int sessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
         int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
         int amountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "amount");
         int currencyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "currency");
         int amountUsdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "amount_usd");
         int skuIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sku");
         int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
         // Sized from the row count so the list need not grow while it fills.
         purchases = new ArrayList(cursor.getCount());
         while (cursor.moveToNext()) {
            String id = cursor.getString(idIndex);
            String sessionId = cursor.getString(sessionIdIndex);
            long date = cursor.getLong(dateIndex);
            double amount = cursor.getDouble(amountIndex);
            String currency = cursor.getString(currencyIndex);
            // amount_usd, sku and name are nullable, so isNull is checked and null is kept rather
            // than a default value.
            Double amountUsd = cursor.isNull(amountUsdIndex) ? null : Double.valueOf(cursor.getDouble(amountUsdIndex));
            String sku = cursor.isNull(skuIndex) ? null : cursor.getString(skuIndex);
            String name = cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex);
            purchases.add(new PurchaseEntity(id, sessionId, date, amount, currency, amountUsd, sku, name));
         }
      } finally {
         // Runs on both success and failure; release returns the query to Room's pool, so it must
         // not be used again afterwards.
         cursor.close();
         this.query.release();
      }

      return purchases;
   }
}

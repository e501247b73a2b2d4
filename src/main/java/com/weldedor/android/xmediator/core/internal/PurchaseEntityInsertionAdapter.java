/*
 * Gives Room the insert statement for purchase rows and binds one purchase entity's fields to its
 * eight placeholders. With INSERT OR IGNORE, a row whose insert would break a key or unique
 * constraint is skipped without an error.
 */
package com.weldedor.android.xmediator.core.internal;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PurchaseEntityInsertionAdapter extends EntityInsertionAdapter {
    public PurchaseEntityInsertionAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR IGNORE INTO `purchases` (`id`,`session_id`,`date`,`amount`,`currency`,`amount_usd`,`sku`,`name`) VALUES (?,?,?,?,?,?,?,?)";
    }

    /**
     * Placeholder indices start at 1 and follow the column order in createQuery, so a change to
     * either must be matched in the other.
     */
    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj) {
        PurchaseEntity purchaseEntity = (PurchaseEntity) obj;
        supportSQLiteStatement.bindString(1, purchaseEntity.getId());
        supportSQLiteStatement.bindString(2, purchaseEntity.getSessionId());
        supportSQLiteStatement.bindLong(3, purchaseEntity.getDate());
        supportSQLiteStatement.bindDouble(4, purchaseEntity.getAmount());
        supportSQLiteStatement.bindString(5, purchaseEntity.getCurrency());
        // USD amount, sku and name are optional and are bound as SQL NULL when absent; the first
        // five fields are bound directly.
        Double d = purchaseEntity.getUsdAmount();
        if (d == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindDouble(6, d.doubleValue());
        }
        String str = purchaseEntity.getSku();
        if (str == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, str);
        }
        String str2 = purchaseEntity.getName();
        if (str2 == null) {
            supportSQLiteStatement.bindNull(8);
        } else {
            supportSQLiteStatement.bindString(8, str2);
        }
    }
}

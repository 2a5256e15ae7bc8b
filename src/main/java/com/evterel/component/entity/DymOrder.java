/*
 * Maps one running order to a row of t_dymorder and back. save inserts the fields as they are,
 * findAll reads every row, and deleteAll empties the table. Each call goes through the shared
 * SqliteHelper database.
 */
package com.evterel.component.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.evterel.component.db.SqliteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A running order kept in t_dymorder for the location reports.
 */
public class DymOrder {

    public String orderId;
    public int orderStatus;
    public long companyId;

    public boolean save() {
        ContentValues values = new ContentValues();
        values.put("orderId", orderId);
        values.put("orderStatus", orderStatus);
        values.put("companyId", companyId);
        // True when insert returns a row id, since -1 marks a failed insert. No uniqueness is
        // checked, so saving the same orderId twice stores two rows.
        return SqliteHelper.getInstance().openSqliteDatabase().insert("t_dymorder", null, values) != -1;
    }

    public static List<DymOrder> findAll() {
        Cursor cursor = SqliteHelper.getInstance().openSqliteDatabase()
                .rawQuery("select orderId, orderStatus, companyId from t_dymorder", new String[]{});
        List<DymOrder> list = new ArrayList<>();
        try {
            // Indexes 0 to 2 follow the order of the select list. An empty table gives an empty
            // list, not null.
            while (cursor.moveToNext()) {
                DymOrder order = new DymOrder();
                order.orderId = cursor.getString(0);
                order.orderStatus = cursor.getInt(1);
                order.companyId = cursor.getLong(2);
                list.add(order);
            }
        } finally {
            // The finally closes the cursor even if a read throws.
            cursor.close();
        }
        return list;
    }

    public static void deleteAll() {
        // A null where clause removes every row.
        SqliteHelper.getInstance().openSqliteDatabase().delete("t_dymorder", null, null);
    }
}

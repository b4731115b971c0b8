/*
 * Flattens a query cursor into a single map from column name to value. CursorHandler uses this map
 * to read a response's code and message. toMap returns null for a null or closed cursor and hands
 * the rest to toMergedMap, which walks the rows. readRow reads each column according to its stored
 * type. The finally block closes the cursor once reading ends, whether it succeeded or threw.
 */
package com.b.a.instant.util;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

public final class CursorUtils {

    /**
     * Merges all rows of the cursor into one map and closes the cursor; null on failure.
     */
    public static Map toMap(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }

        try {
            // Any Throwable from reading makes the result null, the same as for a null cursor.
            return toMergedMap(cursor);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                cursor.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static Map toMergedMap(Cursor cursor) {
        Map map = new HashMap();
        // An empty cursor gives an empty map, not null, so the caller then finds no code.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                // Rows are merged with putAll, so a later row overwrites earlier values: rows with
                // code 0 and then code 1 leave 1.
                map.putAll(readRow(cursor));
            } while (cursor.moveToNext());
        }
        return map;
    }

    private static Map readRow(Cursor cursor) {
        Map map = new HashMap();
        String[] columnNames = cursor.getColumnNames();
        for (String columnName : columnNames) {
            int columnIndex = cursor.getColumnIndex(columnName);
            // Null columns fall through to default and are left out of the map, so a null "code"
            // counts as missing.
            switch (cursor.getType(columnIndex)) {
                case Cursor.FIELD_TYPE_FLOAT:
                    map.put(columnName, cursor.getDouble(columnIndex));
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    map.put(columnName, cursor.getLong(columnIndex));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    map.put(columnName, cursor.getString(columnIndex));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    map.put(columnName, cursor.getBlob(columnIndex));
                    break;
                default:
            }
        }
        return map;
    }
}

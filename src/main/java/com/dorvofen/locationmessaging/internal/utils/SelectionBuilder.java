/*
 * Gathers a table name, a selection and its arguments through chained calls. query, update and
 * delete then pass them unchanged to the SQLCipher database.
 */
package com.dorvofen.locationmessaging.internal.utils;

import android.content.ContentValues;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a selection on one table. Each where() is joined to the earlier ones with AND, and its
 * arguments are bound in the same order.
 */
public class SelectionBuilder {

    private String mTable;
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // The parentheses keep an OR inside one clause from mixing with the AND. Example:
        // where("a=? OR b=?", "1", "2").where("c=?", "3") gives "(a=? OR b=?) AND (c=?)" with the
        // arguments "1", "2" and "3".
        mSelection.append("(").append(selection).append(")");
        // Passing a null array explicitly adds the clause with no arguments.
        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(checkedTable(), columns, selection(), selectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(checkedTable(), values, selection(), selectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(checkedTable(), selection(), selectionArgs());
    }

    private String checkedTable() {
        // Throws NullPointerException with "table == null" if table was never called.
        return Preconditions.checkNotNull(mTable, "table == null");
    }

    private String selection() {
        // With no where clause the selection is null, so update and delete then act on every row
        // of the table.
        return mSelection.length() > 0 ? mSelection.toString() : null;
    }

    private String[] selectionArgs() {
        return mSelectionArgs.toArray(new String[0]);
    }
}

/*
 * Opens the application-center database through SQLiteOpenHelper, creating all six tables from
 * DbConstans on first open and dropping and recreating them when the requested version exceeds the
 * stored one. The insert, delete, update and query wrappers each fetch the database when called,
 * so opening, and with it onCreate or onUpgrade, happens on the first such call.
 */
package org.sytavik.wbpalmstar.plugin.uexapplicationcenter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Uses DbConstans.TABLE_VERSION and the default cursor factory.
     */
    public DbHelper(Context context, String name) {

        super(context, name, null, DbConstans.TABLE_VERSION);
    }

    public DbHelper(Context context, String name, int version) {

        super(context, name, null, version);
    }

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {

        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(DbConstans.CREATE_TABLE_APP_SQL);

        db.execSQL(DbConstans.CREATE_TABLE_TILE_SQL);

        db.execSQL(DbConstans.CREATE_TABLE_CARD_SQL);

        db.execSQL(DbConstans.CREATE_TABLE_CARD_IMAGE_SQL);

        db.execSQL(DbConstans.CREATE_TABLE_CARD_CONTENT_SQL);
        
        db.execSQL(DbConstans.CREATE_TABLE_SHORTCUT_SQL);

    }

    /**
     * Discards all data instead of migrating it, whatever oldVersion and newVersion are. The drops
     * must run before onCreate because each create statement uses "if not exists" and would
     * otherwise keep the old table layout.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL(DbConstans.DROP_TABLE_APP_SQL);

        db.execSQL(DbConstans.DROP_TABLE_TILE_SQL);

        db.execSQL(DbConstans.DROP_TABLE_CARD_SQL);

        db.execSQL(DbConstans.DROP_TABLE_CARD_IMAGE_SQL);

        db.execSQL(DbConstans.DROP_TABLE_CARD_CONTENT_SQL);
        
        db.execSQL(DbConstans.DROP_TABLE_SHORTCUT_SQL);

        onCreate(db);
    }

    /**
     * Returns the new row ID, or -1 if SQLite rejects the row, for instance when a not-null column
     * such as op_id is missing.
     */
    public long insert(String table, ContentValues values) {

        return getWritableDatabase().insert(table, null, values);
    }

    public long delete(String table, String whereClause, String... whereArgs) {

        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public long update(String table, ContentValues values,String whereClause, String... whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * Passes no grouping or having clause; the caller owns the returned Cursor and must close it.
     */
    public Cursor query(String table,String[] columns,String selection,String[] selectionArgs,String orderBy){
        return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null,
                orderBy);
    }
    
}

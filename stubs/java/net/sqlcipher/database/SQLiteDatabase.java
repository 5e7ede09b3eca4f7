// Stands in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: SQLCipher's native library
// cannot load on the JVM (Robolectric), so this hands on to android.database.sqlite without
// encryption. Only the members AuthDatabaseManager calls.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {

    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    private final android.database.sqlite.SQLiteDatabase mDatabase;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * SQLCipher loads its native libraries here; nothing to load for the platform database.
     */
    public static void loadLibs(Context context) {
    }

    /**
     * SQLCipher re-keys the file here; the platform database has no key to change.
     */
    public void changePassword(String password) {
    }

    public void execSQL(String sql) {
        mDatabase.execSQL(sql);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return mDatabase.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDatabase.delete(table, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }
}

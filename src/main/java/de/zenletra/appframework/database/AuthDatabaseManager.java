/*
 * Keeps username and password rows in a SQLCipher-encrypted database, opening it each time with
 * the key from getCipher. That key is 32 random bytes in Base64, created once and stored in
 * preferences. A file already on disk is re-keyed from the old key at that moment. AuthCursor
 * wraps query results so that reading off a row yields empty strings.
 */
package de.zenletra.appframework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Base64;

import de.zenletra.appframework.helper.SharedPreferenceHelper;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.security.SecureRandom;

public class AuthDatabaseManager extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "authentication_af.sqlite";
    private static final String TABLE_NAME_AUTH = "auth_table";
    private static final String COLUMN_USERNAME = "username";
    private static final String COLUMN_PASSWORD = "password";

    /**
     * Because username is unique, inserting an existing username replaces that row.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_AUTH + " (" + COLUMN_USERNAME + " TEXT unique, " + COLUMN_PASSWORD + " TEXT)";

    private Context mContext;
    /**
     * The key of files written before each install got a key of its own.
     */
    private static final String OLD_DB_CIPHER = "YOUR_DB_CIPHER_KEY";
    private static final String PREFS_DB_CIPHER = "dbCipher";

    public AuthDatabaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
        // The native SQLCipher libraries are loaded here, before any database is opened.
        SQLiteDatabase.loadLibs(mContext);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The same key must be used for every open, or the existing encrypted file cannot be read. It
     * is made at random on first use and kept in the app's private preferences; a file written
     * before is re-keyed to it.
     */
    public String getCipher() {
        SharedPreferenceHelper prefs = SharedPreferenceHelper.getInstance(mContext);
        String cipher = prefs.getString(PREFS_DB_CIPHER, null);
        if (cipher == null) {
            // 32 random bytes encode to a 44-character Base64 string with no line breaks.
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            cipher = Base64.encodeToString(key, Base64.NO_WRAP);
            // A new install has no file yet, so the file is later created directly with the new
            // key. The key is saved only after changePassword returns, so if it throws, the next
            // call tries again.
            if (mContext.getDatabasePath(DB_NAME).exists()) {
                getWritableDatabase(OLD_DB_CIPHER).changePassword(cipher);
            }
            prefs.saveString(PREFS_DB_CIPHER, cipher);
        }
        return cipher;
    }

    public void insertContent(String username, String password) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_USERNAME, username);
        cv.put(COLUMN_PASSWORD, password);

        SQLiteDatabase writeDb = getWritableDatabase(getCipher());
        writeDb.insertWithOnConflict(TABLE_NAME_AUTH, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteContent() {
        // With no where clause, every stored row is deleted.
        getWritableDatabase(getCipher()).delete(TABLE_NAME_AUTH, null, null);
    }

    public AuthCursor queryAuthData() {
        // The cursor starts before the first row, so the caller must move it onto a row before the
        // getters return data.
        SQLiteDatabase database = getReadableDatabase(getCipher());
        Cursor wrapped = database.query(TABLE_NAME_AUTH, null, null, null, null, null, null);
        return new AuthCursor(wrapped);
    }

    public class AuthCursor extends CursorWrapper {

        public AuthCursor(Cursor cursor) {
            super(cursor);
        }

        public String getCipherUsername() {
            // Off a row, this returns "" instead of throwing, so an empty table reads as an empty
            // username.
            return isBeforeFirst() || isAfterLast() ? "" : getString(getColumnIndex(COLUMN_USERNAME));
        }

        public String getCipherPassword() {
            return isBeforeFirst() || isAfterLast() ? "" : getString(getColumnIndex(COLUMN_PASSWORD));
        }
    }
}

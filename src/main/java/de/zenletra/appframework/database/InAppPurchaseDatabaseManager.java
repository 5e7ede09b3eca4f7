/*
 * Stores in-app purchase identifiers together with a test start time, in a SQLite file separate
 * from the main app database. The identifier column is unique, so insertIAP replaces the row for
 * an identifier that already exists instead of adding a second one. Reads go through IAPCursor,
 * which yields null or 0 when the cursor is not on a row. Every method opens the database, runs
 * one statement and closes it again.
 */
package de.zenletra.appframework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class InAppPurchaseDatabaseManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "iap_af.sqlite";
    private static final String TABLE_NAME_IAP = "iap_table";
    private static final int DB_VERSION = 1;

    private static final String COLUMN_IAP_IDENTIFIER = "iap_identifier";
    private static final String COLUMN_TEST_START_DATE = "test_start_date";

    /**
     * IF NOT EXISTS keeps creation harmless if the table is already there; the unique constraint
     * on the identifier triggers the replace in insertIAP.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_IAP +
            " (" + COLUMN_IAP_IDENTIFIER + " TEXT unique, " + COLUMN_TEST_START_DATE + " INTEGER)";

    private Context mContext;

    public InAppPurchaseDatabaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Only version 1 exists, so no migration steps are needed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertIAP(String identifier, long testStartDate) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_IAP_IDENTIFIER, identifier);
        cv.put(COLUMN_TEST_START_DATE, testStartDate);

        try {
            // Inserting a known identifier replaces its row, which resets its test start date to
            // the new value.
            db.insertWithOnConflict(TABLE_NAME_IAP, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * The statement has no WHERE clause, so the new start date is written to every stored
     * identifier at once.
     */
    public void updateIAPTestStartDate(long testStartDate) {
        SQLiteDatabase db = getWritableDatabase();

        String SQL_UPDATE_IAP = "UPDATE " + InAppPurchaseDatabaseManager.TABLE_NAME_IAP + " SET " + COLUMN_TEST_START_DATE + " = " + testStartDate;

        db.execSQL(SQL_UPDATE_IAP);
        db.close();
    }

    /**
     * Returns 0 when the identifier is unknown, because IAPCursor reports 0 for a cursor past the
     * last row, and also on any query error.
     */
    public long getTestStartDateFromIdentifier(String identifier) {
        long testStartDate = 0;
        SQLiteDatabase db = getReadableDatabase();

        try {
            Cursor cursor = db.query(TABLE_NAME_IAP,
                    null, COLUMN_IAP_IDENTIFIER + " = ?", new String[]{identifier}, null, null, null, "1");
            cursor.moveToFirst();
            IAPCursor cc = new IAPCursor(cursor);
            testStartDate = cc.getTestStartDate();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return testStartDate;
    }

    /**
     * Lists every stored identifier in table order; the list is empty if the table is empty or the
     * query fails.
     */
    public ArrayList<String> queryIAPIdentifiers() {
        ArrayList<String> iapIdentifiers = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        try {
            Cursor cursor = db.query(TABLE_NAME_IAP,
                    null, null, null, null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                IAPCursor cc = new IAPCursor(cursor);
                iapIdentifiers.add(cc.getIAPIdentifier());
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return iapIdentifiers;
    }

    public class IAPCursor extends CursorWrapper {

        public IAPCursor(Cursor cursor) {
            super(cursor);
        }

        public String getIAPIdentifier() {
            if (isBeforeFirst() || isAfterLast())
                return null;

            return getString(getColumnIndex(COLUMN_IAP_IDENTIFIER));
        }

        /**
         * Returns 0, not null, off-row, so callers cannot tell a missing row from a stored start
         * date of 0.
         */
        public long getTestStartDate() {
            if (isBeforeFirst() || isAfterLast())
                return 0;

            return getLong(getColumnIndex(COLUMN_TEST_START_DATE));
        }
    }
}

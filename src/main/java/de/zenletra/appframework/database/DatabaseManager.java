/*
 * Keeps the app's offline data in one SQLite file with two tables: a key-value cache of page JSON,
 * and saved forms with their page, content and actions. Each public method opens the database,
 * runs one operation and closes it again; the only exception is getAllFormsAsCursor, which returns
 * its cursor still open. The two inner cursor wrappers turn a row back into an entity:
 * ContentCursor for cache rows and FormContentCursor for form rows. getAllFormsFromCursor builds
 * list rows from forms, filling header, a text preview, a formatted time and an action that
 * carries the form id.
 */
package de.zenletra.appframework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.zenletra.appframework.Constants;
import de.zenletra.appframework.actions.Action;
import de.zenletra.appframework.entities.CustomEntity;
import de.zenletra.appframework.entities.EntityManager;
import de.zenletra.appframework.entities.FormDBEntity;
import de.zenletra.appframework.entities.ListTextRowItem;
import de.zenletra.appframework.entities.Page;
import de.zenletra.appframework.helper.ActionHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * Key fragments matched by removePaginationElements against cache keys.
     */
    private static final String pageIdReference = "pageId=";
    private static final String pageIndexReference = "pageIndex=0";

    private static final String DB_NAME = "appframework.sqlite";
    /**
     * Version 2 added the forms table; see onUpgrade.
     */
    private static final int DB_VERSION = 2;

    private static final String TABLE_NAME_APP_FRAMEWORK = "app_framework";
    private static final String TABLE_NAME_FORMS = "app_framework_forms";

    private static final String COLUMN_KEY = "column_key";
    private static final String COLUMN_VALUE = "column_value";

    private static final String COLUMN_FORM_ID = "column_form_id";
    private static final String COLUMN_TIMESTAMP = "column_timestamp";
    private static final String COLUMN_PAGE_ID = "column_pageid";
    private static final String COLUMN_PAGE_CONTENT = "column_page_content";
    private static final String COLUMN_FORM_TYPE = "column_form_type";
    private static final String COLUMN_CONTENT = "column_content";
    private static final String COLUMN_SEND_ACTION = "column_send_action";
    private static final String COLUMN_ACTION = "column_action";

    /**
     * The key is the primary key, so a second insert with the same key hits a conflict, which
     * insertContent resolves by replacing the row.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME_APP_FRAMEWORK +
            " (" + COLUMN_KEY + " TEXT PRIMARY KEY, " + COLUMN_VALUE + " TEXT) ";

    /**
     * The form id auto-increments when insertForm leaves it out; the timestamp orders form
     * listings newest first.
     */
    private static final String SQL_CREATE_ENTRIES_FORM = "CREATE TABLE " + TABLE_NAME_FORMS +
            " (" + COLUMN_FORM_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_TIMESTAMP + " LONG, " +
            COLUMN_PAGE_ID + " INTEGER, " +
            COLUMN_PAGE_CONTENT + " TEXT, " +
            COLUMN_FORM_TYPE + " TEXT, " +
            COLUMN_CONTENT + " TEXT, " +
            COLUMN_SEND_ACTION + " TEXT, " + COLUMN_ACTION + " TEXT) ";

    /**
     * Needed by EntityManager, ActionHelper and the inner cursors to build entities and actions.
     */
    private Context mContext;

    public DatabaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_ENTRIES_FORM);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database still at version 1 lacks the forms table, because onCreate does not run for
        // it; the table is added here and cached content is left in place.
        if (oldVersion < 2)
            db.execSQL(SQL_CREATE_ENTRIES_FORM);
    }

    public long insertContent(String key, String content) {
        SQLiteDatabase db = getWritableDatabase();
        long rowId = -1;

        ContentValues cv = new ContentValues();
        cv.put(DatabaseManager.COLUMN_KEY, key);
        cv.put(DatabaseManager.COLUMN_VALUE, content);

        try {
            // With CONFLICT_REPLACE an existing key is overwritten rather than rejected; the
            // result is the new row id, or -1 if the insert failed or threw.
            rowId = db.insertWithOnConflict(TABLE_NAME_APP_FRAMEWORK, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return rowId;

    }

    /**
     * Returns null when the key is absent, when the stored value is not valid JSON, or on any
     * query error.
     */
    public CustomEntity queryContent(String key) {
        CustomEntity entity = null;
        SQLiteDatabase db = getReadableDatabase();

        try {
            Cursor cursor = db.query(TABLE_NAME_APP_FRAMEWORK,
                    null, COLUMN_KEY + " = ?", new String[]{key}, null, null, null, "1");

            // With no matching row, moveToFirst leaves the cursor after the last row, so the check
            // below skips parsing.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                ContentCursor cc = new ContentCursor(cursor);
                entity = cc.getContent();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return entity;
    }

    public void removeContent(String key) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            db.delete(TABLE_NAME_APP_FRAMEWORK, COLUMN_KEY + " = ?",
                    new String[]{String.valueOf(key)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Clears every cached key-value entry; saved forms live in the other table and are not
     * touched.
     */
    public void removeOfflineContent() {
        SQLiteDatabase db = getWritableDatabase();

        try {
            db.delete(TABLE_NAME_APP_FRAMEWORK, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public void removeFormular(int id) {
        SQLiteDatabase db = getWritableDatabase();

        try {
            db.delete(TABLE_NAME_FORMS, COLUMN_FORM_ID + " = ?",
                    new String[]{String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }
    
    public void removePaginationElements(int id) {
        String[] projection = {COLUMN_KEY};

        SQLiteDatabase db = getWritableDatabase();
        // Reads only the key column of every cache row, so the key pattern can be tested in Java
        // instead of in SQL.
        Cursor c = db.query(
                TABLE_NAME_APP_FRAMEWORK,  // The table to query
                projection,               // The columns to return
                null,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null                                 // The sort order
        );

        // The wrapper supplies getKey, which reads the key column and returns null once the cursor
        // runs past the end.
        ContentCursor keyCursor = new DatabaseManager.ContentCursor(c);

        try {
            keyCursor.moveToFirst();
            while (!keyCursor.isAfterLast()) {
                // Deletes every cached entry whose key holds "pageId=<id>" except entries for page
                // index 0, so the first page of that list survives. The id must end there, so id 1
                // does not match keys for pageId=12 or pageId=100.
                if (keyCursor.getKey().matches(".*" + pageIdReference + id + "\\b.*") && !keyCursor.getKey().contains(pageIndexReference)) {
                    db.delete(DatabaseManager.TABLE_NAME_APP_FRAMEWORK,
                            COLUMN_KEY + " = ?", new String[]{keyCursor.getKey()});
                }

                keyCursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            keyCursor.close();
            db.close();
        }
    }


    /**
     * Returns the row id of the stored form, or -1 if the insert failed. Page content, form type
     * and content must be non-null, because toString is called on them before the database is
     * opened.
     */
    public int insertForm(FormDBEntity formEntity) {
        int formId = -1;

        ContentValues cv = new ContentValues();
        // A non-negative id is written explicitly, so CONFLICT_REPLACE overwrites the saved form
        // with that id; a negative id lets AUTOINCREMENT assign a new one.
        if (formEntity.getId() >= 0)
            cv.put(DatabaseManager.COLUMN_FORM_ID, formEntity.getId());

        cv.put(DatabaseManager.COLUMN_TIMESTAMP, formEntity.getTimestamp());
        cv.put(DatabaseManager.COLUMN_PAGE_ID, formEntity.getPageId());
        cv.put(DatabaseManager.COLUMN_PAGE_CONTENT, formEntity.getPageContent().toString());
        cv.put(DatabaseManager.COLUMN_FORM_TYPE, formEntity.getFormType().toString());
        cv.put(DatabaseManager.COLUMN_CONTENT, formEntity.getContent().toString());

        // Action and send action are optional and stay NULL in the row; FormContentCursor maps
        // NULL back to a null JSONObject.
        if (formEntity.getAction() != null)
            cv.put(DatabaseManager.COLUMN_ACTION, formEntity.getAction().toString());

        if (formEntity.getSendAction() != null)
            cv.put(DatabaseManager.COLUMN_SEND_ACTION, formEntity.getSendAction().toString());

        SQLiteDatabase db = getWritableDatabase();

        try {
            formId = (int) db.insertWithOnConflict(TABLE_NAME_FORMS, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return formId;
    }

    /**
     * Returns one list row per stored form of the given type, newest first, or an empty list if
     * the query fails.
     */
    public ArrayList<ListTextRowItem> getAllForms(Constants.FormType formType) {
        ArrayList<ListTextRowItem> returnList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        try {
            Cursor contentCursor = db.query(TABLE_NAME_FORMS,
                    null, COLUMN_FORM_TYPE + " = ?", new String[]{formType.toString()}, null, null, COLUMN_TIMESTAMP + " DESC", null);
            FormContentCursor fcc = new FormContentCursor(contentCursor);
            returnList = getAllFormsFromCursor(fcc);
            contentCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return returnList;
    }


    /**
     * The caller owns the returned cursor and must close it; the database is not closed here,
     * because the cursor still reads from it.
     */
    public FormContentCursor getAllFormsAsCursor(Constants.FormType formType) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor contentCursor = db.query(TABLE_NAME_FORMS,
                null, COLUMN_FORM_TYPE + " = ?", new String[]{formType.toString()}, null, null, COLUMN_TIMESTAMP + " DESC", null);

        return new FormContentCursor(contentCursor);
    }

    public FormDBEntity getForm(int formId) {
        FormDBEntity formEntity = null;
        SQLiteDatabase db = getReadableDatabase();

        try {
            Cursor contentCursor = db.query(TABLE_NAME_FORMS,
                    null, COLUMN_FORM_ID + " = ?", new String[]{String.valueOf(formId)}, null, null, null, "1");
            contentCursor.moveToFirst();
            FormContentCursor fcc = new FormContentCursor(contentCursor);
            formEntity = fcc.getContent();
            contentCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return formEntity;
    }

    public FormDBEntity getLatestFormForPageId(int pageId) {
        FormDBEntity formEntity = null;
        SQLiteDatabase db = getReadableDatabase();

        try {
            Cursor contentCursor = db.query(TABLE_NAME_FORMS,
                    null, COLUMN_PAGE_ID + " = ? ", new String[]{String.valueOf(pageId)}, null, null, COLUMN_TIMESTAMP + " DESC", null);
            contentCursor.moveToFirst();
            FormContentCursor fcc = new FormContentCursor(contentCursor);
            formEntity = fcc.getContent();
            contentCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return formEntity;
    }


    /**
     * Formular structure ListTextRowItems:
     * TopText: Header of the according Formular
     * MiddleText: First Text Field Content
     * BottomText: Timestamp of Formular Creation
     */
    private ArrayList<ListTextRowItem> getAllFormsFromCursor(FormContentCursor cursor) {
        ArrayList<ListTextRowItem> returnList = new ArrayList<>();
        // Formats the millisecond timestamp as day.month.year hours:minutes in the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

        // One try covers the whole loop: an exception on any row ends the listing, and the rows
        // built before it are returned.
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FormDBEntity formDBEntity = cursor.getContent();
                ListTextRowItem listTextRowItem = new ListTextRowItem();

                // A row whose JSON failed to parse yields a null entity and is left out of the
                // list.
                if (formDBEntity != null) {
                    // The stored page content must map to a Page; any other entity type makes the
                    // cast throw and stops the loop.
                    Page page = (Page) EntityManager.getInstance(mContext).initWithData(formDBEntity.getPageContent());

                    listTextRowItem.setTopText(page.getHeader());

                    String middleText = "";
                    boolean foundFirstTextInput = false;
                    // Only keys prefixed with "Formular_String" count as text fields. The first
                    // one with a non-empty value becomes the preview, the next matching key is
                    // appended after a comma, and the loop stops. For values "", "Anna", "Berlin",
                    // "Main St" the preview is "Anna, Berlin".
                    Iterator<?> iterator = formDBEntity.getContent().keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();

                        if (key.startsWith("Formular_" + String.class.getSimpleName())) {
                            if (foundFirstTextInput) {
                                middleText += ", " + formDBEntity.getContent().get(key);
                                break;
                            } else {
                                if (!formDBEntity.getContent().get(key).toString().equals("")) {
                                    middleText = formDBEntity.getContent().get(key).toString();
                                    foundFirstTextInput = true;
                                }
                            }
                        }
                    }
                    listTextRowItem.setMiddleText(middleText);

                    listTextRowItem.setBottomText(sdf.format(formDBEntity.getTimestamp()));
                    // The stored action must contain a "params" object; the form id is added to it
                    // so the action knows which saved form to open. A form stored without action
                    // is listed without one.
                    if (formDBEntity.getAction() != null) {
                        Action action = ActionHelper.getAction(formDBEntity.getAction(), mContext);
                        JSONObject params = formDBEntity.getAction().getJSONObject("params");
                        params.put("formId", formDBEntity.getId());
                        action.setParams(params);

                        listTextRowItem.setAction(action);
                    }
                    returnList.add(listTextRowItem);
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnList;
    }

    /**
     * Wraps a cache-table cursor; each accessor returns null unless the cursor is positioned on a
     * row.
     */
    public class ContentCursor extends CursorWrapper {

        public ContentCursor(Cursor cursor) {
            super(cursor);
        }

        public CustomEntity getContent() {
            if (isBeforeFirst() || isAfterLast()) {
                return null;
            }
            CustomEntity entity = null;
            try {
                // The value column holds JSON. EntityManager picks the entity type from it, and
                // the raw object is attached to the entity; a parse or build error returns null.
                JSONObject jsonObject = new JSONObject(getString(getColumnIndex(COLUMN_VALUE)));
                entity = EntityManager.getInstance(mContext).initWithData(jsonObject);
                entity.setJsonObject(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }

        public String getKey() {
            if (isBeforeFirst() || isAfterLast()) {
                return null;
            }
            return getString(getColumnIndex(COLUMN_KEY));
        }
    }

    /**
     * Rebuilds a FormDBEntity from the current form row; returns null off-row or when any stored
     * JSON column fails to parse.
     */
    public class FormContentCursor extends CursorWrapper {

        public FormContentCursor(Cursor cursor) {
            super(cursor);
        }

        public FormDBEntity getContent() {
            if (isBeforeFirst() || isAfterLast()) {
                return null;
            }
            FormDBEntity formEntity = null;
            try {
                JSONObject sendActionJsonObject = null;
                JSONObject actionJsonObject = null;

                // NULL action columns, written when insertForm got no action, stay null instead of
                // being parsed.
                if (getString(getColumnIndex(COLUMN_SEND_ACTION)) != null)
                    sendActionJsonObject = new JSONObject(getString(getColumnIndex(COLUMN_SEND_ACTION)));

                if (getString(getColumnIndex(COLUMN_ACTION)) != null)
                    actionJsonObject = new JSONObject(getString(getColumnIndex(COLUMN_ACTION)));

                formEntity = new FormDBEntity(getInt(getColumnIndex(COLUMN_FORM_ID)),
                        getLong(getColumnIndex(COLUMN_TIMESTAMP)),
                        getInt(getColumnIndex(COLUMN_PAGE_ID)),
                        Constants.FormType.fromString(getString(getColumnIndex(COLUMN_FORM_TYPE))),
                        new JSONObject(getString(getColumnIndex(COLUMN_CONTENT))),
                        new JSONObject(getString(getColumnIndex(COLUMN_PAGE_CONTENT))),
                        actionJsonObject, sendActionJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return formEntity;
        }
    }

}

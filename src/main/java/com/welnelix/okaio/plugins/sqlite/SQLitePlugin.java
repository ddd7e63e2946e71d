/*
 * Keeps open database handles in a map keyed by the name the page gives, so executeSql, close and
 * delete act on what open opened. Each execute call parses the action, reads the name from the
 * first argument object and answers through the given CallbackContext before returning. executeSql
 * binds the page's parameters with their JSON types and reads every result row into JSON. It
 * measures rows affected and the last insert id with SQLite's own counters. The most recent
 * callback is remembered so that disableCallback can silence it.
 */
package com.welnelix.okaio.plugins.sqlite;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

import com.welnelix.okaio.plugins.CallbackContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens databases in the app's databases folder by name and runs the page's statements on them.
 */
public class SQLitePlugin {

    /**
     * Constant names are matched exactly by Action.valueOf.
     */
    private enum Action {
        open,
        executeSql,
        close,
        delete,
    }

    Activity activity;
    CallbackContext cbcGlobal;
    /**
     * One handle per name: a second open of the same name reuses the handle, so a single close
     * then closes it for every opener.
     */
    private final Map<String, SQLiteDatabase> databases = new HashMap<>();

    public SQLitePlugin(Activity _activity) {
        activity = _activity;
    }

    /**
     * Returns false without calling the callback for an unknown action or malformed arguments.
     */
    public boolean execute(String actionAsString, JSONArray args, CallbackContext cbc) {
        Action action;
        // Keeps only the most recent callback, which is the one disableCallback acts on.
        cbcGlobal = cbc;

        // cbcGlobal is already replaced even when the action turns out to be unknown.
        try {
            action = Action.valueOf(actionAsString);
        } catch (IllegalArgumentException e) {
            Log.e("SQLITEPLUGIN", "unexpected error", e);
            return false;
        }
        try {
            return executeAndPossiblyThrow(action, args, cbc);
        } catch (JSONException e) {
            Log.e("SQLITEPLUGIN", "unexpected error", e);
            return false;
        }
    }

    /**
     * Acts on one callback at most; before the first execute it does nothing.
     */
    public void disableCallback() {
        if (cbcGlobal != null)
            cbcGlobal.disable();
    }

    private boolean executeAndPossiblyThrow(Action action, JSONArray args, CallbackContext cbc) throws JSONException {
        // Every action needs an object at index 0 with a "name" string.
        JSONObject o = args.getJSONObject(0);
        String name = o.getString("name");
        SQLiteDatabase db;
        switch (action) {
            case open:
                // Opening an already open name answers success without reopening it.
                if (!databases.containsKey(name)) {
                    databases.put(name, activity.openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
                }
                cbc.success();
                break;
            case executeSql:
                String sql = o.getString("sql");
                // params is required: a missing key throws JSONException and execute returns
                // false, so the page must send [] when there is nothing to bind.
                JSONArray params = o.getJSONArray("params");
                db = databases.get(name);
                if (db == null) {
                    // For example, "database a.db is not open" when open was never called for
                    // a.db.
                    cbc.error("database " + name + " is not open");
                } else {
                    executeSql(db, sql, params, cbc);
                }
                break;
            case close:
            // close and delete share the removal; deleteDatabase then removes the file whether or
            // not it was open, and success is answered even if nothing existed.
            case delete:
                db = databases.remove(name);
                if (db != null) {
                    db.close();
                }
                if (action == Action.delete) {
                    activity.deleteDatabase(name);
                }
                cbc.success();
                break;
        }
        return true;
    }

    /**
     * Answers {"rows": [...], "rowsAffected": n, "insertId": n}, or error with SQLite's message.
     */
    private void executeSql(SQLiteDatabase db, String sql, JSONArray params, CallbackContext cbc) throws JSONException {
        final Object[] bindArgs = new Object[params.length()];
        for (int i = 0; i < bindArgs.length; i++) {
            // JSON null binds as SQL NULL. Other values keep their Java types: Integer and Long
            // bind as integers, Double as a float, Boolean as 1 or 0, and anything else as its
            // text.
            bindArgs[i] = params.isNull(i) ? null : params.get(i);
        }
        JSONObject result = new JSONObject();
        JSONArray rows = new JSONArray();
        try {
            // Read before the statement runs; for example 10 here and 13 after an UPDATE of 3 rows
            // gives rowsAffected 3, while a SELECT gives 0.
            long changes = DatabaseUtils.longForQuery(db, "SELECT total_changes()", null);
            // Every statement runs through a cursor whose factory binds each value with its own
            // type (rawQuery binds text only); reading the cursor runs the statement.
            Cursor c = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                @Override
                public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String table, SQLiteQuery query) {
                    // SQLite numbers parameters from 1, so params[0] binds to the first "?".
                    for (int i = 0; i < bindArgs.length; i++) {
                        DatabaseUtils.bindObjectToProgram(query, i + 1, bindArgs[i]);
                    }
                    return new SQLiteCursor(driver, table, query);
                }
            }, sql, null, null);
            try {
                // All rows are held in memory before the answer is sent; a statement with no
                // result rows ends the loop at once.
                while (c.moveToNext()) {
                    rows.put(row(c));
                }
            } finally {
                // Closed even when converting a row throws.
                c.close();
            }
            result.put("rowsAffected", DatabaseUtils.longForQuery(db, "SELECT total_changes()", null) - changes);
            // last_insert_rowid belongs to the connection, so after a statement that inserts
            // nothing it still reports the previous insert's id, or 0 if there was none.
            result.put("insertId", DatabaseUtils.longForQuery(db, "SELECT last_insert_rowid()", null));
        } catch (SQLException | IllegalArgumentException e) {
            // Rows read before the failure are dropped; the page gets only the message.
            cbc.error(e.getMessage());
            return;
        }
        result.put("rows", rows);
        cbc.success(result);
    }

    private JSONObject row(Cursor c) throws JSONException {
        JSONObject row = new JSONObject();
        // Column names become keys, so duplicate names, as in SELECT a.id, b.id, keep only the
        // last column's value.
        for (int i = 0; i < c.getColumnCount(); i++) {
            int type = c.getType(i);
            // Integers become Long, floats Double, NULL becomes JSONObject.NULL, and every other
            // type is read as text.
            row.put(c.getColumnName(i), type == Cursor.FIELD_TYPE_NULL ? JSONObject.NULL
                    : type == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i)
                    : type == Cursor.FIELD_TYPE_FLOAT ? (Object) c.getDouble(i) : c.getString(i));
        }
        return row;
    }
}

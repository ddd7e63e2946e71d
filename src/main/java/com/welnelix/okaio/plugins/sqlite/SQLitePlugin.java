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

    private enum Action {
        open,
        executeSql,
        close,
        delete,
    }

    Activity activity;
    CallbackContext cbcGlobal;
    private final Map<String, SQLiteDatabase> databases = new HashMap<>();

    public SQLitePlugin(Activity _activity) {
        activity = _activity;
    }

    /**
     * Returns false without calling the callback when the name matches no Action constant exactly
     * or the arguments are malformed.
     */
    public boolean execute(String actionAsString, JSONArray args, CallbackContext cbc) {
        Action action;
        // Keeps only the most recent callback, which is the one disableCallback acts on.
        cbcGlobal = cbc;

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
                if (!databases.containsKey(name)) {
                    databases.put(name, activity.openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
                }
                cbc.success();
                break;
            case executeSql:
                String sql = o.getString("sql");
                JSONArray params = o.getJSONArray("params");
                db = databases.get(name);
                if (db == null) {
                    cbc.error("database " + name + " is not open");
                } else {
                    executeSql(db, sql, params, cbc);
                }
                break;
            case close:
                db = databases.remove(name);
                if (db != null) {
                    db.close();
                }
                cbc.success();
                break;
            case delete:
                db = databases.remove(name);
                if (db != null) {
                    db.close();
                }
                activity.deleteDatabase(name);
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
            bindArgs[i] = params.isNull(i) ? null : params.get(i);
        }
        JSONObject result = new JSONObject();
        JSONArray rows = new JSONArray();
        long rowsAffected = 0;
        long insertId = 0;
        try {
            if (DatabaseUtils.getSqlStatementType(sql) == DatabaseUtils.STATEMENT_UPDATE) {
                // INSERT, UPDATE, REPLACE and DELETE.
                db.execSQL(sql, bindArgs);
                rowsAffected = DatabaseUtils.longForQuery(db, "SELECT changes()", null);
                insertId = DatabaseUtils.longForQuery(db, "SELECT last_insert_rowid()", null);
            } else {
                // The factory binds each value with its own type; rawQuery would bind them all as text.
                Cursor c = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
                    @Override
                    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String table, SQLiteQuery query) {
                        for (int i = 0; i < bindArgs.length; i++) {
                            DatabaseUtils.bindObjectToProgram(query, i + 1, bindArgs[i]);
                        }
                        return new SQLiteCursor(driver, table, query);
                    }
                }, sql, null, null);
                try {
                    while (c.moveToNext()) {
                        rows.put(row(c));
                    }
                } finally {
                    c.close();
                }
            }
        } catch (SQLException | IllegalArgumentException e) {
            cbc.error(e.getMessage());
            return;
        }
        result.put("rows", rows);
        result.put("rowsAffected", rowsAffected);
        result.put("insertId", insertId);
        cbc.success(result);
    }

    private JSONObject row(Cursor c) throws JSONException {
        JSONObject row = new JSONObject();
        for (int i = 0; i < c.getColumnCount(); i++) {
            switch (c.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    row.put(c.getColumnName(i), JSONObject.NULL);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    row.put(c.getColumnName(i), c.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    row.put(c.getColumnName(i), c.getDouble(i));
                    break;
                default:
                    row.put(c.getColumnName(i), c.getString(i));
                    break;
            }
        }
        return row;
    }
}

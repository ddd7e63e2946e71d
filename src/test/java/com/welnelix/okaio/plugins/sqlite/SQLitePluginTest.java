/*
 * Runs SQLitePlugin's open, executeSql, close and delete actions through the bridge on a database
 * named t.db. Index 2 of each answer holds ok or err, and index 3 holds a JSON payload or an error
 * message. executeSql is expected to work only between open and close on the same name.
 */
package com.welnelix.okaio.plugins.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnelix.okaio.BridgeTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SQLitePluginTest extends BridgeTest {

    /**
     * JSONObject.quote keeps quotes in the SQL intact inside the argument array, while params is
     * spliced in as raw JSON, so callers must pass a valid array.
     */
    private JSONArray sql(String sql, String params) throws Exception {
        return call("SQLitePlugin", "executeSql",
                "[{\"name\":\"t.db\",\"sql\":" + JSONObject.quote(sql) + ",\"params\":" + params + "}]");
    }

    @Test
    public void statementsBindParamsAndAnswerRows() throws Exception {
        assertEquals("ok", call("SQLitePlugin", "open", "[{\"name\":\"t.db\"}]").getString(2));
        sql("CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT, score REAL)", "[]");

        // Params bind by position, and the string with an apostrophe is stored as is; in a table
        // created just above, the INTEGER PRIMARY KEY takes rowid 1 and then 2.
        JSONObject insert = new JSONObject(sql("INSERT INTO t (name, score) VALUES (?, ?)", "[\"it's\", 1.5]").getString(3));
        assertEquals(1, insert.getInt("rowsAffected"));
        assertEquals(1, insert.getInt("insertId"));
        // A JSON null param binds SQL NULL and comes back as JSON null in the row.
        insert = new JSONObject(sql("INSERT INTO t (name, score) VALUES (?, ?)", "[null, 2]").getString(3));
        assertEquals(2, insert.getInt("insertId"));

        // Both rows have a score of at least 1, so both return in id order; a SELECT reports
        // rowsAffected 0.
        JSONArray answer = sql("SELECT * FROM t WHERE score >= ? ORDER BY id", "[1]");
        assertEquals("ok", answer.getString(2));
        JSONObject result = new JSONObject(answer.getString(3));
        assertEquals("[{\"id\":1,\"name\":\"it's\",\"score\":1.5},{\"id\":2,\"name\":null,\"score\":2}]",
                result.getJSONArray("rows").toString());
        assertEquals(0, result.getInt("rowsAffected"));
    }

    @Test
    public void rejectedStatementsAndClosedDatabasesAnswerErr() throws Exception {
        assertEquals("err", sql("SELECT 1", "[]").getString(2));
        call("SQLitePlugin", "open", "[{\"name\":\"t.db\"}]");
        // The misspelled keyword makes SQLite reject the statement, and its error text comes back
        // in index 3.
        JSONArray answer = sql("SELEC 1", "[]");
        assertEquals("err", answer.getString(2));
        assertTrue(answer.getString(3), answer.getString(3).contains("syntax error"));
        call("SQLitePlugin", "close", "[{\"name\":\"t.db\"}]");
        assertEquals("err", sql("SELECT 1", "[]").getString(2));
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        call("SQLitePlugin", "open", "[{\"name\":\"t.db\"}]");
        // open creates the file under the app's database path, and delete must remove it.
        assertTrue(activity.getDatabasePath("t.db").exists());
        assertEquals("ok", call("SQLitePlugin", "delete", "[{\"name\":\"t.db\"}]").getString(2));
        assertFalse(activity.getDatabasePath("t.db").exists());
    }
}

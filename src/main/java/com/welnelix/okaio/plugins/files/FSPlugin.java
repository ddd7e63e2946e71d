/*
 * Routes a named action and its JSON arguments to a FileSystem instance and reports the outcome
 * through the callback context. execute maps the action string onto the Action enum, then
 * executeAndPossiblyThrow reads the first argument object's "path" (and, for writeFile, also
 * "data" and "needBase64") and calls the matching FileSystem method. Each execute call stores its
 * callback context so disableCallback can disable it later. An unknown action or malformed
 * arguments make execute return false without calling the callback, because every JSON read
 * happens before any callback call.
 */
package com.welnelix.okaio.plugins.files;

import android.app.Activity;
import android.util.Log;

import com.welnelix.okaio.plugins.CallbackContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatches file system actions to {@link FileSystem}.
 */
public class FSPlugin  {

    /**
     * Constant names must match action strings exactly, since valueOf is case-sensitive;
     * "writefile", for example, fails and execute returns false.
     */
    private enum Action {
        realpath,
        exists,
        mkdir,
        open,
        isDirectory,
        unlink,
        rmdir,
        writeFile,
    }

    Activity activity;
    FileSystem fs;
    /**
     * Overwritten on every execute call, so disableCallback only reaches the most recent context.
     */
    CallbackContext cbcGlobal;

    public FSPlugin(Activity _activity) {
        fs = new FileSystem(_activity);
        activity = _activity;
    }

    public boolean execute(String actionAsString, JSONArray args, CallbackContext cbc) {
        Action action;
        cbcGlobal = cbc;

        try {
            action = Action.valueOf(actionAsString);
        } catch (IllegalArgumentException e) {
            Log.e("FSPLUGIN", "unexpected error", e);
            return false;
        }
        try {
            return executeAndPossiblyThrow(action, args, cbc);
        } catch (JSONException e) {
            Log.e("FSPLUGIN", "unexpected error", e);
            return false;
        }
    }

    public void disableCallback() {
        if (cbcGlobal != null)
            cbcGlobal.disable();
    }

    private boolean executeAndPossiblyThrow(Action action, JSONArray args, CallbackContext cbc) throws JSONException {
        // Every action needs args[0] to be an object with a string "path"; if either is missing, a
        // JSONException is thrown and execute returns false.
        JSONObject o = args.getJSONObject(0);
        String path = o.getString("path");
        switch (action) {
            case realpath:
                cbc.success(fs.realpath(path));
                break;
            case exists:
                // Booleans are reported as the strings "true" or "false".
                cbc.success(fs.exists(path) + "");
                break;
            case mkdir:
                fs.mkdir(path);
                cbc.success();
                break;
            case open:
                if (fs.open(path))
                    cbc.success();
                else
                    cbc.error("open failed: " + path);
                break;
            case isDirectory:
                cbc.success(fs.isDirectory(path) + "");
                break;
            case unlink:
                fs.unlink( path);
                cbc.success();
                break;
            case rmdir:
                fs.rmdir( path);
                cbc.success();
                break;
            case writeFile:
                String data = o.getString("data");
                boolean needBase64 = o.getBoolean("needBase64");
                if (fs.writeFile( path, data, needBase64))
                    cbc.success();
                else
                    cbc.error("writeFile failed: " + path);
                break;
        }
        return true;
    }
}

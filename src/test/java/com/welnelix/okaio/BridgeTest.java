package com.welnelix.okaio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity as Android would and talks to it as its page does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected WebView webView;
    private int lastId;

    @Before
    public void startMainActivity() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
    }

    /** Calls a plugin as the page does; returns what then reaches the page (see page()). */
    protected JSONArray call(String plugin, String action, String json) throws JSONException {
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        MainActivity.JavaScriptHandler android =
                (MainActivity.JavaScriptHandler) shadowOf(webView).getJavascriptInterface("Android");
        android.execute(plugin, String.valueOf(++lastId), action, json);
        return page(before);
    }

    protected int lastId() {
        return lastId;
    }

    /** The arguments of the last cordova.response or cordova.event, or null if none came after before. */
    protected JSONArray page(String before) throws JSONException {
        shadowOf(Looper.getMainLooper()).idle();
        String evaluated = shadowOf(webView).getLastEvaluatedJavascript();
        if (evaluated == before) {
            return null;
        }
        // injectJs wraps the script as JSON.stringify([eval("script")]).
        String literal = evaluated.substring(evaluated.indexOf("eval(") + 5, evaluated.length() - 3);
        String script = new JSONArray("[" + literal + "]").getString(0);
        String args = script.substring(script.indexOf('(') + 1, script.length() - 1);
        int message = args.indexOf('"');
        return new JSONArray("[" + args.substring(0, message).replace('\'', '"') + args.substring(message) + "]");
    }
}

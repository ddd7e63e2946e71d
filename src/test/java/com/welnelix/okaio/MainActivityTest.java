package com.welnelix.okaio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebViewClient;

import com.welnelix.okaio.plugins.CallbackContext;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

public class MainActivityTest extends BridgeTest {

    private static final String START_PAGE = "file:///android_asset/www/index.html";

    @Test
    public void startShowsTheStartPageAndDismissesTheLoadingDialog() throws Exception {
        ColorDrawable background = (ColorDrawable) activity.findViewById(R.id.rellay).getBackground();
        assertEquals(activity.getResources().getColor(R.color.windowBackground), background.getColor());
        assertEquals(START_PAGE, shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.progressDialog.isShowing());
        activity.getAssets().open("www/index.html").close();
        activity.getAssets().open("www/cordova.js").close();
    }

    @Test
    public void launchActivityStartsMainActivity() {
        Activity other = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        LaunchActivity.start(other);
        Intent started = shadowOf(other).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bridgeAnswersThePageWithTheCallsIdAndStatus() throws Exception {
        JSONArray answer = call("FSPlugin", "exists", "[{\"path\":\"nothing\"}]");
        assertEquals("[" + lastId() + ",2,\"ok\",\"false\"]", answer.toString());

        String text = "don't \\ \n";
        answer = call("FSPlugin", "realpath", "[{\"path\":" + org.json.JSONObject.quote(text) + "}]");
        assertEquals(activity.getFilesDir() + "/" + text, answer.getString(3));

        MainActivity.JavaScriptHandler android =
                (MainActivity.JavaScriptHandler) shadowOf(webView).getJavascriptInterface("Android");
        android.checkCallback("hello");
        assertTrue(ShadowLog.getLogsForTag("testos_tag").stream()
                .anyMatch(log -> log.msg.equals("callback from js : hello")));
    }

    @Test
    public void httpLinksOpenOutsideAndLocalLinksLoadInsideSilencingOlderCallbacks() throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/", view.getDataString());
        assertEquals(START_PAGE, shadowOf(webView).getLastLoadedUrl());

        // No plugin has been called yet.
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/www/other.html"));
        assertEquals("file:///android_asset/www/other.html", shadowOf(webView).getLastLoadedUrl());

        call("FSPlugin", "exists", "[{\"path\":\"a\"}]");
        call("SQLitePlugin", "open", "[{\"name\":\"a.db\"}]");
        CallbackContext older = (CallbackContext) field(field(activity, "fsp"), "cbcGlobal");
        client.shouldOverrideUrlLoading(webView, START_PAGE);
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        older.success("late");
        ((CallbackContext) field(field(activity, "slqite"), "cbcGlobal")).success("late");
        assertNull(page(before));
    }

    @Test
    public void backKeyKeepsTheAppOpenAndInjectCssAddsAStyle() {
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.injectCss("body { color: red; }");
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("createElement('style'); c.innerHTML = \"body { color: red; }\";"));
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}

/*
 * Robolectric tests of MainActivity, driven through BridgeTest, which starts the activity and
 * reads what its WebView evaluates. They check the start state, the hand-off from LaunchActivity,
 * and the shape and escaping of answers sent to the page. They also check how the WebView client
 * routes links, that plugin callbacks stay silent after a local navigation, and the back key and
 * CSS injection.
 */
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

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

public class MainActivityTest extends BridgeTest {

    /**
     * The URL the activity loads at start.
     */
    private static final String START_PAGE = "file:///android_asset/www/index.html";

    @Test
    public void startShowsTheStartPage() throws Exception {
        ColorDrawable background = (ColorDrawable) activity.findViewById(R.id.rellay).getBackground();
        assertEquals(activity.getColor(R.color.windowBackground), background.getColor());
        assertEquals(START_PAGE, shadowOf(webView).getLastLoadedUrl());
        assertFalse(activity.progressDialog.isShowing());
        // Throws IOException and fails the test if the packaged start page is missing; close
        // releases the stream.
        activity.getAssets().open("www/index.html").close();
    }

    @Test
    public void launchActivityStartsMainActivity() {
        Activity other = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        LaunchActivity.start(other);
        assertEquals(MainActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answersReachThePageWithTheirIdStatusAndExactText() throws Exception {
        // call increments the id before sending, so the answer carries lastId() + 1 as the
        // predicted next id; the result "false" arrives as text.
        assertEquals("[" + (lastId() + 1) + ",2,\"ok\",\"false\"]", call("FSPlugin", "exists", "[{\"path\":\"a\"}]").toString());
        // An apostrophe, a backslash and a newline check that escaping through the bridge and
        // page() returns the text unchanged.
        String text = "don't \\ \n";
        String path = call("FSPlugin", "realpath", "[{\"path\":" + JSONObject.quote(text) + "}]").getString(3);
        assertEquals(activity.getFilesDir() + "/" + text, path);

        ((MainActivity.JavaScriptHandler) shadowOf(webView).getJavascriptInterface("Android")).checkCallback("hi");
        // checkCallback logs under "testos_tag", with the message ending in " : hi".
        assertTrue(ShadowLog.getLogsForTag("testos_tag").stream().anyMatch(log -> log.msg.endsWith(" : hi")));
    }

    @Test
    public void httpLinksOpenOutsideAndLocalLinksLoadInsideSilencingOlderCallbacks() throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // true means the WebView does not load the link itself; instead an ACTION_VIEW intent is
        // started and the loaded URL stays the start page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/", view.getAction() + " " + view.getDataString());
        assertEquals(START_PAGE, shadowOf(webView).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(webView, "file:///android_asset/www/a.html"); // no plugin called yet
        assertEquals("file:///android_asset/www/a.html", shadowOf(webView).getLastLoadedUrl());

        // These two calls leave callbacks in the cbcGlobal fields of the fsp and sqlite plugins,
        // which the navigation below must disable.
        call("FSPlugin", "exists", "[{\"path\":\"a\"}]");
        call("SQLitePlugin", "open", "[{\"name\":\"a.db\"}]");
        client.shouldOverrideUrlLoading(webView, START_PAGE);
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        // Reads fields by name through reflection, so renaming either field in MainActivity makes
        // this throw NoSuchFieldException.
        for (String plugin : new String[] {"fsp", "sqlite"}) {
            ((CallbackContext) field(field(activity, plugin), "cbcGlobal")).success("late");
        }
        // null means nothing was evaluated after the late success calls.
        assertNull(page(before));
    }

    @Test
    public void backKeyKeepsTheAppOpenAndInjectCssAddsAStyle() {
        activity.onBackPressed();
        // The back key must not finish the activity.
        assertFalse(activity.isFinishing());
        activity.injectCss("p { color: red; }");
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("createElement('style'); c.innerHTML = \"p { color: red; }\""));
    }

    /**
     * getDeclaredField sees only fields declared on the object's own class, not those inherited
     * from a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}

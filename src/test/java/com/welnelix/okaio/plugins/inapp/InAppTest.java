/*
 * Drives the InAppBrowser plugin through the bridge's call helper and checks the dialog it shows.
 * Open must answer ok and leave the latest dialog showing, and the page's load events must reach
 * the main page. The Close button and the close action must each dismiss the dialog and send one
 * exit event.
 */
package com.welnelix.okaio.plugins.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.welnelix.okaio.BridgeTest;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InAppTest extends BridgeTest {

    /**
     * The apostrophe sends a quote character through the JSON call; the loaded URL and the
     * loadstop event must both report it unchanged.
     */
    private static final String URL = "https://example.com/?q=it's";

    private Dialog open() throws Exception {
        assertEquals("ok", call("InAppBrowser", "open", "[{\"url\":\"" + URL + "\"}]").getString(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void openShowsThePageAndItsEventsReachTheMainPage() throws Exception {
        // Relies on the plugin's view order: the content root's first child holds a bar at index 0
        // and the WebView at index 1, and the Close button is the bar's third child, so a changed
        // layout breaks these casts.
        ViewGroup layout = (ViewGroup) ((ViewGroup) open().findViewById(android.R.id.content)).getChildAt(0);
        WebView browser = (WebView) layout.getChildAt(1);
        assertEquals(URL, shadowOf(browser).getLastLoadedUrl());

        // The page finish is fired by hand through the client the WebView captured.
        shadowOf(browser).getWebViewClient().onPageFinished(browser, URL);
        JSONArray event = page(null);
        assertEquals("loadstop", event.getString(1));
        assertEquals(URL, event.getString(3));

        Button close = (Button) ((ViewGroup) layout.getChildAt(0)).getChildAt(2);
        assertEquals("Close", close.getText());
        close.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[\"InAppBrowser\",\"exit\",1,\"\"]", page(null).toString());
    }

    @Test
    public void closeDismissesTheBrowser() throws Exception {
        Dialog dialog = open();
        call("InAppBrowser", "close", "[]");
        assertFalse(dialog.isShowing());
        assertEquals("[\"InAppBrowser\",\"exit\",1,\"\"]", page(null).toString());
    }
}

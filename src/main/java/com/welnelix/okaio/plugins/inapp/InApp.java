/*
 * Opens a URL in a full-screen dialog that holds a toolbar of buttons above a WebView with
 * JavaScript turned on. Page starts, page finishes and the dialog's dismissal are reported through
 * the CallbackContext given to that open. execute parses the action and its arguments on the
 * calling thread, then posts the dialog work to the UI thread and reports success from there. Only
 * one dialog is tracked: opening again dismisses the previous one first, and close dismisses
 * whichever is current.
 */
package com.welnelix.okaio.plugins.inapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welnelix.okaio.R;
import com.welnelix.okaio.plugins.CallbackContext;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The in-app browser: a full-screen dialog with back, forward and close above a WebView.
 * The page hears loadstart, loadstop and exit as events of the plugin "InAppBrowser".
 */
public class InApp {

    /**
     * Plugin name attached to every event sent through cbc.callback.
     */
    private static final String PLUGIN = "InAppBrowser";

    /**
     * Constant names must match the action strings exactly, because execute looks them up with
     * Action.valueOf; for example "Open" is rejected.
     */
    private enum Action {
        open,
        close,
    }

    Activity activity;
    /**
     * Never reset to null, so after a dismissal it still points at the last dialog shown.
     */
    Dialog dialog;

    public InApp(Activity _activity) {
        activity = _activity;
    }

    /**
     * Returns false without calling the callback for an unknown action or malformed arguments.
     */
    public boolean execute(String actionAsString, JSONArray args, final CallbackContext cbc) {
        Action action;
        try {
            action = Action.valueOf(actionAsString);
        } catch (IllegalArgumentException e) {
            Log.e("INAPP", "unexpected error", e);
            return false;
        }
        switch (action) {
            case open:
                final String url;
                try {
                    url = args.getJSONObject(0).getString("url");
                } catch (JSONException e) {
                    Log.e("INAPP", "unexpected error", e);
                    return false;
                }
                // Views and dialogs must be built on the UI thread; execute returns true before
                // this runs.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        open(url, cbc);
                        // Sent only after open has shown the dialog and started loading; loadstart
                        // and loadstop then arrive later on the same cbc.
                        cbc.success();
                    }
                });
                break;
            case close:
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // A close that comes before any open finds dialog null and still answers
                        // success.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        cbc.success();
                    }
                });
                break;
        }
        return true;
    }

    private void open(String url, final CallbackContext cbc) {
        // Dismissing the old dialog fires its listener, so the earlier open's callback gets its
        // exit event before the new dialog appears.
        if (dialog != null) {
            dialog.dismiss();
        }
        // A fresh WebView for each open, so no back or forward history carries over from an
        // earlier page.
        final WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                cbc.callback(PLUGIN, "loadstart", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                cbc.callback(PLUGIN, "loadstop", url);
            }
        });

        LinearLayout toolbar = new LinearLayout(activity);
        toolbar.addView(button(R.drawable.ic_action_previous_item, "Back", new View.OnClickListener() {
            public void onClick(View v) {
                webView.goBack();
            }
        }));
        toolbar.addView(button(R.drawable.ic_action_next_item, "Forward", new View.OnClickListener() {
            public void onClick(View v) {
                webView.goForward();
            }
        }));
        toolbar.addView(button(R.drawable.ic_action_remove, "Close", new View.OnClickListener() {
            public void onClick(View v) {
                // Reads the dialog field when clicked.
                dialog.dismiss();
            }
        }));

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(toolbar);
        layout.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The back key cancels the dialog, which dismisses it too.
        dialog = new Dialog(activity, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        dialog.setContentView(layout);
        // Fires for the Close button, the back key, the close action and a later open alike, so
        // exit is the single signal that the dialog went away.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                cbc.callback(PLUGIN, "exit");
            }
        });
        dialog.show();
        // Loading starts only after show, once the WebView is attached to a visible window.
        webView.loadUrl(url);
    }

    private Button button(int drawable, String word, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(word);
        // Places the icon at the left of the text; the zeros leave top, right and bottom empty.
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        button.setOnClickListener(listener);
        return button;
    }
}

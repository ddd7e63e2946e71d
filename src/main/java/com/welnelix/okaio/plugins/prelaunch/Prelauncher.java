package com.welnelix.okaio.plugins.prelaunch;

import com.welnelix.okaio.MainActivity;

/**
 * Hands the web app's start page to the activity's WebView.
 */
public class Prelauncher {

    private static final String START_PAGE = "file:///android_asset/www/index.html";

    private MainActivity activity;

    public Prelauncher(MainActivity _activity) {
        activity = _activity;
    }

    public void init() {
        activity.initWV(START_PAGE);
    }
}

/*
 * Boots MainActivity under Robolectric through the full create, start, resume and visible
 * lifecycle. It prints the loaded URL, whether the loading dialog has closed, and the layout's
 * background colour. Before that it registers a billing service object for Play's bind intent, so
 * a bind to that intent during the run reaches it.
 */
package com.welnelix.okaio;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;

import com.android.vending.billing.StandInBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app with Robolectric as its host (see README); not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // What Android would hand over: Google Play's billing service, here its stand-in.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // The intent must match, by action and package, the one InAppBillingPlugin.init binds
        // with, or the registered service is not used.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"),
                new StandInBillingService(RuntimeEnvironment.getApplication()));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("Loading dialog gone: " + !activity.progressDialog.isShowing());
        // %08X prints all four ARGB bytes, for example FFFFFFFF for opaque white.
        System.out.printf("rellay background: #%08X%n",
                ((ColorDrawable) activity.findViewById(R.id.rellay).getBackground()).getColor());
    }
}

/*
 * Robolectric tests of the BackgroundMode plugin and ForegroundService. While the page has enabled
 * background mode, pausing the activity starts and binds the service, and resuming stops and
 * unbinds it; before enabling and after disabling, pausing starts nothing. A second test checks
 * the service's ongoing foreground notification, and that destroying the service leaves the
 * foreground.
 */
package com.welnelix.okaio.plugins.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;

import com.welnelix.okaio.BridgeTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

public class BackgroundModeTest extends BridgeTest {

    @Test
    public void whileEnabledPausingRunsTheForegroundServiceAndResumingStopsIt() throws Exception {
        // The host's part: Android would hand over the service's binder.
        ComponentName component = new ComponentName(activity, ForegroundService.class);
        ShadowApplication app = shadowOf(activity.getApplication());
        // Registering the service's binder for this intent lets the activity's bindService
        // succeed; onBind ignores its intent, so null is enough.
        app.setComponentNameAndServiceForBindServiceForIntent(new Intent(activity, ForegroundService.class),
                component, Robolectric.buildService(ForegroundService.class).create().get().onBind(null));

        // Before enable, a pause must start nothing.
        controller.pause();
        assertNull(app.peekNextStartedService());
        controller.resume();

        call("BackgroundMode", "enable", "[]");
        controller.pause();
        assertEquals(component, app.peekNextStartedService().getComponent());
        // Exactly one connection is bound by the pause.
        assertEquals(1, app.getBoundServiceConnections().size());
        controller.resume();
        assertEquals(component, app.getNextStoppedService().getComponent());
        assertEquals(1, app.getUnboundServiceConnections().size());

        // Cleared so the null check below reflects only the pause that follows disable.
        app.clearStartedServices();
        call("BackgroundMode", "disable", "[]");
        controller.pause();
        assertNull(app.peekNextStartedService());
    }

    @Test
    public void theServiceStaysInTheForegroundWithItsNotificationUntilDestroyed() {
        ServiceController<ForegroundService> service =
                Robolectric.buildService(ForegroundService.class).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The title comes from the app_name string, so this text must match that resource.
        assertEquals("Okaio", notification.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}

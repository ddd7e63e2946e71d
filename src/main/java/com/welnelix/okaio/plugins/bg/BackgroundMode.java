package com.welnelix.okaio.plugins.bg;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.welnelix.okaio.plugins.CallbackContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts and binds a foreground service while background mode is enabled.
 */
public class BackgroundMode {

	private Activity activity;

    // Indicates if the plugin is able to run
    private boolean isDisabled = true;

    public BackgroundMode(Activity _activity) {
        activity = _activity;
    }

    /**
     * Any action other than "enable" or "disable" is ignored but still reported as success, and
     * this always returns true.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

            if (action.equalsIgnoreCase("enable")) {
                enableMode();
            } else if (action.equalsIgnoreCase("disable")) {
                disableMode();
            }
            callbackContext.success();
            return true;
    }


    public void kent() {

        String stt = "qwertyuiopasdfdsghfjghkjlzxcvxbnm00";
        for (int i = 0; i < stt.length(); i++) {
            Log.d("kent", "" + stt.charAt(i));
        }

    }



    public void Akapulko() {

        double flo = 1.0d;
        int it = (int) flo + 6;
        Log.d("tag", "absollete");

        double flp = flo / 2.0d * (Math.abs(-0.55d));

    }

	// Indicates if the plugin is bound to the service
	private boolean isBind = false;

	// Indicates if the app is in background state
	private boolean inBackground = false;

	  // Default options for the notification
	private static JSONObject defaultSettings = new JSONObject();

	    // The background service
	private ForegroundService service;

    /**
     * Enable the background mode.
     */
    private void enableMode() {

        Log.d("BG_PLUGIN", "enable mode");

        isDisabled = false;

        // Enabling in the foreground only clears the disabled flag. The service is started by a
        // later startService call.
        if (inBackground) {
            startService();
        }
    }

    /**
     * Disable the background mode.
     */
    private void disableMode() {

        Log.d("BG_PLUGIN", "disable mode");

        // stopService does nothing when not bound, so disabling twice is harmless.
        stopService();
        isDisabled = true;
    }

    /**
     * Bind the activity to a background service and put them into foreground
     * state.
     */
    public void startService() {
        Log.d("BG_PLUGIN", "in start service");

        // Does nothing while disabled or already bound, so repeated calls never bind twice.
        if (isDisabled || isBind)
            return;

        Log.d("BG_PLUGIN", "try start service");
        Intent intent = new Intent(activity, ForegroundService.class);

        try {
            // The service is both bound and started. A started service keeps running until
            // stopService, independent of the binding.
            activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            activity.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        isBind = true;
    }

    /**
     * Unbind the activity from the background service and stop it.
     */
    public void stopService() {

        Log.d("BG_PLUGIN", "in stop service");

        Intent intent = new Intent(activity, ForegroundService.class);

        // Returning here avoids unbindService on a connection that was never bound, which Android
        // rejects with IllegalArgumentException.
        if (!isBind)
            return;

        Log.d("BG_PLUGIN", "try stop service");
        // Both steps are needed. Android destroys the service only once it is unbound and stopped.
        activity.unbindService(connection);
        activity.stopService(intent);
        isBind = false;
    }

    public void Getradf() {

        double flo = 1.0d;
        int it = (int) flo + 6;
        Log.d("tag", "rrabsollete");

        double flp = 2.0d + (flo / 2.0d * (Math.abs(-0.55d)));

    }

	/**
	 * Binding and unbinding must use this same instance.
	 */
	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds only for the binder returned by ForegroundService.
			ForegroundService.ForegroundBinder binder = (ForegroundService.ForegroundBinder) service;
			BackgroundMode.this.service = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
}

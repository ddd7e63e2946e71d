/*
 * Wraps Play's billing service, which is bound over AIDL. init binds the service and keeps it only
 * once isBillingSupported answers 0 for in-app items. getPurchases lists owned items, buy launches
 * Play's purchase screen and consume uses up a purchase token. Every action except init needs a
 * connected service, so the page must call init and wait for its success first. buy parks its
 * callback in buyCallback, and the activity must pass its activity results to catchedResult, which
 * completes that callback. Dispose unbinds and clears the service, and init calls it first, so
 * repeated inits keep at most one binding.
 */
package com.welnelix.okaio.plugins.purchases.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.welnelix.okaio.plugins.CallbackContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Google Play's in-app billing, API version 3. A purchase is granted by Play's answer alone,
 * which comes back through catchedResult.
 */
public class InAppBillingPlugin {

    /**
     * Constant names are matched exactly by Action.valueOf against the page's action string.
     */
    private enum Action {
        init,
        getPurchases,
        buy,
        consume,
    }

    /**
     * Passed as the API version to every billing call.
     */
    private static final int API_VERSION = 3;
    /**
     * Every call works on managed in-app items only.
     */
    private static final String ITEM_TYPE = "inapp";
    /**
     * catchedResult ignores any result with a different code, so no other launch from the same
     * activity may use this number.
     */
    private static final int REQUEST_CODE = 10001;

    Activity activity;
    /**
     * Set only after isBillingSupported answered 0; null before that and after a disconnect or
     * Dispose.
     */
    IInAppBillingService service;
    ServiceConnection connection;
    /**
     * Holds only one pending buy: a second buy before the first result replaces it, and the first
     * callback then gets no answer.
     */
    CallbackContext buyCallback;

    public InAppBillingPlugin(Activity _activity) {
        activity = _activity;
    }

    /**
     * Returns false without calling the callback for an unknown action or malformed arguments.
     */
    public boolean execute(String actionAsString, JSONArray args, CallbackContext cbc) {
        Action action;
        try {
            action = Action.valueOf(actionAsString);
        } catch (IllegalArgumentException e) {
            Log.e("IABPLUGIN", "unexpected error", e);
            return false;
        }
        // Malformed JSON returns false with no callback. Remote and intent-sender failures are
        // answered through cbc.error and count as handled.
        try {
            return executeAndPossiblyThrow(action, args, cbc);
        } catch (JSONException e) {
            Log.e("IABPLUGIN", "unexpected error", e);
            return false;
        } catch (RemoteException | IntentSender.SendIntentException e) {
            cbc.error(e.toString());
            return true;
        }
    }

    private boolean executeAndPossiblyThrow(Action action, JSONArray args, CallbackContext cbc)
            throws JSONException, RemoteException, IntentSender.SendIntentException {
        // Handled before the service check, since init is what sets service.
        if (action == Action.init) {
            init(cbc);
            return true;
        }
        // Any other action made before init succeeds, or after a disconnect, gets this error.
        if (service == null) {
            cbc.error("billing is not initialized");
            return true;
        }
        String packageName = activity.getPackageName();
        switch (action) {
            case getPurchases:
                // The null continuation token asks for the first page of owned items; no later
                // page is requested.
                Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE, null);
                JSONArray purchases = new JSONArray();
                // Each entry is one purchase as a JSON string; a missing list yields an empty
                // array because of the null check in the loop.
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                for (int i = 0; data != null && i < data.size(); i++) {
                    purchases.put(new JSONObject(data.get(i)));
                }
                cbc.success(purchases);
                break;
            case buy:
                String productId = args.getJSONObject(0).getString("productId");
                // The last argument is an empty developer payload.
                Bundle buyIntent = service.getBuyIntent(API_VERSION, packageName, productId, ITEM_TYPE, "");
                int response = buyIntent.getInt("RESPONSE_CODE");
                // Any non-zero code, such as for an item already owned, ends in an error that
                // carries that code.
                if (response != 0) {
                    cbc.error("buy failed, response code " + response);
                    break;
                }
                PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
                // Stored before launching, so catchedResult can find it; the page hears nothing
                // until that result arrives.
                buyCallback = cbc;
                // The fill-in Intent is empty and all the flag arguments are zero.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE,
                        new Intent(), 0, 0, 0);
                break;
            case consume:
                String purchaseToken = args.getJSONObject(0).getString("purchaseToken");
                response = service.consumePurchase(API_VERSION, packageName, purchaseToken);
                if (response == 0) {
                    cbc.success();
                } else {
                    cbc.error("consume failed, response code " + response);
                }
                break;
        }
        return true;
    }

    private void init(final CallbackContext cbc) {
        // Releases any earlier binding, so repeated inits do not pile up connections.
        Dispose();
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService connected = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // The check runs in the connection callback, not during init; calls made
                    // before it finishes get "billing is not initialized".
                    if (connected.isBillingSupported(API_VERSION, activity.getPackageName(), ITEM_TYPE) == 0) {
                        service = connected;
                        cbc.success();
                    } else {
                        cbc.error("billing is not supported");
                    }
                } catch (RemoteException e) {
                    cbc.error(e.toString());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only service is cleared; the binding stays registered, so Dispose still unbinds
                // it. If Android reconnects, onServiceConnected runs again and answers the same
                // cbc again.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires from Android
        // 5.0 on, and limits the bind to Play's package.
        intent.setPackage("com.android.vending");
        if (!activity.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // Cleared so that Dispose does not try to unbind a connection that never bound.
            connection = null;
            cbc.error("billing service is not available");
        }
    }

    /**
     * Takes the purchase screen's answer to buy; false when the request is not this plugin's.
     */
    public boolean catchedResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        // Cleared before answering, so a second result with the same code is swallowed and still
        // returns true.
        CallbackContext cbc = buyCallback;
        buyCallback = null;
        if (cbc == null) {
            return true;
        }
        // -1 marks a missing intent or a missing extra, and that is the code the error text then
        // shows.
        int response = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", -1);
        String purchase = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        try {
            // All three must hold; for example RESULT_OK with code 0 but no purchase data still
            // ends in an error.
            if (resultCode == Activity.RESULT_OK && response == 0 && purchase != null) {
                cbc.success(new JSONObject(purchase));
                return true;
            }
        } catch (JSONException e) {
            // Unparsable purchase data falls through to the error below, reporting the code Play
            // gave, usually 0.
            Log.e("IABPLUGIN", "unexpected error", e);
        }
        cbc.error("purchase failed, response code " + response);
        return true;
    }

    /**
     * Does nothing when no connection is held, so it may be called any number of times, including
     * before init.
     */
    public void Dispose() {
        if (connection != null) {
            activity.unbindService(connection);
            connection = null;
            service = null;
        }
    }
}

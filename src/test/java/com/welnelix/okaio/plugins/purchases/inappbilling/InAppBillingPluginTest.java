/*
 * Tests InAppBillingPlugin against StandInBillingService, which the Before step binds so the
 * plugin's bind intent reaches it in this process. Answers are read by position: index 2 holds ok
 * or err and index 3 the payload. A purchase is answered only through onActivityResult, matched on
 * the request code of the last intent sender the activity started.
 */
package com.welnelix.okaio.plugins.purchases.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;
import com.welnelix.okaio.BridgeTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class InAppBillingPluginTest extends BridgeTest {

    @Before
    public void registerPlay() {
        // The host's part: Android hands over Play's binder for the bind intent.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Maps the bind intent for the com.android.vending package to StandInBillingService, so
        // binding returns that service's binder.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new StandInBillingService(activity));
    }

    private JSONArray billing(String action, String json) throws Exception {
        return call("InAppBillingPlugin", action, json);
    }

    @Test
    public void initThenPurchasesAndConsume() throws Exception {
        // Billing calls made before init must answer err.
        assertEquals("err", billing("getPurchases", "[]").getString(2));
        JSONArray init = billing("init", "[]");
        assertEquals("[" + lastId() + ",1,\"ok\",\"\"]", init.toString());
        // StandInBillingService returns an empty purchase list, which comes back as "[]", and
        // refuses every consume with code 8, so consume answers err.
        assertEquals("[]", billing("getPurchases", "[]").getString(3));
        assertEquals("err", billing("consume", "[{\"purchaseToken\":\"t\"}]").getString(2));
    }

    @Test
    public void buyIsAnsweredByThePurchaseScreensResult() throws Exception {
        billing("init", "[]");
        // buy answers nothing at once, because its reply waits for the purchase screen's result.
        assertNull(billing("buy", "[{\"productId\":\"gold\"}]"));
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;

        // A result for another request code must be ignored, with no new script reaching the page.
        activity.onActivityResult(requestCode + 1, Activity.RESULT_OK, null);
        assertNull(page(shadowOf(webView).getLastEvaluatedJavascript()));

        // A nonzero RESPONSE_CODE answers the pending buy with err, under that buy's callback id.
        activity.onActivityResult(requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        JSONArray answer = page(null);
        assertEquals(lastId(), answer.getInt(0));
        assertEquals("err", answer.getString(2));

        billing("buy", "[{\"productId\":\"gold\"}]");
        // Paid, as Play would answer.
        String purchase = "{\"productId\":\"gold\",\"purchaseToken\":\"t\"}";
        // Code 0 with purchase data answers ok and passes the purchase JSON through as a quoted
        // string.
        activity.onActivityResult(requestCode, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase));
        assertEquals("[" + lastId() + ",4,\"ok\"," + JSONObject.quote(purchase) + "]", page(null).toString());
    }
}

/*
 * Calls GoogleBilling's listener methods directly with hand-built BillingResult and Purchase
 * values, so no billing service is reached. It checks the pipe-separated sdkpayrt reply the game
 * receives and the unfinished-order flag. initSdk must run first in every test: it hands SdkLogic
 * the activity, starts the SDK and idles the looper before taking the singleton.
 */
package com.rallalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.rallalia.sdk.GoogleBilling;
import com.rallalia.sdk.SdkLogic;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

public class BillingTest extends GameTestBase {
    /**
     * The purchase state is left as %d for purchase() to fill; successful replies carry ORD1, this
     * whole JSON, the signature sig and the orderId GPA.1.
     */
    private static final String JSON = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.rallalia.unityandroidbase\","
            + "\"productId\":\"gem_100\",\"purchaseTime\":1,\"purchaseState\":%d,\"purchaseToken\":\"tok\","
            + "\"obfuscatedAccountId\":\"ORD1\"}";

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("test").build();
    }

    private static List<Purchase> purchase(int state) throws Exception {
        return Collections.singletonList(new Purchase(String.format(JSON, state), "sig"));
    }

    private GoogleBilling initSdk() {
        SdkLogic.init(activity);
        SdkLogic.initSdk(10001);
        idle();
        return GoogleBilling.getInstance();
    }

    @Test
    public void payWithoutGooglePlayAnswersUnpaid() {
        initSdk();
        listen();
        SdkLogic.sdkPay("3", "3", "ORD1", "gem_100");
        idle();
        assertEquals("sdkpayrt|2|purchase failed", lastAnswer());
        assertEquals("0", SdkLogic.getUnFinishedOrderStatus("", "", "", "", ""));

        // Without a product the pay message has two fields and the request answers nothing.
        listen();
        SdkLogic.sdkPay("3", "3", "ORD2", "");
        idle();
        assertEquals(1, answers().size());
        // The share command answers "1" but opens no dialog, even after the looper runs.
        assertEquals("1", SdkLogic.sdkCommand("share", "x", "", "", ""));
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ownedPurchaseIsRedeliveredStoredAndClearedByConsume() throws Exception {
        GoogleBilling billing = initSdk();
        // The pay code that the earlier request stored before its purchase flow.
        activity.getSharedPreferences("GoogleBilling", Context.MODE_PRIVATE).edit()
                .putString(GoogleBilling.SHARED_PAY_CODE, "3").commit();
        listen();
        // A queried purchase in state 0 is redelivered with code 1 and the stored pay code 3 ahead
        // of the order fields. It stays unfinished through closeGooglePay until a successful
        // consume of its token tok clears the flag.
        billing.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchase(0));
        assertEquals("sdkpayrt|1|3|ORD1|" + String.format(JSON, 0) + "|sig|GPA.1", lastAnswer());
        assertEquals("1", SdkLogic.getUnFinishedOrderStatus("", "", "", "", ""));

        SdkLogic.closeGooglePay("", "", "", "", "");
        idle();
        assertEquals("1", SdkLogic.getUnFinishedOrderStatus("", "", "", "", ""));
        billing.onConsumeResponse(result(BillingResponseCode.OK), "tok");
        assertEquals("0", SdkLogic.getUnFinishedOrderStatus("", "", "", "", ""));
    }

    @Test
    public void purchaseResultCodes() throws Exception {
        GoogleBilling billing = initSdk();
        // Each row pairs a failed response with the code the game receives. A successful new
        // purchase answers 0 with no pay code, and ITEM_ALREADY_OWNED without purchases answers
        // -1.
        int[][] codes = {{BillingResponseCode.USER_CANCELED, 5}, {BillingResponseCode.DEVELOPER_ERROR, 6},
                {BillingResponseCode.SERVICE_UNAVAILABLE, 106}, {BillingResponseCode.ERROR, 110}};
        for (int[] code : codes) {
            listen();
            billing.onPurchasesUpdated(result(code[0]), null);
            assertEquals("sdkpayrt|" + code[1] + "|Purchase failed", lastAnswer());
        }
        listen();
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), purchase(0));
        assertEquals("sdkpayrt|0|ORD1|" + String.format(JSON, 0) + "|sig|GPA.1", lastAnswer());
        listen();
        billing.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertEquals("sdkpayrt|-1|Purchase failed", lastAnswer());

        // A pending purchase is stored nowhere and answers nothing.
        billing.onConsumeResponse(result(BillingResponseCode.OK), "tok");
        // The consume just before clears the flag left by the earlier purchase, so the final "0"
        // shows the pending purchase did not set it.
        int before = answers().size();
        listen();
        billing.onPurchasesUpdated(result(BillingResponseCode.OK), purchase(4));
        assertEquals(before, answers().size());
        assertEquals("0", billing.getUnFinishedOrderStatus());
    }

    @Test
    public void skuQueryErrors() throws Exception {
        GoogleBilling billing = initSdk();
        listen();
        // A null result counts as a failure with -1 instead of throwing, and an OK result with a
        // null product list is still a failure, code 4.
        billing.onSkuDetailsResponse(result(BillingResponseCode.BILLING_UNAVAILABLE), null);
        assertEquals("sdkpayrt|103|Purchase failed", lastAnswer());
        listen();
        billing.onSkuDetailsResponse(null, null);
        assertEquals("sdkpayrt|-1|Purchase failed", lastAnswer());
        listen();
        billing.onSkuDetailsResponse(result(BillingResponseCode.OK), null);
        assertEquals("sdkpayrt|4|Purchase failed", lastAnswer());
    }
}

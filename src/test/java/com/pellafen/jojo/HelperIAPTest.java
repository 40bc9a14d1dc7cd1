/*
 * Checks the channel 2 replies that libgame gets for a purchase, each carrying the payload held in
 * currentGGToken, with result 0 for success and 1 for failure. Failure is driven by starting a
 * purchase with no billing service and by feeding a cancelled result to onActivityResult. Success
 * is driven by calling onProductPurchased directly.
 */
package com.pellafen.jojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import util.HelperIAP;

/** GameMain adds its listener at each launch and HelperIAP is one per JVM, so replies are checked by the last line. */
@RunWith(RobolectricTestRunner.class)
public class HelperIAPTest {
    private static final int PURCHASE_FLOW_REQUEST_CODE = 32459;

    private static String lastReply() {
        List<String> log = Host.gameLog();
        return log.get(log.size() - 1);
    }

    @Test
    public void buyingWithoutGooglePlayFails() {
        GameMain game = Host.launch().get();

        game.callOut("{\"functionName\":2,\"params\":[\"tok-1\",1]}");

        assertEquals("2 {\"token\":\"tok-1\",\"result\":1}", lastReply());
        assertEquals("Transaction failed, please try again!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledPurchaseFlowRepliesFailureWithoutToast() {
        GameMain game = Host.launch().get();
        // currentGGToken is set by hand because no purchase was started, and the reply takes its
        // token from that field.
        HelperIAP.getInstance().currentGGToken = "tok-2";

        // A cancelled result with response code 1 still ends as a failure reply, but unlike the
        // failed start above it shows no toast.
        game.onActivityResult(PURCHASE_FLOW_REQUEST_CODE, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));

        assertEquals("2 {\"token\":\"tok-2\",\"result\":1}", lastReply());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void reportedPurchaseRepliesSuccessWithSignAndToken() {
        Host.launch();
        HelperIAP.getInstance().currentGGToken = "tok-3";
        String json = "{\"orderId\":\"o-1\",\"productId\":\"p1\",\"purchaseTime\":0,\"purchaseState\":0,"
                + "\"developerPayload\":\"tok-3\",\"purchaseToken\":\"pt-1\"}";

        // The sign and iaptoken in the reply come from the PurchaseInfo signature and from the
        // purchaseToken field inside its JSON.
        HelperIAP.getInstance().onProductPurchased("p1", new TransactionDetails(new PurchaseInfo(json, "sig-1")));

        assertEquals("2 {\"token\":\"tok-3\",\"result\":0 , \"sign\":\"sig-1\", \"iaptoken\":\"pt-1\"}", lastReply());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Transaction successed"));
    }
}

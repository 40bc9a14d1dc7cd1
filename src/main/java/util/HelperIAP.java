/*
 * Keeps one instance per process, and init with an activity and public key must run before buyItem
 * or handleActivityResult, since both use the billing processor made there. buyItem records the
 * payload and starts the purchase. The billing library then reports back through the handler
 * methods, which pass the outcome to every added listener in the order the listeners were added.
 */
package util;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Buys packs through Google Play billing and tells its listeners how each purchase ended.
 */
public class HelperIAP implements BillingProcessor.IBillingHandler {

    public interface IAPListener {
        void onPurchaseSuccess(String packId, String json, String sign, String iaptoken);

        void onPurchaseFail();

        void cancel();
    }

    private static HelperIAP instance;

    /** The payload of the purchase under way. */
    public String currentGGToken = "";

    private final List<IAPListener> listeners = new ArrayList<>();
    private Activity activity;
    private BillingProcessor billingProcessor;

    public static HelperIAP getInstance() {
        if (instance == null) {
            instance = new HelperIAP();
        }
        return instance;
    }

    public void init(Activity activity, String publicKey) {
        this.activity = activity;
        billingProcessor = new BillingProcessor(activity, publicKey, this);
    }

    /**
     * Nothing in this class removes a listener, so adding the same one twice makes it hear each
     * result twice.
     */
    public void addIAPListener(IAPListener listener) {
        listeners.add(listener);
    }

    public void buyItem(String packId, String payload) {
        currentGGToken = payload;
        // When the purchase cannot start, the library's error path runs with a generic error code,
        // so listeners hear onPurchaseFail instead of nothing.
        if (!billingProcessor.purchase(activity, packId, payload)) {
            onBillingError(Constants.BILLING_RESPONSE_RESULT_ERROR, null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Packs are consumable, so each one can be bought again.
        billingProcessor.consumePurchase(productId);
        for (IAPListener listener : listeners) {
            listener.onPurchaseSuccess(productId, details.purchaseInfo.responseData,
                    details.purchaseInfo.signature, details.purchaseToken);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        for (IAPListener listener : listeners) {
            // Only a user cancel goes to cancel; every other code, including the one buyItem
            // passes, goes to onPurchaseFail.
            if (errorCode == Constants.BILLING_RESPONSE_RESULT_USER_CANCELED) {
                listener.cancel();
            } else {
                listener.onPurchaseFail();
            }
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingInitialized() {
    }
}

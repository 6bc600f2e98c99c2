/*
 * Stand-in for the store's billing service, the store app's side of IInAppBillingService, which
 * can't be had here. It answers from its own state: it lists no product and owns no purchase until
 * its caller adds one, so it answers unpaid unless a test's own call says otherwise. It signs
 * nothing: an owned purchase carries the signature that its caller gives.
 */
package com.android.vending.billing;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Application application;
    /** Listed products: product id to its details. */
    private final Map<String, String> listed = new LinkedHashMap<String, String>();
    /** Owned purchases: purchase token to { product id, purchase data, signature }. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

    private InAppBillingService(Application application) {
        this.application = application;
    }

    /** A store with nothing listed, on this device: it answers the app's bind to the store. */
    public static InAppBillingService connect(Application application) {
        InAppBillingService store = new InAppBillingService(application);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), store);
        return store;
    }

    /** Lists a product for sale at a price. */
    public void list(String productId, String price, String currencyCode) {
        Map<String, String> details = new HashMap<String, String>();
        details.put("productId", productId);
        details.put("price", price);
        details.put("price_currency_code", currencyCode);
        listed.put(productId, new JSONObject(details).toString());
    }

    /** Records a purchase of a product as owned, with the signature given. */
    public void own(String productId, String purchaseToken, String developerPayload, String signature) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("productId", productId);
        data.put("purchaseToken", purchaseToken);
        data.put("developerPayload", developerPayload);
        owned.put(purchaseToken, new String[] { productId, new JSONObject(data).toString(), signature });
    }

    private boolean owns(String productId) {
        for (String[] purchase : owned.values()) {
            if (purchase[0].equals(productId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (listed.containsKey(productId)) {
                details.add(listed.get(productId));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        if (owns(sku)) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
        } else if (!listed.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        } else {
            // the store's purchase screen for this product
            Intent screen = new Intent("com.android.vending.billing.PURCHASE");
            screen.setPackage("com.android.vending");
            screen.putExtra("productId", sku);
            screen.putExtra("developerPayload", developerPayload);
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(application, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        }
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            items.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add(purchase[2]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}

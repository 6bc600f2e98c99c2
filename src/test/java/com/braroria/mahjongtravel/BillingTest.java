/*
 * Drives Main's purchase flow against InAppBillingService, the in-process test store, which each
 * test connects before starting Main so that the app's bind reaches it. Tests list or own the
 * product in that store and call purchaseProduct or resetPurchase as the game would. They then
 * check the purchasing state through getPurchasingState and check the last line logged under "MT".
 * Every purchase the store reports carries the same fixed signature, so the tests show which paths
 * refuse it and which never check it.
 */
package com.braroria.mahjongtravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

/** The board pack through the store's billing service stand-in, which never signs for Main's key. */
public class BillingTest extends GameTest {
    /**
     * A fixed literal passed as the signature of every purchase; the signed-answer check below
     * expects Security.verifyPurchase to reject it.
     */
    private static final String UNVERIFIED = "c2lnbmVkIGJ5IG5vIHN0b3Jl";

    private InAppBillingService store;

    /**
     * The store must be connected before start(), so that it is registered for the bind Main makes
     * while starting; buyingWithNoStoreIsUnavailable leaves it out on purpose.
     */
    private void startWithStore() throws Exception {
        store = InAppBillingService.connect(RuntimeEnvironment.getApplication());
        start();
    }

    /**
     * Method.invoke boxes the method's primitive result, hence the Integer cast.
     */
    private int state() throws Exception {
        return (Integer) engineCalls("getPurchasingState");
    }

    /**
     * Assumes something was logged; an empty log makes get(-1) throw IndexOutOfBoundsException.
     */
    private static String lastLog() {
        List<String> log = log();
        return log.get(log.size() - 1);
    }

    /** The store's answer to its purchase screen, as Main gets it. */
    private static Intent answer(String productId, String payload, String signature) {
        // Response code 0 is success. The purchase data holds only productId and developerPayload,
        // so a test can make either one differ from Main's request.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", signature)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + productId + "\",\"developerPayload\":\"" + payload + "\"}");
    }

    @Test
    public void buyingWithNoStoreIsUnavailable() throws Exception {
        start();
        main.purchaseProduct(false);
        // With no store bound, the state is 4, the same value restore gives for an unlisted
        // product.
        assertEquals(4, state());
    }

    @Test
    public void buyingOpensTheStoreScreenAndOnlyAVerifiedPurchaseOfMainsRequestIsOwned() throws Exception {
        startWithStore();
        store.list("boardpack", "1.99", "EUR");
        main.purchaseProduct(false);

        // Main launched the store's PendingIntent for a result with request code 1001, which every
        // onActivityResult below must repeat. The payload Main generated is read back from the
        // screen intent so that a matching answer can be built.
        IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        assertEquals(1001, request.requestCode);
        Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        assertEquals("boardpack", screen.getStringExtra("productId"));
        String payload = screen.getStringExtra("developerPayload");

        // A cancel with no data leaves state 2. The static mPurchaseState is then set back to 0,
        // so the 2 after the signed answer comes from that answer and is not left over from the
        // cancel.
        main.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals(2, state());
        Main.mPurchaseState = 0;
        main.onActivityResult(1001, Activity.RESULT_OK, answer("boardpack", payload, UNVERIFIED));
        assertEquals(2, state());
        assertTrue(lastLog().endsWith("Purchase signature verification failed for SKU boardpack"));
        // An answer naming another product, and then one carrying a payload other than Main's,
        // both end in the invalid-data message and not the signature message.
        main.onActivityResult(1001, Activity.RESULT_OK, answer("otherpack", payload, UNVERIFIED));
        assertTrue(lastLog().endsWith("Purchase data or signature is invalid."));
        main.onActivityResult(1001, Activity.RESULT_OK, answer("boardpack", "another request", UNVERIFIED));
        assertTrue(lastLog().endsWith("Purchase data or signature is invalid."));
        assertEquals(false, engineCalls("restoreTransaction"));
    }

    @Test
    public void buyingWhatTheStoreSaysIsOwnedOwnsIt() throws Exception {
        startWithStore();
        store.list("boardpack", "1.99", "EUR");
        store.own("boardpack", "token", "payload", UNVERIFIED);
        main.purchaseProduct(false);

        // getBuyIntent answers ITEM_ALREADY_OWNED for a product the store owns, so no purchase
        // screen opens. State 1 follows with no onActivityResult step and no signature in play.
        assertEquals(1, state());
        assertEquals(true, engineCalls("restoreTransaction"));
    }

    @Test
    public void restoreGivesTheEngineThePriceAndOwnsNoUnverifiedPurchase() throws Exception {
        startWithStore();
        main.purchaseProduct(true);
        assertEquals(4, state());   // not listed

        store.list("boardpack", "1.99", "EUR");
        main.purchaseProduct(true);
        // Restore queries getSkuDetails and hands the listed price and currency to the engine,
        // which logs them as this line.
        assertTrue(log().contains("setInAppPurchasePriceLocalized 1.99 EUR"));
        assertEquals(3, state());   // not owned

        store.own("boardpack", "token", "payload", UNVERIFIED);
        main.purchaseProduct(true);
        // An owned purchase whose signature does not verify leaves restore at 3, the same as
        // owning nothing.
        assertEquals(3, state());
    }

    @Test
    public void resetConsumesTheOwnedPurchase() throws Exception {
        startWithStore();
        store.own("boardpack", "token", "payload", UNVERIFIED);
        main.resetPurchase();

        assertEquals("Main::resetPurchase() -> PURCHASE RESET DONE!", lastLog());
        // consumePurchase removed the purchase token from the store, so getPurchases lists
        // nothing; the test store ignores every argument given here.
        assertTrue(store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }
}

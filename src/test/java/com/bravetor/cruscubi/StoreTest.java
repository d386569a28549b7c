/*
 * Tests purchases through the launcher's AndroidBillingProvider: the hearts store window, unpaid
 * and paid purchases, error responses, a skip bought from the lost screen, and the retry of a
 * failed consume. Store results are injected by calling onPurchasesUpdated or pushing messages
 * into the root. Effects are read from UserData, PaymentData, the store actor's windows and the
 * captured log tags, and most tests first go from the menu to the tree with openTree.
 */
package com.bravetor.cruscubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.bravetor.cruscubi.android.platform.billing.AndroidBillingProvider;
import com.bravetor.cruscubi.android.platform.billing.RepeatFailedConsume;
import com.bravetor.cruscubi.android.platform.billing.SKUHelper;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.tasks.CloseTask;
import com.bravetor.cruscubi.components.actors.store.HeartsRow;
import com.bravetor.cruscubi.files.PaymentData;
import com.bravetor.cruscubi.files.StoragePayment;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.inapp.InAppType;
import com.bravetor.cruscubi.inapp.messages.LoadStoreDetailsFailed;
import com.bravetor.cruscubi.inapp.messages.PurchaseInfo;
import com.bravetor.cruscubi.inapp.messages.RestorePurchase;
import com.bravetor.cruscubi.inapp.messages.StoreAvailable;
import com.bravetor.cruscubi.components.actors.store.StoreType;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /** A purchase as the store reports a paid one; made by the tests alone. */
    static Purchase paid(InAppType type, String token) throws JSONException {
        // Builds the store's purchase JSON with the type's SKU as productId and the given token;
        // the signature is a fixed string.
        return new Purchase("{\"productId\":\"" + SKUHelper.toSKU(type) + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseTime\":1,\"purchaseState\":1}", "signature");
    }

    /**
     * Scans Robolectric's captured log for the tag and answers true at the first message that
     * contains the text; other test classes use it too.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static AndroidBillingProvider provider(Game game) {
        return (AndroidBillingProvider) game.launcher().billingProvider;
    }

    private static void openTree(Game game) {
        game.tap(() -> Game.field(Controller.menu, "play"));
        game.waitFor(() -> Game.shows(Controller.tree));
        game.pause(600);
    }

    /**
     * The hearts window lists 4 details while the provider holds 11 SKUs. Tapping the buy15 row
     * starts a HEART_TWO purchase that ends unpaid, so lives stay at 5 until the waiting window is
     * closed.
     */
    @Test
    public void theHeartsStoreListsCatalogPricesAndAnUnpaidPurchaseCreditsNothing() {
        try (Game game = Game.withState("ALL_OPENED")) {
            openTree(game);
            game.tap(() -> Game.field(Controller.glass, "hearts"));
            game.waitFor(() -> LivesAndCubiTest.storeShows("heartsWindow")
                    && ((Map<?, ?>) Game.field(Game.field(Controller.glass.storeActor, "heartsWindow"), "details")).size() == 4);
            assertEquals(11, provider(game).skus.get().size());
            game.pause(800);
            game.tap(() -> ((HeartsRow) Game.field(Game.field(Controller.glass.storeActor, "heartsWindow"), "buy15")).buy);
            game.waitFor(() -> LivesAndCubiTest.storeShows("waitingForPurchaseResult"));
            assertTrue(logged("BILLING_STAND_IN", "purchase flow for " + SKUHelper.toSKU(InAppType.HEART_TWO) + " ends unpaid"));
            assertEquals(5, UserData.getAvailableLives());
            game.pause(500);
            game.tap(() -> Game.field(Game.field(Controller.glass.storeActor, "waitingForPurchaseResult"), "ok"));
            game.waitFor(() -> !((Actor) Game.field(Controller.glass.storeActor, "waitingForPurchaseResult")).visible());
        }
    }

    @Test
    public void paidPurchasesCreditTheirCountWithABonusAndAreConsumedOrAcknowledged() throws JSONException {
        try (Game game = Game.withState("ALL_OPENED")) {
            openTree(game);
            game.render(() -> {
                Controller.showBuyHeartsWindow();
                return null;
            });
            // The purchase is delivered only after the SKU details have loaded.
            game.waitFor(() -> provider(game).skus.get() != null);
            int cubies = UserData.getAvailableCubies();
            provider(game).onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(paid(InAppType.HEART_TWO, "tok-2")));
            // HEART_TWO's count of 15 plus another 15 takes lives from 5 to 35. CUBI_ONE then adds
            // 2 cubies, the HEART_TWO token is consumed, and a 1.99 USD purchase is logged under
            // the events tag.
            game.waitFor(() -> UserData.getAvailableLives() == 5 + 15 + 15);
            game.render(() -> {
                Controller.showBuyCubiWindow();
                return null;
            });
            provider(game).onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(paid(InAppType.CUBI_ONE, "tok-11")));
            game.waitFor(() -> UserData.getAvailableCubies() == cubies + 2);
            assertTrue(logged("BILLING_STAND_IN", "consume tok-2"));
            assertTrue(logged("FACEBOOK_EVENTS", "purchase 1.99 USD"));

            game.render(() -> {
                Controller.showBuyHeartsWindow();
                return null;
            });
            provider(game).onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(paid(InAppType.HEART_FIVE, "tok-5")));
            // A HEART_FIVE purchase is acknowledged rather than consumed and gives infinite lives.
            game.waitFor(UserData::isInfiniteLives);
            assertTrue(logged("BILLING_STAND_IN", "acknowledge tok-5"));
        }
    }

    @Test
    public void failedPurchasesConnectionIssuesAndAnUnavailableStoreShowTheirWindows() {
        try (Game game = Game.withState("ALL_OPENED")) {
            openTree(game);
            game.render(() -> {
                // Scheduling LoadStoreDetailsFailed before opening the hearts store makes its
                // connecting panel show cantConnect.
                Controller.billingManager.scheduleMessage(new LoadStoreDetailsFailed());
                Controller.glass.storeActor.showStore(StoreType.HEART_ONE);
                return null;
            });
            game.waitFor(() -> ((Actor) Game.field(Game.field(Game.field(Controller.glass.storeActor, "heartsWindow"), "connectingToStore"), "cantConnect")).visible());

            // An ERROR response opens purchaseFailedWindow, and SERVICE_UNAVAILABLE opens
            // cantConnectToServer.
            provider(game).onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR, ""), null);
            game.waitFor(() -> LivesAndCubiTest.storeShows("purchaseFailedWindow"));
            provider(game).onPurchasesUpdated(new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, ""), null);
            game.waitFor(() -> LivesAndCubiTest.storeShows("cantConnectToServer"));
        }
    }

    @Test
    public void skipOnTheLostScreenBuysSkipLevelAndAPaidSkipWinsTheLevel() throws JSONException {
        try (Game game = Game.withState("HEARTS_TUTORIAL")) {
            // On level 105 in the HEARTS_TUTORIAL state, a blocked piece loses the game and the
            // lost screen offers skip.
            game.play(105);
            game.render(() -> {
                PlayTest.blockThePiece(Controller.gameActor);
                return ((CloseTask) Controller.gameActor.closeTask).checkEnd();
            });
            game.waitFor(() -> ((Actor) Game.field(Controller.gameActor.finalWindow, "skip")).visible());
            game.pause(600);
            game.tap(() -> Game.field(Controller.gameActor.finalWindow, "skip"));
            game.waitFor(() -> LivesAndCubiTest.storeShows("skipWindow") && Game.field(Game.field(Controller.glass.storeActor, "skipWindow"), "no") != null);
            game.pause(800);
            // Answering no only closes the skip window. Yes waits for the purchase, and the level
            // is won only once a paid SKIP_LEVEL arrives.
            game.tap(() -> Game.field(Game.field(Controller.glass.storeActor, "skipWindow"), "no"));
            game.waitFor(() -> !((Actor) Game.field(Controller.glass.storeActor, "skipWindow")).visible());

            game.tap(() -> Game.field(Controller.gameActor.finalWindow, "skip"));
            game.pause(800);
            game.tap(() -> Game.field(Game.field(Controller.glass.storeActor, "skipWindow"), "yes"));
            game.waitFor(() -> LivesAndCubiTest.storeShows("waitingForPurchaseResult"));
            assertFalse(UserData.levelStatus(105).isWin());

            provider(game).onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(paid(InAppType.SKIP_LEVEL, "tok-0")));
            game.waitFor(() -> UserData.levelStatus(105).isWin());
        }
    }

    @Test
    public void aFailedConsumeIsSavedAndRetriedAndOwnedFivePacksAreRestored() {
        try (Game game = Game.withState("ALL_OPENED")) {
            openTree(game);
            // The launcher's root is read by field name so that store messages can be pushed into
            // it directly.
            Root root = Game.field(game.launcher(), "root");
            StoragePayment payment = new StoragePayment("tok-3", InAppType.CUBI_THREE, 1,
                    new PurchaseInfo("{\"productId\":\"0000000013\",\"purchaseToken\":\"tok-3\",\"purchaseState\":1}", "signature", 4990000, "USD"));
            // A consume refused with SERVICE_UNAVAILABLE saves the payment. Once StoreAvailable is
            // pushed, the consume is retried and PaymentData is emptied.
            new RepeatFailedConsume(root, payment).onConsumeResponse(new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, ""), "tok-3");
            game.waitFor(() -> PaymentData.get("tok-3") != null);
            game.pause(20);
            root.push(new StoreAvailable());
            game.waitFor(() -> logged("BILLING_STAND_IN", "consume tok-3"));
            assertTrue(PaymentData.getAll().isEmpty());

            game.render(() -> {
                Controller.showBuyCubiWindow();
                return null;
            });
            // Restoring an owned CUBI_FIVE while the cubi window is open gives infinite cubies.
            root.push(new RestorePurchase(InAppType.CUBI_FIVE));
            game.waitFor(UserData::isInfiniteCubies);
        }
    }
}

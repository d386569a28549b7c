/*
 * Checks the rules behind lives, cubies, level status, teaching progress, level data loading,
 * in-app payments, the rating prompt and notifications by calling the data classes directly.
 * Storage.STORAGE, Jsons, Progress and Controller keep static state that outlives a test, so
 * freshProfile reloads the level data and refreshes the TEST_USER_ID profile before each one.
 * Several tests write raw keys into Storage.STORAGE to backdate timestamps and then read the
 * effect through the public methods.
 */
package com.bravetor.cruscubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.bravetor.cruscubi.android.platform.billing.SKUHelper;
import com.bravetor.cruscubi.files.Jsons;
import com.bravetor.cruscubi.files.PaymentData;
import com.bravetor.cruscubi.files.Storage;
import com.bravetor.cruscubi.files.StoragePayment;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.files.teacher.ProgressStatus;
import com.bravetor.cruscubi.inapp.BillingListener;
import com.bravetor.cruscubi.inapp.BillingManager;
import com.bravetor.cruscubi.inapp.BillingProvider;
import com.bravetor.cruscubi.inapp.InAppType;
import com.bravetor.cruscubi.inapp.messages.PurchaseInfo;
import com.bravetor.cruscubi.inapp.messages.SkuInfo;
import com.bravetor.cruscubi.levels.LevelStatus;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bravetor.cruscubi.android.platform.notifications.Notifications;
import com.bravetor.cruscubi.files.NotificationsState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The rules the jobs rest on, run on the game's own storage and data with no game on screen. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static final long MINUTE = 60 * 1000L;

    @Before
    public void freshProfile() {
        // A Game is started and closed only when Gdx.app is still unset, so the Gdx globals exist
        // for the calls that follow.
        if (Gdx.app == null) {
            Game.fresh().close();
        }
        Jsons.initialize();
        UserData.refresh("TEST_USER_ID", false);
    }

    @Test
    public void livesAndCubiesStayAtZeroOrAboveAndTheInfiniteMarkerWins() {
        // A fresh profile holds 5 lives, and falling below zero leaves none. Adding
        // Integer.MIN_VALUE sets the infinite marker, which a later +3 does not clear. While it is
        // set, the count reads 1 and no wait for full lives is reported.
        assertEquals(5, UserData.getAvailableLives());
        UserData.addLives(-2);
        assertEquals(3, UserData.getAvailableLives());
        UserData.addLives(-10);
        assertFalse(UserData.hasLives());
        UserData.addLives(Integer.MIN_VALUE);
        UserData.addLives(3);
        assertTrue(UserData.isInfiniteLives());
        assertEquals(1, UserData.getAvailableLives());
        assertEquals(0, UserData.timeBeforeAllLives());

        // Cubies follow the same rules: 5 - 10 leaves none, and the infinite marker survives a
        // later -3 and reads as 1.
        UserData.addCubies(5);
        UserData.addCubies(-10);
        assertFalse(UserData.hasCubi());
        UserData.addCubies(Integer.MIN_VALUE);
        UserData.addCubies(-3);
        assertTrue(UserData.isInfiniteCubies());
        assertEquals(1, UserData.getAvailableCubies());
    }

    @Test
    public void aLifeComesBackEveryThirtyMinutesUpToFiveKeepingTheRestOfTheInterval() {
        // With 2 lives and DATE 65 minutes back, two whole 30 minute intervals give 4 lives. DATE
        // moves 60 minutes forward to 5 minutes back, so the 5 minutes already run are kept. The
        // next life is then 25 minutes off, and with only one missing, so are full lives. The 1000
        // ms deltas absorb the clock moving during the calls.
        long now = System.currentTimeMillis();
        Storage.STORAGE.putInteger("LIVES", 2);
        Storage.STORAGE.putLong("DATE", now - 65 * MINUTE);
        assertEquals(4, UserData.getAvailableLives());
        assertEquals(now - 5 * MINUTE, (long) Storage.STORAGE.getLong("DATE"), 1000);
        assertEquals(25 * MINUTE, UserData.timeBeforeNextLive(), 1000);
        assertEquals(25 * MINUTE, UserData.timeBeforeAllLives(), 1000);

        // Five hours back is ten intervals, but the count stops at 5 and nothing is left to wait
        // for.
        Storage.STORAGE.putLong("DATE", now - 5 * 60 * MINUTE);
        assertEquals(5, UserData.getAvailableLives());
        assertEquals(0, UserData.timeBeforeNextLive());

        // Losing a life from full restarts the clock at now, so full lives are 30 minutes away.
        UserData.addLives(-1);
        assertEquals(now, (long) Storage.STORAGE.getLong("DATE"), 1000);
        assertEquals(30 * MINUTE, UserData.timeBeforeAllLives(), 1000);
    }

    @Test
    public void levelStatusOnlyMovesUpAndAWinOpensTheChildren() {
        UserData.levelWon(Jsons.level(120), 1);
        assertEquals(LevelStatus.THREE_PRISE, UserData.levelStatus(120));
        assertEquals(LevelStatus.OPEN, UserData.levelStatus(140));

        Progress.progress(ProgressStatus.STARS_AVAILABLE);
        // Later, lower wins of 134 are expected not to lower its status, which ends at TWO_PRISE.
        UserData.levelWon(Jsons.level(134), 2);
        UserData.levelWon(Jsons.level(134), 1);
        UserData.levelWon(Jsons.level(134), 0);
        assertEquals(LevelStatus.TWO_PRISE, UserData.levelStatus(134));
        assertEquals(LevelStatus.CLOSED, UserData.levelStatus(91));
        // The percentage is still 0 after those wins. Once the root is won it equals 200 /
        // levelsSize percent, returned as a fraction: with 55 levels, 3.64 percent reads as about
        // 0.0364.
        assertEquals(0f, UserData.getProgressInPercents(), 0f);
        UserData.levelWon(Jsons.root(), 3);
        assertEquals((100f + 100f) / Jsons.levelsSize(), UserData.getProgressInPercents() * 100f, 0.001f);
    }

    @Test
    public void progressOnlyGoesForwardAndNextLevelFollowsTheTeachingLine() {
        // Progress starts at TUTORIAL with the root's bucket next. Setting BUCKET_AVAILABLE after
        // CUBI_AVAILABLE is ignored, so the status does not move back, and CUBI_AVAILABLE turns on
        // the tree and cubies but not stars or hearts.
        assertEquals(ProgressStatus.TUTORIAL, Progress.progress());
        assertEquals(Jsons.root().BUCKET.ID, Progress.nextBucket());
        Progress.progress(ProgressStatus.CUBI_AVAILABLE);
        Progress.progress(ProgressStatus.BUCKET_AVAILABLE);
        assertEquals(ProgressStatus.CUBI_AVAILABLE, Progress.progress());
        assertTrue(Progress.progress().treeEnabled() && Progress.progress().cubiEnabled());
        assertFalse(Progress.progress().starsEnabled() || Progress.progress().heartsEnabled());

        // nextLevel follows the teaching line from 105 to 121 and ends after 184. Finishing 202
        // moves the next level to 203 and its bucket, and finishing the earlier 111 afterwards
        // leaves it there.
        assertEquals(121, Progress.nextLevel(Jsons.level(105)).ID);
        assertNull(Progress.nextLevel(Jsons.level(184)));
        Progress.finishLevel(Jsons.level(202));
        assertEquals(203, Progress.nextLevel());
        assertEquals(Jsons.level(203).BUCKET.ID, Progress.nextBucket());
        Progress.finishLevel(Jsons.level(111));
        assertEquals(203, Progress.nextLevel());

        assertEquals(166, Progress.lastWithoutCubiesLevel());
        assertEquals(60, Progress.lastWithoutStarsLevel());
        assertEquals(new HashSet<>(Arrays.asList(Jsons.level(202))), Progress.lastWithoutHeartsLevel());
    }

    @Test
    public void jsonsRejectsDuplicateAndDanglingIDs() throws IOException {
        // Gdx.files is swapped for a proxy that serves internal paths from a temp directory and
        // passes every other call to the real Files. This lets Jsons.initialize read the JSON
        // written by expectFailure.
        Files real = Gdx.files;
        File dir = java.nio.file.Files.createTempDirectory("data").toFile();
        String level = "{\"class\":\"com.bravetor.cruscubi.levels.Level\",\"ID\":%d,\"BUCKET_ID\":1,\"CHILD_ID\":[%s]}";
        String bucket = "[{\"class\":\"com.bravetor.cruscubi.levels.Bucket\",\"ID\":1,\"rootID\":103,\"levelsIDs\":[%s],\"childrenIDs\":[]}]";
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class}, (proxy, method, args) ->
                method.getName().equals("internal") ? real.absolute(new File(dir, (String) args[0]).getPath()) : method.invoke(real, args));
        try {
            // The three cases are a level ID given twice, a level naming child 7 that no level
            // has, and a bucket listing level 9 that does not exist.
            expectFailure(dir, "[" + String.format(level, 103, "") + "," + String.format(level, 103, "") + "]", String.format(bucket, "103"), "Duplicate level ID: 103");
            expectFailure(dir, "[" + String.format(level, 103, "7") + "]", String.format(bucket, "103"), "Invalid level child id: 7");
            expectFailure(dir, "[" + String.format(level, 103, "") + "]", String.format(bucket, "103,9"), "Invalid level child id: 9, bucket: 1");
        } finally {
            // Restoring the real Files and reloading the real data keeps the broken sets out of
            // later tests.
            Gdx.files = real;
            Jsons.initialize();
        }
    }

    /**
     * Writes both data files over the previous case's and expects initialize to throw a
     * RuntimeException whose message starts with the given text. The AssertionError from fail is
     * not a RuntimeException, so a set that is accepted still fails the test.
     */
    private static void expectFailure(File dir, String levels, String buckets, String message) throws IOException {
        new File(dir, "levels").mkdirs();
        new File(dir, "buckets").mkdirs();
        java.nio.file.Files.writeString(new File(dir, "levels/levels.json").toPath(), levels);
        java.nio.file.Files.writeString(new File(dir, "buckets/buckets.json").toPath(), buckets);
        try {
            Jsons.initialize();
            fail("accepted " + message);
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }

    @Test
    public void inAppCountsSkusAndSavedPayments() {
        // HEART_TWO counts 15 and CUBI_FIVE is not consumable. Every type maps to a SKU and back,
        // and a SKU matching no type throws IllegalArgumentException.
        assertEquals(15, InAppType.HEART_TWO.getCount());
        assertFalse(InAppType.CUBI_FIVE.isConsumable());
        for (InAppType type : InAppType.values()) {
            assertSame(type, SKUHelper.fromSKU(SKUHelper.toSKU(type)));
        }
        try {
            SKUHelper.fromSKU("9999999999");
            fail();
        } catch (IllegalArgumentException expected) {
        }

        StoragePayment payment = new StoragePayment("tok", InAppType.HEART_ONE, 1, new PurchaseInfo("{}", "s", 990000, "USD"));
        PaymentData.save(payment);
        assertEquals(payment, PaymentData.get("tok"));
        assertTrue(PaymentData.getAllForNow().isEmpty() || PaymentData.getAllForNow().contains(payment));
        // Payments sit under PAYMENT- plus their token. A copy backdated to timestamp 1 is stored
        // under another token, and getAllForNow must list it exactly once.
        Storage.STORAGE.putString("PAYMENT-old", Storage.STORAGE.getString("PAYMENT-tok").replaceAll("\"timestamp\":\\d+", "\"timestamp\":1"));
        assertEquals(1, PaymentData.getAllForNow().stream().filter(p -> p.getTimestamp() == 1).count());
        PaymentData.remove("tok");
        assertNull(PaymentData.get("tok"));
        // Reading the preferences file again through a new Lwjgl3Preferences shows that the
        // removal reached the file on disk.
        FileHandle saved = Game.field(Game.field(Storage.STORAGE, "preferences"), "file");
        assertFalse(new Lwjgl3Preferences(saved).contains("PAYMENT-tok"));
    }

    @Test
    public void billingManagerAcquiresTheFivePacksConsumesTheRestAndRetriesSavedPayments() {
        List<String> calls = new ArrayList<>();
        BillingManager manager = new BillingManager(new BillingProvider() {
            public void register(BillingListener listener) {
            }

            public void loadStoreDetails() {
                calls.add("load");
            }

            public void restoreUntrackedPurchases() {
            }

            public void buy(SkuInfo skuInfo) {
                calls.add("buy " + skuInfo.type);
            }

            public void acquire(StoragePayment payment) {
                calls.add("acquire " + payment.getType());
            }

            public void consume(StoragePayment payment) {
                calls.add("consume " + payment.getType());
            }
        });
        // The two five packs are acquired and the others consumed, one provider call per payment,
        // in the order given.
        for (InAppType type : new InAppType[]{InAppType.HEART_FIVE, InAppType.CUBI_FIVE, InAppType.SKIP_LEVEL, InAppType.CUBI_ONE}) {
            manager.acquireOrConsume(new StoragePayment(type.name(), type, 1, new PurchaseInfo()));
        }
        assertEquals(Arrays.asList("acquire HEART_FIVE", "acquire CUBI_FIVE", "consume SKIP_LEVEL", "consume CUBI_ONE"), calls);

        calls.clear();
        // A buy followed by requestAvailablePurchases with null only leads to one load of store
        // details. No buy reaches the provider, and the request returns false.
        manager.buy(InAppType.HEART_ONE);
        assertFalse(manager.requestAvailablePurchases(null));
        assertEquals(Arrays.asList("load"), calls);

        calls.clear();
        StoragePayment saved = new StoragePayment("pending", InAppType.HEART_FIVE, 1, new PurchaseInfo());
        PaymentData.save(saved);
        // The saved pending payment is backdated to timestamp 1. The retry acquires it and deletes
        // it from PaymentData.
        Storage.STORAGE.putString("PAYMENT-pending", Storage.STORAGE.getString("PAYMENT-pending").replaceAll("\"timestamp\":\\d+", "\"timestamp\":1"));
        manager.acquireOrConsumePendingPurchases();
        assertEquals(Arrays.asList("acquire HEART_FIVE"), calls);
        assertNull(PaymentData.get("pending"));
    }

    @Test
    public void theRatingAsksAfterAStreakOnlyWithHeartsOnAndWaitsAfterASkip() {
        // The status starts DISABLED, and a win before PLAY is not counted. After PLAY, the prompt
        // is due only at Q.WINS_STREAK_LENGTH_FOR_RATING wins in a row.
        assertEquals(Progress.RatingStatus.DISABLED, Progress.getRatingStatus().status);
        Progress.recordGameResult(true);
        assertEquals(0, Progress.winsStreakLength());
        Progress.progress(ProgressStatus.PLAY);
        for (int i = 0; i < Q.WINS_STREAK_LENGTH_FOR_RATING - 1; i++) {
            Progress.recordGameResult(true);
        }
        assertFalse(Controller.ratingShouldBeShowed());
        Progress.recordGameResult(true);
        assertTrue(Controller.ratingShouldBeShowed());
        // A skip hides the prompt until RATING_TIMESTAMP is more than Q.RESHOW_RATING_DURATION
        // old, here pushed a further second back. RATED hides it, and a loss resets the streak.
        Progress.setRatingStatus(Progress.RatingStatus.SKIPPED);
        assertFalse(Controller.ratingShouldBeShowed());
        Storage.STORAGE.putLong(Progress.RATING_TIMESTAMP, System.currentTimeMillis() - Q.RESHOW_RATING_DURATION - 1000);
        assertTrue(Controller.ratingShouldBeShowed());
        Progress.setRatingStatus(Progress.RatingStatus.RATED);
        assertFalse(Controller.ratingShouldBeShowed());
        Progress.recordGameResult(false);
        assertEquals(0, Progress.winsStreakLength());

        // The store site counts as available only while its timestamp is within
        // STORE_SITE_AVAILABLE_RETENTION. A timestamp 1000 ms inside passes, while 1 ms outside
        // and null both fail.
        Controller.storeSiteAvailableTimestamp = null;
        assertFalse(Controller.isStoreSiteAvailable());
        Controller.storeSiteAvailable(System.currentTimeMillis() - Controller.STORE_SITE_AVAILABLE_RETENTION + 1000);
        assertTrue(Controller.isStoreSiteAvailable());
        Controller.storeSiteAvailable(System.currentTimeMillis() - Controller.STORE_SITE_AVAILABLE_RETENTION - 1);
        assertFalse(Controller.isStoreSiteAvailable());
    }

    @Test
    public void notificationBroadcastsShowOnlyWhatIsStillWanted() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Intent health = new Intent().putExtra(Notifications.NOTIFICATION_ID, Notifications.HEALTH_ID);
        Intent cubi = new Intent().putExtra(Notifications.NOTIFICATION_ID, Notifications.CUBI_ID);
        assertEquals(NotificationsState.InvolveCubiStatus.NOT_REQUIRED, NotificationsState.involveCubiState().status);

        // With progress still at TUTORIAL from the fresh profile, neither broadcast posts a
        // notification, although both are wanted.
        NotificationsState.healthShouldBeShowed(true);
        NotificationsState.involveCubiStatus(NotificationsState.InvolveCubiStatus.REQUIRED, 0);
        new Notifications().onReceive(context, health);
        new Notifications().onReceive(context, cubi);
        assertEquals(0, shadowOf(manager).size());

        Progress.progress(ProgressStatus.PLAY);
        UserData.addLives(Integer.MIN_VALUE);
        UserData.addCubies(Integer.MIN_VALUE);
        new Notifications().onReceive(context, health);
        new Notifications().onReceive(context, cubi);
        assertEquals(0, shadowOf(manager).size());

        // A refreshed profile clears the infinite markers. With health not wanted and the cubi
        // status given a time an hour ahead, nothing is posted and one alarm is scheduled in all.
        UserData.refresh("TEST_USER_ID", false);
        Progress.progress(ProgressStatus.PLAY);
        NotificationsState.healthShouldBeShowed(false);
        NotificationsState.involveCubiStatus(NotificationsState.InvolveCubiStatus.REQUIRED, System.currentTimeMillis() + 60 * MINUTE);
        new Notifications().onReceive(context, health);
        new Notifications().onReceive(context, cubi);
        assertEquals(0, shadowOf(manager).size());
        assertEquals(1, shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().size());

        // Once health is wanted, the broadcast posts one notification and clears the flag, so it
        // is not shown again.
        NotificationsState.healthShouldBeShowed(true);
        new Notifications().onReceive(context, health);
        assertEquals(1, shadowOf(manager).size());
        assertFalse(NotificationsState.healthShouldBeShowed());
    }
}

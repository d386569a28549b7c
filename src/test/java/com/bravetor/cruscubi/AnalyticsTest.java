/*
 * Drives the launcher's AndroidAnalytics under Robolectric and checks where its calls end up. The
 * first test hooks an Amplitude event middleware that records each event's type and properties. It
 * then fires one event, two purchases and one exception, waits on the test thread until five
 * records arrive, and checks both those records and the FACEBOOK_EVENTS log read through
 * StoreTest.logged. The second test breaks the facebookAnalytics logger by reflection and checks
 * that event reports the failure on System.err instead of throwing.
 */
package com.bravetor.cruscubi;

import static org.junit.Assert.assertTrue;

import com.amplitude.api.Amplitude;
import com.bravetor.cruscubi.analytics.AnalyticsProperty;
import com.bravetor.cruscubi.android.platform.AndroidAnalytics;
import com.bravetor.cruscubi.inapp.InAppType;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void eventsPurchasesAndExceptionsReachAmplitudeAndTheFacebookLogger() {
        // A copy-on-write list, because the middleware may add records from a thread other than
        // the test thread that reads them in until.
        List<String> amplitude = new CopyOnWriteArrayList<>();
        try (Game game = Game.fresh()) {
            Amplitude.getInstance().addEventMiddleware((payload, next) -> {
                try {
                    amplitude.add(payload.event.getString("event_type") + " " + payload.event.optJSONObject("event_properties"));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
                // Passing the payload on keeps each event moving through the rest of the
                // middleware chain.
                next.run(payload);
            });
            AndroidAnalytics analytics = game.launcher().analytics;
            analytics.event("LEVEL_DONE", AnalyticsProperty.p("TIME", 1.5f), AnalyticsProperty.p("LEVEL", 103));
            analytics.purchase(InAppType.CUBI_TWO, 1990000, "USD");
            // An unknown currency code: the test expects it still to reach Amplitude as
            // revenue_amount, and also to cause a Currency.getInstance failure that is reported as
            // an EXCEPTION event.
            analytics.purchase(InAppType.CUBI_TWO, 1990000, "NOT_A_CURRENCY");
            analytics.exception(new IllegalStateException("broken"));
            // Waits with until on this thread, not waitFor, since the records come from the
            // middleware and not from game state.
            game.until(() -> amplitude.size() >= 5);

            // Properties arrive as strings: 1.5f becomes "1.5" and 103 becomes "103".
            assertTrue(amplitude.toString(), amplitude.contains("LEVEL_DONE {\"TIME\":\"1.5\",\"LEVEL\":\"103\"}"));
            assertTrue(amplitude.toString(), amplitude.stream().anyMatch(e -> e.startsWith("revenue_amount") && e.contains("NOT_A_CURRENCY")));
            assertTrue(amplitude.toString(), amplitude.stream().anyMatch(e -> e.startsWith("EXCEPTION") && e.contains("broken")));
            assertTrue(StoreTest.logged("FACEBOOK_EVENTS", "LEVEL_DONE"));
            // The price is given in millionths: 1990000 / 1000000 = 1.99.
            assertTrue(StoreTest.logged("FACEBOOK_EVENTS", "purchase 1.99 USD"));
            assertTrue(StoreTest.logged("FACEBOOK_EVENTS", "EXCEPTION"));
            assertTrue(amplitude.toString(), amplitude.stream().anyMatch(e -> e.startsWith("EXCEPTION") && e.contains("Currency.getInstance")));
        }
    }

    @Test
    public void aLoggerThatThrowsOnEveryCallEndsInTheErrorLog() throws Exception {
        try (Game game = Game.fresh()) {
            AndroidAnalytics analytics = game.launcher().analytics;
            Field logger = AndroidAnalytics.class.getDeclaredField("facebookAnalytics");
            logger.setAccessible(true);
            // With the logger null, any call on it inside event fails; event must catch that,
            // because an exception escaping it would fail the test.
            logger.set(analytics, null);
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            PrintStream err = System.err;
            System.setErr(new PrintStream(log, true));
            try {
                analytics.event("LEVEL_DONE", AnalyticsProperty.p("LEVEL", 103));
            } finally {
                // Restored in finally so that a throwing event cannot leave later output captured.
                System.setErr(err);
            }
            assertTrue(log.toString(), log.toString().contains("[AnalExep]"));
        }
    }
}

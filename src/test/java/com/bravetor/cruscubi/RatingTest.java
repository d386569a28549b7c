/*
 * Checks the rating prompt on a running game. After two wins recorded straight into Progress and a
 * third won on level 120, tapping next brings the prompt up. Two taps on later move the status to
 * SKIPPED and then REJECTED, and five stars set RATED and start a view intent for
 * PLAY_APP_ADDRESS. When nothing can open that address, redirectToRating falls back to
 * GOOGLE_PLAY_ADDRESS.
 */
package com.bravetor.cruscubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.bravetor.cruscubi.android.AndroidLauncher;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.files.teacher.Progress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /**
     * Counts the prompt as shown only once it is visible and nearly opaque, so a prompt still
     * fading in is not tapped.
     */
    private static boolean ratingShows() {
        return Controller.glass.rating.visible() && Controller.glass.rating.alpha() > 0.9f;
    }

    /**
     * Brings the prompt back after a dismissal and waits for it, so the next tap lands on it.
     */
    private static void reopen(Game game) {
        game.render(() -> {
            Controller.glass.showRating();
            return null;
        });
        game.waitFor(RatingTest::ratingShows);
    }

    @Test
    public void aThirdWinInARowAsksForARatingAndFiveStarsOpensTheStorePage() {
        try (Game game = Game.withState("ALL_OPENED")) {
            game.play(120);
            // These two recorded wins make the level won next the third in a row.
            game.render(() -> {
                Progress.recordGameResult(true);
                Progress.recordGameResult(true);
                return null;
            });
            EndScreensTest.win(game);
            game.waitFor(Controller::isStoreSiteAvailable);
            game.tap(() -> Game.field(Controller.gameActor.finalWindow, "next"));
            game.waitFor(RatingTest::ratingShows);

            game.tap(() -> Game.field(Controller.glass.rating, "later"));
            assertEquals(Progress.RatingStatus.SKIPPED, Progress.getRatingStatus().status);
            reopen(game);
            game.tap(() -> Game.field(Controller.glass.rating, "later"));
            assertEquals(Progress.RatingStatus.REJECTED, Progress.getRatingStatus().status);

            reopen(game);
            game.tap(() -> Game.field(Controller.glass.rating, "star5"));
            assertEquals(Progress.RatingStatus.RATED, Progress.getRatingStatus().status);
            Intent store = shadowOf(game.launcher()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals(AndroidLauncher.PLAY_APP_ADDRESS, store.getData().toString());
        }
    }

    @Test
    public void withNoStoreAppTheRatingOpensTheWebStorePage() {
        try (Game game = Game.fresh()) {
            // With checkActivities on, Robolectric throws ActivityNotFoundException for intents
            // that nothing resolves. Only a browser for the web address is registered, so the
            // first attempt fails and the fallback is taken.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(game.launcher().getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(AndroidLauncher.GOOGLE_PLAY_ADDRESS)), browser);
            Controller.redirectToRating();
            assertEquals(AndroidLauncher.GOOGLE_PLAY_ADDRESS, shadowOf(game.launcher()).getNextStartedActivity().getData().toString());
            // The failed first attempt is logged under the events tag.
            assertTrue(StoreTest.logged("FACEBOOK_EVENTS", "ActivityNotFoundException"));
        }
    }
}

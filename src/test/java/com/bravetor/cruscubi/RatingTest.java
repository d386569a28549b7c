package com.bravetor.cruscubi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bravetor.cruscubi.android.AndroidLauncher;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.files.teacher.Progress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private static boolean ratingShows() {
        return Controller.glass.rating.visible() && Controller.glass.rating.alpha() > 0.9f;
    }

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
            game.render(() -> {
                Progress.recordGameResult(true);
                Progress.recordGameResult(true);
                return null;
            });
            EndScreensTest.win(game);
            game.waitFor(Controller::isStoreSiteAvailable);
            game.tap(() -> Game.field(Controller.gameActor.manager, "next"));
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
}

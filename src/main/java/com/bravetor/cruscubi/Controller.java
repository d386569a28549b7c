/*
 * Static hub that builds the scene graph, owns every screen actor and slides between them.
 * initIntro must run first, since it creates the root scene and soundService; initMain then adds
 * the menu, tree, two game screens and the glass overlay. Each navigation method ends in
 * changeScreen, which runs the sounds, slide animations, lifecycle hooks and glass mode switch,
 * and sets `current`. The remaining methods forward to glass, tree or the game screen that is
 * showing, and keep the current level and bucket as IDs. Lives and cubi notifications and the
 * rating flow go through appToEnvironment, which Root sets before create.
 */
package com.bravetor.cruscubi;

import com.bravetor.cruscubi.analytics.Analytics;
import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.animation.InvisibleAction;
import com.bravetor.cruscubi.components.actions.animation.VisibleAction;
import com.bravetor.cruscubi.components.actions.animation.timed.AccelerateMove;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actors.fullscreen.Background;
import com.bravetor.cruscubi.components.actors.fullscreen.FullScreenActor;
import com.bravetor.cruscubi.components.actors.fullscreen.StageActor;
import com.bravetor.cruscubi.components.actors.glass.Glass;
import com.bravetor.cruscubi.components.actors.screens.GameActor;
import com.bravetor.cruscubi.components.actors.screens.Intro;
import com.bravetor.cruscubi.components.actors.screens.Menu;
import com.bravetor.cruscubi.components.actors.screens.Tree;
import com.bravetor.cruscubi.components.actors.screens.helper.Position;
import com.bravetor.cruscubi.events.AppToEnvironment;
import com.bravetor.cruscubi.files.Jsons;
import com.bravetor.cruscubi.files.NotificationsState;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.TextMaker;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.sound.Config;
import com.bravetor.cruscubi.files.sound.SoundService;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.files.teacher.ProgressStatus;
import com.bravetor.cruscubi.inapp.BillingManager;
import com.bravetor.cruscubi.inapp.messages.AddBonusCubi;
import com.bravetor.cruscubi.levels.Bucket;
import com.bravetor.cruscubi.levels.Level;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.HashMap;
import java.util.Map;

public class Controller {
    /**
     * Null until storeSiteAvailable is called; together with the retention below it opens a window
     * in which isStoreSiteAvailable is true.
     */
    public static Long storeSiteAvailableTimestamp;
    /**
     * 60 * 1000 ms, so a store check stays valid for one minute.
     */
    public static long STORE_SITE_AVAILABLE_RETENTION = 60 * 1000;
    public static SoundService soundService;
    /**
     * Screen most recently passed to changeScreen as the incoming one; it is set when the slide
     * starts, not when it ends.
     */
    public static StageActor current;
    public static Actor scene;
    public static Intro intro;
    public static Menu menu;
    public static Tree tree;
    public static GameActor gameActor;
    /**
     * Second game screen, so replay can slide from one board to a fresh one; isFirst tells which
     * of the two is in use.
     */
    public static GameActor gameActor2;
    public static Glass glass;
    public static TextMaker textMaker;
    public static BillingManager billingManager;
    public static Analytics analytics;
    public static AppToEnvironment appToEnvironment;

    public static final float CHANGE_TIME = 0.5f;

    /**
     * Game screen whose incoming slide last finished; it is seeded with gameActor in initMain, so
     * the star helpers always have a target after that.
     */
    private static GameActor latestGameActor;

    /**
     * True when gameActor, not gameActor2, is the game screen in use or about to be shown.
     */
    private static boolean isFirst = true;

    /**
     * Level and bucket are stored as IDs and looked up again through Jsons on every get.
     */
    private static Integer currentLevelID;
    private static Integer currentBucketID;

    /**
     * Requires Q.initialize to have run: the black full-screen root is scaled by Q.ratio(), so
     * children laid out in the 1080-wide virtual space map to real pixels.
     */
    public static void initIntro(Stage stage, Config config) {
        TextureRegion black = Regions.region("black_square");
        scene = new FullScreenActor(black);
        scene.scaleX(Q.ratio());
        scene.scaleY(Q.ratio());
        scene.initRoot(stage);

        soundService = new SoundService(scene, config);

        intro = new Intro(Regions.region("logo"));
        scene.addChild(intro);
    }

    /**
     * Menu and tree start one screen width to the right, ready to slide in. Children are drawn in
     * the order they are added, so glass, added last, draws above every screen.
     */
    public static void initMain() {
        textMaker = new TextMaker();

        Actor emptyActor = new Actor();

        TextureRegion bg = Regions.region("bg");
        TextureRegion bgPlay1 = Regions.region("bg_play0");
        TextureRegion bgPlay2 = Regions.region("bg_play1");
        TextureRegion bgPlay3 = Regions.region("bg_play2");
        TextureRegion bgPlay4 = Regions.region("bg_play3");

        menu = new Menu(new Background(true, bgPlay2));
        menu.x(Q.width());
        tree = new Tree(new Background(false, bg));
        tree.x(Q.width());

        gameActor = new GameActor(new Background(true, bgPlay1, bgPlay2, bgPlay3, bgPlay4));
        latestGameActor = gameActor;
        gameActor2 = new GameActor(new Background(true, bgPlay1, bgPlay2, bgPlay3, bgPlay4));

        glass = new Glass();

        scene.addChild(emptyActor.visible(false));
        scene.addChild(menu);
        scene.addChild(tree.visible(false));
        scene.addChild(gameActor.visible(false));
        scene.addChild(gameActor2.visible(false));
        scene.addChild(glass);
    }

    public static void addAbsoluteAction(Action action) {
        scene.addAction(action);
    }

    public static void preloadFinished() {
        intro.preloadingFinished();
    }

    public static void introToMenu() {
        changeScreen(intro, menu, null, true);
    }

    /**
     * Three cases, chosen by progress. If the tree is enabled, it opens normally. If only buckets
     * are enabled, the next bucket and level are chosen, and the tree opens inside that bucket.
     * Otherwise the game starts directly on gameActor.
     */
    public static void menuToTree() {
        if (Progress.progress().treeEnabled())
            changeScreen(menu, tree, null, true);
        else {
            if (Progress.progress().bucketsEnabled()) {
                setCurrentBucket(Jsons.bucket(Progress.nextBucket()));
                setCurrentLevel(Jsons.level(Progress.nextLevel()));

                // Passing the bucket ID makes the tree open on that bucket rather than on the
                // overview.
                Map<String, Object> inBucket = new HashMap<String, Object>();
                inBucket.put(Tree.BUCKET_ID_KEY, getCurrentBucket().ID);
                changeScreen(menu, tree, inBucket, true);
            } else {
                setCurrentBucket(Jsons.bucket(Progress.nextBucket()));
                setCurrentLevel(Jsons.level(Progress.nextLevel()));
                changeScreen(menu, gameActor, null, true);
                // gameActor was just activated, so the flag must say the first game screen is in
                // use.
                isFirst = true;
            }
        }
    }

    public static void treeToMenu() {
        changeScreen(tree, menu, null, false);
    }

    /**
     * Enters the game only when hearts are disabled or the user still has a life; otherwise it
     * offers to buy hearts and stays put.
     */
    public static void bucketToGame() {
        if ((!Progress.progress().heartsEnabled()) || UserData.hasLives()) {
            changeScreen(tree, gameActor, null, true);
            isFirst = true;
        } else {
            showBuyHeartsWindow();
        }
    }

    public static void gameToBucket() {
        gameToBucket(null);
    }

    /**
     * Leaves whichever game screen is in use. A current bucket must be set, since its ID is read
     * unconditionally. The optional levelID is passed to the tree under the animation key.
     */
    public static void gameToBucket(Integer levelID) {
        Map<String, Object> inBucket = new HashMap<String, Object>();
        if (levelID != null)
            inBucket.put(Tree.ANIMATION_LEVEL_ID_KEY, levelID);
        inBucket.put(Tree.BUCKET_ID_KEY, getCurrentBucket().ID);
        if (Progress.progress().bucketsEnabled()) {
            changeScreen(isFirst ? gameActor : gameActor2, tree, inBucket, false);
            // Reset so the next game entered from the tree starts on gameActor.
            isFirst = true;
        } else {
            changeScreen(isFirst ? gameActor : gameActor2, menu, inBucket, false);
            isFirst = true;
        }
    }

    /**
     * Alternates the two game screens. With isFirst true, gameActor slides out and gameActor2 in,
     * and isFirst becomes false; the next replay reverses this.
     */
    public static void replay() {
        if ((!Progress.progress().heartsEnabled()) || UserData.hasLives()) {
            changeScreen(isFirst ? gameActor : gameActor2, isFirst ? gameActor2 : gameActor, null, true);
            isFirst = !isFirst;
        } else {
            showBuyHeartsWindow();
        }
    }

    /**
     * Returns true when the press is consumed: there is no screen yet, the current screen is not
     * at x 0 (for example while sliding), or glass handles it. Otherwise the current screen
     * decides.
     */
    public static boolean back() {
        if (current == null)
            return true;
        if (current.x() != 0f)
            return true;
        if (glass.back())
            return true;
        if (current != null)
            return current.back();

        return false;
    }

    /**
     * Callers pass rightToLeft true for forward moves and false for backward ones. The game theme
     * starts, or the main theme resumes, only when the switch crosses between game and non-game
     * screens, so replaying one game into the other keeps the music going.
     */
    private static void changeScreen(final StageActor deactivation, final StageActor activation, Map<String, Object> param, boolean rightToLeft) {
        if (deactivation != intro)
            soundService.play(SoundType.changeScreen);
        else
            soundService.play(SoundType.introToMenu);

        if (activation == gameActor || activation == gameActor2) {
            if (deactivation != gameActor && deactivation != gameActor2) {
                soundService.startGameTheme(2);
            }
        } else if (deactivation == gameActor || deactivation == gameActor2) {
            soundService.continueMainTheme(2);
        }

        // The incoming screen gets its parameters before anything moves; both screens stay
        // unclickable until the slide ends.
        activation.before(param);
        deactivation.deactivationStarted();

        deactivation.x(0);
        deactivation.clickable(false);
        activation.clickable(false);
        activation.visible(true);
        // Forward moves start the new screen at x = Q.width() and move the old one to -0.5 width.
        // Backward moves start it at -Q.width() and move the old one to 1.5 width. The incoming
        // screen always moves to (width/2, height/2) within CHANGE_TIME seconds.
        if (rightToLeft) {
            activation.x(Q.width());
            deactivation.addAction(new AccelerateMove<Actor>(-Q.width() * 0.5f, Q.height() / 2, Controller.CHANGE_TIME, 0.35f));
            activation.addAction(new AccelerateMove<Actor>(Q.width() / 2, Q.height() / 2, Controller.CHANGE_TIME, 0.35f));
        } else {
            activation.x(-Q.width());
            deactivation.addAction(new AccelerateMove<Actor>(Q.width() * 1.5f, Q.height() / 2, Controller.CHANGE_TIME, 0.35f));
            activation.addAction(new AccelerateMove<Actor>(Q.width() / 2, Q.height() / 2, Controller.CHANGE_TIME, 0.35f));
        }

        Action.invisible(deactivation, Controller.CHANGE_TIME);
        // After CHANGE_TIME (0.5 s) the outgoing after() and incoming activationFinished() hooks
        // run, pairing with before() and deactivationStarted() above.
        activation.addAction(new Delayed(Controller.CHANGE_TIME) {
            @Override
            public void act() {
                deactivation.after();
                activation.activationFinished();
            }
        });
        Action.clearActions(deactivation, VisibleAction.class, InvisibleAction.class);

        // Also after 0.5 s, the incoming screen becomes clickable and the outgoing one is stripped
        // of actions and hidden. latestGameActor changes only once a game screen has fully
        // arrived.
        activation.addAction(new Delayed(Controller.CHANGE_TIME) {
            @Override
            public void act() {
                activation.clickable(true);
                Action.clearActions(deactivation);
                deactivation.visible(false);
                if (activation == gameActor || activation == gameActor2)
                    latestGameActor = (GameActor) activation;
            }
        });

        // Set immediately, so withGameActor and isMenuButtonClickable already see the new screen
        // during the slide.
        current = activation;

        // Glass is hidden on the menu and reappears 0.5 s after leaving it.
        if (activation == menu) {
            glass.hide();
        }
        if (deactivation == menu) {
            activation.addAction(new Delayed(Controller.CHANGE_TIME) {
                @Override
                public void act() {
                    glass.show();
                }
            });
        }
        // Glass switches to pause mode when entering a game and to menu mode when leaving one; a
        // game-to-game switch leaves its mode unchanged.
        if (activation == gameActor || activation == gameActor2) glass.pause();
        else if (deactivation == gameActor || deactivation == gameActor2) glass.menu();
        glass.hideStars();
    }

    public static boolean isMenuButtonClickable() {
        return current != menu;
    }

    /**
     * Tolerates calls made before initMain has created glass.
     */
    public static void setProgress(float progress) {
        if (glass != null) {
            glass.setProgress(progress);
        }
    }

    public static float getProgress() {
        return glass.getProgress();
    }

    public static void refreshLives() {
        glass.refreshLives();
    }

    public static void refreshCubies() {
        glass.refreshCubies();
    }

    public static void showBuyHeartsWindow() {
        glass.showBuyHeartsWindow();
    }

    public static void showBuyCubiWindow() {
        glass.showBuyCubiWindow();
    }

    /**
     * Nothing happens with the cubi feature off. With cubi on a game screen that is not paused,
     * the power is used. With cubi on any other screen, the buy window opens unless cubies are
     * infinite. Without cubi, the buy window always opens.
     */
    public static void usePower() {
        if (!Progress.progress().cubiEnabled())
            return;
        if (UserData.hasCubi()) {
            GameActor actor = null;
            if (current == gameActor) actor = gameActor;
            else if (current == gameActor2) actor = gameActor2;
            if (actor != null) {
                if (!actor.paused) {
                    actor.usePower();
                    soundService.play(SoundType.usePower);
                }
            } else {
                if (!UserData.isInfiniteCubies()) {
                    showBuyCubiWindow();
                    soundService.play(SoundType.buttonClick);
                }
            }
        } else {
            showBuyCubiWindow();
            soundService.play(SoundType.buttonClick);
        }
    }

    public static void popStar(float x, float y) {
        glass.popStar(x, y);
    }

    public static float showWinStars() {
        return glass.showWinStars();
    }

    /**
     * Uses the last game screen that finished arriving rather than `current`, so it still works
     * while sliding away from the game.
     */
    public static void replaceStar(final int star) {
        withLatestNonNullGameActor(new Function<GameActor, Object>() {
            @Override
            public Object act(GameActor gameActor) {
                gameActor.replaceStar(star);
                return null;
            }
        });
    }

    public static Actor currentStarActor(final int star) {
        return withLatestNonNullGameActor(new Function<GameActor, Actor>() {
            @Override
            public Actor act(GameActor gameActor) {
                return gameActor.getStar(star);
            }
        });
    }

    public static Position findLevelPosition(Level level) {
        return tree.findLevelPosition(level.ID);
    }

    /**
     * Marks the bucket as available in progress before the glass animation starts.
     */
    public static void showGameToBucketAnimation(Level level) {
        Progress.progress(ProgressStatus.BUCKET_AVAILABLE);
        glass.gameToBucketAnimation(level);
    }

    public static void showBucketToGameAnimation(Level level) {
        glass.bucketToGameAnimation(level);
    }

    public static void bucketToTree() {
        tree.bucketToTree();
    }

    public static void replacePrize(Level level) {
        tree.replacePrize(level);
    }

    /**
     * Does nothing unless a game screen is current.
     */
    public static void hidePrizeOnGame() {
        withGameActor(new Function<GameActor, Object>() {
            @Override
            public Object act(GameActor gameActor) {
                gameActor.hidePrize();
                return null;
            }
        });
    }

    /**
     * Null when no level is set; otherwise a fresh Jsons lookup by the stored ID.
     */
    public static Level getCurrentLevel() {
        return currentLevelID == null ? null : Jsons.level(currentLevelID);
    }

    public static void setCurrentLevel(Level level) {
        currentLevelID = level == null ? null : level.ID;
    }

    public static Bucket getCurrentBucket() {
        return currentBucketID == null ? null : Jsons.bucket(currentBucketID);
    }

    public static void setCurrentBucket(Bucket bucket) {
        currentBucketID = bucket == null ? null : bucket.ID;
    }

    public static void hideLostWindow() {
        withGameActor(new Function<GameActor, Object>() {
            @Override
            public Object act(GameActor gameActor) {
                gameActor.finalWindow.hide();
                return null;
            }
        });
    }

    /**
     * Returns -1 instead of null when no level is set.
     */
    public static Integer getCurrentLevelIDSafe() {
        Level level = getCurrentLevel();
        if (level == null) return -1;
        return level.ID;
    }

    public static void skipLevel() {
        withGameActor(new Function<GameActor, Object>() {
            @Override
            public Object act(GameActor gameActor) {
                gameActor.skipLevel();
                return null;
            }
        });
    }

    /**
     * Calls onActor only when a game screen is current; otherwise it skips the call and returns
     * null.
     */
    public static <T> T withGameActor(Function<GameActor, T> onActor) {
        if (current == gameActor)
            return onActor.act(gameActor);
        if (current == gameActor2)
            return onActor.act(gameActor2);
        return null;
    }

    /**
     * No screen check: it acts on latestGameActor whatever is showing.
     */
    public static <T> T withLatestNonNullGameActor(Function<GameActor, T> onActor) {
        return onActor.act(latestGameActor);
    }

    public static void showSkipLevelWindow() {
        glass.showSkipLevelWindow();
    }

    /**
     * For example, with a timestamp t the store counts as available while now < t + 60000 ms.
     */
    public static boolean isStoreSiteAvailable() {
        return storeSiteAvailableTimestamp != null && storeSiteAvailableTimestamp + STORE_SITE_AVAILABLE_RETENTION > System.currentTimeMillis();
    }

    public static void storeSiteAvailable(long timestamp) {
        storeSiteAvailableTimestamp = timestamp;
    }

    public static void checkStoreSiteAvailable() {
        appToEnvironment.checkStoreSiteAvailable();
    }

    public static void redirectToRating() {
        appToEnvironment.redirectToStoreSite();
    }

    /**
     * Rating flow: prepare asks the environment to check the store only when a rating is due. The
     * answer comes back through storeSiteAvailable, and showRatingWindow shows the dialog only if
     * that answer is under a minute old and the rating is still due.
     */
    public static void prepareRatingWindow() {
        if (ratingShouldBeShowed()) checkStoreSiteAvailable();
    }

    public static void showRatingWindow() {
        if (isStoreSiteAvailable()) if (ratingShouldBeShowed()) glass.showRating();
    }

    /**
     * NOT_SHOWED needs a win streak of at least WINS_STREAK_LENGTH_FOR_RATING (3). SKIPPED also
     * needs RESHOW_RATING_DURATION (5 days) to have passed since the skip. RATED or any other
     * status never shows. Example: skipped at time T with a streak of 4, it shows only after T + 5
     * days.
     */
    public static boolean ratingShouldBeShowed() {
        Progress.RatingState ratingState = Progress.getRatingStatus();
        boolean enough = Progress.winsStreakLength() >= Q.WINS_STREAK_LENGTH_FOR_RATING;
        switch (ratingState.status) {
            case NOT_SHOWED:
                return enough;
            case SKIPPED:
                boolean timeExceeded = System.currentTimeMillis() > ratingState.timestamp + Q.RESHOW_RATING_DURATION;
                return enough && timeExceeded;
            case RATED:
            default:
                return false;
        }
    }

    /**
     * Adds the lives first, so the notification is rescheduled from the new count.
     */
    public static void addLives(int value) {
        UserData.addLives(value);
        updateLivesNotification();
    }

    /**
     * A refill reminder is scheduled for when all lives return only if hearts are enabled, lives
     * are not infinite and none are left; otherwise it is cancelled with (false, 0).
     */
    public static void updateLivesNotification() {
        if (Progress.progress().heartsEnabled() && (!UserData.isInfiniteLives()) && (!UserData.hasLives())) {
            appToEnvironment.scheduleHealthNotification(true, UserData.timeBeforeAllLives());
        } else {
            appToEnvironment.scheduleHealthNotification(false, 0);
        }
    }

    /**
     * With activated false, which Root passes on pause and dispose, a reminder is scheduled
     * INVOLVE_CUBI_DURATION ahead, if cubi are enabled and not infinite. Otherwise a pending
     * SHOULD_BE_GIVEN state grants Q.INVOLVE_CUBI_COUNT bonus cubi through the billing queue,
     * which Root.render drains. Then the reminder is cancelled.
     */
    public static void updateCubiesNotification(boolean activated) {
        if (Progress.progress().cubiEnabled() && (!UserData.isInfiniteCubies()) && (!activated)) {
            appToEnvironment.scheduleCubiNotification(true, Q.INVOLVE_CUBI_DURATION);
        } else {
            if (NotificationsState.involveCubiState().status == NotificationsState.InvolveCubiStatus.SHOULD_BE_GIVEN) {
                Gdx.app.log("INVOLVE", "openning with involve cubies");
                analytics.event("INVOLVE_CUBI_GIVEN");
                billingManager.scheduleMessage(new AddBonusCubi(Q.INVOLVE_CUBI_COUNT));
            }
            appToEnvironment.scheduleCubiNotification(false, Q.INVOLVE_CUBI_DURATION);
        }
    }

    /**
     * One-method callback used by the game-screen helpers to run code on a chosen GameActor.
     */
    public interface Function<T, R> {
        R act(T object);
    }
}

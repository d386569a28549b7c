package com.bravetor.cruscubi;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.bravetor.cruscubi.android.AndroidLauncher;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actors.screens.GameActor;
import com.bravetor.cruscubi.components.actors.screens.Menu;
import com.bravetor.cruscubi.components.actors.square.Squares;
import com.bravetor.cruscubi.files.Jsons;
import com.bravetor.cruscubi.files.Storage;
import com.bravetor.cruscubi.files.UserData;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test driver: runs AndroidLauncher under Robolectric with the device stand-in, idles the main
 * looper while it waits, and touches the game through the input processor the game set.
 */
public class Game implements AutoCloseable {
    public final ActivityController<AndroidLauncher> controller;

    private Game(ActivityController<AndroidLauncher> controller) {
        this.controller = controller;
    }

    /** A new phone with an empty profile, started up to the menu. */
    public static Game fresh() {
        if (Gdx.app != null) {
            Storage.STORAGE.clear();
        }
        return start();
    }

    /** Starts the launcher on whatever the storage holds, and waits for the menu. */
    public static Game start() {
        Menu earlier = Controller.menu;
        Game game = new Game(Robolectric.buildActivity(AndroidLauncher.class).setup());
        try {
            game.waitFor(() -> Controller.menu != earlier && shows(Controller.menu));
        } catch (Throwable e) {
            game.close();
            throw e;
        }
        return game;
    }

    /** A phone whose profile is the named UserData.LoadState, started up to the menu. */
    public static Game withState(String state) {
        try (Game game = fresh()) {
            game.render(() -> {
                UserData.initialize(state);
                return null;
            });
        }
        return start();
    }

    /** Starts the level the way a player reaches it: PLAY on the menu, then the level from its bucket. */
    public void play(int levelID) {
        if (render(() -> Controller.current == Controller.menu)) {
            tap(() -> field(Controller.menu, "play"));
            waitFor(() -> Controller.current != Controller.menu && Controller.current.x() == 0f);
        }
        if (render(() -> Controller.current == game() && game().level.ID == levelID && !game().finalWindow.visible())) {
            waitFor(() -> game().currentTask == game().inputTask);
            return;
        }
        if (render(() -> Controller.current == game())) {
            render(() -> {
                Controller.gameToBucket();
                return null;
            });
            waitFor(() -> shows(Controller.tree));
        }
        render(() -> {
            Controller.setCurrentBucket(Jsons.level(levelID).BUCKET);
            Controller.setCurrentLevel(Jsons.level(levelID));
            Controller.bucketToGame();
            return null;
        });
        waitFor(() -> shows(Controller.gameActor)
                && Controller.gameActor.currentTask == Controller.gameActor.inputTask);
    }

    /** Swipes across the board, turning each time, until the condition holds. */
    public void swipeUntil(Callable<Boolean> condition, int maxSwipes) {
        int[][] directions = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};
        for (int i = 0; i < maxSwipes; i++) {
            if (Boolean.TRUE.equals(render(condition))) {
                return;
            }
            int[] d = directions[i % 4];
            swipe(270, 480, 270 + d[0] * 150, 480 + d[1] * 150);
            waitFor(() -> game().finalWindow.visible() || game().currentTask == game().inputTask);
        }
        waitFor(condition);
    }

    /** True when the screen is the current one and has slid fully into place. */
    public static boolean shows(Actor screen) {
        return Controller.current == screen && screen.x() == 0f;
    }

    /** The game screen on show. */
    public static GameActor game() {
        return Controller.current == Controller.gameActor2 ? Controller.gameActor2 : Controller.gameActor;
    }

    /** Taps the first square of the given level in a bucket drawing, or its first square for null. */
    public void tapLevel(Callable<? extends Squares> bucket, Integer levelID) {
        float[] point = render(() -> {
            Squares squares = bucket.call();
            squares.updateStagePosition();
            for (Square square : squares.squaresIterable()) {
                if (levelID == null || square.level == levelID) {
                    float half = Q.squareSize() / 2;
                    return new float[]{squares.getStageX() + (square.x + half) * squares.getStageScaleX(),
                            squares.getStageY() - (square.y + half) * squares.getStageScaleY()};
                }
            }
            throw new AssertionError("level " + levelID + " is not drawn");
        });
        tapAt(point[0], point[1]);
    }

    public AndroidLauncher launcher() {
        return controller.get();
    }

    /** Idles the main looper until the condition, read on the render thread, holds. */
    public void waitFor(Callable<Boolean> condition) {
        until(() -> Boolean.TRUE.equals(render(condition)));
    }

    /** Idles the main looper until the condition, read on this thread, holds. */
    public void until(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("condition not reached in time", System.currentTimeMillis() < end);
                pause(30);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the game run for the given time, idling the main looper meanwhile. */
    public void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the call on the render thread and returns its result. */
    public <T> T render(Callable<T> call) {
        long end = System.currentTimeMillis() + 20000;
        while (!launcher().isRunning()) {
            assertTrue("the game is not running", !launcher().isFinished() && System.currentTimeMillis() < end);
            pause(20);
        }
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        Gdx.app.postRunnable(() -> {
            try {
                result.set(call.call());
            } catch (Throwable e) {
                result.set(e);
            }
            done.set(true);
        });
        while (!done.get()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end || launcher().isFinished()) {
                fail("the render thread did not answer");
            }
            Thread.yield();
        }
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    /** Touches down and up at the centre of the actor. */
    public void tap(Callable<? extends Actor> actor) {
        float[] point = render(() -> {
            Actor a = actor.call();
            a.updateStagePosition();
            return new float[]{a.getStageX() + a.getStageWidth() / 2, a.getStageY() + a.getStageHeight() / 2};
        });
        tapAt(point[0], point[1]);
    }

    /** Touches down and up at a stage point. */
    public void tapAt(float stageX, float stageY) {
        swipe(stageX, stageY, stageX, stageY);
    }

    /** Drags from one stage point to another in a few steps. */
    public void swipe(float fromX, float fromY, float toX, float toY) {
        render(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            int h = Gdx.graphics.getHeight();
            input.touchDown((int) fromX, (int) (h - fromY), 0, 0);
            for (int i = 1; i <= 4; i++) {
                input.touchDragged((int) (fromX + (toX - fromX) * i / 4), (int) (h - (fromY + (toY - fromY) * i / 4)), 0);
            }
            input.touchUp((int) toX, (int) (h - toY), 0, 0);
            return null;
        });
        pause(50);
    }

    /** A private field of the game's own objects, such as a screen's button. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return (T) f.get(owner);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no field " + name);
    }

    public void back() {
        launcher().onBackPressed();
        pause(100);
    }

    @Override
    public void close() {
        controller.pause().stop().destroy();
    }
}

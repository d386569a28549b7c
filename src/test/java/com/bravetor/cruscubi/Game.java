package com.bravetor.cruscubi;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.bravetor.cruscubi.android.AndroidLauncher;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.files.Storage;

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
        Game game = new Game(Robolectric.buildActivity(AndroidLauncher.class).setup());
        game.waitFor(() -> Controller.menu != null && Controller.current == Controller.menu && Controller.menu.x() == 0f);
        return game;
    }

    public AndroidLauncher launcher() {
        return controller.get();
    }

    /** Idles the main looper until the condition, read on the render thread, holds. */
    public void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(render(condition))) {
                return;
            }
            pause(30);
        }
        fail("condition not reached in time");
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
        assertTrue("the game is not running", !launcher().isFinished());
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
        long end = System.currentTimeMillis() + 20000;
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
        if (!launcher().isFinished()) {
            controller.pause().stop().destroy();
        }
    }
}

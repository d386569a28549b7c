/*
 * Stand-in for libGDX's Android backend activity (gdx-backend-android needs EGL / GL ES, which
 * this machine lacks). initialize runs the listener on libGDX's LWJGL3 backend in a phone-shaped
 * 540x960 window on its own thread; the activity's pause, resume and destroy reach the listener on
 * that thread as libGDX's Android backend does.
 */
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class AndroidApplication extends Activity {
    public static final int WIDTH = 540;
    public static final int HEIGHT = 960;

    private ApplicationListener listener;
    private Thread thread;
    private volatile Lwjgl3Application application;
    private volatile boolean resumed;
    private volatile boolean destroyed;

    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        final Lwjgl3ApplicationConfiguration cfg = new Lwjgl3ApplicationConfiguration();
        cfg.setTitle(String.valueOf(getTitle()));
        cfg.setWindowedMode(WIDTH, HEIGHT);
        cfg.setResizable(false);
        // Preferences live in the app's own files, as Android's SharedPreferences do.
        cfg.setPreferencesConfig(getFilesDir().getAbsolutePath() + "/prefs/", Files.FileType.Absolute);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                new Lwjgl3Application(new Started(listener), cfg);
            }
        }, "GLThread");
        thread.start();
    }

    public Context getContext() {
        return this;
    }

    /** True once the listener's create has run and the game renders. */
    public boolean isRunning() {
        return application != null && thread.isAlive();
    }

    public boolean isFinished() {
        return thread != null && !thread.isAlive();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumed) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.resume();
                }
            });
        }
        resumed = true;
    }

    @Override
    protected void onPause() {
        post(new Runnable() {
            @Override
            public void run() {
                listener.pause();
            }
        });
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Whichever of this and the listener's create comes second ends the application.
        destroyed = true;
        if (application != null) {
            application.exit();
        }
        if (thread != null) {
            try {
                thread.join(10000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        super.onDestroy();
    }

    private void post(Runnable runnable) {
        if (application != null) {
            application.postRunnable(runnable);
        }
    }

    /** Marks the application as running once the listener is created, on the render thread. */
    private class Started implements ApplicationListener {
        private final ApplicationListener game;

        Started(ApplicationListener game) {
            this.game = game;
        }

        @Override
        public void create() {
            game.create();
            application = (Lwjgl3Application) Gdx.app;
            if (destroyed) {
                application.exit();
            }
        }

        @Override
        public void resize(int width, int height) {
            game.resize(width, height);
        }

        @Override
        public void render() {
            game.render();
        }

        @Override
        public void pause() {
            game.pause();
        }

        @Override
        public void resume() {
            game.resume();
        }

        @Override
        public void dispose() {
            game.dispose();
        }
    }
}

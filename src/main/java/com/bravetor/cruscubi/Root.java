/*
 * libGDX application entry point that wires the platform environment into Controller, builds the
 * stage in create and drives each frame in render. The lifecycle callbacks flip the paused flag
 * and reschedule the lives and cubi notifications. Billing messages and back presses from the
 * platform are queued, on the billing manager and on the scene, so they are handled inside render
 * rather than when they arrive. setAppToEnvironment must be called before create.
 */
package com.bravetor.cruscubi;

import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.events.AppToEnvironment;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.sound.Config;
import com.bravetor.cruscubi.inapp.BillingListener;
import com.bravetor.cruscubi.inapp.BillingManager;
import com.bravetor.cruscubi.inapp.BillingMessage;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

public class Root implements ApplicationListener, BillingListener {

    /**
     * Passed to Q.initialize.
     */
    private final boolean test;
    /**
     * While true, render skips everything, including processing billing messages.
     */
    private boolean paused = false;
    private String pathToSoundConfig;
    private Config config;

    private Stage stage;
    private BillingManager billingManager;
    private AppToEnvironment appToEnvironment;

    public Root(boolean test) {
        this.test = test;
    }

    public Root() {
        this(false);
    }

    /**
     * Must be called before create(), which calls initStorage. render() also needs
     * billingManager, and the notification updates need Controller.appToEnvironment.
     */
    public void setAppToEnvironment(AppToEnvironment environment) {
        Controller.analytics = environment.analytics();
        this.appToEnvironment = environment;
        billingManager = new BillingManager(environment.billingProvider());
        Controller.billingManager = billingManager;
        Controller.appToEnvironment = environment;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    public void setPathToSoundConfig(String path) {
        this.pathToSoundConfig = path;
    }

    /**
     * Called back once storage is ready (create passes this Root to initStorage); it lets the
     * intro finish preloading.
     */
    public void storageInitializationFinished() {
        Controller.preloadFinished();
    }

    @Override
    public void create() {
        if (pathToSoundConfig != null) {
            config = new Json().fromJson(Config.class, Gdx.files.local(pathToSoundConfig));
        }

        Q.initialize(test);

        Regions.initialize();
        ScreenViewport viewport = new ScreenViewport();
        stage = new Stage(viewport, new SpriteBatch());
        Gdx.input.setInputProcessor(stage);
        Controller.initIntro(stage, config);
        appToEnvironment.initStorage(this);

        Controller.updateLivesNotification();
        Controller.updateCubiesNotification(true);
    }

    @Override
    public void render() {
        try {
            if (!paused) {
                // Billing messages are applied at the start of each unpaused frame, before the
                // stage acts, so their effects show in the same frame.
                billingManager.processMessages();
                float delta = Gdx.graphics.getDeltaTime();

                Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
                stage.act(delta);
                stage.draw();
            }
        } catch (RuntimeException e) {
            if (Controller.analytics != null) Controller.analytics.exception(e);
            throw e;
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void dispose() {
        // Set first so a render call after disposal does nothing.
        paused = true;
        stage.getBatch().dispose();
        stage.dispose();

        Controller.updateLivesNotification();
        // activated=false schedules the cubi reminder because the app is going away.
        Controller.updateCubiesNotification(false);
    }

    @Override
    public void pause() {
        paused = true;

        Controller.updateLivesNotification();
        Controller.updateCubiesNotification(false);
    }

    @Override
    public void resume() {
        paused = false;

        Controller.updateLivesNotification();
        Controller.updateCubiesNotification(true);
    }

    @Override
    public void push(BillingMessage message) {
        try {
            billingManager.scheduleMessage(message);
        } catch (RuntimeException e) {
            if (Controller.analytics != null) Controller.analytics.exception(e);
            throw e;
        }
    }

    /**
     * Controller.back is queued as an action on the scene, so it runs during stage.act inside
     * render.
     */
    public void back() {
        try {
            Controller.scene.addDistinctAction(new BackAction());
        } catch (RuntimeException e) {
            if (Controller.analytics != null) Controller.analytics.exception(e);
            throw e;
        }
    }

    public static class BackAction extends Action {
        @Override
        public boolean act(float delta) {
            Controller.back();
            return true;
        }
    }
}

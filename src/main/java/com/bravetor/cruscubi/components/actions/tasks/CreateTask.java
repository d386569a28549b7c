/*
 * Builds a fresh field in a single reset: it refreshes lives, clears and fills the field, prepares
 * shadows and hands over to closeTask; its task step finishes at once.
 */
package com.bravetor.cruscubi.components.actions.tasks;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.components.actors.screens.GameActor;

public class CreateTask extends Task{

    public CreateTask(GameActor game) {
        super(game);
    }

    @Override
    public Task resetTask() {
        Controller.glass.refreshLives();
        clearField();
        fillField();
        target().squares.prepareShadows();
        return target().closeTask;
    }

    @Override
    public boolean task(float deltatime) {
        return true;
    }
}

/*
 * Tutorial window that shows a two-line caption above two side-by-side SquaresWithStars grids and
 * an OK button that hides it. The grids are built as field initializers and added to the overlay
 * in the constructor; pop plays the tutorial sound and starts both grids' animations after a .3
 * delay. It takes no close callback and does not touch game progress.
 */
package com.bravetor.cruscubi.components.actors.teacher;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actors.Button;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.components.actors.screens.helper.Position;
import com.bravetor.cruscubi.components.actors.store.Window;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.sound.SoundType;

public class MoreStars extends Window {

    private final TextActor moreStars;
    private final TextActor betterPrize;
    private final Button ok;

    /**
     * Field initializers run before the constructor body, so both grids exist when the constructor
     * adds them. In each Pos the first three numbers are column, row and the Square value.
     */
    private SquaresWithStars oneStar= new SquaresWithStars(new Position(0,Q.squareSize()), 0, 2,
            new SquaresWithStars.Pos(0, 2, 16, false, false, true),
            new SquaresWithStars.Pos(1, 2, 4, false, false, true),
            new SquaresWithStars.Pos(2, 2, 13, true, false, true),
            new SquaresWithStars.Pos(0, 1, 1, false, false, true),
            new SquaresWithStars.Pos(1, 0, 13, false, true, true),
            new SquaresWithStars.Pos(2, 0, 13, false, true, true)
        );
    private SquaresWithStars threeStars= new SquaresWithStars(new Position(0,Q.squareSize()), 2, 0,
            new SquaresWithStars.Pos(0, 2, 4, true, false, true),
            new SquaresWithStars.Pos(1, 2, 4, true, false, true),
            new SquaresWithStars.Pos(2, 2, 13, true, false, true),
            new SquaresWithStars.Pos(0, 0, 4, false, true, true),
            new SquaresWithStars.Pos(1, 0, 13, false, true, true),
            new SquaresWithStars.Pos(2, 0, 13, false, true, true)
        )
    ;

    public MoreStars() {
        this.clickable(true);
        this.windowHeight(1020);
        alpha(.7f, .5f);

        moreStars = Controller.textMaker.normal("More stars - ");
        this.whiteOverlay().addChild(moreStars.x(100).y(885));

        betterPrize = Controller.textMaker.normal("better prize!");
        this.whiteOverlay().addChild(betterPrize.x(250).y(785));

        ok = new Button(Regions.region("button_ok"),
                Regions.region("button_ok_pressed"), SoundType.buttonClick) {
            @Override
            public void click(float x, float y) {
                MoreStars.this.hide();
            }
        };
        // Visible from the start, unlike CollectSame, which reveals its OK button only after one
        // demo cycle.
        this.whiteOverlay().addChild(ok.centerX(Q.width() / 2).centerY(120));

        // The x offsets of 1.5 and 5.5 square sizes place the two grids 4 squares apart at the
        // same height.
        this.whiteOverlay().addChild(oneStar.x(Q.squareSize()*3/2f).y(260));
        this.whiteOverlay().addChild(threeStars.x(Q.squareSize()*11/2f).y(260));
    }

    @Override
    public Window pop() {
        super.pop();

        Controller.soundService.play(SoundType.tutorial);

        // The delay matches CollectSame's start delay; the animations start after the window's own
        // pop has begun.
        this.addAction(new Delayed(.3f) {
            @Override
            public void act() {
                threeStars.animate();
                oneStar.animate();

            }
        });

        return this;
    }



}

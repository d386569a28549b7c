/*
 * Renders one bucket as an 11 by 11 grid of squares drawn at quarter scale, each of its levels
 * filling a 4 by 4 block from that level's threeStar pattern. transformToSmall rebuilds the grid
 * with colors chosen from the player's progress, while smallOnlyGray builds the plain copy used as
 * a fade overlay. hit maps a stage point to a grid cell and, for an open bucket, remembers that
 * cell's level, which touchUp then starts.
 */
package com.bravetor.cruscubi.components.actors.screens.helper;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Gamma;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actors.square.Squares;
import com.bravetor.cruscubi.components.actors.stars.GlassStar;
import com.bravetor.cruscubi.files.Jsons;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.levels.Bucket;
import com.bravetor.cruscubi.levels.Level;

public class TreeBucket extends Squares {

    public Bucket bucket;
    /**
     * Level recorded by the last hit on an open bucket; 0 until one happens.
     */
    private int lastHit = 0;
    /**
     * Optional; when not null it runs first on every touchUp.
     */
    private final Runnable clickHandler;

    public TreeBucket(Bucket bucket, Runnable clickHandler) {
        super();
        this.bucket = bucket;
        clickable(false);

        sizeX = 11;
        sizeY = 11;
        refresh(sizeX, sizeY);
        transformToSmall(false);
        this.clickHandler = clickHandler;
    }

    public TreeBucket(Bucket bucket) {
        this(bucket,null);
    }

    @Override
    public void drawElse() {
        drawShadowForLines(true, 8);
        drawSquares(false);
        drawWhiteLines(8, 1);
    }

    public void prepareEffects() {
        prepareShadows();
        prepareLines();
        prepareSimpleEffects();
    }

    /**
     * A level is drawn white when useHiddenColor is set or the level is closed, at alpha 0.25 if
     * the whole bucket is closed and 0.5 otherwise. An open level that is not won is drawn opaque
     * in NO_COLOR. Any other level keeps its own color and gets the corruption overlay from
     * GlassStar. Pattern cells of -1 stay empty.
     */
    public TreeBucket transformToSmall(boolean useHiddenColor) {
        clickable(false);
        scale(0.25f);
        refresh(sizeX, sizeY);

        boolean hidden = !UserData.isOpen(bucket);
        for(Level level : bucket.levels) {
            int[][] zone = getDrawZone(level);
            boolean pureHidden = useHiddenColor || !UserData.isOpen(level);
            boolean grayHidden = !pureHidden && !UserData.levelStatus(level).isWin();
            float alpha = pureHidden || grayHidden ? 0 : corruptedOverlay(level);

            for(int x=0; x<4; x++) {
                for(int y=0; y<4; y++) {
                    int color = zone[x][y];
                    if(color != -1) {
                        int resX = level.fieldX + x;
                        // Flips rows so that fieldY 0 with pattern row 0 lands on grid row 10; for
                        // example fieldY 2 and y 1 give row 7.
                        int resY = 10 - level.fieldY - y ;
                        Square square = new Square(pureHidden ? Gamma.WHITE :
                                (grayHidden ? Gamma.NO_COLOR : color), Square.STATIC,
                                resX, resY, resX * Q.squareSize(), resY * Q.squareSize());
                        if(pureHidden) {
                            if(hidden) {
                                square.alpha = 0.25f;
                            }
                            else {
                                square.alpha = 0.5f;
                            }
                        }
                        else {
                            square.alpha = 1;
                        }
                        square.corruptedAlpha = alpha;
                        set(resX, resY, square);
                    }
                }
            }
        }
        // Places the bucket by its field position at quarter scale: with square size 40 and fieldX
        // 8, x is 40 + 80 = 120.
        x(Q.squareSize() + bucket.fieldX*Q.squareSize()/4);
        y(3*Q.squareSize() + bucket.fieldY*Q.squareSize()/4);
        return this;
    }

    /**
     * Builds only the open levels, each cell an opaque NO_COLOR square with no corruption overlay,
     * and places the copy exactly where transformToSmall places the bucket.
     */
    public void smallOnlyGray() {
        clickable(false);
        scale(0.25f);
        refresh(sizeX, sizeY);

        for(Level level : bucket.levels) {
            int[][] zone = getDrawZone(level);
            if(!UserData.isOpen(level)) {
                continue;
            }
            for(int x=0; x<4; x++) {
                for(int y=0; y<4; y++) {
                    int grayColor = zone[x][y];
                    if(grayColor != -1) {
                        int resX = level.fieldX + x;
                        int resY = 10 - level.fieldY - y ;
                        Square square = new Square(Gamma.NO_COLOR, Square.STATIC,
                                resX, resY, resX * Q.squareSize(), resY * Q.squareSize());
                        square.alpha = 1;
                        set(resX, resY, square);
                    }
                }
            }
        }
        x(Q.squareSize() + bucket.fieldX*Q.squareSize()/4);
        y(3*Q.squareSize() + bucket.fieldY*Q.squareSize()/4);
    }

    private float corruptedOverlay(Level level) {
        return GlassStar.corruptedOverlay(UserData.levelStatus(level));
    }

    private int[][] getDrawZone(Level level) {
        return level.threeStar;
    }

    /**
     * The game opens only if lastHit names an open level, and the switch is skipped if
     * setCurrentLevel leaves no current level.
     */
    @Override
    public void touchUp(float x, float y) {
        if (clickHandler != null) {
            clickHandler.run();
        }
        if(UserData.isOpen(Jsons.level(lastHit))) {
            Controller.setCurrentLevel(Jsons.level(lastHit));
            if (Controller.getCurrentLevel() == null) {
                return;
            }
            Controller.bucketToGame();
        }
    }

    /**
     * Local y is negated before dividing, so points below the origin map to positive rows. Cells
     * outside 0 to 10 or empty cells return false. A closed bucket still reports a hit but keeps
     * the previous lastHit.
     */
    @Override
    public boolean hit(float x, float y) {
        int iX = (int) Math.floor(stageToLocalX(x)/ Q.squareSize());
        int iY = (int) Math.floor(-stageToLocalY(y)/ Q.squareSize());

        if (iX >= 11 || iX < 0 || iY >= 11 || iY < 0) {
            return false;
        }
        Square square = safeGet(iX, iY);
        if (square == null) {
            return false;
        }

        if(UserData.isOpen(bucket)) {
            lastHit = square.level;
        }
        return true;
    }
}

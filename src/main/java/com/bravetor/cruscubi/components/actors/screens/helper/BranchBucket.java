/*
 * Draws one bucket of levels as an 8-by-11 grid of squares, placing each level's 4-by-4 threeStar
 * pattern at its field offset and turning it by the bucket's rotation. reset, showGrays and the
 * show and hide methods all go through prepareLevel, which picks color, alpha and corrupted
 * overlay from the player's saved status and writes squares through addSquare. Input takes two
 * steps: hit maps a stage point to a cell and stores that square's level ID in lastHit, then
 * touchUp acts on the stored ID, so hit must run first. heat, findPosition and normalizedOffset
 * read the same grid for color averaging and placement.
 */
package com.bravetor.cruscubi.components.actors.screens.helper;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.U;
import com.bravetor.cruscubi.components.ColorShade;
import com.bravetor.cruscubi.components.Gamma;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actors.square.Squares;
import com.bravetor.cruscubi.components.actors.stars.GlassStar;
import com.bravetor.cruscubi.files.Jsons;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.levels.Bucket;
import com.bravetor.cruscubi.levels.Level;

public class BranchBucket extends Squares {

    public Bucket bucket;
    private final Runnable clickHandler;

    /**
     * Level ID stored by the last hit() that succeeded; touchUp reads it, and it stays 0 until a
     * hit succeeds.
     */
    private int lastHit = 0;

    public BranchBucket(Runnable clickHandler) {
        clickable(true);
        this.clickHandler = clickHandler;
        // The grid is 8 columns by 11 rows, and the rotation point at 4 and 5.5 squares is the
        // middle of that grid.
        sizeX = 8;
        sizeY = 11;
        refresh(sizeX, sizeY);
        rotationX(Q.squareSize() * 4);
        rotationY(Q.squareSize() * 5.5f);
    }

    public void drawElse() {
        // Shadows and white lines share one weight that U derives from where scaleX sits between
        // 0.25 and 1, with 8 and 4 as the end values.
        float sizeProgressWeightTo4 = U.intervalWeight(8, 4, U.intervalPosition(0.25f, 1, scaleX()));
        drawShadowForLines(false, sizeProgressWeightTo4);
        drawSquares(false);
        drawWhiteLines(sizeProgressWeightTo4, U.intervalPosition(0.25f, 1, scaleX()));
    }

    public void prepareEffects() {
        prepareShadows();
        prepareLines();
        prepareSimpleEffects();
    }

    public void reset(Bucket bucket) {
        reset(bucket, null);
    }

    public void reset(Bucket bucket, Integer levelID) {
        scale(1.0f);
        this.bucket = bucket;
        refresh(sizeX, sizeY);
        for (Level level : bucket.levels) {
            // With no levelID every level shows its own status; with one, that level and every
            // unwon level are drawn hidden, so only the other won levels keep their colors.
            prepareLevel(level, levelID != null && (levelID == level.ID || !UserData.levelStatus(level).isWin()));
        }
    }

    public void showLevel(Level level) {
        prepareLevel(level, false);
    }

    public void hideLevel(Level level) {
        prepareLevel(level, true);
    }

    public void showGrays() {
        for (Level level : bucket.levels) {
            if (UserData.isOpen(level) && !UserData.levelStatus(level).isWin()) {
                prepareLevel(level, false);
            }
        }
    }

    public void resetToGraysOnly() {
        scale(1.0f);
        refresh(sizeX, sizeY);
        showGrays();
    }

    private void prepareLevel(Level level, boolean isInvisible) {
        int[][] drawZone = getDrawZone(level);
        // Closed levels are always drawn hidden, whatever isInvisible says; only a visible won
        // level gets its pattern colors and a nonzero corrupted overlay.
        boolean invisible = isInvisible || !UserData.isOpen(level);
        boolean win = !invisible && UserData.levelStatus(level).isWin();
        float corruptedAlpha = invisible || !win ? 0 : corruptedOverlay(level);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                // Cells holding -1 are outside the level's shape and get no square.
                if (drawZone[x][y] != -1) {
                    // Hidden or closed levels are dimmed, open levels not yet won are gray
                    float alpha = invisible ? 0.5f : 1;
                    int type = invisible ? Gamma.WHITE : (win ? drawZone[x][y] : Gamma.NO_COLOR);
                    addSquare(level.fieldX + x, level.fieldY + y, type, level.ID,
                            alpha, corruptedAlpha);
                }
            }
        }
    }

    private void addSquare(int x, int y, int type, int levelID, float alpha,
                           float corruptedAlpha) {
        Pos pos = translatePosition(x, y);
        Square existent = get(pos.x, pos.y);
        // Removing the old square first lets a level be redrawn in place each time it is shown or
        // hidden.
        if (existent != null) {
            remove(existent, true);
        }

        Square square = new Square(type, Square.STATIC, pos.x, pos.y, pos.x * Q.squareSize(), pos.y * Q.squareSize());
        square.alpha = alpha;
        square.level = levelID;
        square.corruptedAlpha = corruptedAlpha;
        square.x = Q.squareSize() * pos.x;
        square.y = Q.squareSize() * pos.y;
        set(pos.x, pos.y, square);
    }

    private Pos translatePosition(int x, int y) {
        // Maps field coordinates into the 8-by-11 grid; for example field cell (2, 3) becomes (2,
        // 7) for VERTICAL, (4, 8) for HORIZONTAL, (3, 2) for REVERSE and (5, 3) for any other
        // rotation.
        switch (bucket.rotation) {
            case VERTICAL: {
                return new Pos(x, 10 - y);
            }
            case HORIZONTAL: {
                return new Pos(7 - y, 10 - x);
            }
            case REVERSE: {
                return new Pos(y, x);
            }
        }
        return new Pos(7 - x, y);
    }

    private static class Pos {
        final int x;
        final int y;

        private Pos(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    private int[][] getDrawZone(Level level) {
        return level.threeStar;
    }

    public void touchUp(float x, float y) {
        // An open level becomes current; then either the buy-hearts window opens when hearts are
        // on and no lives remain, or the level is hidden in the grid and the bucket-to-game
        // animation starts.
        Level level = Jsons.level(lastHit);
        if (UserData.isOpen(level)) {
            Controller.setCurrentLevel(Jsons.level(lastHit));

            if (Controller.getCurrentLevel() != null) {
                if (Progress.progress().heartsEnabled() && !UserData.hasLives()) {
                    Controller.showBuyHeartsWindow();
                } else  {
                    if (clickHandler != null) clickHandler.run();
                    hideLevel(level);
                    Controller.showBucketToGameAnimation(level);
                }
            }
        } else {
            Controller.soundService.play(SoundType.closedClick);
        }
    }

    public boolean hit(float x, float y) {
        int normalizedX = (int) Math.floor(stageToLocalX(x) / Q.squareSize());
        // Local y is negated before dividing, so a local point at (2.5, -3.2) squares selects
        // column 2, row 3.
        int normalizedY = (int) Math.floor(-stageToLocalY(y) / Q.squareSize());

        if (normalizedX < 11 && normalizedX >= 0 && normalizedY < 11 && normalizedY >= 0) {
            Square square = safeGet(normalizedX, normalizedY);
            if (square != null) {
                // Only an open bucket accepts hits; otherwise lastHit keeps its old value.
                if (UserData.isOpen(bucket)) {
                    lastHit = square.level;
                    return true;
                }
            }
        }
        return false;
    }

    public float heat() {
        // Averages ColorShade.heat over every non -1 cell of every level's pattern; with no such
        // cells the float division is 0/0 and the result is NaN.
        float heat = 0;
        int count = 0;
        for (Level level : bucket.levels) {
            for (int x = 0; x < 4; x++) {
                for (int y = 0; y < 4; y++) {
                    if (level.threeStar[x][y] != -1) {
                        count++;
                        heat += ColorShade.heat(level.threeStar[x][y]);
                    }
                }
            }
        }

        return heat / count;
    }

    public Position findPosition(int level) {
        // Screen width and height are the starting values for the minimum search; if no square
        // belongs to the level they pass through unchanged.
        float x = Q.width();
        float y = Q.height();

        for (Square s : squaresIterable()) {
            if (s.level == level) {
                if (s.x < x) x = s.x;
                if (s.y < y) y = s.y;
            }
        }

        // The smallest y is subtracted from the actor's y, the same sign flip hit() applies to
        // local y.
        return new Position(x + x(), - y + y());
    }

    public Position normalizedOffset() {
        int maxX = 0, minX = 11, minY = 11, maxY = 0;
        for (Square square : squaresIterable()) {
            if (square.posX < minX) minX = square.posX;
            if (square.posY < minY) minY = square.posY;

            if (square.posX > maxX) maxX = square.posX;
            if (square.posY > maxY) maxY = square.posY;
        }
        // right is the left margin minus the right margin, bottom the margin below minY minus the
        // margin above maxY; odd values are decremented to even and halved into a shift in
        // squares. For example minX 1 and maxX 4 give 1 - 3 = -2, a shift of +1 square; minY 2 and
        // maxY 7 give -1, made -2, a shift of -1 square.
        int right = minX - (7 - maxX);
        if (right % 2 != 0) right--;
        int bottom = minY - (10 - maxY);
        if (bottom % 2 != 0) bottom--;

            return new Position(-right / 2f * Q.squareSize(), - Q.squareOffsetY() + bottom / 2f * Q.squareSize());
    }

    private float corruptedOverlay(Level level) {
        // Overlay strength for a won level comes from GlassStar and the saved level status.
        return GlassStar.corruptedOverlay(UserData.levelStatus(level));
    }
}

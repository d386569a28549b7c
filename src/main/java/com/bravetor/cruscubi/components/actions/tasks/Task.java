/*
 * Base for the game's step tasks, with shared field logic for a GameActor target: building a
 * level's grid, sliding static squares toward the zone, animating their pixel positions and
 * refreshing shadows. Subclasses implement resetTask, which prepares state and returns the task to
 * run next, possibly another one, and task, which act calls each frame while the target exists and
 * is not paused. prepareMovingList plans slides by setting each square's posX and posY at once;
 * the per-frame move overload then eases square.x and square.y toward those cells.
 */
package com.bravetor.cruscubi.components.actions.tasks;

import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actors.screens.GameActor;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.levels.Prise;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class Task {

    public static final float GRAVITY_SPEED = 1080;

    /**
     * Shared random source; RemoveRandomTask draws from it.
     */
    final Random random = new Random();
    /**
     * Squares whose grid cell changed in the last prepareMovingList call.
     */
    final ArrayList<Square> moving = new ArrayList<Square>();
    private final GameActor target;

    Task(GameActor target) {
        this.target = target;
    }

    public final Task reset() {
        return resetTask();
    }

    public abstract Task resetTask();

    public void act(float delta) {
        if (target() != null && !target().paused) {
            task(delta);
        }
    }

    public abstract boolean task(float delta);

    void prepareMovingList() {
        moving.clear();
        for (Square square : target().squares.squaresIterable()) {
            if (square.status == Square.STATIC) {
                checkSquare(square);
            }
        }
        // Old cells come from the pixel coordinates, which still match the previous cell because
        // the slide only changed posX and posY. All old cells are cleared before any new one is
        // set, so a square landing where another left is not wiped out.
        for (Square square : moving) {
            target().squares.set((int) (square.x / Q.squareSize()), (int) (square.y / Q.squareSize()), null);
        }
        for (Square square : moving) {
            target().squares.set(square.posX, square.posY, square);
            // wasMoved lets RemoveTask start its group search from this square.
            square.wasMoved = true;
        }

        target().squares.prepareShadows();
    }

    /**
     * Squares outside the zone circle it clockwise: above it go right, right of it go down, below
     * it go left, left of it go up. Inside, a square heads along its nearest edge in the same
     * turn. With dx1=3, dx2=7, dy1=4, dy2=8, the square at (5,5) has top 1, down 3, left 2, right
     * 2, so it moves right; one at (2,3) fails the first three tests and moves up.
     */
    public void checkSquare(Square square) {
        int y = square.posY;
        int x = square.posX;
        if (y < target().dy1 && x >= target().dx1) {
            moveRight(square);
        } else
        if (y >= target().dy1 && x > target().dx2) {
            moveDown(square);
        } else
        if (y > target().dy2 && x <= target().dx2) {
            moveLeft(square);
        } else
        if (y <= target().dy2 && x < target().dx1) {
            moveUp(square);
        } else {
            int topRange = y - target().dy1;
            int downRange = target().dy2 - y;
            int leftRange = x - target().dx1;
            int rightRange = target().dx2 - x;

            // The mix of strict and non-strict comparisons breaks ties between equal ranges; the
            // final else also covers leftRange being smallest.
            if (topRange <= downRange
                    && topRange <= rightRange
                    && topRange < leftRange) {
                moveRight(square);

            } else
            if (rightRange <= leftRange
                    && rightRange <= downRange
                    && rightRange < topRange) {
                moveDown(square);

            } else
            if (downRange <= topRange
                    && downRange < rightRange
                    && downRange <= leftRange) {
                moveLeft(square);

            } else {
                moveUp(square);
            }
        }

    }

    void moveUp(Square square) {
        move(square, 0, -1);
    }

    void moveLeft(Square square) {
        move(square, -1, 0);
    }

    void moveDown(Square square) {
        move(square, 0, 1);
    }

    void moveRight(Square square) {
        move(square, 1, 0);
    }

    /**
     * Counts the empty cells between the square and the grid edge or the first BLACK square in the
     * direction; other squares are passed over uncounted, so squares pile up behind each other.
     * Moving right from x=2 with x=3 empty, x=4 static, x=5 empty and x=6 BLACK gives s=2 and posX
     * 4, while the square at 4 moves to 5.
     */
    private void move(Square square, int dx, int dy) {
        square.soundPower = 0;
        int resultX = square.posX + dx;
        int resultY = square.posY;
        int s = 0;

        while (true) {
            // resultX was offset before the loop and advances at its end, so each axis steps once
            // per cell, starting at the neighbour.
            resultY += dy;
            if (resultX >= Q.sizeX()
                    || resultX < 0
                    || resultY >= Q.sizeY()
                    || resultY < 0) {
                break;
            }
            if (target().squares.get(resultX, resultY) == null) {
                s++;
                square.soundPower++;
            } else
            if (target().squares.get(resultX, resultY).status == Square.BLACK) {
                break;
            }
            resultX += dx;
        }
        if (dx !=0) {
            square.posX += dx > 0 ? s : -s;
        }
        if (dy != 0) {
            square.posY += dy > 0 ? s : -s;
        }
        // The step count also becomes soundPower; squares that cannot move are not listed.
        if (s != 0) {
            moving.add(square);
        }
    }

    /**
     * Moves the pixel position at most gravityStep per axis toward its cell and snaps once within
     * one step. With cell size 60 and posY 5 the target is 300: y at 250 with step 18 becomes 268
     * and keeps moving; y at 290 snaps to 300. stoppedSoundPower carries soundPower only on the
     * call where an axis snapped, so each landing is reported once.
     */
    MoveResult move(Square square, float gravityStep) {
        float py = square.posY * Q.squareSize() - square.y;
        boolean motionY;
        boolean stopY = false;
        if (py > 0) {
            if (py > gravityStep) {
                motionY = true;
                square.y += gravityStep;
            } else {
                motionY = false;
                stopY = true;
                square.y = square.posY * Q.squareSize();
            }
        } else
        if (py < 0) {
            if (-py > gravityStep) {
                motionY = true;
                square.y -= gravityStep;
            } else {
                motionY = false;
                stopY = true;
                square.y = square.posY * Q.squareSize();
            }
        } else {
            motionY = false;
        }

        boolean motionX;
        boolean stopX = false;
        float px = square.posX * Q.squareSize() - square.x;
        if (px > 0) {
            if (px > gravityStep) {
                motionX = true;
                square.x += gravityStep;
            } else {
                motionX = false;
                stopX = true;
                square.x = square.posX * Q.squareSize();
            }
        } else
        if (px < 0) {
            if (-px > gravityStep) {
                motionX = true;
                square.x -= gravityStep;
            } else {
                motionX = false;
                stopX = true;
                square.x = square.posX * Q.squareSize();
            }
        } else {
            motionX = false;
        }

        return new MoveResult(motionY || motionX, stopY || stopX ? square.soundPower : 0);
    }

    void fillField() {
        // Zone bounds start inverted so the min and max tests in updateZone build the bounding box
        // of the level cells with value 1.
        target().dx1 = Q.sizeX(); target().dx2 = 0;
        target().dy1 = Q.sizeY(); target().dy2 = 0;

        target().resetScore();
        target().ptime = 0;
        target().steps = 0;
        target().changes = 0;
        target().wasGravity = false;

        // The level ID picks the first colour; Java's remainder keeps the sign, so a negative ID
        // falls back to colour 0.
        int cstart = target().level.ID % target().colors;
        cstart = cstart < 0 ? 0 : cstart;

        cstart = fillTop(cstart);

        fillField(cstart);

        target().squares.prepareShadows();
    }

    /**
     * Fills rows 0 and 1 with BLACK squares; colours cycle along a row and each row starts one
     * colour later. With 4 colours and cstart 1, row 0 reads 1,2,3,0 and row 1 reads 2,3,0,1.
     * Returns the start colour for the next row.
     */
    private int fillTop(int cstart) {
        int c;
        for (int y = 0; y < 2; y++) {
            c = cstart;
            for (int x = 0; x < Q.sizeX(); x++) {
                target().squares.set(x, y, new Square(target().level.COLORS[c], Square.BLACK, x, y, x * Q.squareSize(), y * Q.squareSize()));
                target().squares.get(x, y).alpha = 1;
                c++;
                c %= target().colors;
            }
            cstart++;
            cstart %= target().colors;
        }
        return cstart;
    }

    private void fillField(int cstart) {
        int c;

        for (int y = 2; y < Q.sizeY(); y++) {
            c = cstart;
            for (int x = 0; x < Q.sizeX(); x++) {

                // Grid row y maps to level index y - 1 - offsetY; rows outside the level data
                // become BLACK squares, and FREE cells inside it stay empty.
                final int ysquares = y - 1 - Q.offsetY();
                if (ysquares < target().level.SQUARES[x].length && ysquares >= 0 && target().level.SQUARES[x][ysquares] != Square.FREE) {
                    target().squares.set(x, y, new Square(target().level.COLORS[c], target().level.SQUARES[x][ysquares], x, y, x * Q.squareSize(), y * Q.squareSize()));
                    target().squares.get(x, y).alpha = 1;
                    if (target().level.SQUARES[x][ysquares] == 1) {
                        updateZone(x, y);
                    }
                } else
                if (ysquares >= 0 && ysquares < target().level.SQUARES[x].length) {
                    //it is start nothing
                } else {
                    target().squares.set(x, y, new Square(target().level.COLORS[c], Square.BLACK, x, y, x * Q.squareSize(), y * Q.squareSize()));
                    target().squares.get(x, y).alpha = 1;
                }
                c++;
                c %= target().colors;
            }
            cstart++;
            cstart %= target().colors;
        }

        if (Progress.progress().starsEnabled()) {
            List<Square> starsList = new ArrayList<Square>();
            for (Prise p : target().level.prises) {
                // Prize rows use the inverse mapping p.y + 1 + offsetY.
                Square square = target().squares.get(p.x, p.y + 1 + Q.offsetY());
                square.prise = p.type;
                starsList.add(square);
            }
            target().stars.reset(starsList);
        } else {
            target().stars.reset();
        }
    }

    void clearField() {
        target().squares.refresh(Q.sizeX(), Q.sizeY());
    }

    private void updateZone(int x, int y) {
        if (y > target().dy2) {
            target().dy2 = y;
        }
        if (y < target().dy1) {
            target().dy1 = y;
        }

        if (x > target().dx2) {
            target().dx2 = x;
        }
        if (x < target().dx1) {
            target().dx1 = x;
        }
    }

    /**
     * Recomputes shadows for the 3x3 block of cells centred on the square; RemoveTask calls it for
     * each removed square.
     */
    void splashCheck(Square square) {
        if (square != null) {
            splashCheck(square.posX, square.posY);
        }
    }

    private void splashCheck(int x, int y) {
        target().squares.prepareShadows(target().squares.safeGet(x - 1, y - 1));
        target().squares.prepareShadows(target().squares.safeGet(x - 1, y));
        target().squares.prepareShadows(target().squares.safeGet(x - 1, y + 1));

        target().squares.prepareShadows(target().squares.safeGet(x, y - 1));
        target().squares.prepareShadows(target().squares.safeGet(x, y));
        target().squares.prepareShadows(target().squares.safeGet(x, y + 1));

        target().squares.prepareShadows(target().squares.safeGet(x + 1, y - 1));
        target().squares.prepareShadows(target().squares.safeGet(x + 1, y));
        target().squares.prepareShadows(target().squares.safeGet(x + 1, y + 1));
    }

    public GameActor target() {
        return target;
    }

    /**
     * Result of one animation step: whether the square is still travelling, and the sound power of
     * a landing on this step, or 0.
     */
    public static class MoveResult {
        public final boolean moved;
        public final int stoppedSoundPower;

        public MoveResult(boolean moved, int stoppedSoundPower) {
            this.moved = moved;
            this.stoppedSoundPower = stoppedSoundPower;
        }
    }
}

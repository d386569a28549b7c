/*
 * Keeps a grid of Square objects, indexed [x][y] in field and mirrored in the list
 * squaresCollection, and draws each square with its edge effects, shine and outline lines. The
 * prepare methods must run before drawing. They rebuild each square's shadows bitmask by asking a
 * Checker about its eight neighbours, and prepareLines rebuilds the white outline segments
 * wherever the level changes between neighbouring cells. The draw methods read those bits and
 * place one effect piece per set direction, all turning about the pivot set through rotationX and
 * rotationY. refresh must be called first, since field and the list start as null.
 */
package com.bravetor.cruscubi.components.actors.square;

import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.Gamma;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.levels.Bucket;
import com.bravetor.cruscubi.levels.Level;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

public class Squares extends Actor {

    /**
     * BLACK_ALPHA is also the shadow_alpha at which the outer effect in drawOuters fades out
     * completely.
     */
    private final static float BLACK_ALPHA = 0.6f;
    private final static float OUTER_ALPHA = 0.7f;

    private final static TextureRegion BLACK = Regions.region("black_square");
    private final static TextureRegion WHITE = Regions.region("white_square");
    private final static TextureRegion CORRUPTED = Regions.region("corrupted");
    private final static TextureRegion SHINE = Regions.region("shine");

    /**
     * effect.provide(direction) gives the region for one side or corner piece of each effect.
     */
    private final static OuterEffect innerShadow = new OuterEffect("inner_shadow");
    private final static OuterEffect outerShadow = new OuterEffect("outer_shadow");
    private final static OuterEffect whiteGlowing = new OuterEffect("outer_white");

    private Square[][] field;
    private ArrayList<Square> squaresCollection;

    /**
     * Each checker holds this grid and decides, for a square and a neighbour position, whether
     * that side gets an effect bit. prepareShadows picks a checker by the square's status.
     */
    private final Checker STATIC_CHECKER = new InnerChecker(this);
    private final Checker OUTER_CHECKER = new OuterChecker(this);
    private final Checker DYNAMIC_CHECKER = new DynamicChecker(this);
    private final Checker ADDED_CHECKER = new AddedChecker(this);
    private final Checker SIMPLE_CHECKER = new SimpleChecker(this);

    /**
     * Maps a square's color value to the region drawn for it.
     */
    private Gamma gamma = Regions.gamma(0);

    /**
     * These start from Q's sizes, and refresh replaces them.
     */
    public int sizeY = Q.sizeY();
    public int sizeX = Q.sizeX();

    /**
     * whiteLines is filled by prepareLines and drawn by drawWhiteLines.
     */
    private final List<LineHolder> whiteLines = new ArrayList<LineHolder>();
    private final List<LineHolder> innerLines = new ArrayList<LineHolder>();
    private final List<LineHolder> outerLines = new ArrayList<LineHolder>();
    private final List<LineHolder> shadowLines = new ArrayList<LineHolder>();

    boolean isChanging = false;

    /**
     * rotationX and rotationY form the rotation pivot, in local units, for every draw call, so the
     * whole grid turns as one piece.
     */
    private float whiteAlpha = 1f;
    private float rotationX = 0;
    private float rotationY = 0;

    /**
     * The width comes from Q.width() until refresh sets it to sizeX squares.
     */
    public Squares() {
        height(Q.sizeY() * Q.squareSize());
        width(Q.width());
    }

    @Override
    public void drawElse() {
        // The inner shadow goes under the squares and the outer effect on top, so this order
        // matters.
        drawInner();
        drawSquares(true);
        drawOuters();
    }

    private void drawInner() {
        for (Square square : squaresCollection) {
            // The shadow uses three times the effect's thickness. Delta 0.33 draws the up and left
            // pieces at a third of that thickness and alpha, and dx 0.5 shifts the down and right
            // pieces inward.
            drawSquareEffect(square.x, square.y, 3*innerShadow.defaultSize(), 0, square.alpha * 0.75f, .33f, square.shadows >> Offset.FIRST.startFrom(), innerShadow, 0.5f);
        }
    }

    private void drawOuters() {
        for (Square square : squaresCollection) {
            // Only STATIC squares get the outer effect, read from their Offset.SECOND bits. Its
            // alpha falls as shadow_alpha rises: shadow_alpha 0 gives 0.7, 0.3 gives 0.7*0.3/0.6 =
            // 0.35, and 0.6 gives 0.
            if (square.status == Square.STATIC)
                drawSquareEffect(square, Offset.SECOND, OUTER_ALPHA * (BLACK_ALPHA - square.shadow_alpha) / BLACK_ALPHA, outerShadow);
        }
    }

    /**
     * The glow uses the Offset.FIRST bits and the alpha set through whiteAlpha.
     */
    protected void drawWhite() {
        for (Square square : squaresCollection) {
            drawSquareEffect(square, Offset.FIRST, whiteAlpha, whiteGlowing);
        }
    }

    protected void drawShines() {
        for (Square square : squaresCollection) {
            drawShine(square);
        }
    }

    /**
     * thickness is half the drawn width of each line; see drawLines.
     */
    protected void drawWhiteLines(float thickness, float alpha) {
        drawLines(whiteLines, WHITE, thickness, alpha);
    }

    /**
     * thickness becomes the offset z that pushes each piece out past the square's edges. With
     * inner set, the outer-shadow region is drawn at BLACK_ALPHA times the square's alpha, with
     * half-thickness up and left pieces. Otherwise the triple-size inner shadow is drawn at alpha
     * 1 with the drawInner proportions.
     */
    protected void drawShadowForLines(boolean inner, float thickness) {
        for (Square square : squaresCollection) {
            if (inner)
                drawSquareEffect(square.x, square.y, outerShadow.defaultSize(), thickness, (BLACK_ALPHA) * square.alpha, 0.5f, square.shadows >> Offset.FIRST.startFrom(), outerShadow, 0);
            else
                drawSquareEffect(square.x, square.y, 3* innerShadow.defaultSize(), thickness, 1f, .33f, square.shadows >> Offset.FIRST.startFrom(), innerShadow, 0.5f);
        }
    }

    /**
     * Grid y grows downward while stage y grows upward, so the bottom-left corner sits at stageY -
     * (y + squareSize). Each origin is the pivot minus that corner, which makes every square
     * rotate about the same point.
     */
    private void drawSquare(Square square, boolean shine) {
        if (draw(gamma.getRegion(square.color), getStageX() + square.x * getStageScaleX(), getStageY() - (square.y + Q.squareSize()) * getStageScaleY(),
                Q.squareSize() * getStageScaleX(), Q.squareSize() * getStageScaleY(), rotation(),
                (rotationX-square.x) * getStageScaleX(), (-rotationY+square.y + Q.squareSize()) * getStageScaleY(),
                square.alpha * getStageAlpha())) {
            // The black and corrupted overlays are drawn only when the base draw returns true, and
            // the black one only when shine is set. Both are multiplied by the square's alpha.
            if (square.shadow_alpha > 0 && shine)
                draw(BLACK, getStageX() + square.x * getStageScaleX(), getStageY() - (square.y + Q.squareSize()) * getStageScaleY(),
                        Q.squareSize() * getStageScaleX(), Q.squareSize() * getStageScaleY(), rotation(),
                        (rotationX-square.x) * getStageScaleX(), (-rotationY+square.y + Q.squareSize()) * getStageScaleY(),
                        square.shadow_alpha * square.alpha * getStageAlpha());
            if (square.corruptedAlpha > 0)
                draw(CORRUPTED, getStageX() + square.x * getStageScaleX(), getStageY() - (square.y + Q.squareSize()) * getStageScaleY(),
                        Q.squareSize() * getStageScaleX(), Q.squareSize() * getStageScaleY(), rotation(),
                        (rotationX-square.x) * getStageScaleX(), (-rotationY+square.y + Q.squareSize()) * getStageScaleY(),
                        square.corruptedAlpha * square.alpha * getStageAlpha());
        }
    }

    /**
     * The shine is centred 0.8 of a square from the left and 0.2 from the top. For example,
     * squareSize 100 and a 40x40 region at scale 1 give x = square.x + 60 and a box spanning
     * square.y to square.y + 40.
     */
    private void drawShine(Square square) {
        ShineData sd = square.shineData;
        // Shines at alpha 0.01 or below are skipped.
        if (sd != null && !(sd.alpha <= 0.01f)) {
            float sx = SHINE.getRegionWidth()*sd.scale;
            float sy = SHINE.getRegionHeight()*sd.scale;
            float x = square.x + Q.squareSize()*0.8f - sx/2;
            float y = square.y + Q.squareSize() - Q.squareSize()*0.8f + sy/2;
            draw(SHINE, getStageX() + x*getStageScaleX(), getStageY() - y * getStageScaleY(), sx * getStageScaleX(), sy * getStageScaleY(), rotation(),
                    (rotationX - x)*getStageScaleX(), (-rotationY + y) * getStageScaleY(), sd.alpha * square.alpha * getStageAlpha());
        }
    }

    /**
     * The flag is passed to drawSquare as its shine argument and only gates the black overlay.
     */
    protected final void drawSquares(boolean shadows) {
        for (Square square : squaresCollection)
            drawSquare(square, shadows);
    }

    private void drawSquareEffect(Square square, Offset offset, float crashAlpha, OuterEffect effect) {
        drawSquareEffect(square, offset, crashAlpha, effect, 0, 1f);
    }

    private void drawSquareEffect(Square s, Offset offset, float crashAlpha, OuterEffect effect, float size, float delta) {
        // Passes the mask shifted right by offset.startFrom(), which the general overload then
        // tests with Offset.FIRST. A delta of 1 draws every piece at full thickness.
        drawSquareEffect(s.x, s.y, effect.defaultSize(), size, s.alpha * crashAlpha, delta, s.shadows >> offset.startFrom(), effect, 0);
    }

    /**
     * Draws one piece per set direction bit: strips of length squareSize along the four sides, and
     * d-by-d corners, where d is the effect thickness and z pushes all pieces away from the
     * square. A side strip grows by z at any end whose corner bit is set, so it meets the corner.
     * A delta below 1 thins the UP, LEFT and UP_LEFT pieces and their alpha, and a delta of 0
     * skips them. Vertical positions use the x scale too.
     */
    private void drawSquareEffect(float x, float y, float defaultSize, float size, float crashAlpha, float delta, int shadows, OuterEffect effect, float dx) {
        final float d = defaultSize*getStageScaleX();
        final float sq = Q.squareSize()*getStageScaleX();
        final float alpha = crashAlpha*getStageAlpha();
        final float z = size*getStageScaleX();
        final float x2 = x*getStageScaleX(), y2 = -y*getStageScaleX();
        // dx moves the DOWN and RIGHT pieces and the lower and right corners toward the square by
        // dx times Q.ratio().
        dx *= Q.ratio();
        if (delta > 0 && exist(shadows, Direction.UP)) {
            draw(effect.provide(Direction.UP), getStageX()+x2-(exist(shadows, Direction.UP_LEFT) ? z : 0), getStageY()+y2+z, sq+(exist(shadows, Direction.UP_LEFT) ? z : 0)+(exist(shadows, Direction.UP_RIGHT) ? z : 0), d*delta,
                    rotation(), rotationX* getStageScaleX()-x2+(exist(shadows, Direction.UP_LEFT) ? z : 0), -rotationY*getStageScaleY()-(y2+z), alpha * delta);
        }
        if (exist(shadows, Direction.DOWN)) {
            draw(effect.provide(Direction.DOWN), getStageX()+x2-(exist(shadows, Direction.DOWN_LEFT) ? z-(1-delta)*d : 0), getStageY()+y2-sq-z-d+dx, sq+(exist(shadows, Direction.DOWN_LEFT) ? z-(1-delta)*d : 0)+(exist(shadows, Direction.DOWN_RIGHT) ? z : 0), d,
                    rotation(), rotationX* getStageScaleX()-x2+(exist(shadows, Direction.DOWN_LEFT) ? z-(1-delta)*d : 0), -rotationY*getStageScaleY()-(y2-sq-z-d+dx), alpha);
        }
        if (delta > 0 && exist(shadows, Direction.LEFT)) {
            draw(effect.provide(Direction.LEFT), getStageX()+x2-(d*delta)-z, getStageY()+y2-sq-(exist(shadows, Direction.DOWN_LEFT) ? z : 0), d*delta, sq+(exist(shadows, Direction.DOWN_LEFT) ? z : 0)+(exist(shadows, Direction.UP_LEFT) ? z : 0),
                    rotation(), rotationX* getStageScaleX()-x2+d*delta+z, -rotationY*getStageScaleY()-(y2-sq)+(exist(shadows, Direction.DOWN_LEFT) ? z : 0), alpha * delta);
        }
        if (exist(shadows, Direction.RIGHT)) {
            draw(effect.provide(Direction.RIGHT), getStageX()+x2+sq+z-dx, getStageY()+y2-sq-(exist(shadows, Direction.DOWN_RIGHT) ? z : 0), d, sq+(exist(shadows, Direction.DOWN_RIGHT) ? z : 0)+(exist(shadows, Direction.UP_RIGHT) ? z-(1-delta)*d : 0),
                    rotation(), rotationX* getStageScaleX()-x2-(sq+z)+dx, -rotationY*getStageScaleY()-(y2-sq)+(exist(shadows, Direction.DOWN_RIGHT) ? z : 0), alpha);
        }
        // UP_RIGHT is lowered by (1-delta)*d and lengthened by dx, so its top edge meets the top
        // of the thinned UP strip. For example, delta 0.33 lowers it by 0.67d.
        if (exist(shadows, Direction.UP_RIGHT)) {
            draw(effect.provide(Direction.UP_RIGHT), getStageX()+x2+sq+z-dx, getStageY()+y2+z-(1-delta)*d-dx, d, d+dx,
                    rotation(), rotationX* getStageScaleX()-x2-(sq+z)+dx, -rotationY*getStageScaleY()-(y2+z)+(1-delta)*d+dx, alpha);
        }
        if (delta > 0 && exist(shadows, Direction.UP_LEFT)) {
            draw(effect.provide(Direction.UP_LEFT), getStageX()+x2-z-d*delta, getStageY()+y2+z, d*delta, d*delta,
                    rotation(), rotationX* getStageScaleX()-x2-(-z-d*delta), -rotationY*getStageScaleY()-(y2+z), alpha * delta);
        }
        if (exist(shadows, Direction.DOWN_RIGHT)) {
            draw(effect.provide(Direction.DOWN_RIGHT), getStageX()+x2+sq+z-dx, getStageY()+y2-sq-d-z+dx, d, d,
                    rotation(), rotationX* getStageScaleX()-x2-(sq+z)+dx, -rotationY*getStageScaleY()-(y2-sq-d-z)-dx, alpha);
        }
        if (exist(shadows, Direction.DOWN_LEFT)) {
            draw(effect.provide(Direction.DOWN_LEFT), getStageX()+x2-z-d*delta, getStageY()+y2-sq-z-d+dx, d+dx, d,
                    rotation(), rotationX* getStageScaleX()-x2+z+d*delta, -rotationY*getStageScaleY()-(y2-sq-z-d)-dx, alpha);
        }
    }

    /**
     * Each segment is widened by size on every side. For example, with squareSize 10 and size 2, a
     * horizontal line at (1,2) of length 3 spans local x 8 to 42 and y 18 to 22. Vertical lines
     * are placed from their lower end, y + length. Alpha uses alpha() rather than getStageAlpha().
     */
    private void drawLines(List<LineHolder> lines, TextureRegion line, float size, float alpha) {
        for (LineHolder line1 : lines) {
            draw(line, getStageX() + (line1.x * Q.squareSize()-size) * getStageScaleX(), getStageY() - ((line1.y + (line1.horizontal ? 0 : line1.length))*Q.squareSize()+size) * getStageScaleY(),
                    (line1.horizontal ? line1.length * Q.squareSize()+size*2 : size*2) * getStageScaleX(), (line1.horizontal ? size*2 : line1.length * Q.squareSize()+2*size) * getStageScaleY(),
                    rotation(), rotationX*getStageScaleX() - (line1.x * Q.squareSize()-size) * getStageScaleX(), -rotationY*getStageScaleY()+((line1.y + (line1.horizontal ? 0 : line1.length))*Q.squareSize()+size)*getStageScaleY(),
                    alpha() * alpha);
        }
    }

    //----------------------------------------------------------
    //----------------- Game logic methods ---------------------
    //----------------------------------------------------------

    public void prepareShadows() {
        for (Square square : squaresCollection)
            prepareShadows(square);
    }

    /**
     * Clears the mask and rebuilds it from the status. A null square is ignored, and squares with
     * any other status keep an empty mask.
     */
    public void prepareShadows(final Square square) {
        if (square == null) return;
        square.shadows = 0;
        if (square.status == Square.STATIC) {
            if (inPosition(square)) {
                checkSquare(square, STATIC_CHECKER, Offset.FIRST);
                checkSquare(square, OUTER_CHECKER, Offset.SECOND);
            } else {
                // A static square away from its grid cell skips the neighbour test and gets 255,
                // the lowest eight bits set.
                square.shadows = 2 * 2 * 2 * 2 * 2 * 2 * 2 * 2 - 1;
            }
        } else if (square.status == Square.BLACK) {
            checkSquare(square, STATIC_CHECKER, Offset.FIRST);
        } else if (square.status == Square.DYNAMIC) {
            checkSquare(square, DYNAMIC_CHECKER, Offset.FIRST);
        } else if (square.status == Square.ADDED) {
            checkSquare(square, ADDED_CHECKER, Offset.FIRST);
        }
    }

    /**
     * Both simple variants reset the mask and test with SIMPLE_CHECKER. This one writes at
     * Offset.FIRST and prepareSimpleEffects2 writes at Offset.SECOND.
     */
    public void prepareSimpleEffects() {
        for (Square square : squaresCollection) {
            square.shadows = 0;
            checkSquare(square, SIMPLE_CHECKER, Offset.FIRST);
        }
    }

    public void prepareSimpleEffects2() {
        for (Square square : squaresCollection) {
            square.shadows = 0;
            checkSquare(square, SIMPLE_CHECKER, Offset.SECOND);
        }
    }

    /**
     * The scan runs one cell past the grid, so the outer border also yields segments. Out-of-range
     * cells count as empty, so a run still open at the last column closes there, and row y = sizeY
     * compared with the row above gives the bottom border.
     */
    public void prepareLines() {
        whiteLines.clear();
        // left -5 and top -1 mark that no run is open.
        int left = -5;
        int top = -1;
        for (int y = 0; y < sizeY+2; y++) {
            for (int x = 0; x < sizeX+2; x++) {
                // a line runs wherever the cell and the one above it differ
                if ((isEmpty(x, y) && isEmpty(x, y - 1)) || (!isEmpty(x, y) && !isEmpty(x, y - 1) && get(x, y).level == get(x, y - 1).level)) {
                    // A run ends at the first cell that matches its upper neighbour. For example,
                    // a lone square at (2,3) gives horizontal segments starting at (2,3) and
                    // (2,4), each of length 1.
                    if (left >= 0) {
                        whiteLines.add(new LineHolder(left, y, x - left, true));
                        left = -5;
                    }
                } else {
                    if (left < 0) left = x;
                }
            }
        }
        for (int x = 0; x < sizeX+2; x++) {
            for (int y = 0; y < sizeY+2; y++) {
                // a line runs wherever the cell and the one to its left differ
                if ((isEmpty(x, y) && isEmpty(x - 1, y)) || (!isEmpty(x, y) && !isEmpty(x - 1, y) && get(x, y).level == get(x - 1, y).level)) {
                    // Vertical runs close the same way, giving a segment from (x, top) with length
                    // y - top.
                    if (top != -1) {
                        whiteLines.add(new LineHolder(x, top, y - top, false));
                        top = -1;
                    }
                } else {
                    if (top == -1) top = y;
                }
            }
        }
    }

    /**
     * Works on a local copy that starts from the current mask, so bits already set at this offset
     * count toward the corner tests. The result is ORed into square.shadows only at the end. Grid
     * y grows downward, so UP tests y-1.
     */
    private void checkSquare(Square square, Checker checker, Offset offset) {
        final int x = square.posX;
        final int y = square.posY;
        int shadows = square.shadows;
        if (checker.check(square, x, y-1)) shadows |= Direction.UP.left(offset);
        if (checker.check(square, x, y+1)) shadows |= Direction.DOWN.left(offset);
        if (checker.check(square, x-1, y)) shadows |= Direction.LEFT.left(offset);
        if (checker.check(square, x+1, y)) shadows |= Direction.RIGHT.left(offset);

        // A corner bit is set only when both of its sides are set and the checker accepts the
        // diagonal cell.
        if (exist(shadows, Direction.RIGHT, offset) && exist(shadows, Direction.UP, offset) && checker.check(square, x+1, y-1))
            shadows |= Direction.UP_RIGHT.left(offset);
        if (exist(shadows, Direction.LEFT, offset) && exist(shadows, Direction.UP, offset) && checker.check(square, x-1, y-1))
            shadows |= Direction.UP_LEFT.left(offset);
        if (exist(shadows, Direction.RIGHT, offset) && exist(shadows, Direction.DOWN, offset) && checker.check(square, x+1, y+1))
            shadows |= Direction.DOWN_RIGHT.left(offset);
        if (exist(shadows, Direction.LEFT, offset) && exist(shadows, Direction.DOWN, offset) && checker.check(square, x-1, y+1))
            shadows |= Direction.DOWN_LEFT.left(offset);
        square.shadows |= shadows;
    }

    private static boolean exist(int shadows, Direction direction) {
        return exist(shadows, direction, Offset.FIRST);
    }

    /**
     * True only when every bit of the direction's mask is set after shifting the mask down by the
     * offset's start.
     */
    private static boolean exist(int shadows, Direction direction, Offset offset) {
        return (shadows >> offset.startFrom() & direction.directionOffset()) == direction.directionOffset();
    }

    /**
     * Bounds are checked first, so get is never indexed outside field. A removed, FREE, fully
     * transparent or null cell counts as empty.
     */
    public boolean isEmpty(int x, int y) {
        return x < 0 || y < 0 || x >= this.sizeX || y >= this.sizeY || get(x, y) == null || get(x, y).alpha == 0 || get(x, y).status == Square.FREE || get(x, y).removed;
    }

    /**
     * True when the pixel position is within 1 of the cell's position on both axes. For example,
     * posX 2 with squareSize 64 accepts x from 127 to 129.
     */
    boolean inPosition(Square square) {
        return square.x <= square.posX*Q.squareSize()+1 &&
                square.x >= square.posX*Q.squareSize()-1 &&
                square.y <= square.posY*Q.squareSize()+1 &&
                square.y >= square.posY*Q.squareSize()-1;
    }

    /**
     * There is no bounds check here: an out-of-range index throws ArrayIndexOutOfBoundsException,
     * so use safeGet or isEmpty near the edges.
     */
    public Square get(int x, int y) {
        return field[x][y];
    }

    public Square safeGet(int x, int y) {
        if (x < 0 || x >= sizeX || y < 0 || y >= sizeY)
            return null;
        return get(x, y);
    }

    /**
     * Also updates the square's posX and posY and adds it to the list once. Passing null only
     * clears the cell, and a moved square's old cell is not cleared here.
     */
    public void set(int x, int y, Square square) {
        field[x][y] = square;
        if (square != null) {
            square.posX = x;
            square.posY = y;
            if (!squaresCollection.contains(square))
                squaresCollection.add(square);
        }
    }

    /**
     * With set false the field cell is left as it is, but the removed flag still makes isEmpty
     * treat the square as gone.
     */
    public void remove(Square square, boolean set) {
        if (set) field[square.posX][square.posY] = null;
        squaresCollection.remove(square);
        square.removed = true;
    }

    public void refresh(int sizeX, int sizeY) {
        // Indexed [x][y]. field and squaresCollection start as null, so this must run before any
        // draw or lookup.
        field = new Square[sizeX][sizeY];
        // The existing list is cleared rather than replaced, so an iterable returned earlier by
        // squaresIterable sees the new contents.
        if (squaresCollection != null) squaresCollection.clear();
        else squaresCollection = new ArrayList<Square>();
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        width(sizeX*Q.squareSize());
        height(sizeY*Q.squareSize());
    }

    /**
     * Returns the live list, so adding or removing squares through set or remove during iteration
     * can throw ConcurrentModificationException.
     */
    public Iterable<Square> squaresIterable() {
        return squaresCollection;
    }

    public int size() {
        return squaresCollection.size();
    }

    /**
     * Builds a 4x4 grid from level.threeStar, where -1 marks no square, turned by the bucket's
     * rotation. With crashes set, every square gets Gamma.NO_COLOR.
     */
    public void prepareWinSquaresFromLevel(Level level, float corruptedAlpha, boolean crashes) {
        refresh(4, 4);
        for (int dx = 0; dx < 4; dx++) {
            for (int dy = 0; dy < 4; dy++) {
                if (level.threeStar[dx][dy] != -1) {
                    final int x, y;
                    // For example, the entry at dx 0, dy 1 lands at (0,2) for VERTICAL, (2,3) for
                    // HORIZONTAL, (1,0) for REVERSE and (3,1) otherwise.
                    if (level.BUCKET.rotation == Bucket.Rotation.VERTICAL) {
                        y = 3 - dy;
                        x = dx;
                    } else if (level.BUCKET.rotation == Bucket.Rotation.HORIZONTAL) {
                        x = 3 - dy;
                        y = 3 - dx;
                    } else if (level.BUCKET.rotation == Bucket.Rotation.REVERSE) {
                        y = dx;
                        x = dy;
                    } else {
                        x = 3 - dx;
                        y = dy;
                    }
                    set(x, y, new Square((crashes ? Gamma.NO_COLOR : level.threeStar[dx][dy]), Square.STATIC, x, y, x*Q.squareSize(), y*Q.squareSize()));
                    get(x, y).alpha = 1;
                    get(x, y).corruptedAlpha = corruptedAlpha;
                }
            }
        }
        // The squares sit exactly at their cell pixel positions with alpha 1, and now get their
        // Offset.FIRST bits from SIMPLE_CHECKER.
        prepareSimpleEffects();
    }

    public void corruptedAlpha(float alpha) {
        for (Square square : squaresIterable())
            square.corruptedAlpha = alpha;
    }

    /**
     * whiteAlpha, rotationX and rotationY return this, so calls can be chained.
     */
    public Squares whiteAlpha(float alpha) {
        this.whiteAlpha = alpha;
        return this;
    }

    public Squares rotationX(float rotationX) {
        this.rotationX = rotationX;
        return this;
    }

    public Squares rotationY(float rotationY) {
        this.rotationY = rotationY;
        return this;
    }
}

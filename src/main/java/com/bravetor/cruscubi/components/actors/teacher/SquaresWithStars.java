/*
 * Runs a tutorial animation on a board of squares, some of which carry stars. The board fades in,
 * then squares flagged dynamic slide by a shared offset and destroyed squares fade out while the
 * stars pulse. The stars then fly to three empty star slots above a fixed ten-square prize shape,
 * and everything fades out. The constructor builds each Square and Star from a Pos and stores them
 * back into that Pos. Because of this, reset and every animation step change the same objects.
 * animate queues one Repeat chain whose last step calls reset(false), so positions return to their
 * start while the chain itself is kept.
 */
package com.bravetor.cruscubi.components.actors.teacher;

import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actions.animation.timed.AccelerateMove;
import com.bravetor.cruscubi.components.actions.animation.timed.Bulb;
import com.bravetor.cruscubi.components.actions.control.DoAndWait;
import com.bravetor.cruscubi.components.actions.control.Linked;
import com.bravetor.cruscubi.components.actions.control.Parallel;
import com.bravetor.cruscubi.components.actions.control.Repeat;
import com.bravetor.cruscubi.components.actions.control.Timed;
import com.bravetor.cruscubi.components.actions.control.Wait;
import com.bravetor.cruscubi.components.actors.screens.helper.Position;
import com.bravetor.cruscubi.components.actors.square.Squares;
import com.bravetor.cruscubi.components.actors.stars.GlassStar;
import com.bravetor.cruscubi.components.actors.stars.Star;
import com.bravetor.cruscubi.files.Regions;

import java.util.ArrayList;

public class SquaresWithStars extends Actor {
	private final Actor starEmpty1 = new Actor(Regions.region("star_big_empty"));
	private final Actor starEmpty2 = new Actor(Regions.region("star_big_empty"));
	private final Actor starEmpty3 = new Actor(Regions.region("star_big_empty"));
	/**
	 * Layout of the star slots: the middle slot sits STARS_OVER_PRIZES above the prizes, and the
	 * side slots sit STARS_X_OFFSET to either side and STARS_Y_OFFSET lower.
	 */
	private final float STARS_OVER_PRIZES = 90;
	private final float STARS_X_OFFSET = 90;
	private final float STARS_Y_OFFSET = 20;
	private final float STARS_SCALE = 0.5f;
	private final Pos[] positions;
	private final Position dynamicMovement;
	private final float waitBefore;
	private final float waitAfter;
	private final Squares squares;
	private final Squares prizes;
	private final Position starsTarget;
	
	public SquaresWithStars(Position dynamicMovement, float waitBefore, float waitAfter,  Pos... positions) {
		this.positions = positions;
		this.dynamicMovement = dynamicMovement;
		this.waitBefore = waitBefore;
		this.waitAfter = waitAfter;
		int maxX = 0;
		int maxY = 0;
		int starsCount = 0;
		for (Pos p : positions) {
			// The pixel position is the grid cell times the square size; with a square size of
			// 100, cell (2,1) starts at (200,100). The dynamic flag is passed on as 1 or 0.
			Square sq = new Square(p.color, p.dynamic?1:0, p.x, p.y, p.x*Q.squareSize(), p.y*Q.squareSize());
			if (p.x>maxX) maxX = p.x;
			if (p.y>maxY) maxY = p.y;
			p.square = sq;
			if (p.hasStar) {
				Star star = new Star();
				star.shadowOffset(-12);
				star.scale(0.4f);
				star.x(sq.x + Q.squareSize()*0.5f);
				// The star y is the negated square y minus half a square, so the star sits at the
				// square's centre with y measured the opposite way to the square's own coordinate;
				// reset repeats this formula.
				star.y(-sq.y - Q.squareSize()*0.5f);
				star.disableShadow();
				p.star = star;
				starsCount++;
			}
		}
		
		squares = new Squares();
		// Grid size is one more than the largest index in each direction; with no positions it
		// stays 1 by 1.
		squares.refresh(maxX+1, maxY+1);
		squares.y((maxY+1)*Q.squareSize());

		for (Pos p : positions) {
			squares.set(p.x, p.y, p.square);
			if (p.hasStar) {
				squares.addChild(p.star);
			}
		}
		// Shadows are prepared only after every square and star is in place.
		squares.prepareShadows();
		
		prizes = new Squares() {
			@Override
			public void drawElse() {
				drawSquares(false);
				drawWhite();
			}
		};
		prizes.refresh(4, 4);
		prizes.scale(0.5f);
		prizes.x(Q.squareSize()*0.5f).y(Q.squareSize()*3);
		//make prizes corrupt depending on the stars count
		float corruptedAlpha = GlassStar.corruptedOverlay(starsCount);
		// Ten squares of colour 16 fill a 4 by 4 grid as a diagonal staircase of overlapping 2 by
		// 2 blocks from (0,0) to (3,3).
		attachSquare(prizes, 0, 0, 16, corruptedAlpha);
		
		attachSquare(prizes, 0, 1, 16, corruptedAlpha);
		attachSquare(prizes, 1, 0, 16, corruptedAlpha);
		attachSquare(prizes, 1, 1, 16, corruptedAlpha);
		attachSquare(prizes, 1, 2, 16, corruptedAlpha);
		
		attachSquare(prizes, 2, 1, 16, corruptedAlpha);
		attachSquare(prizes, 2, 2, 16, corruptedAlpha);
		attachSquare(prizes, 2, 3, 16, corruptedAlpha);

		attachSquare(prizes, 3, 2, 16, corruptedAlpha);
		attachSquare(prizes, 3, 3, 16, corruptedAlpha);
		prizes.prepareSimpleEffects();
		
		// Stars are children of squares, so the middle slot position is converted into squares
		// coordinates by subtracting squares' x and y.
		starsTarget = new Position(-this.squares.x()+this.prizes.x()+Q.squareSize(), -this.squares.y()+this.prizes.y()+STARS_OVER_PRIZES);
		
		// Side slots are 90 left and right of the middle slot and 20 lower; all three slots sit 4
		// lower than starsTarget.
		addChild(starEmpty1.scale(STARS_SCALE).centerX(prizes.x()+Q.squareSize()-STARS_X_OFFSET).centerY(prizes.y()+STARS_OVER_PRIZES-STARS_Y_OFFSET-4));
		addChild(starEmpty2.scale(STARS_SCALE).centerX(prizes.x()+Q.squareSize()).centerY(prizes.y()+STARS_OVER_PRIZES-4));
		addChild(starEmpty3.scale(STARS_SCALE).centerX(prizes.x()+Q.squareSize()+STARS_X_OFFSET).centerY(prizes.y()+STARS_OVER_PRIZES-STARS_Y_OFFSET-4));
		addChild(prizes);
		addChild(squares);
		
		// Starts fully hidden, so nothing shows until animate runs.
		reset(true);
	}
	
	/**
	 * Pass false from inside this actor's own action chain; true would remove the running Repeat.
	 */
	public void reset(boolean stopActions) {
		if (stopActions) {
			removeAllActions();
		}
		starEmpty1.alpha(0);
		starEmpty2.alpha(0);
		starEmpty3.alpha(0);
		
		squares.removeAllActions();
		squares.alpha(0);
		// Every grid square is made opaque first; the per-position loop then restores the
		// coordinates and star state that the animation changed.
		for (Square sq : squares.squaresIterable()) {
			sq.alpha = 1;
		}
		prizes.removeAllActions();
		prizes.alpha(0);
		
		//restore the initial state of squares and stars
		for (Pos p : positions) {
			p.square.alpha = 1;
			p.square.x = p.x*Q.squareSize();
			p.square.y = p.y*Q.squareSize();
			if (p.hasStar) {
				p.star.x(p.square.x+Q.squareSize()*0.5f);
				p.star.y(-p.square.y-Q.squareSize()*0.5f);
				p.star.alpha(1);
				p.star.scale(0.4f);
				p.star.removeAllActions();
			}
		}
	}

	public void animate() {
		// Order: wait waitBefore, fade in the board for 0.2 s, slide dynamic squares for 0.2 s,
		// then fade destroyed squares while stars pulse. After that the stars fly, the prizes
		// appear and the other squares fade. The chain then holds for waitAfter + 2 s, fades
		// everything out for 0.2 s and resets.
		addAction(new Repeat<>(
				new Linked<>(
				new Wait(waitBefore),
				new Timed(0.2f) {@Override public boolean percentAct(float percent) {
					squares.alpha(percent);
					return false;}},
				new Timed(0.2f) {@Override public boolean percentAct(float percent) {
					for (Pos p : positions) {
						if (p.dynamic) {
							// At percent 1 the square is offset by the whole movement; with a
							// movement of (100, 0), cell (1,0) ends at x = squareSize + 100.
							p.square.x = p.x*Q.squareSize()+dynamicMovement.X*percent;
							p.square.y = p.y*Q.squareSize()+dynamicMovement.Y*percent;
						}
					}
					return false;}},
				new Parallel<>(
					new Timed(0.2f) {@Override public boolean percentAct(float percent) {
						for (Pos p : positions) {
							if (p.destroyed) {
								p.square.alpha = (1-percent);
							}
						}
						return false;}},
					new DoAndWait(0.3f) { @Override public void act() {
						for (Pos p : positions) {
							if (p.hasStar) {
								// DoAndWait holds the chain for 0.3 s, the same as the first Bulb
								// argument.
								p.star.addAction(new Bulb(0.3f, 0.4f, 0.5f, 0.6f, 1, 0.5f));}
							}
						}
					}
				),
				new Parallel<>(
					new DoAndWait(1) {
					@Override public void act() {
						ArrayList<Star> stars = new ArrayList<>();
						for (Pos p : positions) {
							if (!p.hasStar) continue;
							stars.add(p.star);
						}
						// With no stars nothing flies, but DoAndWait still holds the 1 s, so the
						// later timings stay the same.
						if (stars.isEmpty()) return;
						for (Star star: stars) {
							// Cancels the pulse and fixes alpha and scale so the flight starts
							// from a known state.
							star.removeAllActions();
							star.alpha(1);
							star.scale(0.5f);}
						
						//fly the stars to the empty star slots above the prizes
						if (stars.size() == 1)
							stars.get(0).addAction(new AccelerateMove<Star>(starsTarget.X-STARS_X_OFFSET, starsTarget.Y-STARS_Y_OFFSET, 1, 0.5f));
						else if (stars.size() == 3) {
							// With three stars, they fill the left, middle and right slots in the
							// order of the positions array.
							stars.get(0).addAction(new AccelerateMove<Star>(starsTarget.X-STARS_X_OFFSET, starsTarget.Y-STARS_Y_OFFSET, 1, 0.5f));
							stars.get(1).addAction(new AccelerateMove<Star>(starsTarget.X, starsTarget.Y, 1, 0.5f));
							stars.get(2).addAction(new AccelerateMove<Star>(starsTarget.X+STARS_X_OFFSET, starsTarget.Y-STARS_Y_OFFSET, 1, 0.5f));
						}
					}
				},
					new Timed(1) {@Override public boolean percentAct(float percent) {
						prizes.alpha(percent);
						starEmpty1.alpha(percent);
						starEmpty2.alpha(percent);
						starEmpty3.alpha(percent);
						return false; } },
					new Timed(0.2f) {@Override public boolean percentAct(float percent) {
						// Squares that are not destroyed fade out in 0.2 s while the prizes and
						// slots fade in over 1 s.
						for (Pos p : positions) {
							if (!p.destroyed) {
								p.square.alpha = (1-percent);
							}
						}
						return false;}}
				), 
				new DoAndWait(waitAfter+2) { @Override public void act() {
					prizes.alpha(1);
					starEmpty1.alpha(1);
					starEmpty2.alpha(1);
					starEmpty3.alpha(1);
				}}
				,
				new Timed(0.2f) {@Override public boolean percentAct(float percent) {
					squares.alpha(1-percent);
					prizes.alpha(1-percent);
					starEmpty1.alpha(1-percent);
					starEmpty2.alpha(1-percent);
					starEmpty3.alpha(1-percent);
					
					for (Pos p : positions) {
						if (p.hasStar) {
							p.star.alpha(1-percent);
						}
					}
					return false;}},
				new DoAndWait(0) { @Override public void act() {
					// Uses false so that the enclosing Repeat survives.
					SquaresWithStars.this.reset(false);
				}}
				)
				));
	}
	
	/**
	 * prepareShadows runs after each square, so the last call covers all ten.
	 */
	private void attachSquare(Squares prizes, int x, int y, int color, float corruptedAlpha) {
		Square sq = new Square(color, Square.STATIC, x, y, x*Q.squareSize(), y*Q.squareSize());
		sq.alpha = 1;
		sq.corruptedAlpha = corruptedAlpha;
		prizes.set(x, y, sq);
		prizes.prepareShadows();
	}
	
	/**
	 * Describes one board cell; square and star are filled in by the enclosing constructor.
	 */
	public static class Pos {
		final int x;
		final int y;
		final int color;
		final boolean hasStar;
		final boolean dynamic;
		final boolean destroyed;
		private Square square;
		private Star star;
		
		public Pos(int x, int y, int color, boolean hasStar, boolean dynamic,
				boolean destroyed) {
			this.x = x;
			this.y = y;
			this.color = color;
			this.hasStar = hasStar;
			this.dynamic = dynamic;
			this.destroyed = destroyed;
		}
	}
	
}

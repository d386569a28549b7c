/*
 * Counts down from a millisecond amount and shows the rest as four digit actors in MM:SS form
 * around a ":" text. setMillis records the start time and the amount. A repeating action on the
 * colon actor then calls updateTime every 1, and updateTime works out the time left from the
 * system clock.
 */
package com.bravetor.cruscubi.components.actors.store;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.animation.timed.RepeatableDiscrete;
import com.bravetor.cruscubi.components.actors.TextActor;

import java.util.concurrent.TimeUnit;

public class Timer extends Actor {

	private long startTime = 0;
	private long millisOnStart = 0;

	private final Decimal minutes10 = new Decimal();
	private final Decimal minutes1;
	private final TextActor dots;
	private final Decimal seconds10;
	private final Decimal seconds1;

	public Timer() {
        super();
        addChild(minutes10);
        minutes1 = new Decimal();
        minutes1.x(minutes10.x() + minutes10.parentWidth() + 5);
        addChild(minutes1);
        dots = Controller.textMaker.normal(":");
        dots.x(minutes1.x() + minutes1.parentWidth() + 5);
        addChild(dots);
        seconds10 = new Decimal();
        seconds10.x(dots.x() + dots.parentWidth() + 5);
        addChild(seconds10);
        seconds1 = new Decimal();
        seconds1.x(seconds10.x() + seconds10.parentWidth() + 5);
        addChild(seconds1);
        height(minutes10.height()).width(seconds1.x() + seconds1.parentWidth());
    }

    /**
     * Calling this again restarts the countdown; the old repeating action is removed first, so
     * only one update loop runs.
     */
    public void setMillis(long millis) {
		millisOnStart = millis;
		startTime = System.currentTimeMillis();
		updateTime();
		dots.removeAllActions();
		dots.addAction(new RepeatableDiscrete(1) {

			@Override
			public boolean discreteAct() {
				updateTime();
				return false;
			}
		});
	}

	private void updateTime() {
		// Elapsed time is clamped at 0 if the system clock has gone back.
		long toGo = System.currentTimeMillis() - startTime;
		if (toGo < 0) {
			toGo = 0;
		}
		toGo = millisOnStart - toGo;
		// The time left is clamped at 0, so the display stops at 00:00.
		if (toGo < 0) {
			toGo = 0;
		}
		// shown time is capped at 30 minutes
		if (toGo > Q.TIME_FOR_LIVE) {
			toGo = Q.TIME_FOR_LIVE;
		}

        // Splits the time into digits: 754000 ms gives 754 s, so interval is 34 (digits 3 and 4)
        // and minutes is 12 (digits 1 and 2), which shows "12:34".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(toGo);
        long interval = seconds % 60;
        long seconds1 = interval % 10;
        long seconds10 = (interval - seconds1) / 10;
        long minutes = (seconds - interval) / 60;
        long minutes1 = minutes % 10;
        long minutes10 = (minutes - minutes1) / 10;

        this.minutes10.setDecimal((int) minutes10);
        this.minutes1.setDecimal((int) minutes1);
        this.seconds10.setDecimal((int) seconds10);
        this.seconds1.setDecimal((int) seconds1);
    }
}

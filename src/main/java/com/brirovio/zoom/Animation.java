/*
 * A java.util.Timer runs it on the timer's own thread; setInfo and setScaleInfo start a fling and
 * a zoom that can advance in the same tick, and stopProcess cuts both short.
 */
package com.brirovio.zoom;

import android.os.Handler;

import java.util.TimerTask;

/**
 * Timer task behind the fling and the zoom of the picture. Each tick the center moves by the fling
 * speed, which then slows down, and a zoom takes one of its steps; the new center and scale are
 * posted through the handler to the callback. The timer thread and the UI thread both call it, so
 * its methods are synchronized.
 */
public class Animation extends TimerTask {
	/**
	 * A 10 px fling moves 10, 9, 8.1, … for 22 ticks, about 90 px in all, until its speed falls
	 * below 1.
	 */
	private static final float FRICTION = 0.9F;
	private static final int SCALE_STEPS = 5;

	private Handler handle;
	private AnimationCallBack callBack;
	/**
	 * Floats, so small fling moves add up; only the report truncates them.
	 */
	private float centerX;
	private float centerY;
	private float scale;
	private float xMove;
	private float yMove;
	private float toScale;
	private float scaleStep;
	private int scaleStepsLeft;
	// Set when the center or scale changed since the last report, also by stopProcess.
	private boolean changed;

	public Animation(Handler handle, int centerX, int centerY, float scale) {
		this.handle = handle;
		this.centerX = centerX;
		this.centerY = centerY;
		this.scale = scale;
	}

	public void setCallBack(AnimationCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Starts a fling from the center, moving by xMove and yMove image pixels a tick.
	 */
	public synchronized void setInfo(float xMove, float yMove, int centerX,
			int centerY) {
		this.xMove = xMove;
		this.yMove = yMove;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	/**
	 * Starts a zoom from fromScale to toScale in SCALE_STEPS ticks.
	 */
	public synchronized void setScaleInfo(float fromScale, float toScale) {
		scale = fromScale;
		this.toScale = toScale;
		// From 1.0 to 1.9: steps of 0.18 give 1.18, 1.36, 1.54, 1.72, then exactly 1.9 taken from
		// toScale.
		scaleStep = (toScale - fromScale) / SCALE_STEPS;
		scaleStepsLeft = fromScale == toScale ? 0 : SCALE_STEPS;
	}

	/**
	 * Ends the fling where it is and a zoom at its target scale.
	 */
	public synchronized void stopProcess() {
		xMove = 0;
		yMove = 0;
		// A stopped fling just keeps its center; only a running zoom jumps, so only that case sets
		// changed.
		if (scaleStepsLeft > 0) {
			scaleStepsLeft = 0;
			scale = toScale;
			changed = true;
		}
	}

	@Override
	public void run() {
		final int x;
		final int y;
		final float s;
		synchronized (this) {
			if (Math.hypot(xMove, yMove) >= 1) {
				centerX += xMove;
				centerY += yMove;
				xMove *= FRICTION;
				yMove *= FRICTION;
				changed = true;
			}
			if (scaleStepsLeft > 0) {
				scaleStepsLeft--;
				scale = scaleStepsLeft == 0 ? toScale : scale + scaleStep;
				changed = true;
			}
			// An idle timer posts nothing.
			if (!changed) {
				return;
			}
			changed = false;
			// Copied under the lock so the posted report shows one consistent state.
			x = (int) centerX;
			y = (int) centerY;
			s = scale;
		}
		handle.post(new Runnable() {
			public void run() {
				callBack.onTimer(x, y, s);
			}
		});
	}
}

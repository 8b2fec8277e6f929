/*
 * Centers arrive truncated to whole pixels; the scale arrives unrounded.
 */
package com.brirovio.zoom;

/**
 * Receives each step of an Animation on the UI thread.
 */
public interface AnimationCallBack {
	void onTimer(int centerX, int centerY, float scale);
}

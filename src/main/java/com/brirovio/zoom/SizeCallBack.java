/*
 * Runs through a Handler post, after the view's onSizeChanged has returned.
 */
package com.brirovio.zoom;

/**
 * Receives the new size of an AndroidBigImageView.
 */
public interface SizeCallBack {
	void onSizeChanged(int w, int h);
}

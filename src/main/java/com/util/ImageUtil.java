/*
 * Bitmap resizers that both end in a filtered Bitmap.createScaledBitmap.
 */
package com.util;

import android.graphics.Bitmap;

public class ImageUtil {

	/**
	 * Scales the bitmap to exactly w x h.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * Scales the bitmap to height h; its width follows the aspect ratio, so w is not used.
	 */
	public static Bitmap zoomBitmapByH(Bitmap bitmap, int w, int h) {
		// Integer math truncates: 3x7 at height 10 gives width 30 / 7 = 4.
		return zoomBitmap(bitmap, bitmap.getWidth() * h / bitmap.getHeight(), h);
	}
}

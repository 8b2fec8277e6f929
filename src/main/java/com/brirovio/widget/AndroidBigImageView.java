/*
 * Image view that hands its size to an outside listener; the owner must supply both the Handler
 * and the SizeCallBack.
 */
package com.brirovio.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brirovio.zoom.SizeCallBack;

/**
 * ImageView that reports each new size of its own to a SizeCallBack through a handler.
 */
public class AndroidBigImageView extends ImageView {
	private Handler handle;
	private SizeCallBack callBack;

	public AndroidBigImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandle(Handler handle) {
		this.handle = handle;
	}

	public void setCallBack(SizeCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posting runs the callback after this layout pass returns; both fields must be set before
		// the view is first sized, or this throws NullPointerException.
		handle.post(new Runnable() {
			public void run() {
				callBack.onSizeChanged(w, h);
			}
		});
	}
}

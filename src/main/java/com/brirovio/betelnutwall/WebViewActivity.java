/*
 * An activity that only inflates the image layout when created, with no further setup or event
 * handling.
 */
package com.brirovio.betelnutwall;

import android.app.Activity;
import android.os.Bundle;

import com.brirovio.dongmankatongwallpaper.R;

public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.image);
	}

}

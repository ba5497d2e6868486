/*
 * E5Banner run in its celtrabanner mode: a touch expands it at once, a progress bar shows while
 * loading, and closing removes it.
 */
package com.brivora.banner;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

public class CeltraBanner extends E5Banner {

	public CeltraBanner(Context contextoPadre, Handler h, RelativeLayout rl) {
		super(contextoPadre, h, rl);
		tipoBanner = "celtrabanner";
		touchEnable = false;
	}

}

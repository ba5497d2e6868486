/*
 * Banner variant at 300 by 250: the width becomes 300 dp in pixels, and a horizontal position of
 * -3 centres it.
 */
package com.brivora.banner;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

public class MBanner extends Banner {

	public MBanner(Context contextoPadre, Handler h, RelativeLayout rl) {
		super(contextoPadre, h, rl);
		alto_banner = heigth250;
		width320 = (int) (300.0f * metrics.density + 0.5f);

	}

	@Override
	public void setPosicion(int posV, int posH) {

		posVertical = posV;
		// Values below -3 clamp to 0. With -3, a 1080 px screen at density 3 gives 540 / 3 − 150 =
		// 30 dp, centring 300 dp in 360 dp.
		if (posH < -3)
			posHorizontal = 0;
		else if (posH == -3)
			posHorizontal = (int) (metrics.widthPixels / 2 / metrics.density - 150);
		else
			posHorizontal = posH;
	}
}

package com.brivora.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * The corner of the ad's page that peeks from under the right-hand corner (bottom or top) of the
 * screen before the user curls it: a triangle pxX wide and pxY high showing that corner of the web
 * snapshot.
 */
public class paginaAtrasView extends View {
	private Bitmap web;
	private int posicionCurl, pxX, pxY;
	private Paint paint = new Paint();

	public paginaAtrasView(Context context, Bitmap web, int posicionCurl, int pxX, int pxY) {
		super(context);
		this.web = web;
		this.posicionCurl = posicionCurl;
		this.pxX = pxX;
		this.pxY = pxY;
		paint.setAntiAlias(true);
		paint.setColor(Color.LTGRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), y = posicionCurl == CurlBanner.CURL_ARRIBA ? 0 : getHeight();
		Path esquina = new Path();
		esquina.moveTo(w - pxX, y);
		esquina.lineTo(w, y);
		esquina.lineTo(w, posicionCurl == CurlBanner.CURL_ARRIBA ? pxY : y - pxY);
		esquina.close();
		if (web == null) {
			canvas.drawPath(esquina, paint);
		} else {
			canvas.save();
			canvas.clipPath(esquina);
			canvas.drawBitmap(web, 0, 0, paint);
			canvas.restore();
		}
	}
}

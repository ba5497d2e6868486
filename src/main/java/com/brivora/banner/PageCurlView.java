package com.brivora.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * The page that the finger curls back from its right-hand corner (bottom or top): the front page
 * (the activity's snapshot) folds along the line halfway between the corner and the finger, its
 * folded flap lies over it, and the back page (the ad's web snapshot) shows where it has lifted.
 * Let go past the middle of the page, the page is turned and the banner opens the ad
 * (CurlBanner.removeMe); let go before, it falls back (CurlBanner.refreshMe).
 */
public class PageCurlView extends View {
	private CurlBanner banner;
	private Bitmap[] paginas = new Bitmap[2];
	private int posicionCurl;
	private float dedoX = -1, dedoY;
	private Paint paint = new Paint(), pliegue = new Paint();

	public PageCurlView(Context context, CurlBanner banner, Bitmap front, Bitmap back, int posicionCurl, boolean suavizado) {
		super(context);
		this.banner = banner;
		paginas[0] = front;
		paginas[1] = back;
		this.posicionCurl = posicionCurl;
		paint.setAntiAlias(suavizado);
		pliegue.setAntiAlias(suavizado);
		pliegue.setColor(Color.rgb(230, 230, 230));
	}

	/** idx 0 is the front page, 1 the back page. */
	public void setBitmap(int idx, Bitmap bitmap) {
		paginas[idx] = bitmap;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The events come from the corner's touch area, so they are placed by their screen position.
		int[] origen = new int[2];
		getLocationOnScreen(origen);
		float x = event.getRawX() - origen[0];
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			dedoX = -1;
			if (x < getWidth() / 2) {
				banner.removeMe();
			} else {
				banner.refreshMe();
			}
		} else {
			dedoX = x;
			dedoY = event.getRawY() - origen[1];
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		if (paginas[1] != null) {
			canvas.drawBitmap(paginas[1], 0, 0, paint);
		}
		float cx = w, cy = posicionCurl == CurlBanner.CURL_ARRIBA ? 0 : h;
		if (dedoX < 0 || (dedoX == cx && dedoY == cy)) {
			if (paginas[0] != null) {
				canvas.drawBitmap(paginas[0], 0, 0, paint);
			}
			return;
		}
		// The fold: the points nearer the corner than the finger have lifted.
		float mx = (cx + dedoX) / 2, my = (cy + dedoY) / 2, dx = cx - dedoX, dy = cy - dedoY;
		float[] esquinas = { 0, 0, w, 0, w, h, 0, h };
		Path frente = new Path(), solapa = new Path();
		float[] anterior = { esquinas[6], esquinas[7] };
		float lado = (anterior[0] - mx) * dx + (anterior[1] - my) * dy;
		for (int i = 0; i < 8; i += 2) {
			float x = esquinas[i], y = esquinas[i + 1];
			float s = (x - mx) * dx + (y - my) * dy;
			if ((s > 0) != (lado > 0)) {
				float t = lado / (lado - s);
				float px = anterior[0] + (x - anterior[0]) * t, py = anterior[1] + (y - anterior[1]) * t;
				punto(frente, px, py);
				punto(solapa, px, py);
			}
			if (s <= 0) {
				punto(frente, x, y);
			} else {
				// The lifted part, mirrored across the fold, is the flap.
				float k = 2 * s / (dx * dx + dy * dy);
				punto(solapa, x - k * dx, y - k * dy);
			}
			anterior[0] = x;
			anterior[1] = y;
			lado = s;
		}
		frente.close();
		solapa.close();
		canvas.save();
		canvas.clipPath(frente);
		if (paginas[0] != null) {
			canvas.drawBitmap(paginas[0], 0, 0, paint);
		}
		canvas.restore();
		canvas.drawPath(solapa, pliegue);
	}

	private static void punto(Path path, float x, float y) {
		if (path.isEmpty()) {
			path.moveTo(x, y);
		} else {
			path.lineTo(x, y);
		}
	}
}

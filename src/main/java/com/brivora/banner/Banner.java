/*
 * Turns generated HTML into a fixed banner: actualizarBanner loads it into the WebView ivWeb. Only
 * the first page finish that is neither a redirect nor an error adds ivWeb to the host layout,
 * with a same-sized ImageView im stacked over it to take clicks. posVertical picks the placement
 * (-1 bottom, -2 top, any other value a dp offset from the top), and posHorizontal gives a dp
 * offset from the left. Load errors set the shared error flag and report through bn, and out()
 * schedules limpio to remove the views and stop loads, timers and audio.
 */
package com.brivora.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class Banner extends BannerClass implements View.OnClickListener {

	/**
	 * Pixel height used for the layout params; it is compared with heigth50 to choose between
	 * 320x50 and 300x250 HTML, and MBanner raises it to heigth250.
	 */
	protected int alto_banner = heigth50;

	public Banner(Context contextoPadre, Handler h, RelativeLayout rl) {
		super(contextoPadre, h, rl);

	}

	public void actualizarBanner() {
		final Banner banner = this;

		this.ivWeb.setWebViewClient(new WebViewClient() {
			// A URL override while a load is still running marks a redirect, so the next
			// onPageFinished is skipped once and the flag cleared; only a finish with no pending
			// redirect places the banner.
			boolean loadingFinished = true;
			boolean redirect = false;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				if (!loadingFinished)
					redirect = true;

				// Loading the new URL into the same view and returning true keeps navigation
				// inside the banner.
				view.loadUrl(urlNewString);
				return true;

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.stopLoading();
				// The error flag is also checked in onPageFinished, so a finish that follows a
				// failure does not add the banner.
				error = true;
				bn.didReceivefail();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					if (!redirect) {
						loadingFinished = true;
					}
					if (loadingFinished && !redirect && !error) {
						im = new ImageView(ctxPadre);

						final RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(
								width320, alto_banner);

						if (posVertical == -1) {
							paramsIV.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							// The +0.5F rounds dp to the nearest pixel: density 2 and
							// posHorizontal 10 give (int)(20.5) = 20.
							paramsIV.setMargins(
									(int) (metrics.density * posHorizontal + 0.5F),
									0, 0, 0);

						} else if (posVertical == -2) {
							paramsIV.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							paramsIV.setMargins(
									(int) (metrics.density * posHorizontal + 0.5F),
									0, 0, 0);

						} else {
							paramsIV.setMargins(
									(int) (metrics.density * posHorizontal + 0.5F),
									(int) (metrics.density * posVertical + 0.5F),
									0, 0);
						}
						// im is added after ivWeb with the same params, so it lies on top and
						// receives the clicks routed to onClick.
						layout.addView(ivWeb, paramsIV);
						layout.addView(im, paramsIV);
						im.setId(bBanner);
						im.setOnClickListener(banner);
						animate(AnimacionInString, ivWeb);

						if (brivoraInfo)
							insertarInfo(500);
						insertarRefresco();
						pixel();
					} else {
						redirect = false;
					}

				} catch (Exception e) {
					error = true;
					bn.didReceivefail();
				}
			}
		});

		ivWeb.setHorizontalScrollBarEnabled(false);
		ivWeb.setVerticalScrollBarEnabled(false);

		// Only the exact heigth50 height gets the 320x50 markup; any other height gets 300x250.
		if (alto_banner == heigth50)
			ivWeb.loadData(getImagenWeb(StringImagen, 320, 50), "text/html",
					null);
		else
			ivWeb.loadData(getImagenWeb(StringImagen, 300, 250), "text/html",
					null);

		ivWeb.setBackgroundColor(0x00000000);

	}

	public void onClick(View v) {

		try {

			if (v.getId() == bBanner)
				onClickBanner();

			if (v.getId() == cerrarID)
				onClickCerrar();

		} catch (Exception e) {
		}

	}

	public void limpio() {
		if (brivoraInfo) {
			try {
				eliminarInfo();
			} catch (NullPointerException e) {
			}
		}
		// Setting error first stops a load that is still running from placing the banner again in
		// onPageFinished.
		error = true;
		try {
			layout.removeView(im);
			layout.removeView(ivWeb);
			layout.removeView(mWebView);
			layout.removeView(fondo);
			layout.removeView(cerrar);
			layout.removeView(pb);
			ivWeb.stopLoading();
			mWebView.stopLoading();

		} catch (NullPointerException e) {
		}
		eliminarRefresco();
		try {
			timer.cancel();
		} catch (NullPointerException e) {
		}

		pararAudio();
	}

	/**
	 * Returns true when MobAd consumes the press or when an expanded banner is collapsed through
	 * onClickCerrar; false leaves the press to the host.
	 */
	@Override
	protected boolean onBackPressed() {
		boolean res = true;

		try {
			if (MobAd.onBackPress())
				return true;
		} catch (Exception e) {

		}

		if (isExpand())
			try {
				onClickCerrar();
			} catch (Exception e) {

			}
		else
			res = false;

		return res;
	}

	@Override
	protected void out() {

		BannerClass.desaparece(this.ivWeb, false);

		eliminarInfo();

		eliminarRefresco();

		// Timer runs its task on its own thread, so limpio is posted to mHandler to touch views,
		// and it runs only after T_APARICION ms.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						limpio();

					}
				});
			}
		};
		timer = new Timer();
		timer.schedule(task, T_APARICION);

	}

}

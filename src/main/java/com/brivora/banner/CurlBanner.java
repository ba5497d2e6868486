/*
 * Shows a web page as a banner hidden under a page-curl corner drawn over the host activity.
 * actualizarBanner loads the page into a WebView; once loading reaches 100%, the view is added
 * invisibly and a timer keeps trying to capture it as a bitmap. When a capture succeeds, a
 * PageCurlView is built from that image and a snapshot of the activity layout, and a corner image
 * plus an invisible touch target are placed in the chosen corner. Touching starts the curl;
 * removeMe then shows the live page with a close button, and refreshMe restores the corner. Call
 * setLayoutID and setPosicionCurl before loading, because both snapshots and every placement read
 * them.
 */
package com.brivora.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Clase que gestiona el tipo de banner Curl.
 */
public class CurlBanner extends BannerClass implements View.OnTouchListener{
	private PageCurlView mCurlView; // Vista del Banner donde se refleja el Efecto Curl
	/**
	 * Self-reference for the anonymous listeners and timer tasks, where plain this would mean the
	 * inner object; it is also handed to PageCurlView.
	 */
	private CurlBanner CB=this;
	private Bitmap bitmapWeb, bitmapLayout;// Diferentes bitmap del contenido web y la actividad actual
	private boolean pulsado=false; // Gestion pulsado Banner
	private ImageView curlEdge; // ImageView que contiene la puntal del efecto Curl
	private String ImgCurlEdge = "iVBORw0KGgoAAAANSUhEUgAAAEYAAAA2CAYAAAB6DO9FAAABJGlDQ1BJQ0MgUHJvZmlsZQAAGJVjYGAycHRxcmUSYGDIzSspCnJ3UoiIjFJgP8/AxsDMAAaJycUFjgEBPiB2Xn5eKgMG+HaNgRFEX9YFmYUpjxdwJRcUlQDpP0BslJJanMzAwGgAZGeXlxQAxRnnANkiSdlg9gYQuygkyBnIPgJk86VD2FdA7CQI+wmIXQT0BJD9BaQ+Hcxm4gCbA2HLgNglqRUgexmc8wsqizLTM0oUDC0tLRUcU/KTUhWCK4tLUnOLFTzzkvOLCvKLEktSU4BqIe4DA0GIQlCIaQA1WmiS6G+CABQPENbnQHD4MoqdQYghQHJpURmUychkTJiPMGOOBAOD/1IGBpY/CDGTXgaGBToMDPxTEWJqhgwMAvoMDPvmAADAxk/97Z3R2wAAAAlwSFlzAAAuIwAALiMBeKU/dgAADYNJREFUaIHVWltsHNUZ/mbWu7ZjO+Ti3F2SkAYlKDdoaCi00ILUNERVRaSkTUhKJVQpfUDAC0LlBUWRsEAChOAFJCQgKipWFF6akIuNDXbsxDEJMXGckMROd+NL7GRnd+47tz7s/rNnj2fW60sKHGk0szPjmTmfv//7v/OfI3ieh59yEwRBCLvmTaFzwk8RmGJgFGtBQIU96ycFzGQBmUwr+3+9aKptmkERAPCMKHj+jxYYDoggUATmfCm0Z+8fczxnzpzoK6+8svChhx7aHo1Gt/3ogJkAIEH3hbGA7o8w50QAZWvWrKnet2/fo8uXL99RXl7+G8uyYp2dnd//oBozTnjw14L+4zxAHvLgCMh2nvZEgkhVVVX01VdfXb5169a/VlVVPWFZ1gLTNCtt2y5LJBIDzzzzzL9+EMaUoBdBbGBBEJnfInefx90bQRYUcevWrXP37dv3x7q6uq3RaPQ+wzCqNE2rNAwDmUwGqVQq+fLLL58YHR0dvuPATEI0eVDCNjHkHDURQNnq1asr6uvrf7Fx48Y/19TUbBIE4S7HcWZqmiaqqgoCRdM0/Y033jjT3d19BYB6x4CZICACt+fP8WDwjOHPi/v376/buXPnzrlz5z4ai8XqIpHIbMdxyg3DgKqq0HUduq7DsixommZ89tlnvYcPHz4DQAGg3RFgJhgq7O9ibGEBYEEgQY3s3r37rhdeeOGJpUuXPjljxozVZWVl80VRrHYcB6ZpEjOgaZrPFMMwrJMnT8Y//PDDdgAyABV3ApgSBTWMGfw+iB0FINXV1ZV/8MEH69euXfunmTNnbojFYsui0eh8z/Pgui5s24ZpmjBNE5qmQdd1GIYB0zSh67rT398/+Oabb3ZomnYTQApZYIxpA6ZElvCZJQgI9lwoQ+rr65ds3779yVmzZj1SWVm5KhaL1QmCUA4AnufBcRxYlgXLsmCaJlRVhaZpPki6rmN0dHT09ddf77l58+Z1AGnk2II7FUpcYzvJngva+PvZY/HZZ5+tef755x9ZsmTJ7yoqKtbFYrF7I5HILNZyeJ4H27ZhWRYymYwPAoUQhZMkScn333//v729vT3IhpCCLCg6AH1agAlhSzHfwaZSFLuvpqZGPHjw4Jq1a9c+Vl1dfX9lZeUDkUjkbgKD3buuC9d1A0GhDKRpGmRZVj7//PPhpqamU8iGTzoHjJ7bzDvFmDARDQqNQNa8++67izZv3vyrefPm/bKysvLBaDS6ShCECh4MFhQKHxYUVVWhKIqvL6qqZtrb228eOnSoFcBtAElkQ0jJ7aePMSGghKXZoPQqAMCuXbuqn3vuufXLly9/sLq6emNlZeUmURRn8y9gAaHQ4ZlimiZkWYYsy1AUhZjj9PX1DTQ0NHQbhnELeaawYWQCsKcMTMjYhjVbBASlVRJQOo+DBw/eu27dug21tbX3V1VVPRaNRu9BoSb5zXVdHxRiiW3byGQysCwLhmFA13UoioJUKuWHkmEYGB4eHvz000/jg4ODfSgMIS0HiJHbpg5MAChsE0O2SH19/cLHH3989eLFizfMmTPn0YqKigcEQagMejAfOgQIhQ6lZNKQdDqNdDrt60rO1I0cOnQoefHixW+RDR9KzToDiAHAxlSBYdgynjGLABD37t07a9u2bSuWLVt23/z5839dU1PzB1EUZxZ7Bx82LEvYdEzMSKVSSKfTvl/Jbeljx46l29vbO5DVlRSymUhDPkUbADI5YKw7pTG+hmzYsCH62muv3b1s2bKVtbW1v545c+aWWCy2AhOoBfGgECCkKZqmQVEUSJIERVGgKAq5Wti2rX/zzTcjjY2NncizJI2cX0GeMSZybAHgTAcwQWxBR0fH3bW1tXWzZ8++v6qqanMsFnuMDNhEwKBjCh1iCmvUSE9SqRQURfEBs23b6e/vHzp27NgVwzCGAEjIg0NMMXObRaBgmoBhmx9aK1eufGDWrFn7RVH8+UQfwoNi27bPFBr3kJ4oigJZlpFMJqGqKkzT9MFLJpMDR44cSQ4ODl5DFhQJebE1kGeLjSwwTm5zA5V/kk0AU0FbtWrVfzo6OnaNjIz803GcRKkPYUEhhrB6QoCoqgpZliFJEpLJJBRFodCB4zhQFGXkiy++yPT29nYhCwibgXRkGWMirysucqAA8KZUwcuJb5BviTBb9MCBA/fs2LHj39FodPl4z3Rdd4zIUjomj0KgyLLsZyDKTo7jwDCMVGNjo3TixIlWACMABgHcQl50aVykIh9CFgOOM2nGFBk0jikT7N69O/7ee+/tMU3zUtjzCAzWtPGGjfQknU4jlUpBkiSk02lkMhlWg/Tz58/famtr+zYHxijyTCFdoRDygUCW7W5u701XKAXZ+gKQXnzxxcSePXv+YhjGlSBQ2GM2fFhrzwJCGcgwDAA+09z+/v7hlpaWhK7rN5APIUrNpCsFGYgBxgdnUsCUWGLwuN9CQ0ODsnfv3r+ZpulrDu9T2HRMPoREloCh7GOaJkRR9P9WkqShxsbG9MDAwLUcIBLyxSfW4RIwvqZwx9MqvgQANZHbewDw0UcfSS+99NLfLcsaYcHhUzJlHtITYkoymfQNHI2mXdeFqqq3Dx8+bPT29p5jANFQ6FfI9rNMITCQO548Y4o0qtD7QDCNRBnvvPPOUENDw342AwEoMHAsU1KpFJLJ5JjwAbKgmqaptrS0pM+cOdOFLFOSKASHNEVHFhSWIezmh9OEgRlnQoxCKKw8CTp++umnO+Lx+AnqHDv2IbElUNLptF86MAwDgiBAFLOfbtu2df78+ZH29vZeZO0+n5pZwWW9isdtLDATY0yRkTQPDu3HVOGQHzuVvf322wfYgaHrun4WIuNGgKiqikwmA1EUIQiCn8USicRgc3PzDVmWh5BlCFXjlNwxsaXA2aKQJQVsmRAwJUydstd4f0NlhgImvfXWW/2SJF2lNE1soTIkTXNomgbLsnxABEGA67qQJGn06NGjcjwev4p86JBXUVE4aiafwoJB6drjrpUGzATmiIL0hZ82LShtnj17tpGtqVA9hQrXZOxy34FIJALXdaFpWurIkSPyhQsXvkPe7idRWInLIJ+BwvRkTBiVBEwAKMVAKgZCYBnz448/Pk1ZiK3P6rruZyYKN2KMaZp6S0tL8vTp02T3deRDh81Cag4cPnRYhrDf7X9/UWBKACVo6oN9Lns9cML9k08+GUilUsNk4qi4RCHlum6B2FqW5Vy4cGH49OnTVzzPI3FNIi+4FELsiJlnR5C+lCa+E2QKfx/rC/hr7HURAC5fvnyWmMKOmClTsQJ9/fr1oebm5mFJkgaQLzqlkK/y8+6WB2OM0KKQOfA8LxiYSYDCMsHjztGLw8Rb7OnpuUpsURTFz0AECqXzkZGRW01NTal4PH4F+YIT1VfYkTOJbbEQ4sOneChNQlPYe1gPw57nJ9toLwAQr127dpsYk06noWkaHMfJv8TzoCiK3NjYmOzp6enOAUC1FbZMyTKFHkBgFFh+hIQSLWAsAGYSTOGzUJjPYTXIBTendOnSpds0FspkMmOK36Zpmm1tbaNdXV3f5TpPaVlCYUGbHQeFhU5QKPkhRB/vAzPFdSxAHhz2mNUUl7vug3Pu3Lnbsiz7yzJyH0kmzu3u7h4+derUVdu2SWBpxExGjh8H8cwIAwTgQoiaWASUiQLFvoQ6HZS+qYDl12xu3LhhqqrqawqrLX19fUNff/11XJKkYWTZISEvulRK4EfMQdknLITGsAUAyqaQfYJKf9R5l/vNDg8CUzzVc8kFA8Do6OjtpqamkXg8fj0HAltb0ZEvI2QQ7ldKFly28cXwiWoKf41ewt7HDgXoPtbniPPmzZtBDCETp6qq+uWXX4709PT05jpNupJEYeGJNgKF3hs0HgoS3MAV40HZYjxAwkAJulfg9oHLwtavX7+Epl4BwHEcq7W1daizs/MisowgXWFXJQRNe4QJLP+bvg+e5/FeC8BYhxrWgsDgGx82PFP4QaT/T1m6dGkd6267uroSJ0+e/D4ntioKB4cUQjQWIr9SirsNzEZBLcjgTUZ0g/5uzLIw5nzBP2ThwoU/oxC6fPnyja+++iouy/ItZBlBlp9dv0KaYqKQKaxXKZaeAQSHEP/xbOdKYQff+NoMG0L8qgcWFAGAsGjRog0AyNkODwwMxJHVDRnZKj8xhw8hvrZSLD0HpejQFuZIJ9L4+9klHixjgpagips2bVpUXl6+WFEU4+jRo0M5sbWQt/z8+hWafA8LofEcbmB65lsZ17HJsIVaWJkBKASrALSHH354o+M4OH78+PXOzk7KQMQQfxUl8n6FTc1B2Yf6wesKAn6HNl5jJsMWFgA2bMjMseXMCHNOiEQiQl1d3ebW1tarbW1tl23blpFlgo6x88zsdGqpqTjo2BuPLWxHqE2VMeyeXUHFMsXLXRO3bNny20QiYTY3N1+XZTmJbIcpA9FSDROFI2Z+1By08RNo1LeSQAHGKVSN08ZU4zA2jPjQYRlTs2LFit8fP348kUgkBpHtMM0rE1P4tBwESpiT5RkzoRbkfEtlDetwwzwMH0oigOiCBQvmP/XUU/84e/as2tPT04c8M1gTx9p9duK9mGcJyz4TYgsA/A/fL78S2tzECwAAAABJRU5ErkJggg==";
	/**
	 * Overlay created by crearEfectoPaginaAtras; onTouch removes it when a curl starts, and a
	 * later call replaces it.
	 */
	private paginaAtrasView pagina;
	/**
	 * Id of the activity view that crearBitmapLayout snapshots; it must be set through setLayoutID
	 * before any capture.
	 */
	private int layoutID;
	/**
	 * Ensures the WebView is added and capture starts only once, even if several delayed
	 * isWebReady tasks fire.
	 */
	private boolean lockScreenshot=false;
	/**
	 * Any position other than CURL_ARRIBA is treated as CURL_ABAJO by setPosicionCurl.
	 */
	public static final int CURL_ABAJO = 0, CURL_ARRIBA = 1;
	private int posicionCurl = CURL_ABAJO; // posicion de la puntal del efecto Curl
	/**
	 * Counts failed captures and is never reset, so the limit applies over the whole life of the
	 * object.
	 */
	private int numeroIntentos=0;
	private TimerTask sacaFoto; // tarea que intenta sacar la captura de la web
	TimerTask isWebReady;// mira el porcentaje de carga de la web
	
	public CurlBanner(Context contextoPadre, Handler handler, RelativeLayout layout) {
		super(contextoPadre, handler, layout);

	}

	public void setLayoutID(int layoutID){
		this.layoutID=layoutID;
	}
	/**
	 * Metodo que nos permite indicar donde estara situada la puntal del efecto Curl 0 abajo y 1 arriba
	 * @param posicion Valor entero
	 */
	public void setPosicionCurl(int posicion) {
		// posVertical and posHorizontal are inherited fields set alongside the curl position: 0/0
		// for the top corner, -1/0 for the bottom.
		if (posicion == CURL_ARRIBA) {
			this.posicionCurl = CURL_ARRIBA;
			this.posVertical = 0;
			this.posHorizontal = 0;
		} else {
			this.posicionCurl = CURL_ABAJO;
			this.posVertical = -1;
			this.posHorizontal = 0;
		}
	}

	@Override
	public void actualizarBanner() {

		// The page loads here but stays off screen until onProgressChanged adds it to the layout.
		mWebView = creoWeb(ctxPadre);
		mWebView.setWebViewClient(new WebViewClient() {
			private CurlBanner banner = CB;
			boolean loadingFinished = true;
			boolean redirect = false;

			// Every navigation is loaded in this same WebView, and returning true stops it from
			// leaving the banner.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				// A URL arriving before the previous load finished is recorded as a redirect, so
				// onPageFinished for it does not mark loading complete.
				if (!loadingFinished) {
					redirect = true;
				}

				view.loadUrl(urlNewString);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// error is an inherited flag, and onPageFinished also reads it. The banner is torn
				// down and the listener told of the failure.
				error = true;
				view.stopLoading();
				banner.limpio();
				bn.didReceivefail();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					// After a redirect, loadingFinished stays false and only the redirect flag is
					// cleared, so the next finished load completes it.
					if (!redirect) {
						loadingFinished = true;
					}

					if (!loadingFinished || redirect || error) {
						redirect = false;
					}
				} catch (Exception e) {
					error = true;
					view.stopLoading();
					banner.limpio();
					bn.didReceivefail();
				}
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are not handled in the banner; the URL is handed to whatever activity
				// answers ACTION_VIEW through the parent context.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				ctxPadre.startActivity(i);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
				
				// Each progress update cancels the pending task, so at 100% the 300 ms delay
				// restarts on every repeated callback. On the first call isWebReady is null, and
				// the generic catch absorbs that.
				try {
					isWebReady.cancel();
				} catch (Exception e) {
				}

				if (newProgress > 99 && primeraVez) {


					isWebReady = new TimerTask() {

						@Override
						public void run() {
							mHandler.post(new Runnable() {
								@Override
								public void run() {

									// The view is added only INVISIBLE because the capture needs
									// it laid out and sized; inicializarCurlView then makes it
									// visible briefly for each capture attempt.
									if (!lockScreenshot) {
										lockScreenshot = true;
										primeraVez = false;
										layout.addView(mWebView, ViewGroup.LayoutParams.FILL_PARENT,
												ViewGroup.LayoutParams.FILL_PARENT);
										mWebView.setVisibility(View.INVISIBLE);
										inicializarCurlView();
										
									}

								}
							});
						}

					};
					// The timer is shared with inicializarCurlView, onClick and limpio, and only
					// the latest Timer is kept in this field.
					timer = new Timer();
					timer.schedule(isWebReady, 300);

				}
			}

		});

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.loadUrl(StringRecurso);
		mWebView.setBackgroundColor(Color.BLACK);
	}

	@Override
	public void limpio() {
		// Each removal is wrapped in a catch because cleanup can run before the views, timers or
		// tasks exist, for example from onReceivedError during the first load.
		if (brivoraInfo) {
			try{
			eliminarInfo();
			}catch(NullPointerException e){
		
			}
		}
		eliminarRefresco();
		try {
			layout.removeView(mWebView);
			layout.removeView(curlEdge);
			layout.removeView(ivWeb);
			layout.removeView(im);
			layout.removeView(cerrar);
			layout.removeView(mCurlView);
			layout.removeView(pagina);
			layout.removeView(pb);
			layout.removeView(fondo);
			mWebView.stopLoading();
		} catch (NullPointerException e) {
		}
		try {
			// timer and sacaFoto share one try, so a null timer also skips cancelling sacaFoto.
			timer.cancel();
			sacaFoto.cancel();
		} catch (NullPointerException e) {
		}

		try {
			isWebReady.cancel();
		} catch (Exception e) {
		}
		try {
			mWebView.setDrawingCacheEnabled(false);
		} catch (Exception e) {
		}
		pararAudio();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The curl view is added but left hidden on ACTION_DOWN and becomes visible with the first
		// move or up event, so a tap alone does not flash it.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			mCurlView.setVisibility(View.VISIBLE);
		}
		// Only the first event of a gesture sets up the curl: it re-snapshots the activity as page
		// 0, adds the curl view, and removes the corner image, back overlay and touch target;
		// removeMe or refreshMe clear pulsado again.
		if (!pulsado) {
			pulsado = true;
			eliminarCurlEdge();
			layout.removeView(pagina);
			crearBitmapLayout();

			mCurlView.setBitmap(0, bitmapLayout);

			// bitmapWeb is normally already set by the capture task; it is retaken here only if
			// that capture was missing.
			if (bitmapWeb == null) {
				crearBitmapWeb();
				mCurlView.setBitmap(1, bitmapWeb);
			}
			layout.addView(mCurlView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			layout.removeView(im);

			if (brivoraInfo) {
				try {
					eliminarInfo();
				} catch (NullPointerException e) {

				}
			}
		}

		// Every event, including the first, is forwarded to the curl view, which draws the fold.
		mCurlView.onTouchEvent(event);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Close button handler; onBackPressed also calls it with a dummy view when the banner is
		// expanded.
		isExpand=false;
		layout.removeView(cerrar);
		bn.didUserCloseAd();
		try{
		desciendoWeb();
		}catch(Exception e){}
		// Runs after the 1 s slide-down animation ends, then hides the page and scrolls it back to
		// the top for the next expansion.
		TimerTask desciende = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mWebView.setVisibility(View.INVISIBLE);
						mWebView.pageUp(true);

					}
				});
			}
		};

		// Cancelling stops any capture still scheduled before the shared timer is replaced.
		try {
			timer.cancel();
			sacaFoto.cancel();
		} catch (Exception e) {
		}
		timer = new Timer();
		timer.schedule(desciende, 1*1000);

	}


	protected void desciendoWeb() throws Exception{
		
		// The offset scales heightPixels by density; with density 2 and 1920 px the view slides
		// 3840.5 px down over one second.
		TranslateAnimation desciende = new TranslateAnimation(0, 0,0,
				0.5f + metrics.density * metrics.heightPixels);
		desciende.setDuration(1*1000);
		desciende.reset();
		desciende.setStartOffset(0);
		if (mWebView != null) {
			mWebView.clearAnimation();
			mWebView.startAnimation(desciende);
		}
	}

	/** Quita la vista Curl y muestra la web expandida con el boton de cerrar. */
	public void removeMe() {
		// Switches from the curl to the live page: it also records the expanded state, adds the
		// close button wired to onClick, and calls pixel and ping.
		layout.removeView(mCurlView);
		mWebView.setVisibility(View.VISIBLE);
		pulsado = false;
		isExpand=true;
		crearBotonCerrar();
		cerrar.setOnClickListener(this);
		pixel();
		ping();

	}

	/** Vuelve a colocar la puntal del efecto Curl tras retirar la vista Curl. */
	public void refreshMe() {

		// Resets the gesture flag and rebuilds the touch target, back overlay and corner image
		// that onTouch removed. The overlay reuses the current bitmapWeb.
		pulsado = false;
		insertarEscuchador();
		layout.removeView(mCurlView);

		crearEfectoPaginaAtras();
		insertarCurlEdge();
		if(brivoraInfo){
			insertarInfo(0);
		}

	}

	/**
	 * Metodo que instanciar y configurar el evento sobre el ImageView que contiene la puntal del efecto Curl.
	 */
	private void insertarEscuchador() {
		// The touch target is an empty 70x70 px ImageView in the right corner; it is 6 px larger
		// than the 64x64 px corner image, which gets no listener.
		RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(70, 70);
		if (posicionCurl == CURL_ARRIBA) {
			ls.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			ls.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		im = new ImageView(ctxPadre);
		im.setOnTouchListener(this);
		layout.addView(im, ls);
	}

	/**
	 * Metodo que nos permite resurgir y configurar el ImageView que contiene la puntal del efecto Curl, además crea una
	 * sutil animacion.
	 */
	private void insertarCurlEdge() {
		// The old corner image is removed first, so repeated calls never stack copies.
		eliminarCurlEdge();
		RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(64, 64);
		if (posicionCurl == CURL_ARRIBA) {
			ls.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			ls.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		curlEdge = new ImageView(ctxPadre);
		layout.addView(curlEdge, ls);
		// The corner image comes from the Base64 string field through decodeBase64Bitmap on each
		// call.
		curlEdge.setImageBitmap(decodeBase64Bitmap(ImgCurlEdge));
		curlEdge.setScaleType(ImageView.ScaleType.FIT_XY);

		// Only the top corner is animated: a zero-length -90 degree rotation about the centre,
		// kept by setFillAfter, combined with a 200 ms fade-in. The bottom corner is shown as
		// decoded.
		if (posicionCurl == CURL_ARRIBA) {

			AnimationSet anim = new AnimationSet(true);
			RotateAnimation rot = new RotateAnimation(0.0f, -90.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rot.setDuration(0);
			anim.addAnimation(rot);

			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1f);
			alpha.setDuration(200);

			anim.addAnimation(alpha);

			anim.setFillAfter(true);
			curlEdge.startAnimation(anim);
			ls.setMargins(0, 0, 0, 0);

			curlEdge.setLayoutParams(ls);
		}
	}

	private void eliminarCurlEdge() {
		layout.removeView(curlEdge);
	}

	/**
	 * Metodo que nos permite crear un bitmap de nuestra layoutWeb.
	 */
	private void crearBitmapWeb() {
		try{
		// Any exception, such as a missing drawing cache, is swallowed and bitmapWeb keeps its
		// previous value; the capture task relies on that null to count a failed attempt.
		mWebView.refreshDrawableState();
		mWebView.setDrawingCacheEnabled(true);
			bitmapWeb = Bitmap.createBitmap(mWebView.getDrawingCache(), 0, 0, mWebView.getWidth(), mWebView.getHeight());
			mWebView.setDrawingCacheEnabled(false);
		}catch(Exception e){}

	}

	/**
	 * Metodo que nos permite crear un bitmap de nuestra layout de Actividad.
	 */
	private void crearBitmapLayout() {
		try{
		// Requires ctxPadre to be an Activity holding layoutID. On failure bitmapLayout keeps its
		// previous value, which may be null.
		View v1 = ((Activity) ctxPadre).findViewById(layoutID);
		v1.refreshDrawableState();
		v1.setDrawingCacheEnabled(true);

		bitmapLayout = Bitmap.createBitmap(v1.getDrawingCache());
		v1.setDrawingCacheEnabled(false);
		} catch(Exception e){}
	}

	/**
	 * Inicializamos el temporizador para sacar la captura de la pagina web, ajustar el
	 * tiempo y el numero de intentos necesarios para sacar la captura.
	 */
	private void inicializarCurlView() {

		// Tries the capture first after 500 ms and then every second. Each attempt makes the page
		// visible just long enough to draw it.
		sacaFoto = new TimerTask() {

			@Override
			public void run() {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mWebView.setVisibility(View.VISIBLE);
						crearBitmapWeb();

						if (bitmapWeb != null) {
							sacaFoto.cancel();
							mWebView.setVisibility(View.INVISIBLE);
							crearBitmapLayout();

							// Builds the curl view with the activity snapshot as the front page
							// and the web snapshot behind it. It stays invisible until onTouch
							// shows it.
							mCurlView = new PageCurlView(ctxPadre, CB, bitmapLayout, bitmapWeb, posicionCurl, true);
							mCurlView.setVisibility(View.INVISIBLE);
							crearEfectoPaginaAtras();
							insertarCurlEdge();
							insertarEscuchador();
							if (brivoraInfo) {
								insertarInfo(0);
							}

						} else {

							mWebView.setVisibility(View.INVISIBLE);
							numeroIntentos++;
							// The count is checked after incrementing, so the third failed
							// attempt, about 2.5 s after start, gives up and reports the failure.
							if (numeroIntentos > 2) {
								sacaFoto.cancel();
								bn.didReceivefail();

							}

						}
					}
				});
			}

		};

		timer = new Timer();
		timer.schedule(sacaFoto, 500, 1000);
	}

	/**
	 * Metodo que nos permite crear la capa de efecto de Curl detras del anuncio.
	 */
	private void crearEfectoPaginaAtras() {
		// The overlay size depends on the corner: 58x37 dp for the top and 37x58 dp for the
		// bottom. At density 2 the bottom case passes 74 and 116 px.
		int pX = 58;
		int pY = 37;
		if (posicionCurl == CURL_ARRIBA) {
			pX = 58;
			pY = 37;
		} else {
			pX = 37;
			pY = 58;
		}
		pagina = new paginaAtrasView(ctxPadre, bitmapWeb, posicionCurl, (int) (pX * metrics.density),
				(int) (pY * metrics.density));
		layout.addView(pagina, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		pagina.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Match the native back button actions.
	 * 
	 * @return true if consumed the back press event
	 */
	@Override
	protected boolean onBackPressed() {
		try{
		// The MobAd handler gets the back press first. If it declines or throws, an expanded
		// banner is closed as if its close button was tapped.
		if (MobAd.onBackPress()) {
			return true;
		}
		}catch(Exception e){}
		if (isExpand()) {
			try {
				onClick(new View(ctxPadre));
			} catch (Exception e) {
			}
			return true;
		}

		return false;
	}

	protected void out() {
		// Delegates to limpio, so the banner's views and timers are removed the same way as on a
		// load error.
		this.limpio();
		
	}

}

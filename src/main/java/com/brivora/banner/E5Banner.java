/*
 * Shows an expandable ad page. cargaPagina loads direccionFinal into mWebView, or hands store,
 * phone and video links to an outside app. The first clean page finish either fills the layout at
 * once (comienzaExpandido) or, after a short timer, adds a banner-sized strip with a transparent
 * ImageView im over it to catch touches. A touch on im expands the page and later shows the close
 * button cerrar; closing collapses it and, after one second, restores the strip or, in
 * celtrabanner mode, removes everything. tipoBanner selects between these behaviours, timer,
 * timer2 and TaskIn hold pending UI steps that limpio cancels, and view changes from timer threads
 * go through mHandler.
 */
package com.brivora.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class E5Banner extends BannerClass implements View.OnClickListener,
		View.OnTouchListener {

	protected MotionEvent e;
	/**
	 * Gates drag resizing in onTouch; it is cleared when the strip is not docked at the bottom.
	 */
	protected boolean touchEnable = true;
	private boolean e5Expand;
	/**
	 * Delayed step that adds the strip; it is kept so limpio can cancel it before it runs.
	 */
	private TimerTask TaskIn;
	/**
	 * Schedules the end of the slide-down in desciendoWeb.
	 */
	private Timer timer2;
	/**
	 * Raw Y of the previous touch event, updated on each move, so dy is the step since the last
	 * event rather than since the press.
	 */
	private int posInicial;
	/**
	 * Left margin in pixels, computed before loading because desciendoWeb and ScaleTranslateOut
	 * reuse it; density 1.5 and posHorizontal 10 give (int)(15.5) = 15.
	 */
	private int posX;
	/**
	 * Either "e5banner" or, when set by CeltraBanner, "celtrabanner"; it picks the touch, close
	 * and cleanup behaviour.
	 */
	protected String tipoBanner = "e5banner";

	public E5Banner(Context contextoPadre, Handler h, RelativeLayout rl) {
		super(contextoPadre, h, rl);

	}

	public void actualizarBanner() {
		posX = (int) (this.metrics.density * this.posHorizontal + 0.5F);
		try {
			// A failure while starting the load is swallowed, and the touch layer is still
			// inserted.
			cargaPagina();
		} catch (Exception e) {
		}
		if (this.tipoBanner.equalsIgnoreCase("celtrabanner"))
			insertarPB();
		// The load started by cargaPagina reports back asynchronously, so im normally exists by
		// the time onPageFinished shows it.
		insertarEscuchador();

	}

	protected void cargaPagina() throws Exception {
		this.mWebView = creoWeb(this.ctxPadre);
		this.mWebView.setBackgroundColor(0x00000000);	
		// The close button is added now but kept invisible until the page is expanded.
		crearBotonCerrar();
		if (!this.comienzaExpandido)
			this.e5Expand = false;
		else
			this.e5Expand = true;

		final E5Banner banner = this;
		this.mWebView.setWebViewClient(new WebViewClient() {
			boolean redirect = false;
			boolean loadingFinished = true;

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.stopLoading();
				E5Banner.this.error = true;
				bn.didReceivefail();
			}

			public boolean shouldOverrideUrlLoading(WebView view,
					String urlNewString) {
				// Any new navigation clears loadingFinished, and one arriving mid-load is marked
				// as a redirect so its onPageFinished does not set up the ad.
				if (!this.loadingFinished)
					this.redirect = true;
				this.loadingFinished = false;
				// Links containing play.google, market, tel: or youtube leave the WebView: the ad
				// views are removed, direccionBrivora is pinged, and an ACTION_VIEW intent opens
				// the URL elsewhere; any other URL loads in place.
				if ((urlNewString.contains("play.google")
						| urlNewString.contains("market")
						| urlNewString.contains("tel:") | urlNewString
						.contains("youtube"))) {
					E5Banner.this.layout.removeView(E5Banner.this.mWebView);
					E5Banner.this.layout.removeView(E5Banner.this.cerrar);
					E5Banner.this.layout.removeView(E5Banner.this.fondo);
					try {
						E5Banner.this.pb
						.setVisibility(View.INVISIBLE);
					} catch (Exception e) {
					}
					
					bn.doPing(direccionBrivora);

					final Uri uri = Uri.parse(urlNewString);
					final Intent intent = new Intent(
							Intent.ACTION_VIEW, uri);
					E5Banner.this.ctxPadre.startActivity(intent);
				} else
					view.loadUrl(urlNewString);

				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				this.loadingFinished = false;
			}

			public void onPageFinished(WebView view, String url) {
				if (!this.redirect)
					this.loadingFinished = true;
				// Only the first finish of a load with no redirect and no error sets up the ad;
				// primeraVez then turns false, so later navigation inside the ad does not add
				// views again.
				if ((!this.loadingFinished) || (this.redirect)
						|| (E5Banner.this.error)
						|| (!E5Banner.this.primeraVez))
					this.redirect = false;
				else {
					E5Banner.this.primeraVez = false;
					// Expanded start: the page fills the layout, the ping fires at once, the touch
					// layer stays hidden and the close button is raised above the page.
					if (E5Banner.this.comienzaExpandido) {
						E5Banner.this.isExpand = true;
						RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						E5Banner.this.layout.addView(
								E5Banner.this.mWebView,paramsIV);
						E5Banner.this.ping();
						E5Banner.this.im
						.setVisibility(View.INVISIBLE);
						E5Banner.this.cerrar
						.setVisibility(View.VISIBLE);
						E5Banner.this.cerrar.bringToFront();

					} else {
						// Drag resizing only works for a strip docked at the bottom, which
						// ACTION_MOVE also checks.
						if (E5Banner.this.posVertical != -1)
							E5Banner.this.touchEnable = false;
						int tiempoEspera;
						if (E5Banner.this.tipoBanner.equals("e5banner"))
							tiempoEspera = 100;
						else
							tiempoEspera = 100;
						// After tiempoEspera ms this posts to the UI: it hides the spinner, adds
						// info and refresh, adds the strip, and raises im so the first touch
						// reaches onTouch instead of the page.
						E5Banner.this.TaskIn = new TimerTask() {
							public void run() {
								E5Banner.this.mHandler
										.post(new Runnable() {
											public void run() {
												try {
													E5Banner.this.pb.setVisibility(View.INVISIBLE);

												} catch (Exception e) {
												}
												if (E5Banner.this.brivoraInfo)
													E5Banner.this
															.insertarInfo(1000);
												E5Banner.this
														.insertarRefresco();
												E5Banner.this.layout
														.addView(
																E5Banner.this.mWebView,
																getLayoutBanner());
												E5Banner.this.im
														.setVisibility(View.VISIBLE);
												E5Banner.this.im
														.bringToFront();
												try {
													E5Banner.this
															.animate(
																	E5Banner.this.AnimacionInString,
																	E5Banner.this.mWebView);
												} catch (Exception e) {
												}

											}
										});
							}
						};

						E5Banner.this.timer = new Timer();
						E5Banner.this.timer.schedule(
								E5Banner.this.TaskIn, tiempoEspera);
					}
					banner.pixel();
				}
			}

		});
		// Downloads are handed to whatever app handles ACTION_VIEW for the URL.
		this.mWebView
				.setDownloadListener(new DownloadListener() {

					public void onDownloadStart(String url, String userAgent,
							String contentDisposition, String mimetype,
							long contentLength) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						Log.e("down", url);
						E5Banner.this.ctxPadre.startActivity(intent);
					}
				});

		this.mWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {

			}

		});
		// The starting URL gets the same external-link test as overrides; when it matches,
		// mWebView gets no URL from here.
		if ((this.direccionFinal.contains("play.google")
				| this.direccionFinal.contains("market")
				| this.direccionFinal.contains("tel:") | this.direccionFinal
					.contains("youtube"))) {
			Log.e("Ping", "DireccionBrivora");
			bn.doPing(direccionBrivora);

			Uri uri = Uri.parse(direccionFinal);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			ctxPadre.startActivity(intent);

		} else
			this.mWebView.loadUrl(this.direccionFinal);
	}

	/**
	 * Slides the docked page down by the screen height minus strip and notification height, then,
	 * for e5banner only, gives it strip params once the animation ends. With heightPixels 1920,
	 * heigth50 100 and a notification height of 50, dif is 1770. setFillAfter keeps the moved
	 * position until the timer clears the animation, so the real layout replaces the animated one
	 * without a jump back.
	 */
	protected void desciendoWeb() throws Exception {
		this.e5Expand = false;
		int pixelsy = heigth50 + getHeightNotificacion();
		final float dif = this.metrics.heightPixels - pixelsy;
		final TranslateAnimation translate = new TranslateAnimation(0.0F, 0.0F,
				0.0F, dif);
		translate.setDuration(TIEMPO_ANIMACION_WEB);
		translate.setFillAfter(true);
		translate.reset();
		translate.setStartOffset(0L);
		this.mWebView.clearAnimation();
		this.mWebView.startAnimation(translate);
		final RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(this.width320, this.heigth50);
		if (this.posVertical == -1) {
			paramsIV.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsIV.setMargins(this.posX, 0, 0, 0);

		} else if (this.posVertical == -2) {
			paramsIV.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			paramsIV.setMargins(this.posX, 0, 0, 0);

		} else {
			paramsIV.setMargins(this.posX,
					(int) (this.metrics.density * this.posVertical + 0.5F), 0,
					0);
		}

		// celtrabanner is removed by the task in onClickCerrar instead, so its strip is not
		// restored.
		if (this.tipoBanner.equalsIgnoreCase("e5banner")) {
			TimerTask	click = new TimerTask() {
				public void run() {
					E5Banner.this.mHandler.post(new Runnable() {
						public void run() {
							E5Banner.this.mWebView.clearAnimation();
							E5Banner.this.mWebView
									.setLayoutParams(paramsIV);
							E5Banner.this.im.setVisibility(View.VISIBLE);
							E5Banner.this.im.bringToFront();
						}
					});
				}
			};

			this.timer2 = new Timer();
			this.timer2.schedule(click, TIEMPO_ANIMACION_WEB);
		}
	}

	public void onClick(View v) {
		// Only the close button is handled; e5banner restarts its refresh here and again when the
		// collapse finishes.
		if (v.getId() == cerrarID) {
			if (this.tipoBanner.equals("e5banner"))
				insertarRefresco();
			try {
				onClickCerrar();

			} catch (Exception e) {
			}
		}

	}

	/**
	 * Docked strips collapse through desciendoWeb, while free positions use ScaleTranslateOut with
	 * the strip's target position and size. After 1000 ms, e5banner scrolls the page back to the
	 * top and resumes info and refresh, while celtrabanner is removed through limpio; both report
	 * didUserCloseAd.
	 */
	protected void onClickCerrar() throws Exception {
		try {
			this.pb.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
		}
		this.cerrar.clearAnimation();
		this.cerrar.setVisibility(View.INVISIBLE);
		this.isExpand = false;
		if ((this.posVertical != -1) && (this.posVertical != -2)) {
			final ScaleTranslateOut s = new ScaleTranslateOut(this.mWebView,
					this.layout, this.posVertical, this.posX, this.width320, this.heigth50);
			this.mWebView.startAnimation(s);
		} else {
			desciendoWeb();
		}

		TimerTask task = new TimerTask() {
			public void run() {
				E5Banner.this.mHandler.post(new Runnable() {
					public void run() {
						E5Banner.this.im.setVisibility(View.VISIBLE);
						E5Banner.this.im.bringToFront();
						if (E5Banner.this.tipoBanner.equals("e5banner")) {
							E5Banner.this.mWebView.pageUp(true);
							if (E5Banner.this.brivoraInfo)
								E5Banner.this.insertarInfo(0);
							E5Banner.this.insertarRefresco();
							bn.didUserCloseAd();

						} else {

							bn.didUserCloseAd();
							E5Banner.this.limpio();
						}
					}
				});
				
			}
		};

		// Cancelling the old timer stops a pending expand step, such as showing the close button,
		// from firing after the collapse.
		try {
			this.timer.cancel();
		} catch (Exception e) {
		}
		this.timer = new Timer();
		this.timer.schedule(task, 1000L);
	}

	/**
	 * Builds a square button of 25 dp, for example (int)(25 × 2 + 0.5) = 50 px at density 2,
	 * pinned to the layout's right edge.
	 */
	protected void crearBotonCerrar() {
		final float dp = 25F;
		final int pixels = (int) (dp * this.metrics.density + 0.5F);
		this.cerrar = new ImageButton(this.ctxPadre);
		this.cerrar.setId(cerrarID);
		this.cerrar.setBackgroundColor(0x00000000);
		this.cerrar.setImageBitmap(decodeBase64Bitmap(this.cerrarImg));
		this.cerrar.setEnabled(true);
		this.cerrar.setVisibility(View.VISIBLE);
		this.cerrar.setOnClickListener(this);
		this.cerrar.setPadding(0, 0, 0, 0);
		this.cerrar.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(pixels,
				pixels);
		ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		this.layout.addView(this.cerrar, ls);
		this.cerrar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Transparent touch layer with the strip's layout; it stays invisible until TaskIn shows it
	 * above the page.
	 */
	void insertarEscuchador() {
		this.im = new ImageView(this.ctxPadre);
		this.im.setOnTouchListener(this);
		this.im.setVisibility(View.INVISIBLE);
		this.layout.addView(this.im, getLayoutBanner());
	}

	/**
	 * A 50 dp spinner. For a collapsed start it sits posHorizontal + 140 dp from the left in the
	 * strip's row, so with posHorizontal 0 and density 2 the margin is 280 px; for an expanded
	 * start it is centred.
	 */
	void insertarPB() {
		this.pb = new ProgressBar(this.ctxPadre);
		RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(
				(int) (50.0F * this.metrics.density + 0.5F),
				(int) (50.0F * this.metrics.density + 0.5F));

		if (!this.comienzaExpandido) {
			if (this.posVertical == -1) {

				ls.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				ls.setMargins(
						(int) (this.metrics.density * (this.posHorizontal + 140.0F) + 0.5F),
						0, 0, 0);
			} else if (this.posVertical == -2) {
				ls.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				ls.setMargins(
						(int) (this.metrics.density * (this.posHorizontal + 140.0F) + 0.5F),
						0, 0, 0);
			} else
				ls.setMargins(
						(int) (this.metrics.density * (this.posHorizontal + 140.0F) + 0.5F),
						(int) (this.metrics.density * this.posVertical + 0.5F),
						0, 0);

		} else {

			ls.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		this.layout.addView(this.pb, ls);
	}

	/**
	 * In celtrabanner mode, any event expands at once and returns false, so the rest of that
	 * gesture is not delivered here. In e5banner mode, ACTION_DOWN stops refresh, info and the
	 * pending timer, ACTION_UP expands and shows the close button after 1100 ms, and ACTION_MOVE
	 * resizes. Returning true keeps the gesture's later events coming.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		boolean res = false;
		if (this.tipoBanner.equals("celtrabanner")) {
			this.im.setVisibility(View.INVISIBLE);
			eliminarRefresco();
			if (this.brivoraInfo)
				eliminarInfo();
			subirWeb();
			ping();
			this.cerrar.setVisibility(View.VISIBLE);
			this.cerrar.bringToFront();
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				this.posInicial = (int) event.getRawY();
				eliminarRefresco();
				if (this.brivoraInfo)
					eliminarInfo();
				try {
					this.timer.cancel();
				} catch (Exception e) {
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				this.im.setVisibility(View.INVISIBLE);
				try {
					this.timer.cancel();
				} catch (Exception e) {
				}
				if ((this.posVertical == -1) || (this.posVertical == -2)) {
					subirWeb();
				} else {
					final ScaleTranslateIn s = new ScaleTranslateIn(this.mWebView,
							this.layout);
					this.mWebView.startAnimation(s);
				}
				TimerTask task = new TimerTask() {
					public void run() {
						E5Banner.this.mHandler.post(new Runnable() {
							public void run() {
								E5Banner.this.ping();
								E5Banner.this.cerrar.setVisibility(View.VISIBLE);
								E5Banner.this.cerrar.bringToFront();

							}
						});
						
					}
				};
				this.timer = new Timer();
				this.timer.schedule(task, 1100L);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Positive when the finger moves up: posInicial 800 and rawY 780 give dy 20, and a
				// 100 px page grows to (int)(100 + 20 × 1.5) = 130 px.
				int dy = this.posInicial - (int) event.getRawY();
				this.posInicial = (int) event.getRawY();
				if (this.touchEnable) {
					// The bounds test uses height + dy while the new height uses dy × 1.5, keeping
					// the page between the strip height and the screen minus the notification
					// height.
					if (this.mWebView.getHeight() + dy > this.heigth50
							&& (this.mWebView.getHeight() + dy < this.metrics.heightPixels
									- getHeightNotificacion() + 0.5F)
							&& (this.posVertical == -1)) {
						this.mWebView
								.setLayoutParams(getLayoutBanner(
										-1, 
										(int) (this.mWebView.getHeight() + dy * 1.5F)));
					}
				}
			}
			res = true;
		}
		return res;
	}

	/**
	 * dsp is the share of the usable height the page already covers. The page is laid out full
	 * size and then slid up from 1 − dsp of the parent, so a half-dragged page starts halfway. The
	 * duration is 1000 × (0.8 − dsp) ms, for example 500 ms at dsp 0.3; above 0.8 it would be
	 * negative, so 300 ms is used.
	 */
	protected void subirWeb() {
		this.isExpand = true;
		float dsp = (float) this.mWebView.getHeight()
				/ (this.metrics.heightPixels - getHeightNotificacion());
		float duracion = 1000.0F * (0.8F - dsp);

		if (duracion < 0.0F) {
			duracion = 300.0F;
		}
		TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F,
				Animation.RELATIVE_TO_PARENT, 0.0F,
				Animation.RELATIVE_TO_PARENT, 1.0F - dsp,
				Animation.RELATIVE_TO_PARENT, 0.0F);

		translate.setDuration((long) duracion);
		translate.setStartOffset(50L);
		translate.setFillAfter(true);
		translate.reset();
		RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		ls.setMargins(0, 0, 0, 0);
		this.mWebView.setLayoutParams(ls);
		this.mWebView.setVisibility(View.VISIBLE);
		this.mWebView.clearAnimation();
		this.mWebView.startAnimation(translate);
		this.mWebView.requestFocus();
	}
	
	/**
	 * The overloads default the height to heigth50 and the width to width320.
	 */
	private RelativeLayout.LayoutParams getLayoutBanner(){
		return getLayoutBanner(heigth50);
		
	}
	private RelativeLayout.LayoutParams getLayoutBanner(int alto){
		
		return getLayoutBanner(width320, alto);
		
	}
	private RelativeLayout.LayoutParams getLayoutBanner(int ancho, int alto){
	
		final RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(ancho, alto);
		
		int posIzq = (int) (this.metrics.density * this.posHorizontal + 0.5F);
		// A full-width strip drops the left margin so it is not pushed off the screen edge.
		if(ancho == ViewGroup.LayoutParams.MATCH_PARENT)
			posIzq = 0;

		if (this.posVertical == -1) {
			paramsIV.setMargins(posIzq, 0, 0, 0);
			paramsIV.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		} else if (this.posVertical == -2) {
			paramsIV.setMargins(posIzq, 0, 0, 0);
			paramsIV.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		} else
			paramsIV.setMargins(
					posIzq,
					(int) (this.metrics.density * this.posVertical + 0.5F),
					0, 0);
		
		return paramsIV;
		
	}

	public void limpio() {
		// Setting error first blocks a load that is still running from placing the ad again;
		// cancelling TaskIn and both timers stops queued steps from adding views after cleanup.
		this.error = true;
		try {
			this.layout.removeView(this.mWebView);
			this.layout.removeView(this.im);
			this.layout.removeView(this.cerrar);
			this.layout.removeView(this.pb);

			layout.removeView(ivWeb);

			this.mWebView.stopLoading();
		} catch (NullPointerException e) {
		}
		if (this.brivoraInfo) {
			try {
				eliminarInfo();
			} catch (NullPointerException e) {
			}
		}
		try {

			this.TaskIn.cancel();
		} catch (NullPointerException e) {
		}
		try {
			this.timer2.cancel();
		} catch (NullPointerException e) {
		}
		try {
			this.timer.cancel();
		} catch (NullPointerException e) {
		}
		eliminarRefresco();
	
		pararAudio();
	
	}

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
		// Only e5banner gets the desaparece step; both modes run limpio on the UI thread after
		// T_APARICION ms.
		if (tipoBanner.equals("e5banner"))
			BannerClass.desaparece(this.mWebView, false);

		eliminarInfo();

		eliminarRefresco();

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

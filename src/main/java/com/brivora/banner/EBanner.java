/*
 * Shows an expandable banner made of two WebViews: a collapsed strip (ivBanner) and a larger panel
 * (ivWeb). It adds an arrow image, a larger transparent touch target over the arrow and a
 * transparent click catcher (im), all in the parent RelativeLayout `layout`. actualizarBanner
 * loads both WebViews; once ivWeb's first page finishes, it inserts the views, arrows and
 * listeners and may schedule an automatic collapse. Touching the arrow calls onClickFlechaBaja to
 * expand or onClickFlecha to collapse, and each starts a Timer whose ticks, posted through
 * mHandler, resize ivWeb by PIX pixels until a threshold. Placement follows posVertical: -1 pins
 * to the parent bottom, -2 to the top, and other values are a dp offset from the top; limpio
 * removes the views and cancels the timers.
 */
package com.brivora.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener: im gets it for clicks, flechaBajaListener for touches, and onClick
 * dispatches by view id.
 */
public class EBanner extends BannerClass implements View.OnClickListener, View.OnTouchListener{

	private WebView ivBanner;

	 /**
	  * View ids compared in onClick: 7 on the arrow target while a press should collapse, 8 while
	  * it should expand, and 4 on the click catcher im.
	  */
	 int bFlecha=7;
	 int bFlechaBaja=8;
	 int bEBanner=4;

	/**
	 * Stays true until the user first toggles; the automatic collapse scheduled in onPageFinished
	 * acts only while it is still true.
	 */
	private boolean flagEBannerVirgen = true;
	/**
	 * True while the panel is meant to be open; it picks the arrow offsets, the click catcher's
	 * size and which toggle a touch calls.
	 */
	private boolean flagEBanner = false;

	/**
	 * Sizes in dp, multiplied by metrics.density wherever they become pixel margins; 250-50=200 dp
	 * is how far the arrows shift when expanded.
	 */
	private int anchoEBanner=320;
	private int alturaEBanner=250;
	private int alturaBanner=50;

	/**
	 * Pixel size of ivWeb, copied from width320 and heigth250 in insertarBanners; the animations
	 * treat EbannerHeigth as the full open height.
	 */
	private int EBannerWidth;
	private int EbannerHeigth;
	/**
	 * Set while a resize animation runs, so that arrow presses only shake the arrow; the final
	 * tick clears it and rebuilds the arrows.
	 */
	private boolean isLockListenerFlecha = false;

	private static final int FLECHA_ALTA=0;
	private static final int FLECHA_BAJA=1;

	private int imagenFlecha=FLECHA_BAJA;

	private ImageView flecha;
	private ImageView flechaBajaListener;

	private int heigthFlecha;
	private int widthFlecha;

	private int posXflechas;
	private int posXListener;

	private int marginTop;
	private int marginLeft;

	/**
	 * Pixels ivWeb grows or shrinks on each timer tick.
	 */
	private final int PIX = 9;
	/**
	 * Set on a click on the banner body so that insertarFlechas adds nothing; it is cleared one
	 * second after the close button.
	 */
	private boolean islockinsertarFlechas = false;

	/**
	 * The running resize task; it cancels itself from its own tick once the size threshold is
	 * reached.
	 */
	TimerTask taskFallo;
	private Timer time;

	public EBanner(Context contextoPadre, Handler h, RelativeLayout rl) {
		super(contextoPadre, h, rl);
	}

	@Override
	public void actualizarBanner() {

		// The arrow is 30x14 dp rounded to pixels, so density 2 gives 60x28. posXflechas aligns
		// its right edge with the 320 dp panel's right edge: with posHorizontal 0 that is
		// 640-60=580, and the touch target starts half an arrow further left at 550.
		widthFlecha = (int) (30.0f * metrics.density + 0.5f);
		heigthFlecha = (int) (14.0f * metrics.density + 0.5f);
		posXflechas = (int) ((posHorizontal+anchoEBanner)*metrics.density-widthFlecha+0.5f);
		posXListener = (int) ((posHorizontal+anchoEBanner)*metrics.density-(widthFlecha*1.5)+0.5);
		// flagEBanner copies comienzaExpandido before any view exists, so insertarBanners and
		// insertarFlechas place things for the starting state.
		if (comienzaExpandido) {
			flagEBanner = true;
		}else {
			flagEBanner = false;
		}
		ivWeb=creoWeb(ctxPadre);
		ivWeb.setBackgroundColor(0);
		ivBanner=creoWeb(ctxPadre);
		ivBanner.setBackgroundColor(0);
		ivWeb.setWebViewClient(new WebViewClient() {  
			// These two flags let onPageFinished ignore pages that finish in the middle of a
			// redirect chain.
			boolean loadingFinished = true;
			boolean redirect = false;

			@Override  
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A load error tears everything down via limpio, which also sets error so that a
				// later onPageFinished inserts nothing.
				view.stopLoading();
				error=true;

				bn.didReceivefail();
				limpio();
			}

			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) { 
				// A URL that arrives before the previous page finished marks a redirect; the URL
				// is loaded in the same view.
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
			public void onPageFinished(WebView view, String url) {
				try {
					if(!redirect){
						loadingFinished = true;
					}

					// Views are inserted only on the first clean finish; primeraVez is cleared
					// first so later loads inside ivWeb add no duplicates. Any other finish resets
					// redirect and returns before the animation step.
					if(loadingFinished && !redirect && !error && primeraVez){
						primeraVez =false;

						insertarBanners();
						// im is nulled so that insertarEscuchador creates a click catcher above
						// the newly added WebViews.
						im = null;
						insertarEscuchador();
						if (brivoraInfo) {

							insertarInfo(300);
						}
						insertarFlechas();
						insertarRefresco();
						pixel();
					}
					else{
						redirect = false;   
						return;
					}
				} catch (Exception e) {
					error=true;
					bn.didReceivefail();
					return;
				}
				try {
					// When starting expanded, a Timer fires after tiempoBajada (8000 ms) and
					// collapses through onClickFlecha unless the user has already toggled. The
					// work is posted through mHandler because TimerTask runs on the Timer's own
					// thread.
					if (comienzaExpandido) {
						aparece(ivWeb, false);
						animate(AnimacionInString, ivBanner);
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (flagEBannerVirgen) {
											try {
												onClickFlecha();
											} catch (Exception e) {
												bn.didReceivefail();
											}
										}
									}	
								});
							}
						};
						// Any earlier timer is cancelled first, and a failing cancel is ignored.
						try {
							timer.cancel();
						} catch (Exception e) {
						}
						timer=new Timer();
						timer.schedule(task, tiempoBajada);
					} else {
						animate(AnimacionInString, ivBanner);
					}
				} catch (Exception e) {}
			}    	  
		});

		// ivWeb gets the panel content and ivBanner the strip, each loaded as inline HTML built by
		// getImagenWeb.
		ivWeb.loadData(getImagenWeb(StringRecurso), "text/html", null);
		ivBanner.loadData(getImagenWeb(StringImagen), "text/html", null);

		ivWeb.setHorizontalScrollBarEnabled(false);
		ivBanner.setHorizontalScrollBarEnabled(false);
	}


	@Override
	public void onClick(View v) {
		// Matches the ids assigned in insertarFlechas and insertarEscuchador.
		if(v.getId()==bFlecha){
			try {
				onClickFlecha();
			} catch (Exception e) {}

		}else if(v.getId()== bFlechaBaja){
			try {
				onClickFlechaBaja();
			} catch (Exception e) {}

		}else if(v.getId()==bEBanner){
			try {
				// Blocks arrow insertion while whatever onClickBanner opens is showing.
				islockinsertarFlechas=true;
				onClickBanner();
			} catch (Exception e) {}

		}else if(v.getId()==cerrarID){
			try {
				onClickCerrar();
				// One second after closing, the arrows and click catcher are restored, posted
				// through mHandler so the views are changed on that handler's thread.
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								islockinsertarFlechas=false;
								insertarFlechas();
								insertarEscuchador();
							}
						});
					}
				};
				timer = new Timer();
				timer.schedule(task, 1000);
			} catch (Exception e) {}

		}
	}

	private boolean lockTouch = false;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The toggle happens on ACTION_DOWN: collapse when expanded, expand otherwise. Returning
		// true for every event keeps the whole gesture on this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				if(flagEBanner){
					onClickFlecha();
				}else{
					onClickFlechaBaja();
				}
			} catch (Exception e) {
			}
		}else if (event.getAction() == MotionEvent.ACTION_UP) {
			lockTouch=false;
		}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!lockTouch) {
				try {

					lockTouch =true;


				} catch (Exception e) {
				}
			}
		}
		return true;
	}


	/**
	 * Expands upward, which is used when posVertical is 200 or more so the panel fits above the
	 * strip. ivWeb starts at height 0, and each tick grows it by PIX while the top margin becomes
	 * posVertical in pixels minus the current height, so the bottom edge stays fixed as the panel
	 * rises.
	 */
	private void subeNormal2(){
		isLockListenerFlecha = true;
		RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(EBannerWidth,
				0);
		marginLeft = (int) (posHorizontal *metrics.density + 0.5f);
		marginTop  = 	(int)((posVertical-alturaEBanner+alturaBanner)*metrics.density+0.5f);
		r.setMargins(marginLeft, marginTop, 0, 0);
		ivWeb.setLayoutParams(r);

		taskFallo = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Stops once one more step would pass EbannerHeigth-heigth50, then snaps
						// to getLayoutEbanner's full layout and rebuilds the arrows. getHeight
						// returns the last laid-out size, so each tick builds on the previous
						// tick.
						if (ivWeb.getHeight()+PIX > EbannerHeigth-heigth50) {
							ivWeb.setLayoutParams(getLayoutEbanner(EbannerHeigth));

							taskFallo.cancel();

							if (isLockListenerFlecha) {
								isLockListenerFlecha = false;
								insertarFlechas();
							}
						}else {
							RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(ivWeb.getWidth(),ivWeb.getHeight()+PIX);
							marginLeft=(int)(posHorizontal *metrics.density+0.5f);
							marginTop=(int)((posVertical-alturaEBanner+alturaBanner)*metrics.density+0.5f);
							r.setMargins((int) (posHorizontal *metrics.density+0.5f), 
									(int) (posVertical*metrics.density-ivWeb.getHeight()+0.5f), 0, 0);	
							ivWeb.setLayoutParams(r);
						}
					}
				});
			}};
			// Cancelling the shared Timer keeps one animation running; a new Timer is needed
			// because a cancelled java.util.Timer cannot schedule again.
			try {
				time.cancel();
			} catch (Exception e) {
			}

			time=new Timer();
			// Ticks every T_INT ms (29) after a first delay of the same length.
			time.schedule(taskFallo, T_INT, T_INT);

	}

		/**
		 * Collapses an upward-opening panel: it starts at EbannerHeigth and shrinks by PIX per
		 * tick, keeping the bottom edge at posVertical+alturaBanner dp via the top margin. When
		 * under 15 pixels would remain, it sets height 0.
		 */
		private void bajaNormal2(){
		isLockListenerFlecha = true;
		RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(EBannerWidth,
				EbannerHeigth);
		marginLeft = (int) (posHorizontal *metrics.density + 0.5f);
		marginTop  = 	(int)((posVertical-alturaEBanner+alturaBanner)*metrics.density+0.5f);
		r.setMargins(marginLeft, marginTop, 0, 0);
		ivWeb.setLayoutParams(r);

		taskFallo = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ivWeb.getHeight()-PIX < 15) {
							taskFallo.cancel();
							ivWeb.setLayoutParams(getLayoutEbanner(0));
							if (isLockListenerFlecha) {
								isLockListenerFlecha=false;
								insertarFlechas();
							}
							

						}else {
							RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(ivWeb.getWidth(),ivWeb.getHeight()-PIX);
							marginLeft=(int)(posHorizontal *metrics.density+0.5f); 
							marginTop=(int)((posVertical+alturaBanner)*metrics.density-ivWeb.getHeight()+0.5f);
							r.setMargins((int) (posHorizontal *metrics.density+0.5f), marginTop, 0, 0);	
							ivWeb.setLayoutParams(r);
						}
					}
				});
			}};
			try {
				time.cancel();
			} catch (Exception e) {
			}

			time=new Timer();
			time.schedule(taskFallo, T_INT, T_INT);

	}

	/**
	 * Collapses a downward-opening panel (posVertical -1, -2 or below 200). ivWeb shrinks by PIX
	 * each tick, and unless posVertical is -1, ivBanner moves up by the same amount. Below 59
	 * pixels, ivWeb is set to height 10 and ivBanner returns to its strip layout.
	 */
	private void bajaNormal(){
		isLockListenerFlecha = true;
		ivWeb.setLayoutParams(getLayoutEbanner(EbannerHeigth));

		taskFallo = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ivWeb.getHeight() < 59){
							taskFallo.cancel();
							ivWeb.setLayoutParams(getLayoutEbanner(10));
							if (posVertical != -1) {
								ivBanner.setLayoutParams(getLayoutEbanner(heigth50));
							}
							if (isLockListenerFlecha) {
								isLockListenerFlecha = false;
								insertarFlechas();
							}
						}else {
							ivWeb.setLayoutParams(getLayoutEbanner(ivWeb.getHeight()-PIX));
							if (posVertical != -1) {
								RelativeLayout.LayoutParams l= getLayoutBanner();
								l.setMargins(ivBanner.getLeft(),ivBanner.getTop()-PIX, 0, 0);
								ivBanner.setLayoutParams(l);
							}
						}
					}
				});
			}};
			try {
				time.cancel();
			} catch (Exception e) {}
			time=new Timer();
			time.schedule(taskFallo, T_INT, T_INT);

	}

	/**
	 * Expands downward: ivWeb starts at 41 pixels and grows by PIX each tick while ivBanner,
	 * unless posVertical is -1, moves down by PIX. Once two more steps would pass EbannerHeigth,
	 * it snaps to full height with ivBanner's top at posVertical+200 dp.
	 */
	private void subeNormal(){
		isLockListenerFlecha = true;
		ivWeb.setLayoutParams(getLayoutEbanner(41));

		taskFallo = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ivWeb.getHeight()+PIX+PIX > EbannerHeigth) {
							taskFallo.cancel();
							ivWeb.setLayoutParams(getLayoutEbanner(EbannerHeigth));
							if (posVertical != -1) {
								RelativeLayout.LayoutParams l = new  RelativeLayout.LayoutParams(width320, heigth50);
								l.setMargins(ivBanner.getLeft(), (int)((posVertical+200)*metrics.density+0.5f), 0, 0);
								ivBanner.setLayoutParams(l);
							}
							if (isLockListenerFlecha) {
								isLockListenerFlecha=false;
								insertarFlechas();
							}
						}else {
							if (posVertical != -1) {
								RelativeLayout.LayoutParams l = new  RelativeLayout.LayoutParams(width320, heigth50);
								l.setMargins(ivBanner.getLeft(), ivBanner.getTop()+PIX, 0, 0);
								ivBanner.setLayoutParams(l);
							}
							ivWeb.setLayoutParams(getLayoutEbanner(ivWeb.getHeight() + PIX));
						}
					}
				});
			}};
			try {
				time.cancel();
			} catch (Exception e) {
			}

			time=new Timer();
			time.schedule(taskFallo, T_INT,T_INT);
	}

	/**
	 * Collapse handler: while an animation runs it only shakes the arrow. Otherwise it clears both
	 * flags, shrinks the click catcher to the strip, removes the arrows and picks the direction
	 * with the same posVertical test that getLayoutEbanner uses.
	 */
	public  void onClickFlecha() throws Exception{
		if (isLockListenerFlecha) {
			indicaMalPulsacion();
		}else {
			flagEBanner = false;
			flagEBannerVirgen = false;
			insertarEscuchador();
			eliminarFlechas();
			// Retagged so that the next onClick on this target expands.
			flechaBajaListener.setId(bFlechaBaja);
			toggleImagenFlecha();
			if(!animacionBote){
				if((posVertical-alturaEBanner+alturaBanner+0.5f)*metrics.density>0){
					bajaNormal2();
				}else
					bajaNormal();
			}
		}
	}

	/**
	 * Expand handler, mirroring onClickFlecha; flagEBanner is set before insertarEscuchador so the
	 * click catcher covers the full panel.
	 */
	public void onClickFlechaBaja()throws Exception{
		if (isLockListenerFlecha) {
			indicaMalPulsacion();
		}else {
			// The expanded view may have been made invisible in insertarBanners.
			ivWeb.setVisibility(View.VISIBLE);
			eliminarFlechas();
			flagEBanner = true;
			flagEBannerVirgen = false;
			flechaBajaListener.setId(bFlecha);
			toggleImagenFlecha();
			insertarEscuchador();
			if(!animacionBote){
				if((posVertical-alturaEBanner+alturaBanner+0.5f)*metrics.density>0){
					subeNormal2();
				}else
					subeNormal();

			}
		}
	}

	@Override
	public void limpio(){

		if(brivoraInfo){
			try {
				eliminarInfo();
			} catch (NullPointerException e) {}
		}
		error = true;
		try {
			flecha.clearAnimation();
			layout.removeView(im);
			layout.removeView(ivWeb);
			layout.removeView(ivBanner);
			layout.removeView(flecha);
			layout.removeView(flechaBajaListener);
			layout.removeView(pb);
			layout.removeView(fondo);
			layout.removeView(cerrar);
			layout.removeView(mWebView);
			mWebView.stopLoading();
			ivWeb.stopLoading();
			ivBanner.stopLoading();
			flagEBanner = false;
		} catch (NullPointerException e) {}
		try {
			mpl.stop();
		} catch (NullPointerException e) {}
		eliminarRefresco();
		try {
			taskFallo.cancel();
		} catch (NullPointerException e) {}
		try {
			time.cancel();
		} catch (NullPointerException e) {}
		try {
			timer.cancel();
		} catch (NullPointerException e) {}

	}
	
	/**
	 * ivWeb is added at full size and ivBanner as the strip. When starting expanded in top mode or
	 * below 200 dp, the strip is moved 200 dp lower, under the open panel.
	 */
	private  void insertarBanners(){
		EBannerWidth = width320;
		EbannerHeigth = heigth250;
		layout.addView(ivWeb, getLayoutEbanner(EbannerHeigth));
		layout.addView(ivBanner, getLayoutBanner());
		if (!comienzaExpandido) {
			// The view keeps its layout slot while collapsed.
			ivWeb.setVisibility(View.INVISIBLE);
		}

		if(flagEBanner){
			if (posVertical == -2) {
				RelativeLayout.LayoutParams params= getLayoutBanner();
				params.setMargins((int)(posHorizontal*metrics.density+0.5f), (int)(200*metrics.density+0.5f), 0, 0);
				ivBanner.setLayoutParams(params);
			}else if(posVertical != -1 && (posVertical-alturaEBanner+alturaBanner+0.5f)*metrics.density<0){
				RelativeLayout.LayoutParams params= getLayoutBanner();
				params.setMargins((int)(posHorizontal*metrics.density+0.5f), (int)((posVertical+200)*metrics.density+0.5f), 0, 0);
				ivBanner.setLayoutParams(params);
			}
		}
	}

	private  void eliminarFlechas(){
		try {
			layout.removeView(flecha);
			layout.removeView(flechaBajaListener);
		} catch (Exception e) {}
	}

	private String flechasImgUp;
	private String flechasImgDown;

	/**
	 * Rebuilds the arrow and its touch target for the current flagEBanner and posVertical.
	 * Bottom-pinned and absolute positions of 200 or more record FLECHA_ALTA, while top-pinned and
	 * lower absolute positions record FLECHA_BAJA. When expanded, offsets grow by desfase (200
	 * dp).
	 */
	private   void insertarFlechas(){
		if (!islockinsertarFlechas) {


			eliminarFlechas();

			flecha=new ImageView(ctxPadre);
			flechaBajaListener=new ImageView(ctxPadre);
			flechaBajaListener.setOnTouchListener(this);
			flechasImgUp=flechaImg;
			flechasImgDown=flechasImgUp;

			// The touch target is 1.7 times wider and 2.2 times taller than the arrow.
			RelativeLayout.LayoutParams paramsFlechaBajaListener = new RelativeLayout.
					LayoutParams((int)(widthFlecha*1.7f),(int)(heigthFlecha*2.2f));
			RelativeLayout.LayoutParams paramsFlecha = new RelativeLayout.
					LayoutParams(widthFlecha,heigthFlecha);
			int desfase = 0;
			if (flagEBanner) {
				desfase = alturaEBanner-alturaBanner;
			}
			// Bottom-pinned at density 2 and expanded: (int)(2*(200+50+7)+0.5)=514 minus
			// (int)(28*2.2)=61 gives a 453 px bottom margin.
			if (posVertical == -1) {
				paramsFlechaBajaListener.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
				paramsFlechaBajaListener.setMargins(posXListener, 0, 0, (int)(metrics.density*(desfase+50+PIX-2)+0.5f)-(int)(heigthFlecha*2.2));
				imagenFlecha = FLECHA_ALTA;
				flecha.setImageBitmap(decodeBase64Bitmap(flechasImgUp));
				paramsFlecha.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsFlecha.setMargins(posXflechas, 0, 0, (int)(metrics.density*(desfase+50)-heigthFlecha+0.5f));
			}else if (posVertical == -2) {
				paramsFlechaBajaListener.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsFlechaBajaListener.setMargins(posXListener, (int)(metrics.density*(desfase+50+PIX-2)+0.5f)-(int)(heigthFlecha*2.2), 0, 0);
				imagenFlecha = FLECHA_BAJA;
				flecha.setImageBitmap(decodeBase64Bitmap(flechasImgDown));
				paramsFlecha.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsFlecha.setMargins(posXflechas, 
						(int)(metrics.density*(desfase+50)+0.5f-heigthFlecha-2), 0, 0);
			}else if((posVertical-alturaEBanner+alturaBanner)*metrics.density<0){
				paramsFlechaBajaListener.setMargins(posXListener, (int)(metrics.density*(posVertical+50+desfase+PIX-2)+0.5f-heigthFlecha*2.2f), 0, 0);
				imagenFlecha = FLECHA_BAJA;
				flecha.setImageBitmap(decodeBase64Bitmap(flechasImgDown));
				paramsFlecha.setMargins(posXflechas, (int)(metrics.density*(posVertical+desfase+50)+0.5f)-heigthFlecha, 0, 0);
			}else {
				paramsFlechaBajaListener.setMargins(posXListener, (int)(metrics.density*(posVertical-desfase-PIX+2)+0.5f), 0, 0); 
				imagenFlecha = FLECHA_ALTA;
				flecha.setImageBitmap(decodeBase64Bitmap(flechasImgUp));
				paramsFlecha.setMargins(posXflechas, (int)(metrics.density*(posVertical-desfase)+0.5f), 0, 0);
			}

			layout.addView(flecha, paramsFlecha);			
			layout.addView(flechaBajaListener, paramsFlechaBajaListener);

			// The id tells onClick which toggle applies, bFlecha (collapse) while expanded.
			if (flagEBanner) {
				flechaBajaListener.setId(bFlecha);
			}else{
				flechaBajaListener.setId(bFlechaBaja);
			}
		}
	}

	/**
	 * Creates the click catcher only while im is null, and on every call sizes it to the full
	 * panel when expanded or to the strip otherwise.
	 */
	private   void insertarEscuchador() {
		if (im==null) {
			im=new ImageView(ctxPadre);
			layout.addView(im);
			im.setId(bEBanner);
			im.setOnClickListener(this);
		}
		im.setClickable(true);
		if (flagEBanner) {
			im.setLayoutParams(getLayoutEbanner(EbannerHeigth));
		}else{
			
			im.setLayoutParams(getLayoutBanner());
		}
	}

	/**
	 * Flips between the two images and records the new one in imagenFlecha.
	 */
	private void toggleImagenFlecha(){
		if (imagenFlecha == FLECHA_ALTA) {
			flecha.setImageBitmap(decodeBase64Bitmap(flechasImgDown));
			imagenFlecha = FLECHA_BAJA;
		}else {
			flecha.setImageBitmap(decodeBase64Bitmap(flechasImgUp));
			imagenFlecha = FLECHA_ALTA;
		}
	}



	/**
	 * Also writes the marginLeft and marginTop fields. At density 2, posVertical 300 gives a top
	 * margin of (300-200)*2 = 200 px, so the panel ends at the strip's bottom. posVertical 100
	 * gives 100*2 = 200 px, so the panel starts at the strip's top.
	 */
	private RelativeLayout.LayoutParams getLayoutEbanner(int alturaEbanner){
		RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(EBannerWidth,
				alturaEbanner);
		if (posVertical == -1){//bajo
			r.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			marginLeft = (int)(posHorizontal *metrics.density+0.5f);
			marginTop = 0;
		}else {
			if (posVertical == -2) {//arriba
				r.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				marginLeft = (int) (posHorizontal*metrics.density+0.5f);
				marginTop = 0;
			}else {//valla expandida
				r.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				if ((posVertical-alturaEBanner+alturaBanner+0.5f)*metrics.density<0) {//valla cerca de lo alto de la pantalla
					marginLeft=(int)(posHorizontal *metrics.density+0.5f);
					marginTop=(int)(posVertical *metrics.density+0.5f);
				}else {//normales
					marginLeft=(int)(posHorizontal *metrics.density+0.5f);
					marginTop=(int)((posVertical-alturaEBanner+alturaBanner)*metrics.density+0.5f);
				}
			}
		}
		r.setMargins(marginLeft, marginTop, 0, 0);
		return r;
	}

	/**
	 * Strip layout of width320 by heigth50 at posHorizontal dp from the left; for an absolute
	 * position its top margin is posVertical dp.
	 */
	private RelativeLayout.LayoutParams getLayoutBanner(){
		RelativeLayout.LayoutParams paramsBanner= new  RelativeLayout.LayoutParams(width320, heigth50);
		int marginTopBanner = 0;
		int marginLeftBanner = (int)(posHorizontal*metrics.density+0.5f);

		if (posVertical == -1) {
			paramsBanner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}else if (posVertical == -2) {
			paramsBanner.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		}else{
			paramsBanner.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			if ((posVertical-alturaEBanner+alturaBanner+0.5f)*metrics.density<0) {
				marginTopBanner = (int)(posVertical *metrics.density+0.5f);
			}else{
				marginTopBanner = (int)(posVertical *metrics.density+0.5f);
			}
		}
		paramsBanner.setMargins(marginLeftBanner, marginTopBanner, 0, 0);
		return paramsBanner;
	}

	/**
	 * Shakes the arrow with a 70 ms slide of 8 pixels, repeated once.
	 */
	private void indicaMalPulsacion(){
		TranslateAnimation translate = new TranslateAnimation(0.005f, 8, 0, 0);
		translate.setRepeatCount(1);
		translate.setDuration(70);
		flecha.startAnimation(translate);
	}


	@Override
	protected boolean onBackPressed() {
		// Returns true when the press is consumed, either because MobAd.onBackPress reports true
		// or because isExpand holds and onClickCerrar runs; otherwise it returns false.
		boolean b = true;
		try {
			if (MobAd.onBackPress()) {
				return b;
			}
		} catch (Exception e) {}
		if (isExpand()) {
			try {
				onClickCerrar();
			} catch (Exception e) {}
		}else{
			b = false;
		}
		return b;
	}

	@Override
	protected void out() {
		eliminarFlechas();
		eliminarInfo();
		eliminarRefresco();
		if (flagEBanner) {
			desaparece(ivWeb, false);
		}
		desaparece(ivBanner, false);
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
		try {
			timer.cancel();
		} catch (Exception e) {}
		timer = new Timer();
		timer.schedule(task, T_APARICION);
	}
	/**
	 * Milliseconds before a panel that started expanded collapses by itself.
	 */
	private final int tiempoBajada = 8000;

	//Animcacion bote
	private boolean animacionBote=false;
	private final int T_ANIMACION = 800;
	private final boolean touchEnable = true;
	/**
	 * Field initializers run in order, so alturaEBanner is already 250: 250/9=27 and 800/27=29 ms
	 * per tick.
	 */
	private final int T_INT = T_ANIMACION/(alturaEBanner/PIX);
}

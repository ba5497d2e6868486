/*
 * Shows a video ad tied to a web banner: a 200 dp video strip opens from the banner and closes
 * back into it, below or above the banner depending on the vertical position. actualizarBanner
 * builds the views in stacking order, registers the MediaPlayer listeners and sets the video URI.
 * Once the video is prepared, onPrepared lays out either the opened video or the collapsed banner.
 * Taps on overlay ImageViews are routed by view id through onClick to the open, close and
 * banner-click handlers. Those handlers scale the video's height over 800 ms and use Timer tasks
 * posted through mHandler to finish their work afterwards; flagVideoArriba, lockPulsacion, error
 * and the shared timer field link these steps, and limpio removes everything.
 */
package com.brivora.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tapping any overlay with one of the ids below reaches onClick, because each overlay registers
 * this object as its listener.
 */
public class VEBanner extends BannerClass implements OnClickListener {


	
	/**
	 * View ids compared in onClick: this one closes the open video, bXBanner opens it, and
	 * bveBanner is the full-area tap layer.
	 */
	private final int xVideoId = 9;
	private int posX;
	private final int bXBanner = 10;
	private final int bveBanner = 11;
	/**
	 * Set on the first onPrepared; until then the open and close handlers skip playback control
	 * and their unlock timers.
	 */
	private boolean videoCargado = false;
	
	private MyVideoView videoView;
	
	private int posXd;
	/**
	 * Heights in dp of the banner plus video block (250) and of the banner alone (50), used in the
	 * test that decides whether the video opens below or above the banner.
	 */
	private final int alturaVideo = 250;
	private final int alturaBanner = 50;
	private ImageView videoX;
	private ImageView fondoVideo;
	private ImageView fondoNegro;
	private ImageView escuchaVideoBajoX;
	private ImageView escuchaVideoAltoX;
	/**
	 * True while an open or close animation runs, so taps are ignored until the timer task 810 ms
	 * later clears it; out() sets it and never clears it.
	 */
	private boolean lockPulsacion = false;
	private boolean videoVisibleAnimaciones = false;
	/**
	 * Length in ms of the scale animations; the unlock timers fire 10 ms after it.
	 */
	private final int TIEMPO_ANIMACION = 800;
	/**
	 * Set through showVideoTime; when false, insertaTextoTiempo adds no countdown view.
	 */
	private boolean enableTiempo = false;
	private TextView textViewTiempo;
	private TimerTask taskTexto;
	/**
	 * True while the video is open: subeVideoWeb sets it, and bajaVideoWeb and the collapsed
	 * branch of onPrepared clear it; insertoXVideo and insertarEscuchador read it to choose the
	 * close or open control.
	 */
	private boolean flagVideoArriba;
	/**
	 * Without this permission actualizarBanner builds nothing and calls bn.didOnReload instead.
	 */
	private boolean permisoVideo = false;

	

	public VEBanner(Context CtxPadre, Handler mHander, RelativeLayout layout) {
		super(CtxPadre, mHander, layout);

	}


	public void setpermisoVideo(boolean permiso){
		this.permisoVideo = permiso;

	}


	/**
	 * Must be called before the video opens, since insertaTextoTiempo checks the flag each time it
	 * runs.
	 */
	protected void showVideoTime(boolean textEnable){
		this.enableTiempo = textEnable;
	}



	/**
	 * Order matters: the listeners are attached before the URI is set, and views are added
	 * background first, then video, then web banner, then the im tap layer, so later children draw
	 * on top and im receives the taps; any exception stops the build silently.
	 */
	@Override
	public void actualizarBanner() {


		if(permisoVideo){

			// Converts dp to pixels with rounding; e.g. density 1.5 and posHorizontal 10 give posX
			// = (int) 15.5 = 15, and posXd = (int) (1.5 * 330 + .5) = 495, the banner's right edge
			// where the close or open control is anchored.
			posX = (int) (metrics.density * posHorizontal + .5f);
			posXd = (int) (metrics.density * (posHorizontal+320) + .5f);



			//llamadas al metodo apropiado para el tratamiento del video
			try {
				creoVideo();
				insertarFondoVideo();
				pintamosVideo();
				pintamosBannerVideo();
				creoTextoTiempo();



				// im is added only if nothing has failed so far; insertarEscuchador later sizes it
				// and gives it the bveBanner id.
				im = new ImageView(ctxPadre);
				if (!error) {
					layout.addView(im);
				}




			} catch (Exception e) {

			}


		}else{
			bn.didOnReload();
		}


	}

	private void creoTextoTiempo(){
		textViewTiempo = new TextView(ctxPadre);

	}

	/**
	 * Re-adds the countdown box each time it is called (remove then add), placed at the video's
	 * top-left; the 30 by 15 size and the posHorizontal + 5 offset are raw pixels, not dp.
	 */
	private void insertaTextoTiempo() {


		if(enableTiempo){
			textViewTiempo.setBackgroundColor(Color.argb(100,100,100,100));

			try{
				layout.removeView(textViewTiempo);
				int widthX = 30;
				int heigthX = 15;

				LayoutParams paramsX = new LayoutParams(widthX, heigthX);

				// posVertical -1 and -2 mean bottom-centre and top-centre; any other value is a dp
				// offset from the top.
				if (posVertical == -1) {// abajo->centro
					paramsX.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					paramsX.setMargins(posHorizontal + 5, 0, 0,(int) (metrics.density * alturaVideo + .5f) - heigthX);
				} else if (posVertical == -2) {// arriba-centro
					paramsX.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					paramsX.setMargins(posHorizontal + 5, 0, 0,0);
				} else {
					// The test reduces to posVertical < 199.5: e.g. posVertical 100 gives 100 -
					// 250 + 50 + .5 = -99.5, so the video lies below the banner; 300 gives 100.5,
					// so it lies above.
					if ( (metrics.density*(posVertical - alturaVideo + alturaBanner + .5f) ) <0)//video esta abajo
						paramsX.setMargins(posHorizontal + 5,(int) (metrics.density * posVertical), 0, 0);
					else 
						paramsX.setMargins(posHorizontal+5, (int) (metrics.density * (posVertical - 200f)), 0, 0);//video esta arriba

				}

				layout.addView(textViewTiempo, paramsX);
			}
			catch (Exception e) {

			}

		}



	}


	/**
	 * Shows remaining time as m:ss, then re-arms itself: every 100 ms a task posts
	 * insertaTextoTiempo and this method again to mHandler's thread, until quitarTextoTiempo or
	 * limpio cancels taskTexto.
	 */
	private void actualizarTextoTiempo() {


		// Remaining milliseconds divided into whole seconds; e.g. 75500 ms left gives 75, so
		// minutos 1 and segundos 15.
		int duration=(videoView.getDuration()-videoView.getCurrentPosition())/1000;

		int minutos = duration/60;
		int segundos = duration - minutos*60;

		try {

			String textoActualizar="";



			// Pads single-digit seconds: 65 s gives "1:05", 75 s gives "1:15".
			if(segundos>9){
				textoActualizar = minutos+":"+segundos;
			}else {
				textoActualizar = minutos+":0"+segundos;
			}


			textViewTiempo.setText(textoActualizar);

		} catch (Exception e) {
		}

		try{taskTexto.cancel();}catch(Exception e){}
		// timer is the field the click handlers and out() also assign, so this cancels whichever
		// Timer was stored there last before storing a new one.
		try{timer.cancel();}catch(Exception e){}

		taskTexto = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() { 
					@Override 
					public void run() { 
						insertaTextoTiempo();
						actualizarTextoTiempo();

					} 
				}); 
			}
		};

		timer = new Timer();
		timer.schedule(taskTexto, 100);
	}

	/**
	 * Stops the countdown loop before removing the view; an already cancelled or null task is
	 * ignored.
	 */
	private void quitarTextoTiempo(){
		try{taskTexto.cancel();}catch(Exception e){}
		layout.removeView(textViewTiempo);
	}

	/**
	 * Black backing shown behind the open video; it starts hidden and uses banner-sized params.
	 */
	private void insertarFondoVideo() {
		fondoVideo = new ImageView(ctxPadre);
		fondoVideo.setBackgroundColor(Color.BLACK);
		fondoVideo.setVisibility(View.INVISIBLE);
		layout.addView(fondoVideo, getLayout("banner"));

	}

	/**
	 * Parks the video with a left margin equal to the screen width, i.e. off screen to the right,
	 * until a layout from getLayout("video") moves it into place.
	 */
	private void pintamosVideo() throws Exception {

		LayoutParams paramsVideo = new LayoutParams(width320,(int) (metrics.density * 200f + .5f));
		paramsVideo.setMargins(metrics.widthPixels, 0, 0, 0);
		layout.addView(videoView, paramsVideo);

		// Sets flagVideoArriba and starts a grow animation right away; the collapsed branch of
		// onPrepared later resets the flag.
		this.subeVideoWeb();


		videoView.setBackgroundColor(Color.TRANSPARENT);

		try {
			// An unparsable URI marks the banner as failed so later callbacks do nothing.
			videoView.setVideoURI(Uri.parse(StringRecurso));
		} catch (Exception e) {
			error = true;
			bn.didReceivefail();

		}

	}

	/**
	 * The three listeners post their work through mHandler so view changes run on that handler's
	 * thread, and each checks error so nothing happens after a failure or after limpio.
	 */
	private void creoVideo() throws Exception{

		videoView = new MyVideoView(ctxPadre);

		// When playback ends the video closes back into the banner, the same path as tapping the
		// close control.
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				mHandler.post(new Runnable() { 
					@Override 
					public void run() { 
						if (!error) {
							onClickXVideo();
						}
					}});
			}
		});

		videoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				videoView.stopPlayback();
				Toast toast = Toast.makeText(ctxPadre,
						"Error reproduciendo video", Toast.LENGTH_SHORT);
				toast.show();
				error = true;
				bn.didReceivefail();
				// Returning true marks the error as handled, so the completion listener is not
				// called and the video does not close by that path.
				return true;
			}
		});

		final VEBanner banner = this;

		videoView.setOnPreparedListener(new OnPreparedListener() { 
			public void onPrepared(MediaPlayer m) {
				mHandler.post(new Runnable() { 
					@Override 
					public void run() { 

						if (!error) {
							if (!videoCargado) {
								videoCargado = true;
							}

							// If the ad should start open, the video is moved on screen and the
							// open handler starts playback; otherwise the banner animates in and
							// the video stays parked.
							if (comienzaExpandido) {

								videoView.setLayoutParams(getLayout("video"));

								fondoVideo.setVisibility(View.VISIBLE);

								onClickbXBanner();
								insertaTextoTiempo();
							}else{

								// Cleared here so the controls placed below are the
								// collapsed-state open control and banner-sized tap layer.
								flagVideoArriba = false;

								if(brivoraInfo){
									try {
										insertarInfo(TIEMPO_ANIMACION);
									} catch (Exception e) {
									}
								}

								if(!comienzaExpandido){
									animate(AnimacionInString, ivWeb);
								}
								banner.insertarRefresco();

							}

							// The web banner becomes visible only after the video is ready.
							ivWeb.setVisibility(View.VISIBLE);

							// Both steps read flagVideoArriba, so they run after either branch has
							// set it.
							insertoXVideo();
							insertarEscuchador();
							pixel();

						}}});

			} 

		});
	}

	/**
	 * Loads the banner image as inline HTML into a WebView added hidden with banner-sized params;
	 * any failure is reported through bn.didReceivefail.
	 */
	private void pintamosBannerVideo() throws Exception {
		try {

			ivWeb = creoWeb(ctxPadre);

			ivWeb.loadData(getImagenWeb(StringImagen), "text/html", null);

			layout.addView(ivWeb, getLayout("banner"));

			ivWeb.setVisibility(View.INVISIBLE);
			ivWeb.setBackgroundColor(Color.TRANSPARENT);

			// Keeps link loads inside the same WebView; a network error stops loading and marks
			// the banner failed.
			ivWeb.setWebViewClient(new WebViewClient() {

				boolean loadingFinished = true;
				boolean redirect = false;

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String urlNewString) {

					// A new URL arriving before the current page finished counts as a redirect.
					if (!loadingFinished) {
						redirect = true;
					}

					// Returning true after loading it here stops the system from opening the link
					// elsewhere.
					view.loadUrl(urlNewString);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					loadingFinished = false;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					view.stopLoading();
					error = true;
					bn.didReceivefail();
				}

				@Override
				public void onPageFinished(WebView view, String url) {

					try {

						// A page finished without a pending redirect counts as fully loaded; the
						// redirect flag is then reset.
						if (!redirect) {
							loadingFinished = true;
						}

						if (!loadingFinished || redirect || error) {
							redirect = false;
						}

					} catch (Exception e) {
						error = true;
						bn.didReceivefail();
					}
				}
			});

		} catch (Exception e) {
			bn.didReceivefail();
		}
	}

	/**
	 * Replaces the corner control: a 30 by 14 dp image plus a larger 40 by 30 dp transparent tap
	 * target, both right-aligned to posXd; the target gets the close id when the video is open and
	 * the open id when collapsed.
	 */
	private void insertoXVideo() {

		try{
			videoX.clearAnimation();
			layout.removeView(videoX);
		}catch(Exception e){}

		// e.g. density 2: widthX = (int) 60.5 = 60, so with posXd 640 the image's left margin is
		// 580.
		videoX = new ImageView(ctxPadre);
		videoX.setEnabled(true);
		int widthX = (int) (metrics.density * 30f + .5f);
		int heigthX = (int) (metrics.density * 14f + .5f);
		videoX.setImageBitmap(decodeBase64Bitmap(videoxImg));

		// The tap target is larger than the visible image so the control is easier to hit.
		int widthEscuchaX = (int) (metrics.density * 40f + .5f);
		int heigthEscuchaX = (int) (metrics.density * 30f + .5f);


		try{
			layout.removeView(escuchaVideoBajoX);
		}catch (Exception e) {
			
		}
		try{
			layout.removeView(escuchaVideoAltoX);
		}catch (Exception e) {

		}

		// Video open: the control sits at the top-right of the whole banner plus video block.
		if(flagVideoArriba){

			escuchaVideoAltoX = new ImageView(ctxPadre);
			escuchaVideoAltoX.setId(xVideoId);
			escuchaVideoAltoX.setOnClickListener(this);
			escuchaVideoAltoX.setEnabled(true);

			RelativeLayout.LayoutParams paramsX = new RelativeLayout.LayoutParams(widthX, heigthX);
			RelativeLayout.LayoutParams paramsEscuchaX = new RelativeLayout.LayoutParams(widthEscuchaX, heigthEscuchaX);

			if (posVertical == -1) {// abajo->centro
				paramsX.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsEscuchaX.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				// Bottom margin of 250 dp minus the image height puts the image just below the top
				// edge of the 250 dp block; at density 2: 500 - 28 = 472 px.
				paramsX.setMargins(posXd - widthX, 0, 0,(int) (metrics.density * 250f + .5f) - heigthX);
				paramsEscuchaX.setMargins(posXd - widthEscuchaX, 0, 0,(int) (metrics.density * 250f + .5f) - heigthEscuchaX);
			} else if (posVertical == -2) {// arriba-centro
				paramsX.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsEscuchaX.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsEscuchaX.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsX.setMargins(posXd - widthX, 0, 0,(int) (metrics.density * 250f + .5f) - heigthX);
				paramsEscuchaX.setMargins(posXd - widthEscuchaX, 0, 0,(int) (metrics.density * 250f + .5f) - heigthEscuchaX);
			} else {

				paramsX.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsX.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				paramsEscuchaX.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsEscuchaX.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				if ( (metrics.density*(posVertical-alturaVideo+alturaBanner + .5f) ) <0){//video esta abajo
					paramsX.setMargins(posXd - widthX,(int) (metrics.density * posVertical), 0, 0);
					paramsEscuchaX.setMargins(posXd - widthEscuchaX,(int) (metrics.density * posVertical), 0, 0);
				}	else {
					paramsX.setMargins(posXd - widthX, (int) (metrics.density * (posVertical - 200)), 0, 0);
					paramsEscuchaX.setMargins(posXd - widthEscuchaX, (int) (metrics.density * (posVertical - 200)), 0, 0);
				}
			}

			layout.addView(videoX, paramsX);
			layout.addView(escuchaVideoAltoX, paramsEscuchaX);


			// Fades the image in after the 800 ms opening animation has finished.
			AlphaAnimation alpha;
			alpha = new AlphaAnimation(0.0F, 1.0F);
			alpha.setDuration(300); // duracion de 300 ms de la
			// transicion
			alpha.setStartOffset(TIEMPO_ANIMACION);
			alpha.setFillAfter(true); // el objeto quede en su estado
			// final, para que lo tenga en cuenta
			videoX.startAnimation(alpha);


		}else{
			// Video collapsed: the control sits at the banner's top-right and opens the video when
			// tapped.
			escuchaVideoBajoX = new ImageView(ctxPadre);
			escuchaVideoBajoX.setId(bXBanner);
			escuchaVideoBajoX.setOnClickListener(this);
			escuchaVideoBajoX.setEnabled(true);

			RelativeLayout.LayoutParams paramsX = new RelativeLayout.LayoutParams(widthX, heigthX);
			RelativeLayout.LayoutParams paramsEscuchaX = new RelativeLayout.LayoutParams(widthEscuchaX, heigthEscuchaX);

			if (posVertical == -1) {// abajo->centro
				paramsX.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// Bottom margin of 50 dp minus the image height places it at the top edge of the
				// banner.
				paramsX.setMargins(posXd - widthX, 0, 0,(int) (metrics.density * 50f + .5f) - heigthX);
				paramsEscuchaX.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsEscuchaX.setMargins(posXd - widthEscuchaX, 0, 0,(int) (metrics.density * 50f + .5f) - heigthEscuchaX);
			} else if (posVertical == -2) {// arriba-centro
				paramsX.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsEscuchaX.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsX.setMargins(posXd - widthX, 0, 0, 0);
				paramsEscuchaX.setMargins(posXd - widthEscuchaX, 0, 0, 0);
			} else {
				paramsX.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsX.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				paramsX.setMargins(posXd - widthX,(int) (metrics.density * posVertical), 0, 0);

				paramsEscuchaX.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsEscuchaX.setMargins(posXd - widthEscuchaX,(int) (metrics.density * (posVertical-8)), 0, 0);
			}

			layout.addView(videoX, paramsX);
			layout.addView(escuchaVideoBajoX, paramsEscuchaX);


			// Fades in after 1200 ms (800 * 3 / 2), later than in the open case.
			AlphaAnimation alpha;
			alpha = new AlphaAnimation(0.0F, 1.0F);
			alpha.setDuration(300); // duracion de 300 ms de la
			// transicion
			alpha.setStartOffset(TIEMPO_ANIMACION*3/2);

			alpha.setFillAfter(true); // el objeto quede en su estado
			// final, para que lo tenga en cuenta
			videoX.startAnimation(alpha);

		}



	}

	/**
	 * Collapses the video by scaling its height from 1 to 0 over 800 ms; fill-after keeps it
	 * flattened.
	 */
	private void bajaVideoWeb() {

		flagVideoArriba = false;


		// Pivot 0 shrinks toward the top edge (video below the banner), 1 toward the bottom edge
		// (video above), so the video always folds into the banner.
		int pivot=0;

		if(posVertical == -2){// arriba-centro
			pivot=0;
		}else if(posVertical == -1){// abajo->centro
			pivot=1;
		}else if ( (metrics.density*(posVertical-alturaVideo+alturaBanner + .5f) ) <0){//video esta abajo
			pivot=0;
		}else{
			pivot=1;
		}


		ScaleAnimation scale = new ScaleAnimation(1f, 1f, 1f, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, pivot);



		scale.setDuration(TIEMPO_ANIMACION);
		scale.reset();
		scale.setFillAfter(true);

		videoView.clearAnimation();
		videoView.startAnimation(scale);

	}

	/**
	 * Grows the video from zero height to full, using the same pivot choice as bajaVideoWeb so it
	 * unfolds out of the banner.
	 */
	private void subeVideoWeb() {

		flagVideoArriba = true;

		if (!comienzaExpandido) {

			videoView.setVisibility(View.VISIBLE);

		}

		int pivot=0;

		if(posVertical == -2){// arriba-centro
			pivot=0;
		}else if(posVertical == -1){// abajo->centro
			pivot=1;
		}else if ( (metrics.density*(posVertical-alturaVideo+alturaBanner + .5f) ) <0){//video esta abajo
			pivot=0;
		}else{
			pivot=1;
		}


		ScaleAnimation scale = new ScaleAnimation(1f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, pivot);



		scale.setDuration(TIEMPO_ANIMACION);

		scale.setFillAfter(true);
		scale.reset();

		videoView.clearAnimation();
		videoView.startAnimation(scale);

	}



	/**
	 * Sets error first so pending posted runnables and player callbacks skip their work, then
	 * removes every view this banner added and stops the timers and playback.
	 */
	@Override
	public void limpio() {		
		error = true;




		// A null view or timer throws here and skips the rest of this block; later steps still
		// run.
		try {

			videoView.setVisibility(View.INVISIBLE);

			layout.removeView(ivWeb);
			layout.removeView(this.im);
			layout.removeView(videoX);
			layout.removeView(escuchaVideoBajoX);
			layout.removeView(escuchaVideoAltoX);
			layout.removeView(videoView);
			layout.removeView(pb);
			layout.removeView(fondo);
			layout.removeView(cerrar);
			layout.removeView(mWebView);
			layout.removeView(fondoVideo);
			layout.removeView(textViewTiempo);

			timer.cancel();

		} catch (NullPointerException e) {

		}

		try{taskTexto.cancel();}catch(Exception e){}

		if(brivoraInfo){
			try {
				eliminarInfo();			
			} catch (NullPointerException e) {

			}

		}

		eliminarRefresco();
		stopPlayBack();
		try{
			mpl.stop();
		}catch(NullPointerException npe){}
	}

	/**
	 * Ignores any exception, e.g. when the video was never created.
	 */
	protected void stopPlayBack(){

		try{
			videoView.stopPlayback();

		}catch(Exception e){}

	}

	/**
	 * Dispatches by view id to close, open, banner click or the close button id cerrarID;
	 * exceptions from the last two are swallowed.
	 */
	@Override
	public void onClick(View v) {


		if (v.getId() == xVideoId) {
			onClickXVideo();
		} else if (v.getId() == bXBanner) {
			onClickbXBanner();
		} else if (v.getId() == bveBanner) {

			try {
				onClickVEBanner();
			} catch (Exception e) {
			}

		} else if (v.getId() == cerrarID) {
			try {
				onClickCerrar();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Closes the video: pauses it on a black background, shrinks it, restores the refresh and info
	 * overlays and swaps the controls back to their collapsed form.
	 */
	private void onClickXVideo() {


		// Taps during a running animation are ignored.
		if(!lockPulsacion){

			quitarTextoTiempo();

			lockPulsacion = true;

			if (videoCargado) {

				if(!videoVisibleAnimaciones){
					videoView.setBackgroundColor(Color.BLACK);
					videoView.pause();
				}



				// After the 800 ms animation plus 10 ms, hides the black backing and re-enables
				// taps.
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						mHandler.post(new Runnable() { 
							@Override 
							public void run() { 
								if(videoVisibleAnimaciones){
									videoView.pause();
								}
								fondoVideo.setVisibility(View.INVISIBLE);
								lockPulsacion = false;
							}
						});
					}
				};

				timer = new Timer();
				timer.schedule(task, TIEMPO_ANIMACION+10);


			}

			// Must run before insertoXVideo and insertarEscuchador because it clears
			// flagVideoArriba, which they use to pick the collapsed layout.
			bajaVideoWeb();


			insertarRefresco();
			if(brivoraInfo){
				try {
					insertarInfo(TIEMPO_ANIMACION);
				} catch (Exception e) {
				}
			}




			insertoXVideo();
			insertarEscuchador();

		}



	}

	/**
	 * Opens the video: shows the black backing, grows the video, swaps in the close control and
	 * full-area tap layer, and starts playback once the animation ends.
	 */
	private void onClickbXBanner() {

		if(!lockPulsacion){

			fondoVideo.setVisibility(View.VISIBLE);

			lockPulsacion = true;


			// Sets flagVideoArriba before the controls below are rebuilt.
			subeVideoWeb();

			if (videoCargado) {
				insertoXVideo();
				insertarEscuchador();
				if(!videoVisibleAnimaciones){
					videoView.setLayoutParams(getLayout("video"));
				}else{

					videoView.start();
				}


				// After 810 ms the background turns transparent, playback starts and the countdown
				// loop begins, then taps are re-enabled.
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						mHandler.post(new Runnable() { 
							@Override 
							public void run() { 
								if(!videoVisibleAnimaciones){
									videoView.setBackgroundColor(Color.TRANSPARENT);
									videoView.start();
									actualizarTextoTiempo();
								}
								lockPulsacion = false;
							}
						});
					}
				};

				timer = new Timer();
				timer.schedule(task, TIEMPO_ANIMACION + 10);


			}

			// The refresh and info overlays are removed while the video is open.
			eliminarRefresco();			
			if(brivoraInfo){
				try {
					eliminarInfo();
				} catch (Exception e) {
				}

			}
		}


	}

	/**
	 * Tap on the main area: hides the video and countdown, closes the video first if it is open,
	 * then runs the banner click handler.
	 */
	private void onClickVEBanner() throws Exception {


		videoView.setVisibility(View.INVISIBLE);

		quitarTextoTiempo();


		if(flagVideoArriba){
			fondoVideo.setVisibility(View.INVISIBLE);

			onClickXVideo();

			eliminarInfo();
		}


		onClickBanner();

	}

	/**
	 * The tap layer im covers the banner plus video area when open and only the banner when
	 * collapsed; it must exist, since it is created in actualizarBanner.
	 */
	private void insertarEscuchador() {
		if(flagVideoArriba){

			im.setLayoutParams(getLayout("escuchador"));
		}else{
			im.setLayoutParams(getLayout("banner"));

		}


		im.setEnabled(true);
		im.setId(bveBanner);
		im.setOnClickListener(this);
	}



	/**
	 * Example: at density 1.5 the fixed measure is 480 by 300 px.
	 */
	protected class MyVideoView extends VideoView { 
		public MyVideoView(Context context) { 
			super(context); 
		} 

		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
			// Always measures as 320x200 dp, whatever the parent offers.
			setMeasuredDimension((int) (metrics.density * 320f + .5f), (int) (metrics.density * 200f + .5f)); 
		} 
	} 


	/**
	 * Builds params for all three parts from posVertical and posX, then returns the banner,
	 * listener-area or video params for comp; any string other than "banner" or "escuchador"
	 * returns the video params.
	 */
	private LayoutParams getLayout(String comp) {

		LayoutParams paramsBanner = new LayoutParams(width320, heigth50);
		LayoutParams paramsEscuchador = new LayoutParams(width320, heigth250);
		LayoutParams paramsVideo = new LayoutParams(width320,(int) (metrics.density * 200f + .5f));

		// Bottom-centre: the banner sits at the bottom and the video above it.
		if(posVertical == -1){
			paramsBanner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsVideo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			paramsEscuchador.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			paramsBanner.setMargins(posX, 0, 0, 0);
			// A bottom-aligned video sits 50 dp above the bottom edge, above the banner; a
			// top-aligned one sits 50 dp below the top.
			paramsVideo.setMargins(posX, 0, 0, (int) (metrics.density * 50f + .5f));
			paramsEscuchador.setMargins(posX, 0, 0, 0);
		}else if(posVertical == -2){
			paramsBanner.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			paramsVideo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			paramsEscuchador.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			paramsBanner.setMargins(posX, 0, 0, 0);
			paramsVideo.setMargins(posX, (int) (metrics.density * 50f + .5f), 0, 0);
			paramsEscuchador.setMargins(posX, 0, 0, 0);
		}else{
			// Video below: it starts 50 dp under the banner's top; video above: it starts 200 dp
			// above it, and the listener area starts there too so it spans video and banner.
			if ( (metrics.density*(posVertical - alturaVideo + alturaBanner + .5f) ) <0){//video esta abajo
				paramsBanner.setMargins(posX, (int) (metrics.density * posVertical + .5f), 0, 0);
				paramsVideo.setMargins(posX, (int) (metrics.density * (posVertical+50) + .5f), 0, 0);
				paramsEscuchador.setMargins(posX, (int) (metrics.density * posVertical + .5f), 0, 0);
			}	else {
				paramsVideo.setMargins(posX, (int) (metrics.density * (posVertical - 200f) + .5f), 0, 0);
				paramsBanner.setMargins(posX, (int) (metrics.density * posVertical + .5f), 0, 0);
				paramsEscuchador.setMargins(posX, (int) (metrics.density * (posVertical - 200f) + .5f), 0, 0);
			}
		}

		// Only one set of params is returned; the other two are discarded.
		if(!comp.equals("banner")){
			if(comp.equals("escuchador")){
				paramsBanner = paramsEscuchador;
			}else{
				paramsBanner = paramsVideo;
			}
		}

		return paramsBanner;
	}


	/**
	 * Returns true when the press was consumed, either by MobAd.onBackPress() or by closing an
	 * expanded banner, and false otherwise.
	 */
	@Override
	protected boolean onBackPressed() {
		
		
		try{
			if(MobAd.onBackPress()){
				return true;
			}
		}catch (Exception e) {
		}

		
		
		//si el banner esta expandido se cierra
		if(isExpand()){
			// Any exception while closing is ignored, and the press still counts as consumed.
			try {
				onClickCerrar();
			} catch (Exception e) {
			}
			return true;
		}


		return false;
	}


	/**
	 * Starts the exit: fades the web banner, removes overlays and the control, blocks taps, then
	 * calls limpio after T_APARICION ms on mHandler's thread.
	 */
	@Override
	protected void out() {
		
		BannerClass.desaparece(ivWeb, false);
		eliminarInfo();
		eliminarRefresco();




		try{
			videoX.clearAnimation();
			layout.removeView(videoX);
		}catch(Exception e){}

		// Left set so no open or close can start during the exit delay.
		lockPulsacion = true;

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

/*
 * Shows an interstitial ad inside a parent RelativeLayout, as video, web page, still image,
 * animated GIF or audio, on top of BannerClass. actualizarBanner picks a loader from
 * tipoIntersticial (configurarVideo, cargarImagenWeb or configurarAudio). When the content is
 * ready, the loader adds views, a tap overlay and a close button, then calls insertarIntersticial
 * to run the entry animation and schedule timed steps. onClick and onBackPressed route taps on the
 * close button, the banner and the opened web page. onClickCerrarIntersticial plays the exit
 * animation and then calls limpio, which removes views and cancels tasks. Timer tasks post their
 * work to mHandler, and each schedule replaces the shared timer field.
 */
package com.brivora.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for its own views and tells them apart by id: cerrarID for the page
 * opened after a banner tap, bBanner for the full-screen tap overlay, and cerrarIntersticialID for
 * the close button.
 */
public class IntersticialBanner extends BannerClass implements OnClickListener{
	
	/**
	 * Holds a still (non-GIF) image; the background step of cargarImagenWeb fills it.
	 */
	private ImageView anuncioIntersticial;
	/**
	 * Plays the video ad. Its onMeasure sizes it from the parent layout, not from the measure
	 * specs.
	 */
	private MyVideoView mVideoView;
	/**
	 * Sits behind the video. For VIDEO type it is the view that is animated in and out, and it
	 * shows the corporate image while the video is hidden.
	 */
	private ImageView cortinilla;
	private TimerTask taskInsertarCerrar;
	private TimerTask taskInsertarEscuchador;
	/**
	 * Stays at -1 until setTipoIntersticial is called. cargarImagenWeb changes IMAGEN to
	 * IMAGEN_GIF when the download decodes into frames, so later steps take the GIF branches.
	 */
	private int tipoIntersticial = -1;
	/**
	 * Chooses both the entry and the exit animation. The default 1 is POPUP.
	 */
	private int animacionEntrada = 1;
	/**
	 * Id given to the close button so onClick can route it to the close path.
	 */
	private int cerrarIntersticialID = 33;
	private TimerTask taskTexto;
	private TextView textViewTiempo;
	/**
	 * Closes an image or GIF ad on its own after tiempoCierreIntersticial ms.
	 */
	private TimerTask taskCierreImagen;
	private TimerTask taskInVideo;
	private TimerTask taskPingVideo;
	
	//GIF
	private TimerTask taskAnimacionGif;
	/**
	 * The GIF frame now attached to the layout. The next frame replaces it in the layout.
	 */
	private ImageView gifActual;
	private int gifCount = 0;
	/**
	 * Index of the frame in imagenGif that is showing; it wraps to 0 after gifCount - 1.
	 */
	private int gifCountActual = 0;
	/**
	 * Taken from frame 0 and used as the delay for every frame.
	 */
	private int gifDelay = 0;
	/**
	 * Holds one ImageView per decoded frame, in decode order.
	 */
	private List<ImageView>  imagenGif = new ArrayList<ImageView>();
	
	/**
	 * Delay before the tap overlay gets its real listener, so early taps are ignored.
	 */
	private static final int TIEMPO_ESCUCHADOR = BannerClass.getTiempoAnimacionWeb();
	/**
	 * Start offset of the close button's fade-in, in ms.
	 */
	private static final int TIEMPO_CAN_SKIP_AD = 1000;
	/**
	 * Size in pixels. It becomes FILL_PARENT in fullscreen mode, and several branches test for
	 * that value.
	 */
	private int heightIntersticial;
	private int widthIntersticial;
	/**
	 * Matches the dimension value 0 that setDimensionIntersticial(int) treats as fullscreen.
	 */
	public static final int FULLSCREEN = 0;
	
	/*Tipos de anuncios y animaciones disponibles  */
	public static final int VIDEO = 0;
	public static final int WEB = 1;
	public static final int IMAGEN = 2;
	private static final int IMAGEN_GIF = 3;//no se deberia ver
	public static final int AUDIO=4;

	
	//animaciones de entrada
	public static final int FLIP=0;
	public static final int POPUP=1;
	public static final int ALPHA=2;
	public static final int NOTHING=3;
	public static final int SLIDE=4;
	public static final int BALL=5;
	public static final int ROTATE=6;
	public static final int SCALE = 1;
	
	/**
	 * Video length in seconds, compared with position/1000. Tracking pings are only sent when it
	 * is above 0.
	 */
	private int duracionVideo = -1;
	private boolean isWebActive = false;//si se pulsa en el intersticial
	private boolean canSkip = true;
	/**
	 * Each ping flag makes its tracking URL fire at most once per instance.
	 */
	private boolean ping0=false;
	private boolean ping1=false;
	private boolean ping2=false;
	private boolean ping3=false;
	private boolean ping4=false;
	private boolean pingPause = false;
	private String trackingStartUrl="";
	private String trackingFirstQuartileUrl="";
	private String trackingMidpointUrl="";
	private String trackingThirdQuartileUrl="";
	private String trackingCompleteUrl="";
	private String clickPause="";

	/**
	 * Default auto-close time for image and GIF ads, in ms.
	 */
	private int tiempoCierreIntersticial =  7000;
	/**
	 * Turns the remaining-time label on or off during video playback.
	 */
	private boolean enableTiempo=false;
	
	private ImageView.ScaleType SCALETYPE=ImageView.ScaleType.FIT_CENTER;
	private int colorFondo=Color.BLACK;//por defecto color del intersticial
	
	/**
	 * Creates the views once per instance. The default size is 200x230 dp rounded to pixels; with
	 * density 2.0 that is 400 px wide and 460 px tall.
	 */
	protected IntersticialBanner(Context contextoPadre, Handler h, RelativeLayout rl) {
		super(contextoPadre, h, rl);
		mWebView=creoWeb(contextoPadre);
		mVideoView = new MyVideoView(ctxPadre);
		cortinilla =  new ImageView(ctxPadre);

		anuncioIntersticial = new ImageView(ctxPadre);
		heightIntersticial = (int) ((metrics.density * 230) + 0.5f);
		widthIntersticial = (int) ((metrics.density * 200) + 0.5f);
	}
	
	protected void setTiempoCierreIntersticial(int tiempo){
		tiempoCierreIntersticial=tiempo;
	}
	
	protected void showVideoTime(boolean showText){
		enableTiempo=showText;
	}
	
	protected void canSkipAd(boolean skip){
		canSkip=skip;
	}
	
	protected void setBackGroundColor(int Color){
		colorFondo=Color;
	}
	
	protected void setDuracion(int duracion){
		duracionVideo = duracion;
	}
	
	protected void setTrackingClicks(String start,String firstQuartile,String midpoint,String thirdQuartile,String complete,String pause){
		trackingStartUrl=start;
		trackingFirstQuartileUrl=firstQuartile;
		trackingMidpointUrl=midpoint;
		trackingThirdQuartileUrl=thirdQuartile;
		trackingCompleteUrl=complete;
		clickPause=pause;
	}
	
	protected void setTipoIntersticial(int tipoIntersticial){
		this.tipoIntersticial = tipoIntersticial;
	}
	
	protected void setAnimacionInOut(int tipoAnimacionInOut){
		this.animacionEntrada = tipoAnimacionInOut;
	}

	/**
	 * A value of -1 means FILL_PARENT and resets the matching position to 0. Any other value is in
	 * dp and becomes pixels: with density 1.5, 300 becomes 450.5, truncated to 450, and 250
	 * becomes 375.5, truncated to 375.
	 */
	private void setDimensionIntersticial(int width,int height){
		if (height == -1){
			heightIntersticial = LayoutParams.FILL_PARENT;
			this.posVertical=0;
		}
		else
			heightIntersticial = (int) ((metrics.density * height) + 0.5f);
		
		if (width == -1){
			widthIntersticial = LayoutParams.FILL_PARENT;
			this.posHorizontal =0;
		}
		else
			widthIntersticial = (int) ((metrics.density * width) + 0.5f);
	}

	/**
	 * Dimension 0 passes FILL_PARENT (-1) for both sides, which takes the -1 branches above. Any
	 * other value gives a fixed 300x250 dp box.
	 */
	public void setDimensionIntersticial(int dimension){
		if(dimension == 0){//Modo fullscreen
			this.SCALETYPE=ScaleType.FIT_CENTER;
			setDimensionIntersticial(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);//siempre la misma dimension para fullscreen
		}else{
			setDimensionIntersticial(300, 250);
		}		
	}

	@Override
	public void actualizarBanner() {		
		try{
			// The WEB type starts nothing here.
			if (tipoIntersticial == WEB){
			}
			else if(tipoIntersticial == VIDEO){
				configurarVideo();
			}
			else if (tipoIntersticial == IMAGEN){
				cargarImagenWeb();
			}
			else if (tipoIntersticial == AUDIO){
				configurarAudio();
			}
		}catch(Exception at){
			error=true;
			bn.didReceivefail();
		}
	}

	@Override
	public void limpio() {
		if (this.brivoraInfo){
			try{eliminarInfo();}catch(Exception ae){}
		}
		error=true;
		isExpand=false;
		isWebActive=false;


		try{layout.removeView(mWebView);
		layout.removeView(mVideoView);
		layout.removeView(cortinilla);
		layout.removeView(ivWeb);
		layout.removeView(fondo);
		layout.removeView(pb);
		layout.removeView(im);
		layout.removeView(cerrar);
		layout.removeView(anuncioIntersticial);
		layout.removeView(textViewTiempo);
		mWebView.stopLoading();}catch(NullPointerException ax){}
		// gifActual stays null unless a GIF was decoded, so it is removed on its own.
		try{layout.removeView(gifActual);}catch(NullPointerException ax){}
		
		try{taskInVideo.cancel();}catch(Exception ae){}
		try{taskTexto.cancel();}catch(Exception ae){}
		try{taskCierreImagen.cancel();}catch(NullPointerException ax){}	
		try{taskPingVideo.cancel();}catch(NullPointerException ax){}
		try{taskAnimacionGif.cancel();}catch(NullPointerException ax){}
		try{taskInsertarCerrar.cancel();}catch(NullPointerException ax){}
		try{taskInsertarEscuchador.cancel();}catch(NullPointerException ax){}
		pararAudio();
		// Cancels only the Timer held at this moment; tasks scheduled on earlier Timers are
		// stopped by the cancel calls above.
		try{timer.cancel();}catch(NullPointerException ax){}
	}

	@Override
	public void onClick(View v) {
		try{layout.removeView(im);
		}catch(Exception ae){}
		try{taskAnimacionGif.cancel();}catch(Exception ae){}
		try{layout.removeView(pb);}catch(Exception ae){}
		try{quitarTextoTiempo();}catch(Exception ae){}
		// cerrarID closes the page that a banner tap opened and reports that the interstitial
		// ended.
		if( v.getId() ==cerrarID){// Click en WEB
			try{layout.removeView(gifActual);}catch(Exception ae){}
			try{onClickCerrar();}catch(Exception ae){}
			isWebActive=false;
			bn.didOutIntersticial();
		}else if(v.getId() ==bBanner){// Click en Banner
			try{taskInsertarCerrar.cancel();}catch(Exception ae){}
			try{taskCierreImagen.cancel();}catch(Exception ae){}
			try{layout.removeView(mWebView);}catch(Exception ae){}
			try{mVideoView.setVisibility(View.INVISIBLE);}catch(Exception a){}
			try{cortinilla.setVisibility(View.INVISIBLE);}catch(Exception a){}
			try{layout.removeView(cortinilla);}catch(Exception ae){}
			try{layout.removeView(cerrar);}catch(Exception ae){}
			try{layout.removeView(anuncioIntersticial);}catch(Exception ae){}
			try{layout.removeView(mVideoView);}catch(Exception ae){}
			isWebActive=true;
			try{onClickBanner();}catch(Exception ae){}
		}else if (v.getId()==cerrarIntersticialID){//Click en boton Cerrar
			try{
				bn.didUserCloseAd();
				// The pause ping is sent at most once and only when a video duration was set.
				if(duracionVideo>0&&!pingPause){
					//ping a clic pause
					bn.doPing(clickPause);
					pingPause=true;
				}
				onClickCerrarIntersticial();
			}catch(Exception ax){}
		}
	}
	
	/**
	 * Stops the timed tasks, picks the view to animate out by type, runs the exit animation and
	 * schedules cleanup. For video the curtain gets the corporate image again and the video is
	 * removed, so the exit plays on the curtain.
	 */
	private void onClickCerrarIntersticial() {
		try{taskAnimacionGif.cancel();}catch(Exception ae){}
		try{taskPingVideo.cancel();}catch(Exception ae){}
		try{taskCierreImagen.cancel();}catch(Exception ae){}
		try{taskInVideo.cancel();}catch(Exception ae){}
		try{layout.removeView(im);}catch(Exception ae){}
		View viewIntersticial;//la view que se esta mostrando
		if (tipoIntersticial==VIDEO){
			cortinilla.setImageBitmap(decodeBase64Bitmap(corporativeImg));
			cortinilla.setScaleType(ScaleType.FIT_XY);
			viewIntersticial = cortinilla;
			mVideoView.pause();
			layout.removeView(mVideoView);
		}
		else if (tipoIntersticial==WEB){
			viewIntersticial= mWebView;
			mWebView.stopLoading();
		}else if (tipoIntersticial==IMAGEN){
			viewIntersticial= anuncioIntersticial;
			mWebView.stopLoading();
			mWebView.setVisibility(View.INVISIBLE);
		}else if (tipoIntersticial==IMAGEN_GIF){
			viewIntersticial=gifActual;
			mWebView.stopLoading();
			mWebView.setVisibility(View.INVISIBLE);
		}else if (tipoIntersticial==AUDIO){//si es audio me salgo
			limpio();
			return;
		}else//NUNCA DEBERIA PASAR POR AQUI...
			return;
		
		try{layout.removeView(cerrar);}catch(Exception ae){}

		// Every animated exit runs for 1000 ms. Any value without a branch just hides the view.
		if (animacionEntrada==POPUP){
			desaparece(viewIntersticial,true);
		}else if (animacionEntrada == ALPHA){
			desaparece(viewIntersticial,false);
		}else if (animacionEntrada == FLIP){	
			flipOut(viewIntersticial, layout, 1000);
		}else if (animacionEntrada == SLIDE){
			// Moves the view down by one parent height. FillAfter keeps it off screen until
			// cleanup removes it.
			TranslateAnimation t = new TranslateAnimation( Animation.RELATIVE_TO_PARENT,
					0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,
					0f,Animation.RELATIVE_TO_PARENT,1f);
			t.setDuration(1000);
			t.setFillAfter(true);
			viewIntersticial.startAnimation(t);
		}else if(animacionEntrada == BALL){
			// Same as SLIDE but moves the view up by one parent height.
			TranslateAnimation t = new TranslateAnimation( Animation.RELATIVE_TO_PARENT,
					0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,
					0f,Animation.RELATIVE_TO_PARENT,-1f);
			t.setDuration(1000);
			t.setFillAfter(true);
			viewIntersticial.startAnimation(t);
		}else if (animacionEntrada == ROTATE){
			RotateAnimation rotate;
			// Math.random() is in [0,1), so doubling it and truncating gives 0 or 1. 0 turns -180
			// degrees around the middle of the right edge; 1 turns +180 degrees around the middle
			// of the left edge.
			int giro = (int)(Math.random()*2);
			if (giro == 0)
				rotate = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 0.5f);
			else
				rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.5f);
			
			rotate.setDuration(1000);
			rotate.setFillAfter(true);
			viewIntersticial.startAnimation(rotate);
		}else
			viewIntersticial.setVisibility(View.INVISIBLE);
		eliminarRefresco();
		eliminarInfo();
		TimerTask taskLimpio = new TimerTask(){
			public void run(){
				mHandler.post(new Runnable(){
					public void run(){
						try{
							limpio();
							bn.didOutIntersticial();
						}catch (Exception a){
						}
					}
				});
			}
		};
		timer = new Timer();
		// 1100 ms leaves the 1000 ms exit animation time to finish before limpio removes the
		// views.
		timer.schedule(taskLimpio, 1100); 
	}

	/**
	 * Runs once the content is ready. It chooses the view to animate, starts the type's timed
	 * steps and then plays the entry animation. desfase delays the video start until the entry
	 * animation is over: 100 + 1000 = 1100 ms, or 1300 + 1000 = 2300 ms for ROTATE.
	 */
	protected void insertarIntersticial(){
		int desfase = 100;
		if (animacionEntrada == ROTATE)
			desfase=1300;
		isExpand=true;
		View viewIntersticial;//la view que se esta mostrando
		if (tipoIntersticial == VIDEO){
			 viewIntersticial = cortinilla;
			 mVideoView.setBackgroundColor(Color.TRANSPARENT);
			pixel();
			taskInVideo = new TimerTask(){
				public void run(){
					mHandler.post(new Runnable(){
						public void run(){
							// A 1.0 scale with fillAfter undoes the 0.001 height collapse set in
							// configurarVideo. This reveals the video just as playback starts, and
							// the curtain bitmap is cleared.
							ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
							scale.setDuration(0);
							scale.setFillAfter(true);
							scale.reset();
							mVideoView.start();
							mVideoView.clearAnimation();
							mVideoView.startAnimation(scale);
							cortinilla.setImageBitmap(null);
							
							if (brivoraInfo == true)
								insertarInfo(0);
							creoTextoTiempo();
							actualizarTextoTiempo();

						}
					});
				}
			};
			timer = new Timer();
			timer.schedule(taskInVideo, desfase+1000);
			timer = new Timer();
		}
		else if (tipoIntersticial == WEB){
			viewIntersticial = mWebView;
			// A web ad gets no auto-close task; it stays until it is closed.
			ping();
			pixel();
			if (brivoraInfo == true)
				insertarInfo(0);
		}
		else if (tipoIntersticial == IMAGEN){
			viewIntersticial = anuncioIntersticial;
			pixel();
			taskCierreImagen = new TimerTask(){
				public void run(){
					mHandler.post(new Runnable(){
						public void run(){
							bn.didTimeRefreshOut();
							onClickCerrarIntersticial();
						}
					});
				}
			};
			timer = new Timer();
			// After tiempoCierreIntersticial ms, the timeout is reported and the exit runs as if
			// the user had closed the ad.
			timer.schedule(taskCierreImagen, tiempoCierreIntersticial);
			
			/*Animacion Imagen*/
			TimerTask task = new TimerTask(){
				public void run(){
					mHandler.post(new Runnable(){
						public void run(){
							anuncioIntersticial.setVisibility(View.VISIBLE);
							if (heightIntersticial != LayoutParams.FILL_PARENT )
								setPosicion(metrics.heightPixels/2 - 125,metrics.widthPixels/2 - 150);
							
							if (brivoraInfo == true)
								insertarInfo(0);
						}
					});
				}
			};
			timer = new Timer();
			timer.schedule(task, 1000);
		}
		else if (tipoIntersticial == IMAGEN_GIF){
			// The first frame is animated in; later frames are swapped in by iniciarAnimacionGif
			// after 1000 ms.
			viewIntersticial = imagenGif.get(0);
			pixel();
			taskCierreImagen = new TimerTask(){
				public void run(){
					mHandler.post(new Runnable(){
						public void run(){
							bn.didTimeRefreshOut();
							onClickCerrarIntersticial();
						}
					});
				}
			};
			timer = new Timer();
			timer.schedule(taskCierreImagen, tiempoCierreIntersticial);
			
			TimerTask task = new TimerTask(){
				public void run(){
					mHandler.post(new Runnable(){
						public void run(){
							anuncioIntersticial.setVisibility(View.VISIBLE);
							iniciarAnimacionGif();
							
							if (brivoraInfo == true)
								insertarInfo(0);
						}
					});
				}
			};
			timer = new Timer();
			timer.schedule(task, 1000);
		}
		else if (tipoIntersticial == AUDIO){
			if (brivoraInfo == true)
				insertarInfo(0);
			return;
		}else
			return;

		// NOTHING and unknown values match no branch, so the view appears without animation.
		if (animacionEntrada==POPUP){
			BannerClass.aparece(viewIntersticial,true);
		}else if (animacionEntrada == ALPHA){
			BannerClass.aparece(viewIntersticial,false);
		}else if (animacionEntrada == FLIP){
			flipIn(viewIntersticial, layout, 1000);
		}else if (animacionEntrada == SLIDE){
			 // Slides in from one parent height below to its place over 1000 ms.
			 AnimationSet as = new AnimationSet(false);
			 TranslateAnimation t = new TranslateAnimation( Animation.RELATIVE_TO_PARENT,
					 0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,
					 1f,Animation.RELATIVE_TO_PARENT,0f);
			 t.setDuration(1000);
			 as.addAnimation(t);			 
			 viewIntersticial.startAnimation(as);
		}else if(animacionEntrada == BALL){
			animate("4",viewIntersticial);
		}else if (animacionEntrada == ROTATE){
			animate("7",viewIntersticial);
		}
	}//fin insertarIntersticial
	
	/**
	 * Shows the next frame and then schedules itself again after gifDelay ms. The loop stops once
	 * the pending task is cancelled. The index wraps: with 3 frames it goes 0, 1, 2, 0.
	 */
	protected void iniciarAnimacionGif(){
		taskAnimacionGif = new TimerTask(){
			public void run(){
				mHandler.post(new Runnable(){
					public void run(){
						try{
							gifCountActual++;
							
							if (gifCountActual > gifCount - 1 )
								gifCountActual = 0;
							
							layout.removeView(gifActual);
							RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
							r.addRule(RelativeLayout.CENTER_IN_PARENT);
							gifActual = imagenGif.get(gifCountActual);
							layout.addView(gifActual,r);
							
							// Re-adding a frame puts it above the close button, so the button is
							// raised again each tick.
							try{cerrar.bringToFront();}catch(Exception a){}
							
							iniciarAnimacionGif();
						}catch(Exception e){}
					}
				});
				
			} };
			
		timer = new Timer();
		timer.schedule(taskAnimacionGif,gifDelay);
	}
	
	/**
	 * Plays the trimmed StringRecurso URI with no ad view. Completion and error both stop the
	 * player and clean up, and only completion reports the timeout.
	 */
	protected void configurarAudio(){
		mpl=MediaPlayer.create(ctxPadre,Uri.parse(StringRecurso.trim()));
		mpl.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mHandler.post(new Runnable(){
					public void run(){
						mpl.stop();
						limpio();
						bn.didTimeRefreshOut();
					}
			});
		}});
		mpl.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast toast = Toast.makeText(ctxPadre,"Error en el reproductor", Toast.LENGTH_SHORT);
				toast.show();
				mpl.stop();
				limpio();
				// Returning false tells MediaPlayer the error was not handled, so it also calls
				// the completion listener.
				return false;
		}});
		mpl.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			public void onPrepared(MediaPlayer mp){
				mHandler.post(new Runnable(){
					public void run(){
					// Starts playback only if the ad has not been cleaned up or failed, and adds a
					// close button only when skipping is allowed.
					if (!error){
						mpl.start();
						if(canSkip)
							insertarBotonCerrar();
					}//fin if(!error)
				}});
				
		}});
	}//fin configurarAudio()
	
	/**
	 * Creates a new label each time a video starts; insertaTextoTiempo adds it to the layout.
	 */
	private void creoTextoTiempo(){
		textViewTiempo = new TextView(ctxPadre);
	}
	
	/**
	 * Runs on every 100 ms tick. It removes and re-adds the label so the label stays on top of the
	 * video, at a fixed 30x15 px, centred, 3 px from the top, on a translucent grey.
	 */
	private void insertaTextoTiempo(){
		if(enableTiempo){
			textViewTiempo.setBackgroundColor(Color.argb(100, 100, 100, 100));
			try{
				layout.removeView(textViewTiempo);
				int widthX = 30;
				int heigthX = 15;
				RelativeLayout.LayoutParams paramsX = new RelativeLayout.LayoutParams(widthX, heigthX);
				paramsX.addRule(RelativeLayout.CENTER_HORIZONTAL);
				paramsX.setMargins(0, 3, 0, 0);
				
				layout.addView(textViewTiempo, paramsX);
				
			}catch(Exception e){}
		}
	}
	
	/**
	 * Shows the remaining time as m:ss, sends quartile pings, and reschedules itself every 100 ms
	 * after cancelling the previous task, so only one chain runs. For example, duration 95000 and
	 * position 20500 give 74 s, shown as 1:14; 65 s is shown as 1:05.
	 */
	private void actualizarTextoTiempo(){
		String s;
		int tiempoRestante = (mVideoView.getDuration() - mVideoView.getCurrentPosition())/1000;
		int minutos = tiempoRestante / 60;
		int segundos = tiempoRestante - (minutos * 60);
		
		int tiempoReproducion=(mVideoView.getCurrentPosition())/1000;
		// Integer quarter marks of duracionVideo. With 40 s, the pings fire once playback passes
		// 10, 20 and 30 s.
		if(tiempoReproducion>(duracionVideo/4)&&duracionVideo>0&&!ping1){
			bn.doPing(trackingFirstQuartileUrl);
			ping1=true;
		}
		if(tiempoReproducion>(duracionVideo/2)&&duracionVideo>0&&!ping2){
			bn.doPing(trackingMidpointUrl);
			ping2=true;
		}
		if(tiempoReproducion>(duracionVideo*3/4)&&duracionVideo>0&&!ping3){
			bn.doPing(trackingThirdQuartileUrl);
			ping3=true;
		}
		
		try{
			if (segundos > 9)
				s = minutos + ":" + segundos;
			else
				s = minutos + ":0" + segundos;
			textViewTiempo.setText(s);
		}catch(Exception a){}
		try{taskTexto.cancel();}catch(Exception a){}
		taskTexto = new TimerTask(){
			public void run(){
				mHandler.post(new Runnable(){
					public void run(){
					
						insertaTextoTiempo();
						actualizarTextoTiempo();

				}});
			}
		};
		timer = new Timer();
		timer.schedule(taskTexto, 100);
	}
	
	/**
	 * Stops the update chain before removing the label, so no tick puts it back.
	 */
	private void quitarTextoTiempo(){
		try{taskTexto.cancel();}catch(Exception a){}
		layout.removeView(textViewTiempo);
	}
	
	/**
	 * Stacks the curtain, then the video, then the tap overlay, in that z-order. It collapses the
	 * video to 0.001 of its height so nothing shows yet, and installs the callbacks. The URI is
	 * set last so every listener is in place before loading starts.
	 */
	protected void configurarVideo(){
		RelativeLayout.LayoutParams paramsVideo=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		paramsVideo.setMargins(0,
				0,
				0,
				0);
		layout.addView(cortinilla,paramsVideo);

		RelativeLayout.LayoutParams paramsVideo1=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		paramsVideo1.setMargins(0,
				0,
				0,
				0);
		paramsVideo1.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(mVideoView,paramsVideo1);
		insertarEscuchadorVideo();
		
		ScaleAnimation scale = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.001f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		scale.setDuration(0);
		scale.setFillAfter(true);
		scale.reset();
		mVideoView.clearAnimation();
		mVideoView.startAnimation(scale);
		// At the end of playback, the timeout is reported and the exit runs. The complete ping is
		// sent once if a duration was set.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mHandler.post(new Runnable(){
					public void run(){
						if (!error){
							bn.didTimeRefreshOut();
							isExpand=false;
							onClickCerrarIntersticial();
							if(duracionVideo>0&&!ping4){
								//ping a clic complete
								bn.doPing(trackingCompleteUrl);
								ping4=true;
							}
						}
					}
				});
		}});
		this.mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast toast = Toast.makeText(ctxPadre,"Error reproduciendo video", Toast.LENGTH_SHORT);
				toast.show();
				error = true;
				bn.didReceivefail();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own.
				return true;
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mHandler.post(new Runnable(){
					public void run(){
						// When the video is prepared, it sends the start ping, adds the close
						// button and sets the curtain image. It also enables the overlay's tap
						// listener, which stays a no-op until now. It then places the curtain and
						// calls insertarIntersticial.
						if (!error){
							if(duracionVideo>0&&!ping0){
								//ping a clic start
								bn.doPing(trackingStartUrl);
								ping0=true;
							}
							if(canSkip)
								insertarBotonCerrar();
							isExpand=true;
							cortinilla.setBackgroundColor(Color.BLACK);
							cortinilla.setImageBitmap(decodeBase64Bitmap(corporativeImg));
							cortinilla.setScaleType(ScaleType.FIT_XY);
							im.setOnClickListener(IntersticialBanner.this);
							primeraVez=false;
							try{
								layout.removeView(pb);
							}catch(Exception a){}
							
							RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(widthIntersticial, heightIntersticial);
							// posVertical -1 pins the curtain to the bottom and -2 to the top.
							// Other values are a top margin in dp. posHorizontal 10 at density 2
							// gives a 20 px left margin.
							if (posVertical == -1){//abajo
								paramsIV.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								paramsIV.setMargins((int) ((metrics.density * posHorizontal) + 0.5f), 0, 0, 0);
							}else if (posVertical == -2){//arriba
								paramsIV.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								paramsIV.setMargins((int) ((metrics.density * posHorizontal) + 0.5f), 0, 0, 0);
							}else{
								paramsIV.setMargins((int) ((metrics.density * posHorizontal) + 0.5f),
										(int) ((metrics.density * posVertical) + 0.5f), 0, 0);
							}
							cortinilla.setLayoutParams(paramsIV);
							
							insertarIntersticial();
						}//fin if(!error)
					}
			});	
		}});
		
		mVideoView.setVideoURI(Uri.parse(StringRecurso));
	}//fin configurarVideo	

	@Override
	protected boolean onBackPressed(){
		try{
			if(MobAd.onBackPress())
				return true;
		}catch (Exception e){}
		if(isExpand()){
			View aux= new View(this.ctxPadre);
			if(isWebActive){
				aux.setId(cerrarID);
				onClick(aux);
			}else if(canSkip){
				aux.setId(cerrarIntersticialID);
				onClick(aux);
			}
			return true;
		}else
			return false;
	}

	@Override
	protected void out() {
		limpio();
	}

	/**
	 * Adds the close button after 1000 ms. In fullscreen it uses crearBotonCerrar; otherwise it
	 * builds a 40 dp button that fades in over 400 ms after a 1000 ms offset. In both cases the
	 * button ends with cerrarIntersticialID.
	 */
	protected void insertarBotonCerrar(){
		taskInsertarCerrar = new TimerTask(){
			public void run(){
				mHandler.post(new Runnable(){
					public void run(){
						if (heightIntersticial == LayoutParams.FILL_PARENT ){
							crearBotonCerrar();
							cerrar.setId(cerrarIntersticialID);
							cerrar.setOnClickListener(IntersticialBanner.this);
						}
						else{	
							int pixels = (int) ((metrics.density * 40) + 0.5f);
							cerrar = new ImageView(ctxPadre);
							cerrar.setId(cerrarID);
							cerrar.setBackgroundColor(Color.TRANSPARENT);
							cerrar.setImageBitmap(decodeBase64Bitmap(cerrarImg));
							cerrar.setEnabled(true);
							cerrar.setVisibility(View.VISIBLE);
							cerrar.setClickable(false);
							cerrar.setScaleType(ScaleType.CENTER_CROP);
							
							TimerTask click = new TimerTask(){
								public void run(){
									mHandler.post(new Runnable(){
										public void run(){
										}
									});
								}
							};
							timer = new Timer();
							timer.schedule(click,TIEMPO_CAN_SKIP_AD + 200);
							
							AlphaAnimation alpha = new AlphaAnimation(0.0f,1.0f);
							alpha.setDuration(400);
							alpha.setStartOffset(TIEMPO_CAN_SKIP_AD);
							cerrar.clearAnimation();
							cerrar.startAnimation(alpha);
							
							RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(pixels,pixels);
							ls.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							// The margins are measured from the screen centre. With density 2 on a
							// 1080x1920 screen: left = 540 + 210 = 750, top = 960 - 270 = 690, and
							// the button is 80 px square.
							ls.setMargins(metrics.widthPixels/2 + (int) ((metrics.density * 105) + 0.5f) ,
									metrics.heightPixels/2 - (int) ((metrics.density * 135) + 0.5f),
									0, 0);
							layout.addView(cerrar,ls);
							cerrar.setId(cerrarIntersticialID);
							cerrar.setOnClickListener(IntersticialBanner.this);
						}
					}
				});
			}
		};
		timer = new Timer();
		timer.schedule(taskInsertarCerrar, 1000);
	}

	/**
	 * Covers the layout with an overlay whose id is bBanner. It starts with a no-op listener, and
	 * the real one is attached after TIEMPO_ESCUCHADOR ms.
	 */
	private void insertarEscuchador(){
		im = new ImageView(ctxPadre);
		im.setOnClickListener(new OnClickListener(){public void onClick(View v){}});
		im.setId(bBanner);//utilizado como flag para detectar cuando se pulsa en el banner
		layout.addView(im,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		taskInsertarEscuchador = new TimerTask(){
			public void run(){
				mHandler.post(new Runnable(){
					public void run(){
						im.setOnClickListener(IntersticialBanner.this);
					}
				});
			}
		};
		timer = new Timer();
		timer.schedule(taskInsertarEscuchador, TIEMPO_ESCUCHADOR);
	}
	
	/**
	 * The same overlay as insertarEscuchador, but the real listener is attached in the video's
	 * onPrepared callback.
	 */
	private void insertarEscuchadorVideo(){
		im = new ImageView(ctxPadre);
		im.setOnClickListener(new OnClickListener(){public void onClick(View v){}});
		im.setId(bBanner);//utilizado como flag para detectar cuando se pulsa en el banner
		layout.addView(im,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	}

	protected void InsertarGif(){
	}
	
	/**
	 * Downloads StringImagen off the UI thread and decides between a GIF and a still image. Then,
	 * in onPostExecute, it adds the views, the tap overlay and the close button, and starts the
	 * entry animation.
	 */
	protected void cargarImagenWeb(){
		class ImageLoadTask extends AsyncTask<Void,Void,Void>{
			GifDecoder decoder;
			protected void onPostExecute(Void result){
				// A null decoder means the download or decode threw, and this is reported as a
				// failed ad.
				if (decoder==null){
					bn.didReceivefail();
					return;
				}
				if (decoder.getFrameCount()!=0){
					// Builds one ImageView per frame with the configured scale type and background
					// colour.
					for (int i=0; i< decoder.getFrameCount(); i++){
						ImageView iaux= new ImageView(ctxPadre);
						iaux.setImageBitmap(decoder.getFrame(i));
						iaux.setScaleType(SCALETYPE);
						iaux.setBackgroundColor(colorFondo);
						imagenGif.add(iaux);
					}
					gifCount=decoder.getFrameCount();
					gifCountActual=0;
					gifDelay = decoder.getDelay(0);
					
					gifActual = imagenGif.get(gifCountActual);
					RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
					r.addRule(RelativeLayout.CENTER_IN_PARENT);
					layout.addView(gifActual,r);
					
					tipoIntersticial = IMAGEN_GIF;
					insertarEscuchador();
					if(canSkip)
						insertarBotonCerrar();
				}else{
					// A still image fills the layout in fullscreen mode and is centred at the
					// fixed size otherwise.
					if (heightIntersticial == LayoutParams.FILL_PARENT)
						layout.addView(anuncioIntersticial,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					else{
						RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(widthIntersticial,heightIntersticial);
						r.addRule(RelativeLayout.CENTER_IN_PARENT);
						layout.addView(anuncioIntersticial,r);
					}
					insertarEscuchador();
					if(canSkip)
						insertarBotonCerrar();
				}
				mWebView.setVisibility(View.INVISIBLE);
				cortinilla.setVisibility(View.VISIBLE);
				insertarIntersticial();
			}
			protected Void doInBackground(Void... params) {
				try{
					decoder = new GifDecoder();
					decoder.read((InputStream)new URL(StringImagen).getContent());
					// Zero frames is treated as a still image, so the URL is fetched a second time
					// as a Drawable. Only CENTER is kept as a scale type; anything else becomes
					// FIT_XY.
					if (decoder.getFrameCount()==0){//si no es gif
						try{//imagen normal
							
							anuncioIntersticial.setImageDrawable(Drawable.createFromStream((InputStream)new URL(StringImagen).getContent(),StringImagen));
						}
						catch (Exception ae){
						}

						if(SCALETYPE==ScaleType.CENTER)
							anuncioIntersticial.setScaleType(ScaleType.CENTER);
						else
							anuncioIntersticial.setScaleType(ScaleType.FIT_XY);
						anuncioIntersticial.setBackgroundColor(colorFondo);
					}
				}catch (Exception ex){
					// Any download or decode exception leaves decoder null for onPostExecute.
					decoder = null;
				}
				return null;
			}
		}//fin ImageLoadTask
		new ImageLoadTask().execute();
	}//fin cargarImagenWeb

	
	/**
	 * Ignores the measure specs. The longer side of the layout becomes the width, and three
	 * quarters of it becomes the height. A 1080x1920 layout gives 1920x1440, and so does a
	 * 1920x1080 layout.
	 */
	protected class MyVideoView extends VideoView {
	    public MyVideoView(Context context) {
	        super(context);
	    }
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    	int width=layout.getWidth();
			    int height = layout.getHeight();
	    	if(width>height)
	    		setMeasuredDimension(layout.getWidth(),layout.getWidth()*3/4);
	    	else
	    		setMeasuredDimension(layout.getHeight(),layout.getHeight()*3/4);
	    }
	}
	
}

/*
 * Base for an Android banner ad. It stores the creative's settings, animates the banner onto the
 * screen and, on a click, expands a full-screen WebView over a branded background. Setters fill
 * the image, audio, click and tracking fields before subclasses draw the banner. onClickBanner
 * stops audio and the refresh timer, then elevoWeb and crearBotonCerrar build the overlay and, one
 * second later, cargoWeb loads the page; onClickCerrar slides it away. Timers provide the delays,
 * and each timed step posts its work to mHandler, while tracking goes out through the
 * BannerNotification listener.
 */
package com.brivora.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Abstract and declared as a View.OnClickListener without defining onClick, so subclasses supply
 * onClick; cargaPagina registers this object as the close button's listener.
 */
public abstract class BannerClass implements View.OnClickListener{
	protected final boolean debugMode=false;
	protected final boolean redimensionarBanner=false;
	protected final boolean cerrar10px=false;
	/**
	 * Created only by animation type 6 and otherwise null; pararAudio tolerates the null by
	 * catching the exception.
	 */
	protected MediaPlayer mpl;
	/**
	 * Passed unchanged to BrivoraInfo in insertarInfo; -1 is the value used until setPosicion
	 * runs.
	 */
	protected int posVertical=-1;
	/**
	 * Set by setPosicion, where -3 becomes a centred left offset in dp; this field is also
	 * forwarded to BrivoraInfo.
	 */
	protected int posHorizontal=0;
	/**
	 * Id given to the close button in crearBotonCerrar.
	 */
	protected final int cerrarID=1;
	protected final int bBanner=2;
	protected BannerNotification bn;
	protected ProgressBar pb;
	protected ImageView cerrar,fondo,im;
	/**
	 * One second: the length of the overlay slide, the delay before cargoWeb runs, and the close
	 * button's fade-in offset.
	 */
	protected static final int TIEMPO_ANIMACION_WEB=1000;
	protected WebView ivWeb,mWebView;
	/**
	 * Base length in ms of the appear and disappear effects; the bounce steps of animation type 4
	 * subtract from it, for example 500-200 = 300 ms.
	 */
	protected static final int T_APARICION=500;
	/**
	 * Delay in ms before insertarRefresco asks the listener for a new banner; the default is 25
	 * seconds.
	 */
	protected int tiempoRefresh=25000;
	/**
	 * Parsed by animate into an animation type; the default "1" selects the branch that does
	 * nothing.
	 */
	protected String AnimacionInString ="1";
	/**
	 * timer holds the Timer most recently made by animate, cargaPagina, cargoWeb or onClickCerrar;
	 * timerRefrescoBanner only serves the refresh.
	 */
	protected Timer timer,timerRefrescoBanner;
	protected TimerTask taskRefresco;
	/**
	 * direccionFinal is the page opened on click, direccionBrivora the click-tracking URL and
	 * pixel the impression URL.
	 */
	protected String StringRecurso="",StringImagen,StringAudio="",direccionFinal="",direccionBrivora="",pixel="";
	protected Handler mHandler;
	protected Context ctxPadre;
	protected RelativeLayout layout;
	/**
	 * lockPixel and lock_Ping make the impression and click pings fire at most once; redirect and
	 * loadingFinished track page loads in cargoWeb; isExpand is true while the overlay is open.
	 */
	protected boolean comienzaExpandido=false,lockPagina=false,lockPixel=false,lock_Ping=false,error=false,primeraVez=true,loadingFinished=false,redirect=false,isExpand=false,brivoraInfo=false;
	/**
	 * The info badge, created by insertarInfo and replaced on each call.
	 */
	protected BrivoraInfo MobAd;
	
	protected DisplayMetrics metrics;
	/**
	 * Pixel sizes of the standard 320x50 and 320x250 dp banner shapes, computed once in the
	 * constructor.
	 */
	protected int width320,heigth50,heigth250;

	//IMAGENES
	protected String cerrarImg="",flechaImg="",videoxImg="",corporativeImg="";
	
	//CONSTRUCTORES
	public BannerClass(Context contextoPadre, Handler h, RelativeLayout rl){
		// Builds a preconfigured WebView immediately and converts dp to pixels with +0.5 so the
		// cast rounds to nearest; at density 2.0, 320 dp gives 640.5, stored as 640, and 50 dp
		// gives 100.
		ctxPadre=contextoPadre;
		ivWeb=creoWeb(contextoPadre);
		layout=rl;
		mHandler=h;
		metrics=contextoPadre.getResources().getDisplayMetrics();
		width320=(int) (metrics.density*320f+0.5f);	
		heigth50	=(int) (metrics.density*50f+0.5f);	
		heigth250=(int) (metrics.density*250f+0.5f);	
	}
	
	//LISTENER
	public void enableBrivoraInfo(boolean enableInfo){
		// Controls whether onClickBanner removes the info badge before expanding.
		brivoraInfo=enableInfo;
	}
	
	/**
	 * Stores the four Base64 strings as given; they are decoded only when the overlay and close
	 * button are built.
	 */
	public void setStringRecursos(String string64cerrar,String string64flecha, String string64videox, String string64corporative){
		cerrarImg=string64cerrar;
		flechaImg=string64flecha;
		videoxImg=string64videox;
		corporativeImg=string64corporative;
	}
	
	/**
	 * The listener receives every ping, failure, close and refresh callback; most methods call it
	 * without a null check, so it must be set before use.
	 */
	public void setBannerNotificationListener(BannerNotification b){
		bn=b;
	}
	
	/**
	 * The string is trimmed and parsed as a Uri only when animation type 6 runs.
	 */
	public void setAudio(String url){
		StringAudio=url;
	}
	
	public void setComenzarExpandido(boolean enableComenzarExpandido){
		comienzaExpandido=enableComenzarExpandido;
	}
	
	/**
	 * Opened by cargoWeb on click, either in the WebView or through an external intent.
	 */
	public void setDireccionFinal(String urlClickFinal){
		direccionFinal=urlClickFinal;
	}
	
	public void setPixel(String urlPixel){
		pixel=urlPixel;
	}
	
	public void setDireccionBrivora(String urlBrivora){
		direccionBrivora=urlBrivora;
	}
	
	/**
	 * Value is in milliseconds and read when insertarRefresco schedules the next refresh.
	 */
	public void setTiempoRefresco(int refresco){
		tiempoRefresh=refresco;
	}
	
	public void setImagen(String img){
		StringImagen=img;
	}
	
	public void setResource(String res){
		StringRecurso=res;
	}
	
	/**
	 * Numeric strings select an animation in animate; an empty or non-numeric string makes it pick
	 * one at random.
	 */
	public void setIn(String tipoIn){
		AnimacionInString=tipoIn;
	}
	
	/**
	 * The vertical value is stored as given; for the horizontal one, any value below -3 becomes 0
	 * and other values pass through.
	 */
	public void setPosicion(int posV, int posH){
		posVertical=posV;
		// Worked example of the -3 case: with widthPixels 1080 and density 3, half the width is
		// 540 px, which is 180 dp, and 180 - 160 leaves a left offset of 20 dp.
		if(posH<-3)
			posHorizontal=0;
		else if(posH==-3)
			// Centra horizontalmente un banner de 320dp
			posHorizontal=(int) (((metrics.widthPixels/2)/metrics.density)-160f);
		else
			posHorizontal=posH;
	}

	//METODOS
	protected WebView creoWeb(Context ctx){
		// JavaScript on, geolocation off, wide viewport with overview mode so pages fit the width,
		// zoom controls on and scroll bars hidden; focus is requested so the page can receive
		// input.
		WebView web=new WebView(ctx);
		web.getSettings().setGeolocationEnabled(false);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.setVerticalScrollBarEnabled(false);
		web.setHorizontalScrollBarEnabled(false);
		web.requestFocus(View.FOCUS_DOWN);
		web.setEnabled(true);
		return web;
	}


	/**
	 * Starts a 500 ms entrance on the view, either a scale from zero about its centre or a fade
	 * from transparent; fill-after keeps the final state.
	 */
	public static void aparece(View v, boolean scaleIn){
		if(scaleIn){
			ScaleAnimation scale = new ScaleAnimation((float) 0.0, (float) 1.0, (float) 0.0, (float) 1.0, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
		    scale.setDuration(T_APARICION);
		    scale.setFillAfter(true);
		    v.startAnimation(scale);
		}else{
			AlphaAnimation alpha = new AlphaAnimation((float)0.0, (float)1.0 );
		    alpha.setDuration(T_APARICION);
		    alpha.setFillAfter(true);
		    v.startAnimation(alpha);
		}
	}

	/**
	 * Mirror of aparece: scales down to nothing about the centre or fades to transparent in 500
	 * ms, and fill-after leaves the view hidden afterwards.
	 */
	public static void desaparece(View v, boolean scaleIn){
		if(scaleIn){
			ScaleAnimation scale = new ScaleAnimation((float) 1.0, (float) 0.0, (float) 1.0, (float) 0.0, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
		    scale.setDuration(T_APARICION);
		    scale.setFillAfter(true);
		    v.startAnimation(scale);
		}else{
			AlphaAnimation alpha = new AlphaAnimation((float)1.0, (float)0.0);
		    alpha.setDuration(T_APARICION);
		    alpha.setFillAfter(true);
		    v.startAnimation(alpha);
		}
	}

	/**
	 * Runs FlipAnimation on vFinal and a short fade on vInicial, timed to sit around the flip's
	 * midpoint.
	 */
	public void flipIn(View vInicial, View vFinal, int duracion){
		FlipAnimation flip=new FlipAnimation(180f,0f, metrics.widthPixels/2,0f,0.7f, FlipAnimation.ScaleUpDownEnum.SCALE_NONE);
		flip.setDuration(duracion);
		AlphaAnimation alpha = new AlphaAnimation((float)0.0, (float)1.0 );
		// With duracion 1000 the fade starts at 450 ms and lasts 100 ms, so it spans the flip's
		// halfway mark at 500 ms.
		alpha.setStartOffset(duracion/2-(duracion/20));
		alpha.setDuration(duracion/10);

		vInicial.startAnimation(alpha);

		vFinal.startAnimation(flip);
	}

	/**
	 * Same timing as flipIn, but vInicial fades out and fill-after keeps it invisible once the
	 * fade ends.
	 */
	public void flipOut(View vInicial, View vFinal, int duracion){
		FlipAnimation flip=new FlipAnimation(180f,0f, metrics.widthPixels/2,0f,0.7f, FlipAnimation.ScaleUpDownEnum.SCALE_NONE);
		flip.setDuration(duracion);
		AlphaAnimation alpha = new AlphaAnimation((float)1.0, (float)0.0);
		alpha.setStartOffset(duracion/2-(duracion/20));
		alpha.setDuration(duracion/10);
		alpha.setFillAfter(true);
		vInicial.startAnimation(alpha);
		vFinal.startAnimation(flip);
	}

	/**
	 * Chooses an animation type from the string and starts it on v, in some cases scheduling
	 * follow-up steps through timers that post to mHandler.
	 */
	protected void animate(String stringAnimacion, final View v){
		// Cancels the Timer stored in the field; on the first call the field is null and the
		// exception is swallowed.
		try{
			timer.cancel();
		}catch(Exception e){
			//Animacion nueva, no habia ninguna corriendo.
		}
		// Explicit types run from 1 to 7; the random choice nextInt(4) yields 0 to 3, and 0
		// matches no branch, so it starts nothing.
		int tipoAnimacion,duracion=1000;
		if(stringAnimacion.equals("")){
			Random r=new Random();
			tipoAnimacion=r.nextInt(4);
		}else{
			try{
				tipoAnimacion=Integer.parseInt(stringAnimacion);
			}catch(NumberFormatException e){
				Random r=new Random();
				tipoAnimacion=r.nextInt(4);
			}
		}
		// Type 1 leaves the view as it is.
		if(tipoAnimacion==1){
			
		}else if(tipoAnimacion==2){
			// Type 2 slides in from one parent height below while fading in, both over one second.
			AnimationSet sa=new AnimationSet(true);
			TranslateAnimation translate = new TranslateAnimation(
		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
		            TranslateAnimation.RELATIVE_TO_PARENT, 1,
		            TranslateAnimation.RELATIVE_TO_PARENT, 0);
		    translate.setDuration(duracion);
		    translate.setFillAfter(true);
	        translate.reset();
		    AlphaAnimation alpha = new AlphaAnimation((float)0.0, (float)1.0 );
		    alpha.setDuration(duracion);
		    alpha.setFillAfter(true);
	        alpha.reset();
		    sa.addAnimation(translate);
		    sa.addAnimation(alpha);
		    sa.start();
		    sa.start();
		    v.startAnimation(sa);
		}else if(tipoAnimacion==3){
			ScaleAnimation scale = new ScaleAnimation((float) 0.0, (float) 1.0, (float) 0.0, (float) 1.0, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
		    scale.setDuration(duracion);
		    scale.reset();
	        v.clearAnimation();
		    v.startAnimation(scale);
		}else if(tipoAnimacion==4){
			// Type 4 drops the view in from one parent height above in 500 ms, then timed steps
			// bounce it with shrinking heights.
			TranslateAnimation translate = new TranslateAnimation(
		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
		            TranslateAnimation.RELATIVE_TO_PARENT, -1,  
		            TranslateAnimation.RELATIVE_TO_PARENT, 0);      
		    translate.setDuration(T_APARICION);
		    translate.setFillAfter(true);
	        translate.setInterpolator(new AccelerateInterpolator(1.0f));
	        translate.reset();
	        v.clearAnimation();
		    v.startAnimation(translate);
		    v.setEnabled(true);
		    	// The six steps fire at 500, 800, 1100, 1300, 1550 and 1650 ms, alternating an
		    	// upward move and a return, to 0.2, 0.1 and 0.03 of the parent height; each ends
		    	// as the next one starts.
		    	TimerTask taskBote1=new TimerTask() {            
				  	  @Override                              
				  	  public void run () {
				        mHandler.post( new Runnable() {
			                public void run() {
			                	TranslateAnimation translate = new TranslateAnimation(
			    		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
			    		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
			    		            TranslateAnimation.RELATIVE_TO_PARENT, 0,  
			    		            TranslateAnimation.RELATIVE_TO_PARENT, -(float) 0.2);        
			    		    translate.setInterpolator(new DecelerateInterpolator(1.0f));
			    		    translate.setDuration(T_APARICION-200);
			    		    translate.setFillAfter(true);
			    	        translate.reset();
			    	        v.clearAnimation();
			    		    v.startAnimation(translate);
			                }
				        });
				      }  
				    };  	    
				    // A fresh Timer for each step lets every bounce run on its own schedule; the
				    // field ends up holding the last one.
				    timer=new Timer();
				    timer.schedule(taskBote1, T_APARICION);
				    
				    
			    	 TimerTask taskBote2=new TimerTask() {            
						  	  @Override                              
						  	  public void run () {
						        mHandler.post( new Runnable() {
					                public void run() {
					                	TranslateAnimation translate = new TranslateAnimation(
					    		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
					    		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
					    		            TranslateAnimation.RELATIVE_TO_PARENT, -(float) 0.2,  
					    		            TranslateAnimation.RELATIVE_TO_PARENT, 0);        
					    		    translate.setDuration(T_APARICION-200);
					    		    translate.setInterpolator(new AccelerateInterpolator(1.0f));
					    		    translate.setFillAfter(true);
					    	        translate.reset();
					    	        v.clearAnimation();
					    		    v.startAnimation(translate);
					                }
						        });
						      }  
						    };  	    
						    timer=new Timer();
						    timer.schedule(taskBote2, T_APARICION+300);
						    
						    TimerTask taskBote3=new TimerTask() {            
							  	  @Override                              
							  	  public void run () {
							        mHandler.post( new Runnable() {
						                public void run() {
						                	TranslateAnimation translate = new TranslateAnimation(
						    		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
						    		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
						    		            TranslateAnimation.RELATIVE_TO_PARENT, 0,  
						    		            TranslateAnimation.RELATIVE_TO_PARENT, -(float) 0.1);        
						    		    translate.setDuration(T_APARICION-300);
						    		    translate.setInterpolator(new DecelerateInterpolator(1.0f));
						    		    translate.setFillAfter(true);
						    	        translate.reset();
						    	        v.clearAnimation();
						    		    v.startAnimation(translate);
						                }
							        });
							      }  
							    };  	    
							    timer=new Timer();
							    timer.schedule(taskBote3, T_APARICION+600);
							    
							    TimerTask taskBote4=new TimerTask() {            
								  	  @Override                              
								  	  public void run () {
								        mHandler.post( new Runnable() {
							                public void run() {
							                	TranslateAnimation translate = new TranslateAnimation(
							    		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
							    		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
							    		            TranslateAnimation.RELATIVE_TO_PARENT, -(float) 0.1,  
							    		            TranslateAnimation.RELATIVE_TO_PARENT, 0);        
							    		    translate.setDuration(T_APARICION-300);
							    		    translate.setFillAfter(true);
							    		    translate.setInterpolator(new AccelerateInterpolator(1.0f));
							    	        translate.reset();
							    	        v.clearAnimation();
							    		    v.startAnimation(translate);
							                }
								        });
								      }  
								    };  	    
								    timer=new Timer();
								    timer.schedule(taskBote4, T_APARICION+800);
								    
								    TimerTask taskBote5=new TimerTask() {            
									  	  @Override                              
									  	  public void run () {
									        mHandler.post( new Runnable() {
								                public void run() {
								                	TranslateAnimation translate = new TranslateAnimation(
								    		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
								    		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
								    		            TranslateAnimation.RELATIVE_TO_PARENT, 0,  
								    		            TranslateAnimation.RELATIVE_TO_PARENT, -(float) 0.03);        
								    		    translate.setDuration(T_APARICION-350);
								    		    translate.setFillAfter(true);
								    		    translate.setInterpolator(new DecelerateInterpolator(1.0f));
								    	        translate.reset();
								    	        v.clearAnimation();
								    		    v.startAnimation(translate);
								                }
									        });
									      }  
									    };  	    
									    timer=new Timer();
									    timer.schedule(taskBote5, T_APARICION+1050);
									    
									    TimerTask taskBote6=new TimerTask() {            
										  	  @Override                              
										  	  public void run () {
										        mHandler.post( new Runnable() {
									                public void run() {
									                	TranslateAnimation translate = new TranslateAnimation(
									    		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
									    		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
									    		            TranslateAnimation.RELATIVE_TO_PARENT, -(float) 0.03,  
									    		            TranslateAnimation.RELATIVE_TO_PARENT, 0);        
									    		    translate.setDuration(T_APARICION-350);
									    		    translate.setInterpolator(new AccelerateInterpolator(1.0f));
									    	        translate.reset();
									    	        v.clearAnimation();
									    		    v.startAnimation(translate);
									                }
										        });
										      }  
										    };  	    
										    timer=new Timer();
										    timer.schedule(taskBote6, T_APARICION+1150);
		}else if(tipoAnimacion==5){
			// Type 5 shrinks the view to nothing while it slides in from above over 600 ms, then a
			// timer grows it back to full size over another 600 ms.
			AnimationSet sa=new AnimationSet(true);
			ScaleAnimation scale = new ScaleAnimation((float) 1.0, (float) 0.0, (float) 1.0, (float) 0.0, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
		    scale.setDuration(duracion-400);
		    scale.setFillAfter(true);
		    scale.reset();
		    TranslateAnimation translate = new TranslateAnimation(
		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
		            TranslateAnimation.RELATIVE_TO_PARENT, 0,
		            TranslateAnimation.RELATIVE_TO_PARENT, -1,  
		            TranslateAnimation.RELATIVE_TO_PARENT, 0);        
		    translate.setDuration(duracion-400);
		    translate.setFillAfter(true);
	        translate.reset();
		    sa.addAnimation(scale);
		    sa.addAnimation(translate);
		    sa.start();
		    sa.startNow();
		    v.startAnimation(sa);
		    
		    // Runs at 600 ms, when the shrink-and-slide set has just finished.
		    TimerTask bote=new TimerTask() {            
			  	  @Override                              
			  	  public void run () {
			        mHandler.post( new Runnable() {
		                public void run() {
		                	ScaleAnimation scale = new ScaleAnimation((float) 0.0, (float) 1.0, (float) 0.0, (float) 1.0, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
		    			    scale.setDuration(duracion-400);
		    			    scale.reset();
		    		        scale.reset();
		    		        v.clearAnimation();
		    			    v.startAnimation(scale);
		    			}
			        });
			      }  
			    };  	    
			    timer=new Timer();
			    timer.schedule(bote, duracion-400);
		}else if(tipoAnimacion==6){
			// Type 6 plays the audio URL instead of animating; if MediaPlayer.create returns null,
			// the method returns with nothing scheduled.
			mpl=MediaPlayer.create(ctxPadre, Uri.parse(StringAudio.trim()));
			if(mpl==null) return;
	    	
	    	// At the end of playback the listener is asked to reload, which ties the banner's next
	    	// reload to the audio's length.
	    	mpl.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    		
	    		@Override
	    		public void onCompletion(MediaPlayer mp) {
	    			mHandler.post( new Runnable() {
	                    public void run() {
	        		    	bn.didOnReload();
	        			    mpl.stop();
	        		    
	                    }
	    			});
	    		}
	    	});
	    	
	    	// Returning false from onError makes MediaPlayer also invoke the completion listener.
	    	mpl.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	    		
	    		@Override
	    		public boolean onError(MediaPlayer mp, int what, int extra) {
	    			Toast toast= Toast.makeText(ctxPadre, "Error en el reproductor", Toast.LENGTH_SHORT);
	   			 	toast.show();
	    			mpl.stop();
		    		limpio();
		    		return false;
	    		}
	    	});

	    	// Playback begins through mHandler rather than on the callback's thread.
	    	mpl.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	    		
	    		public void onPrepared(MediaPlayer mp) {
	    			mHandler.post( new Runnable() {
	                    public void run() {
	        		    	mpl.start();
	                    }
	    			});
	    		}
	    	});
		}else if(tipoAnimacion==7){
			// With these flag values the random block below is skipped, so type 7 combines
			// rotation, scale and a random slide.
			boolean isTranslationEnabled=true, isAlphaEnabled=false, isScaledEnabled=true, isRotatedEnabled=true;
			boolean isRepeatEnabled=false;
			if(!isTranslationEnabled && !isAlphaEnabled && !isScaledEnabled && !isRotatedEnabled && !isRepeatEnabled){
				
				int efecto=(int)(Math.random()*(3));// 1/3
				if(efecto==0)
					isTranslationEnabled=true;
				else 
					isTranslationEnabled=false;

				efecto=(int)(Math.random()*(4));// 1/4
				if(efecto==0)
					isAlphaEnabled=true;
				else 
					isAlphaEnabled=false;
				
				efecto=(int)(Math.random()*(4));// 1/4
				if(efecto==0)
					isScaledEnabled=true;
				else 
					isScaledEnabled=false;
				
				efecto=(int)(Math.random()*(4));// 1/4
				if(efecto==0)
					isRotatedEnabled=true;
				else 
					isRotatedEnabled=false;
				
				efecto=(int)(Math.random()*(6));// 1/6
				if(efecto==0)
					isRepeatEnabled=true;
				else 
					isRepeatEnabled=false;
			}
			// The true argument makes all animations in the set share its interpolator.
			AnimationSet sa=new AnimationSet(true);
			
			// Repetition works through the fade, so turning it on also turns on alpha.
			if(isRepeatEnabled){
				isAlphaEnabled=true;
			}
			
		    //Hacemos una rotacion aleatoria(1/2)
			if(isRotatedEnabled){
			    // The view turns from upside down to upright, clockwise to 360 or back to 0, over
			    // 1000 ms.
			    int giro=(int)(Math.random()*2);
			    RotateAnimation rotate;
				if(giro==0){
					rotate = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				}else{
					rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				}
				rotate.setDuration(T_APARICION*2);
			    sa.addAnimation(rotate);
			}

		    //Hacemos una opacidad. 1/4
			if(isAlphaEnabled){
			    AlphaAnimation alpha = new AlphaAnimation((float)0.0, (float)1.0);
			    alpha.setDuration(T_APARICION*2);
			    alpha.setFillAfter(true);
			    alpha.reset();
			    
			    if(isRepeatEnabled)
			    	alpha.setRepeatCount(2);

			    sa.addAnimation(alpha);
			}
		    
			//Hacemos una escala. 1/4
			if(isScaledEnabled){
				ScaleAnimation scale = new ScaleAnimation((float)0.0, (float)1.0, (float)0.0, (float)1.0, Animation.RELATIVE_TO_SELF, (float)0.5, Animation.RELATIVE_TO_SELF, (float)0.5);
			    // Cast of 500 times 2.4 gives 1200 ms, so the scale ends after the other parts of
			    // the set.
			    scale.setDuration((int)(T_APARICION*2.4));
			    sa.addAnimation(scale);
			}
			
		    //Hacemos una traslacion . 1/3
			if(isTranslationEnabled){
			    int entradaBanner;
			    // Without rotation only the four straight entry directions are drawn; with
			    // rotation the four diagonal corners are added.
			    if(isRotatedEnabled){
			    	entradaBanner = (int)(Math.random()*8);
			    }else{
			    	entradaBanner = (int)(Math.random()*4);
			    }
			    TranslateAnimation translate;
			    // Direction codes, each 1000 ms: 0 from above, 1 from below, 2 from the left, 3
			    // from the right, 4 from above-left, 5 from above-right, 6 from below-left, 7 from
			    // below-right.
			    if(entradaBanner==0){
			    	 translate = new TranslateAnimation(
				            TranslateAnimation.RELATIVE_TO_PARENT, (float)0,
				            TranslateAnimation.RELATIVE_TO_PARENT, (float)0,
				            TranslateAnimation.RELATIVE_TO_PARENT, (float)-1,  
				            TranslateAnimation.RELATIVE_TO_PARENT, (float)0);      
			    } else if(entradaBanner==1){
			    	 translate = new TranslateAnimation(
				            TranslateAnimation.RELATIVE_TO_PARENT, (float)0,
				            TranslateAnimation.RELATIVE_TO_PARENT, (float)0,
				            TranslateAnimation.RELATIVE_TO_PARENT, (float)1,  
				            TranslateAnimation.RELATIVE_TO_PARENT, (float)0);
			    } else if(entradaBanner==2){
			    	 translate = new TranslateAnimation(
				            TranslateAnimation.RELATIVE_TO_PARENT, (float)-1,
				            TranslateAnimation.RELATIVE_TO_PARENT, (float)0,
				            TranslateAnimation.RELATIVE_TO_PARENT, (float)0,  
				            TranslateAnimation.RELATIVE_TO_PARENT, (float)0);
			    } else if(entradaBanner==3){
			    	 translate = new TranslateAnimation(
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)1,
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)0,
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)0,  
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)0);
			    } else if(entradaBanner==4){
			    	 translate = new TranslateAnimation(
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)-1,
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)0,
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)-1,  
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)0);
			    } else if(entradaBanner==5){
			    	 translate = new TranslateAnimation(
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)1,
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)0,
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)-1,  
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)0);
			    } else if(entradaBanner==6){
			    	 translate = new TranslateAnimation(
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)-1,
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)0,
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)1,  
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)0);
			    } else if(entradaBanner==7){
			    	 translate = new TranslateAnimation(
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)1,
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)0,
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)1,  
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)0);
			    } else{
			    	 translate = new TranslateAnimation(
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)-1,
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)-1,
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)0,  
					            TranslateAnimation.RELATIVE_TO_PARENT, (float)0);
			    }
			    translate.setDuration(T_APARICION*2);
			    translate.setFillAfter(true);
			    translate.reset();
			    sa.addAnimation(translate);
			}
		    
		    sa.start();
		    sa.startNow();
		    v.startAnimation(sa);
		}
		
		
	}
	

	
	/**
	 * The badge is removed, isExpand set and banner clicks blocked before the page loads, so a
	 * second tap cannot start another expansion; audio and the refresh timer stop so the banner
	 * does not change under the overlay.
	 */
	protected void onClickBanner() throws Exception{
		if(brivoraInfo){
			 try{
				 eliminarInfo();
			 }catch(Exception e){
				 //No habia ninguna para eliminar
			 }
		 }
		isExpand=true;
		im.setClickable(false);
		pararAudio();
		eliminarRefresco();
		cargaPagina();
	}
	
	/**
	 * A new WebView is made for each expansion; the overlay and close button go up at once, and
	 * loading waits one second so it begins after the slide-up finishes.
	 */
	protected void cargaPagina() throws Exception{
		mWebView=creoWeb(ctxPadre);
		elevoWeb();
	    crearBotonCerrar();
	    cerrar.setOnClickListener(this);
	    TimerTask cargarWeb=new TimerTask(){          
	    	 @Override                        
   	  			public void run(){
	    		 mHandler.post(new Runnable(){
	    			 public void run(){
	    				 cargoWeb();
	    			 }
	    		 });
	    	 }  
	    };
	    // Only the Timer held in the field is cancelled, and a null field is ignored.
	    try{timer.cancel();}catch(Exception e){}
  	    timer=new Timer();
	    timer.schedule(cargarWeb,TIEMPO_ANIMACION_WEB);
	}

	/**
	 * A 50 dp progress spinner is centred in the layout, then the WebView gets its client and
	 * direccionFinal is opened either externally or inside the WebView.
	 */
	protected void cargoWeb(){
		pb=new ProgressBar(ctxPadre);
		pb.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams ls=new RelativeLayout.LayoutParams(
				(int) (metrics.density*50f+0.5f),
			    
				(int) (metrics.density*50f+0.5f)
		
			    
		);
		ls.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(pb,ls);

		// Hides the spinner after 15 seconds if the page has not hidden it by then.
		TimerTask fondoWeb=new TimerTask(){
			 @Override 
			 public void run(){
				 mHandler.post(new Runnable(){
					 public void run(){
						 if(pb.getVisibility()==View.VISIBLE){
							 pb.setVisibility(View.INVISIBLE);
						 }
					 }
				 });
			 }
		};
		timer = new Timer();
		timer.schedule(fondoWeb,15000);

		// Every navigation goes through this client, so the rules below decide whether a link
		// stays in the overlay or leaves the app.
		mWebView.setWebViewClient(new WebViewClient(){
			// A failed load hides the WebView and tells the listener, but leaves the background
			// and close button in place.
			public void onReceivedError(WebView view,int errorCode,String description,String failingUrl){
				view.stopLoading();
				view.setVisibility(View.INVISIBLE);
				bn.didReceivefail();
			}

	        // Always returns true, so the WebView never navigates on its own: the URL is either
	        // handed to another app or loaded explicitly.
	        public boolean shouldOverrideUrlLoading(WebView view,String urlNewString)
		    {	redirect=true;
		        if(!loadingFinished)
		        	redirect=true;

		        loadingFinished=false;
		        
		    	// The single | evaluates all four contains calls, with the same result as ||; a
		    	// match on any substring removes the overlay, pings direccionBrivora and opens the
		    	// URL with ACTION_VIEW.
		    	if( urlNewString.contains("play.google") | urlNewString.contains("market") | urlNewString.contains("tel:") |urlNewString.contains("youtube"))   {		

		            layout.removeView(mWebView);
		            layout.removeView(cerrar);
		            layout.removeView(fondo);
		            pb.setVisibility(View.INVISIBLE);
		            bn.doPing(direccionBrivora);

		            Uri uri=Uri.parse(urlNewString);
				    Intent intent=new Intent(Intent.ACTION_VIEW,uri);
				    ctxPadre.startActivity(intent);
		    
		        } else {
		         view.loadUrl(urlNewString);
		        }

		        return true;
		    }

			// Each page start sets redirect, which the next onPageFinished consumes.
			public void onPageStarted(WebView view,String url,Bitmap favicon){
				 redirect=true;
				loadingFinished=false;
				//SHOW HUD HERE
				if(pb.getVisibility()==View.INVISIBLE)
					pb.setVisibility(View.VISIBLE);
			}

			// In the branch for a mobile user agent, a finish directly after onPageStarted finds
			// redirect true and only clears it; a later finish with no new start then sets
			// loadingFinished, pings and paints the background black.
			public void onPageFinished(WebView view,String url){
				String usuario = mWebView.getSettings().getUserAgentString();
				usuario=usuario.toLowerCase();
				usuario=usuario.toLowerCase();
				
				// If the user agent has no "mobile", every finish pings, provided the close button
				// exists; ping's lock keeps that to one.
				if (usuario.indexOf("Mobile".toLowerCase())==-1){					
					if(cerrar!=null){
						ping();
					}
					pb.setVisibility(View.INVISIBLE);
				}else{
			    //HIDE HUD HERE
					pb.setVisibility(View.INVISIBLE);
	
				    if( !redirect ){
				        loadingFinished = true;
				    }
	
				    if(loadingFinished && !redirect){
				        //HIDE HUD HERE
				        if(cerrar!=null){
				        	ping();
				        }
				        mWebView.setBackgroundColor(0xff000000);
					     pb.setVisibility(View.INVISIBLE);
				    } else{ 
				        redirect = false;
				    }
				}
			}

		});

		// Downloads are not handled in the WebView; the URL is passed to whatever app handles
		// ACTION_VIEW.
		mWebView.setDownloadListener(new DownloadListener(){
			public void onDownloadStart(String url,String userAgent,String contentDisposition,String mimetype,long contentLength){
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				ctxPadre.startActivity(intent);
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view,int newProgress){	
					
			}
		});
		// Store, market, tel: or YouTube targets skip the WebView: direccionBrivora is pinged and
		// the URL is opened externally at once.
		if( direccionFinal.contains("play.google") | direccionFinal.contains("market") | direccionFinal.contains("tel:") |direccionFinal.contains("youtube") )   {
			bn.doPing(direccionBrivora);
	        Uri uri=Uri.parse(direccionFinal);
			Intent intent=new Intent(Intent.ACTION_VIEW,uri);
			ctxPadre.startActivity(intent);
		} else {
		
			mWebView.setBackgroundColor(0xff000000);
	
			// Probes direccionFinal with a GET off the main thread and loads it only if the status
			// is not 204; a failed request keeps code at 204, so nothing loads.
			class BackProcess extends AsyncTask <Void, Void, Void>{
				int code=204;
	
				/**
				 * Runs on the main thread, where loading into mWebView is allowed.
				 */
				protected void onPostExecute(Void c){
					if (code!=204){
						mWebView.loadUrl(direccionFinal);
					}
				}
	
				@Override
				protected Void doInBackground(Void... params){
					HttpGet httpRequest=null;
					httpRequest=new HttpGet(direccionFinal);
					HttpClient httpclient=new DefaultHttpClient();
					HttpResponse response;
					try{
						response=httpclient.execute(httpRequest);
						code=response.getStatusLine().getStatusCode();
					}catch(Exception e){
	
					}
					return null;
				} 
			}
			new BackProcess().execute();
		}
	}

	/**
	 * Adds the branded background and the WebView at full size, the WebView above; only the
	 * background slides up.
	 */
	protected void elevoWeb() throws Exception{
		 
		 fondo=new ImageView(ctxPadre);
		 fondo.setImageBitmap(decodeBase64Bitmap(corporativeImg));
		 fondo.setScaleType(ImageView.ScaleType.FIT_XY);
		 // The empty listener makes the background clickable, so taps on it stop there and do not
		 // reach the banner underneath.
		 fondo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});

		 RelativeLayout.LayoutParams la=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

	    la.addRule(RelativeLayout.CENTER_IN_PARENT);
	    
		layout.addView(fondo,la);
		layout.addView(mWebView,la);
		fondo.bringToFront();
		mWebView.bringToFront();
		
		// Zero is a transparent colour, so the branded background shows until the page paints its
		// own.
		mWebView.setBackgroundColor(0);
		
		// The start offset is density times heightPixels in pixels; at density 2 and 1920 px that
		// is 3840.5 px, which puts the background well below the screen before it rises.
		TranslateAnimation translate = new TranslateAnimation(
                0, 0,
                metrics.density*metrics.heightPixels+0.5f, 0);
		   
		translate.setDuration(TIEMPO_ANIMACION_WEB);
		translate.setFillAfter(true);
		fondo.setVisibility(View.VISIBLE);
		fondo.startAnimation(translate);					
	}
	
	/**
	 * Hides the WebView and slides the background down by the screen height scaled by density,
	 * minus the notification height, over the same one-second length used for the rise.
	 */
	protected void desciendoWeb() throws Exception{
		TranslateAnimation translate = new TranslateAnimation(
                0, 0,
                0, metrics.density*metrics.heightPixels-getHeightNotificacion()+0.5f);

		translate.setDuration(TIEMPO_ANIMACION_WEB);
		translate.setFillAfter(true);
        translate.reset();
        translate.setStartOffset(0);

		mWebView.setVisibility(View.INVISIBLE);
		fondo.setBackgroundColor(0);
        fondo.clearAnimation();
		fondo.startAnimation(translate);
	}
	
	
    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory returns
     * null for bytes it cannot decode.
     */
    protected Bitmap decodeBase64Bitmap(String encodedImage){
    	byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
    	return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

	/**
	 * Close runs in order: mark the overlay closed, stop loading, notify the listener, drop the
	 * spinner and button, then start the slide-down.
	 */
	protected void onClickCerrar() throws Exception{
		isExpand=false;
		mWebView.stopLoading();
		bn.didUserCloseAd();
		try{
			layout.removeView(pb);
		} catch(Exception e){
			/*No hago nada*/
		}
		layout.removeView(cerrar);
		desciendoWeb();

		// Fires 50 ms after the one-second slide ends, then re-enables banner clicks and detaches
		// the overlay views.
		TimerTask task=new TimerTask(){            
    	  @Override                              
    	  public void run (){
	        mHandler.post( new Runnable(){
	        	public void run(){
	        		im.setClickable(true);
	        		try {
			    		 layout.removeView(mWebView);
			    		 layout.removeView(fondo);
			    		 layout.removeView(pb);
	    		    
	    			} catch (Exception e) {
	    				//No hago nada, simplemente es que los botones ya esstaban borrados
	    			}
	        	}
	          });
	        }  
	      };  	    
	    timer=new Timer();
	    timer.schedule(task,TIEMPO_ANIMACION_WEB+50);
	    
	}
	
	/**
	 * MobAd is null until insertarInfo has run; that exception and any from eliminar are
	 * swallowed.
	 */
	protected void eliminarInfo(){
		try{
			MobAd.eliminar();
		}catch(Exception e){}
	}
	
	/**
	 * Removes any existing badge first, so at most one BrivoraInfo is held in MobAd, and gives the
	 * new one the stored images and position.
	 */
	protected void insertarInfo(int retraso){
		eliminarInfo();
		MobAd = new BrivoraInfo(ctxPadre, mHandler, layout, this, cerrarImg, corporativeImg);
   	 	MobAd.setPosVertical(posVertical);
   	 	MobAd.setPosHorizontal(posHorizontal);
   	 	MobAd.insertarBrivoraIcon(retraso);
	}
	
	/**
	 * There is no null check, so insertarInfo must have run before this is called.
	 */
	protected void VerBrivoraInfo(){
		MobAd.bringToFront();
	}
	
	public abstract void actualizarBanner();
	
	/**
	 * Schedules a single refresh callback after tiempoRefresh ms; cancelling first keeps only one
	 * pending, and the callback is posted to mHandler.
	 */
	protected void insertarRefresco(){
		eliminarRefresco();
		taskRefresco=new TimerTask(){       
			 @Override
			 public void run(){
			       mHandler.post(new Runnable(){
			    	  public void run(){
			        	  bn.didTimeRefreshOut();
			          }
			       });
			 }
			};
		timerRefrescoBanner=new Timer();
		timerRefrescoBanner.schedule(taskRefresco, tiempoRefresh);
	}
	
	/**
	 * If timerRefrescoBanner is null, the exception skips the task cancel too; both are null only
	 * before the first insertarRefresco.
	 */
	protected void eliminarRefresco(){
		try{
			timerRefrescoBanner.cancel();
			taskRefresco.cancel();
		} catch(Exception e){
			//No hago nada porque no hay nada que eliminar
		}
	}
	
	/**
	 * Builds a 25 dp square close button from cerrarImg and pins it to the layout's top-right
	 * corner.
	 */
	protected void crearBotonCerrar(){
		float dp=25f;
		int pixels=(int) (metrics.density*dp+0.5f);

		cerrar=new ImageView(ctxPadre);
	    cerrar.setId(cerrarID);
	    cerrar.setBackgroundColor(Color.TRANSPARENT);
	    cerrar.setImageBitmap(decodeBase64Bitmap(cerrarImg));
	    cerrar.setEnabled(true);
	    cerrar.setVisibility(View.VISIBLE);
	    cerrar.setPadding(0, 0, 0, 0);
	    cerrar.setScaleType(ImageView.ScaleType.FIT_XY);
	     
	    // Waits one second and then fades in over 400 ms, so the button appears as the slide-up of
	    // the background ends.
	    AlphaAnimation alpha = new AlphaAnimation((float)0.0, (float)1.0);
	    alpha.setDuration(400);
	    alpha.setStartOffset(TIEMPO_ANIMACION_WEB);
	    cerrar.startAnimation(alpha);

		{	
			RelativeLayout.LayoutParams ls=new RelativeLayout.LayoutParams(pixels,pixels);
			ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ls.setMargins(0, 0, 0, 0);
			layout.addView(cerrar,ls);
		}
	}
	
	protected String getImagenWeb(String recurso){
		String valor;
		// HTML-escaping the resource keeps quotes in it from breaking the src attribute; a null
		// resource becomes the text "null".
		valor="<html><head><title>WebMobile</title>"
				+ "<meta charset=\"utf-8\"><meta name=\"viewport\"content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\"></head>"
				+ "<body marginheight=\"0\" marginwidth=\"0\">"
				+ "<div align=\"center\"><img src=\""+ TextUtils.htmlEncode(recurso == null ? "null" : recurso) +"\" width=\"auto\">"
				+"</div></body></html>";
		return valor;
	}
	
	/**
	 * Accepts a size but ignores it and returns the same page as the one-argument version.
	 */
	protected String getImagenWeb(String recurso, int ancho, int alto){
		return getImagenWeb(recurso);
	}
	
	/**
	 * Impression ping: the lock is set before sending, so a failed send is not retried, and
	 * nothing is sent once error is set.
	 */
	protected void pixel(){
		if(!lockPixel && !error){
			lockPixel=true;
			try{
					if(pixel!=null) {
						pixel = pixel.trim();
						bn.doPing(pixel);
					}
			}catch(Exception e){
				//Por si no estamos conectados a internet
			}
		}
	}
	
	/**
	 * Sends the click ping to direccionBrivora at most once, and never once error is set.
	 * onPageFinished can call this on every page, and the lock keeps it to one ping.
	 */
	protected void ping(){
		if(!lock_Ping && !error){
			lock_Ping=true;
			try{
				bn.doPing(direccionBrivora);
			}catch(Exception e){
				//Por si no estamos conectados a internet
			}
		}
	}
	
	/**
	 * Screen height minus the layout height; with 1920 px on screen and a 1800 px layout this
	 * gives 120 px.
	 */
	protected int getHeightNotificacion(){
		return metrics.heightPixels-layout.getHeight();
	}
	
	/**
	 * Exceptions from a null player or from stop in a wrong state are swallowed, so this can be
	 * called at any time.
	 */
	protected void pararAudio(){
    	try{
        	mpl.stop();
        } catch(Exception e){
        	
        }
	}
	
	protected abstract void out();
	
	/**
	 * Called from the audio error handler after playback stops.
	 */
	public abstract void limpio();
	
	protected abstract boolean onBackPressed();
	
	/**
	 * True from a banner click until onClickCerrar.
	 */
	protected boolean isExpand(){
		return isExpand;
	}

	/**
	 * Exposes the one-second overlay animation length to other classes.
	 */
	public static int getTiempoAnimacionWeb() {
		return TIEMPO_ANIMACION_WEB;
	}
}

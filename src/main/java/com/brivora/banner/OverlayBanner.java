package com.brivora.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Clase que crea un banner movil sobre la pantalla de la aplicación.
 */
public class OverlayBanner extends BannerClass implements View.OnClickListener{
	
	//--------------
	private int dirH=0;
	private int dirV=0;
	private int adID=91;
	private int WIDTH = -1;
	private int HEIGHT = -1;
	private int PIX=5;
	private int animacion=0;	
	private long numeroInt,MAX_TIEMPO=30000;
	private int webCargadas;
	private int numeroBotes, MAX_BOTES=10, TIEMPO_CHOQUE=300;
	private boolean salir;	
	
	//----------------
	public static final int ANIMACION_SPACE_INVADERS=0;
	public static final int ANIMACION_REBOTE=1;
	public static final int ANIMACION_BORDEA_PANTALLA=2;
	
	public static final int VELOCIDAD_ALTA=7;
	public static final int VELOCIDAD_MEDIA=10;
	public static final int VELOCIDAD_BAJA=20;
	
	private WebViewClient webclient;
	private Timer timerImagen;
	private TimerTask taskImagen, taskInsertarCerrar, taskFallo;
	private int T_INT=20; //Tiempo de intervalo.
	
	private boolean variasImagenes=false;
	private int imagenActiva;
	private WebView iUp, iDown, iLeft, iRight, iNormal;
	private String sUp = "",sDown="",sLeft="",sRight="";
	
	private static final int IMAGEN_CHOQUE_IZQUIERDA=0;
	private static final int IMAGEN_CHOQUE_DERECHA=1;
	private static final int IMAGEN_CHOQUE_ABAJO=2;
	private static final int IMAGEN_CHOQUE_ARRIBA=3;
	private static final int IMAGEN_NORMAL=4;

	private boolean canSkip=true;
	private static final int TIEMPO_CAN_SKIP_AD=1000;

	private int cerrarOverlayID=13;
	private boolean isWebActive = false;

	private TimerTask cargarWeb;
	private ImageView marco;
	private boolean comienzaAleatorio=false;

	private boolean AppInteractuable=true;

	
	/**
	 * Constructor de la clase OverlayBanner. 
	 */
	public OverlayBanner(Context contextoPadre, Handler h, RelativeLayout rl){
		super(contextoPadre,h,rl);
		
	}
	
	/**
	 * Mediante el envío de un falso a este método evitarás que el usuario pueda cerrar el Ad.
	 * 
	 * @param skip
	 */
	public void canSkipAd(boolean skip){
		canSkip=skip;
	}
	
	/**
	 * Establece el número de rebotes o número de veces a través de la aplicación que el Ad deberá de estar visible.
	 * El número por defecto es 10.
	 * <p>
	 * En caso de enviar -1 se no se tendrán en cuenta los rebotes
	 *  
	 * @param numeroBotes
	 */
	public void setNumeroBotes(int numeroBotes){
		// -1 is the only negative value accepted; any other negative value is ignored and the
		// previous limit is kept.
		if(numeroBotes>=-1) MAX_BOTES=numeroBotes;
	}
	
	/**
	 * Establece el número de milisegundos que el Ad quedará móvil en la pantalla 
	 * antes de ser cerrado. El número por defecto es de 30 segundos.
	 * 
	 * @param tiempoSalida
	 */
	public void setTiempoSalida(int tiempoSalida){
		// Negative values are ignored. Elapsed time is counted as ticks times T_INT, so 30000 ms
		// at 20 ms per tick ends after 1500 ticks.
		if(tiempoSalida>=0) MAX_TIEMPO=tiempoSalida;
	}
	
	/**
	 * Establece el tipo de animación del Ad. Los tipos soportados son
	 * <li> ANIMACION_SPACE_INVADERS
	 * <li> ANIMACION_REBOTE
	 * <li> ANIMACION_BORDEA_PANTALLA
	 * 
	 * @param tipoAnimacion
	 */
	public void setAnimacion(int tipoAnimacion){
		animacion=tipoAnimacion;
		// Only the rebound animation uses the five direction images; the other animations use the
		// single view ivWeb.
		if(animacion==ANIMACION_REBOTE){
			variasImagenes=true;
		}else{
			variasImagenes=false;
		}
	}
	
	/**
	 * Establece las dimensiones del banner móvil. Toma las medidas en dp y las convierte a píxeles.
	 * 
	 * @param ancho
	 * @param alto
	 */
	public void setDimensiones(int ancho, int alto){
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 100 dp at density 1.5
		// gives 150.5, which becomes 150.
		WIDTH=(int) (ancho*metrics.density+0.5f);
		HEIGHT=(int) (alto*metrics.density+0.5f);
	}
	
	/**
	 * Establece la velocidad del Ad. Las velocidades soportadas son:
	 * <li> VELOCIDAD_ALTA
	 * <li> VELOCIDAD_MEDIA
	 * <li> VELOCIDAD_BAJA
	 * 
	 * @param velocidad
	 */
	public void setVelocidad(int velocidad){
		// T_INT is the tick period in ms and PIX the pixels moved per tick. A non-positive speed
		// falls back to 20 ms, and a speed other than 20, 10 or 7 keeps the previous PIX.
		if(velocidad>0) T_INT = velocidad;
		else T_INT = 20;
		if(velocidad==20){
			PIX=1;
		}
		else if(velocidad==10){
			PIX=1;
		}
		else if(velocidad==7){
			PIX=3;
		}
		
		// On screens taller than 800 px the step grows, e.g. 3 becomes 4 and then 5, and 1 becomes
		// 1 and then 2.
		if(metrics.heightPixels>800){
			PIX=(int) (PIX*1.5);
			PIX=PIX+1;
		}
	}
	
	
	/**
	 * Método heredado de la clase que gestiona un objeto Banner en general. Crea el cliente web
	 * y carga las imágenes del Ad.
	 */
	@Override
	public void actualizarBanner(){
		
		//Sobreescrito de Webclient.
		webclient = new WebViewClient() {
			// These two flags track redirects, so onPageFinished counts only the last page of a
			// redirect chain, not each intermediate page.
			boolean loadingFinished = true;
			boolean redirect = false;
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				if (!loadingFinished) {
					redirect = true;
				}

				view.loadUrl(urlNewString);
				return true;
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false;
			}
			public void onReceivedError(WebView view, int errorCode,
		            String description, String failingUrl) 
		    {
				//Error al cargar la web.
		        view.stopLoading();
		       
		        // Setting error keeps every later onPageFinished from counting loads or starting
		        // the ad.
		        error=true;
		        bn.didReceivefail();
		    }
			public void onPageFinished(WebView view, String url) {
				try{
					if (!redirect) {
						loadingFinished = true;
					}
					if (loadingFinished && !redirect && !error) {
				    	webCargadas++;
				    	// In rebound mode five WebViews load, so the ad starts only once all five
				    	// have finished; in single-image mode it starts on the first finished
				    	// load, and clearing primeraVez stops later loads from starting it again.
				    	if(webCargadas>=5 || ((!variasImagenes) && primeraVez && !error)) {
				    		primeraVez=false;
				    		
				    		cargarWeb=new TimerTask(){
								public void run(){
									//Ejecuto en el hilo principal para que modifique el GUI.
									mHandler.post(new Runnable() {
										public void run() {
											
											// With no dimensions set, the image is fetched in the
											// background to read its intrinsic size, because
											// network access on the main thread is not allowed. If
											// the fetch fails, d stays null and onPostExecute
											// throws, which reports the failure a second time.
											if(WIDTH==-1 || HEIGHT==-1){
												//Tamaño de la imagen.
											    class ImageSizeTask extends AsyncTask<Void,Void , Void>{
											    		//Proceso los datos en bg.
											        Drawable d;
											    	   protected Void doInBackground(Void... src){
											    		   try{
															    d = Drawable.createFromStream((InputStream)new URL(StringImagen).getContent(), StringImagen);
											    		   }catch(Exception er){
											    			   bn.didReceivefail();
											    		   }
											    		   return null;
											    	   }
											
											        protected void onPostExecute(Void c){
											       	try{
											        
											        	   int height=d.getIntrinsicHeight();
												           int width=d.getIntrinsicWidth();
												           // The intrinsic pixel sizes are passed in as dp, so
												           // they are scaled by density again.
												           setDimensiones(width, height);
												           
												           pixel();
												           
															comenzarAnimacion(animacion);
															//Si brivora info está activado insertamos un render para mostrar que está en cloud.
														    if(brivoraInfo) insertarInfo(100);
														    if(canSkip) insertarBotonCerrar();
														    
														    isExpand=true;
														    
															      
											           }catch(Exception ex){
											           		bn.didReceivefail();	
											           }
											
											        }
											    }
										    
											    new ImageSizeTask().execute();
												
											}else{
												pixel();
												
												comenzarAnimacion(animacion);
												//Si brivora info está activado insertamos un render para mostrar que está en cloud.
											    if(brivoraInfo) insertarInfo(100);
											    if(canSkip) insertarBotonCerrar();
											    
											    isExpand=true;
											    
											}
									
								        }
									});
								}
							};
							// This delays showing the ad by 300 ms. The body is posted to mHandler
							// because views may only change on the main thread.
							timer = new Timer();
							timer.schedule(cargarWeb, 300);		
				    	}
				    	//Si no es redireccionamiento lo pongo a falso.
				    } else {
				    	redirect = false; 
				    }
				}catch(Exception er){
					
					bn.didReceivefail();
				}
			}
		};
		
		// The images must be loaded after webclient is built, because cargaImagen attaches
		// webclient to each WebView it creates.
		cargarImagenes();
		
	}
	
	/**
	 * Inserta un botón para cerrar el Ad si canSkip está definido como verdadero con el ID cerrarOverlayID.
	 */
	 protected void insertarBotonCerrar(){
	  	
		 //Inserto el botón de cerrar pasado un tiempo.
		 taskInsertarCerrar = new TimerTask(){
			// The close button appears TIEMPO_CAN_SKIP_AD (1 s) after the ad is shown. Its id
			// cerrarOverlayID sends its clicks to the close branch of onClick.
			public void run(){
				//Ejecuto en el hilo principal para que modifique el GUI.
				mHandler.post(new Runnable() {
			    	   public void run() {
			    		   crearBotonCerrar();
			    		   cerrar.setId(cerrarOverlayID);
			    		
			    		   cerrar.setOnClickListener(OverlayBanner.this);
			    	   }
			       });
			}
		};
			 
		// This overwrites the shared timer field, so a later timer.cancel() stops only this timer.
		timer = new Timer();
		timer.schedule(taskInsertarCerrar, TIEMPO_CAN_SKIP_AD);
		 
	  }

	/**
	 * Método heredado de la clase que gestiona un objeto Banner en general. Al llamar a este método el Ad 
	 * se elimina de la vista eliminando cualquier referencia a él.
	 */
	@Override
	public void limpio(){
		// error is set first so that a late onPageFinished cannot start the ad again after
		// cleanup.
		error=true;
		isExpand=false;
		isWebActive=false;
		try{
			layout.removeView(ivWeb);
			layout.removeView(im);
			layout.removeView(marco);// LIMPIO EL OVERLAY
			layout.removeView(iUp);
			layout.removeView(iDown);
			layout.removeView(iLeft);
			layout.removeView(iRight);
			layout.removeView(iNormal);
			layout.removeView(mWebView);
			layout.removeView(cerrar);
			ivWeb.stopLoading();
			mWebView.stopLoading();
			
			iNormal.stopLoading();
			iUp.stopLoading();
			iDown.stopLoading();
			iLeft.stopLoading();
			iRight.stopLoading();
		}catch(NullPointerException ex){
			
		}
		
		// Each cleanup step has its own try, so a null field in one step does not block the
		// others. In the first block, the first null ends the remaining calls.
		try{
			taskInsertarCerrar.cancel();
		}catch(NullPointerException ex){
	
		}
		try{
			taskFallo.cancel();
		}catch(NullPointerException ex){

		}

		try{
			// Only the Timer last stored in timer is cancelled.
			timer.cancel();
		}catch(NullPointerException ex){
			
		}
		if(brivoraInfo){
			try{
				eliminarInfo();
			}catch(NullPointerException ex){
				
			}
		}
		eliminarRefresco();
	}
	
	private void comenzarAnimacion(int tipoAnimacion){
		//Creo un marco de pantalla para bloquear el sistema.
		marco = new ImageView(ctxPadre);
	    // marco covers the whole layout, and its empty click listener swallows taps so the app
	    // underneath cannot be touched. When AppInteractuable is set it is made INVISIBLE,
	    // which stops it from receiving touches.
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    layout.addView(marco, params);
	    marco.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});
	    // An alpha of 50 out of 255 gives roughly 20% opaque dark gray.
	    marco.setBackgroundColor(Color.argb(50,30, 30, 30));
	    if(AppInteractuable) marco.setVisibility(View.INVISIBLE);
		
		//Creo el ImageView.
		im = new ImageView(ctxPadre);
		// im is placed over the WebView with the same params to catch clicks, and its id adID
		// routes them to onClick.
		im.setId(adID);
		im.bringToFront();
		//Brivora logo.
		if(brivoraInfo){
			try{
				MobAd.bringToFront();
			}catch(Exception e){

			}
		}
		
		
		if(tipoAnimacion==ANIMACION_SPACE_INVADERS){
			RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
			paramsIV.setMargins(0,0, 0, 0);
			layout.addView(ivWeb, paramsIV);
			ivWeb.setVisibility(View.VISIBLE);
			layout.addView(im, paramsIV);
			im.setOnClickListener(this);
			
		    // The counters are reset each time an animation starts, so the time and bounce limits
		    // start from zero.
		    numeroBotes=0;
		    dirV=0;
			dirH=0;
			numeroInt=0;
			salir=false;
			
			spaceInvaders();
		}else if(tipoAnimacion==ANIMACION_BORDEA_PANTALLA){
			RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
			paramsIV.setMargins(0,0, 0, 0);
			layout.addView(ivWeb, paramsIV);
			ivWeb.setVisibility(View.VISIBLE);
			layout.addView(im, paramsIV);
			im.setOnClickListener(this);
			
		    numeroBotes=0;
		    dirV=0;
			dirH=0;
			numeroInt=0;
			salir=false;
			
			bordeaPantalla();
		}else if(tipoAnimacion==ANIMACION_REBOTE){
			RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
			if(comienzaAleatorio){
				Random r = new Random();
				int hP=(int) (metrics.widthPixels*r.nextFloat());
				int vP=(int) (metrics.heightPixels*r.nextFloat());
				//Compruebo si el valor excede del ancho máximo de la pantalla.
				if(hP>metrics.widthPixels-(HEIGHT*1.5f)){
					hP=(metrics.widthPixels/2);
				}
				//Compruebo si el valor excede del alto máximo de la pantalla.
				if(vP>metrics.heightPixels-(WIDTH*1.5f)){
					hP=(metrics.heightPixels/2);
				}
				paramsIV.setMargins(hP, vP,0,0);
			}else{
				paramsIV.setMargins((metrics.widthPixels/2)-(HEIGHT/2), metrics.heightPixels/2,0,0);
			}
			
			try{
				insertarImagenes(paramsIV);
			}catch(Exception e){
				
			}		
			
			// insertarImagenes already starts a revert timer through cambiaImagen. This call and
			// the next leave only the normal image visible.
			ocultarImagenes();
			setImagen(IMAGEN_NORMAL);
			
			layout.addView(im, paramsIV);
			im.setOnClickListener(this);
			
		    numeroBotes=0;
		    dirV=0;
			dirH=0;
			numeroInt=0;
			salir=false;
			
			rebota();
		}
	}
	
	/**
	 * dirH holds the current edge: 0 is the top edge going right, 1 the right edge going down, 2
	 * the bottom edge going left, and 3 the left edge going up. Each corner counts as one bounce.
	 * Once salir is set, the turn checks fail, so the ad keeps going straight until it leaves the
	 * screen and the bounds check calls fin().
	 */
	private void bordeaPantalla(){
		
		taskFallo = new TimerTask(){
			public void run(){
				//Ejecuto en el hilo principal para que modifique el GUI.
				mHandler.post(new Runnable() {
			    	   public void run() {
			    		   if(ivWeb.getTop()<-ivWeb.getHeight() || ivWeb.getTop()>metrics.heightPixels 
						  		|| ivWeb.getLeft()<-ivWeb.getWidth() || ivWeb.getLeft()>metrics.widthPixels){
				   			fin();
		
				   		}
		    		   
		    		   // This check ends the ad after MAX_TIEMPO / T_INT ticks, e.g. 30000 / 20 =
		    		   // 1500.
		    		   if(numeroInt*T_INT>MAX_TIEMPO){
				   			salir=true;
				   		}else{
				   			numeroInt++;
				   		}
				   		// numeroBotes > MAX_BOTES-1 means the limit of MAX_BOTES bounces has been
				   		// reached.
				   		if(numeroBotes>MAX_BOTES-1 && MAX_BOTES!=-1){
				   			salir=true;
				   		}
		    		   
		    		   if(dirH==0){
					    	  //comprobaciones de la pelota para rebotar en el eje horizontal
					    	  if(ivWeb.getLeft() + ivWeb.getWidth() + PIX> metrics.widthPixels && !salir){
					    		  dirH=1;
					    		  numeroBotes++;
					    	  }else{
						    	  RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
						    	  paramsIV.setMargins(ivWeb.getLeft() + PIX, 0, 0, 0);
					    		  ivWeb.setLayoutParams(paramsIV);
					    		  im.setLayoutParams(paramsIV);
					    	  } 
						  }
						  else if(dirH==1){
						    	  //comprobaciones de la pelota para rebotar en el eje vertical
						    	  if(ivWeb.getTop() + PIX> metrics.heightPixels-ivWeb.getHeight()-getHeightNotificacion() && !salir){
						    		  dirH=2;
						    		  numeroBotes++;
						    	  }else{
							    	  RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
							    	  paramsIV.setMargins(metrics.widthPixels-ivWeb.getWidth(), ivWeb.getTop() + PIX, 0, 0);
						    		  ivWeb.setLayoutParams(paramsIV);
						    		  im.setLayoutParams(paramsIV);
						    	  } 
							  }
						  else if(dirH==2){
						    	  //comprobaciones de la pelota para rebotar en el eje horizontal
						    	  if(ivWeb.getLeft() - PIX< 0 && !salir){
						    		  dirH=3;
						    		  numeroBotes++;
						    	  }else{
							    	  RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
							    	  paramsIV.setMargins(ivWeb.getLeft() - PIX, metrics.heightPixels-ivWeb.getHeight()-getHeightNotificacion(), 0, 0);
						    		  ivWeb.setLayoutParams(paramsIV);
						    		  im.setLayoutParams(paramsIV);
						    	  } 
							  }
						  else if(dirH==3){
						    	  //comprobaciones de la pelota para rebotar en el eje vertical
						    	  if(ivWeb.getTop() - PIX< 0 && !salir){
						    		  dirH=0;
						    		  numeroBotes++;
						    	  }else{
							    	  RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
							    	  paramsIV.setMargins(0, ivWeb.getTop() - PIX, 0, 0);
						    		  ivWeb.setLayoutParams(paramsIV);
						    		  im.setLayoutParams(paramsIV);
						    	  } 
							  }
			    	   }
			    	});
				}
			};
			// The previous tick loop is cancelled before the timer field is replaced, so only one
			// loop moves the views.
			try{
				timer.cancel();
			}catch(Exception e){
				
			}
			timer = new Timer();
			timer.schedule(taskFallo, T_INT, T_INT);	//Tiempo de intervalo.
	}
	
	private void rebota(){
		taskFallo = new TimerTask(){
			public void run(){
				//Ejecuto en el hilo principal para que modifique el GUI.
				mHandler.post(new Runnable() {
			    	   public void run() {
			    		   if((numeroInt*T_INT)>MAX_TIEMPO && MAX_TIEMPO!=-1){
				   			salir=true;
				   		}else{
				   			numeroInt++;
				   		}
				   		if(numeroBotes>MAX_BOTES-1 && MAX_BOTES!=-1){
				   			salir=true;
				   		}
		    		   
		    		   if(im.getTop()<-im.getHeight() || im.getTop()>metrics.heightPixels 
						  		|| im.getLeft()<-im.getWidth() || im.getLeft()>metrics.widthPixels){
				   			fin();
		
				   		}
		    		// The direction signs are taken before the bounce checks. A vertical bounce
		    		// still moves one step in the old vertical direction on this tick, while a
		    		// horizontal bounce skips the move.
		    		int dspV;
		    	    if(dirV==0) dspV=1;
		    	    else dspV=-1;
		    	    int dspH;
		    	    if(dirH==0) dspH=1;
		    	    else dspH=-1;
				    	  //comprobaciones de la pelota para rebotar en el eje vertical
				    	  if((im.getTop()+im.getHeight() + PIX)> metrics.heightPixels-getHeightNotificacion() && !salir && dirV==0){
				    		  // The collision image is shown for TIEMPO_CHOQUE ms and then
				    		  // cambiaImagen reverts to the normal image.
				    		  cambiaImagen(IMAGEN_CHOQUE_ABAJO);
				    		  numeroBotes++;
				    		  dirV=1;
				    	  }else if(im.getTop()-PIX< 0 && !salir && dirV==1){
				    		  cambiaImagen(IMAGEN_CHOQUE_ARRIBA);
				    		  numeroBotes++;
				    		  dirV=0;
				    	  }
				    	  //comprobaciones de la pelota para rebotar en el eje horizontal
				    	  if((im.getLeft() + im.getWidth() + PIX)> metrics.widthPixels && !salir && dirH==0){
				    		  dirH=1;
				    		  numeroBotes++;
				    		  cambiaImagen(IMAGEN_CHOQUE_DERECHA);
				    		  // Nothing moved this tick, so the image views are realigned from
				    		  // im's current bounds.
				    		  actualizarImagenes();
				    	  }else if(im.getLeft() - PIX< 0 && !salir && dirH==1){
				    		  dirH=0;
				    		  numeroBotes++;
				    		  cambiaImagen(IMAGEN_CHOQUE_IZQUIERDA);
				    		  actualizarImagenes();
				    	  }else{
					    	  RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
					    	  paramsIV.setMargins(im.getLeft()+(PIX*dspH), im.getTop()+(PIX*dspV), 0, 0);
				    		  im.setLayoutParams(paramsIV);
				    		  actualizarImagenes(paramsIV);
				    	  } 
			    	   }
			    	});
				}
			};
			try{
				timer.cancel();
			}catch(Exception e){
				
			}
			timer = new Timer();
			timer.schedule(taskFallo, T_INT, T_INT);	//Tiempo de intervalo.
	}

	
	private void spaceInvaders(){
		taskFallo = new TimerTask(){
			public void run(){
				//Ejecuto en el hilo principal para que modifique el GUI.
				mHandler.post(new Runnable() {
			    	   public void run() {
			    		   // Here the ad also ends on reaching 5 px above the lower limit, not
			    		   // only when it leaves the screen.
			    		   if(ivWeb.getTop()<-ivWeb.getHeight() || ivWeb.getTop()>metrics.heightPixels-ivWeb.getHeight()-getHeightNotificacion()-5
							  		|| ivWeb.getLeft()<-ivWeb.getWidth() || ivWeb.getLeft()>metrics.widthPixels){
						   			fin();
						   		}
				  if(numeroInt*T_INT>MAX_TIEMPO){
						   			salir=true;
						   		}else{
						   			numeroInt++;
						   		}
						   		if(numeroBotes>MAX_BOTES-1 && MAX_BOTES!=-1){
						   			salir=true;
						   		}
				  
				  if(dirH==0){
					    	  //comprobaciones de la pelota para rebotar en el eje horizontal
					    	  if(ivWeb.getLeft() + ivWeb.getWidth() + PIX> metrics.widthPixels && !salir){
					    		  dirH=1;
					    		  numeroBotes++;
					    	  }else{
						    	  RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
						    	  paramsIV.setMargins(ivWeb.getLeft() + PIX, ivWeb.getTop(), 0, 0);
					    		  ivWeb.setLayoutParams(paramsIV);
					    		  im.setLayoutParams(paramsIV);
					    	  } 
						  }
						  else if(dirH==1){
						    	  //comprobaciones de la pelota para bajar en el eje vertical
						    	  if(ivWeb.getTop() + PIX> (ivWeb.getHeight()*numeroBotes)+1 && !salir){
						    		  // Each completed horizontal pass adds one bounce, so the ad
						    		  // drops one image height per row, e.g. with a 100 px height
						    		  // it stops descending after a top of 101 px on the first
						    		  // row.
						    		  dirH=2;
						    	  }else{
							    	  RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
							    	  paramsIV.setMargins(metrics.widthPixels-ivWeb.getWidth(), ivWeb.getTop() + PIX, 0, 0);
						    		  ivWeb.setLayoutParams(paramsIV);
						    		  im.setLayoutParams(paramsIV);
						    	  } 
							  }
						  else if(dirH==2){
						    	  //comprobaciones de la pelota para rebotar en el eje horizontal
						    	  if(ivWeb.getLeft() - PIX< 0 && !salir){
						    		  dirH=3;
						    		  numeroBotes++;
						    	  }else{
							    	  RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
							    	  paramsIV.setMargins(ivWeb.getLeft() - PIX, ivWeb.getTop(), 0, 0);
						    		  ivWeb.setLayoutParams(paramsIV);
						    		  im.setLayoutParams(paramsIV);
						    	  } 
							  }
						  else if(dirH==3){
						    	  //comprobaciones de la pelota para bajar en el eje vertical
						    	  if(ivWeb.getTop() + PIX> (ivWeb.getHeight()*numeroBotes)+1 && !salir){
						    		  dirH=0;
						    	  }else{
							    	  RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
							    	  paramsIV.setMargins(0, ivWeb.getTop() + PIX, 0, 0);
						    		  ivWeb.setLayoutParams(paramsIV);
						    		  im.setLayoutParams(paramsIV);
						    	  } 
							  }
			    	   }
			    	});
				}
			};
			try{
				timer.cancel();
			}catch(Exception e){
				
			}
			timer = new Timer();
			timer.schedule(taskFallo, T_INT, T_INT);	//Tiempo de intervalo.
	}

	@Override
	public void onClick(View v) {
		try{
		// A tap on the ad stops every animation timer and hides the views without removing them.
		// isWebActive makes the back button close the opened content.
		if(v.getId()==adID){
			try{
				timer.cancel();
				taskFallo.cancel();
				taskImagen.cancel();
			}catch(Exception e){
				
			}
			try{
				layout.removeView(cerrar);
			}catch(Exception e){
				
			}
			isWebActive=true;
			isExpand=false;
			onClickBanner();
			marco.setVisibility(View.INVISIBLE);
			ivWeb.setVisibility(View.INVISIBLE);
			ocultarImagenes();
			im.setVisibility(View.INVISIBLE);
		}else if(v.getId()==cerrarID){
			onClickCerrar();
			// Cleanup runs 1050 ms after onClickCerrar, posted to the main thread.
			TimerTask task = new TimerTask(){
				public void run(){
					//Ejecuto en el hilo principal para que modifique el GUI.
					mHandler.post(new Runnable() {
				    	   public void run() {
				    		   limpio();
				    	   }
				    	});
					}
				};
			
				timer = new Timer();
				timer.schedule(task, 1050);	//Limpio el Ad pasados 1,05 seg
			   
		}else if(v.getId()==cerrarOverlayID){
			bn.didUserCloseAd();
			limpio();
				
		}
		}catch(Exception er){
			
		}
	}
	
	/**
	 * fin() hides the views rather than removing them, then asks bn for a reload.
	 */
	private void fin(){
		try{
			timer.cancel();
			taskFallo.cancel();
			taskImagen.cancel();
		}catch(Exception e){
			
		}
		marco.setVisibility(View.INVISIBLE);
		ivWeb.setVisibility(View.INVISIBLE);
		ocultarImagenes();
		im.setVisibility(View.INVISIBLE);
		if(brivoraInfo){
			try{
				eliminarInfo();
			}catch(Exception e){
				
			}
		}
		bn.didOnReload();
	}
	
	private void cambiaImagen(int tipoChoque){
		setImagen(tipoChoque);
		try{
			taskImagen.cancel();
			timerImagen.cancel();
		}catch(Exception e){
			
		}
		
		// Any pending revert is cancelled first, so each collision shows its image for a full
		// TIEMPO_CHOQUE.
		taskImagen = new TimerTask(){
			public void run(){
				//Ejecuto en el hilo principal para que modifique el GUI.
				mHandler.post(new Runnable() {
			    	   public void run() {
			    		   setImagen(IMAGEN_NORMAL);
			    	   }
			    	});
				}
			};
			
		timerImagen = new Timer();
		timerImagen.schedule(taskImagen, TIEMPO_CHOQUE);
	}
	
	private void setImagen(int tipoImagen){
		// All images are hidden first so exactly one is visible. Unknown values show the normal
		// image.
		ocultarImagenes();
		imagenActiva=tipoImagen;
		if(tipoImagen==IMAGEN_CHOQUE_DERECHA){
			iRight.setVisibility(View.VISIBLE);
		}
		else if(tipoImagen==IMAGEN_CHOQUE_ABAJO){
			iDown.setVisibility(View.VISIBLE);
		}
		else if(tipoImagen==IMAGEN_CHOQUE_ARRIBA){
			iUp.setVisibility(View.VISIBLE);
		}
		else if(tipoImagen==IMAGEN_CHOQUE_IZQUIERDA){
			iLeft.setVisibility(View.VISIBLE);
		}
		else{
			iNormal.setVisibility(View.VISIBLE);
		}
	}
	
	private void cargarImagenes(){
		try{
			if(variasImagenes){
				iUp = cargaImagen(sUp);
				iDown = cargaImagen(sDown);
				iLeft = cargaImagen(sLeft);
				iRight = cargaImagen(sRight);
				iNormal = cargaImagen(StringImagen);
			}else{
				ivWeb = cargaImagen(StringImagen);
			}
		}catch(Exception err){
			
		}
		
	}
	
	private WebView cargaImagen(String url){
		WebView w=creoWeb(ctxPadre);
		
		// The HTML loaded below uses StringImagen for an empty url, so an unset collision image
		// shows the normal one. A null url throws, and cargarImagenes catches it, leaving the
		// later views unassigned.
		w.setHorizontalScrollBarEnabled(false);
		w.setVerticalScrollBarEnabled(false);
		
		//Cargamos la imagen así por si el usuario no ha informado la url de alguna.
		w.loadData(getImagenWeb(url.equals("") ? StringImagen : url), "text/html", null); 
		
		// A background of 0 is fully transparent, so only the image shows.
		w.setBackgroundColor(0);
		w.setWebViewClient(webclient);
		
		return w;
	}
	
	private void actualizarImagenes(RelativeLayout.LayoutParams parametrosImagen){
		if(imagenActiva==IMAGEN_CHOQUE_ARRIBA) iUp.setLayoutParams(parametrosImagen);
		else if(imagenActiva==IMAGEN_CHOQUE_ABAJO) iDown.setLayoutParams(parametrosImagen);
		else if(imagenActiva==IMAGEN_CHOQUE_IZQUIERDA) iLeft.setLayoutParams(parametrosImagen);
		else if(imagenActiva==IMAGEN_CHOQUE_DERECHA) iRight.setLayoutParams(parametrosImagen);
		
		// The normal image always follows im; besides it, only the active collision image is
		// moved.
		iNormal.setLayoutParams(parametrosImagen);
	}
	
	private void actualizarImagenes(){
		RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
		paramsIV.setMargins(im.getLeft(), im.getTop(), im.getRight(), im.getBottom());
		actualizarImagenes(paramsIV);
	}
	
	private void ocultarImagenes(){
		try{
			iUp.setVisibility(View.INVISIBLE);
			iDown.setVisibility(View.INVISIBLE);
			iLeft.setVisibility(View.INVISIBLE);
			iRight.setVisibility(View.INVISIBLE);
			iNormal.setVisibility(View.INVISIBLE);
		}catch(Exception er){
			
		}
	}
	
	private void insertarImagenes(RelativeLayout.LayoutParams parametrosImagen){
		try{
			// Views added later sit on top, so iNormal is the topmost of the five.
			layout.addView(iUp, parametrosImagen);
			layout.addView(iDown, parametrosImagen);
			layout.addView(iLeft, parametrosImagen);
			layout.addView(iRight, parametrosImagen);
			layout.addView(iNormal, parametrosImagen);
			cambiaImagen(IMAGEN_NORMAL);
		}catch(Exception err){
			
		}
	}
	
	
	/**
	 * Añade imágenes para el rebote.<p>
	 * Una vez definidas las 4 urls es necesario definir la primera por medio de {@link #setStringImagen(int queImagen, String url)}
	 * (url de la imagen normal, la que se muestra cuando no choca con ninguna parte de la pantalla).
	 * 
	 * @param URLUp
	 * @param URLDown
	 * @param URLLeft
	 * @param URLRight
	 */
	public void setImagenesColision(String URLUp, String URLDown, String URLLeft, String URLRight){
		setStringImagen(IMAGEN_CHOQUE_ABAJO, URLDown);
		setStringImagen(IMAGEN_CHOQUE_ARRIBA, URLUp);
		setStringImagen(IMAGEN_CHOQUE_DERECHA, URLRight);
		setStringImagen(IMAGEN_CHOQUE_IZQUIERDA, URLLeft);
	}
	
	/**
	 * Función para definir las imágenes que se mostrarán en el rebote del Ad. Una vez definidas es
	 * necesario ordenar la carga de las imágenes con {@link #actualizarBanner()}. Las imágenes pueden ser cualquiera
	 * formato imagen html: jpg, png...<p>
	 * 
	 * Los valores queImagen soportados son:
	 * <p>IMAGEN_CHOQUE_IZQUIERDA, IMAGEN_CHOQUE_DERECHA, IMAGEN_CHOQUE_ABAJO, IMAGEN_CHOQUE_ARRIBA, IMAGEN_NORMAL,
	 * que indican cada una de las imágenes, segun su nombre, que se mostrarán en sus colisiones.
	 * 
	 * @param queImagen
	 * @param url
	 */
	public void setStringImagen(int queImagen, String url){
		if(queImagen==IMAGEN_CHOQUE_ABAJO){
			sDown=url;
		}
		else if(queImagen==IMAGEN_CHOQUE_ARRIBA){
			sUp=url;
		}
		else if(queImagen==IMAGEN_CHOQUE_DERECHA){
			sRight=url;
		}
		else if(queImagen==IMAGEN_CHOQUE_IZQUIERDA){
			sLeft=url;
		}
		else if(queImagen==IMAGEN_NORMAL){
			StringImagen=url;
		}
	}
	
	//Gestiona el botón BACK mientras el Ad está activo.
	@Override
	protected boolean onBackPressed(){
		// Returns true when the back press was handled. MobAd gets it first, then the opened
		// content, then the expanded ad.
		boolean salir = true;
		try{
			if(MobAd.onBackPress()) return salir;
		}catch(Exception e){
			
		}
		if(isWebActive){
			try{
				onClickCerrar();
			}catch(Exception e){
				
			}
		}	
		else if(isExpand()){
			bn.didUserCloseAd();
			limpio();
		}
		else{
			salir = false;
		}
		return salir;
	}

	@Override
	protected void out() {
		limpio();
		
	}


}

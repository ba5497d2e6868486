package com.brivora.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The "ad info" icon that sits on every ad: a small "i" at the ad's corner. Tapping it opens the
 * corporate page (corporativeImg) over the layout with a close button (cerrarImg); the close button
 * or the back key shuts it. It never throws: a failing info icon must not break the ad.
 */
public class BrivoraInfo {
	private Context ctx;
	private Handler handler;
	private RelativeLayout layout;
	private BannerClass banner;
	private String cerrarImg, corporativeImg;
	private int posVertical = BrivoraBannerLib.BOTTOM, posHorizontal = 0;
	private TextView icono;
	private ImageView pagina, cerrar;
	private Runnable inserta = new Runnable() {
		public void run() {
			insertar();
		}
	};

	public BrivoraInfo(Context ctx, Handler handler, RelativeLayout layout, BannerClass banner, String cerrarImg, String corporativeImg) {
		this.ctx = ctx;
		this.handler = handler;
		this.layout = layout;
		this.banner = banner;
		this.cerrarImg = cerrarImg;
		this.corporativeImg = corporativeImg;
	}

	/** -1 bottom, -2 top, else the top margin in dp. */
	public void setPosVertical(int pos) {
		posVertical = pos;
	}

	/** The left margin in dp. */
	public void setPosHorizontal(int pos) {
		posHorizontal = pos;
	}

	public void insertarBrivoraIcon(int retraso) {
		try {
			handler.postDelayed(inserta, retraso);
		} catch (Exception e) {
		}
	}

	private void insertar() {
		try {
			float density = ctx.getResources().getDisplayMetrics().density;
			icono = new TextView(ctx);
			icono.setText("i");
			icono.setTypeface(Typeface.DEFAULT_BOLD);
			icono.setTextColor(Color.WHITE);
			icono.setBackgroundColor(Color.rgb(0, 52, 146));
			icono.setGravity(Gravity.CENTER);
			int lado = (int) (16 * density + 0.5f);
			RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(lado, lado);
			if (posVertical == BrivoraBannerLib.BOTTOM) {
				ls.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			} else if (posVertical == BrivoraBannerLib.TOP) {
				ls.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else {
				ls.topMargin = (int) (posVertical * density + 0.5f);
			}
			ls.leftMargin = (int) (posHorizontal * density + 0.5f);
			icono.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					abrir();
				}
			});
			layout.addView(icono, ls);
		} catch (Exception e) {
		}
	}

	private void abrir() {
		try {
			cerrarInfo();
			pagina = new ImageView(ctx);
			pagina.setBackgroundColor(Color.argb(200, 0, 0, 0));
			pagina.setImageBitmap(banner.decodeBase64Bitmap(corporativeImg));
			pagina.setClickable(true);
			layout.addView(pagina, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			int lado = (int) (25 * ctx.getResources().getDisplayMetrics().density + 0.5f);
			RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(lado, lado);
			ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			cerrar = new ImageView(ctx);
			cerrar.setImageBitmap(banner.decodeBase64Bitmap(cerrarImg));
			cerrar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cerrarInfo();
				}
			});
			layout.addView(cerrar, ls);
		} catch (Exception e) {
		}
	}

	/** Closes the open info page; true if there was one. */
	private boolean cerrarInfo() {
		boolean abierta = pagina != null;
		try {
			layout.removeView(pagina);
			layout.removeView(cerrar);
		} catch (Exception e) {
		}
		pagina = null;
		cerrar = null;
		return abierta;
	}

	/** Removes the icon, a pending one and the info page. */
	public void eliminar() {
		try {
			handler.removeCallbacks(inserta);
			layout.removeView(icono);
		} catch (Exception e) {
		}
		icono = null;
		cerrarInfo();
	}

	public void bringToFront() {
		try {
			icono.bringToFront();
		} catch (Exception e) {
		}
	}

	/** True if the back press closed the info page. */
	public boolean onBackPress() {
		return cerrarInfo();
	}
}

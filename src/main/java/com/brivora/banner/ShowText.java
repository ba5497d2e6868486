/*
 * Shows a text either as a long Toast or as a status-bar notification, chosen by tipoTexto. The
 * notification is posted and cancelled at once, so nothing stays in the bar.
 */
package com.brivora.banner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import es.lantemex.es.apps.drcuaicap.R;

public class ShowText {
	public static final int NOTIFICATION = 0;
	public static final int TOAST = 1;

	/**
	 * NOTIFICATION = 0, TOAST = 1
	 */
	public static void show(Context ctxPadre, int tipoTexto, String text){

		// Any exception is swallowed, so callers get no sign of failure.
		try{
			// Any value other than NOTIFICATION or TOAST shows nothing.
			if (tipoTexto==NOTIFICATION){

				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) ctxPadre.getSystemService(ns);

				int icon = R.drawable.anim_angry00;
				CharSequence tickerText = text;
				long when = System.currentTimeMillis();

				Context context = ctxPadre.getApplicationContext();
				// Title and body are empty, so only the ticker carries the text.
				CharSequence contentTitle = "";
				CharSequence contentText = "";
				Intent notificationIntent = new Intent(ctxPadre, ShowText.class);
				PendingIntent contentIntent = PendingIntent.getActivity(ctxPadre, 0, notificationIntent, Notification.FLAG_AUTO_CANCEL);
				Notification notification = new Notification(icon, tickerText, when);
				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				// Posting and cancelling id 1 in a row leaves no entry behind, and it also removes
				// any other notification this app showed under id 1.
				mNotificationManager.notify(1, notification);
				mNotificationManager.cancel(1);

			}else if (tipoTexto==TOAST){


				// LENGTH_LONG keeps the toast visible for the platform's longer fixed duration.
				Toast toast = Toast.makeText(ctxPadre, text, Toast.LENGTH_LONG);
				toast.show();

			}

		}catch(Exception e){

		}
	}




}

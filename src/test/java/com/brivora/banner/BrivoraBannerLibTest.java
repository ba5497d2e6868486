package com.brivora.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.lantemex.es.apps.drcuaicap.R;
import standin.StandInServer;

/** The library's flow: start asks the ad server, parses the feed and shows the ad. */
@RunWith(RobolectricTestRunner.class)
public class BrivoraBannerLibTest {
	private int recibidos, fallos;
	private RelativeLayout rl;

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	private void start(int tipo) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		rl = new RelativeLayout(activity);
		rl.setId(R.id.rl_mobalooo);
		activity.setContentView(rl);
		BrivoraBannerLib bbl = new BrivoraBannerLib(activity, "acuaicap/home", "acuaicap/splash", new Handler(Looper.getMainLooper()), tipo);
		bbl.setIds(R.id.rl_mobalooo);
		bbl.setAdNotificationListener(new AdNotification() {
			public void didReceiveAd() {
				recibidos++;
			}

			public void didFailToReceiveAd() {
				fallos++;
			}
		});
		bbl.start();
	}

	private boolean espera(java.util.concurrent.Callable<Boolean> hecho) throws Exception {
		for (int i = 0; i < 200 && !hecho.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return hecho.call();
	}

	private boolean muestraUnFrameDelGif() {
		for (int i = 0; i < rl.getChildCount(); i++) {
			View v = rl.getChildAt(i);
			if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() == 120) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void showsTheGifOfTheInterstitialFeed() throws Exception {
		start(BrivoraBannerLib.INTERSTITIAL);
		assertTrue(espera(() -> muestraUnFrameDelGif()));
		assertEquals(1, recibidos);
	}

	@Test
	public void anErrorFeedFailsAfterOneRetry() throws Exception {
		System.setProperty("standin.ad.banner", "ERROR");
		try {
			start(BrivoraBannerLib.BANNER);
			assertTrue(espera(() -> fallos > 0));
			assertEquals(0, recibidos);
		} finally {
			System.clearProperty("standin.ad.banner");
		}
	}
}

/*
 * Robolectric tests of the ads shown in rl_mobalooo on the main and new-game screens, and of each
 * ad format the Brivora library builds. setUp resets the server with Screens.freshServer, and each
 * test may name the ad it wants in the standin.ad.banner or standin.ad.interstitial property,
 * which tearDown clears. Screens are reached the way a guest reaches them. Screens.until then
 * polls until a view matched by the child, web, video or picture helpers appears, or until
 * StandInServer has logged a request. The WebPages shadow makes WebView loads finish at once and
 * lets web views take a real size.
 */
package es.lantemex.es.apps.drcuaicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.brivora.banner.BrivoraBannerLib;
import com.brivora.banner.FlipAnimation;
import com.brivora.banner.PageCurlView;
import com.brivora.banner.RssParserSax;
import com.brivora.banner.ScaleTranslateIn;
import com.brivora.banner.ScaleTranslateOut;
import com.brivora.banner.paginaAtrasView;

import java.net.URI;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import standin.StandInServer;

/**
 * The ads of the app's screens, from the stand-in ad server: the main screen's banner, the new-game
 * screen's interstitial, and every other format the library offers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdScreensTest.WebPages.class)
public class AdScreensTest {

	/**
	 * Robolectric has no web engine: here a WebView loads every page at once (the client hears
	 * onPageFinished, the chrome client 100 %) and takes the size its layout gives it.
	 */
	@Implements(WebView.class)
	public static class WebPages extends ShadowWebView {
		/**
		 * Calls View's own setFrame through the reflector, past any shadow, so the setFrame below
		 * does not end up calling itself.
		 */
		@ForType(View.class)
		interface ViewFrame {
			@Direct
			boolean setFrame(int left, int top, int right, int bottom);
		}

		@Implementation
		@Override
		protected void loadData(String data, String mimeType, String encoding) {
			// Reports the load to the view's clients at once (onPageFinished, progress 100), then
			// lets ShadowWebView record it so web() can read the last data.
			performSuccessfulPageLoadClientCallbacks();
			super.loadData(data, mimeType, encoding);
		}

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// The same for a URL, which getLastLoadedUrl then returns.
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(url);
		}

		@Implementation
		protected void onMeasure(int widthSpec, int heightSpec) {
			// setMeasuredDimension is protected, so it is called by reflection; the view takes
			// each spec's size whatever its mode, e.g. AT_MOST 320 gives 320.
			ReflectionHelpers.callInstanceMethod(View.class, realView, "setMeasuredDimension",
					ClassParameter.from(int.class, View.MeasureSpec.getSize(widthSpec)),
					ClassParameter.from(int.class, View.MeasureSpec.getSize(heightSpec)));
		}

		@Implementation
		protected boolean setFrame(int left, int top, int right, int bottom) {
			// The real frame gives the view its laid-out position and size, which the overlay test
			// reads through getLeft and getWidth.
			return Reflector.reflector(ViewFrame.class, realView).setFrame(left, top, right, bottom);
		}
	}

	@Before
	public void setUp() throws Exception {
		Screens.freshServer();
	}

	@After
	public void tearDown() {
		// Cleared so an ad named in one test does not carry over into the next.
		System.clearProperty("standin.ad.banner");
		System.clearProperty("standin.ad.interstitial");
	}

	/** A guest skips the login and lands on the new-game screen. */
	private ActivityController<CreateGameBasicActivity> newGameScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Skipping the login starts the new-game screen; its Intent is taken from the login's
		// started activities and built into a set-up screen.
		login.findViewById(R.id.tv_skip).performClick();
		return Robolectric.buildActivity(CreateGameBasicActivity.class,
				Screens.started(login, CreateGameBasicActivity.class)).setup();
	}

	/** A guest goes from the new-game screen to the game against Dr. Cuaicap, and back to the main screen. */
	private MainActivity mainScreen() {
		CreateGameBasicActivity newGame = newGameScreen().get();
		// Opening the Dr. Cuaicap game and pressing back is the path a guest takes to the main
		// screen.
		newGame.findViewById(R.id.ll_cuaicap).performClick();
		CreateGameCuaicapActivity cuaicap = Screens.launch(Screens.started(newGame, CreateGameCuaicapActivity.class));
		cuaicap.onBackPressed();
		return Screens.launch(Screens.started(cuaicap, MainActivity.class));
	}

	private static View child(RelativeLayout rl, Predicate<View> what) {
		// Looks only at the direct children of rl and returns the first match, or null.
		for (int i = 0; i < rl.getChildCount(); i++) {
			if (what.test(rl.getChildAt(i))) return rl.getChildAt(i);
		}
		return null;
	}

	private static Predicate<View> web(String file) {
		// String.valueOf turns a null URL into "null", so a view loaded only with data falls
		// through to the data check.
		return v -> v instanceof WebView && (String.valueOf(shadowOf((WebView) v).getLastLoadedUrl()).endsWith(file)
				|| shadowOf((WebView) v).getLastLoadData() != null && shadowOf((WebView) v).getLastLoadData().data.contains(file));
	}

	private static Predicate<View> video(String file) {
		return v -> v instanceof VideoView && String.valueOf(shadowOf((VideoView) v).getVideoURIString()).endsWith(file);
	}

	private static Predicate<View> picture(int width) {
		// picture(120) matches an ImageView whose drawable is 120 px wide.
		return v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& ((ImageView) v).getDrawable().getIntrinsicWidth() == width;
	}

	/** The ad server's requests whose path and query end with the given text. */
	private static URI request(String end) {
		// Compares the whole URI text, so "e=complete" matches an event ping whose query ends with
		// it; returns null when the server logged none.
		return StandInServer.adRequests().stream().filter(u -> u.toString().endsWith(end)).findFirst().orElse(null);
	}

	@Test
	public void theMainScreenShowsTheBannerOfTheFeedAndItsListAboveIt() throws Exception {
		// Uses MainJobsTest's setup and its request helper to give the main screen the one game
		// row the wait below expects.
		MainJobsTest players = new MainJobsTest();
		players.setUp();
		players.request("marta", "cuaicap");
		MainActivity main = MainJobsTest.main(true);
		RelativeLayout rl = main.findViewById(R.id.rl_mobalooo);
		Screens.until("the banner", () -> child(rl, web("banner.png")) != null);
		assertTrue(main.thereIsAd);
		ListView list = MainJobsTest.list(main);
		Screens.until("the game row", () -> list.getChildCount() == 1);
		int[] row = new int[2], banner = new int[2];
		list.getChildAt(0).getLocationInWindow(row);
		child(rl, web("banner.png")).getLocationInWindow(banner);
		// The row's bottom must not pass the banner's top; e.g. a row at y 100 that is 80 high
		// ends at 180, which must be at or above the banner's y.
		assertTrue(row[1] + list.getChildAt(0).getHeight() <= banner[1]);
		View window = main.getWindow().getDecorView();
		// The tap lands 10 px inside the row's left edge, halfway down it, and is sent to the
		// window as a down and an up 50 ms apart.
		float x = row[0] + 10, y = row[1] + list.getChildAt(0).getHeight() / 2f;
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		// One second of main-looper time lets the click run before the check that it started
		// GameCoolActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Screens.started(main, GameCoolActivity.class);
	}

	@Test
	public void anErrorFeedFailsOnTheMainScreenAfterTheRetry() throws Exception {
		System.setProperty("standin.ad.banner", "ERROR");
		MainActivity main = mainScreen();
		// The library logs under "Brivora Ads"; a failure message with no "Received" message means
		// the error feed was dropped.
		Screens.until("didFailToReceiveAd", () -> ShadowLog.getLogsForTag("Brivora Ads").stream()
				.anyMatch(l -> l.msg.equals("Fail at receiving")));
		assertTrue(ShadowLog.getLogsForTag("Brivora Ads").stream().noneMatch(l -> l.msg.equals("Received")));
		// Nothing was added to the ad layout.
		assertEquals(0, ((RelativeLayout) main.findViewById(R.id.rl_mobalooo)).getChildCount());
		// The feed is indented: its ERROR ad is dropped all the same.
		assertNull(new RssParserSax("http://www.adserver.example/campaigns/ERROR.xml").parse());
	}

	@Test
	public void aBannerWithSoundShowsWithoutItAndPlaysIt() {
		System.setProperty("standin.ad.banner", "audiobanner");
		// The device's media player does not know the sound: the banner shows all the same.
		MainActivity main = mainScreen();
		RelativeLayout rl = main.findViewById(R.id.rl_mobalooo);
		Screens.until("the banner's info icon", () -> child(rl, v -> v instanceof TextView && "i".contentEquals(((TextView) v).getText())) != null);
		// Only once the banner is up does the media player learn every sound, 15 s long, so the
		// reload below can play it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
		// ReflectionHelpers reads the screen's private brivora field and, below, the banner's
		// private player.
		BrivoraBannerLib brivora = ReflectionHelpers.getField(main, "brivora");
		brivora.reload();
		Screens.until("the sound playing", () -> {
			MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(brivora, "banner"), "mpl");
			return player != null && player.isPlaying();
		});
	}

	@Test
	public void aReloadBeforeTheStartAsksForAnAdWithTheProfileValuesWhole() throws Exception {
		CreateGameBasicActivity screen = newGameScreen().get();
		BrivoraBannerLib brivora = new BrivoraBannerLib(screen, "acuaicap/home", "acuaicap/splash", new Handler(Looper.getMainLooper()), 0);
		brivora.setAdNotificationListener(screen);
		brivora.setIds(R.id.rl_mobalooo);
		// A hobby with spaces and an ampersand checks that the value is encoded rather than split
		// into another parameter.
		brivora.setHobby("cine & teatro");
		// Cleared so only the requests of this reload are searched.
		StandInServer.adRequests().clear();
		brivora.reload();
		Screens.until("the banner request", () -> StandInServer.adRequests().stream().anyMatch(u -> u.getPath().endsWith("givemecatandv2.php")));
		String query = StandInServer.adRequests().stream().filter(u -> u.getPath().endsWith("givemecatandv2.php")).findFirst().get().getRawQuery();
		// The text after "&hobby=", up to the next "&", must decode to the hobby; e.g.
		// "cine+%26+teatro" decodes to "cine & teatro".
		assertTrue(query, query.contains("&hobby=") && URLDecoder.decode(query.split("&hobby=")[1].split("&")[0], "UTF-8").equals("cine & teatro"));
	}

	@Test
	public void anInterstitialWhoseImageCannotBeFetchedShowsNothing() {
		System.setProperty("standin.ad.interstitial", "ImageMissing");
		StandInServer.adRequests().clear();
		RelativeLayout rl = newGameScreen().get().findViewById(R.id.rl_mobalooo);
		// Two requests for missing.gif mean the first fetch and its retry; the idle then runs any
		// posted view work before the layout is checked.
		Screens.until("the retry's image", () -> StandInServer.adRequests().stream().filter(u -> u.getPath().endsWith("missing.gif")).count() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rl.getChildCount());
	}

	@Test
	public void theVideoInterstitialPlaysAtItsSizeAndPingsTheQuartersOfItsDuration() {
		System.setProperty("standin.ad.interstitial", "Video");
		StandInServer.adRequests().clear();
		RelativeLayout rl = newGameScreen().get().findViewById(R.id.rl_mobalooo);
		Screens.until("the video", () -> child(rl, video("video.mp4")) != null);
		VideoView video = (VideoView) child(rl, video("video.mp4"));
		// The shadow does not prepare the video itself, so the prepared callback is called by
		// hand.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		Screens.until("the video playing", () -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START);
		Transformation shown = new Transformation();
		// The transformation at Long.MAX_VALUE is the animation's end state; a Y scale of 1 means
		// the video ends at its full height.
		video.getAnimation().getTransformation(Long.MAX_VALUE, shown);
		float[] matrix = new float[9];
		shown.getMatrix().getValues(matrix);
		assertEquals(1f, matrix[Matrix.MSCALE_Y], 0.01f);
		// 30 s into the 1:20 video: past its first quarter, short of its half.
		video.seekTo(30000);
		Screens.until("the first quartile's ping", () -> request("e=firstQuartile") != null);
		// Completion is reported directly, so playback never reached 40 s and the midpoint ping
		// stays absent even after the complete one.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		Screens.until("the completion's ping", () -> request("e=complete") != null);
		assertNull(request("e=midpoint"));
	}

	@Test
	public void theOverlayLeavesAtTheFeedsTimeAndStopsWhenClosed() throws Exception {
		System.setProperty("standin.ad.interstitial", "OverlayTiempo");
		RelativeLayout rl = newGameScreen().get().findViewById(R.id.rl_mobalooo);
		// View id 13 is the overlay's close button; the view with id 91 is measured before it
		// moves.
		Screens.until("the overlay's close button", () -> rl.findViewById(13) != null);
		View ad = rl.findViewById(91);
		int width = ad.getWidth(), height = ad.getHeight();
		// Its Tiempo of 1 s over, it stops bouncing and goes out past an edge of the screen.
		Screens.until("the overlay going out", () -> ad.getLeft() < 0 || ad.getTop() < 0 || ad.getWidth() < width || ad.getHeight() < height);
		rl.findViewById(13).performClick();
		// a tick already under way when it closed still lands; none comes after it
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup.LayoutParams closed = ad.getLayoutParams();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame checks identity, so any later tick that set new layout params would fail it.
		assertSame(closed, ad.getLayoutParams());
	}

	@Test
	public void theResizeAnimationsStayOnScreenAtTheLayoutsEdges() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout layout = new RelativeLayout(activity);
		activity.setContentView(layout);
		// A 320x50 view pinned to the bottom and a 320x250 view at the top; idling lays them out
		// before the animations read them.
		View bottom = new View(activity), top = new View(activity);
		RelativeLayout.LayoutParams atBottom = new RelativeLayout.LayoutParams(320, 50);
		atBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(bottom, atBottom);
		layout.addView(top, new RelativeLayout.LayoutParams(320, 250));
		shadowOf(Looper.getMainLooper()).idle();
		// A banner at the bottom grows upwards; one at the top shrinks in place.
		ScaleTranslateIn in = new ScaleTranslateIn(bottom, layout);
		// Calling onAnimationRepeat directly applies one step without an animation clock.
		in.onAnimationRepeat(in);
		assertTrue(((RelativeLayout.LayoutParams) bottom.getLayoutParams()).topMargin > 0);
		ScaleTranslateOut out = new ScaleTranslateOut(top, layout, 0, 0, 320, 50);
		out.onAnimationRepeat(out);
		// After one step the view is still taller than the 50 px it shrinks toward.
		assertTrue(top.getLayoutParams().height > 50);
	}

	@Test
	public void theNewGameScreenShowsTheGifInterstitialAndClosesIt() {
		RelativeLayout rl = newGameScreen().get().findViewById(R.id.rl_mobalooo);
		Screens.until("a frame of the GIF", () -> child(rl, picture(120)) != null);
		// The interstitial comes in with a FlipAnimation on the ad layout.
		assertTrue(shadowOf(rl).getAnimations().get(0) instanceof FlipAnimation);
		// Id 33 is the interstitial's close button; after its click the layout empties.
		Screens.until("the close button", () -> rl.findViewById(33) != null);
		rl.findViewById(33).performClick();
		Screens.until("the interstitial gone", () -> rl.getChildCount() == 0);
	}

	@Test
	public void everyFormatBuildsItsViewOnTheNewGameScreen() {
		// The device's media player knows every sound, and its volume is up.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
		((AudioManager) Screens.app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Insertion order keeps the formats in the listed order, so Curl is the last one shown
		// when the touch below tests it.
		Map<String, Predicate<View>> formats = new LinkedHashMap<>();
		formats.put("banner", web("banner.png"));
		formats.put("mbanner", web("mpu.png"));
		formats.put("ebanner", web("mpu.png"));
		formats.put("vebanner", video("video.mp4"));
		formats.put("e5banner", web("page.html"));
		formats.put("celtrabanner", web("page.html"));
		formats.put("mpu", picture(300));
		formats.put("Video", video("video.mp4"));
		formats.put("Audio", v -> v.getId() == 33); // the close button, once the sound plays
		formats.put("Vast", video("video.mp4"));
		formats.put("Overlay", v -> v.getId() == 13); // its close button, once the images bounce
		formats.put("Curl", v -> v instanceof paginaAtrasView);
		ActivityController<CreateGameBasicActivity> screen = newGameScreen();
		RelativeLayout rl = screen.get().findViewById(R.id.rl_mobalooo);
		for (Map.Entry<String, Predicate<View>> format : formats.entrySet()) {
			System.setProperty("standin.ad.interstitial", format.getKey());
			// Each format is loaded by pausing and resuming the same screen, and the loop waits
			// for that format's view before the next.
			screen.pause().resume();
			Screens.until(format.getKey(), () -> child(rl, format.getValue()) != null);
		}
		// Touching the curl's corner brings up the turning page.
		rl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rl.getWidth() - 5, rl.getHeight() - 5, 0));
		// The touch was 5 px in from the layout's bottom-right corner.
		assertNotNull(child(rl, v -> v instanceof PageCurlView));
	}
}

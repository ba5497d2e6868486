package es.lantemex.es.apps.drcuaicap;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import es.lantemex.apps.lib.lazyimage.ImageLoader;
import es.lantemex.es.apps.drcuaicap.webservice.UtilsClient;
import standin.StandInServer;

/** What the job tests share: the stand-in server, and waiting for the app's worker threads. */
public final class Screens {

	private Screens() {
	}

	/**
	 * Starts the stand-in server (once per JVM) and forgets its accounts and games. Also drops the
	 * support library's LocalBroadcastManager singleton, which would keep earlier tests' screens
	 * registered as receivers, lowers the app's relogin counter, which a refused login leaves
	 * raised until the next 401, and empties the images' memory cache, as a new process would.
	 */
	public static void freshServer() throws Exception {
		StandInServer.start();
		StandInServer.game().reset();
		Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Field attempts = UtilsClient.class.getDeclaredField("ATTEMPS");
		attempts.setAccessible(true);
		attempts.setInt(null, 0);
		new ImageLoader(app(), R.drawable.avatar_default).clearCache();
	}

	/** Idles the main looper until the condition holds; fails after 15 s. */
	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the activity to start the given screen and returns that intent. */
	public static Intent started(Activity from, Class<? extends Activity> screen) {
		until(screen.getSimpleName() + " started", () -> {
			Intent next = shadowOf(from).peekNextStartedActivity();
			return next != null && next.getComponent() != null
					&& screen.getName().equals(next.getComponent().getClassName());
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** Launches the screen the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		assertNotNull(intent);
		try {
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Waits for the app's worker threads to end, so that none reaches into the next test's data. */
	public static void settle() {
		until("the app's threads to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.isAlive() && t.getName().startsWith("Thread-")));
	}
}

package es.lantemex.apps.lib.lazyimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import es.lantemex.apps.lib.MolinoUtils;

/**
 * Fetches images through a disk cache in the app's cache dir (shared with ImageLoader).
 */
public class ImageGetter {

	private static final String TAG = "ImageGetter";

	private final File cacheDir;

	public ImageGetter(Context context) {
		cacheDir = new File(context.getCacheDir(), "lazyimage");
	}

	/**
	 * Blocks until the image is there; the network work runs on its own thread, so the main
	 * thread may call it. Null when the image can't be had.
	 */
	public Bitmap getBitmap(final String url) {
		final Bitmap[] result = new Bitmap[1];
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				result[0] = fetch(url);
			}
		});
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result[0];
	}

	/**
	 * The cached copy, else downloads it into the cache. Worker threads only.
	 */
	Bitmap fetch(String url) {
		File f = new File(cacheDir, MolinoUtils.MD5(url));
		if (f.exists()) {
			Bitmap cached = BitmapFactory.decodeFile(f.getPath());
			if (cached != null) {
				return cached;
			}
		}
		try {
			cacheDir.mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
			} finally {
				os.close();
				is.close();
				conn.disconnect();
			}
			return BitmapFactory.decodeFile(f.getPath());
		} catch (Exception e) {
			Log.e(TAG, "Can't get " + url + ": " + e);
			f.delete();
			return null;
		}
	}

	void clearDisk() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}

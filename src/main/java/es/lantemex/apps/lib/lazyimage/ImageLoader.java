package es.lantemex.apps.lib.lazyimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows images from URLs in ImageViews without blocking the main thread. Memory cache shared by
 * every loader, disk cache in the app's cache dir; the stub image while loading or on failure.
 */
public class ImageLoader {

	private static final int MEMORY_ENTRIES = 40;

	private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(
			new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > MEMORY_ENTRIES;
				}
			});

	// The url each view is waiting for, so a recycled row gets only its last image
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ImageGetter getter;
	private final int stubId;

	public ImageLoader(Context context, int stubId) {
		this.getter = new ImageGetter(context);
		this.stubId = stubId;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		imageViews.put(imageView, url == null ? "" : url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stubId);
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap b = getter.fetch(url);
				if (b != null) {
					memoryCache.put(url, b);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (b != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(b);
						}
					}
				});
			}
		}).start();
	}

	public void clearCache() {
		memoryCache.clear();
		getter.clearDisk();
	}
}

/*
 * DisplayImage records the url wanted for a view and answers from the static LruCache when it can.
 * Otherwise it downloads on a shared pool of five threads, caches the decoded bitmap and posts
 * back to the main thread. The view-to-url map lets a download that finishes late be dropped once
 * the view has asked for another url.
 */
package com.prirefen.fitnesschair.utils.imageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.prirefen.fitnesschair.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from the network off the main thread and keeps them in a memory cache shared by
 * all loaders. A view gets the picture as its background, where its callers set and reset it.
 */
public class ImageLoader {
	/**
	 * Bounded in bytes: one eighth of the heap the VM allows, with each bitmap counted by its byte
	 * count.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * Shared by all loaders, so at most five downloads run at once and the rest wait.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(5);
	/** The last url asked for each view, so a recycled list row keeps only its newest picture. */
	private final Map<View, String> views = Collections.synchronizedMap(new WeakHashMap<View, String>());
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		this.context = context;
	}

	/** isRound shows the picture cut to a circle, as for member heads. */
	public void DisplayImage(final String url, final View view, final boolean isRound) {
		// Recorded before the cache check, so even a cache hit outdates a download still pending
		// for this view's older url.
		views.put(view, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			show(view, bitmap, isRound);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url);
				if (loaded == null) {
					return;
				}
				// Cached even if the view has moved on, so later requests for this url hit the
				// cache.
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread, and is skipped when the view has asked for
						// another url since.
						if (url.equals(views.get(view))) {
							show(view, loaded, isRound);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				// decodeStream gives null for data it cannot decode, and a null result is neither
				// cached nor shown.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void show(View view, Bitmap bitmap, boolean isRound) {
		// A round picture goes through toOvalBitmap on every show, cached or not.
		Drawable drawable = isRound ? Utils.toOvalBitmap(bitmap)
				: new BitmapDrawable(context.getResources(), bitmap);
		view.setBackgroundDrawable(drawable);
	}
}

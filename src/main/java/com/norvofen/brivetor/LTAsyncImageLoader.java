/*
 * Loads drawables from the app's assets under ltpayssion/ on a background thread and keeps each
 * one in a map of soft references keyed by its path, so the collector can drop them under memory
 * pressure. loadDrawable returns a cached drawable at once or returns null. It later hands the
 * decoded result to an ImageCallback on the calling thread through a Handler.
 */
package com.norvofen.brivetor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LTAsyncImageLoader {

	/**
	 * Synchronized because worker threads write to it while the calling thread reads it.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	public Drawable loadDrawable(final Context context, final String imageUrl, final ImageCallback imageCallback,
			final String key) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}
		// Built on the calling thread, so that thread needs a Looper (normally the UI thread), and
		// the callback runs there.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl, key);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(context, imageUrl);
				// A failed load caches a reference to null, so the next call for the same path
				// sees a null drawable and starts a new load.
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	public static Drawable loadImageFromUrl(Context context, String url) {
		Drawable drawable = null;
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open("ltpayssion/" + url);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Tells the decoder the density the asset was made for, so createFromResourceStream
			// scales the drawable to the screen's density.
			opts.inDensity = 240;
			drawable = Drawable.createFromResourceStream(context.getResources(), null, inputStream,
					null, opts);
		} catch (Exception e) {
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (Exception e) {
				}
		}
		// Null when the asset is missing or cannot be decoded, since every exception above is
		// swallowed.
		return drawable;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl, String key);
	}
}

package com.velritor.shenshu.volleymanager;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView.ScaleType;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;

/**
 * Loads images through Volley's ImageLoader on RequestManager's queue, keeping the decoded bitmaps
 * in memory (an eighth of the heap). The listener sees the URL as given (getRequestUrl), while the
 * request itself goes where RequestManager.target sends it.
 */
public class ImageCacheManager {

	private static ImageLoader imageLoader;

	private static ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(RequestManager.getRequestQueue(), new BitmapLruCache()) {

				@Override
				protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth,
						int maxHeight, ScaleType scaleType, String cacheKey) {
					return super.makeImageRequest(RequestManager.target(requestUrl), maxWidth,
							maxHeight, scaleType, cacheKey);
				}
			};
		}
		return imageLoader;
	}

	/**
	 * Must be called on the main thread. A cached bitmap is answered at once (isImmediate true);
	 * otherwise the listener first gets a null bitmap, then the loaded one or an error.
	 */
	public static ImageLoader.ImageContainer loadImage(String url, ImageLoader.ImageListener listener) {
		return getImageLoader().get(url, listener);
	}

	private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

		public BitmapLruCache() {
			// Sized in KB.
			super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
		}

		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}

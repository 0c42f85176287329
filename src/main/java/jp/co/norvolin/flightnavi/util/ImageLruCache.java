/*
 * Memory-bounded bitmap cache for Volley's ImageLoader, which calls getBitmap and putBitmap on it;
 * both the capacity and each entry's size are measured in kilobytes.
 */
package jp.co.norvolin.flightnavi.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class ImageLruCache implements ImageLoader.ImageCache{

	private LruCache<String, Bitmap> mLruCache;

	public ImageLruCache() {

		/* 最大メモリの1/8をキャッシュに割り当てる */
		final int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;


		// With a 256 MB heap limit, maxSize is 262144 KB / 8 = 32768 KB; a 400x400 ARGB_8888
		// bitmap is 640000 bytes and counts as 625.
		mLruCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				/* １つのBitmapのメモリ使用量を基準にキャッシュの要素数を決める *
				 * パラメータの容量はKb                         */
				return value.getByteCount() / 1024;
			}
		};
	}

	@Override
	public Bitmap getBitmap(String key) {
		return mLruCache.get(key);
	}

	@Override
	public void putBitmap(String key, Bitmap value) {
		// put returns the bitmap previously stored under the same key, and that one is recycled;
		// bitmaps evicted for size are not recycled here.
		Bitmap oldValue = mLruCache.put(key, value);
		// 同じキーに古いBitmapが存在した時はメモリを解放する
		if (oldValue != null && !oldValue.isRecycled()) {
			oldValue.recycle();
		}
	}

}

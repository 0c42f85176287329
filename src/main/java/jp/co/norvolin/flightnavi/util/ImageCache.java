/*
 * Bitmap cache keyed by path and shared by all callers through a static HashMap; an entry stays
 * until the same path is overwritten or clearCache replaces the whole map.
 */
package jp.co.norvolin.flightnavi.util;

import android.graphics.Bitmap;

import java.util.HashMap;

/**  
 * 画像のキャッシュクラス
 * 
 * 静的メンバ変数なのでこのクラスから呼び出すとキャッシュが効く。
 *  
 */
public class ImageCache {
	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static Bitmap getImage(String path) {
		// A path stored with a null bitmap also returns null, the same as a missing path.
		if(cache.containsKey(path)) {
			return cache.get(path);
		} 
		return null;
	}
	
	public static void setImage(String path, Bitmap bmp) {
		cache.put(path, bmp);
	}
	
	/**
	 * キャッシュを全てクリアする
	 */
	public static void clearCache() {
		cache = null;
		cache = new HashMap<String, Bitmap>();		
	}
}

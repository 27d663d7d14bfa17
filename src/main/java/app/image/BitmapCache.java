/*
 * Single shared holder of bitmaps keyed by string, created on the first getInstance call; clear
 * recycles every stored bitmap that is not yet recycled and empties the map, both while holding
 * the map's lock.
 */
package app.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.welvenex.eidstorymaker.application.CollageQuickApplication;

import java.util.LinkedHashMap;

public class BitmapCache {

	private final LinkedHashMap<String,Bitmap> cache;
	private static BitmapCache instance;
	
	private int maxEntries;
	private boolean enabled;
	private int cacheSize;
	private Handler handler;

	private int computeCacheSize() {
		return app.util.ScreenUtils.getScreenWidth(CollageQuickApplication.appContext) / 6;
	}

	private BitmapCache() {
		handler = new Handler();
		enabled = true;
		cache = new LinkedHashMap<String, Bitmap>();
		maxEntries = 128;
		cacheSize = computeCacheSize();
		Log.d("tag", "size:" + cacheSize);
		// Screens above 1440 double the entry limit to 256, those below 900 turn the cache off,
		// and sizes in between keep 128 entries and stay enabled.
		if (config.FeatureFlags.getScreenSize() > 1440) {
			maxEntries = 256;
		} else if ( config.FeatureFlags.getScreenSize()  < 900) {
			enabled = false;
		}
	}

	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public void clear() {
		synchronized (cache) {
			for (Bitmap value : cache.values()) {
				if (value != null && !value.isRecycled()) {
					value.recycle();
				}
			}
			cache.clear();
		}
	}

	public boolean isEnabled() {
		return enabled;
	}
}

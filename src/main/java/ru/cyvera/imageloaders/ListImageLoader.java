/*
 * Provides one shared image loader that is built and configured on first request. The first caller
 * of getInstance builds the thread pools, a memory cache sized from the device memory class, the
 * downloader and the default display options, then calls init with them and stores the loader.
 * Later callers get that same object without taking the lock.
 */
package ru.cyvera.imageloaders;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.cyvera.App;
import ru.cyvera.R;

public class ListImageLoader extends ImageLoader {
	
	/**
	 * Volatile lets the unlocked null check in getInstance see a fully initialized loader once the
	 * field is non-null.
	 */
	private static volatile ListImageLoader instance;

	public static ListImageLoader getInstance() {
		if (instance == null) {
			synchronized (ListImageLoader.class) {
				if (instance == null) {
					ListImageLoader loader = new ListImageLoader();
					// Up to five image loads run at once, while images already cached are handled
					// by the single thread created below.
					Executor download = Executors.newFixedThreadPool(5);
					Executor cached = Executors.newSingleThreadExecutor();
		    		ActivityManager activityManager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		    		// The memory class is in megabytes, so a value of 64 gives 64 * 1024 * 1024 /
		    		// 8 = 8,388,608 bytes.
		    		int memoryClass = activityManager.getMemoryClass();
		    		// Memory cache takes one eighth of the app's memory class (in bytes)
		    		int cacheSize = 1024 * 1024 * memoryClass / 8;
		    		// RGB_565 uses two bytes per pixel instead of four, and both empty URIs and
		    		// failed loads show the no_image drawable.
		    		DisplayImageOptions options = new DisplayImageOptions.Builder()
		            .showImageForEmptyUri(R.drawable.no_image)
		            .showImageOnFail(R.drawable.no_image)
		            .cacheInMemory(false)
		            .cacheOnDisk(false)
		            .imageScaleType(ImageScaleType.EXACTLY)
		            .bitmapConfig(Bitmap.Config.RGB_565)
		            .build();
			    	// The downloader is given a 5000 ms connect timeout and a 30000 ms read
			    	// timeout, and images saved to the disk cache are capped at 480 by 320.
			    	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(App.getInstance())
			            .taskExecutor(download)
			            .taskExecutorForCachedImages(cached)
			            .memoryCache(new UsingFreqLimitedMemoryCache(cacheSize))
			            .imageDownloader(new BaseImageDownloader(App.getInstance(), 5 * 1000, 30 * 1000))
			            .diskCacheExtraOptions(480, 320, null)
			            .defaultDisplayImageOptions(options)
			            .build();
					// The field is set only once the loader is configured, so no other thread gets it
					// uninitialized.
					loader.init(config);
					instance = loader;
				}
			}
		}
		return instance;
	}
}

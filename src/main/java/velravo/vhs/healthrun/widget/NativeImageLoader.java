/*
 * Provides one shared loader. The cache is checked on the caller's thread; a miss is decoded on
 * one of two worker threads, stored in an LRU cache keyed by path and handed to the callback on
 * the main looper. Each miss starts its own decode, even for a path that is already being decoded.
 */
package velravo.vhs.healthrun.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：内存中有缓存则直接返回，否则在后台线程按所需大小缩小解码，
 * 放入缓存后在主线程回调。
 */
public class NativeImageLoader {

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}

	private static final NativeImageLoader mInstance = new NativeImageLoader();
	private final ExecutorService mThreadPool = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> mMemoryCache;

	private NativeImageLoader() {
		// The capacity is in KB and is a quarter of the maximum heap, so a 256 MB heap allows
		// 65536 KB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 4);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Sizes are counted in KB to match the capacity's unit.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/** 返回缓存中的图片；没有时返回 null，解码完成后回调 mCallBack。 */
	public Bitmap loadNativeImage(final String path, Point mPoint, final NativeImageCallBack mCallBack) {
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap == null) {
			// A null point means 0 by 0, which skips downsampling and decodes at full size.
			final int width = mPoint == null ? 0 : mPoint.x;
			final int height = mPoint == null ? 0 : mPoint.y;
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap decoded = decodeThumbBitmapForFile(path, width, height);
					if (decoded != null) {
						mMemoryCache.put(path, decoded);
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The callback runs even when decoding failed, and then receives null.
							mCallBack.onImageLoader(decoded, path);
						}
					});
				}
			});
		}
		return bitmap;
	}

	private static Bitmap decodeThumbBitmapForFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This bounds-only pass fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (width > 0 && height > 0) {
			// The sample doubles while one more halving still covers the target. A 4000x3000 image
			// for 200x200 stops at 8, giving 500x375, because 16 would leave 187 rows.
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}

package cn.bj.dxh.testdriveruser.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片：已缓存的直接返回，否则在子线程下载，完成后在主线程回调
 */
public class SyncImageLoader {
	// 内存缓存，key为图片url
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 加载图片
	 * @param imageUrl 图片地址
	 * @param path 保存目录（交给回调）
	 * @param imageName 保存的文件名（交给回调）
	 * @param imageIsRound 是否显示为圆形
	 * @param callback 下载完成的回调
	 * @return 缓存中的图片，没有则返回null
	 */
	public Drawable loadDrawable(final String imageUrl, final String path, final String imageName,
			final boolean imageIsRound, final ImageCallback callback) {
		// A cleared soft reference counts as a miss, and the image is downloaded again.
		if (imageCache.containsKey(imageUrl)) {
			Drawable drawable = imageCache.get(imageUrl).get();
			if (drawable != null) {
				return drawable;
			}
		}
		// There is no check for a download already in progress. Each uncached call starts its own
		// thread and gets its own callback.
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable == null) {
					// On failure the callback is never called.
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The cache is written only on the main thread.
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						callback.imageLoaded(drawable, path, imageName, imageIsRound);
					}
				});
			}
		}.start();
		// null means the image will arrive later through callback.
		return null;
	}

	// 下载图片，失败返回null
	private static Drawable loadImageFromUrl(String imageUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream gives null for data that is not an image, which is treated as a failed
			// download.
			if (bitmap == null) {
				return null;
			}
			return new BitmapDrawable(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String path, String imageName, boolean imageIsRound);
	}
}

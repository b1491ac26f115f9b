package ru.pelraro.webimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads bitmaps on background threads: from the file cache when the image was downloaded
 * before, from the network otherwise (the download is kept in the cache). The result is
 * handed to the listener on the main thread.
 */
public class ImageDownloader {

	public interface OnImageLoad {
		void onImageLoad(LoadBitmap lb);
	}

	/**
	 * One request. After the load, success tells whether bitmap holds the image; a request that
	 * was canceled before it ran is not loaded and is reported with canceled set.
	 */
	public static class LoadBitmap {
		public final String url;
		final OnImageLoad listener;
		public Object userParam;
		public boolean success;
		public Bitmap bitmap;
		public boolean canceled;
		/** Longest side the image is decoded down to; 0 means the downloader's default. */
		public int maxSide;
		/** Only the file cache is read: nothing is downloaded (no network). */
		public boolean cacheOnly;

		public LoadBitmap(String url, OnImageLoad listener) {
			this.url = url;
			this.listener = listener;
		}
	}

	static final String TAG = "ImageDownloader";
	static final int TIMEOUT = 30000;

	final MemorySafeImageCache m_cache;
	final int m_maxSide;
	final ThreadPoolExecutor m_executor;
	final Handler m_handler = new Handler(Looper.getMainLooper());

	/**
	 * @param maxSide default longest side of decoded bitmaps
	 * @param threads number of loads that run at once
	 */
	public ImageDownloader(MemorySafeImageCache cache, int maxSide, int threads) {
		m_cache = cache;
		m_maxSide = maxSide;
		m_executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, TAG);
						t.setDaemon(true);
						t.setPriority(Thread.MIN_PRIORITY);
						return t;
					}
				});
		m_executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * A downloader on the same cache with a thread of its own, so its loads don't wait behind
	 * the ones queued here.
	 */
	public ImageDownloader getCopy() {
		return new ImageDownloader(m_cache, m_maxSide, 1);
	}

	public void loadImage(final LoadBitmap lb) {
		m_executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!lb.canceled) {
					try {
						lb.bitmap = getBitmap(lb.url, lb.maxSide > 0 ? lb.maxSide : m_maxSide, lb.cacheOnly);
					} catch (Throwable e) { // OutOfMemoryError included
						Log.d(TAG, "load " + lb.url + ": " + e);
						lb.bitmap = null;
					}
					lb.success = lb.bitmap != null;
				}
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						lb.listener.onImageLoad(lb);
					}
				});
			}
		});
	}

	Bitmap getBitmap(String url, int maxSide, boolean cacheOnly) {
		ImageCache cache = m_cache.selectCache();
		String path = cache.getCachePath(url);
		File f = new File(path);
		if (f.exists()) {
			f.setLastModified(System.currentTimeMillis());
		} else {
			if (cacheOnly)
				return null;
			// Written beside the final name and renamed when complete, so a reader never sees
			// half a file.
			File part = new File(path + "." + Thread.currentThread().getId() + ImageCache.PART_SUFFIX);
			if (!download(url, part) || !part.renameTo(f)) {
				part.delete();
				return null;
			}
			cache.putCacheFile(path);
		}
		Bitmap b = decodeSampledBitmapFromFile(path, maxSide, maxSide);
		// Not an image: it is not kept.
		if (b == null)
			f.delete();
		return b;
	}

	static boolean download(String url, File dest) {
		boolean ok = false;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				dest.getParentFile().mkdirs();
				in = conn.getInputStream();
				out = new FileOutputStream(dest);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
				out.close();
				out = null;
				ok = true;
			} else {
				Log.d(TAG, "load " + url + ": HTTP " + conn.getResponseCode());
			}
		} catch (IOException e) {
			Log.d(TAG, "load " + url + ": " + e);
		} finally {
			try {
				if (out != null) out.close();
				if (in != null) in.close();
			} catch (IOException e) { }
			if (conn != null)
				conn.disconnect();
			if (!ok)
				dest.delete();
		}
		return ok;
	}

	/**
	 * Decodes the file at the largest power-of-two reduction that keeps it at least
	 * reqWidth x reqHeight. Returns null when the file is no image.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0)
			return null;
		int sample = 1;
		while (o.outWidth / (sample * 2) >= reqWidth && o.outHeight / (sample * 2) >= reqHeight)
			sample *= 2;
		o.inJustDecodeBounds = false;
		o.inSampleSize = sample;
		return decodeFile(path, o);
	}

	/** As BitmapFactory.decodeFile, on a stream opened and closed here. */
	static Bitmap decodeFile(String path, BitmapFactory.Options o) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			return BitmapFactory.decodeStream(in, null, o);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) { }
		}
	}
}

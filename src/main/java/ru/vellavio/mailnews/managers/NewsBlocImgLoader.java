package ru.vellavio.mailnews.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.mailnews.widgets.BgImgContainer;
import ru.pelraro.mailnews.widgets.BgImgDrawable;
import ru.pelraro.mailnews.widgets.MainPageGalleryImage;
import ru.pelraro.mailnews.widgets.WebImageDrawable;
import ru.pelraro.webimage.ImageDownloader;
import ru.pelraro.webimage.MemorySafeImageCache;

/**
 * Shows pictures given by URL in views. A picture is downloaded once (on the downloader's
 * threads) into a file cache, decoded, kept in a memory cache and put into every view that
 * still wants that URL when it arrives. Set up once by the application: new, then init.
 *
 * Display types size the decoded bitmap: 0 list thumbnails and logos (a quarter of the
 * screen's longer side), 1 and 2 list pictures (half of it), 3 and above (article, galleries)
 * the whole screen.
 *
 * All methods run on the main thread.
 */
public class NewsBlocImgLoader {

	/**
	 * A view that shows one picture by URL and remembers which URL it wants.
	 */
	public interface WebImage {
		void setWebImageUrl(String url);
		String getWebImageUrl();
		void setWebImage(String url, Bitmap bmp);
		/** Shows the view's "no picture" state. */
		void setEmptyImage();
		Drawable getCurrentDrawable();
	}

	public interface ImagesSettings {
		boolean isNetworkAvaliable();
		boolean isImagesEnabled();
	}

	/** Type of displayImage: the main page gallery, as big as the screen. */
	static final int TYPE_GALLERY = 6;

	public static NewsBlocImgLoader INSTANCE;

	ImagesSettings m_settings;
	ImageDownloader m_downloader;
	LruCache<String, Bitmap> m_memCache;
	int m_screenSide;
	/** Views waiting for each load in progress, by memory cache key. */
	final HashMap<String, ArrayList<WeakReference<WebImage>>> m_waiting = new HashMap<String, ArrayList<WeakReference<WebImage>>>();

	final ImageDownloader.OnImageLoad m_onLoad = new ImageDownloader.OnImageLoad() {
		@Override
		public void onImageLoad(ImageDownloader.LoadBitmap lb) {
			onLoaded(lb);
		}
	};

	public NewsBlocImgLoader() {
		INSTANCE = this;
	}

	/**
	 * @param externalDir the application's directory on the external storage; the file cache is
	 * its "imageCache" subdirectory, or the same under the internal cache directory while the
	 * external storage is not available
	 */
	public void init(Context c, String externalDir, ImagesSettings settings) {
		m_settings = settings;
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		m_screenSide = Math.max(dm.widthPixels, dm.heightPixels);
		MemorySafeImageCache cache = new MemorySafeImageCache(c.getCacheDir() + "/imageCache",
				new File(externalDir, "imageCache").getPath());
		m_downloader = new ImageDownloader(cache, m_screenSide, 2);
		m_memCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
			@Override
			protected int sizeOf(String key, Bitmap b) {
				// From the dimensions, which stay readable once the bitmap is recycled.
				return b.getWidth() * b.getHeight() * 4;
			}
		};
		BgImgDrawable.init();
	}

	public static void displayImageIfNeed(String url, BgImgContainer view, int type) {
		// Rows without a picture (the main page's category headers) bind a null view.
		if (view == null)
			return;
		view.setImageType(type);
		INSTANCE.showWebImage(url, view, type);
	}

	/**
	 * @param big true for a picture of article size (type 3), false for a thumbnail (type 0)
	 */
	public static void displayImageIfNeed(String url, BgImgContainer view, boolean big) {
		displayImageIfNeed(url, view, big ? 3 : 0);
	}

	/**
	 * Shows the picture in a WebImage view at screen size; a null URL clears the view. A plain
	 * ImageView can only be cleared, as it cannot tell which URL it wants.
	 */
	public static void displayImage(String url, ImageView view) {
		if (view instanceof WebImage)
			INSTANCE.showWebImage(url, (WebImage) view, TYPE_GALLERY);
		else if (url == null)
			view.setImageDrawable(null);
	}

	/**
	 * Frees the bitmap of a picture loaded into the view. The view keeps its drawable, which
	 * draws nothing from then on (or reloads itself, see WebImageDrawable).
	 */
	public static void recycleImageView(ImageView view) {
		INSTANCE.recycleDrawable(view.getDrawable());
	}

	public void recycleWebImage(WebImage view) {
		recycleDrawable(view.getCurrentDrawable());
	}

	void recycleDrawable(Drawable d) {
		// Only loaded pictures: placeholders and default images are shared.
		if (d instanceof WebImageDrawable)
			recycle(((WebImageDrawable) d).getBitmap());
	}

	/**
	 * Frees a bitmap this loader gave out, and drops it from the memory cache.
	 */
	public void recycle(Bitmap bmp) {
		if (bmp == null || bmp.isRecycled() || bmp == BgImgDrawable.defaultBigImage)
			return;
		for (Map.Entry<String, Bitmap> e : m_memCache.snapshot().entrySet()) {
			if (e.getValue() == bmp)
				m_memCache.remove(e.getKey());
		}
		bmp.recycle();
	}

	public ImageDownloader getImageDownloader() {
		return m_downloader;
	}

	/**
	 * Loads a bitmap for the caller, who owns it (it is not kept in the memory cache).
	 */
	public void load(ImageDownloader.LoadBitmap lb) {
		m_downloader.loadImage(lb);
	}

	int maxSide(int type) {
		switch (type) {
		case 0: return m_screenSide / 4;
		case 1:
		case 2: return m_screenSide / 2;
		default: return m_screenSide;
		}
	}

	/**
	 * Makes the view show the picture of url, unless it already does. An empty url shows the
	 * view's empty state. Without network only the file cache is read; with images disabled
	 * nothing is loaded.
	 */
	public void showWebImage(String url, WebImage view, int type) {
		if (TextUtils.isEmpty(url)) {
			view.setWebImageUrl(null);
			view.setEmptyImage();
			return;
		}
		Drawable d = view.getCurrentDrawable();
		if (url.equals(view.getWebImageUrl()) && d instanceof WebImageDrawable && isLive(((WebImageDrawable) d).getBitmap()))
			return;
		view.setWebImageUrl(url);
		String key = maxSide(type) + " " + url;
		Bitmap b = m_memCache.get(key);
		if (b != null && !b.isRecycled()) {
			showLoaded(view, url, b);
			return;
		}
		if (b != null)
			m_memCache.remove(key);
		view.setEmptyImage();
		if (!m_settings.isImagesEnabled())
			return;
		ArrayList<WeakReference<WebImage>> waiting = m_waiting.get(key);
		if (waiting == null) {
			waiting = new ArrayList<WeakReference<WebImage>>();
			m_waiting.put(key, waiting);
			ImageDownloader.LoadBitmap lb = new ImageDownloader.LoadBitmap(url, m_onLoad);
			lb.userParam = key;
			lb.maxSide = maxSide(type);
			lb.cacheOnly = !m_settings.isNetworkAvaliable();
			m_downloader.loadImage(lb);
		}
		for (WeakReference<WebImage> r : waiting) {
			if (r.get() == view)
				return;
		}
		waiting.add(new WeakReference<WebImage>(view));
	}

	static boolean isLive(Bitmap b) {
		return b != null && !b.isRecycled();
	}

	void onLoaded(ImageDownloader.LoadBitmap lb) {
		String key = (String) lb.userParam;
		ArrayList<WeakReference<WebImage>> waiting = m_waiting.remove(key);
		if (lb.success)
			m_memCache.put(key, lb.bitmap);
		if (waiting == null)
			return;
		for (WeakReference<WebImage> r : waiting) {
			WebImage view = r.get();
			// Views reused for another URL meanwhile are left alone.
			if (view == null || !lb.url.equals(view.getWebImageUrl()))
				continue;
			if (lb.success)
				showLoaded(view, lb.url, lb.bitmap);
			else if (view instanceof MainPageGalleryImage)
				((MainPageGalleryImage) view).setNoConnect(true);
		}
	}

	static void showLoaded(WebImage view, String url, Bitmap b) {
		view.setWebImage(url, b);
		if (view instanceof MainPageGalleryImage)
			((MainPageGalleryImage) view).setNoConnect(false);
	}
}

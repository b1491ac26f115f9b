package ru.pelraro.webimage;

import android.os.Environment;

import java.io.File;

/**
 * Chooses where images are cached: the external storage while it is mounted and writable, the
 * application's internal cache directory (kept smaller) otherwise.
 */
public class MemorySafeImageCache {

	static final long INTERNAL_MAX_SIZE = 5L * 1024 * 1024;
	static final long EXTERNAL_MAX_SIZE = 30L * 1024 * 1024;

	final ImageCache m_internal;
	final ImageCache m_external;

	public MemorySafeImageCache(String internalDir, String externalDir) {
		m_internal = new ImageCache(internalDir, INTERNAL_MAX_SIZE);
		m_external = externalDir == null ? null : new ImageCache(externalDir, EXTERNAL_MAX_SIZE);
	}

	public ImageCache selectCache() {
		if (m_external != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(m_external.getDir());
			if ((dir.isDirectory() || dir.mkdirs()) && dir.canWrite())
				return m_external;
		}
		return m_internal;
	}
}

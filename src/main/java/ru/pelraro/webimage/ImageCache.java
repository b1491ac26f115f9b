package ru.pelraro.webimage;

import java.io.File;
import java.io.FileFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A directory of downloaded images. Each image is stored under its URL, URL-encoded in UTF-8, so
 * the file name can be decoded back into the URL. When the images outgrow maxSize, the ones
 * used longest ago are deleted.
 */
public class ImageCache {

	public static final String UTF8_NAME = "UTF-8";

	/** "://" as it stands in an encoded file name: marks the files of this cache. */
	static final String ENCODED_SCHEME_END = "%3A%2F%2F";
	/** Suffix of a file still being downloaded. */
	static final String PART_SUFFIX = ".part";

	final String m_dir;
	final long m_maxSize;

	public ImageCache(String dir, long maxSize) {
		m_dir = dir;
		m_maxSize = maxSize;
	}

	public String getDir() {
		return m_dir;
	}

	/**
	 * The file that holds (or will hold) the image of this URL. The file need not exist.
	 */
	public String getCachePath(String url) {
		try {
			return new File(m_dir, URLEncoder.encode(url, UTF8_NAME)).getPath();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Registers a file just written at getCachePath: marks it as used now and deletes the images
	 * used longest ago while the cache is bigger than its limit. Other files of the directory
	 * (settings, data) are never touched.
	 */
	public synchronized void putCacheFile(String absolutePath) {
		File added = new File(absolutePath);
		added.setLastModified(System.currentTimeMillis());
		File[] files = new File(m_dir).listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				String name = f.getName();
				return f.isFile() && name.contains(ENCODED_SCHEME_END) && !name.endsWith(PART_SUFFIX);
			}
		});
		long size = FileUtils.getFilesSize(files);
		if (size <= m_maxSize)
			return;
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				long d = a.lastModified() - b.lastModified();
				return d < 0 ? -1 : d > 0 ? 1 : 0;
			}
		});
		for (int i = 0; i < files.length && size > m_maxSize; i++) {
			File f = files[i];
			if (f.equals(added))
				continue;
			long len = f.length();
			if (f.delete())
				size -= len;
		}
	}
}

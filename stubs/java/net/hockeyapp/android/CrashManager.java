/*
 * Stand-in for net.hockeyapp.android.CrashManager (HockeyApp crash reporting), written from its
 * caller (AppWidgetBase). The HockeyApp server cannot be reached here. register() writes a report
 * file for every uncaught exception from then on (and passes the exception on to the previous
 * handler); at the next register() the listener is asked about the reports found, and "sending"
 * them means writing them to the Android log and deleting them.
 */
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;

public final class CrashManager {

	private static final String TAG = "CrashManager";
	private static final String DIR = "hockeyapp_crashes";

	private static boolean handlerInstalled;

	public static synchronized void register(Context context, String appIdentifier, CrashManagerListener listener) {
		final File dir = new File(context.getFilesDir(), DIR);
		File[] reports = dir.listFiles();
		if (reports != null && reports.length > 0) {
			Boolean send = listener != null ? listener.onCrashesFound() : Boolean.FALSE;
			if (Boolean.TRUE.equals(send)) {
				for (File report : reports) {
					Log.e(TAG, "crash report for " + appIdentifier + ":\n" + read(report));
					report.delete();
				}
			}
		}
		if (!handlerInstalled) {
			handlerInstalled = true;
			final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					write(dir, thread, ex);
					if (previous != null) {
						previous.uncaughtException(thread, ex);
					}
				}
			});
		}
	}

	private static void write(File dir, Thread thread, Throwable ex) {
		PrintStream out = null;
		try {
			dir.mkdirs();
			out = new PrintStream(new FileOutputStream(new File(dir, System.currentTimeMillis() + ".stacktrace")));
			out.println("Thread: " + thread.getName());
			ex.printStackTrace(out);
		} catch (Throwable e) {
			Log.e(TAG, "cannot write crash report", e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	private static String read(File file) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			return bytes.toString("UTF-8");
		} catch (Throwable e) {
			Log.e(TAG, "cannot read crash report " + file, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Throwable e) {
				}
			}
		}
		return "";
	}
}

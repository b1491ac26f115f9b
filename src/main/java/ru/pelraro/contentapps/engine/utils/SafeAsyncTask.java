package ru.pelraro.contentapps.engine.utils;

import android.os.AsyncTask;
import android.util.Log;

/**
 * AsyncTask whose results reach the subclass through safeOnPostExecute and safeOnProgressUpdate.
 * safeOnPostExecute runs once the task ends, also when it was cancelled (then with the result
 * doInBackground returned, or null if it never ran), so locks taken in onPreExecute are always
 * released; subclasses check isCancelled() before they deliver anything. An exception thrown by
 * either callback is logged and does not reach the main thread.
 */
public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private static final String TAG = "SafeAsyncTask";

	/**
	 * Loads AsyncTask on the calling thread, the main thread when called from Application.onCreate,
	 * before any task is created from another thread.
	 */
	public static void initType() {
		try {
			Class.forName(AsyncTask.class.getName());
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "AsyncTask not found", e);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		deliverResult(result);
	}

	@Override
	protected void onCancelled(Result result) {
		deliverResult(result);
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		try {
			safeOnProgressUpdate(values);
		} catch (RuntimeException e) {
			Log.e(TAG, "safeOnProgressUpdate failed in " + getClass().getName(), e);
		}
	}

	private void deliverResult(Result result) {
		try {
			safeOnPostExecute(result);
		} catch (RuntimeException e) {
			Log.e(TAG, "safeOnPostExecute failed in " + getClass().getName(), e);
		}
	}

	protected void safeOnPostExecute(Result result) {
	}

	protected void safeOnProgressUpdate(Progress... values) {
	}
}

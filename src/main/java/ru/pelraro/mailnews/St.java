package ru.pelraro.mailnews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: dialogs, toasts, keyboard, sizes, and the small types
 * used to run an operation in the background and report it back on the main thread.
 */
public class St {

	/**
	 * Receives the outcome of an operation or dialog. An operation leaves its result in
	 * m_param1 (and m_param2), which OnObserver then gets as its arguments. Dialogs pass the
	 * pressed button (DialogInterface.BUTTON_*) as param1.
	 */
	public static abstract class UniObserver {
		public Object m_param1;
		public Object m_param2;

		public abstract int OnObserver(Object param1, Object param2);
	}

	/**
	 * Runs makeOper on a background thread and then hands the observer's m_param1 and m_param2 to
	 * its OnObserver on the main thread. The observer may be null when nobody waits for the
	 * result.
	 */
	public static abstract class SyncAsycOper extends AsyncTask<Void, Void, Void> {
		protected final UniObserver m_observer;

		public SyncAsycOper(UniObserver observer) {
			m_observer = observer;
		}

		public abstract void makeOper(UniObserver obs);

		/**
		 * Starts on the thread pool, so the operation does not wait behind other tasks.
		 */
		public void startAsync() {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		@Override
		protected Void doInBackground(Void... params) {
			makeOper(m_observer);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (m_observer != null) {
				m_observer.OnObserver(m_observer.m_param1, m_observer.m_param2);
			}
		}
	}

	public interface OnButtonListener {
		void onClick(DialogInterface dialog, int which);
	}

	/**
	 * A list of longs kept as one string, e.g. "3,15,7". The order is kept and the string form
	 * reads back through LongStr(String).
	 */
	public static class LongStr {
		private static final String DELIM = ",";
		private final ArrayList<Long> list = new ArrayList<Long>();

		public LongStr() {
		}

		/**
		 * Parts that are not numbers are skipped, so "" or null give an empty list.
		 */
		public LongStr(String encoded) {
			if (!TextUtils.isEmpty(encoded)) {
				for (String part : encoded.split(DELIM)) {
					try {
						list.add(Long.parseLong(part.trim()));
					} catch (NumberFormatException e) {
					}
				}
			}
		}

		public LongStr(Collection<Long> values) {
			list.addAll(values);
		}

		public boolean has(long value) {
			return list.contains(value);
		}

		/**
		 * A value that is already in the list is not added twice.
		 */
		public void add(long value) {
			if (!has(value)) {
				list.add(value);
			}
		}

		public void remove(long value) {
			while (list.remove(Long.valueOf(value))) {
			}
		}

		/**
		 * A new list that the caller may change.
		 */
		public List<Long> getLongList() {
			return new ArrayList<Long>(list);
		}

		public JSONArray getJSONArray() {
			JSONArray res = new JSONArray();
			for (Long value : list) {
				res.put(value.longValue());
			}
			return res;
		}

		@Override
		public String toString() {
			return TextUtils.join(DELIM, list);
		}
	}

	/**
	 * A message box with one OK button. The observer, if any, hears the button (or
	 * BUTTON_NEGATIVE when the box is cancelled) once it closes.
	 */
	public static void UserAlert(Context context, String message, String title, final UniObserver observer) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (observer != null) {
					observer.OnObserver(which, null);
				}
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (observer != null) {
					observer.OnObserver(DialogInterface.BUTTON_NEGATIVE, null);
				}
			}
		});
		builder.show();
	}

	/**
	 * A question with the given yes and no button texts. The listener gets the pressed button.
	 */
	public static void YesNoDialog(Context context, String message, String yes, String no, final OnButtonListener listener) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(dialog, which);
				}
			}
		};
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(yes, click)
				.setNegativeButton(no, click).show();
	}

	/**
	 * A yes/no question. The observer gets the pressed button as an Integer in param1
	 * (BUTTON_POSITIVE is -1); cancelling counts as BUTTON_NEGATIVE.
	 */
	public static void YesNoDialog(Context context, String message, String title, final UniObserver observer) {
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (observer != null) {
					observer.OnObserver(which, null);
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.yes, click).setNegativeButton(android.R.string.no, click);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (observer != null) {
					observer.OnObserver(DialogInterface.BUTTON_NEGATIVE, null);
				}
			}
		});
		builder.show();
	}

	/**
	 * Shows a short toast; from another thread it is posted to the main thread.
	 */
	public static void toast(final Context context, final String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Focuses the field and opens the soft keyboard for it once the view is attached.
	 */
	public static void showEditKeyboard(final EditText edit) {
		edit.requestFocus();
		edit.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
	}

	public static int dp2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The current offset of the default time zone, e.g. "GMT+03:00" or "GMT-05:30".
	 */
	public static String getGmtString() {
		int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		char sign = offsetMinutes < 0 ? '-' : '+';
		offsetMinutes = Math.abs(offsetMinutes);
		return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
	}

	/**
	 * The device id, or "" when it cannot be read (no permission, no telephony).
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm != null ? tm.getDeviceId() : null;
			return id != null ? id : "";
		} catch (Throwable e) {
			return "";
		}
	}
}

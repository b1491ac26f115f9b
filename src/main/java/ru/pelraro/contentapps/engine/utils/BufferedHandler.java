package ru.pelraro.contentapps.engine.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;

/**
 * Handler on the main looper that hands its messages to an OnBufferedHandlerListener. While it is
 * paused, or while no listener is set, messages are kept in arrival order and handed over by
 * resume() (or on the next message once a listener is set). A new handler is not paused.
 * Owners call setOnBufferedHandlerListener(this) and resume() in onResume, and pause() and
 * setOnBufferedHandlerListener(null) in onPause, so nothing reaches a paused screen.
 */
public class BufferedHandler extends Handler {

	public interface OnBufferedHandlerListener {
		void onBufferedHandle(Message msg);
	}

	private final LinkedList<Message> buffer = new LinkedList<Message>();
	private OnBufferedHandlerListener listener;
	private boolean paused;

	public BufferedHandler() {
		super(Looper.getMainLooper());
	}

	public void setOnBufferedHandlerListener(OnBufferedHandlerListener listener) {
		this.listener = listener;
	}

	public void pause() {
		paused = true;
	}

	/**
	 * Runs on the main thread. Buffered messages are delivered at once, oldest first, until the
	 * listener pauses the handler again or removes itself.
	 */
	public void resume() {
		paused = false;
		flush();
	}

	@Override
	public void handleMessage(Message msg) {
		if (paused || listener == null) {
			// The looper recycles msg after this returns, so a copy is kept.
			buffer.add(Message.obtain(msg));
			return;
		}
		flush();
		if (paused || listener == null) {
			buffer.add(Message.obtain(msg));
		} else {
			listener.onBufferedHandle(msg);
		}
	}

	private void flush() {
		while (!paused && listener != null && !buffer.isEmpty()) {
			listener.onBufferedHandle(buffer.removeFirst());
		}
	}
}

/*
 * A WebView subclass that sends link navigations reaching its client to an external ACTION_VIEW
 * activity instead of loading them in place. It also offers a shift-key trigger for text selection
 * and clears a hidden static framework callback before destroying itself. Its height is collapsed
 * and later restored to WRAP_CONTENT so that it re-measures to its current content. Both
 * constructors install the client, so the context passed in must be an Activity.
 */
package ru.pelraro.contentapps.engine.ctrl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WebViewEx extends WebView {

	static private Field sConfigCallback;
	static private Method contentSizeChanged;
	// Hidden WebView internals, looked up by reflection; missing on some platform versions.
	static {
		// Any failed lookup is swallowed, so class loading never fails. A field found before the
		// failure stays set, and later ones stay null.
		try
		{
			Class<?> classBrowserFrame = Class.forName("android.webkit.BrowserFrame");
			sConfigCallback = classBrowserFrame.getDeclaredField("sConfigCallback");
			sConfigCallback.setAccessible(true);
			contentSizeChanged = WebView.class.getMethod("contentSizeChanged", new Class[] { boolean.class});
			contentSizeChanged.setAccessible(true);
		}
		catch (Exception ex){
		}
	}
	
	public WebViewEx(Context context) {
		super(context);
		init(context);
	}

	public WebViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	void init(Context context) {
		// The context is cast to Activity, so building this view with any other context throws
		// ClassCastException. The client keeps the activity only through a weak reference.
		setWebViewClient(new MyWebViewClient((Activity)context));
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		super.onCreateContextMenu(menu);
	}

	public void selectAndCopyTextWebView() {
		// This first tries the hidden emulateShiftHeld(false) method by reflection. If that
		// throws, it falls back to sending a synthetic left-shift key-down event to this view, and
		// any failure there is ignored.
		try {
			Method method = WebView.class.getMethod("emulateShiftHeld", boolean.class);
			method.invoke(this, false);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				KeyEvent shiftPressEvent = new KeyEvent(0,0,
					KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_SHIFT_LEFT,
					0, 0);
				shiftPressEvent.dispatch(this);
			} catch (Throwable t) {
			}
		}
	}

	// Clears the static BrowserFrame callback so it no longer holds on to this view.
	@Override
	public void destroy() {
		try {
			if(sConfigCallback != null) {
	            // The field is static, so the receiver is null. Exceptions are caught, so clearing
	            // it never throws.
	            sConfigCallback.set(null, null);
			}
		} catch (Exception e1) {
		}
		super.destroy();
	};

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data,
		String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

    /**
     * The class is static, so it holds no reference to the outer view. The WeakReference lets the
     * activity be collected while the WebView still lives.
     */
    public static class MyWebViewClient extends WebViewClient {
		
		public MyWebViewClient(Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}
		
		protected WeakReference<Activity> activityRef;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				Activity activity = activityRef.get();
				if(activity != null) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			} catch (RuntimeException e) {
			}
			// Returning true tells the WebView the URL was handled, so it never loads the link
			// itself. This holds even when the activity is gone or startActivity throws a
			// RuntimeException, for example when no app handles the URI.
			return true;
		}
	};
	
	int m_fakeHeight = 0;
	int m_portHeight = 0;
	
	protected void setLayoutHeight(int height) {
		// getLayoutParams is null until the view has been given layout params by a parent, so this
		// is only valid after the view is attached.
		android.view.ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = height; 
		setLayoutParams(lp);
	}
	
	public void resetSize() {
		// The view collapses to 8 px now and returns to WRAP_CONTENT 500 ms later. This makes it
		// measure again against the current content instead of keeping an older, larger height.
		setLayoutHeight(8);
		
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}, 500);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// In landscape, growing the height is ignored.
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		Log.d("WebViewEx", "h="+h+" oh="+oh+(isLandscape ? " land":" port")+" contH="+getContentHeight());
		
		// Example: in landscape with oh=800, a new h=1200 is dropped, while h=600 is passed on. In
		// portrait every change reaches the superclass.
		if(!isLandscape || oh >= h) {
			super.onSizeChanged(w, h, ow, oh);
		}
	}
}

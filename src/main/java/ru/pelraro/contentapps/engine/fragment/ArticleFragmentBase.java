/*
 * An abstract base for an article page in a circular view pager. It is built through a static
 * factory that stores the article info in its arguments. When the page becomes visible it
 * registers itself as the pager's horizontal-scroll checker, schedules a delayed load message and
 * reapplies the font size if the preference changed. When hidden, it cancels that message.
 * getViews must run before onVisible can schedule anything, because it creates the handler. The
 * font preference is mapped to a scale factor that is applied to the web view and passed to
 * subclasses.
 */
package ru.pelraro.contentapps.engine.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import ru.pelraro.contentapps.engine.CircularViewPager;
import ru.pelraro.contentapps.engine.activity.ArticleBase;
import ru.pelraro.contentapps.engine.ctrl.WebViewEx;
import ru.pelraro.contentapps.engine.interfaces.ArticleArray;
import ru.pelraro.contentapps.engine.managers.PrefManagerBase;
import ru.pelraro.contentapps.engine.utils.BufferedHandler;

public abstract class ArticleFragmentBase extends Fragment implements View.OnClickListener,BufferedHandler.OnBufferedHandlerListener, CircularViewPager.OnCheckHorizontalScroll {
	
	public static final String BASE_URL = "http://e.pelraro.ru";
	public static final String CONTENT_TYPE = "text/html";
	public static final String ENCODING = "utf-8";
	/**
	 * These wrap an HTML body fragment into a complete UTF-8 document.
	 */
	public static final String  
			HTML_BEGIN = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head><body>", 
			HTML_END = "</body></html>";

	protected static final int NO_NETWORK = 4; 
	protected static final int LOAD_NEWS_FAIL = 3;
	protected static final int FROM_COMMENT_COUNT_UPDATE = 2;
	protected static final int FROM_ARTICLE_LOADER = 0;
	protected static final int FROM_START_LOAD = 4;
	
	/**
	 * A subclass must assign this before newInstance is called. Otherwise FACTORY.create() throws
	 * NullPointerException.
	 */
	protected static ArticleFragmentFactory FACTORY;
	WebViewEx m_webText;
	BufferedHandler handler;
	
	boolean isVisible = false;
	int m_lastFontSize = -1;

	private long mArticleId;
	
	public long getArticleId() {
		return mArticleId;
	}

	protected void setArticleId(long articleID) {
		this.mArticleId = articleID;
	}

	protected void getViews() {
		handler = new BufferedHandler();
		handler.setOnBufferedHandlerListener(this);
	}

	public static ArticleFragmentBase newInstance(ArticleArray.ArticleInfo ai) {
		ArticleFragmentBase f = FACTORY.create();
		Bundle b = new Bundle();
		// The key "newsid" holds the whole serialized ArticleInfo, not just an id.
		b.putSerializable("newsid",ai);
		f.setArguments(b);
		return f;
	}
	protected interface ArticleFragmentFactory{
		public ArticleFragmentBase create();
	}

	 public void onVisible(boolean visible){
		 
		 isVisible = visible;
		 if(visible) {
			 
			 if (getArticleActivity() != null) {
				 getArticleActivity().getViewPager().setOnCheckHorizontalScroll(this);
			 }
			 
			 if(handler != null) {
				 // The load starts 700 ms after the page shows. A page hidden before then has the
				 // message removed in the else branch, so it never loads.
				 handler.sendMessageDelayed(handler.obtainMessage(FROM_START_LOAD), 700);
			 }
			 
			// A value of -1 means setTextSizes has never run for this fragment. Otherwise the
			// sizes are reapplied only if the preference changed while the page was hidden.
			if(m_lastFontSize > -1) {
				if(m_lastFontSize != PrefManagerBase.getInstanceBase().getFontSize()) {
					forceChangeFontSize(PrefManagerBase.getInstanceBase().getFontSize());
				}
			}
		 }
		 else {
			 if(handler != null)
				 handler.removeMessages(FROM_START_LOAD);
		 }
	 }

		// Shrinks the web view before applying the new size and restores its height later.
		void forceChangeFontSize(int fontSize){
			
			// The size is stored first because setTextSizes() reads it back from the preferences.
			PrefManagerBase.getInstanceBase().setFontSize(fontSize);
			if(m_webText != null){
					ViewGroup.LayoutParams p = m_webText.getLayoutParams();
					// The view is shrunk to 20 px so that, when the restore runnable sets
					// WRAP_CONTENT 500 ms later, it re-measures to the new text height.
					p.height = 20;
					m_webText.setLayoutParams(p);
					setTextSizes();
					m_webText.postDelayed(getRestoreWebViewRunnable(), 500);
			}
			else {
				setTextSizes();
			}
			
		}
		 
	public ArticleBase getArticleActivity(){
		// This returns null when the fragment is detached. It throws ClassCastException if the
		// host activity is not an ArticleBase.
		return (ArticleBase) getActivity();
	}
	
	private void setTextSizes() {
		
		int font = PrefManagerBase.getInstanceBase().getFontSize();
		// The applied size is recorded so that onVisible can detect a later change.
		m_lastFontSize = font;
		
		// Example: a font of 2 gives factor 1.2, so 16.0*1.2 = 19.2, truncated to 19. A font of 0
		// gives 12. Any value other than 0, 1 or 2 keeps factor 1, which gives 16.
		double factor = 1;
		switch (font) {
			case 0:
				factor = 0.8;
				break;
			case 1:
				factor = 1.0;
				break;
			case 2:
				factor = 1.2;
				break;
		}
		
		if(m_webText != null) {
			m_webText.getSettings().setDefaultFontSize((int) (16.0*factor));
		}
		
		setTextSizes(factor);
	}
	
	protected abstract void setTextSizes(double factor);
	
	Runnable getRestoreWebViewRunnable() {
		return new Runnable() {
			
			@Override
			public void run() {
				// The web view may have been cleared during the 500 ms delay, so it is checked
				// again here.
				if(m_webText != null) {
					ViewGroup.LayoutParams p = m_webText.getLayoutParams();
					p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					m_webText.setLayoutParams(p);
				}
			}
		};
	}
	
}

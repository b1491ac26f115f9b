package ru.vellavio.mailsport.widgets;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import java.util.HashMap;

import ru.pelraro.sport.R;

/**
 * TabHost whose tabs show fragments. The layout holds the usual @android:id/tabs and
 * @android:id/tabcontent; the fragment of the selected tab is put into tabcontent and the one of
 * the previous tab is detached. Tabs are added through getFragmentsTabManager().
 */
public class FragmentsTabHost extends TabHost {

	public interface OnFragmentsTabChangedListener {
		void onTabChanged(String tabId);
	}

	private TabManager mTabManager;
	private OnFragmentsTabChangedListener mOnFragmentsTabChangedListener;

	public FragmentsTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFragmentsTabChangedListener(OnFragmentsTabChangedListener listener) {
		mOnFragmentsTabChangedListener = listener;
	}

	/**
	 * The manager of this host's tabs. The first call sets the host up, so the tabs and tabcontent
	 * children must be in place by then.
	 */
	public TabManager getFragmentsTabManager() {
		if (mTabManager == null) {
			setup();
			mTabManager = new TabManager(findActivity(getContext()), android.R.id.tabcontent);
			setOnTabChangedListener(mTabManager);
		}
		return mTabManager;
	}

	/** A tab indicator button with the given title. */
	public Button createTab(String title) {
		Button button = new Button(getContext());
		button.setText(title);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		button.setBackgroundResource(R.drawable.article_tab_selector);
		button.setTextColor(getResources().getColorStateList(R.color.article_tab_text_selector));
		return button;
	}

	private static FragmentActivity findActivity(Context context) {
		while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (FragmentActivity) context;
	}

	/**
	 * Keeps one fragment per tab tag. The fragment is made on the first selection of its tab, with
	 * the class and arguments given to addTab, and kept (detached) while another tab is shown.
	 */
	public class TabManager implements TabHost.OnTabChangeListener {
		private final FragmentActivity mActivity;
		private final int mContainerId;
		private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
		private TabInfo mLastTab;

		TabManager(FragmentActivity activity, int containerId) {
			mActivity = activity;
			mContainerId = containerId;
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new DummyTabFactory(mActivity));
			String tag = tabSpec.getTag();
			TabInfo info = new TabInfo(tag, clss, args);

			// A fragment restored with the activity's state is taken over, detached until its tab
			// is selected.
			FragmentManager fm = mActivity.getSupportFragmentManager();
			info.fragment = fm.findFragmentByTag(tag);
			if (info.fragment != null && !info.fragment.isDetached()) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.detach(info.fragment);
				ft.commit();
			}
			// Registered before addTab: adding the first tab selects it at once.
			mTabs.put(tag, info);
			FragmentsTabHost.this.addTab(tabSpec);
		}

		/** The fragment of the tab with the given tag, or null while that tab was never shown. */
		public Fragment getFragment(String tag) {
			TabInfo info = mTabs.get(tag);
			return info != null ? info.fragment : null;
		}

		@Override
		public void onTabChanged(String tabId) {
			TabInfo newTab = mTabs.get(tabId);
			if (mLastTab != newTab) {
				FragmentManager fm = mActivity.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				if (mLastTab != null && mLastTab.fragment != null) {
					ft.detach(mLastTab.fragment);
				}
				if (newTab != null) {
					if (newTab.fragment == null) {
						newTab.fragment = Fragment.instantiate(mActivity, newTab.clss.getName(), newTab.args);
						ft.add(mContainerId, newTab.fragment, newTab.tag);
					} else {
						ft.attach(newTab.fragment);
					}
				}
				mLastTab = newTab;
				ft.commit();
				fm.executePendingTransactions();
			}
			if (mOnFragmentsTabChangedListener != null) {
				mOnFragmentsTabChangedListener.onTabChanged(tabId);
			}
		}
	}

	private static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;
		private Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	/** Empty content for each tab; the fragments are the real content. */
	private static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}
}

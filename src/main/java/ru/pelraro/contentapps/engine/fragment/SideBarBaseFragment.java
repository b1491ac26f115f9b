/*
 * Builds a sidebar layout in code. inflate creates an AnimationLayout, fills it with the sidebar
 * and content views from the subclass's layout ids and registers itself as the layout's listener.
 * The opened and closed callbacks keep isOpenSideBar in step. inflate must run before closeSideBar
 * or toggleSideBar, since both use mMainView.
 */
package ru.pelraro.contentapps.engine.fragment;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.zeroxlab.widget.AnimationLayout;

import ru.pelraro.contentapps.engine.R;
import ru.pelraro.contentapps.engine.interfaces.SideBarInflater;

public abstract class SideBarBaseFragment extends Fragment implements SideBarInflater {

	protected AnimationLayout mMainView;
	protected View mSideBarView;
	protected View mContentView;
	
	protected boolean isOpenSideBar = false;
	
	@Override
	public View inflate() {
		mMainView = new AnimationLayout(getActivity());
		mMainView.setListener(this);
		mMainView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		final LayoutInflater inflater = LayoutInflater.from(getActivity());

		mSideBarView = inflater.inflate(getSideBarLayoutId(), mMainView, false);
		// A view inflated without an id gets a fixed one, so both children carry a known id.
		if (mSideBarView.getId() == View.NO_ID) {
			mSideBarView.setId(R.id.animation_layout_sidebar);
		}
		// The sidebar is added before the content, so the content is the later child.
		mMainView.addView(mSideBarView);

		mContentView = inflater.inflate(getContentLayoutId(), mMainView, false);
		if (mContentView.getId() == View.NO_ID) {
			mContentView.setId(R.id.animation_layout_content);
		}
		mMainView.addView(mContentView);

		// Subclasses get their hideLoadHint call once both views are in place.
		hideLoadHint();
		return mMainView;
	}

	@Override
	public abstract int getSideBarLayoutId();

	@Override
	public abstract int getContentLayoutId();

	@Override
	public abstract void initSideBar();

	@Override
	public void closeSideBar() {
		mMainView.closeSidebar();
		onSidebarClosed();
	}

	@Override
	public void toggleSideBar() {
		mMainView.toggleSidebar();
		onSidebarOpened();
	}

	@Override
	public void onSidebarOpened() {
		isOpenSideBar = true;
	}

	@Override
	public void onSidebarClosed() {
		isOpenSideBar = false;
	}

	@Override
	public boolean onContentTouchedWhenOpening() {
		// A touch on the content while the sidebar is opening closes it, and the method returns
		// true.
		closeSideBar();
		return true;
	}

	@Override
	public View getSideBarView() {
		return mSideBarView;
	}
	
	@Override
	public View getContentView() {
		return mContentView;
	}
	
	@Override
	public boolean isOpenSideBar() {
		return isOpenSideBar;
	}
	
	@Override
	public abstract void hideLoadHint();
	
}

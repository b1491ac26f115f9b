package ru.pelraro.contentapps.engine.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.zeroxlab.widget.AnimationLayout;

import ru.pelraro.contentapps.engine.R;

/**
 * Hosts a side bar and a content view inside one AnimationLayout. Subclasses supply both layouts
 * through the abstract id getters.
 */
public abstract class SideBarActivity extends BaseFragmentActivity implements AnimationLayout.Listener {

	private AnimationLayout mainLayout;

	private View mSideBarView;
	private View mContentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflate the layout container.
		mainLayout = new AnimationLayout(this);
		mainLayout.setListener(this);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LayoutInflater inflator = LayoutInflater.from(this);
		// inflate the side bar specified by the subclass, then add to the layout
		mSideBarView = inflator.inflate(getSideBarLayoutId(), mainLayout, false);
		// A root view without an id gets a fixed one. A root with its own id keeps it.
		if (mSideBarView.getId() == View.NO_ID) {
			mSideBarView.setId(R.id.animation_layout_sidebar);
		}
		mainLayout.addView(mSideBarView);

		mContentView = inflator.inflate(getContentLayoutId(), mainLayout, false);
		if (mContentView.getId() == View.NO_ID) {
			mContentView.setId(R.id.animation_layout_content);
		}
		mainLayout.addView(mContentView);
		// super is required: this class's setContentView overrides are final and do nothing.
		super.setContentView(mainLayout);
	}

	public void closeSideBar() {
		mainLayout.closeSidebar();
	}

	public void toggleSideBar() {
		mainLayout.toggleSidebar();
	}

	public void onSidebarOpened() {
	};

	public void onSidebarClosed() {
	};

	/**
	 * Final. Any touch on the content while the side bar opens closes the bar, and the touch is
	 * consumed.
	 */
	public final boolean onContentTouchedWhenOpening() {
		mainLayout.closeSidebar();
		// return true means to is will intercept the touch.
		return true;
	}

	/**
	 * Don't set content view layout directly. Instead, override
	 * getContentLayoutId() to return the desired layout id.
	 */
	@Override
	public final void setContentView(int layoutResID) {
	}

	/**
	 * Don't set content view directly. Instead, override
	 * getContentLayoutId() to return the desired layout id.
	 */
	@Override
	public final void setContentView(View view) {
	}

	/**
	 * Don't set content view directly. Instead, override
	 * getContentLayoutId() to return the desired layout id.
	 */
	@Override
	public final void setContentView(View view, ViewGroup.LayoutParams params) {
	}

	/**
	 * Returns the container layout for two views, one for side bar, the other
	 * for content.
	 * 
	 * @return the view object
	 */
	public View getMainLayout() {
		return mainLayout;
	}

	/**
	 * Gets the side bar view for this layout.
	 * 
	 * @return the view object
	 */
	public View getSideBarView() {
		return mSideBarView;
	}

	/**
	 * Gets the content view for this layout.
	 * 
	 * @return the view object
	 */
	public View getContentView() {
		return mContentView;
	}

	/**
	 * Returns the resource id of the layout to be inflated and added to the
	 * layout container as the side bar.
	 * 
	 * @return layout resource id of the view
	 */
	public abstract int getSideBarLayoutId();

	/**
	 * Returns the resource id of the layout to be inflated and added to the
	 * layout container as the content.
	 * 
	 * @return layout resource id of the view
	 */
	public abstract int getContentLayoutId();
}

/*
 * Abstract activity whose whole UI is an AnimationLayout holding a sidebar and a content view.
 * Both are inflated from layout ids the subclass supplies. The activity registers itself as the
 * layout's listener. The public setContentView overloads are final and do nothing, so subclasses
 * can set views only through the two abstract ids. A touch on the content while the sidebar is
 * opening closes it.
 */
package ru.vellavio.mailsport.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.zeroxlab.widget.AnimationLayout;

import ru.pelraro.activity.BaseFragmentActivity;
import ru.pelraro.sport.R;

public abstract class SideBarActivity extends BaseFragmentActivity implements
		AnimationLayout.Listener
{
	protected AnimationLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mainLayout = new AnimationLayout(this);
		mainLayout.setListener(this);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LayoutInflater inflater = LayoutInflater.from(this);
		View view;

		// Sidebar first, then content. A root view with no id gets a fixed id so each child can be
		// identified.
		view = inflater.inflate(getSideBarLayoutId(), mainLayout, false);
		if (view.getId() == View.NO_ID)
		{
			view.setId(R.id.animation_layout_sidebar);
		}
		mainLayout.addView(view);

		view = inflater.inflate(getContentLayoutId(), mainLayout, false);
		if (view.getId() == View.NO_ID)
		{
			view.setId(R.id.animation_layout_content);
		}
		mainLayout.addView(view);

		// Calls super directly, because this class's own setContentView overloads ignore their
		// arguments.
		super.setContentView(mainLayout);
	}

	public abstract int getSideBarLayoutId();

	public abstract int getContentLayoutId();

	/*
	 * Stubs
	 */

	@Override
	public final void setContentView(int layoutResID)
	{
	}

	@Override
	public final void setContentView(View view)
	{
	}

	@Override
	public final void setContentView(View view, ViewGroup.LayoutParams params)
	{
	}
	
	/**
	 * Both methods need onCreate to have run, since mainLayout is null before then.
	 */
	public void closeSideBar()
	{
		mainLayout.closeSidebar();
	}
	
	public void toggleSideBar()
	{
		mainLayout.toggleSidebar();
	}

	@Override
	public void onSidebarOpened()
	{
	}

	@Override
	public void onSidebarClosed()
	{
	}

	/**
	 * Final, and always closes the sidebar and returns true.
	 */
	@Override
	public final boolean onContentTouchedWhenOpening()
	{
		mainLayout.closeSidebar();
		return true;
	}
}

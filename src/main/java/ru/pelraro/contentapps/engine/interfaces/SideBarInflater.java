/*
 * Contract for building a sidebar-and-content view and driving its open state; it extends
 * AnimationLayout.Listener, so an implementer can register itself with that layout.
 */
package ru.pelraro.contentapps.engine.interfaces;

import android.view.View;

import org.zeroxlab.widget.AnimationLayout;

public interface SideBarInflater extends AnimationLayout.Listener {
	View inflate();
    int getSideBarLayoutId();
    int getContentLayoutId();
    void initSideBar();
    void hideLoadHint();
    View getSideBarView();
	void closeSideBar();
	void toggleSideBar();
	View getContentView();
	boolean isOpenSideBar();
}

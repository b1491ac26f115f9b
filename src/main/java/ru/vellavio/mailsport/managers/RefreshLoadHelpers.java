/*
 * Holds one separate RefreshLoadHelper for each content section as a shared static constant, each
 * made by the base factory when this class loads. Code that names the same constant shares one
 * helper, while different sections never share one.
 */
package ru.vellavio.mailsport.managers;

import ru.pelraro.contentapps.engine.managers.RefreshLoadHelper;

/**
 * Extends the base only to hold these constants and adds no instance behaviour.
 */
public class RefreshLoadHelpers extends RefreshLoadHelper {
	public final static RefreshLoadHelper NEWS = RefreshLoadHelper.newInstance();
	public final static RefreshLoadHelper GALLERIES = RefreshLoadHelper.newInstance();
	public final static RefreshLoadHelper INFOGR = RefreshLoadHelper.newInstance();
	public final static RefreshLoadHelper STORY_BLOC = RefreshLoadHelper.newInstance();
	public final static RefreshLoadHelper STORY_MAIN = RefreshLoadHelper.newInstance();
	public final static RefreshLoadHelper NEWS_TAG = RefreshLoadHelper.newInstance();
	public final static RefreshLoadHelper SEARCH = RefreshLoadHelper.newInstance();
	public final static RefreshLoadHelper LIVE = RefreshLoadHelper.newInstance();
	public final static RefreshLoadHelper COMPETITION = RefreshLoadHelper.newInstance();
	public final static RefreshLoadHelper MATCH = RefreshLoadHelper.newInstance();
	public final static RefreshLoadHelper COMMENTS = RefreshLoadHelper.newInstance();
}

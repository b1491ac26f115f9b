/*
 * Shows news for one tag. The tag id is required from the extras or the saved state, otherwise the
 * page finishes. The tag name is optional and defaults to an empty string. Both values are passed
 * to a NewsTagPageFragment, which is added only when one is not already restored.
 */
package ru.vellavio.mailsport;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.vellavio.mailsport.fragments.NewsTagPageFragment;
import ru.pelraro.contentapps.engine.activity.BaseFragmentActivity;
import ru.pelraro.sport.R;

/**
 * 
 * Страница с новостями по тегу
 */
public class NewsTagPage extends BaseFragmentActivity {

	public static final String TAG_ID = "tagId";
	public static final String TAG_NAME = "tagName";
	
	private long tagId;
	private String tagName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Extras take priority over saved state; with no id the activity ends before setting any
		// layout.
		if (extras != null && extras.containsKey(TAG_ID)) {
			tagId = extras.getLong(TAG_ID);
		} else if (savedInstanceState != null && savedInstanceState.containsKey(TAG_ID)) {
			tagId = savedInstanceState.getLong(TAG_ID);
		} else {
			finish();
			return;
		}
		
		if (extras != null && extras.containsKey(TAG_NAME)) {
			tagName = extras.getString(TAG_NAME);
		} else if (savedInstanceState != null && savedInstanceState.containsKey(TAG_NAME)) {
			tagName = savedInstanceState.getString(TAG_NAME);
		} else {
			tagName = "";
		}
		
		setContentView(R.layout.news_tag_page);
		// A restored fragment is reused, so a rotation does not stack a second copy.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment) == null) {
			Fragment contentFragment = NewsTagPageFragment.newInstance(tagId, tagName);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment, contentFragment).commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong(TAG_ID, tagId);
		outState.putString(TAG_NAME, tagName);
	}
}

/*
 * Hosts a story page fragment for the story id passed to it, and closes at once when no id can be
 * found.
 */
package ru.vellavio.mailsport;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.vellavio.mailsport.fragments.StoryMainPageFragment;
import ru.pelraro.contentapps.engine.activity.BaseFragmentActivity;
import ru.pelraro.sport.R;

public class StoryMainPage extends BaseFragmentActivity {
	
	public static final String STORY_ID = "storyId";
	private long storyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Intent extras take priority over saved state. When neither holds STORY_ID, the activity
		// finishes before setting any content.
		Bundle args = getIntent().getExtras();
		
		if (args != null && args.containsKey(STORY_ID)) {
			storyId = args.getLong(STORY_ID);
		} else
			if (savedInstanceState != null && savedInstanceState.containsKey(STORY_ID)) {
				storyId = savedInstanceState.getLong(STORY_ID);
			} else {
				finish();
				return;
			}
		
		setContentView(R.layout.story_main_page);

		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores the one already added.
		if (savedInstanceState == null) {
			Fragment nf = StoryMainPageFragment.newInstance(storyId);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment, nf).commit();
		}

	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the id lets recreation find it even when the intent lacks it.
		outState.putLong(STORY_ID, storyId);
	}

}

/*
 * Activity that shows biathlon races for one entry. It takes a name and a numeric id from the
 * launching intent, or from saved state when the intent has no name, and closes itself if neither
 * has one. It then shows the name in the top menu and attaches a BiathlonRacesFragment built from
 * the id.
 */
package ru.vellavio.mailsport;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import ru.vellavio.mailsport.fragments.BiathlonRacesFragment;
import ru.vellavio.mailsport.widgets.TopMenu;
import ru.pelraro.contentapps.engine.activity.BaseFragmentActivity;
import ru.pelraro.sport.R;

public class BiathlonRacesPage extends BaseFragmentActivity {
	public static final String ID = "id";
	public static final String NAME = "name";

	private String name;
	private long id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey(NAME)){
			name = extras.getString(NAME);
			id = extras.getLong(ID);
		}
		else if(savedInstanceState != null && savedInstanceState.containsKey(NAME))	{
			name = savedInstanceState.getString(NAME);
			id = savedInstanceState.getLong(ID);
		}
		else{
			finish();
			return;
		}
		setContentView(R.layout.biathlon_races);
		initWidgets();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(NAME, name);
		outState.putLong(ID, id);
		super.onSaveInstanceState(outState);
	}
	
	private void initWidgets(){
		TopMenu topMenu = (TopMenu) findViewById(R.id.topmenu);
		topMenu.setCenterText(name);
		// The container is checked first so that a fragment the system restored after recreation
		// is not added a second time.
		if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			BiathlonRacesFragment biathlonRacesFragment = BiathlonRacesFragment.newInstance(id);
			ft.add(R.id.fragment_container, biathlonRacesFragment);
			ft.commit();
		}
	}
}

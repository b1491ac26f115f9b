/*
 * Shows a single match: the match id and sport type come from the launch extras or, failing that,
 * the saved state, and the page closes if neither holds an id. The sport type picks the top menu
 * text and the bottom selector titles. A MatchFragment is attached once, and the selector choice
 * and measured height are forwarded to it. The right top-menu button opens a chooser whose first
 * option toggles the favorite flag and stores or deletes it on a background thread. The static
 * INSTANCE lets run() finish the current page before starting the next one.
 */
package ru.vellavio.mailsport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import ru.vellavio.mailsport.beans.FavBlocSport;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.constants.Strings;
import ru.vellavio.mailsport.db.DatabaseManager;
import ru.vellavio.mailsport.fragments.ChooserDialog;
import ru.vellavio.mailsport.fragments.MatchFragment;
import ru.vellavio.mailsport.utils.Converters;
import ru.vellavio.mailsport.widgets.SegmentedRadioGroup;
import ru.vellavio.mailsport.widgets.TopMenu;
import ru.vellavio.mailsport.widgets.ViewForGetSize;
import ru.pelraro.contentapps.engine.activity.BaseFragmentActivity;
import ru.pelraro.sport.R;

/**
 * Страница матча
 * 
 */
public class MatchPage extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Key shared by the launch intent extras and the saved instance state.
	 */
	public final static String SPORT_TYPE = "sportType";
	public final static String MATCH_ID = "matchId";

	private long matchId;
	private RubricSport.Type type;
	private MatchFragment mainFragment;

	private SegmentedRadioGroup bottomSelector;
	/**
	 * Read from the database in initWidgets and flipped by the share dialog; it picks which
	 * favorite option the dialog shows.
	 */
	private boolean isFavorite;

	public static boolean forceShowSubscribeButton = false;


	/**
	 * Most recently created page; onDestroy clears it only while it still points to that page, so
	 * an older page dying late does not wipe a newer reference.
	 */
	static MatchPage INSTANCE;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		INSTANCE=this;        

		// Launch extras win over saved state. If neither has MATCH_ID the page finishes before
		// inflating a layout, so initWidgets never runs.
		Bundle extras = getIntent().getExtras();  
		if(extras!=null && extras.containsKey(MATCH_ID)){
			matchId = extras.getLong(MATCH_ID);
			// A missing SPORT_TYPE leaves type null, which falls through to the biathlon texts
			// below.
			type =(RubricSport.Type) extras.getSerializable(SPORT_TYPE);
		}
		else if(savedInstanceState!=null && savedInstanceState.containsKey(MATCH_ID)){
			matchId = savedInstanceState.getLong(MATCH_ID);
			type =(RubricSport.Type) savedInstanceState.getSerializable(SPORT_TYPE);
		}
		else {
			finish();
			return;
		}

		setContentView(R.layout.match_page);

		initWidgets();

	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putLong(MATCH_ID, matchId);
		outState.putSerializable(SPORT_TYPE, type);
	}


	private void initWidgets() {


		TopMenu topMenu=(TopMenu)findViewById(R.id.topmenu);


		// Any type other than football or hockey, including null, gets the biathlon title;
		// football and hockey set the sub text, while biathlon sets the main text.
		if(type==RubricSport.Type.FOOTBALL)
			topMenu.setCenterSubText(R.string.match_page_sub_football);
		else
			if(type==RubricSport.Type.HOCKEY)
				topMenu.setCenterSubText(R.string.match_page_sub_hockey);
			else
				topMenu.setCenterText(R.string.match_page_title_biathlon);


		// After recreation the fragment manager restores the fragment, so it is looked up first to
		// avoid adding a second copy.
		mainFragment=(MatchFragment)getSupportFragmentManager().findFragmentById(R.id.match_fragment);
		if(mainFragment==null){
			FragmentTransaction transaction;
			transaction=getSupportFragmentManager().beginTransaction();
			mainFragment= MatchFragment.newInstance(matchId, type);
			transaction.add(R.id.match_fragment, mainFragment);
			transaction.commit();
		}

		bottomSelector = (SegmentedRadioGroup) findViewById(R.id.bottomSelector);

		if(type==RubricSport.Type.FOOTBALL)
			bottomSelector.setTitles(Strings.MATCH_PAGE_SELECTOR_FOOTBALL);
		else
			if(type==RubricSport.Type.HOCKEY)
				bottomSelector.setTitles(Strings.MATCH_PAGE_SELECTOR_HOCKEY);
			else
				bottomSelector.setTitles(Strings.MATCH_PAGE_SELECTOR_BIATHLON);

		bottomSelector.setOnCheckedChangeListener(this);
		bottomSelector.check(0);

		topMenu.setOnRightClickListener(this);
		
		ViewForGetSize sizeView=(ViewForGetSize)findViewById(R.id.view_for_get_size);
		// The height measured by this view is passed to the fragment whenever the size changes.
		sizeView.setOnSizeChangeListener(new ViewForGetSize.OnSizeChangeListener() {
			
			@Override
			public void onSizeChange(int width, int height) {
				mainFragment.onDetermineHeight(height);
				Log.d("::::::::::::::", "22222222222222");
			}
		});

		// The lookup runs on the UI thread, and any exception is treated as "not a favorite".
		try {
			isFavorite =DatabaseManager.getInstanceDatabaseManager().isFavorite(matchId, Converters.getInstanceConverters().toFavBlocType(type));
		} catch (Exception e) {
			isFavorite=false;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked id is handed straight to the fragment, which uses it to pick the list
		// adapter.
		mainFragment.setCheckedListAdapter(checkedId);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.topmenu_rightBtn:
			showShareMenu();
			break;

		default:
			break;
		}
	}

	/**
	 * isFavorite already holds the new state here. If true, a record with the fragment's title and
	 * date, the current store time and empty rubric and source is added, but only when the date is
	 * non-zero. If false, the record is deleted by match id and favorite type. Both paths use a
	 * bare thread and log failures under "FAV".
	 */
	private void proceedFavorite() {

		if(isFavorite){
			final FavBlocSport favSample=new FavBlocSport();
			favSample.setItemId(matchId);
			favSample.setItemType(Converters.getInstanceConverters().toFavBlocType(type));
			favSample.setPubDate(mainFragment.getMatchDate());
			favSample.setRubricName("");
			favSample.setSource("");
			favSample.setStoreDate(System.currentTimeMillis());
			favSample.setTitle(mainFragment.getMatchTitle());

			if(!(favSample.getPubDate()==0)){
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							DatabaseManager.getInstanceDatabaseManager().addFavBloc(favSample);
						} catch (Exception e) {
							Log.e("FAV", e.getMessage(), e);
						}
					}
				}).start();
			}
		}
		else 
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DatabaseManager.getInstanceDatabaseManager().deleteFavBloc(matchId, Converters.getInstanceConverters().toFavBlocType(type));
					} catch (Exception e) {
						Log.e("FAV", e.getMessage(), e);
					}
				}
			}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}



	private void showShareMenu() {
		// Result 0 is the favorite option: it flips the flag first, then persists it. Other
		// results do nothing.
		ChooserDialog dialog=ChooserDialog.newInstance("Поделиться материалом", isFavorite?Strings.MATCH_SHARE_FROM_FAVORITES:Strings.MATCH_SHARE_IN_FAVORITES);
		dialog.setOnDialogResultListener(new ChooserDialog.OnDialogResultListener() {
			@Override
			public void onDialogResult(int result) {
				switch (result) {
				case 0:
					isFavorite=!isFavorite;
					proceedFavorite();
					break;
				default:
					break;
				}
			}
		});
		dialog.show(getSupportFragmentManager(), "ChooserDialog");

	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity Context, as the notification code
	 * does.
	 */
	public static void run(Context c, RubricSport.Type type, long matchId) {
		if(INSTANCE!=null)
			INSTANCE.finish();

		c.startActivity(new Intent(c, MatchPage.class)
		.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		.putExtra(MatchPage.SPORT_TYPE, type)
		.putExtra(MatchPage.MATCH_ID, matchId));

	}

	@Override
	protected void onDestroy() {
		if(INSTANCE==this)
			INSTANCE=null;
		super.onDestroy();
	}

}

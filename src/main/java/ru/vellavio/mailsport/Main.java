package ru.vellavio.mailsport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.vellavio.mailsport.adapters.MainPagerAdapter;
import ru.vellavio.mailsport.adapters.SideBarAdapter;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.constants.Strings;
import ru.vellavio.mailsport.loaders.NewsLoader;
import ru.vellavio.mailsport.managers.PrefManager;
import ru.vellavio.mailsport.widgets.SegmentedRadioGroup;
import ru.vellavio.mailsport.widgets.TopMenu;
import ru.pelraro.activity.BaseFlurryFragmentActivity;
import ru.pelraro.contentapps.engine.activity.MainBase;
import ru.pelraro.contentapps.engine.fragment.SearchFragment;
import ru.pelraro.contentapps.engine.managers.UpdateManager;
import ru.pelraro.sport.AntConfig;
import ru.pelraro.sport.NotificationItem;
import ru.pelraro.sport.R;

/**
 * Main screen: a pager of rubric pages (MainPagerAdapter) with a title strip and a bottom
 * selector, a side bar that switches the pager mode, searches and loads everything for offline
 * reading. Started by SplashScreen with the rubric list, and again by Article and Gallery to come
 * back to a given page.
 */
public class Main extends MainBase implements View.OnClickListener, AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener, NewsLoader.OnCompleteListener {

	/**
	 * How often UpdateManager is asked to check the visible page. UpdateManager itself compares
	 * the page's last update with the auto-update interval from the preferences.
	 */
	private static final long TIMER_PERIOD_MS = 60 * 1000;

	/**
	 * Side bar rows: {text resource id, icon resource id}. The text id is the row id.
	 */
	private static final int[][] SIDE_BAR_ITEMS = {
		{R.string.sideBar_news, R.drawable.icn_menu_news},
		{R.string.sideBar_live, R.drawable.icn_menu_live},
		{R.string.sideBar_photo, R.drawable.icn_menu_photo},
		{R.string.sideBar_infographics, R.drawable.icn_menu_infographics},
		{R.string.sideBar_plot, R.drawable.icn_menu_plot},
		{R.string.sideBar_fav, R.drawable.icn_menu_fav},
		{R.string.sideBar_info, R.drawable.icn_menu_info}
	};

	private MainPagerAdapter adapter;
	private ViewPager pager;
	private SegmentedRadioGroup bottomSelector;
	private TextView loadMore;

	/**
	 * Rubrics from SplashScreen, main page first. "My feed" is added to what the pager shows, not
	 * to this list.
	 */
	private ArrayList<RubricSport> rubrics;
	private boolean myFeedShown;

	private NewsLoader loadAllLoader;
	private int loadCount;

	private Handler timerHandler = new Handler();
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			UpdateManager.INSTANCE.onTimer();
			timerHandler.postDelayed(this, TIMER_PERIOD_MS);
		}
	};

	/**
	 * Called by MailApp before the preferences and URLManager are set up: URLManager puts the
	 * distributor into every request.
	 */
	public static void initClass() {
		CURRENT_DISTRIBUTOR = AntConfig.CURRENT_DISTRIBUTOR;
		FLURRY_APP_ID = BaseFlurryFragmentActivity.FLURRY_APP_ID;
	}

	public static Main getInstance() {
		return (Main) INSTANCE;
	}

	/**
	 * Brings Main to the front in the given MainPagerAdapter mode, e.g. GALLERIES.
	 */
	public static void run(Context c, int mode) {
		c.startActivity(new Intent(c, Main.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.putExtra(MainPagerAdapter.MODE, mode));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active = true;

		rubrics = (ArrayList<RubricSport>) getIntent().getSerializableExtra(SplashScreen.RUBRICS_EXTRA);
		if (rubrics == null)
			rubrics = new ArrayList<RubricSport>();

		TopMenu topMenu = (TopMenu) findViewById(R.id.topmenu);
		topMenu.setOnLeftClickListener(this);
		topMenu.setOnRightClickListener(this);

		bottomSelector = (SegmentedRadioGroup) findViewById(R.id.bottomSelector);
		bottomSelector.setOnCheckedChangeListener(this);

		adapter = new MainPagerAdapter(getSupportFragmentManager(), this);
		myFeedShown = PrefManager.getInstance().isMyFeedChecked();
		adapter.setRubrics(getPagerRubrics());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				adapter.setPosition(position);
			}
		});

		ListView sideBarList = (ListView) findViewById(R.id.sideBarList);
		sideBarList.setAdapter(new SideBarAdapter(this, SIDE_BAR_ITEMS));
		sideBarList.setOnItemClickListener(this);

		search = (EditText) findViewById(R.id.sideBarSearch);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||
						actionId == EditorInfo.IME_NULL && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
					openSearch();
					return true;
				}
				return false;
			}
		});

		loadMore = (TextView) findViewById(R.id.sideBarLoadmore);
		loadMore.setOnClickListener(this);

		if (savedInstanceState != null) {
			setMode(savedInstanceState.getInt(MainPagerAdapter.MODE, MainPagerAdapter.NEWS));
		} else {
			setMode(getIntent().getIntExtra(MainPagerAdapter.MODE, MainPagerAdapter.NEWS));
			// A push tapped while the app was closed went through SplashScreen, which passed its
			// action and "notification" extra on.
			runPushAction(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Main.run asks for a mode. The intent is not kept: the one from SplashScreen holds the
		// rubrics.
		if (intent.hasExtra(MainPagerAdapter.MODE)) {
			setMode(intent.getIntExtra(MainPagerAdapter.MODE, MainPagerAdapter.NEWS));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// "My feed" may have been turned on or off in the settings.
		if (myFeedShown != PrefManager.getInstance().isMyFeedChecked()) {
			myFeedShown = !myFeedShown;
			// Back to the first page before the list changes: the visible position may be past
			// the end of the new list.
			pager.setCurrentItem(0, false);
			updatePosition();
			adapter.setRubrics(getPagerRubrics());
		}
		// Set by the article's logo before it starts Main.
		if (returnToMainPage) {
			returnToMainPage = false;
			setMode(MainPagerAdapter.NEWS);
		}
		timerHandler.postDelayed(timerRunnable, TIMER_PERIOD_MS);
	}

	@Override
	protected void onPause() {
		timerHandler.removeCallbacks(timerRunnable);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(MainPagerAdapter.MODE, adapter.getMode());
	}

	@Override
	protected void onDestroy() {
		if (loadAllLoader != null) {
			loadAllLoader.setOnCompleteListener(null);
		}
		if (INSTANCE == this) {
			active = false;
			INSTANCE = null;
		}
		super.onDestroy();
	}

	@Override
	public int getSideBarLayoutId() {
		return R.layout.main_sidebar;
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.main_content;
	}

	/**
	 * The pager shows the main page first, then "my feed" when it is on, then the sport rubrics.
	 */
	private List<RubricSport> getPagerRubrics() {
		ArrayList<RubricSport> result = new ArrayList<RubricSport>(rubrics);
		if (myFeedShown)
			result.add(result.isEmpty() ? 0 : 1, RubricSport.getMyFeedSport());
		return result;
	}

	/**
	 * Switches the pager to a MainPagerAdapter mode and shows its first page.
	 */
	private void setMode(int mode) {
		// The first page is made the visible one before the switch, so the new pages are not
		// built for a position the new mode may not have.
		pager.setCurrentItem(0, false);
		updatePosition();
		adapter.setMode(mode);
		updatePosition();
		// Only rubric pages and live sports have titles of their own (MainPagerAdapter.getPageTitle).
		findViewById(R.id.indicator).setVisibility(mode == MainPagerAdapter.NEWS || mode == MainPagerAdapter.LIVE ? View.VISIBLE : View.GONE);
	}

	private void updatePosition() {
		// In NEWS mode without rubrics there is no page to report.
		if (adapter.getCount() > 0)
			adapter.setPosition(pager.getCurrentItem());
	}

	/**
	 * Called from the informer's "all" button on the main page and in "my feed".
	 */
	public void goToLivePage() {
		setMode(MainPagerAdapter.LIVE);
	}

	/**
	 * Called by MainPagerAdapter for the visible page: sport pages get their selector (news,
	 * competitions, live...), other pages none.
	 */
	public void updateBottomSelector(RubricSport.Type type, int index) {
		switch (type) {
		case FOOTBALL:
			bottomSelector.setTitles(Strings.FEED_BOTTOM_SELECTOR_FOOTBALL);
			bottomSelector.show(index);
			break;
		case HOCKEY:
			bottomSelector.setTitles(Strings.FEED_BOTTOM_SELECTOR_HOCKEY);
			bottomSelector.show(index);
			break;
		case BIATHLON:
			bottomSelector.setTitles(Strings.FEED_BOTTOM_SELECTOR_BIATHLON);
			bottomSelector.show(index);
			break;
		default:
			bottomSelector.hide();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Button ids are their indices. The pages are rebuilt for the new selector index.
		if (checkedId >= 0) {
			adapter.setBottomSelectorIndex(checkedId);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch ((int) id) {
		case R.string.sideBar_news:
			setMode(MainPagerAdapter.NEWS);
			break;
		case R.string.sideBar_live:
			setMode(MainPagerAdapter.LIVE);
			break;
		case R.string.sideBar_photo:
			setMode(MainPagerAdapter.GALLERIES);
			break;
		case R.string.sideBar_infographics:
			setMode(MainPagerAdapter.INFOGRAPHICS);
			break;
		case R.string.sideBar_plot:
			setMode(MainPagerAdapter.STORY);
			break;
		case R.string.sideBar_fav:
			setMode(MainPagerAdapter.FAVORITE);
			break;
		case R.string.sideBar_info:
			setMode(MainPagerAdapter.INFO);
			break;
		}
		closeSideBar();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topmenu_leftBtn:
			toggleSideBar();
			break;
		case R.id.topmenu_rightBtn:
			startActivity(new Intent(this, SettingsGeneral.class));
			break;
		case R.id.sideBarLoadmore:
			loadAll();
			break;
		}
	}

	/**
	 * Opens the search page. Its fragment takes the text of the side bar's search box.
	 */
	private void openSearch() {
		closeSideBar();
		// On the open search page a mode switch would refresh the old query and drop the new one.
		if (adapter.getMode() != MainPagerAdapter.SEARCH)
			setMode(MainPagerAdapter.SEARCH);
		pager.post(new Runnable() {
			@Override
			public void run() {
				SearchFragment fragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(SearchFragment.SEARCH_FRAGMENT_TAG);
				if (fragment != null)
					fragment.updateSearch();
			}
		});
	}

	/**
	 * Replays a push action that came through SplashScreen: opens the match or the article.
	 */
	private void runPushAction(Intent intent) {
		String action = intent.getAction();
		// VerifyNotification passes the item itself, without a push action.
		if (intent.getSerializableExtra(NotificationItem.EXTRA_NOTIFICATION) instanceof NotificationItem) {
			VerifyNotification.runNotification(this, (NotificationItem) intent.getSerializableExtra(NotificationItem.EXTRA_NOTIFICATION));
			return;
		}
		if (!NotificationItem.isPushAction(action))
			return;
		NotificationItem ni = NotificationItem.fromJSON(intent.getStringExtra(NotificationItem.EXTRA_NOTIFICATION));
		if (NotificationItem.getNotificationType(action) == NotificationItem.TYPE_LIVE) {
			if (ni != null)
				NotificationMatchPage.runNotification(this, ni);
			else
				NotificationMatchPage.runNotification(this, action);
		} else {
			if (ni != null)
				NotificationNewsPage.runNotification(this, ni);
			else
				NotificationNewsPage.runNotification(this, action);
		}
	}

	/**
	 * Loads every rubric of the pager, with the articles of their news, for reading offline.
	 */
	private void loadAll() {
		if (loadAllLoader != null)
			return;
		ArrayList<Long> rubricIds = new ArrayList<Long>();
		for (RubricSport rubric : getPagerRubrics()) {
			rubricIds.add(rubric.getId());
		}
		if (rubricIds.isEmpty())
			return;
		loadMore.setEnabled(false);
		loadAllLoader = new NewsLoader(rubricIds, System.currentTimeMillis(), 0, true).setOnCompleteListener(this);
		loadAllLoader.execute();
	}

	@Override
	public void onRubricCountCalculate(int count) {
		loadCount = count;
		loadMore.setText(getString(R.string.sideBar_loadmore_process, 0, loadCount));
	}

	@Override
	public void onNewsCountCalculate(int count) {
		loadCount = count;
		loadMore.setText(getString(R.string.sideBar_loadmore_process, 0, loadCount));
	}

	@Override
	public void onLoadRubricComplete(int current) {
		loadMore.setText(getString(R.string.sideBar_loadmore_process, current, loadCount));
	}

	@Override
	public void onLoadNewsComplete(int current) {
		loadMore.setText(getString(R.string.sideBar_loadmore_process, current, loadCount));
	}

	@Override
	public void onComplete() {
		loadAllLoader = null;
		loadMore.setText(R.string.sideBar_loadmore);
		loadMore.setEnabled(true);
	}
}

/*
 * Turns integer view-type ids into newly created list-row views. Adapters pass an id to
 * createView, which inflates the matching layout or, for a few types, builds the view in code;
 * every call makes a fresh view and nothing is cached. The id constants are the only link between
 * callers and layouts, and two case constants with the same value would not compile.
 */
package ru.vellavio.mailsport.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import ru.vellavio.mailsport.widgets.SettingsItem;
import ru.pelraro.contentapps.engine.managers.NetworkReachableChecker;
import ru.pelraro.sport.R;

public class ViewFactory {
	/**
	 * The ids are neither contiguous nor listed in numeric order; the largest is 40.
	 */
	public static final int VIEW_TYPE_DELIM = 0;
	public static final int VIEW_TYPE_1 = 1;
	public static final int VIEW_TYPE_21 = 2;
	public static final int VIEW_TYPE_22 = 3;
	public static final int VIEW_TYPE_3 = 4;
	public static final int VIEW_TYPE_SETTINGS_ITEM = 5;
	public static final int VIEW_TYPE_GALLERY = 6;
	public static final int VIEW_TYPE_GALLERY_BLOC = 7;
	public static final int VIEW_TYPE_FAV_BLOC = 8;
	public static final int VIEW_TYPE_INFOGR_BLOC = 9;
	public static final int VIEW_TYPE_STORY_BLOC = 10;
	public static final int VIEW_TYPE_CURRENCY_HEADER = 12;
	public static final int VIEW_TYPE_CURRENCY_ITEM = 13;
	public static final int VIEW_TYPE_EMPTY = 14;
	public static final int VIEW_TYPE_COMMENTS_ITEM = 15;
	public static final int VIEW_TYPE_SELECT_CITY = 16;
	public static final int VIEW_TYPE_DELIM_MINI = 18;
	public static final int VIEW_TYPE_LIVE_B_HEADER = 21;
    public static final int VIEW_TYPE_INFORMER = 17;
	
	public static final int VIEW_TYPE_LIVE_FH_ROW = 19;
	public static final int VIEW_TYPE_LIVE_B_ROW = 20;
	public static final int VIEW_TYPE_COMPETITION_LIST_ROW = 22;
	public static final int VIEW_TYPE_COMPETITION_TABLE_FOOTBALL_ROW = 23;
	public static final int VIEW_TYPE_COMPETITION_MATCHES_ROW = 24;
	public static final int VIEW_TYPE_COMPETITION_TABLE_HOCKEY_ROW = 25;
	
	public static final int VIEW_TYPE_MATCH_LIVE_ROW = 26;
	public static final int VIEW_TYPE_MATCH_STATISTICS_GENERAL_ROW = 27;
	public static final int VIEW_TYPE_MATCH_STATISTICS_EXTRA_ROW = 28;
	public static final int VIEW_TYPE_MATCH_PLAYER_EVENT_LEFT = 29;
	public static final int VIEW_TYPE_MATCH_PLAYER_EVENT_RIGHT = 30;
	public static final int VIEW_TYPE_MATCH_PLAYER_ROW = 31;
	public static final int VIEW_TYPE_MATCH_COACH_ROW = 32;
	public static final int VIEW_TYPE_MATCH_PLAYER_EVENT_HOCKEY = 33;
	
	public static final int VIEW_TYPE_MATCH_BIATHLON_RESULT_ROW = 34;
	public static final int VIEW_TYPE_MATCH_BIATHLON_RESULT_HEADER = 35;
	
	public static final int VIEW_TYPE_BIATHLON_RACE_ROW = 36;
	public static final int VIEW_TYPE_BIATHLON_RACE_HEADER = 37;
	
	public static final int VIEW_TYPE_MATCH_SUBSCRIBE = 38;
    public static final int VIEW_TYPE_FOOTBAL_SCORER = 39;
    public static final int VIEW_TYPE_NO_CONNECT = 40;
	
	/**
	 * The view starts as null, and any id with no case below leaves it null, so null is what the
	 * caller gets back.
	 */
	public static View createView(LayoutInflater inflater, int viewType) {
		View view = null;
		switch (viewType) {
		case VIEW_TYPE_DELIM:
			// Inflating with a null parent means the layout root's own layout parameters are not
			// applied.
			view = inflater.inflate(R.layout.newsbloc_delim, null);
			break;
        case VIEW_TYPE_DELIM_MINI:
            view = inflater.inflate(R.layout.newsbloc_delim_mini, null);
            break;
		case VIEW_TYPE_1:
			view = inflater.inflate(R.layout.newsbloc_1, null);
			break;
		case VIEW_TYPE_21:
			view = inflater.inflate(R.layout.newsbloc_21, null);
			break;
		case VIEW_TYPE_22:
			view = inflater.inflate(R.layout.newsbloc_22, null);
			break;
		case VIEW_TYPE_3:
			view = inflater.inflate(R.layout.newsbloc_3, null);
			break;
		case VIEW_TYPE_SETTINGS_ITEM:
			// Settings rows are built in code from the inflater's context instead of from a layout
			// resource.
			view = new SettingsItem(inflater.getContext());
			break;
		case VIEW_TYPE_GALLERY_BLOC:
			view = inflater.inflate(R.layout.gallery_bloc, null);
			break;
		case VIEW_TYPE_FAV_BLOC:
			view = inflater.inflate(R.layout.favbloc, null);
			break;
		case VIEW_TYPE_INFOGR_BLOC:
			view = inflater.inflate(R.layout.infogr_bloc, null);
			break;
		case VIEW_TYPE_STORY_BLOC:
			view = inflater.inflate(R.layout.story_bloc, null);
			break;
		case VIEW_TYPE_CURRENCY_HEADER:
			view = inflater.inflate(R.layout.currency_header, null);
			break;
		case VIEW_TYPE_CURRENCY_ITEM:
			view = inflater.inflate(R.layout.currency_item, null);
			break;
		case VIEW_TYPE_EMPTY:
			view = new View(inflater.getContext());
			// Full width and zero height make the row take no vertical space, so it acts as an
			// invisible placeholder; the parameters are AbsListView's type, the kind a list
			// accepts for its children.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 0));
			break;
		case VIEW_TYPE_COMMENTS_ITEM:
			view = inflater.inflate(R.layout.comments_row, null);
			break;
		case VIEW_TYPE_SELECT_CITY:
			view = inflater.inflate(R.layout.select_city_item, null);
			break;
		case VIEW_TYPE_LIVE_FH_ROW:
			view = inflater.inflate(R.layout.live_football_hockey_row, null);
			break;
		case VIEW_TYPE_LIVE_B_ROW:
			view = inflater.inflate(R.layout.live_biathlon_row, null);
			break;
		case VIEW_TYPE_LIVE_B_HEADER:
			view = inflater.inflate(R.layout.live_biathlon_header, null);
			break;
			
		case VIEW_TYPE_COMPETITION_LIST_ROW:
			view = inflater.inflate(R.layout.competition_list_row, null);
			break;
		case VIEW_TYPE_COMPETITION_TABLE_FOOTBALL_ROW:
			view = inflater.inflate(R.layout.competition_table_row_football, null);
			break;
		case VIEW_TYPE_COMPETITION_TABLE_HOCKEY_ROW:
			view = inflater.inflate(R.layout.competition_table_row_hockey, null);
			break;
		case VIEW_TYPE_COMPETITION_MATCHES_ROW:
			view = inflater.inflate(R.layout.competition_matches_row, null);
			break;
		case VIEW_TYPE_MATCH_LIVE_ROW:
			view = inflater.inflate(R.layout.match_live_row, null);
			break;
		case VIEW_TYPE_MATCH_STATISTICS_GENERAL_ROW:
			view = inflater.inflate(R.layout.match_statistics_general_row, null);
			break;
		case VIEW_TYPE_MATCH_STATISTICS_EXTRA_ROW:
			view = inflater.inflate(R.layout.match_statistics_extra_row, null);
			break;
		case VIEW_TYPE_MATCH_PLAYER_EVENT_LEFT:
			view = inflater.inflate(R.layout.match_player_event_left, null);
			break;
		case VIEW_TYPE_MATCH_PLAYER_EVENT_RIGHT:
			view = inflater.inflate(R.layout.match_player_event_right, null);
			break;
		case VIEW_TYPE_MATCH_PLAYER_ROW:
			view = inflater.inflate(R.layout.match_players_row, null);
			break;
		case VIEW_TYPE_MATCH_COACH_ROW:
			view = inflater.inflate(R.layout.match_coach_row, null);
			break;
		case VIEW_TYPE_MATCH_PLAYER_EVENT_HOCKEY:
			view = inflater.inflate(R.layout.match_player_event_hockey, null);
			break;
		case VIEW_TYPE_MATCH_BIATHLON_RESULT_ROW:
			// Both match biathlon result types inflate the biathlon_overall layouts rather than
			// match layouts.
			view = inflater.inflate(R.layout.biathlon_overall_row, null);
			break;
			
		case VIEW_TYPE_MATCH_BIATHLON_RESULT_HEADER:
			view = inflater.inflate(R.layout.biathlon_overall_header, null);
			break;
		case VIEW_TYPE_BIATHLON_RACE_ROW:
			view = inflater.inflate(R.layout.biathlon_race_row, null);
			break;
		case VIEW_TYPE_BIATHLON_RACE_HEADER:
			view = inflater.inflate(R.layout.biathlon_race_header, null);
			break;
		case VIEW_TYPE_FOOTBAL_SCORER:
			view = inflater.inflate(R.layout.scorer_container, null);
			break;
		// This last case has no break, which is harmless only because nothing follows it; a case
		// added below would be reached from here by fall-through.
		case VIEW_TYPE_NO_CONNECT:
			// Reachability is checked only when the view is created: when reachable, the id is
			// handled as VIEW_TYPE_EMPTY through a recursive call, giving a zero-height row;
			// otherwise the offline layout is inflated.
			if(NetworkReachableChecker.INSTANCE.isReachable()) {
				view = createView(inflater, VIEW_TYPE_EMPTY);
			}
			else {
				view = inflater.inflate(R.layout.no_connect_layout, null);
			}
		}
		
		return view;
	}
}

/*
 * Builds the whole hockey match page as a single list row. The row holds a header that can show in
 * full or compact form, team logos, score, team names, status text and an inner ListView. The
 * inner list shows either the live feed or the statistics, and each child adapter is created
 * lazily the first time it is selected. setMatchData stores the match, passes it to whichever
 * child adapters exist and refreshes the header widgets. getView inflates the row and rebinds
 * every widget field to it. The row count stays 0 until setHeight supplies a nonzero height.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.MatchPage;
import ru.vellavio.mailsport.beans.MatchHockey;
import ru.vellavio.mailsport.beans.MatchHockeyTeam;
import ru.vellavio.mailsport.constants.LiveStatus;
import ru.vellavio.mailsport.widgets.SquareImage;
import ru.pelraro.ctrl.SubscribeLayout.Subscriber;
import ru.pelraro.sport.R;

public class MatchHockeyAdapter extends AbstractMatchAdapter implements OnClickListener {

	/**
	 * Latest match received through setMatchData; null until then.
	 */
	private MatchHockey data;

	private ListView bottomList;
	private MatchLiveAdapter liveAdapter;
	private MatchHockeyStatisticsAdapter statisticsAdapter;

	private TextView score;
	private TextView firstTimeScore;
	private TextView scoreMini;
	private TextView firstTimeScoreMini;

	private TextView team1name;
	private TextView team1nameMini;
	private TextView team2name;
	private TextView team2nameMini;

	private TextView statusDescr;

	private TextView title;

	private SquareImage team1logo;
	private SquareImage team2logo;

	ViewGroup subscriberContainer;

	private LayoutParams itemParams;
	private int height = 0;
	/**
	 * Index of the adapter shown in the inner list: 1 selects statistics, and any other value
	 * selects the live feed.
	 */
	private int currentAdapterIndex = 0;
	/**
	 * Guards logo loading, so logos are requested once per inflated row rather than on every data
	 * refresh.
	 */
	private boolean teamImageSetted = false;
	private View matchHeaderMax;
	private View matchHeaderMini;
	
	public MatchHockeyAdapter(Context context, Subscriber sub) {
		super(context, sub);
	}	

	@Override
	public void setHeight(int height) {
		this.height = height;
		// The row is made three pixels shorter than the given height. Notifying makes getCount
		// switch from 0 to 1 once the height is nonzero.
		itemParams = new LayoutParams(LayoutParams.FILL_PARENT, height-3);
		notifyDataSetChanged();
	}
	
	@Override
	public void setMatchData(Message msg) {
		// msg.obj must hold a MatchHockey, or the cast fails.
		data = (MatchHockey) msg.obj;
		// Child adapters and header widgets are updated before the parent handler, which receives
		// the message last.
		setObjectsToAllAdapters(data);
		setWidgets();
		super.setMatchData(msg);
		// Once the match has ended, subscribing is turned off unless
		// MatchPage.forceShowSubscribeButton is set.
		if(data.getStatus() == LiveStatus.MATCH_END && !MatchPage.forceShowSubscribeButton){
			subscriber.setCanSubscribe(false);
		}
	}

	@Override
	public int getCount() {
		// Without a height there is nothing to lay out, so the list stays empty.
		return height == 0 ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void onDestroy() {
		// Clearing the flag makes the next setWidgets request the logos again.
		teamImageSetted = false;
		// Both logos are found in the same initWidgets call, so checking team1logo covers
		// team2logo.
		if (team1logo != null) {
			team1logo.resetImage();
			team2logo.resetImage();
		}
		// Only the child adapter currently selected is destroyed; the other one, if it was
		// created, is left as is.
		if (currentAdapterIndex == 0 && liveAdapter != null) {
			liveAdapter.onDestroy();
		} else if (currentAdapterIndex == 1) {
			statisticsAdapter.onDestroy();
		}

	}

	@Override
	public void setCheckedListAdapter(int position) {
		// The index is also kept, so a row inflated later in getView shows the same selection.
		currentAdapterIndex = position;
		bottomList.setAdapter(getAdapter(currentAdapterIndex));
	}

	private BaseAdapter getAdapter(int index) {
		// List selected item
		switch (index) {
		case 1: {
			// Created on first use and filled with the current match. Later matches reach it
			// through setObjectsToAllAdapters.
			if (statisticsAdapter == null) {
				statisticsAdapter = new MatchHockeyStatisticsAdapter(
						getContext());
				statisticsAdapter.setObjects(data);
			}
			return statisticsAdapter;
		}
		default: {
			if (liveAdapter == null) {
				liveAdapter = new MatchLiveAdapter(
						getContext(), subscriber);
				setDataToLiveAdapter();
			}
			return liveAdapter;
		}
		}
	}
	
	/**
	 * Does nothing until the live adapter exists. With no match yet, the adapter receives nulls
	 * for both the messages and the status.
	 */
	void setDataToLiveAdapter(){
		if(liveAdapter != null){
			if(data == null){
				liveAdapter.setObjects(null, null);
			} else {
				liveAdapter.setObjects(data.getLiveMsg(), data.getStatus());				
			}
		}		
	}

	/**
	 * Only adapters that already exist are updated; an adapter created later takes the data in
	 * getAdapter.
	 */
	private void setObjectsToAllAdapters(MatchHockey data) {
		setDataToLiveAdapter();
		if (statisticsAdapter != null) {
			statisticsAdapter.setObjects(data);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored. Each call inflates a fresh row, and initWidgets repoints every
		// widget field at it, so later updates go to the newest row.
		View view = getInflater().inflate(
				R.layout.match_football_hockey_fragment, parent, false);
		view.setLayoutParams(itemParams);
		initWidgets(view);
		setWidgets();
		return view;
	}

	private void initWidgets(View v) {
		matchHeaderMax = v.findViewById(R.id.match_header_max);
		matchHeaderMax.setOnClickListener(this);
		matchHeaderMini = v.findViewById(R.id.match_header_mini);
		matchHeaderMini.setOnClickListener(this);

		title = (TextView) v.findViewById(R.id.title);
		team1logo = (SquareImage) v.findViewById(R.id.team1logo);
		team2logo = (SquareImage) v.findViewById(R.id.team2logo);
		// A newly inflated row has no logos yet, so the flag is cleared for setWidgets to load
		// them.
		teamImageSetted = false;
		score = (TextView) v.findViewById(R.id.score);
		firstTimeScore = (TextView) v.findViewById(R.id.first_time_score);
		firstTimeScoreMini = (TextView) v.findViewById(R.id.first_time_score_mini);
		scoreMini = (TextView) v.findViewById(R.id.score_mini);
		
		team1name = (TextView) v.findViewById(R.id.team1name);
		team1nameMini = (TextView) v.findViewById(R.id.team1name_mini);
		team2name = (TextView) v.findViewById(R.id.team2name);
		team2nameMini = (TextView) v.findViewById(R.id.team2name_mini);
		
		statusDescr = (TextView) v.findViewById(R.id.status);

		bottomList = (ListView) v.findViewById(R.id.list);

		// The inner list is reattached to the selected child adapter, which is created here if
		// needed.
		bottomList.setAdapter(getAdapter(currentAdapterIndex));
		subscriberContainer = (ViewGroup) v
				.findViewById(R.id.subscriber_container);
	}

	private void setWidgets() {
		// Does nothing without a match. The widget fields come from the last initWidgets call, and
		// values are refreshed on each setMatchData and each new row.
		if (data != null) {
			ArrayList<MatchHockeyTeam> teamsInfo = data.getTeamsInfo();
			
			if(title != null){
				title.setText(data.getTitle());
			}
			
			title.setText(data.getTitle());
			// Logos load once per inflated row, or again after onRotate or onDestroy reset the flag. teamsInfo must hold at
			// least two teams, with entry 0 as team 1.
			if (!teamImageSetted) {
				teamImageSetted = true;
				String imgUrl = teamsInfo.get(0).getImage();
				NewsBlocImgLoader.displayImageIfNeed(imgUrl, team1logo, 0);
				imgUrl = teamsInfo.get(1).getImage();
				NewsBlocImgLoader.displayImageIfNeed(imgUrl, team2logo, 0);
			}

			LiveStatus status = data.getStatus();
			// A DATE_SHOWN status uses a smaller 20 dip score text; any other status uses 30 dip.
			if (status == LiveStatus.DATE_SHOWN) {
				score.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			} else {
				score.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
			}
			
			score.setText(data.getScore());
			// Full and compact headers get the same values, so switching between them shows the
			// same data.
			scoreMini.setText(data.getScore());
			firstTimeScore.setText(data.getFirstTimeScore());
			firstTimeScoreMini.setText(data.getFirstTimeScore());
			
			// teamsInfo entry 0 is team 1 and entry 1 is team 2, as with the logos above.
			team1name.setText(teamsInfo.get(0).getName());
			team1nameMini.setText(teamsInfo.get(0).getName());
			team2name.setText(teamsInfo.get(1).getName());
			team2nameMini.setText(teamsInfo.get(1).getName());
			
			statusDescr.setText(data.getStatusDescr());

		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the full header collapses it to the compact one, and tapping the compact header
		// expands it again.
		switch (v.getId()) {
		case R.id.match_header_max:
			onMinimizeHeader(true);
			break;
		case R.id.match_header_mini:
			onMinimizeHeader(false);
			break;
		}	
	}

	@Override
	public long getMatchDate() {
		// With no match yet, the date is 0 and the title is an empty string.
		return data != null?data.getDate() : 0;
	}

	@Override
	public String getMatchTitle() {
		return data != null?data.getTitle() : "";
	}

	@Override
	public void onRotate() {
		// Only clears the logo flag, so the next setWidgets requests the logos again.
		teamImageSetted = false;
	}

	@Override
	public ViewGroup getSubscribeLayoutContainer() {
		return subscriberContainer;
	}

	@Override
	public void onMinimizeHeader(boolean isMinimize) {
		// Exactly one of the two header views stays visible. Both are set only by initWidgets, so
		// a row must already have been built.
		if(isMinimize){// свернуть
			matchHeaderMini.setVisibility(View.VISIBLE);
			matchHeaderMax.setVisibility(View.GONE);
		} else {
			matchHeaderMini.setVisibility(View.GONE);
			matchHeaderMax.setVisibility(View.VISIBLE);
		}		
	}

}

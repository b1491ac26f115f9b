/*
 * Shows a whole football match page as one list item. The item holds a header with teams, logos,
 * score and status, and an inner list that switches between live events, players and statistics.
 * setHeight must run first, because getCount stays zero until a height is set, and the item's
 * layout params come from that height. setMatchData stores the match, passes it to any inner
 * adapters already built and refreshes the header widgets. Each getView call inflates a fresh
 * layout and rebinds every widget field to it, and the three inner adapters are created lazily on
 * first selection and kept after that.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.MatchPage;
import ru.vellavio.mailsport.beans.MatchFootball;
import ru.vellavio.mailsport.beans.MatchFootballTeam;
import ru.vellavio.mailsport.constants.LiveStatus;
import ru.vellavio.mailsport.widgets.SquareImage;
import ru.pelraro.ctrl.SubscribeLayout;
import ru.pelraro.sport.R;

public class MatchFootballAdapter extends AbstractMatchAdapter implements View.OnClickListener {
    /**
     * Item height in pixels, set by setHeight. While it is zero, getCount reports no items.
     */
    private int height = 0;

    private SquareImage team1logo;
    private SquareImage team2logo;
    
    private TextView score;
    private TextView firstTimeScore;
    private TextView firstTimeScoreMini;
    private TextView scoreMini;
    private TextView title;

    private TextView team1name;
    private TextView team1nameMini;
    private TextView team2name;
    private TextView team2nameMini;

    private TextView statusDescr;

    private boolean teamImageSetted = false;

    private MatchFootballPlayersAdapter playersAdapter;
    private MatchFootballStatisticsAdapter statisticsAdapter;
    private MatchLiveAdapter liveAdapter;

    private AbsListView.LayoutParams itemParams;

    /**
     * Selected tab of the inner list, mapped in getAdapter: 1 is players, 2 is statistics and any
     * other value is live. The value survives re-inflation, so getView restores the same tab.
     */
    private int currentAdapterIndex = 0;
    
    private ListView bottomList;

    /**
     * Null until setMatchData runs. While it is null, setWidgets does nothing and the live adapter
     * receives nulls.
     */
    private MatchFootball data;

    private View matchHeaderMax;
    private View matchHeaderMini;

    ViewGroup subscriberContainer;
    
    public MatchFootballAdapter(Context context, SubscribeLayout.Subscriber sub) {
        super(context, sub);
    }

    public void setHeight(int height) {
        this.height = height;
        // Three pixels are taken off the given height, so a height of 800 gives a 797-pixel item.
        itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height - 3);
        notifyDataSetChanged();
    }

    public void setMatchData(Message msg) {
        // msg.obj must hold a MatchFootball, because any other type makes this cast throw. The
        // match is stored before the next two calls because both of them read data.
        data = (MatchFootball) msg.obj;
        setObjectsToAllAdapters(data);
        setWidgets();
        super.setMatchData(msg);
        // Once the match has ended, subscribing is turned off unless
        // MatchPage.forceShowSubscribeButton is set.
        if (data.getStatus() == LiveStatus.MATCH_END && !MatchPage.forceShowSubscribeButton)
            subscriber.setCanSubscribe(false);
    }

    @Override
    public int getCount() {
        // A single item holds the whole page, and it appears only after setHeight has given a
        // nonzero height.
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
    public void setCheckedListAdapter(int position) {
        currentAdapterIndex = position;
        // bottomList is assigned in initWidgets, so this needs getView to have run at least once.
        bottomList.setAdapter(getAdapter(currentAdapterIndex));
    }

    /**
     * Maps a tab index to its adapter and creates the adapter on first use with the current match.
     * Adapters created this way get later updates through setObjectsToAllAdapters.
     */
    private BaseAdapter getAdapter(int position) {
        BaseAdapter adapter;
        switch (position) {
            case 1 :
                if (playersAdapter == null) {
                    playersAdapter = new MatchFootballPlayersAdapter(getContext());
                    playersAdapter.setObjects(data);
                }
                adapter = playersAdapter;
                break;
            case 2 :
                if (statisticsAdapter == null) {
                    statisticsAdapter = new MatchFootballStatisticsAdapter(getContext());
                    statisticsAdapter.setObjects(data);
                }
                adapter = statisticsAdapter;
                break;
            default :
                if (liveAdapter == null) {
                    liveAdapter = new MatchLiveAdapter(getContext(), subscriber);
                    setDataToLiveAdapter();
                }
                adapter = liveAdapter;
                break;
        }
        return adapter;
    }

    /**
     * Does nothing while no live adapter exists yet. A null match clears the live list with two
     * nulls; otherwise it passes the live messages and the match status.
     */
    void setDataToLiveAdapter() {
        if (liveAdapter != null)
            if (data == null) {
                liveAdapter.setObjects(null, null);
            } else {
                liveAdapter.setObjects(data.getLiveMsg(), data.getStatus());
            }
    }

    /**
     * Updates only the adapters that already exist. An adapter that is not built yet gets the data
     * when getAdapter first creates it.
     */
    private void setObjectsToAllAdapters(MatchFootball data) {
        setDataToLiveAdapter();
        if (statisticsAdapter != null)
            statisticsAdapter.setObjects(data);
        if (playersAdapter != null)
            playersAdapter.setObjects(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new layout and moves all widget fields
        // to it.
        View root = getInflater().inflate(R.layout.match_football_hockey_fragment, parent, false);
        root.setLayoutParams(itemParams);
        initWidgets(root);
        // Clearing the flag makes setWidgets load the logos into the newly inflated logo views.
        teamImageSetted = false;
        setWidgets();
        return root;
    }

    private void initWidgets(View root) {
        matchHeaderMax = root.findViewById(R.id.match_header_max);
        matchHeaderMax.setOnClickListener(this);
        matchHeaderMini = root.findViewById(R.id.match_header_mini);
        matchHeaderMini.setOnClickListener(this);
        title = (TextView) root.findViewById(R.id.title);
        team1logo = (SquareImage) root.findViewById(R.id.team1logo);
        team2logo = (SquareImage) root.findViewById(R.id.team2logo);
        score = (TextView) root.findViewById(R.id.score);
        firstTimeScore = (TextView) root.findViewById(R.id.first_time_score);
        firstTimeScoreMini = (TextView) root.findViewById(R.id.first_time_score_mini);
        scoreMini = (TextView) root.findViewById(R.id.score_mini);
        team1name = (TextView) root.findViewById(R.id.team1name);
        team1nameMini = (TextView) root.findViewById(R.id.team1name_mini);
        team2name = (TextView) root.findViewById(R.id.team2name);
        team2nameMini = (TextView) root.findViewById(R.id.team2name_mini);
        statusDescr = (TextView) root.findViewById(R.id.status);
        bottomList = (ListView) root.findViewById(R.id.list);
        subscriberContainer = (ViewGroup) root.findViewById(R.id.subscriber_container);
        // Restores the selected tab on the freshly inflated inner list.
        bottomList.setAdapter(getAdapter(currentAdapterIndex));
    }

    private void setWidgets() {
        if (data != null) {
            // Index 0 is the first team and index 1 the second, so teamsInfo must hold at least
            // two entries. Each widget below is null-checked because setMatchData can run before
            // getView has inflated the layout.
            ArrayList<MatchFootballTeam> teamsInfo = data.getTeamsInfo();
            if (title != null) {
                title.setText(data.getTitle());
            }
            // Logos load only once per page. getView, onRotate and onDestroy clear the flag so they
            // load again.
            if (!teamImageSetted && team1logo != null) {
                teamImageSetted = true;
                String imgUrl = teamsInfo.get(0).getImage();
                NewsBlocImgLoader.displayImageIfNeed(imgUrl, team1logo, 0);
                imgUrl = teamsInfo.get(1).getImage();
                NewsBlocImgLoader.displayImageIfNeed(imgUrl, team2logo, 0);
            }
            LiveStatus status = data.getStatus();
            if (score != null) {
                // A shown date gets 20dp text and a score gets 30dp, from the same field.
                if (status == LiveStatus.DATE_SHOWN)
                    score.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                else
                    score.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                score.setText(data.getScore());
            }
            if (scoreMini != null)
                scoreMini.setText(data.getScore());
            if (firstTimeScore != null)
                firstTimeScore.setText(data.getFirstTimeScore());
            if (firstTimeScoreMini != null)
                firstTimeScoreMini.setText(data.getFirstTimeScore());
            if (team1name != null)
                team1name.setText(teamsInfo.get(0).getName());
            if (team1nameMini != null)
                team1nameMini.setText(teamsInfo.get(0).getName());
            if (team2name != null)
                team2name.setText(teamsInfo.get(1).getName());
            if (team2nameMini != null)
                team2nameMini.setText(teamsInfo.get(1).getName());
            if (statusDescr != null)
                statusDescr.setText(data.getStatusDescr());
        }
    }

    /**
     * Clears the logo flag and the logo images, then calls onDestroy only on the current tab's
     * adapter: live for index 0, players for index 1. Index 2 calls nothing.
     */
    public void onDestroy() {
        teamImageSetted = false;
        if (team1logo != null) {
            team1logo.resetImage();
            team2logo.resetImage();
        }
        if (currentAdapterIndex == 0 && liveAdapter != null) {
            liveAdapter.onDestroy();
        } else if (currentAdapterIndex == 1)
            playersAdapter.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Clicks are forwarded to the subscriber: the full header passes true to hideButton and
        // the mini header passes false.
        switch (v.getId()) {
            case R.id.match_header_max :
                subscriber.hideButton(true);
                break;
            case R.id.match_header_mini :
                subscriber.hideButton(false);
                break;
        }
    }

    @Override
    public long getMatchDate() {
        // Returns 0 before any match has been set.
        return data != null ? data.getDate() : 0;
    }

    @Override
    public String getMatchTitle() {
        // Returns an empty title before any match has been set.
        return data != null ? data.getTitle() : "";
    }

    @Override
    public void onRotate() {
        // Only clears the flag, so the next setWidgets call reloads the logos.
        teamImageSetted = false;
    }

    /**
     * Rebuilds a scorer container from scratch, with one row per index up to the larger of the two
     * teams' scorer counts. A null scorer list counts as zero. For example, 3 scorers against 1
     * give three rows, and only the first row fills the team2 fields.
     */
    public static void makeScrorersContainer(LayoutInflater inflater, ViewGroup scorersContainer, ArrayList<MatchFootballTeam> teamsInfo) {
        scorersContainer.removeAllViews();
        int team1scorersCount = teamsInfo.get(0).getScorers() == null ? 0 : teamsInfo.get(0).getScorers().size();
        int team2scorersCount = teamsInfo.get(1).getScorers() == null ? 0 : teamsInfo.get(1).getScorers().size();
        int maxScorersCount = Math.max(team1scorersCount, team2scorersCount);
        View scorerRow;

        for (int i = 0; i < maxScorersCount; i++) {
            scorerRow = inflater.inflate(R.layout.scorer_row, null);

            if (i < team1scorersCount)
                try {
                    TextView scorerTime = (TextView) scorerRow.findViewById(R.id.team1scorerTime);
                    // Appends an apostrophe to each time, so 45 shows as 45'. Any exception while
                    // filling one side is caught and leaves that side as it was inflated.
                    scorerTime.setText(teamsInfo.get(0).getScorers().get(i).getTime().concat("'"));
                    TextView scorerName = (TextView) scorerRow.findViewById(R.id.team1scorerName);
                    scorerName.setText(teamsInfo.get(0).getScorers().get(i).getName());
                } catch (Exception e) {
                }

            if (i < team2scorersCount)
                try {
                    TextView scorerTime = (TextView) scorerRow.findViewById(R.id.team2scorerTime);
                    scorerTime.setText(teamsInfo.get(1).getScorers().get(i).getTime().concat("'"));
                    TextView scorerName = (TextView) scorerRow.findViewById(R.id.team2scorerName);
                    scorerName.setText(teamsInfo.get(1).getScorers().get(i).getName());
                } catch (Exception e) {
                }

            // Row i pairs the i-th scorer of each team.
            scorersContainer.addView(scorerRow);
        }

    }

    @Override
    public ViewGroup getSubscribeLayoutContainer() {
        // Null until getView has inflated the layout.
        return subscriberContainer;
    }

    @Override
    public void onMinimizeHeader(boolean minimize) {
        // Exactly one of the two headers is visible. Both fields are set in initWidgets, so
        // getView must have run first.
        if (minimize) {
            matchHeaderMini.setVisibility(View.VISIBLE);
            matchHeaderMax.setVisibility(View.GONE);
        } else {
            matchHeaderMini.setVisibility(View.GONE);
            matchHeaderMax.setVisibility(View.VISIBLE);
        }
    }

}

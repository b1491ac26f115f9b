/*
 * Builds the players tab of a football match. It shows one row per player index with both teams
 * side by side and their events, then a coach header row, then one row per coach role with each
 * team's coach for that role. setObjects reduces the two player lists and two coach maps to counts
 * and a role array, and getCount, getViewType and getView derive every row from those values. Row
 * views come from ViewFactory by type and cache their child views in a tag holder.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.beans.MatchFootball;
import ru.vellavio.mailsport.beans.MatchFootballPlayerStatistics;
import ru.vellavio.mailsport.beans.MatchPlayerStatisticsEvent;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.vellavio.mailsport.widgets.SquareImage;
import ru.pelraro.sport.R;

public class MatchFootballPlayersAdapter extends OptimizedBaseAdapter {
    /**
     * Passed to toArray so that the result is a String array.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    private static class ViewHolder {
        public TextView team1playerName;
        public TextView team2playerName;
        public ViewGroup team1eventContainer;

        public ViewGroup team2eventContainer;
        public TextView title;
    }

    /**
     * Number of player rows, which is the length of the longer team list.
     */
    int playersCount = 0;
    /**
     * Number of distinct coach roles across both teams.
     */
    int coachesCount = 0;

    /**
     * The last parent passed to getView; onDestroy walks its children.
     */
    private ViewGroup parent;

    private ArrayList<MatchFootballPlayerStatistics> team1players;
    private ArrayList<MatchFootballPlayerStatistics> team2players;

    private HashMap<String, String> team1coaches;
    private HashMap<String, String> team2coaches;

    /**
     * Union of both teams' coach roles in HashSet iteration order, indexed by coach row.
     */
    private String[] totalCoachRole;

    /**
     * Reused on each setObjects call to merge role keys, so a role present in both teams is
     * counted once.
     */
    private HashSet<String> totalCoachRoleTemp = new HashSet<String>(2);

    public MatchFootballPlayersAdapter(Context context) {
        super(context);
    }

    public void setObjects(MatchFootball match) {
        // A null match keeps the previous data. For example, 11 and 12 players give 12 player
        // rows, and roles {a, b} and {b, c} give three roles.
        if (match != null) {
            this.team1players = match.getTeamsInfo().get(0).getStatisticsPlayers();
            this.team2players = match.getTeamsInfo().get(1).getStatisticsPlayers();
            this.playersCount = Math.max(team1players.size(), team2players.size());
            this.team1coaches = match.getTeamsInfo().get(0).getCoaches();
            this.team2coaches = match.getTeamsInfo().get(1).getCoaches();
            this.totalCoachRoleTemp.clear();
            this.totalCoachRoleTemp.addAll(team1coaches.keySet());
            this.totalCoachRoleTemp.addAll(team2coaches.keySet());
            this.coachesCount = totalCoachRoleTemp.size();
            this.totalCoachRole = totalCoachRoleTemp.toArray(EMPTY_STRING_ARRAY);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Player rows, then one coach header, then coach rows, so 12 players and 3 roles give 16
        // rows. Before setObjects the count is 1, which is just the header.
        return playersCount + coachesCount + 1;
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
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getViewType(int position) {
        // Positions below playersCount are player rows (31), the position equal to it is the
        // header (18), and positions above it are coach rows (32). With 12 players, positions 0-11
        // are players, 12 is the header and 13 onward are coaches.
        return position < playersCount ? 31 : position == playersCount ? 18 : 32;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.parent = parent;
        int viewType = getViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = ViewFactory.createView(getInflater(), viewType);
            holder = new ViewHolder();
            holder.team1playerName = (TextView) convertView.findViewById(R.id.team1playerName);
            holder.team2playerName = (TextView) convertView.findViewById(R.id.team2playerName);
            holder.team1eventContainer = (ViewGroup) convertView.findViewById(R.id.team1eventContainer);
            holder.team2eventContainer = (ViewGroup) convertView.findViewById(R.id.team2eventContainer);
            holder.title = (TextView) convertView.findViewById(R.id.newsbloc_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (viewType == 18) {
            holder.title.setText("Тренерский состав");
        } else if (viewType == 32) {
            // Skips the player rows and the header, so position 13 with 12 players gives role
            // index 0.
            int coachPosition = position - 1 - this.playersCount;
            String role = this.totalCoachRole[coachPosition];
            holder.title.setText(role);
            String team1name = this.team1coaches.get(role);
            // A team with no coach for this role shows empty text.
            holder.team1playerName.setText(team1name != null ? team1name : "");
            String team2name = this.team2coaches.get(role);
            holder.team2playerName.setText(team2name != null ? team2name : "");
        } else {
            ArrayList<MatchPlayerStatisticsEvent> team1events = null;
            ArrayList<MatchPlayerStatisticsEvent> team2events = null;
            // Event slots are fixed child views of each container. All slots are hidden first so a
            // recycled row does not keep the previous player's events. The slot count comes from
            // the team1 container and is used for both teams.
            int maxChildCount = holder.team1eventContainer.getChildCount();
            for (int i = 0; i < maxChildCount; i++)
                holder.team1eventContainer.getChildAt(i).setVisibility(View.INVISIBLE);
            for (int i = 0; i < maxChildCount; i++)
                holder.team2eventContainer.getChildAt(i).setVisibility(View.INVISIBLE);
            // On rows past the shorter team's list, that team's side is left blank.
            if (position < team1players.size()) {
                team1events = this.team1players.get(position).getEvents();
                holder.team1playerName.setText(this.team1players.get(position).getName());
                int team1currentEventPosition = 0;
                // Fills slots in order and stops when they run out, so with 5 slots and 7 events
                // only the first 5 are shown.
                for (MatchPlayerStatisticsEvent team1event : team1events)
                    if (team1currentEventPosition < maxChildCount) {
                        View viewEvent = holder.team1eventContainer.getChildAt(team1currentEventPosition);
                        viewEvent.setVisibility(View.VISIBLE);
                        TextView time = (TextView) viewEvent.findViewById(R.id.time);
                        time.setText(team1event.getTime());

                        SquareImage img = (SquareImage) viewEvent.findViewById(R.id.img);
                        String imgUrl = team1event.getImage();
                        NewsBlocImgLoader.displayImageIfNeed(imgUrl, img, 0);
                        team1currentEventPosition++;
                    } else {
                        break;
                    }
            } else
                holder.team1playerName.setText("");
            if (position < team2players.size()) {
                team2events = this.team2players.get(position).getEvents();
                holder.team2playerName.setText(this.team2players.get(position).getName());
                int team2currentEventPosition = 0;
                for (MatchPlayerStatisticsEvent team2event : team2events)
                    if (team2currentEventPosition < maxChildCount) {
                        View viewEvent = holder.team2eventContainer.getChildAt(team2currentEventPosition);
                        viewEvent.setVisibility(View.VISIBLE);
                        TextView time = (TextView) viewEvent.findViewById(R.id.time);
                        time.setText(team2event.getTime());
                        SquareImage img = (SquareImage) viewEvent.findViewById(R.id.img);
                        String imgUrl = team2event.getImage();
                        NewsBlocImgLoader.displayImageIfNeed(imgUrl, img, 0);
                        team2currentEventPosition++;
                    } else {
                        break;
                    }
            } else
                holder.team2playerName.setText("");
            // Both containers collapse only when neither player has events; if either side has
            // events, both stay visible.
            boolean gone = (team1events == null || team1events.size() == 0) && (team2events == null || team2events.size() == 0);
            if (gone) {
                holder.team1eventContainer.setVisibility(View.GONE);
                holder.team2eventContainer.setVisibility(View.GONE);
            } else {
                holder.team1eventContainer.setVisibility(View.VISIBLE);
                holder.team2eventContainer.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Visits the holders of the views currently under the last parent and skips children that
     * carry no holder.
     */
    public void onDestroy() {
        if (parent != null)
            for (int i = 0; i < parent.getChildCount(); i++) {
                ViewHolder holder = (ViewHolder) parent.getChildAt(i).getTag();
                if (holder != null) {
                    for (int j = 0; j < holder.team1eventContainer.getChildCount(); j++) {
                    }
                    for (int j = 0; j < holder.team2eventContainer.getChildCount(); j++) {
                    }

                }
            }
    }
}

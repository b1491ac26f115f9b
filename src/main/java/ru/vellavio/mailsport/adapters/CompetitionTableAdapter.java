/*
 * Flattens a list of competition groups into one row list for a standings table. Before each
 * group's teams it inserts a header row: a team bean whose name is the group name and whose equal
 * count is -1. getViewType uses that marker to choose the header layout or a sport-specific team
 * layout, and getView inflates rows through ViewFactory, caches their views in a ViewHolder and
 * fills whichever fields the layout contains. The last parent given to getView is kept so that
 * onDestroy can recycle the logo images of the rows on screen.
 */
package ru.vellavio.mailsport.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.vellavio.mailnews.managers.NewsBlocImgLoader;
import ru.vellavio.mailsport.beans.CompetTableGroup;
import ru.vellavio.mailsport.beans.CompetTableTeam;
import ru.vellavio.mailsport.beans.RubricSport;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.vellavio.mailsport.widgets.SquareImage;
import ru.pelraro.sport.R;

public class CompetitionTableAdapter extends OptimizedBaseAdapter {

    /**
     * Flat row list rebuilt by setObjects, with header marker beans mixed in among the real teams.
     */
    private ArrayList<CompetTableTeam> values = new ArrayList<CompetTableTeam>();
    /**
     * Sport type, fixed at construction, that chooses the team row layout.
     */
    private RubricSport.Type type;
    /**
     * Last list passed to getView, kept only so that onDestroy can walk its children.
     */
    private ViewGroup parent;

    public CompetitionTableAdapter(Context context, RubricSport.Type type) {
        super(context);
        this.type = type;
    }

    public void setObjects(List<CompetTableGroup> in) {
        values.clear();
        if (in != null) {
            for (CompetTableGroup bean : in) {
                String name = bean.getName();
                // a group header row is skipped only for a single unnamed group
                if (!"".equals(name) || in.size() != 1) {
                    // A null group name still gets a header, because "".equals(null) is false. For
                    // groups "A" with 4 teams and "B" with 4 teams the list holds 10 rows, while a
                    // single group named "" yields just its 4 team rows.
                    CompetTableTeam t = new CompetTableTeam();
                    t.setTeam(name);
                    // The -1 equal count is the header marker that getViewType tests.
                    t.setEqual(-1);
                    values.add(t);
                }
                values.addAll(bean.getTeams());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return values == null ? 0 : values.size();
    }

    @Override
    public CompetTableTeam getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public int getViewTypeCount() {
        // getViewType returns layout codes that are passed to ViewFactory.createView, and the code
        // for header rows is 18.
        return 2;
    }

    @Override
    public int getViewType(int position) {
        CompetTableTeam bean = getItem(position);
        if (bean.getEqual() == -1)
            return 18;
        else
            return getRowLayoutType();
    }

    private int getRowLayoutType() {
        // Football uses its own team row layout, and every other sport shares a second one.
        if (type == RubricSport.Type.FOOTBALL)
            return 23;
        else
            return 25;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is enabled, so table rows cannot be clicked or selected.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Overwritten on every call, so onDestroy only sees the list used most recently.
        this.parent = parent;
        final int vType = getViewType(position);
        ViewHolder holder;
        // Layouts differ in which views they contain, so some holder fields stay null; the
        // null-checking setters let the same fill code serve both header and team rows.
        if (convertView == null) {
            convertView = ViewFactory.createView(getInflater(), vType);
            holder = new ViewHolder();
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.team = (TextView) convertView.findViewById(R.id.newsbloc_title);
            holder.games = (TextView) convertView.findViewById(R.id.game);
            holder.win = (TextView) convertView.findViewById(R.id.win);
            holder.eq = (TextView) convertView.findViewById(R.id.eq);
            holder.los = (TextView) convertView.findViewById(R.id.los);
            holder.ball = (TextView) convertView.findViewById(R.id.ball);
            holder.score = (TextView) convertView.findViewById(R.id.score);
            holder.logo = (SquareImage) convertView.findViewById(R.id.logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CompetTableTeam bean = getItem(position);
        holder.setTeam(bean.getTeam());
        // Shown as goals scored, a dash, then goals conceded, so 12 and 5 become "12-5".
        holder.setBall(String.valueOf(bean.getGoal()).concat("-").concat(String.valueOf(bean.getMissed())));
        holder.setEq(String.valueOf(bean.getEqual()));
        holder.setLos(String.valueOf(bean.getLosed()));
        holder.setGames(String.valueOf(bean.getGames()));
        holder.setScore(String.valueOf(bean.getScore()));
        holder.setWin(String.valueOf(bean.getWined()));
        holder.setNum(bean.getPosition());
        // Only team rows load a logo image; header rows never request one.
        if (vType == getRowLayoutType()) {
            String imgUrl = bean.getImage();
            NewsBlocImgLoader.displayImageIfNeed(imgUrl, holder.logo, 0);
        }
        return convertView;
    }

    /**
     * Recycles logos only in the children currently attached to the parent, which are the rows on
     * screen. Children without a holder tag, or whose layout has no logo, are skipped.
     */
    public void onDestroy() {
        ViewHolder holder;
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                holder = (ViewHolder) parent.getChildAt(i).getTag();
                if (holder != null && holder.logo != null)
                    holder.logo.recycle();
            }
        }
    }

    private static class ViewHolder {
        public TextView games, win, eq, los, ball, score, num, team;
        public SquareImage logo;

        public void setNum(int i) {
            if (num != null)
                num.setText(String.valueOf(i));
        }

        public void setTeam(String s) {
            if (team != null)
                team.setText(s);
        }

        public void setGames(String s) {
            if (games != null)
                games.setText(s);
        }

        public void setWin(String s) {
            if (win != null)
                win.setText(s);
        }

        public void setEq(String s) {
            if (eq != null)
                eq.setText(s);
        }

        public void setLos(String s) {
            if (los != null)
                los.setText(s);
        }

        public void setBall(String s) {
            if (ball != null)
                ball.setText(s);
        }

        public void setScore(String s) {
            if (score != null)
                score.setText(s);
        }
    }
}

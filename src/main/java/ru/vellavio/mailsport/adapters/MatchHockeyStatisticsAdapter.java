/*
 * Flattens a hockey match into one list of sections in a fixed order: coaches, player events split
 * by period, goals, general statistics and extra statistics. setObjects copies the coach roles
 * into an array, builds the event list with period delimiters inserted, and calls computeCount to
 * store each section's row count. getViewType and getView then walk the sections in the same
 * order, subtracting each count from the position until it falls inside one. For this reason
 * computeCount and both of these methods must change together. Every section except events starts
 * with a header row, and empty sections take no rows.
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
import ru.vellavio.mailsport.beans.MatchExtraStatistics;
import ru.vellavio.mailsport.beans.MatchGeneralStatistics;
import ru.vellavio.mailsport.beans.MatchHockey;
import ru.vellavio.mailsport.beans.MatchHockeyPlayerEvent;
import ru.vellavio.mailsport.beans.MatchHockeyTeam;
import ru.vellavio.mailsport.utils.ViewFactory;
import ru.vellavio.mailsport.widgets.SquareImage;
import ru.pelraro.sport.R;

public class MatchHockeyStatisticsAdapter extends OptimizedBaseAdapter {

	/**
	 * Row counts per section, set by computeCount. Each count includes its header row, except
	 * countEvent, whose delimiters are already inside events.
	 */
	private int countAll;
	private int countCoach;
	private int countGoals;
	private int countEvent;

	private int countExtraSt;
	private int countGeneralSt;

	private MatchHockey data;

	/**
	 * Union of both teams' coach roles. Row i of the coach section (i >= 1) shows role i-1.
	 */
	private String[] totalCoachRole;
	private HashMap<String, String> team1coaches;
	private HashMap<String, String> team2coaches;

	/**
	 * Player events, with a delimiter entry before each run of the same period. A delimiter has
	 * num set to minus the period.
	 */
	private ArrayList<MatchHockeyPlayerEvent> events = new ArrayList<MatchHockeyPlayerEvent>();

	/**
	 * Reused set for merging roles, so a role held by both teams appears once.
	 */
	private HashSet<String> totalCoachRoleTemp = new HashSet<String>(2);
	/**
	 * Parent from the last getView call, kept so onDestroy can reach the rows on screen.
	 */
	private ViewGroup parent;

	private static final String STR_TRENER = "Тренерский состав";
	private static final String STR_GOALS = "Голы";
	private static final String STR_ADDITIONAL = "Дополнительная информация";
	private static final String STR_GENERAL = "Общая информация";
	private static final String[] EMPTY_STRING_ARRAY = new String[0];

	public MatchHockeyStatisticsAdapter(Context context) {
		super(context);
	}

	public void setObjects(MatchHockey data) {
		if (data != null) {
			this.data = data;
			// The match must hold at least two teams: entry 0 is team 1 and entry 1 is team 2.
			team1coaches = data.getTeamsInfo().get(0).getCoaches();
			team2coaches = data.getTeamsInfo().get(1).getCoaches();

			totalCoachRoleTemp.clear();
			totalCoachRoleTemp.addAll(team1coaches.keySet());
			totalCoachRoleTemp.addAll(team2coaches.keySet());
			// The array follows the HashSet's iteration order, so roles have no fixed sort.
			totalCoachRole = totalCoachRoleTemp.toArray(EMPTY_STRING_ARRAY);

			events.clear();

			ArrayList<MatchHockeyPlayerEvent> playerEvents = data
					.getPlayersEvent();
			int size = playerEvents.size();

			if (size != 0) {
				// Starting at -1 forces a delimiter before the first event. Example: periods 1, 1,
				// 2 give delim(-1), e, e, delim(-2), e, which is five entries.
				int curPeriod = -1;
				for (int i = 0; i < size; i++) {
					MatchHockeyPlayerEvent curEvent = playerEvents.get(i);
					if (curEvent.getPeriod() != curPeriod) {
						curPeriod = curEvent.getPeriod();
						// разделитель периода: номер периода хранится со знаком минус
						MatchHockeyPlayerEvent delim = new MatchHockeyPlayerEvent();
						// Delimiters are recognised by a negative num, which holds for positive
						// period numbers.
						delim.setNum(-curPeriod);
						delim.setText(String.valueOf(curPeriod));
						events.add(delim);
					}
					events.add(curEvent);
				}
			}

			// Counts must be rebuilt after events and roles change, and before the list is
			// notified.
			computeCount();

			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return countAll;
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
	public int getViewTypeCount() {
		return 5;
	}

	// 18 - разделитель группы, 32 - тренеры, 33 - события игроков, 27 - общая статистика, 28 - дополнительная статистика
	@Override
	public int getViewType(int position) {
		// Example with countCoach 3 and countEvent 5: positions 0..2 are coaches (0 is the
		// header), 3..7 map to events 0..4, and position 8 becomes 0 in the goals section.
		if (countCoach != 0 && position < countCoach) {
			return position == 0 ? 18
					: 32;
		}
		position -= countCoach;
		if (countEvent != 0 && position < countEvent) {
			// Event rows have no separate header; the delimiter entries serve as the type 18 rows.
			return events.get(position).getNum() < 0 ? 18
					: 33;
		}
		position -= countEvent;
		if (countGoals != 0 && position < countGoals) {
			return position == 0 ? 18
					: 33;
		}
		position -= countGoals;
		if (countGeneralSt != 0 && position < countGeneralSt) {
			return position == 0 ? 18
					: 27;
		}
		position -= countGeneralSt;
		if (countExtraSt != 0 && position < countExtraSt) {
			return position == 0 ? 18
					: 28;
		}
		position -= countExtraSt;

		// дошли до конца... не хватает элементов! хотя странно, что countAll
		// ошибок не сгенерировал
		throw new RuntimeException();
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Remembered for onDestroy, which recycles images in this parent's children.
		this.parent = parent;
		int viewType = getViewType(position);
		ViewHolder holder;
		// Every view type gets the same holder. findViewById returns null for ids missing from
		// that layout, so only the fields that type uses are set.
		if (convertView == null) {
			convertView = ViewFactory.createView(getInflater(), viewType);
			holder = new ViewHolder();
			holder.img1 = (SquareImage) convertView.findViewById(R.id.img1);
			holder.img2 = (SquareImage) convertView.findViewById(R.id.img2);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.title = (TextView) convertView
					.findViewById(R.id.newsbloc_title);
			holder.team1playerName = (TextView) convertView
					.findViewById(R.id.team1playerName);
			holder.team2playerName = (TextView) convertView
					.findViewById(R.id.team2playerName);
			holder.team1value = (TextView) convertView
					.findViewById(R.id.team1value);
			holder.team2value = (TextView) convertView
					.findViewById(R.id.team2value);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (countCoach != 0 && position < countCoach) {
			if (position == 0) {
				holder.title.setText(STR_TRENER);
			} else {
				// A role missing for one team shows an empty name on that side.
				String role = totalCoachRole[position - 1];
				holder.title.setText(role);
				String team1name = team1coaches.get(role);
				holder.team1playerName
						.setText(team1name == null ? "" : team1name);
				String team2name = team2coaches.get(role);
				holder.team2playerName
						.setText(team2name == null ? "" : team2name);
			}
		} else {
			position -= countCoach;
			if (countEvent != 0 && position < countEvent) {
				MatchHockeyPlayerEvent event = events.get(position);
				// A negative num marks a period delimiter, whose title is the period number
				// followed by a Russian ordinal suffix.
				if (event.getNum() < 0) {
					holder.title.setText(String.valueOf(-event.getNum())
							+ "-й период");
				} else {
					holder.time.setText(event.getTime());
					// Team 1 events go on the left, and any other team value goes on the right.
					// The unused side is cleared and its image made INVISIBLE, keeping its space,
					// because a recycled row may still hold the other side's data.
					if (event.getTeam() == 1) {
						holder.team1playerName.setText(event.getText());
						String imgUrl = event.getImage();
						holder.img1.setVisibility(View.VISIBLE);
						NewsBlocImgLoader.displayImageIfNeed(imgUrl, holder.img1, 0);
						holder.team2playerName.setText("");
						holder.img2.setVisibility(View.INVISIBLE);
					} else {
						holder.team2playerName.setText(event.getText());
						String imgUrl = event.getImage();
						holder.img2.setVisibility(View.VISIBLE);
						NewsBlocImgLoader.displayImageIfNeed(imgUrl, holder.img2, 0);
						holder.team1playerName.setText("");
						holder.img1.setVisibility(View.INVISIBLE);
					}
				}

			} else {
				position -= countEvent;
				if (countGoals != 0 && position < countGoals) {
					if (position == 0) {
						holder.title.setText(STR_GOALS);
					} else {
						// Index 0 of the goals section is its header, so row n shows goal n-1.
						MatchHockeyPlayerEvent goal = data.getPlayersGoals()
								.get(position - 1);
						holder.time.setText(goal.getTime());
						if (goal.getTeam() == 1) {
							holder.team1playerName.setText(goal.getText());
							String imgUrl = goal.getImage();
							holder.img1.setVisibility(View.VISIBLE);
							NewsBlocImgLoader.displayImageIfNeed(imgUrl, holder.img1, 0);
							holder.team2playerName.setText("");
							holder.img2.setVisibility(View.INVISIBLE);
						} else {
							holder.team2playerName.setText(goal.getText());
							String imgUrl = goal.getImage();
							holder.img2.setVisibility(View.VISIBLE);
							NewsBlocImgLoader.displayImageIfNeed(imgUrl, holder.img2, 0);
							holder.team1playerName.setText("");
							holder.img1.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					position -= countGoals;
					if (countGeneralSt != 0 && position < countGeneralSt) {
						if (position == 0) {
							holder.title.setText(STR_GENERAL);
						} else {
							MatchGeneralStatistics statistic = data
									.getGeneralStatistics().get(position - 1);
							holder.team1value.setText(String.valueOf(statistic
									.getTeam1value()));
							holder.team2value.setText(String.valueOf(statistic
									.getTeam2value()));
							holder.title.setText(statistic.getValueName());
						}
					} else {
						position -= countGeneralSt;
						if (countExtraSt != 0 && position < countExtraSt) {
							if (position == 0) {
								holder.title.setText(STR_ADDITIONAL);
							} else {
								MatchExtraStatistics statistic = data
										.getExtraStatistics().get(position - 1);
								holder.title.setText(statistic.getTitle());
								// Extra statistics fill only team1value.
								holder.team1value.setText(statistic.getValue());
							}
						} else {
							// Reached only at or past countAll, which getViewType at the top of
							// this method has already rejected by throwing.
							position -= countExtraSt;
						}
					}
				}
			}
		}

		return convertView;
	}

	private void computeCount() {
		// Without a match only countAll is reset, which is enough for getCount to report an empty
		// list.
		if (data == null) {
			countAll = 0;
		} else {
			int size = totalCoachRoleTemp.size();
			// A header plus one row per role, or nothing when neither team lists coaches.
			countCoach = size == 0 ? 0 : size + 1;

			size = events.size();
			// No header is added, because the delimiters already sit inside events.
			countEvent = size;

			size = data.getPlayersGoals().size();
			countGoals = size == 0 ? 0 : size + 1;

			size = data.getGeneralStatistics().size();
			countGeneralSt = size == 0 ? 0 : size + 1;

			size = data.getExtraStatistics().size();
			countExtraSt = size == 0 ? 0 : size + 1;

			// Example: 2 roles, 5 event entries, 2 goals, no general and 1 extra give 3 + 5 + 3 +
			// 0 + 2 = 13 rows.
			countAll = countCoach + countEvent + countGoals + countGeneralSt
					+ countExtraSt;
		}
	}

	public void onDestroy() {
		// Only children of the last parent are visited. Each child needs a ViewHolder tag, as
		// every view made by getView has, and each image slot is recycled only when that layout
		// contains it.
		if (parent != null) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				ViewHolder holder = (MatchHockeyStatisticsAdapter.ViewHolder) parent
						.getChildAt(i).getTag();
				if (holder.img1 != null) {
					holder.img1.recycle();
				}
				if (holder.img2 != null) {
					holder.img2.recycle();
				}
			}
		}
	}

	private static class ViewHolder {

		public TextView title;
		public SquareImage img1;
		public SquareImage img2;
		public TextView time;
		public TextView team1playerName;
		public TextView team2playerName;
		public TextView team1value;
		public TextView team2value;
	}
}

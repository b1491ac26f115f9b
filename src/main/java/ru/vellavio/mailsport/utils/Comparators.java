/*
 * Sorting rules for sport beans, added to the base Comparators so callers reach both through one
 * class. Each is a stateless shared constant that compares by one or two numeric fields.
 */
package ru.vellavio.mailsport.utils;

import java.util.Comparator;

import ru.vellavio.mailsport.beans.BiathlonOverallData;
import ru.vellavio.mailsport.beans.CompetMatchesMatch;
import ru.vellavio.mailsport.beans.InformerFootballHockeyBean;
import ru.vellavio.mailsport.beans.MatchHockeyPlayerEvent;
import ru.vellavio.mailsport.beans.MatchLiveMsg;

public class Comparators extends ru.pelraro.contentapps.engine.utils.Comparators {
	public static final Comparator<InformerFootballHockeyBean> footballHockeyComparator = new Comparator<InformerFootballHockeyBean>() {

		@Override
		public int compare(InformerFootballHockeyBean o1, InformerFootballHockeyBean o2) {
			int res;
            int p1 = o1.getPriorityInMain();
            int p2 = o2.getPriorityInMain();
            // Lower main-page priority comes first; with priorities 1 and 3 the result is -2, so
            // o1 leads.
            if(p1 != p2)
                res = p1 - p2;
            else {
                long dur = o1.getDate() - o2.getDate();
                // Equal priorities fall back to date, newest first, using only the sign of the
                // long difference so no int cast can overflow; dates 100 and 200 give -100, so 1,
                // putting o2 first.
                res = (dur == 0) ? 0 : (dur < 0) ? 1 : -1;
            }
			return res;
		}
	};

	public static final Comparator<MatchLiveMsg> liveMsgComparator = new Comparator<MatchLiveMsg>() {
		@Override
		public int compare(MatchLiveMsg o1, MatchLiveMsg o2) {
			// Higher message number comes first.
			return o2.getNum() - o1.getNum();
		}
	};

	public static final Comparator<MatchHockeyPlayerEvent> matchHockeyPlayerEventComparator = new Comparator<MatchHockeyPlayerEvent>() {
		@Override
		public int compare(MatchHockeyPlayerEvent o1, MatchHockeyPlayerEvent o2) {
			return o1.getNum() - o2.getNum();
		}
	};
	
	public static final Comparator<BiathlonOverallData> biathlonOverallDataComparator = new Comparator<BiathlonOverallData>() {

		@Override
		public int compare(BiathlonOverallData lhs, BiathlonOverallData rhs) {
			// Ascending by place, so the lowest place number leads.
			return lhs.getPlace() - rhs.getPlace();
		}
	};
    public static final Comparator<CompetMatchesMatch> competMatchesComparatorDate = new Comparator<CompetMatchesMatch>() {

        @Override
        public int compare(CompetMatchesMatch lhs, CompetMatchesMatch rhs) {
            // latest date first
            long temp = 0 - (lhs.getDate() - rhs.getDate());
            // Only the sign of the long difference is returned, so large date gaps cannot overflow
            // an int.
            return (temp == 0) ? 0 : (temp < 0) ? -1 : 1;
        }
    };
}

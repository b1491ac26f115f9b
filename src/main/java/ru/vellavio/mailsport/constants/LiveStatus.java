/*
 * Maps a numeric live-match status id to one of four display states, with cutoffs that differ by
 * sport rubric.
 */
package ru.vellavio.mailsport.constants;

import ru.vellavio.mailsport.beans.RubricSport;

public enum LiveStatus {
	DATE_SHOWN, SCORE_SHOWN, CANCEL_SHOWN, MATCH_END;
	
	public static LiveStatus getStatus(int id, RubricSport.Type rubric) {
		// Worked example: for football, id 5 gives SCORE_SHOWN and id 10 gives CANCEL_SHOWN; for
		// hockey, id 9 already gives CANCEL_SHOWN.
		return rubric == RubricSport.Type.FOOTBALL 
				? (id == 0 ? DATE_SHOWN : (id == 1 ? MATCH_END : (id <= 9 ? SCORE_SHOWN : CANCEL_SHOWN)))
						
				: rubric == RubricSport.Type.HOCKEY 
				? (id == 0 ? DATE_SHOWN : (id == 1 ? MATCH_END : (id <= 8 ? SCORE_SHOWN : CANCEL_SHOWN)))
						
				: (id == 0 ? DATE_SHOWN : MATCH_END);
	}
}

/*
 * Provides orderings for rubrics and main-page news, plus a three-way long comparison used for the
 * rubric fields.
 */
package ru.pelraro.contentapps.engine.utils;

import java.util.Comparator;

import ru.pelraro.contentapps.engine.beans.MainPageNews;
import ru.pelraro.contentapps.engine.beans.Rubric;

public class Comparators {

	public final static Comparator<Rubric> rubricComparator = new Comparator<Rubric>() {
		@Override
		public int compare(Rubric o1, Rubric o2) {
			// Rubrics sort by parent id, then number, then id, so children of one parent group
			// together in number order.
			int i = Comparators.compare(o1.getIdParent(), o2.getIdParent());
			if (i == 0) {
				i = Comparators.compare(o1.getNumber(), o2.getNumber());
				if (i == 0) {
					i = Comparators.compare(o1.getId(), o2.getId());
				}
			}
			return i;
		}
	};

	public final static Comparator<MainPageNews> mainPageComparator = new Comparator<MainPageNews>() {
		@Override
		public int compare(MainPageNews lhs, MainPageNews rhs) {
			int a = lhs.getTempMainPriority();
			int b = rhs.getTempMainPriority();
			// Lower temp main priority comes first; on a tie, priorities 2 and 5 give -3, so the
			// left item sorts first.
			if (a != b) {
				return a - b;
			} else {
				return lhs.getPriority() - rhs.getPriority();
			}
		};
	};

	public static int compare(final long one, final long two) {
		if (one < two) {
			return -1;
		} else if (one > two) {
			return 1;
		}
		return 0;
	}
}

/*
 * Adds a sport Type on top of the base Rubric's integer type and converts between the two by enum
 * ordinal. It also wraps base rubrics into this class by copying their fields one by one.
 */
package ru.vellavio.mailsport.beans;

import java.io.Serializable;
import java.util.ArrayList;

import ru.pelraro.contentapps.engine.beans.Rubric;

public class RubricSport extends Rubric implements Serializable {

	private static final long serialVersionUID = 2810987970738413309L;

	public static enum Type {
		OTHER,
		FOOTBALL,
		HOCKEY,
		BIATHLON;

		/**
		 * Gives the same numbers as ordinal() for the declared order; for example, HOCKEY gives 2
		 * and OTHER gives 0. A null argument throws in the switch.
		 */
		public static int getIndex(Type t) {
			int i;
			switch (t) {
				case FOOTBALL:
					i = 1;
					break;
				case HOCKEY:
					i = 2;
					break;
				case BIATHLON:
					i = 3;
					break;
				default:
					i = 0;
			}
			return i;
		}

		/**
		 * The match is exact and case-sensitive, so a null alias or an unknown one such as
		 * "Football" gives OTHER.
		 */
		public static Type getType(String alias) {
			return "football".equals(alias)
					? FOOTBALL
					: "hockey".equals(alias)
						? HOCKEY
						: "biathlon".equals(alias)
								? BIATHLON
								: OTHER;
		}
	}

	
	public RubricSport() {
		super();
	}
	
	public RubricSport(Rubric rubric) {
		super();
		setFeedEnabled(rubric.isFeedEnabled());
		setId(rubric.getId());
		setIdParent(rubric.getIdParent());
		setName(rubric.getName());
		setNameRod(rubric.getNameRod());
		setNumber(rubric.getNumber());
		setType(rubric.getTypeInt());
		visible = rubric.visible;
		setSubRubrics(rubric.getSubRubrics());		
	}
	
	public Type getType() {
		// Throws an index error if the stored integer is outside the range 0 to 3.
		return Type.values()[getTypeInt()];
	}
	
	public void setType(Type type) {		
		setType(type.ordinal());
	}
	
	public ArrayList<RubricSport> getSubRubricsSport() {
		ArrayList<RubricSport> sportRes = new ArrayList<RubricSport>();
		// Every sub-rubric must already be a RubricSport, or the cast throws ClassCastException.
		for (Rubric rubric : getSubRubrics()) {
			sportRes.add((RubricSport)rubric);
		}
		return sportRes;
	}
	
	public static RubricSport getMyFeedSport() {
		return new RubricSport(getMyFeed());
	}
	
	public static RubricSport getMainSport() {
		return new RubricSport(getMain());
	}

}

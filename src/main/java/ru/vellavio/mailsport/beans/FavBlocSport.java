/*
 * Adds a typed setter over FavBloc that stores the enum's ordinal, so reordering the Type
 * constants changes what stored values mean.
 */
package ru.vellavio.mailsport.beans;

import java.io.Serializable;

import ru.pelraro.contentapps.engine.beans.FavBloc;

public class FavBlocSport extends FavBloc implements Serializable {

	private static final long serialVersionUID = -5460450144874984585L;

	public void setItemType(FavBlocSport.Type itemType) {
		setItemType(itemType.ordinal());
	}

	public static enum Type {

		/**
		 * Each constant carries a parenthesized label returned by getName.
		 */
		NEWS("(Новость)"), MATCH_FOOTBALL("(Футбольный матч)"), MATCH_HOKKEY("(Хоккейный матч)"), MATCH_BIATHLON(
				"(Биатлон. Гонка)");

		private String name;

		private Type(String value) {
			this.name = value;
		}

		public String getName() {
			return name;
		}
	}
}

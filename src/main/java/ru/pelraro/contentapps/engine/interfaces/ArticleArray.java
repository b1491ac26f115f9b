/*
 * Describes a source of article summaries: getArticlesIds returns the current ArticleInfo entries
 * and loadNextArticles asks for more around a given one. FixedArticleArray is the fixed case,
 * holding one or several entries and never loading more. ArticleInfo is a serializable record
 * whose equality compares id, date, title, preview and type; arrayEquals applies that comparison
 * element by element.
 */
package ru.pelraro.contentapps.engine.interfaces;

import java.io.Serializable;

import ru.pelraro.contentapps.engine.utils.UtilsBase;

public interface ArticleArray {
	
	public static class FixedArticleArray implements ArticleArray {
		ArticleInfo []newsIds;
		
		public FixedArticleArray(ArticleInfo ai) {
			this.newsIds = new ArticleInfo[1];
			this.newsIds[0] = ai;
		}
		
		/**
		 * Keeps the given array itself, so later changes to it show through getArticlesIds.
		 */
		public FixedArticleArray(ArticleInfo[] newsIds) {
			this.newsIds = newsIds;
		}

		@Override
		public boolean loadNextArticles(ArticleInfo ai) {
			return false; //Фиксированные ID не могут иметь следующих новостей
		}

		@Override
		public ArticleInfo[] getArticlesIds() {
			return newsIds;
		}
		
	}
	
	
	/**
	 * Подгрузить на вход следующие новости. Заменить вывод существующих.
	 * @return true если список алтернативных новостей изменился, иначе false
	 */
	public boolean loadNextArticles(ArticleInfo aInfo);
	
	/**
	 * Получить информацию о существующих новостях
	 */
	public ArticleInfo[] getArticlesIds();
	
	public enum ArticleType {
		TEXT, VIDEO
	};
	
	public static class ArticleInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public long id;
		
		public String title;
		public String preview;
		/**
		 * Defaults to TEXT, though the constructor overwrites it with its argument.
		 */
		public ArticleType type = ArticleType.TEXT;
		
		public long date;
		
		public ArticleInfo(long id, String title, String preview, long date,
				ArticleType type) {
			this.id = id;
			this.title = title;
			this.preview = preview;
			this.date = date;
			this.type = type;
		}
		
		public boolean isEquals(ArticleInfo ai) {
			return this.id == ai.id && 
					this.date == ai.date &&
					UtilsBase.strEquals(this.title, ai.title) &&
					UtilsBase.strEquals(ai.preview, this.preview) &&
					this.type == ai.type;
		}
		
		@Override
		public boolean equals(Object o) {
			if (o == this) return true;
			if (!(o instanceof ArticleInfo)) return false;
			
			return this.isEquals((ArticleInfo)o);			
		}
		
		/**
		 * The same reference, including both null, counts as equal; one null, a length difference
		 * or any unequal pair at the same index counts as not equal.
		 */
		public static boolean arrayEquals(ArticleInfo[] ar1, ArticleInfo[] ar2) {
			if (ar1 == ar2) return true;
			
			if ((ar1 != null && ar2 == null) || 
					(ar1 == null && ar2 != null)) return false;
			
			if (ar1.length != ar2.length) return false;
			
			for (int i = 0; i < ar1.length; i++) {
				if (!ar1[i].isEquals(ar2[i])) return false;
			}
			
			return true;
		}
		
		/**
		 * Builds JSON-like text without the type; id 5, title "A", preview "B" and date 10 give
		 * {"newsid":5,"title":"A","preview":"B","pubdate":10}.
		 */
		@Override
		public String toString() {
			StringBuilder bj = new StringBuilder();
			
			bj.append("{");
			
			bj.append("\"").append("newsid").append("\"").append(":").append(id).append(",");
			
			bj.append("\"").append("title").append("\"").append(":").append("\"").append(title).append("\"").append(",");
			
			bj.append("\"").append("preview").append("\"").append(":").append("\"").append(preview).append("\"").append(",");
			
			bj.append("\"").append("pubdate").append("\"").append(":").append(date);
			
			bj.append("}");
			
			return bj.toString();
		}
	}

}

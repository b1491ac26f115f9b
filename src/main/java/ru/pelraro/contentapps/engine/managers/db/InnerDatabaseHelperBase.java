/*
 * Owns the schema of the main "mailnews.db" SQLite database through ORMLite. onCreate builds
 * thirteen entity tables plus seven update triggers. onUpgrade drops every table except FavBloc's,
 * drops the triggers and, by default, rebuilds everything through onCreate, so stored rows other
 * than FavBloc's are lost on a version change. Each trigger keeps a group column consistent within
 * its table by moving every row that shares the old value. getDaoFor hands out one cached DAO per
 * entity class, with Long ids, guarded by a lock on the shared map; subclasses supply the schema
 * version.
 */
package ru.pelraro.contentapps.engine.managers.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;

import ru.pelraro.contentapps.engine.beans.CommentsBean;
import ru.pelraro.contentapps.engine.beans.FavBloc;
import ru.pelraro.contentapps.engine.beans.GalleriesBloc;
import ru.pelraro.contentapps.engine.beans.Infographic;
import ru.pelraro.contentapps.engine.beans.MainPageNews;
import ru.pelraro.contentapps.engine.beans.NewsBloc;
import ru.pelraro.contentapps.engine.beans.NewsMain;
import ru.pelraro.contentapps.engine.beans.NewsTag;
import ru.pelraro.contentapps.engine.beans.Rubric;
import ru.pelraro.contentapps.engine.beans.SearchNews;
import ru.pelraro.contentapps.engine.beans.StoryBloc;
import ru.pelraro.contentapps.engine.beans.StoryMain;
import ru.pelraro.contentapps.engine.beans.VideoBean;

public class InnerDatabaseHelperBase extends OrmLiteSqliteOpenHelper{
	/**
	 * Before any newsbloc row is updated, this trigger copies the new gr value to every row still
	 * holding the old one, and does the same for grsub, so a whole group moves together; e.g. with
	 * three rows at gr 5, updating one of them to gr 7 leaves all three at 7.
	 */
	private final static String TRIGGER_NEWS_BLOC_CREATE = String.format(
			"CREATE TRIGGER IF NOT EXISTS `%1$s` BEFORE UPDATE ON `%2$s` FOR EACH ROW\n" +
			"BEGIN\n" +
			"UPDATE `%2$s` SET `%3$s` = new.`%3$s` WHERE `%3$s` = old.`%3$s`;\n" +
			"UPDATE `%2$s` SET `%4$s` = new.`%4$s` WHERE `%4$s` = old.`%4$s`;\n" +
			"END;\n",
		"news_trigger",
		"newsbloc",
		"gr",
		"grsub"
	);
	private final static String TRIGGER_NEWS_BLOC_DROP = String.format(
		"DROP TRIGGER IF EXISTS `%1$s`;",
		"news_trigger"
	);
	/**
	 * Same group-propagation rule as the newsbloc trigger, applied only to the gr column of
	 * galleriesbloc; the sibling trigger constants below follow this pattern for their own tables.
	 */
	private final static String TRIGGER_GALLERIES_BLOC_CREATE = String.format(
			"CREATE TRIGGER IF NOT EXISTS `%1$s` BEFORE UPDATE ON `%2$s` FOR EACH ROW\n" +
			"BEGIN\n" +
			"UPDATE `%2$s` SET `%3$s` = new.`%3$s` WHERE `%3$s` = old.`%3$s`;\n" +
			"END;\n",
		"galleries_trigger",
		"galleriesbloc",
		"gr"
	);
	private final static String TRIGGER_GALLERIES_BLOC_DROP = String.format(
		"DROP TRIGGER IF EXISTS `%1$s`;",
		"galleries_trigger"
	);
	private final static String TRIGGER_INFOGR_CREATE = String.format(
			"CREATE TRIGGER IF NOT EXISTS `%1$s` BEFORE UPDATE ON `%2$s` FOR EACH ROW\n" +
			"BEGIN\n" +
			"UPDATE `%2$s` SET `%3$s` = new.`%3$s` WHERE `%3$s` = old.`%3$s`;\n" +
			"END;\n",
		"infogr_trigger",
		"infographic",
		"gr"
	);
	private final static String TRIGGER_INFOGR_DROP = String.format(
		"DROP TRIGGER IF EXISTS `%1$s`;",
		"infogr_trigger"
	);
	private final static String TRIGGER_STORY_BLOC_CREATE = String.format(
			"CREATE TRIGGER IF NOT EXISTS `%1$s` BEFORE UPDATE ON `%2$s` FOR EACH ROW\n" +
			"BEGIN\n" +
			"UPDATE `%2$s` SET `%3$s` = new.`%3$s` WHERE `%3$s` = old.`%3$s`;\n" +
			"END;\n",
		"story_bloc_trigger",
		"storybloc",
		"gr"
	);
	private final static String TRIGGER_STORY_BLOC_DROP = String.format(
		"DROP TRIGGER IF EXISTS `%1$s`;",
		"story_bloc_trigger"
	);

	/**
	 * The column here is named group, a SQL keyword, so the backtick quoting in the template is
	 * what lets this statement parse.
	 */
	private final static String TRIGGER_COMMENTS_CREATE = String.format(
			"CREATE TRIGGER IF NOT EXISTS `%1$s` BEFORE UPDATE ON `%2$s` FOR EACH ROW\n" +
					"BEGIN\n" +
					"UPDATE `%2$s` SET `%3$s` = new.`%3$s` WHERE `%3$s` = old.`%3$s`;\n" +
					"END;\n",
			"comments_trigger",
			"comments",
			"group"
	);
	private final static String TRIGGER_COMMENTS_DROP = String.format(
			"DROP TRIGGER IF EXISTS `%1$s`;",
			"comments_trigger"
	);

	private final static String TRIGGER_STORY_MAIN_CREATE = String.format(
			"CREATE TRIGGER IF NOT EXISTS `%1$s` BEFORE UPDATE ON `%2$s` FOR EACH ROW\n" +
			"BEGIN\n" +
			"UPDATE `%2$s` SET `%3$s` = new.`%3$s` WHERE `%3$s` = old.`%3$s`;\n" +
			"END;\n",
		"story_main_trigger",
		"storymain",
		"gr"
	);
	private final static String TRIGGER_STORY_MAIN_DROP = String.format(
		"DROP TRIGGER IF EXISTS `%1$s`;",
		"story_main_trigger"
	);
	private final static String TRIGGER_NEWS_TAG_CREATE = String.format(
			"CREATE TRIGGER IF NOT EXISTS `%1$s` BEFORE UPDATE ON `%2$s` FOR EACH ROW\n" +
			"BEGIN\n" +
			"UPDATE `%2$s` SET `%3$s` = new.`%3$s` WHERE `%3$s` = old.`%3$s`;\n" +
			"END;\n",
		"news_tag_trigger",
		"newstag",
		"gr"
	);
	private final static String TRIGGER_NEWS_TAG_DROP = String.format(
		"DROP TRIGGER IF EXISTS `%1$s`;",
		"news_tag_trigger"
	);

	/**
	 * Per-class DAO cache filled lazily by getDaoFor; every read and write of it locks on the map
	 * itself.
	 */
	private HashMap<Class<?>, Dao<?, Long>> daos = new HashMap<Class<?>, Dao<?, Long>>(16);
	
	/**
	 * Every instance opens the same file, mailnews.db, with no cursor factory; the version passed
	 * by the subclass decides when onUpgrade runs.
	 */
	protected InnerDatabaseHelperBase(Context context, int DATABASE_VERSION){ 
		super(context, "mailnews.db", null, DATABASE_VERSION);
	}
	
	/**
	 * Any SQLException is rethrown unchecked, so a failed table or trigger creation aborts opening
	 * the database.
	 */
	public void onCreate(SQLiteDatabase db, ConnectionSource connection){ 
		try{
			//create tables
			TableUtils.createTable(connection, NewsBloc.class);
			TableUtils.createTable(connection, NewsMain.class);
			TableUtils.createTable(connection, MainPageNews.class);
			TableUtils.createTable(connection, Rubric.class);
			TableUtils.createTable(connection, GalleriesBloc.class);
			// FavBloc is the only table that onUpgrade does not drop, so it may already exist when
			// onCreate runs after an upgrade; the if-not-exists variant avoids failing there and
			// keeps its rows.
			TableUtils.createTableIfNotExists(connection, FavBloc.class);
			TableUtils.createTable(connection, Infographic.class);

			TableUtils.createTable(connection, StoryBloc.class);
			TableUtils.createTable(connection, StoryMain.class);
			TableUtils.createTable(connection, NewsTag.class);
			TableUtils.createTable(connection, SearchNews.class);
			TableUtils.createTable(connection, CommentsBean.class);
			TableUtils.createTable(connection, VideoBean.class);
			//create triggers
			db.execSQL(TRIGGER_NEWS_BLOC_CREATE);
			db.execSQL(TRIGGER_GALLERIES_BLOC_CREATE);
			db.execSQL(TRIGGER_INFOGR_CREATE);

			db.execSQL(TRIGGER_STORY_BLOC_CREATE);
			db.execSQL(TRIGGER_STORY_MAIN_CREATE);
			db.execSQL(TRIGGER_NEWS_TAG_CREATE);
			db.execSQL(TRIGGER_COMMENTS_CREATE);
		}catch(SQLException e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * oldVersion and newVersion are not inspected: any version change rebuilds the schema from
	 * scratch.
	 */
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connection, int oldVersion, int newVersion){
		onUpgrade(db, connection, oldVersion, newVersion, true);
	}

	/**
	 * Passing callOnCreate as false drops the tables and triggers without recreating them, leaving
	 * the caller to rebuild the schema.
	 */
	protected void onUpgrade(SQLiteDatabase db, ConnectionSource connection, 
		int oldVersion, int newVersion, boolean callOnCreate
	){
		try{
			// The true argument makes ORMLite ignore drop errors, so a table missing from an older
			// schema does not stop the upgrade.
			TableUtils.dropTable(connection, NewsBloc.class, true);
			TableUtils.dropTable(connection, NewsMain.class, true);
			TableUtils.dropTable(connection, MainPageNews.class, true);
			TableUtils.dropTable(connection, Rubric.class, true);
			TableUtils.dropTable(connection, GalleriesBloc.class, true);

			TableUtils.dropTable(connection, Infographic.class, true);

			TableUtils.dropTable(connection, StoryBloc.class, true);
			TableUtils.dropTable(connection, StoryMain.class, true);
			TableUtils.dropTable(connection, NewsTag.class, true);
			TableUtils.dropTable(connection, SearchNews.class, true);
			TableUtils.dropTable(connection, CommentsBean.class, true);
			TableUtils.dropTable(connection, VideoBean.class, true);

			//drop triggers
			db.execSQL(TRIGGER_NEWS_BLOC_DROP);
			db.execSQL(TRIGGER_GALLERIES_BLOC_DROP);
			db.execSQL(TRIGGER_INFOGR_DROP);

			db.execSQL(TRIGGER_STORY_BLOC_DROP);
			db.execSQL(TRIGGER_STORY_MAIN_DROP);
			db.execSQL(TRIGGER_NEWS_TAG_DROP);
			db.execSQL(TRIGGER_COMMENTS_DROP);

			if(callOnCreate){
				onCreate(db, connection);
			}
		}catch(SQLException e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the cached DAO for clazz, creating it through getDao on the first request. After
	 * storing a new DAO the method calls itself; because Java monitors are reentrant and this
	 * thread still holds the map's lock, the nested call finds the entry and returns it. If getDao
	 * throws, nothing is cached and the exception propagates.
	 */
	public<T> Dao<T, Long> getDaoFor(Class<T> clazz)
			throws SQLException {
		Dao<T, Long> dao;
		synchronized(this.daos){
			dao = (Dao<T, Long>) this.daos.get(clazz);
		}
		if(dao == null){
			synchronized(this.daos){
				// Looked up again because another thread may have filled the entry between the
				// first synchronized block and this one.
				dao = (Dao<T, Long>) this.daos.get(clazz);
				if(dao == null){
					dao = (Dao<T, Long>) getDao(clazz);
					this.daos.put(clazz, dao);
					return getDaoFor(clazz);
				}
			}
		}
		return dao;
	}
}

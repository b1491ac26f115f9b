/*
 * Owns the schema of a separate "mailnews_outer.db" database holding only the ArticleBean and
 * GalleryPhotoBean tables, with no triggers. onUpgrade drops both tables regardless of the version
 * numbers and, by default, recreates them through onCreate, so their rows do not survive a version
 * change. getDaoFor caches one DAO per entity class in a lock-guarded map, as the inner helper
 * does.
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

import ru.pelraro.contentapps.engine.beans.ArticleBean;
import ru.pelraro.contentapps.engine.beans.GalleryPhotoBean;

public class OuterDatabaseHelperBase extends OrmLiteSqliteOpenHelper {
	private HashMap<Class<?>, Dao<?, Long>> daos = new HashMap<Class<?>, Dao<?, Long>>(3);

	protected OuterDatabaseHelperBase(Context context, int DATABASE_VERSION){
		super(context, "mailnews_outer.db", null, DATABASE_VERSION);
	}

	/**
	 * SQLException is rethrown unchecked, so a failed table creation aborts opening the database.
	 */
	public void onCreate(SQLiteDatabase db, ConnectionSource connection){
		try{
			//create tables
			TableUtils.createTable(connection, ArticleBean.class);
			TableUtils.createTable(connection, GalleryPhotoBean.class);
		}catch(SQLException e){
			throw new RuntimeException(e);
		}
	}

	public void onUpgrade(SQLiteDatabase db, ConnectionSource connection, int oldVersion, int newVersion){
		onUpgrade(db, connection, oldVersion, newVersion, true);
	}

	/**
	 * With callOnCreate false both tables are dropped and left absent; the true argument to
	 * dropTable ignores errors such as a table that does not exist.
	 */
	protected void onUpgrade(SQLiteDatabase db, ConnectionSource connection,
	                         int oldVersion, int newVersion, boolean callOnCreate
	){
		try{
			TableUtils.dropTable(connection, ArticleBean.class, true);
			TableUtils.dropTable(connection, GalleryPhotoBean.class, true);

			if(callOnCreate){
				onCreate(db, connection);
			}
		}catch(SQLException e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * The nested call made after caching runs while this thread still holds the map's lock, so it
	 * returns the entry just stored.
	 */
	public<T> Dao<T, Long> getDaoFor(Class<T> clazz)
			throws SQLException {
		Dao<T, Long> dao;
		synchronized(this.daos){
			dao = (Dao<T, Long>) this.daos.get(clazz);
		}
		if(dao == null){
			synchronized(this.daos){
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

/*
 * Builds and rebuilds the ORMLite tables for informer, competition, informer-settings and
 * biathlon-race beans, after the base helper has set up its own tables. On an upgrade, these five
 * tables are dropped and created again, so their rows are lost. When the upgrade starts from a
 * version below 10, it also adds an image column to the favbloc table.
 */
package ru.vellavio.mailsport.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.vellavio.mailsport.beans.BiathlonRace;
import ru.vellavio.mailsport.beans.Competition;
import ru.vellavio.mailsport.beans.InformerBiathlonBean;
import ru.vellavio.mailsport.beans.InformerFootballHockeyBean;
import ru.vellavio.mailsport.beans.InformerSettingsBean;
import ru.pelraro.contentapps.engine.managers.db.InnerDatabaseHelperBase;

public class InnerDatabaseHelper extends InnerDatabaseHelperBase {
		
	public InnerDatabaseHelper(Context context) {
		super(context, DATABASE_VERSION);
	}

	/**
	 * Android calls onUpgrade when the database stored on the device has a lower version than this
	 * number.
	 */
	private static final int DATABASE_VERSION = 10;
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// The base helper runs first, so its tables exist before the app-specific ones are
		// created.
		super.onCreate(database, connectionSource);
		try {
			TableUtils.createTable(connectionSource, InformerFootballHockeyBean.class);
			TableUtils.createTable(connectionSource, InformerBiathlonBean.class);
			TableUtils.createTable(connectionSource, Competition.class);
			TableUtils.createTable(connectionSource, InformerSettingsBean.class);
			TableUtils.createTable(connectionSource, BiathlonRace.class);
			
		} catch (SQLException e) {
			// The override cannot throw the checked SQLException, so it is rethrown unchecked and
			// creation fails loudly.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		super.onUpgrade(db, connectionSource, oldVersion, newVersion, false);
		try {
			// With the final argument true, ORMLite ignores errors, so a missing table does not
			// stop the upgrade.
			TableUtils.dropTable(connectionSource, InformerFootballHockeyBean.class, true);
			TableUtils.dropTable(connectionSource, InformerBiathlonBean.class, true);
			TableUtils.dropTable(connectionSource, Competition.class, true);
			TableUtils.dropTable(connectionSource, InformerSettingsBean.class, true);
			TableUtils.dropTable(connectionSource, BiathlonRace.class, true);
			// favbloc is not dropped here, so its rows are kept; for example, an upgrade from
			// version 9 adds the column, while a version-10 database skips this step.
			if (oldVersion < 10) {
				String updateTableSQL;
				try {
					updateTableSQL = "ALTER TABLE favbloc ADD image TEXT DEFAULT null;";
					db.execSQL(updateTableSQL);
				} catch (Throwable e) {
					// ignored: the column may already exist
				}
			}
			// Recreates the five dropped tables, which now start empty.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}

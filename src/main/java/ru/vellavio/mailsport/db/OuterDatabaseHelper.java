/*
 * Creates and rebuilds the ORMLite tables for localities, competition tables and matches,
 * per-sport match beans, and biathlon overall standings, after the base helper has set up its own
 * tables. Any upgrade drops all seven tables and recreates them through onCreate, so stored rows
 * are lost and no column-level migration is attempted.
 */
package ru.vellavio.mailsport.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.vellavio.mailsport.beans.BiathlonOverall;
import ru.vellavio.mailsport.beans.CompetMatchesBean;
import ru.vellavio.mailsport.beans.CompetTableBean;
import ru.vellavio.mailsport.beans.Locality;
import ru.vellavio.mailsport.beans.MatchBiathlon;
import ru.vellavio.mailsport.beans.MatchFootball;
import ru.vellavio.mailsport.beans.MatchHockey;
import ru.pelraro.contentapps.engine.managers.db.OuterDatabaseHelperBase;

public class OuterDatabaseHelper extends OuterDatabaseHelperBase {

	public OuterDatabaseHelper(Context context) {
		super(context, DATABASE_VERSION);
	}

	/**
	 * Raising this number makes Android call onUpgrade on devices that hold an older database,
	 * which wipes these tables.
	 */
	private static final int DATABASE_VERSION = 5;

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// The base helper's tables are created before the app's seven.
		super.onCreate(db, connectionSource);
		try {
			TableUtils.createTable(connectionSource, Locality.class);
			TableUtils.createTable(connectionSource, CompetTableBean.class);
			TableUtils.createTable(connectionSource, CompetMatchesBean.class);
			TableUtils.createTable(connectionSource, MatchFootball.class);
			TableUtils.createTable(connectionSource, MatchHockey.class);
			TableUtils.createTable(connectionSource, MatchBiathlon.class);
			TableUtils.createTable(connectionSource, BiathlonOverall.class);
		} catch (SQLException e) {
			// The checked SQLException is wrapped because the override cannot declare it.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// The base helper upgrades its own tables first.
		super.onUpgrade(db, connectionSource, oldVersion, newVersion, false);
		try {
			// Each drop passes ignoreErrors as true, so a table that does not yet exist is skipped
			// instead of aborting the sequence.
			TableUtils.dropTable(connectionSource, Locality.class, true);
			TableUtils.dropTable(connectionSource, CompetTableBean.class, true);
			TableUtils.dropTable(connectionSource, CompetMatchesBean.class, true);
			TableUtils.dropTable(connectionSource, MatchFootball.class, true);
			TableUtils.dropTable(connectionSource, MatchHockey.class, true);
			TableUtils.dropTable(connectionSource, MatchBiathlon.class, true);
			TableUtils.dropTable(connectionSource, BiathlonOverall.class, true);
			// Every table is rebuilt from the current bean definitions, so the schema matches the
			// code after any version change.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}

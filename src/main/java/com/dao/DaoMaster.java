/*
 * greenDAO schema entry point for nine tables. Static helpers create and drop every table.
 * OpenHelper creates them on a fresh database, and DevOpenHelper rebuilds them whenever the stored
 * version differs. The constructor registers each DAO class, which collects one config per class,
 * and newSession passes those configs to a DaoSession.
 */
package com.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Passed to both SQLiteOpenHelper and AbstractDaoMaster; a database stored with an older
	 * number makes SQLiteOpenHelper call onUpgrade.
	 */
	public static final int SCHEMA_VERSION = 1003;
	
	/**
	 * Creates underlying database table using DAOs.
	 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		PlayHistoryDao.createTable(db, ifNotExists);
		FavCollectDao.createTable(db, ifNotExists);
		SeriesItemHistoryDao.createTable(db, ifNotExists);
		DownloadVideoDao.createTable(db, ifNotExists);
		FavChannelDao.createTable(db, ifNotExists);
		FavStarDao.createTable(db, ifNotExists);
		RecentStarDao.createTable(db, ifNotExists);
		RecentChannelDao.createTable(db, ifNotExists);
		SearchDao.createTable(db, ifNotExists);
	}
	
	/** Drops underlying database table using DAOs. */
	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		PlayHistoryDao.dropTable(db, ifExists);
		FavCollectDao.dropTable(db, ifExists);
		SeriesItemHistoryDao.dropTable(db, ifExists);
		DownloadVideoDao.dropTable(db, ifExists);
		FavChannelDao.dropTable(db, ifExists);
		FavStarDao.dropTable(db, ifExists);
		RecentChannelDao.dropTable(db, ifExists);
		RecentStarDao.dropTable(db, ifExists);
		SearchDao.dropTable(db, ifExists);
	}
	
	/**
	 * Leaves onUpgrade to subclasses, since SQLiteOpenHelper requires it.
	 */
	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// Plain CREATE TABLE without IF NOT EXISTS is enough here because onCreate runs only
			// when the database file is new.
			createAllTables(db, false);
		}
	}
	
	/** WARNING: Drops all tables on Upgrade! */
	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
			// Every row in all nine tables is lost, then empty tables are recreated with onCreate.
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// Each registration adds a DaoConfig to daoConfigMap; DaoSession looks up these same nine
		// classes, so a class left out here makes that lookup return null and the clone call there
		// throw.
		registerDaoClass(PlayHistoryDao.class);
		registerDaoClass(FavCollectDao.class);
		registerDaoClass(SeriesItemHistoryDao.class);
		registerDaoClass(DownloadVideoDao.class);
		registerDaoClass(FavChannelDao.class);
		registerDaoClass(FavStarDao.class);
		registerDaoClass(RecentChannelDao.class);
		registerDaoClass(RecentStarDao.class);
		registerDaoClass(SearchDao.class);
	}
	
	public DaoSession newSession() {
		// With a Session scope, entities loaded by key through this session are cached and the
		// same object is returned on later loads.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}
	
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

}

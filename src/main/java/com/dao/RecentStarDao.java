/*
 * Maps RecentStar objects, which take id and channel from SimpleName, to the RECENT_STAR table for
 * greenDAO's AbstractDao. The table has the same three columns as RECENT_CHANNEL: _id, a NOT NULL
 * SYSID and CHANNEL. Once the table exists, the base class writes rows through bindValues, reads
 * them through readKey and readEntity at a cursor offset, and records new keys through
 * updateKeyAfterInsert.
 */
package com.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "RECENT_STAR".
 */
public class RecentStarDao extends AbstractDao<RecentStar, Long> {

    public static final String TABLENAME = "RECENT_STAR";

    /**
     * Properties of entity RecentStar.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary key, stored in _id, which SQLite uses as the row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sysid = new Property(1, long.class, "sysid", false, "SYSID");
        public final static Property Channel = new Property(2, String.class, "channel", false, "CHANNEL");
    }

    public RecentStarDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RECENT_STAR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SYSID\" INTEGER NOT NULL," + // 1: sysid
                "\"CHANNEL\" TEXT );"); // 2: channel
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECENT_STAR\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RecentStar entity) {
        // Needed because null id and channel values are left unbound; without clearing, a reused
        // statement would repeat the previous star's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Always bound because a long cannot be null; an unset sysid is written as 0.
        stmt.bindLong(2, entity.getSysid());

        String channel = entity.getChannel();
        if (channel != null) {
            stmt.bindString(3, channel);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RecentStar readEntity(Cursor cursor, int offset) {
        RecentStar entity = new RecentStar();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RecentStar entity, int offset) {
        // Columns come in Properties order starting at offset; for example, with offset 0 the id
        // is column 0, sysid column 1 and channel column 2.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSysid(cursor.getLong(offset + 1));
        entity.setChannel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(RecentStar entity, long rowId) {
        // The row id SQLite picked becomes the entity's id, so the entity can be found by key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RecentStar entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}

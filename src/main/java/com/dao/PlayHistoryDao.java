/*
 * Maps PlayHistory objects to the twelve-column PLAY_HISTORY table for greenDAO's AbstractDao. The
 * schema methods create or drop the table. The base class then calls bindValues for inserts and
 * updates, and readKey and readEntity to turn cursor rows back into objects. Reference-typed
 * fields go to nullable columns, while the four int fields go to NOT NULL columns that are always
 * bound and read without a null check. The play time is kept as epoch milliseconds in an INTEGER
 * column.
 */
package com.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PLAY_HISTORY".
 */
public class PlayHistoryDao extends AbstractDao<PlayHistory, Long> {

    public static final String TABLENAME = "PLAY_HISTORY";

    /**
     * Properties of entity PlayHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is an SQLite row-id alias, so leaving the id null on insert lets SQLite choose it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Vid = new Property(1, String.class, "vid", false, "VID");
        public final static Property SeriesId = new Property(2, String.class, "seriesId", false, "SERIES_ID");
        public final static Property Vname = new Property(3, String.class, "vname", false, "VNAME");
        public final static Property Resource_type = new Property(4, int.class, "resource_type", false, "RESOURCE_TYPE");
        public final static Property Vfrom = new Property(5, int.class, "vfrom", false, "VFROM");
        public final static Property Resource_url = new Property(6, String.class, "resource_url", false, "RESOURCE_URL");
        /**
         * Declared as java.util.Date for queries, while the column itself holds the millisecond
         * value from Date.getTime().
         */
        public final static Property Playtime = new Property(7, java.util.Date.class, "playtime", false, "PLAYTIME");
        public final static Property Position = new Property(8, int.class, "position", false, "POSITION");
        public final static Property Current_vid = new Property(9, String.class, "current_vid", false, "CURRENT_VID");
        public final static Property Cover_url = new Property(10, String.class, "cover_url", false, "COVER_URL");
        public final static Property Vtype = new Property(11, int.class, "vtype", false, "VTYPE");
    }

    public PlayHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column positions here follow the Property ordinals 0 to 11; bindValues uses each ordinal
        // plus one and readEntity uses each ordinal plus offset.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VID\" TEXT," + // 1: vid
                "\"SERIES_ID\" TEXT," + // 2: seriesId
                "\"VNAME\" TEXT," + // 3: vname
                "\"RESOURCE_TYPE\" INTEGER NOT NULL," + // 4: resource_type
                "\"VFROM\" INTEGER NOT NULL," + // 5: vfrom
                "\"RESOURCE_URL\" TEXT," + // 6: resource_url
                "\"PLAYTIME\" INTEGER," + // 7: playtime
                "\"POSITION\" INTEGER NOT NULL," + // 8: position
                "\"CURRENT_VID\" TEXT," + // 9: current_vid
                "\"COVER_URL\" TEXT," + // 10: cover_url
                "\"VTYPE\" INTEGER NOT NULL );"); // 11: vtype
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PlayHistory entity) {
        // Cleared first because the optional columns are bound only when non-null, so a reused
        // statement could otherwise keep a value from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String vid = entity.getVid();
        if (vid != null) {
            stmt.bindString(2, vid);
        }

        String seriesId = entity.getSeriesId();
        if (seriesId != null) {
            stmt.bindString(3, seriesId);
        }

        String vname = entity.getVname();
        if (vname != null) {
            stmt.bindString(4, vname);
        }
        // Primitive ints cannot be null, so these are bound unconditionally to match the NOT NULL
        // columns.
        stmt.bindLong(5, entity.getResource_type());
        stmt.bindLong(6, entity.getVfrom());

        String resource_url = entity.getResource_url();
        if (resource_url != null) {
            stmt.bindString(7, resource_url);
        }

        java.util.Date playtime = entity.getPlaytime();
        if (playtime != null) {
            // A Date is stored as its epoch milliseconds; for example, new Date(1500) binds 1500,
            // and a null play time leaves PLAYTIME NULL.
            stmt.bindLong(8, playtime.getTime());
        }
        stmt.bindLong(9, entity.getPosition());

        String current_vid = entity.getCurrent_vid();
        if (current_vid != null) {
            stmt.bindString(10, current_vid);
        }

        String cover_url = entity.getCover_url();
        if (cover_url != null) {
            stmt.bindString(11, cover_url);
        }
        // Parameter 12 is the last of the twelve columns: vtype, at Property ordinal 11.
        stmt.bindLong(12, entity.getVtype());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PlayHistory readEntity(Cursor cursor, int offset) {
        PlayHistory entity = new PlayHistory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlayHistory entity, int offset) {
        // offset is where this entity's first column sits in the cursor, so the same code reads
        // rows whose columns start after other columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSeriesId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // No isNull check here, because RESOURCE_TYPE, like the other int columns, is declared NOT
        // NULL.
        entity.setResource_type(cursor.getInt(offset + 4));
        entity.setVfrom(cursor.getInt(offset + 5));
        entity.setResource_url(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Rebuilds the Date from the stored milliseconds, so a row holding 1500 yields new
        // Date(1500); NULL stays a null play time.
        entity.setPlaytime(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setPosition(cursor.getInt(offset + 8));
        entity.setCurrent_vid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCover_url(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setVtype(cursor.getInt(offset + 11));
    }

    @Override
    protected Long updateKeyAfterInsert(PlayHistory entity, long rowId) {
        // Stores the row id SQLite assigned (for example, 42) as the entity's id and returns it as
        // the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PlayHistory entity) {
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

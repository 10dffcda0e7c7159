/*
 * Maps SerieItemHistory objects to the SERIE_ITEM_HISTORY table for greenDAO's AbstractDao, with
 * columns _id, SERIES_ID and a NOT NULL POSITION. createTable and dropTable manage the schema. The
 * base class then writes through bindValues, reads through readKey and readEntity at a cursor
 * offset, and stores the new key with updateKeyAfterInsert after an insert.
 */
package com.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SERIE_ITEM_HISTORY".
 */
public class SeriesItemHistoryDao extends AbstractDao<SerieItemHistory, Long> {

    public static final String TABLENAME = "SERIE_ITEM_HISTORY";

    /**
     * Properties of entity SerieItemHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * _id is INTEGER PRIMARY KEY, so SQLite fills it with the row id when an entity is
         * inserted with a null id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SeriesId = new Property(1, String.class, "seriesId", false, "SERIES_ID");
        public final static Property Position = new Property(2, int.class, "position", false, "POSITION");
    }

    public SeriesItemHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SERIE_ITEM_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERIES_ID\" TEXT," + // 1: seriesId
                "\"POSITION\" INTEGER NOT NULL );"); // 2: position
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SERIE_ITEM_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SerieItemHistory entity) {
        // Because a null id or seriesId is skipped rather than bound, the reused statement's old
        // values are cleared first.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String seriesId = entity.getSeriesId();
        if (seriesId != null) {
            stmt.bindString(2, seriesId);
        }
        // position is a primitive int and is bound every time, so the NOT NULL column never
        // receives NULL from here.
        stmt.bindLong(3, entity.getPosition());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SerieItemHistory readEntity(Cursor cursor, int offset) {
        SerieItemHistory entity = new SerieItemHistory();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SerieItemHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSeriesId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // No null check, because POSITION is NOT NULL; the value is read back as the int that was
        // written.
        entity.setPosition(cursor.getInt(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(SerieItemHistory entity, long rowId) {
        // The row id from the insert (for example, 12) becomes the entity's id, so later updates
        // and deletes target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SerieItemHistory entity) {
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
